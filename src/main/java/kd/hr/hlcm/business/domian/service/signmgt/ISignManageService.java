package kd.hr.hlcm.business.domian.service.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * 签署管理服务
 */
public interface ISignManageService {

    static ISignManageService getInstance() {
        return SignManageServiceImpl.INSTANCE;
    }

    /**
     * Generates the contract document of one entry row from its template; returns its stored path.
     */
    String replaceKeywordGenContract(DynamicObject signBill, DynamicObject entryRow, boolean flag1, boolean flag2);

    /**
     * The sign bill of the current user; throws a KDException when it cannot be had.
     */
    DynamicObject loadCurUserSignBill(String signBillId);

    /**
     * Starts the employee's batch signing of all contract rows.
     */
    void empBatchSign(IFormView view, DynamicObject signBill);

    /**
     * Shows the prompt text in the HTML control.
     */
    void initPrompt(IFormView view, Long promptId, String htmlApKey);

    /**
     * Stores the personal data the employee confirmed; throws a KDBizException with the message on failure.
     */
    void empInfoConfirm(String signBillId, DynamicObject confirmedData);

    /**
     * Data permission check of an operation on the view's bill: "" when allowed, else the message.
     */
    String permissionValidate(IFormView view, String operateKey, String operateName);

    ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill);

    boolean isAbleBeginSign(ActivityStatusEnum status);
}
