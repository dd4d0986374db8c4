package kd.hr.hlcm.formplugin.utils;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

/**
 * Tips shown on the contract application forms.
 */
public class ContractFormTipUtils {

    private static class Holder {
        private static final ContractFormTipUtils INSTANCE = new ContractFormTipUtils();
    }

    public static ContractFormTipUtils getInstance() {
        return Holder.INSTANCE;
    }

    /** After the terminate dialog closed, shows its outcome taken from the return data. */
    public void showTerminateTip(ClosedCallBackEvent event, IFormView view) {
        throw new UnsupportedOperationException("ContractFormTipUtils.showTerminateTip");
    }
}
