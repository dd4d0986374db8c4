package kd.hr.hlcm.business.domian.service.hrcs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.econtract.SignRespParam;

/**
 * 电子签服务（员工签署）
 */
public interface IHRCSService {

    static IHRCSService getInstance() {
        return HRCSServiceImpl.INSTANCE;
    }

    /**
     * true when the employee passed real-name authentication and may sign directly.
     */
    boolean authStatus(DynamicObject signBill, DynamicObject contractRow);

    /**
     * true when the contract is already signed at the provider.
     */
    boolean signStatus(DynamicObject signBill, DynamicObject contractRow, String contractNo);

    /**
     * The provider's hand-sign page for one contract.
     */
    SignRespParam getHandSignUrl(DynamicObject signBill, String contractNo);
}
