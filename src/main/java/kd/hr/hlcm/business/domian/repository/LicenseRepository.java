package kd.hr.hlcm.business.domian.repository;

import kd.bos.form.IFormView;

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
     * Licence (certificate count) check for the entity; the caller ignores the outcome, so this
     * method reacts on the view itself.
     */
    public void verifyCertCount(IFormView view, String entityId) {
        throw new UnsupportedOperationException("LicenseRepository.verifyCertCount");
    }
}
