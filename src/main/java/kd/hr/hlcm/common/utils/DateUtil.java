package kd.hr.hlcm.common.utils;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

/**
 * Date helpers.
 */
public final class DateUtil {

    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;

    /**
     * Time from {@code from} to {@code to} in whole days and hours, e.g. "2天3小时"; past the
     * deadline the overrun is shown, e.g. "超时1天0小时".
     */
    public static String getDateDiff(Date from, Date to) {
        long diff = to.getTime() - from.getTime();
        long abs = Math.abs(diff);
        String days = String.valueOf(abs / DAY);
        String hours = String.valueOf(abs % DAY / HOUR);
        if (diff < 0) {
            return ResManager.loadKDString("超时%1$s天%2$s小时", "DateUtil_1", "hr-hlcm-common", days, hours);
        }
        return ResManager.loadKDString("%1$s天%2$s小时", "DateUtil_0", "hr-hlcm-common", days, hours);
    }
}
