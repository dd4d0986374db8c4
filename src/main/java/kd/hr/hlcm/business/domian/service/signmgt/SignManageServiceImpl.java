package kd.hr.hlcm.business.domian.service.signmgt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * 签署管理服务实现
 */
public class SignManageServiceImpl implements ISignManageService {

    static final SignManageServiceImpl INSTANCE = new SignManageServiceImpl();

    @Override
    public String replaceKeywordGenContract(DynamicObject signBill, DynamicObject entryRow, boolean flag1, boolean flag2) {
        throw new UnsupportedOperationException("SignManageServiceImpl.replaceKeywordGenContract");
    }

    @Override
    public DynamicObject loadCurUserSignBill(String signBillId) {
        throw new UnsupportedOperationException("SignManageServiceImpl.loadCurUserSignBill");
    }

    @Override
    public void empBatchSign(IFormView view, DynamicObject signBill) {
        throw new UnsupportedOperationException("SignManageServiceImpl.empBatchSign");
    }

    @Override
    public void initPrompt(IFormView view, Long promptId, String htmlApKey) {
        throw new UnsupportedOperationException("SignManageServiceImpl.initPrompt");
    }

    @Override
    public void empInfoConfirm(String signBillId, DynamicObject confirmedData) {
        throw new UnsupportedOperationException("SignManageServiceImpl.empInfoConfirm");
    }

    @Override
    public String permissionValidate(IFormView view, String operateKey, String operateName) {
        throw new UnsupportedOperationException("SignManageServiceImpl.permissionValidate");
    }

    @Override
    public ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill) {
        throw new UnsupportedOperationException("SignManageServiceImpl.getActivityStatusEnum");
    }

    @Override
    public boolean isAbleBeginSign(ActivityStatusEnum status) {
        throw new UnsupportedOperationException("SignManageServiceImpl.isAbleBeginSign");
    }
}
