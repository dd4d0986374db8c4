package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 共享服务中心 SLA 服务实现
 */
public class ShareServiceImpl implements IShareService {

    static final ShareServiceImpl INSTANCE = new ShareServiceImpl();

    @Override
    public Map<Long, SLATimeInfoDTO> getSlaInfo(DynamicObjectCollection activityRows) {
        throw new UnsupportedOperationException("ShareServiceImpl.getSlaInfo");
    }
}
