/*
 * Asks the hrcs app's sign service for authentication and signing state and for the hand-sign
 * page, all through one helper that names the remote method. The bill arguments are not sent.
 */
package kd.hr.hlcm.business.domian.service.hrcs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.econtract.SignRespParam;

/**
 * 电子签服务实现：调用 HRCS 的电子签署服务
 */
public class HRCSServiceImpl implements IHRCSService {

    static final HRCSServiceImpl INSTANCE = new HRCSServiceImpl();

    private static Object invoke(String method, Object... args) {
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSSignService", method, args);
    }

    @Override
    public boolean authStatus(DynamicObject signBill, DynamicObject contractRow) {
        // The contract number is read from the row's contractno field, while signStatus takes it
        // as a parameter.
        return (Boolean) invoke("authStatus", contractRow.getString("contractno"));
    }

    @Override
    public boolean signStatus(DynamicObject signBill, DynamicObject contractRow, String contractNo) {
        return (Boolean) invoke("signStatus", contractNo);
    }

    @Override
    public SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo) {
        SignRespParam param = new SignRespParam();
        // Only the hand-sign URL is set on the returned parameter object.
        param.setHandSignUrl((String) invoke("getHandSignUrl", contractNo));
        return param;
    }
}
