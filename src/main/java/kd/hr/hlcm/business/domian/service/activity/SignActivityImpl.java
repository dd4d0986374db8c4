package kd.hr.hlcm.business.domian.service.activity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签署活动服务实现
 */
public class SignActivityImpl implements ISignActivity {

    static final SignActivityImpl INSTANCE = new SignActivityImpl();

    @Override
    public void terminateOrDeleteTask(DynamicObject signBill, String entityId, String showWay) {
        throw new UnsupportedOperationException("SignActivityImpl.terminateOrDeleteTask");
    }

    @Override
    public void terminateActivity(DynamicObject signBill) {
        throw new UnsupportedOperationException("SignActivityImpl.terminateActivity");
    }
}
