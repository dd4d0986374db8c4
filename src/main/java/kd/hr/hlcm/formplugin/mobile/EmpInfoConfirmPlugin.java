/*
 * Lets the current employee review and confirm their personal details on a mobile form before
 * signing. Before binding, it loads the employee's sign bill by the form's "id" parameter, copies
 * name, card type, card number, phone and residential address into the model, and makes the form
 * view-only unless the bill awaits confirmation. After a successful confirm operation it checks
 * the ID card and phone, reads the bill's status again, and submits the data through the sign
 * service. It then opens the contract information form, floating, with the same id.
 */
package kd.hr.hlcm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;

public class EmpInfoConfirmPlugin extends AbstractMobFormPlugin {
    private final static Log LOGGER = LogFactory.getLog(EmpInfoConfirmPlugin.class);
    /**
     * Operation key that afterDoOperation acts on; any other successful operation is ignored by
     * this plugin.
     */
    private static final String CONFIRM = "confirm";
    /**
     * Passed with HTML_AP and the view to the sign service's initPrompt before the bill is loaded.
     */
    private static final Long PROMPT_ID = 1386961390048260096L;
    private static final String HTML_AP = "htmlap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        e.getFormShowParameter().setHasRight(true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView formView = this.getView();
        try {
            ISignManageService.getInstance().initPrompt(formView, PROMPT_ID, HTML_AP);
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(
                    (String) this.getView().getFormShowParameter().getCustomParam("id"));
            LOGGER.info("EmpInfoConfirmPlugin#signBill.businessstatus={}", signBill.getString("businessstatus"));
            // Only a bill whose status equals the CONFIRM combo key stays editable; every other
            // status switches the form to view-only so the details cannot be changed here.
            if(!HRStringUtils.equals(signBill.getString("businessstatus"),BusinessStatusEnum.CONFIRM.getCombKey())) {
                formView.setStatus(OperationStatus.VIEW);
            }
            IDataModel dataModel = this.getModel();
            dataModel.setValue("empname", signBill.get("empname"));
            dataModel.setValue("cardtype", signBill.get("cardtype"));
            dataModel.setValue("cardnumber", signBill.get("cardnumber"));
            // Dashes are stripped before binding, so a stored value such as "+86-139..." is shown,
            // and later submitted, as "+86139...".
            dataModel.setValue("empphone", signBill.getString("empphone").replace("-", ""));
            dataModel.setValue("residentialaddress", signBill.get("residentialaddress"));
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            formView.setStatus(OperationStatus.VIEW);
            if (exception instanceof KDException) {
                formView.showErrorNotification(exception.getMessage());
            } else {
                formView.showErrorNotification(ResManager.loadKDString("系统异常，请联系系统管理员。", "SignContractInfoPlugin_2",
                        "hr-hlcm-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs only when the confirm operation itself reported success; a null or failed result
        // leaves the form untouched.
        if (HRStringUtils.equals(args.getOperateKey(), CONFIRM) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            IFormView formView = this.getView();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            LOGGER.info("EmpInfoConfirmPlugin#dataEntity.cardtype={}", dataEntity.getDynamicObject("cardtype"));
            // checkIDCard returns a non-empty message when the card data fails its check; the
            // message is shown and nothing is submitted.
            String msg = ContractSignApplyRepository.getInstance().checkIDCard(dataEntity);
            if(HRStringUtils.isNotEmpty(msg)) {
                formView.showErrorNotification(msg);
                return;
            }
            String empPhone = dataEntity.getString("empphone");
            // The phone must start with "+86", ignoring case; for example "+852..." is rejected
            // with the mainland-only message.
            if(!HRStringUtils.startsWithIgnoreCase(empPhone, "+86")) {
                formView.showErrorNotification(ResManager.loadKDString("只可输入中国大陆的手机号码。",
                        "EmpInfoConfirmPlugin_0", "hr-hlcm-formplugin", new Object[0]));
                return;
            }
            String id = (String) formView.getFormShowParameter().getCustomParam("id");
            // The bill is reloaded instead of reusing the bound data, so a status that changed
            // after the form opened is caught before submitting.
            DynamicObject signBill = ISignManageService.getInstance().loadCurUserSignBill(id);
            LOGGER.info("EmpInfoConfirmPlugin#id={},signBill.businessstatus={}", id, signBill.getString("businessstatus"));
            if (HRStringUtils.equals(signBill.getString("businessstatus"), BusinessStatusEnum.STOP.getCombKey())) {
                formView.showErrorNotification(ResManager.loadKDString("您的签署流程已终止，请联系HR进行处理。", "EmpInfoConfirmPlugin_3",
                        "hr-hlcm-formplugin", new Object[0]));
            } else if (!HRStringUtils.equals(signBill.getString("businessstatus"), BusinessStatusEnum.CONFIRM.getCombKey())) {
                formView.showErrorNotification(ResManager.loadKDString("您的个人信息已提交确认，无需重复确认。",
                        "EmpInfoConfirmPlugin_4", "hr-hlcm-formplugin", new Object[0]));
            } else {
                try {
                    // A KDBizException from submission is shown and ends the flow, so the contract
                    // form opens only after empInfoConfirm returned normally.
                    ISignManageService.getInstance().empInfoConfirm(id, dataEntity);
                } catch (KDBizException exception) {
                    formView.showErrorNotification(exception.getMessage());
                    return;
                }
                LOGGER.info("EmpInfoConfirmPlugin#show----hlcm_signcontractinfo");
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.setFormId("hlcm_signcontractinfo");
                showParameter.setCustomParam("id", id);
                // Floating display opens the contract information page over this form, keyed by
                // the same bill id.
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                formView.showForm(showParameter);
            }
        }
    }
}
