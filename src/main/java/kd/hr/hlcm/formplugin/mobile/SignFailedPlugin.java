/*
 * Handles the mobile sign-failed page: the form opens with its rights flag set, and only after a
 * successful "resign" operation does it reload the current user's sign bill by the "id" parameter
 * and pass it, with the view, to the sign service's batch signing.
 */
package kd.hr.hlcm.formplugin.mobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;

public class SignFailedPlugin extends AbstractMobFormPlugin {

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		e.getFormShowParameter().setHasRight(true);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if (HRStringUtils.equals(args.getOperateKey(), "resign") && args.getOperationResult() != null
				&& args.getOperationResult().isSuccess()) {
			DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(
					(String) this.getView().getFormShowParameter().getCustomParam("id"));
			ISignManageService.getInstance().empBatchSign(this.getView(), signBill);
		}
	}

}
