package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * 合同申请选人校验器工厂
 */
public final class ContractSignValidatorFactory {

    private ContractSignValidatorFactory() {
    }

    /**
     * Hard checks when a person is chosen.
     */
    public static ValidatorHolder getManualValidatorHolder(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignValidatorFactory.getManualValidatorHolder");
    }

    /**
     * Weak-confirm (cross) checks still to run: a check whose marker is in the page cache is left out,
     * and the bill carries the crossaction of the check that is kept.
     */
    public static ValidatorHolder getValidatorHolderWeakConfirm(DynamicObject bill, IPageCache pageCache) {
        throw new UnsupportedOperationException("ContractSignValidatorFactory.getValidatorHolderWeakConfirm");
    }
}
