// Plain stand-in for the host platform: string checks.
package kd.bos.util;

public class StringUtils {
    /** Digits with an optional decimal part, e.g. "12" or "12.5". */
    public static boolean isNumeric(String value) {
        return value != null && value.matches("\\d+(\\.\\d+)?");
    }

    public static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
