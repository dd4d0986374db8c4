package kd.hr.hlcm.business.domian.service.activity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签署活动服务：终止签署后结束待办与流程
 */
public interface ISignActivity {

    static ISignActivity getInstance() {
        return SignActivityImpl.INSTANCE;
    }

    /**
     * 终止待办: ends or deletes the pending to-do tasks of the sign bill.
     */
    void terminateOrDeleteTask(DynamicObject signBill, String entityId, String showWay);

    /**
     * 终止流程: ends the sign activity instances of the bill.
     */
    void terminateActivity(DynamicObject signBill);
}
