package kd.hr.hlcm.formplugin.utils;

import kd.bos.dataentity.resource.ResManager;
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
        // No return data: the dialog was closed without terminating.
        if (event.getReturnData() == null) {
            return;
        }
        view.showSuccessNotification(ResManager.loadKDString("流程已终止。", "ContractFormTipUtils_0", "hr-hlcm-formplugin"));
        view.invokeOperation("refresh");
    }
}
