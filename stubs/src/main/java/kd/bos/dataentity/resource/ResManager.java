// Plain stand-in for the host platform: resource texts (the inline default text is the text).
package kd.bos.dataentity.resource;

import java.util.Locale;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    /** Formats %s / %1$s with the args only when args are given; otherwise the raw text. */
    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return args == null || args.length == 0 ? text : String.format(Locale.ROOT, text, args);
    }

    public static LocaleString getLocaleString(String text, String resourceId, String projectName) {
        return new LocaleString(text);
    }
}
