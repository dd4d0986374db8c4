/*
 * Looks up SLA data for activity rows. It collects each row's activity-instance task id, asks the
 * hssc SLA service for all those tasks in one call, and re-keys the reply by activity row id.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 共享服务中心 SLA 服务实现
 */
public class ShareServiceImpl implements IShareService {

    static final ShareServiceImpl INSTANCE = new ShareServiceImpl();

    @Override
    public Map<Long, SLATimeInfoDTO> getSlaInfo(DynamicObjectCollection activityRows) {
        // 活动实例即共享服务任务：按任务取 SLA，再按活动行 id 返回
        Map<Long, Long> rowIdByTask = new HashMap<>();
        for (DynamicObject row : activityRows) {
            long taskId = row.getLong("activityins.id");
            // Rows with task id 0 are left out, and when no task remains the remote call is
            // skipped and an empty map is returned.
            if (taskId != 0) {
                // When two rows share a task id the later row replaces the earlier, so only one
                // row receives that task's SLA.
                rowIdByTask.put(taskId, row.getLong("id"));
            }
        }
        Map<Long, SLATimeInfoDTO> slaInfo = new HashMap<>();
        if (rowIdByTask.isEmpty()) {
            return slaInfo;
        }
        Map<?, ?> taskSla = (Map<?, ?>) HRMServiceHelper.invokeHRMPService("hssc", "IHSSCSLAService", "getSLATimeInfo",
                new ArrayList<>(rowIdByTask.keySet()));
        // Tasks missing from the reply leave their rows out of the result.
        taskSla.forEach((taskId, info) -> slaInfo.put(rowIdByTask.get(taskId), (SLATimeInfoDTO) info));
        return slaInfo;
    }
}
