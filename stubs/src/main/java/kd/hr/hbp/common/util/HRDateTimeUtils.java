// Plain stand-in for the host platform: date helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import host.Json;

public class HRDateTimeUtils {
    public static Date addDay(Date date, long days) {
        return date == null ? null : Date.from(date.toInstant().atZone(ZoneId.systemDefault()).plusDays(days).toInstant());
    }

    public static Date getNextDay(Date date) {
        return addDay(date, 1);
    }

    public static Date getBeforeDay(Date date) {
        return addDay(date, -1);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; null when blank. */
    public static Date parseDate(String text) throws ParseException {
        try {
            return Json.parseDate(text);
        } catch (DateTimeParseException e) {
            throw new ParseException(text, e.getErrorIndex());
        }
    }
}
