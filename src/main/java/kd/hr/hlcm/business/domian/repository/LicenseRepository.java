package kd.hr.hlcm.business.domian.repository;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 许可校验
 */
public final class LicenseRepository {

    private static final LicenseRepository INSTANCE = new LicenseRepository();

    private LicenseRepository() {
    }

    public static LicenseRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Licence (certificate count) check for the entity; the caller ignores the outcome, so a refusal
     * stops the opening of the view with the licence message.
     */
    public void verifyCertCount(IFormView view, String entityId) {
        if (!LicenseServiceHelper.checkCertCount("hlcm", entityId)) {
            throw new KDBizException(ResManager.loadKDString("许可证数量不足，不能新签合同，请联系管理员。",
                "LicenseRepository_0", "hr-hlcm-business"));
        }
    }
}
