// Plain stand-in for the host platform: formats a date field of an entity for display.
package kd.hr.hbp.common.util;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import host.Json;

public class HRInteDateTimeUtil {
    /** In the field's "format" of metadata/<entity>.json, else yyyy-MM-dd; null for null. */
    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        JSONObject field = Json.property(entityNumber, fieldKey);
        String format = field == null ? null : field.getString("format");
        return HRDateTimeUtils.format(date, format == null ? "yyyy-MM-dd" : format);
    }
}
