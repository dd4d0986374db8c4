package kd.hr.hlcm.business.domian.service.hrcs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.econtract.SignRespParam;

/**
 * 电子签服务实现
 */
public class HRCSServiceImpl implements IHRCSService {

    static final HRCSServiceImpl INSTANCE = new HRCSServiceImpl();

    @Override
    public boolean authStatus(DynamicObject signBill, DynamicObject contractRow) {
        throw new UnsupportedOperationException("HRCSServiceImpl.authStatus");
    }

    @Override
    public boolean signStatus(DynamicObject signBill, DynamicObject contractRow, String contractNo) {
        throw new UnsupportedOperationException("HRCSServiceImpl.signStatus");
    }

    @Override
    public SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo) {
        throw new UnsupportedOperationException("HRCSServiceImpl.getHandSignUrl");
    }
}
