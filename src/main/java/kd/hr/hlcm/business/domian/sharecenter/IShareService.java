package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 共享服务中心 SLA 服务
 */
public interface IShareService {

    static IShareService getInstance() {
        return ShareServiceImpl.INSTANCE;
    }

    /**
     * SLA data of activity rows keyed by row id; rows without SLA data have no entry.
     */
    Map<Long, SLATimeInfoDTO> getSlaInfo(DynamicObjectCollection activityRows);
}
