// Plain stand-in for the host platform: JSON helpers.
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {
    public static <T> T cast(String json, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(value);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /** A custom parameter as it arrives (number or text) -> Long; null when empty. */
    public static Long getLongValOfCustomParam(Object customParam) {
        if (customParam instanceof Number number) {
            return number.longValue();
        }
        return customParam == null || customParam.toString().isBlank() ? null : Long.valueOf(customParam.toString().trim());
    }
}
