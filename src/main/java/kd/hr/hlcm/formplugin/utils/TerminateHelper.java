package kd.hr.hlcm.formplugin.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * Termination of an application's process.
 */
public final class TerminateHelper {

    /**
     * Checks that the bill's process may be terminated and cancels {@code args} when not; otherwise
     * opens the terminate dialog, whose close comes back to {@code plugin} as "terminateOperation".
     */
    public static void terminateValidate(IFormView view, String unused, AbstractFormPlugin plugin,
        BeforeDoOperationEventArgs args) {
        DynamicObject bill = view.getModel().getDataEntity();
        // Only a bill whose process is running has a process to terminate.
        if (!HandleStatusEnum.PROCESSIN.getCombKey().equals(bill.getString("handlestatus"))) {
            view.showTipNotification(ResManager.loadKDString("只有处理中的单据可以终止流程。", "TerminateHelper_0",
                "hr-hlcm-formplugin"));
            args.setCancel(true);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hlcm_terminateprocess");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("billid", bill.getPkValue());
        parameter.setCustomParam("entityid", view.getEntityId());
        parameter.setCloseCallBack(new CloseCallBack(plugin, "terminateOperation"));
        view.showForm(parameter);
    }
}
