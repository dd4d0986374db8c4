package kd.hr.hlcm.business.utils;

import org.apache.commons.lang3.tuple.ImmutablePair;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签署活动显示工具
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * (status text, foreground colour) of a handle-bill activity row.
     */
    public static ImmutablePair<String, String> getActivityStatus(DynamicObject activityRow) {
        throw new UnsupportedOperationException("ActivityUtils.getActivityStatus");
    }
}
