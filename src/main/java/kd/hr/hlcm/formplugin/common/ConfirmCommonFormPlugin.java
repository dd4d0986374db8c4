/*
 * Guards contract operations on a single-bill form with a two-pass flow. On the first pass,
 * beforeDoOperation cancels the operation and runs the template's "pre" check for that key. It
 * then opens either a Yes/No box or, for company seal and paper submit-and-effect, a modal upload
 * form. confirmCallBack and closedCallBack run the real operation through the same template. The
 * page-cache key "ispre" and the two upload flags carry state between passes: "ispre" set to
 * "true" lets the next beforeDoOperation for a templated key through once without a new check.
 * afterDoOperation refreshes the attachment panels after pre checks, downloads and previews.
 */
package kd.hr.hlcm.formplugin.common;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.SignUploadUtil;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * description: 合同管理，处理单据动态表单相关公共操作和事件表单插件
 **/
public class ConfirmCommonFormPlugin extends HRDataBaseEdit {

    /**
     * 是否已经上传过公司章，页面缓存标识
     */
    private static final String IS_COMP_SIGN_UPLOADED = "isCompSignUploaded";

    /**
     * 是否已经上传过 确认提交并生效，页面缓存标识
     */
    private static final String IS_SUBMIT_EFFECT_UPLOADED = "isSubmitEffectUploaded";

    /**
     * Permission is checked for every operation except downloads and previews, and before the
     * submit shortcut, so even a plain submit is blocked when the check returns text. Only keys
     * that MulSelectConfirmEnum maps to a template go on to the two-pass flow.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 附件预览，下载 不做校验
        if (args.isCancel()
                || Arrays.asList(
                        "contractdownload",
                        "contractpreview",
                        "topcontractdownload",
                        "topcontractpreview")
                .contains(operateKey)) {
            return;
        }
        IFormView view = this.getView();

        // 数据权限校验
        String permissionError = ISignManageService.getInstance()
                .permissionValidate(view, operateKey, formOperate.getOperateName().getLocaleValue());
        if (HRStringUtils.isNotEmpty(permissionError)) {
            view.showErrorNotification(permissionError);
            args.setCancel(true);
            return;
        }

        // 提交操作直接放行
        if (HRStringUtils.equals(operateKey, "submit")) {
            return;
        }

        IDataModel model = this.getModel();
        IPageCache pageCache = this.getPageCache();

        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
        if (template == null) {
            return;
        }

        // confirmCallBack or the upload path leaves a "true" flag, and it is used up here. Only
        // one following run passes uncancelled, and the next user click starts over with a fresh
        // pre check.
        String preCache = pageCache.get("ispre");
        if ("true".equals(preCache)) {
            // 校验的时候，执行pre预操作时，不进行一般模板处理
            pageCache.remove("ispre");
            return;
        } else {
            args.setCancel(true);
        }

        DynamicObject data = model.getDataEntity(true);
        Object pkId = data.getPkValue();
        // The pre check runs under the key "pre" + operateKey, e.g. "precompsign" for "compsign".
        // An empty message means it passed; any text is the reason it failed.
        String message = template.invokeOperation(view, "pre" + operateKey, new Object[] {pkId});

        if (HRStringUtils.isEmpty(message)) {
            boolean isCompSign = HRStringUtils.equals(operateKey, "compsign");
            // Submit-and-effect needs the upload step only when the bill's signway equals the
            // paper sign way's key; other sign ways get the ordinary Yes/No box.
            boolean isPaperSubmitEffect =
                    HRStringUtils.equals(operateKey, "submiteffect")
                            && HRStringUtils.equals(
                                    data.getString("signway"), SignWayEnum.PAPER.getCombKey());

            if (isCompSign || isPaperSubmitEffect) {
                String isCompSignUploaded = pageCache.get(IS_COMP_SIGN_UPLOADED);
                String isSubmitEffectUploaded = pageCache.get(IS_SUBMIT_EFFECT_UPLOADED);
                // closedCallBack sets a "true" flag after a finished upload for that action. It is
                // removed here so that it counts for one run only.
                if (HRStringUtils.equals(isCompSignUploaded, "true")) { // 上传过直接执行
                    pageCache.remove(IS_COMP_SIGN_UPLOADED);
                } else if (HRStringUtils.equals(isSubmitEffectUploaded, "true")) {
                    pageCache.remove(IS_SUBMIT_EFFECT_UPLOADED);
                } else {// 新增上传
                    // The upload form gets the bill id with its end and signed dates, and closes
                    // back into closedCallBack under the action id "upload".
                    FormShowParameter formShowParameter = new FormShowParameter();
                    if (isPaperSubmitEffect) {
                        formShowParameter.setCaption(ResManager.loadKDString("确认提交并生效","ConfirmCommonFormPlugin_0","hr-hlcm-formplugin"));
                    }
                    formShowParameter.setFormId("hlcm_papersign_attach");
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, "upload"));
                    formShowParameter.setCustomParam("id", data.getPkValue());
                    formShowParameter.setCustomParam("enddate", data.getDate("enddate"));
                    formShowParameter.setCustomParam("signeddate", data.getDate("signeddate"));
                    SignUploadUtil.setHeight(formShowParameter, data);
                    view.showForm(formShowParameter);
                    pageCache.put("ispre", "true");
                    // Marking the pending action "false" lets closedCallBack tell which action
                    // opened the form. A "false" seal flag means company seal; anything else means
                    // submit-and-effect.
                    pageCache.put(isCompSign ? IS_COMP_SIGN_UPLOADED : IS_SUBMIT_EFFECT_UPLOADED, "false");
                }
            } else {
                template.singleOkCancelBox(view, pkId, new ConfirmCallBackListener(operateKey, this));
            }
        } else {
            // Failures of submit-and-effect are not shown here; for other keys the message appears
            // as an error. Either way any pending "ispre" flag is dropped, so the next run is
            // checked again.
            if (!HRStringUtils.equals(operateKey, "submiteffect")) {
                view.showErrorNotification(message);
            }
            pageCache.remove("ispre");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The key test ignores case, so any key beginning with "pre" in any case rebinds
        // attachments, as do the four download and preview keys.
        if (HRStringUtils.startsWithIgnoreCase(args.getOperateKey(), "pre")
                || Arrays.asList(
                                "contractdownload",
                                "contractpreview",
                                "topcontractdownload",
                                "topcontractpreview")
                        .contains(args.getOperateKey())) {
            IFormView view = this.getView();
            AttachmentUtils.bindAttachment(view);
            view.updateView("attachmentpanel");
            String formId = this.getView().getFormShowParameter().getFormId();
            // The paper attachment panel is refreshed only when this form's id equals the source
            // list form id of P_ARCHIVE, P_CHECK or P_STOP.
            if (SignTabEnum.P_ARCHIVE.getSourceListFormId().equals(formId)
                    || SignTabEnum.P_CHECK.getSourceListFormId().equals(formId)
                    || SignTabEnum.P_STOP.getSourceListFormId().equals(formId)
                    ) {
                view.updateView("paperattachment");
            }
        }
    }

    /**
     * Handles the Yes/No box from singleOkCancelBox, whose callback id is the operation key. On
     * Yes, "ispre" is set before the permission check and the operation. If the operation comes
     * back through beforeDoOperation, it then passes there without a second pre check. A failed
     * permission check removes the flag again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        IFormView view = this.getView();

        MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);
        if (template == null) {
            return;
        }
        if (e.getResult() == MessageBoxResult.Yes) {
            IPageCache pageCache = this.getPageCache();
            pageCache.put("ispre", "true");

            // 数据权限校验
            String permissionError = ISignManageService.getInstance()
                    .permissionValidate(view, callBackId, template.getName());
            if (!HRStringUtils.isEmpty(permissionError)) {
                view.showErrorNotification(permissionError);
                pageCache.remove("ispre");
                return;
            }

            IDataModel model = this.getModel();
            DynamicObject data = model.getDataEntity();
            Object pkId = data.getPkValue();
            String message = template.invokeOperation(view, callBackId, new Object[] {pkId});
            if (HRStringUtils.isEmpty(message)) {
                // Unsubmit and submit-and-effect get no success toast here, while every other key
                // shows the template's single success message. The form is refreshed after any
                // successful call.
                if (!HRStringUtils.equals(callBackId, "unsubmit")
                        && !HRStringUtils.equals(callBackId, "submiteffect")) {
                    view.showSuccessNotification(template.getSingleOkSuccessMessage());
                }
                view.invokeOperation("refresh");
            }
        }
    }

    /**
     * Runs the held-back seal or submit-and-effect operation when the upload form closes with
     * Boolean TRUE as its return data. Any other return data only drops "ispre".
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("upload", actionId)) {
            IPageCache pageCache = this.getPageCache();
            if (Boolean.TRUE.equals(closedCallBackEvent.getReturnData())) {
                String isUploaded = pageCache.get(IS_COMP_SIGN_UPLOADED);
                // beforeDoOperation stores "false" under the seal flag only for company seal, so
                // that value picks "compsign"; otherwise the upload was for "submiteffect".
                boolean isCompSign = HRStringUtils.equals(isUploaded, "false");
                // The flag reads "true" while the operation runs, so a pass through
                // beforeDoOperation during it clears the flag and skips the upload form.
                pageCache.put(isCompSign ? IS_COMP_SIGN_UPLOADED : IS_SUBMIT_EFFECT_UPLOADED, "true");
                String callBackId = isCompSign ? "compsign" : "submiteffect";
                MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(callBackId);

                IFormView view = this.getView();
                // 数据权限校验
                String permissionError = ISignManageService.getInstance()
                        .permissionValidate(view, callBackId, template.getName());
                if (!HRStringUtils.isEmpty(permissionError)) {
                    view.showErrorNotification(permissionError);
                    pageCache.remove("ispre");
                } else {
                    IDataModel model = this.getModel();
                    DynamicObject data = model.getDataEntity();
                    Object pkId = data.getPkValue();
                    template.invokeOperation(view, callBackId, new Object[] {pkId});
                }
            } else {
                pageCache.remove("ispre");
            }
            // Both flags are cleared in every case, so a later click needs a new upload.
            pageCache.remove(IS_COMP_SIGN_UPLOADED);
            pageCache.remove(IS_SUBMIT_EFFECT_UPLOADED);
        }
    }
}
