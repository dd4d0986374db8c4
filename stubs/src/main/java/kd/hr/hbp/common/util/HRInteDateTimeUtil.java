// Plain stand-in for the host platform: formats a date field of an entity for display.
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {
    /** yyyy-MM-dd; null for null. */
    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return HRDateTimeUtils.formatDate(date);
    }
}
