/*
 * Drives the detail form of a signing ledger record. Before binding, it fills main-contract
 * fields, shows or hides panels by business type and protocol type, and binds attachments. It also
 * sets button and termination-panel visibility from the handle status, the signing activity's
 * process status and list permissions. After binding, it sets the header status, may hide the
 * title area, and toggles contract template buttons. Stop-sign and begin-sign operations pass
 * permission and data-rule checks first. A successful stop-sign opens a modal form whose "stop"
 * close callback refreshes the record, and template download or preview uses the last
 * contract-type entry row.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.service.ContractTplService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;

/**
 * 签订台账基本信息单据插件
 */
public class SignManageBasePlugin extends HRDataBaseEdit {
    /**
     * Used for warnings on unexpected operation or protocol keys, info on entry rows without a
     * contract type, and errors while reading the show parameter.
     */
    private static final Log LOGGER = LogFactory.getLog(SignManageBasePlugin.class);

    /**
     * Panel control keys. setDefaultViewValue hides a different subset of these for each business
     * type, and setTitleByStatus rewrites the caption of OLD_CONTRACTPANEL.
     */
    private static final String OLD_CONTRACTPANEL = "oldcontractpanelap";
    private static final String PANEL_NEW = "newpanel";
    private static final String PANEL_RENEW = "renewpanel";
    private static final String PANEL_CHANGE = "changepanel";
    private static final String PANEL_TOSIGN = "tosignpanelap";
    private static final String PANEL_MAINCON = "mianconpanelap";
    private static final String STOPINFO_PANELAP = "stopinfopanelap";

    @Override
    public void beforeBindData(EventObject e) {
        // The steps run in order on the bound entity. Main-contract values are filled first, then
        // panels and values per business type, then attachments. Button and termination-panel
        // visibility come last, and both read handlestatus from the model.
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView formView = this.getView();
        // 给主合同信息字段塞值
        CardInfoHelper.getInstance().setMainConInfo(dataEntity, formView);
        // 设置默认视图
        setDefaultViewValue();
        // 绑定附件
        AttachmentUtils.bindAttachment(formView);
        // 设置按钮的视图
        setButtonVisible();
        // 设置终止信息面板的视图
        setStopFlexView();
    }

    /**
     * Sets the termination panel explicitly in both branches, so it is visible only when
     * handlestatus equals the PROCESSEND combined key and hidden for any other value, including
     * null.
     */
    private void setStopFlexView() {
        String handleStatus = (String) getModel().getValue("handlestatus");
        // 终止签订
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
            this.getView().setVisible(Boolean.TRUE, STOPINFO_PANELAP);
        } else {
            this.getView().setVisible(Boolean.FALSE, STOPINFO_PANELAP);
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        // Runs after data is bound, so the header card and template buttons reflect the loaded
        // record's values.
        super.afterBindData(e);
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // 设置表头状态
        HeadCardUtil.showBillHeadView(view, model.getDataEntity(), "3");
        // 单独可能用于HR其他云的业务处理标识
        try {
            // The "showway" custom parameter comes from whoever opened the form. Only the value
            // "hstc" hides the title panel.
            String showway = (String)this.getView().getFormShowParameter().getCustomParam("showway");
            // 作业节点页面
            if (HRStringUtils.equals("hstc", showway)) {
                // 去掉标题区域
                view.setVisible(Boolean.FALSE, "titlepanel");
            }
        } catch (Exception exe) {
            // Any exception here is only logged, so the template button step below still runs.
            LOGGER.error("SignManageBasePlugin.afterBindData", exe);
        }

        // 设置表单条合同模板按钮，侧边合同合同按钮的可视化
        this.setConTempBtnView();
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Every operation first goes through checkPermission. Keys other than stopsign and
        // beginsign always pass it, so only those two can be cancelled for missing rights.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if (!checkPermission(operateKey, getModel().getDataEntity().getPkValue())) {
            args.setCancel(true);
            return;
        }
        // 活动状态为处理中或已提交时不可终止签署
        if ("stopsign".equals(operateKey)) {
            // The activity primary key comes from the "activity" custom parameter. If no
            // hlcm_activity record matches, the process-status check is skipped and termination
            // proceeds.
            final Object customParam = this.getView().getFormShowParameter().getCustomParam("activity");
            DynamicObject activityDy =  HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "processstatus", customParam);
            if (activityDy != null) {
                String proStatus = activityDy.getString("processstatus");
                // Termination is refused while the activity is PROCESSING or SUBMITTED. The combo
                // label for the status comes from the parent view, the operation is cancelled, and
                // an error notification is shown.
                if (HRStringUtils.equals(proStatus, ProcessStatusEnum.PROCESSING.getValue())
                    || HRStringUtils.equals(proStatus, ProcessStatusEnum.SUBMITTED.getValue())) {
                    String comboStr = SignActivityHelper.getComboStr(this.getView().getParentView(), proStatus);
                    this.getView().showErrorNotification(ResManager.loadKDString("检测到当前活动状态为%s，不可终止签署。", "SignActivityComListPlugin_4", "hr-hlcm-formplugin", new Object[] {comboStr}));
                    args.setCancel(true);
                }
            }
        }

    }

    /**
     * Resolves the list form id from this view's entity id and the table label from that list
     * form. Both result flags start as true, so an unrecognised key logs a warning and returns
     * true. The functional permission is checked before the data-rule permission on this record,
     * and the first failure shows its message and returns false.
     */
    private boolean checkPermission(String operateKey, Object pkValue) {
        String entityId = this.getView().getEntityId();
        String listFormId = SignTabEnum.getListFormIdByFormId(entityId);
        String tableName = SignTabEnum.getTableNameByListFormId(listFormId);
        String operateName = "";
        boolean permissionResult = true;
        boolean dataRuleResult = true;
        if ("stopsign".equals(operateKey)) {
            // The operation label fills the second placeholder of the functional-permission
            // message and the first placeholder of the data-rule message.
            operateName = ResManager.loadKDString("终止签署", "SignManageBasePlugin_12", "hr-hlcm-formplugin", new Object[] {tableName});
            permissionResult = SignListPermissionUtils.checkStopSignPermission(listFormId);
            dataRuleResult = SignListPermissionUtils.checkStopSignDataRulePermission(listFormId,pkValue);
        } else if ("beginsign".equals(operateKey)) {
            operateName = ResManager.loadKDString("发起签署", "SignManageBasePlugin_13", "hr-hlcm-formplugin",new Object[] {tableName});
            permissionResult = SignListPermissionUtils.checkBeginSignPermission(listFormId);
            dataRuleResult = SignListPermissionUtils.checkBeginSignDataRulePermission(listFormId,pkValue);
        }else {
            LOGGER.warn("operateKey|{}", operateKey);
        }
        if (!permissionResult) {
            // Locale.ROOT formatting fills %1$s with the table label and %2$s with the operation
            // label. The data-rule message below swaps that order to match its wording.
            this.getView().showErrorNotification(String.format(Locale.ROOT,
                ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "SignManageBasePlugin_14", "hr-hlcm-formplugin", new Object[] {}),
                tableName, operateName));
            return false;
        }
        if (!dataRuleResult) {
            this.getView().showErrorNotification(String.format(Locale.ROOT,
                ResManager.loadKDString("很抱歉，您没有“%1$s”“%2$s”的数据规则权限，请联系管理员。", "SignManageBasePlugin_15", "hr-hlcm-formplugin", new Object[] {}),
                operateName, tableName));
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Handles two follow-ups: opening the termination dialog after a successful stop-sign, and
        // serving the contract template from the top download or preview buttons.
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // hasResult is true when an operation result exists. The success check
        // relies on it so that a missing result never reaches isSuccess().
        boolean hasResult = !HRObjectUtils.isEmpty(operationResult);
        boolean isStopSign = HRStringUtils.equals("stopsign", operateKey);
        // hasResult is checked before isSuccess, so a stop-sign with no result opens nothing.
        if (isStopSign && hasResult && operationResult.isSuccess()) {
            // 弹窗
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hlcm_stopsign");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The "stop" action id is what closedCallBack matches to show success and refresh.
            CloseCallBack closeCallBack = new CloseCallBack(this, "stop");
            formShowParameter.setCloseCallBack(closeCallBack);
            // 单据的详情界面启动
            //在签订台账界面单据上点击终止签订将单据ID（hlcm_signapply）带过去；
            formShowParameter.setCustomParam("id", this.getModel().getDataEntity().getPkValue());
            // 需要将活动信息带过去，供自定义业务使用
            formShowParameter.setCustomParam("activity", this.getView().getFormShowParameter().getCustomParam("activity"));

            this.getView().showForm(formShowParameter);
        }
        // 单据界面添加顶部按钮，可以直接打开下载/预览合同模板
        if (HRStringUtils.equals(operateKey, "topcontractdownload")){
            // An empty URL means no contract-type row produced one, and the method returns without
            // a client action.
            String attachmentUrl = this.getContractAttachmentUrl(true);
            if (HRStringUtils.isEmpty(attachmentUrl)) {
                return;
            }
            // The stored attachment URL is turned into a real download URL, which is pushed to the
            // client as a "download" action.
            String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
            IClientViewProxy clientViewProxy = this.getModel().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", downloadRealUrl);
        }else if (HRStringUtils.equals(operateKey, "topcontractpreview")){
            String attachmentUrl = this.getContractAttachmentUrl(false);
            if (HRStringUtils.isEmpty(attachmentUrl)) {
                return;
            }
            // Preview uses the matching preview URL and opens it in the browser instead of
            // downloading.
            String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
            this.getView().openUrl(previewRealUrl);
        }

    }

    /**
     * Scans every entry row and overwrites the result for each contract-type row, so the last such
     * row wins. For example, if rows 0 and 2 are contract type, the URL comes from index 2.
     * Returns "" when no row qualifies.
     */
    private String getContractAttachmentUrl(boolean download) {
        String attachmentUrl = "";
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
        for (int index = 0; index < entryEntities.size(); index++) {
            DynamicObject entryEntity = entryEntities.get(index);
            if(this.isContractType(entryEntity)){
                attachmentUrl = ContractTplService.getPreviewOrDownloadUrl(index, download, this.getView(), this.getModel());
            }
        }
        return attachmentUrl;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRStringUtils.equals("stop", actionId) && returnData != null
            && HRStringUtils.equals("success", returnData.toString())) {
            this.getView().showSuccessNotification(
                ResManager.loadKDString("终止签署成功。", "SignManageBasePlugin_0", "hr-hlcm-formplugin", new Object[] {}));
            // Invokes refresh so the form reflects the terminated record.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 按钮权限设置
     * 已终止：隐藏发起公司盖章、发起签订、公司盖章、终止签订、确认归档按钮
     **/
    private void setButtonVisible() {
        // A terminated record hides all five signing buttons and returns, so no activity lookup is
        // done.
        IFormView formView = this.getView();
        // 已终止
        String handleStatus = getModel().getDataEntity().getString("handlestatus");
        if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
            formView.setVisible(Boolean.FALSE, "companysign", "beginsign", "compsign", "stopsign",
                "confirmarchive");
            return;
        }
        // Termination and archive source list forms of both sign categories are excluded, and
        // their buttons keep their default visibility.
        String formId = formView.getFormShowParameter().getFormId();
        //划转页，归档停办
        List<String> excludeForm =
            Arrays.asList(SignTabEnum.P_STOP.getSourceListFormId(), SignTabEnum.P_ARCHIVE.getSourceListFormId(),
                SignTabEnum.E_STOP.getSourceListFormId(), SignTabEnum.E_ARCHIVE.getSourceListFormId());
        if (excludeForm.contains(formId)) {
            return;
        }
        // The sign tab for this form id supplies both the list form id for permission checks and
        // the activity id for the lookup below.
        SignTabEnum signEnum = SignTabEnum.getSignEnum(formId);
        String listFormId = signEnum.getListFormId();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Finds the activity row for this tab's activity and this signing record. If there is
        // none, buttons are left as they are.
        QFilter[] filters = new QFilter[] {new QFilter("activity.id", "=", signEnum.getActivityId()),
            new QFilter("signapply.id", "=", dataEntity.getLong("id"))};
        DynamicObject activity = CommonRepository.queryOne("hlcm_activity", "processstatus", filters);
        if (activity == null) {
            return;
        }
        String processStatus = activity.getString("processstatus");
        // Each tab adjusts only its own buttons. Confirm and employee-sign tabs handle only the
        // stop button, check tabs handle only the archive button, and other tabs change nothing.
        switch (signEnum) {
            // 员工发起签订
            // 企业发起签订
            case E_BEGIN:
            case P_BEGIN:
                // The stop button rule is shared; the begin-sign button then needs both the
                // service's allowed activity status and begin-sign permission.
                stopButtonVisible(formView, listFormId, processStatus);
                // 公司盖章节点发起签订按钮
                ActivityStatusEnum activityStatusEnum =
                    ISignManageService.getInstance().getActivityStatusEnum(dataEntity);
                boolean beginSignVisible =
                    ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum)
                        && SignListPermissionUtils.checkBeginSignPermission(listFormId);
                if (!beginSignVisible) {
                    formView.setVisible(Boolean.FALSE, "beginsign");
                }
                break;
            // 确认签约
            case E_CONFIRM:
                // 发起员工签署
            case E_ESIGN:
                stopButtonVisible(formView, listFormId, processStatus);
                break;
            // 发起公司盖章
            case E_CSIGN:
                stopButtonVisible(formView, listFormId, processStatus);
                // Company sign is shown only while the activity is PENDING and the user holds
                // company-sign permission; otherwise it is hidden.
                boolean companySignVisible =
                    HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())
                        && SignListPermissionUtils.checkCSignSignPermission(listFormId);
                if (!companySignVisible) {
                    formView.setVisible(Boolean.FALSE, "companysign");
                }
                break;
            // 确认归档
            case E_CHECK:
            case P_CHECK:
                // Archive is shown only for a PENDING activity with archive permission. Check tabs
                // never touch the stop button.
                boolean archiveVisible =
                    HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())
                        && SignListPermissionUtils.checkArchiveSignPermission(listFormId);
                if (!archiveVisible) {
                    formView.setVisible(Boolean.FALSE, "confirmarchive");
                }
                break;
            // 企业公司盖章
            case P_COMP:
                stopButtonVisible(formView, listFormId, processStatus);
                // Same pending-and-permission rule as the company-sign tab, applied to the
                // compsign button with its own permission check.
                boolean compSignVisible =
                    HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())
                        && SignListPermissionUtils.checkCompSignPermission(listFormId);
                if (!compSignVisible) {
                    formView.setVisible(Boolean.FALSE, "compsign");
                }
                break;
            default:
                break;
        }

    }


    /**
     * 签订申请合同模板按钮视图设置
     **/
    private void setConTempBtnView() {
        // 展示表单条合同模板按钮，侧边合同合同按钮的可视化
        if (ProtocolTypeEnum.CON.getCombKey().equals(this.getModel().getDataEntity().getString("protocoltype"))
                && Arrays
                .asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
                        BusinessTypeEnum.CHANGE.getCombKey())
                .contains(this.getModel().getDataEntity().getString("businesstype"))) {
            // Applies only to contract protocols with new, renew or change business types. Each
            // contract-type row sets the template buttons, so the last such row decides their
            // visibility.
            DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                // Rows without a contract-type category are skipped and leave visibility
                // unchanged.
                if (isContractType(entryEntity)) {
                    // 获取合同模板,如果合同模板为空，则隐藏合同按钮
                    Object contractTemplate = entryEntity.get("contracttemplate");
                    // An empty template hides the buttons. Otherwise they are shown only when
                    // attachmentfield1 holds a file name, for example visible for a row with a
                    // template and a file name, hidden for a row with a template but no file name.
                    if (HRObjectUtils.isEmpty(contractTemplate)) {
                        this.getView().setVisible(false,
                                "templatebtnflex", "sidecontractflex", "sidecontractflex1");
                    } else {
                        // 获取附件名称,如果附件名称为空，则隐藏合同按钮
                        String fileName = entryEntity.getString("attachmentfield1");
                        this.getView().setVisible(HRStringUtils.isNotEmpty(fileName),
                                "templatebtnflex", "sidecontractflex", "sidecontractflex1");
                    }
                }
            }
        }
            // 非合同签订隐藏合同签订模板,合同类型，签订方式
            if (!ProtocolTypeEnum.CON.getCombKey().equals(this.getModel().getDataEntity().getString("protocoltype"))) {
                // Any protocol other than contract hides the template buttons, the contract-only
                // header fields and the contract columns of the entry. It then renames the
                // contractsigntemp container.
                this.getView().setVisible(false,
                    "templatebtnflex", "sidecontractflex", "sidecontractflex1");
                this.getView().setVisible(false, "empsignstatus", "compsignstatus", "issignother",  "otherprotocol", "contractremark", "contractemplatehis");
                this.getView().setVisible(false, "entryempsignstatus", "entryattachment", "entrycompsignstatus", "entrycontractnumber",
                    "entrycontracttype", "entryperiodtype", "entrystartdate", "entryperiod", "entryperiodunit", "entryenddate");
                // 将合同签订更新 contractsigntemp
                Map<String, Object> nameValueMap = new HashMap<>();
                // The same localized text is stored under both zh_CN and en_US in the "text"
                // metadata of contractsigntemp.
                String containerName = ResManager.loadKDString("合同签署模板", "SignManageBasePlugin_20", "hr-hlcm-formplugin");
                nameValueMap.put("zh_CN", containerName);
                nameValueMap.put("en_US", containerName);
                Map<String, Object> controlConfigMap = new HashMap<>();
                controlConfigMap.put("text", nameValueMap);
                this.getView().updateControlMetadata("contractsigntemp", controlConfigMap);
            } else {
                // A contract protocol keeps the contract fields but hides the template number,
                // template type, type category, signing way and econfig fields together with their
                // history variants.
                this.getView().setVisible(false, "contempnumber","contempnumberhis", "contemptype","contemptypehis","contracttypecat", "signwaytemp", "signwaytemphis", "econfig", "econfighis");
            }
    }

    /**
     * Returns false with an info log when the row has no entrycontracttype. Otherwise it returns
     * true only when the type's group id equals the CON category's primary key.
     */
    private boolean isContractType(DynamicObject entryEntity) {
        // 获取合同类型
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        if (ContractTypeCatEnum.CON.getPkId() == entryContractType.getLong("group.id")) {
            return true;
        }
        return false;
    }

    /**
     * A terminated record also hides the company, begin and comp sign buttons. The stop button is
     * hidden when the record is terminated, the activity is PROCESSED, or stop-sign permission is
     * missing; for example, a PROCESSED activity hides it even with permission.
     */
    private void stopButtonVisible(IFormView formView, String listFormId, String processStatus) {
        String handleStatus = (String)this.getModel().getValue("handlestatus");
        boolean handleStatusBoolean = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey());
        if (handleStatusBoolean) {
            // 终止签订
            formView.setVisible(Boolean.FALSE, "companysign", "beginsign", "compsign");
        }
        boolean processStatusBoolean = HRStringUtils.equals(processStatus, ProcessStatusEnum.PROCESSED.getValue());
        boolean permissionBoolean = SignListPermissionUtils.checkStopSignPermission(listFormId);
        if (handleStatusBoolean || processStatusBoolean || !permissionBoolean) {
            formView.setVisible(Boolean.FALSE, "stopsign");
        }

    }

    /**
     * Chooses panels by the businesstype code. New contracts keep the to-sign panel, renewals keep
     * the renew panel, changes keep the change panel, and codes 4 to 6 keep the old-contract
     * panel.
     */
    private void setDefaultViewValue() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject dataEntity = model.getDataEntity();
        String businessType = dataEntity.getString("businesstype");
        String protocolType = dataEntity.getString("protocoltype");
        // Codes other than "1" to "6" fall to default and leave every panel visible.
        switch (businessType) {
            // 新签合同，补签协议
            case "1":
                // 合同
                if (HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), protocolType)) {
                    view.setVisible(Boolean.FALSE, OLD_CONTRACTPANEL, PANEL_RENEW,
                        PANEL_CHANGE, PANEL_NEW, PANEL_MAINCON);
                    // 新签合同无签订原因
                    view.setVisible(Boolean.FALSE, "signreason");
                    // 试用期时间
                    BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
                    String probationUnit = dataEntity.getString("probationunit");
                    if (probationPeriod.compareTo(BigDecimal.ZERO) != 0 && HRStringUtils.isNotEmpty(probationUnit)) {
                        String probationPeriodUnit =
                            probationPeriod.setScale(0, RoundingMode.HALF_UP)
                                + ProbationUnitEnum.getValueByKey(probationUnit);
                        model.setValue("probationperiodunit", probationPeriodUnit);
                    }
                    // 补充协议
                } else if (HRStringUtils.equals(ProtocolTypeEnum.FS.getCombKey(), protocolType)) {
                    // Unlike the contract and confidentiality cases, the supplementary agreement
                    // keeps the main-contract panel visible but hides the probation fields.
                    view.setVisible(Boolean.FALSE, OLD_CONTRACTPANEL, PANEL_RENEW,
                        PANEL_CHANGE, PANEL_NEW);
                    // 无试用期时间
                    view.setVisible(Boolean.FALSE, "probationstartdate", "probationenddate",
                        "probationperiodunit");
                    // 保密协议
                } else if (HRStringUtils.equals(ProtocolTypeEnum.BM.getCombKey(), protocolType)) {
                    view.setVisible(Boolean.FALSE, OLD_CONTRACTPANEL, PANEL_RENEW,
                        PANEL_CHANGE, PANEL_NEW, PANEL_MAINCON);
                    // 无试用期时间
                    view.setVisible(Boolean.FALSE, "probationstartdate", "probationenddate",
                        "probationperiodunit");
                } else {
                    // An unrecognised protocol type changes no visibility and is only logged.
                    LOGGER.warn("protocolType|{}", protocolType);
                }
                break;
            // 续签合同
            case "2":
                // Renewal hides every panel except the renew panel, then fills the renewal
                // contract values.
                view.setVisible(Boolean.FALSE, OLD_CONTRACTPANEL, PANEL_NEW, PANEL_CHANGE,
                    PANEL_TOSIGN, PANEL_MAINCON);
                CardInfoHelper.getInstance().setRenewConInfo(model, view);
                break;
            // 变更合同
            case "3":
                // Change hides every panel except the change panel, then fills the changed
                // contract values.
                view.setVisible(Boolean.FALSE, OLD_CONTRACTPANEL, PANEL_NEW, PANEL_RENEW,
                    PANEL_TOSIGN, PANEL_MAINCON);
                CardInfoHelper.getInstance().setChangeConInfo(model, view);
                break;
            // 解除合同
            case "4":
                // 终止合同
            case "5":
                // 顺延合同
            case "6":
                // Cancellation, termination and extension share one layout that keeps the
                // old-contract panel. setCSPView then relabels it for the specific code.
                view.setVisible(Boolean.FALSE, PANEL_CHANGE, PANEL_NEW, PANEL_RENEW,
                    PANEL_TOSIGN, PANEL_MAINCON);
                // Must run after the panels are hidden because it only changes captions and values
                // inside the retained panel.
                setCSPView();
                break;
            default:
                break;
        }
    }

    private void setCSPView() {
        // Reads businesstype again. Because it is called only for codes 4 to 6, the default branch
        // does nothing on that path.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String businessType = dataEntity.getString("businesstype");
        switch (businessType) {
            // 解除合同
            case "4":
                // Cancellation relabels the panel, remark and date captions, then copies the
                // original signed date, contract type and signing way into the cancellation
                // fields.
                setTitleByStatus(ResManager.loadKDString("解除合同信息", "SignManageBasePlugin_2", "hr-hlcm-formplugin"),
                    ResManager.loadKDString("备注", "SignManageBasePlugin_17", "hr-hlcm-formplugin"),
                    ResManager.loadKDString("合同解除日期", "SignManageBasePlugin_8", "hr-hlcm-formplugin"));
                // 解除合同取原合同单据中对应的字段
                this.getModel().setValue("signeddateforcancel",
                    dataEntity.get("signeddate"));
                this.getModel().setValue("contracttypeforcancel",
                    dataEntity.get("contracttype"));
                this.getModel().setValue("signwayforcancel",
                    dataEntity.get("signway"));
                // 合同签署模板标题->待新签的XX解除协议
                Map<String, Object> propsFlex = new HashMap<>(1);
                // The signing template title is built from a localized pattern filled with the
                // protocol type's label for this record.
                propsFlex.put("text",
                    new LocaleString(String.format(ResManager.loadKDString("待新签的%1$s解除协议", "SignManageBasePlugin_16", "hr-hlcm-formplugin"),
                        ProtocolTypeEnum.loadKDStringByKey(dataEntity.getString("protocoltype")))));
                this.getView().updateControlMetadata("contractsigntemp", propsFlex);
                // 解除原因
                BasedataEdit cancelReasonCtl = this.getView().getControl("cancelreasontype");
                // The shared cancelreasontype control serves cancellation and termination, so each
                // case sets its own caption.
                cancelReasonCtl.setCaption(new LocaleString(ResManager.loadKDString("解除原因", "SignManageBasePlugin_18", "hr-hlcm-formplugin")));
                break;
            // 终止合同
            case "5":
                // Termination relabels the same controls as cancellation but copies no
                // original-contract values.
                setTitleByStatus(ResManager.loadKDString("终止合同信息", "SignManageBasePlugin_4", "hr-hlcm-formplugin"),
                    ResManager.loadKDString("备注", "SignManageBasePlugin_17", "hr-hlcm-formplugin"),
                    ResManager.loadKDString("合同终止日期", "SignManageBasePlugin_9", "hr-hlcm-formplugin"));
                BasedataEdit stopReasonCtl = this.getView().getControl("cancelreasontype");
                stopReasonCtl.setCaption(new LocaleString(ResManager.loadKDString("终止原因", "SignManageBasePlugin_19", "hr-hlcm-formplugin")));
                break;
            // 顺延合同
            case "6":
                // Extension only relabels the panel, remark and date, and leaves the reason
                // control's caption unchanged.
                setTitleByStatus(ResManager.loadKDString("顺延合同信息", "SignManageBasePlugin_6", "hr-hlcm-formplugin"),
                    ResManager.loadKDString("备注", "SignManageBasePlugin_17", "hr-hlcm-formplugin"),
                    ResManager.loadKDString("顺延结束日期", "SignManageBasePlugin_10", "hr-hlcm-formplugin"));
                break;
            default:
                break;
        }

    }

    /**
     * The three captions go to the old-contract panel, the cancelreason text control and the
     * canceldate date control. These same controls are reused for cancellation, termination and
     * extension.
     */
    private void setTitleByStatus(String flexCaption, String markCaption, String dateCaption) {
        Map<String, Object> propsFlex = new HashMap<>(1);
        propsFlex.put("text", new LocaleString(flexCaption));
        this.getView().updateControlMetadata(OLD_CONTRACTPANEL, propsFlex);
        // 备注
        TextEdit textCtl = this.getView().getControl("cancelreason");
        textCtl.setCaption(new LocaleString(markCaption));
        // 日期
        DateEdit dateCtl = this.getView().getControl("canceldate");
        dateCtl.setCaption(new LocaleString(dateCaption));
    }
}
