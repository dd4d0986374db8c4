// Plain stand-in for the host platform: the shared-service centre's SLA service, computing task SLA times from the store.
package host;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/** The SLA of a task is a store record "hssc_tasksla" {task (task id), createtime, slahours}. */
public final class SlaService {
    private static final long HOUR = 3_600_000L;

    /**
     * args = {task ids}: task id -> created, latest finish (created + slahours) and remaining days to it (one
     * decimal, negative when overdue); tasks without an SLA record have no entry.
     */
    public static Object getSLATimeInfo(Object[] args) {
        Map<Long, SLATimeInfoDTO> result = new HashMap<>();
        for (DynamicObject sla : Store.get().query("hssc_tasksla", new QFilter("task", "in", args[0]))) {
            SLATimeInfoDTO info = new SLATimeInfoDTO();
            Date created = sla.getDate("createtime");
            Date latest = new Date(created.getTime() + sla.getLong("slahours") * HOUR);
            info.setCreateTime(created);
            info.setLatestdFinishTime(latest);
            info.setRemainingDays(BigDecimal.valueOf(latest.getTime() - System.currentTimeMillis())
                    .divide(BigDecimal.valueOf(24 * HOUR), 1, RoundingMode.HALF_UP).toPlainString());
            result.put(sla.getLong("task"), info);
        }
        return result;
    }
}
