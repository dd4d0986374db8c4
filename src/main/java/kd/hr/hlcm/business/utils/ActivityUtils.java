/*
 * Maps a handle-bill activity row's task status to a localized label and a colour string for
 * display.
 */
package kd.hr.hlcm.business.utils;

import org.apache.commons.lang3.tuple.ImmutablePair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;

/**
 * 签署活动显示工具
 */
public final class ActivityUtils {

    /**
     * (status text, foreground colour) of a handle-bill activity row.
     */
    public static ImmutablePair<String, String> getActivityStatus(DynamicObject activityRow) {
        String taskStatus = activityRow.getString("activityins.taskstatus");
        // 无任务状态的活动尚未开始
        if (HRStringUtils.isEmpty(taskStatus)) {
            return ImmutablePair.of(ResManager.loadKDString("未开始", "ActivityUtils_0", "hr-hlcm-business"), "#999999");
        }
        // Checked in order: no status, completed, terminated; every other non-empty status,
        // including unknown ones, is shown as in progress.
        if (ActivityTaskStatusEnum.COMPLETED.getCombKey().equals(taskStatus)) {
            return ImmutablePair.of(ResManager.loadKDString("已完成", "ActivityUtils_1", "hr-hlcm-business"), "#1BA854");
        }
        if (ActivityTaskStatusEnum.TERMINATED.getCombKey().equals(taskStatus)) {
            return ImmutablePair.of(ResManager.loadKDString("已终止", "ActivityUtils_2", "hr-hlcm-business"), "#666666");
        }
        return ImmutablePair.of(ResManager.loadKDString("处理中", "ActivityUtils_3", "hr-hlcm-business"), "#276FF5");
    }
}
