/*
 * Drives the contract sign application bills (new, renew, change, cancel and stop), which are told
 * apart by the bill form id and the header businesstype. Choosing an employee file runs
 * checkPersonPanelInfo. It checks the organisation and the manual validators, then getCrossInfo
 * walks weak-confirm validators and may raise confirm dialogs, whose answers come back through
 * confirmCallBack. Once every check passes, setPersonPanelInfoAll fills person, old-contract,
 * renew-count and rule-engine fields. Header contract fields are copied into contract-category
 * entry rows by setEntryContractInfo, and the page cache holds the current employee file id and
 * the cross-action ids already confirmed. Contract download and preview operations build the
 * document URL only after the operation succeeds.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;
import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.utils.CancelProtocolValidUtils;
import kd.hr.hlcm.business.utils.ContractDurationCalculateHelper;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.ModelUtils;
import kd.hr.hlcm.business.utils.ProxyUtils;
import kd.hr.hlcm.business.vaildator.ContractSignValidatorFactory;
import kd.hr.hlcm.business.vaildator.IsOrgSameValidator;
import kd.hr.hlcm.business.vaildator.ValidatorHolder;
import kd.hr.hlcm.common.enums.AuditStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.ContractFormTipUtils;
import kd.hr.hlcm.formplugin.utils.TerminateHelper;
import kd.hr.hlcm.formplugin.utils.WorkBenchHelper;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * The plugin keeps no per-form instance state of its own; everything it remembers between events
 * lives in the data model or the page cache, so the handlers below can run in any order the
 * platform raises them. It listens to F7 selection on several basedata fields and narrows each
 * lookup list in beforeF7Select.
 */
public class ContractSignFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(ContractSignFormPlugin.class);
    /**
     * Property name of the actual sign company history id; it is one of the system-filled fields
     * that beforeClosed ignores when deciding whether the user changed anything.
     */
    private static final String ACTUAL_SIGNCOMPANYHIS_DATA_ID = "actualsigncompanyhisdata_id";
    private static final String HLCM_CONTRACTAPPLYRENEW = "hlcm_contractapplyrenew";
    /**
     * Operation keys that afterDoOperation handles by building the contract document URL, one for
     * download and one for online preview.
     */
    private static final String CONTRACT_TOP_DOWNLOAD_OP = "topcontractdownload";
    private static final String CONTRACT_TOP_PREVIEW_OP = "topcontractpreview";

    /**
     * Every bill form sharing this plugin gets all these listeners only where the control exists,
     * hence each nonNull guard; a form without, for example, cancelreasontype simply skips it. All
     * registered fields route to beforeF7Select, which branches on the property name.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit erManFile = getControl("ermanfile");
        if (Objects.nonNull(erManFile)) {
            erManFile.addBeforeF7SelectListener(this);
        }

        BasedataEdit contractTemplate = getControl("contracttemplate");
        if (Objects.nonNull(contractTemplate)) {
            contractTemplate.addBeforeF7SelectListener(this);
        }

        BasedataEdit headerContractTemplate = getControl("contractemplate");
        if (Objects.nonNull(headerContractTemplate)) {
            headerContractTemplate.addBeforeF7SelectListener(this);
        }

        BasedataEdit reasonType = getControl("cancelreasontype");
        if (Objects.nonNull(reasonType)) {
            reasonType.addBeforeF7SelectListener(this);
        }
        MulBasedataEdit otherProtocol = getControl("otherprotocol");
        if (Objects.nonNull(otherProtocol)) {
            otherProtocol.addBeforeF7SelectListener(this);
        }

        BasedataEdit entryContractType = getControl("entrycontracttype");
        if (Objects.nonNull(entryContractType)) {
            entryContractType.addBeforeF7SelectListener(this);
        }

    }


    /**
     * Seeds a new bill: businesstype is derived from the form id, protocoltype is set to the
     * contract protocol, and for new, renew and change bills a contract number is generated for
     * the bill's ermanorg. The number field is only editable when the code rule for the contract
     * entity allows modification.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        IFormView view = getView();
        String billFormId = view.getEntityId();
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        model.setValue("businesstype", businessType);
        model.setValue("protocoltype", ProtocolTypeEnum.CON.getCombKey());
        List<String> businessTypes = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),
                BusinessTypeEnum.RENEW.getCombKey(),
                BusinessTypeEnum.CHANGE.getCombKey());
        if (businessTypes.contains(businessType)) {
            long ermanorgId = this.getModel().getDataEntity().getLong("ermanorg.id");
            String contractNumber = ContractSignUtils.getNumber(billFormId, false, String.valueOf(ermanorgId));
            // An empty number leaves both the field value and its enable state untouched, so the
            // default control state applies.
            if (!HRStringUtils.isEmpty(contractNumber)) {
                String contractEntityId = ContractSignUtils.getContractNameBySignBill(billFormId);
                view.setEnable(ContractSignUtils.codeRuleIsModify(contractEntityId, String.valueOf(ermanorgId)), new String[]{"contractnumber"});
                model.setValue("contractnumber", contractNumber);
            }
        }
        // paneltype "0" marks the person panel as empty; setPersonPanelInfo switches it to "1" and
        // clearPersonInfo back to "0".
        this.getModel().setValue("paneltype", "0");
        // When the bill is opened from the workbench the employee file is filled in by the helper
        // instead of by the user, so the same check-then-fill path as the ermanfile branch of
        // propertyChanged runs here, filling the panel only when checks passed and no confirm
        // dialog is pending.
        if (WorkBenchHelper.isWorkBenchSkip(getView())) {
            WorkBenchHelper.fillErmanFile(getView());
            ImmutablePair<Boolean, String> panelCheckResult = checkPersonPanelInfo();
            if (panelCheckResult.getLeft() && HRStringUtils.isEmpty(panelCheckResult.getRight())) {
                setPersonPanelInfoAll();
            }
            // Rows that arrive with the new bill are flagged as push-changed and business-changed
            // so the platform's change tracking treats them as edited data rather than untouched
            // defaults.
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            entryEntity.forEach(entry -> {
                entry.getDataEntityState().setPushChanged(true);
                entry.getDataEntityState().setBizChanged(true);
            });
        }

    }

    /**
     * An EDIT open request, or a request carrying the custom parameter showway = "hstc", is
     * downgraded to VIEW before the form opens; editing an existing bill then goes through the
     * modify operation, which beforeDoOperation prepares.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        String showWay = (String) formShowParameter.getCustomParam("showway");
        if (formShowParameter.getStatus() == OperationStatus.EDIT
            || HRStringUtils.equals("hstc", showWay)) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * Runs before the model is bound to the controls, so must-input flags and row locks set here
     * are in place on first display.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String businessType = this.getModel().getDataEntity().getString("businesstype");
        // Only a new bill (businesstype "1") opened in ADDNEW status triggers the license
        // certificate count check for this form id.
        if ("1".equals(businessType) && OperationStatus.ADDNEW.equals(status)) {
            LicenseRepository.getInstance().verifyCertCount(this.getView(), this.getView().getEntityId());
        }

        if (WorkBenchHelper.isWorkBenchSkip(getView())) {
            WorkBenchHelper.setFormTitle(getView());
        }

        String entityIdStr = this.getView().getEntityId();
        String signWay = getModel().getDataEntity().getString("signway");
        // Electronic signing needs a contract template and its history version; paper signing
        // makes them optional. The cancel bill has no header template, so only the entry template
        // and texthis flags are switched there. propertyChanged repeats this when signway changes.
        if (HRStringUtils.isNotEmpty(signWay) && ("hlcm_contractapplynew".equals(entityIdStr)
            || "hlcm_contractapplyrenew".equals(entityIdStr)
            || "hlcm_contractapplychange".equals(entityIdStr)
            || "hlcm_contractapplycancel".equals(entityIdStr))) {
            BasedataEdit headerContractTemplate = this.getView().getControl("contractemplate");
            BasedataEdit entryContractTemplate = this.getView().getControl("contracttemplate");
            BasedataEdit headerContractTemplateHis = this.getView().getControl("contractemplatehis");
            BasedataEdit textHis = this.getView().getControl("texthis");
            if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)) {
                if (!"hlcm_contractapplycancel".equals(entityIdStr)) {
                    headerContractTemplate.setMustInput(true);
                    headerContractTemplateHis.setMustInput(true);
                }
                entryContractTemplate.setMustInput(true);
                textHis.setMustInput(true);
            } else {
                if (!"hlcm_contractapplycancel".equals(entityIdStr)) {
                    headerContractTemplate.setMustInput(false);
                    headerContractTemplateHis.setMustInput(false);
                }
                entryContractTemplate.setMustInput(false);
                textHis.setMustInput(false);
            }
        }

        if ("hlcm_contractapplynew".equals(entityIdStr)
            || "hlcm_contractapplyrenew".equals(entityIdStr)
            || "hlcm_contractapplychange".equals(entityIdStr)
            || "hlcm_contractapplycancel".equals(entityIdStr)) {
            IDataModel dataModel = this.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            // Contract-category rows mirror the header contract fields (see setEntryContractInfo),
            // so their contract columns are locked; other rows keep their own end-date must-input
            // rule driven by the row period type.
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                if (isContractType(entryEntity)) {
                    LOGGER.info("Entry contract type:{}", index);
                    // sync opperson
                    getModel().setValue("opperson", entryEntity.get("opperson"), index);
                    getView().setEnable(false, index,
                        new String[]{"entrycontractnumber", "entrycontracttype", "entryperiodtype",
                            "entrystartdate", "entryperiod", "entryperiodunit", "entryenddate", "contracttemplate",
                            "texthis", "remark"});
                    Object contractTemplate = entryEntity.get("contracttemplate");
                    if (HRObjectUtils.isEmpty(contractTemplate)) {
                        LOGGER.info("Entry contract type and ContractTemplate is empty:{}", index);
                        // templatebtnflex and sidecontractflex are form-level controls, so when
                        // several contract rows exist the last one checked decides their
                        // visibility. They show only when the row has a template and a stored
                        // attachment file name.
                        getView().setVisible(false, "templatebtnflex");
                        getView().setVisible(false, "sidecontractflex");
                    } else {
                        LOGGER.info("Entry contract type and ContractTemplate is not empty:{}", index);
                        String fileName = entryEntity.getString("attachmentfield1");
                        LOGGER.info("Entry contract type and fileName is : {}", fileName);
                        getView().setVisible(HRStringUtils.isNotEmpty(fileName), "templatebtnflex");
                        getView().setVisible(HRStringUtils.isNotEmpty(fileName), "sidecontractflex");
                    }
                } else {
                    ContractSignUtils.updateEntryEndDateControlMustByPeriodType(getView(), entryEntity, index, false);
                }
            }
        }
    }

    /**
     * After binding, the header end-date must-input follows the period type, and setPanelAndBtn
     * rebuilds the person card and status fields for the current business type.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), false);
        setPanelAndBtn(getView(), this.getModel().getDataEntity());
        if (WorkBenchHelper.isWorkBenchSkip(getView())) {
            WorkBenchHelper.setEnable(getView());
            // A workbench-launched new bill already has its employee filled, so both person panels
            // are shown at once instead of waiting for an ermanfile change.
            if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                getView().setVisible(Boolean.TRUE, "employeeinfopanelap", "personcardinfopanelap");
            }
        }

        String entityIdStr = this.getView().getEntityId();
        // Contract row must-input and the template panel follow the "sign other" flag on the new,
        // renew and change forms. onSignOtherChanged repeats this when the flag changes.
        if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr) ||
            "hlcm_contractapplychange".equals(entityIdStr)) {
            if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                getView().setVisible(Boolean.FALSE, "contractsigntemppanelap");
            }
            Boolean isSignother = (Boolean) getModel().getValue("issignother");
            getView().setVisible(isSignother, "contractsigntemppanelap");
            TextEdit entryContractnumber = this.getView().getControl("entrycontractnumber");
            BasedataEdit entryContracttype = this.getView().getControl("entrycontracttype");
            BasedataEdit entryPeriodtype = this.getView().getControl("entryperiodtype");
            DateEdit entryStartdate = this.getView().getControl("entrystartdate");
            entryContractnumber.setMustInput(isSignother);
            entryContracttype.setMustInput(isSignother);
            entryPeriodtype.setMustInput(isSignother);
            entryStartdate.setMustInput(isSignother);
        }
    }

    /**
     * Builds the list filters for each F7 lookup. Entry contract templates must belong to the
     * "other" category, must not already be picked on any row, and must be enabled and audited.
     * Header templates must belong to the contract category. Supplementary protocols are limited
     * to the same person's current, in-effect or pending protocols of the FS type.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        IDataEntityProperty property = evt.getProperty();
        ListFilterParameter listFilterParameter = ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter();
        List<QFilter> qFilters = new ArrayList<>(16);
        String propertyName = property.getName();
        int rowIndex = evt.getRow();
        if (HRStringUtils.equals("contracttemplate", propertyName)) {
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            List<String> templateNumbers = new ArrayList<>(entryEntity.size());
            for (DynamicObject dy : entryEntity) {
                DynamicObject contractTemplateDy = (DynamicObject) dy.get("contracttemplate");
                if (!HRObjectUtils.isEmpty(contractTemplateDy)) {
                    templateNumbers.add(contractTemplateDy.getString("number"));
                }
            }
            // Collects every template number already used on any row so the same template cannot
            // be chosen twice across rows.
            qFilters.add(new QFilter("number", "not in", templateNumbers));
            DynamicObject contracttype = getModel().getDataEntity().getDynamicObject("contracttype");
            String entityId = getView().getEntityId();
            // On the cancel bill the header contract type is required first; without it the lookup
            // is cancelled with a tip. Otherwise templates are matched by category and by the
            // contract type's name rather than its id, and no sign-way or status filter is added.
            if ("hlcm_contractapplycancel".equals(entityId)) {
                if (HRObjectUtils.isEmpty(contracttype)) {
                    getView().showTipNotification(
                        ResManager.loadKDString("请先选择合同类型。", "ContractSignFormPlugin_5", "hr-hlcm-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                qFilters.add(new QFilter("contracttype.group", "=", ContractTypeCatEnum.OTHER.getPkId()));
                qFilters.add(new QFilter("contracttype.name", "=", contracttype.getString("name")));
                listFilterParameter.setQFilters(qFilters);
                return;
            }
            qFilters.add(new QFilter("contracttype.group", "=", ContractTypeCatEnum.OTHER.getPkId()));
            // The row index comes from the F7 event, so the contract-type filter uses the type
            // chosen on the row being edited, not on the first row.
            DynamicObject entryDY = entryEntity.get(rowIndex);
            DynamicObject contractTypeDy = (DynamicObject) entryDY.get("entrycontracttype");
            if (!HRObjectUtils.isEmpty(contractTypeDy)) {
                qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
            }
            String signWay = (String) getModel().getValue("signway");
            if (!HRStringUtils.isEmpty(signWay)) {
                String separator = ",";
                // The sign way is wrapped in commas, for example "1" becomes ",1,", and matched
                // with ftlike against the template's sign way field.
                String signwayFilter = separator.concat(signWay).concat(separator);
                qFilters.add(new QFilter("signway", "ftlike", signwayFilter));
            }
            qFilters.add(new QFilter("enable", "=", "1"));
            qFilters.add(new QFilter("status", "=", AuditStatusEnum.STATUS_AUDITED.getCode()));
            listFilterParameter.setQFilters(qFilters);
        } else if (HRStringUtils.equals("cancelreasontype", propertyName)) {
            // The cancel reason list receives the current bill form id as the islistfilter custom
            // parameter, leaving the list form to apply its own filter.
            Map<String, Object> customParams = evt.getFormShowParameter().getCustomParams();
            customParams.put("islistfilter", getView().getEntityId());
            evt.getFormShowParameter().setCustomParams(customParams);
        } else if (HRStringUtils.equals("contractemplate", propertyName)) {
            qFilters.add(new QFilter("contracttype.group", "=", ContractTypeCatEnum.CON.getPkId()));
            DynamicObject contractTypeDy = (DynamicObject) getModel().getValue("contracttype");
            if (!HRObjectUtils.isEmpty(contractTypeDy)) {
                qFilters.add(new QFilter("contracttype.id", "=", contractTypeDy.get("id")));
            }
            String signWay = (String) getModel().getValue("signway");
            if (!HRStringUtils.isEmpty(signWay)) {
                String separator = ",";
                String signwayFilter = separator.concat(signWay).concat(separator);
                qFilters.add(new QFilter("signway", "ftlike", signwayFilter));
            }
            qFilters.add(new QFilter("enable", "=", "1"));
            qFilters.add(new QFilter("status", "=", AuditStatusEnum.STATUS_AUDITED.getCode()));
            listFilterParameter.setQFilters(qFilters);
        } else if (HRStringUtils.equals("otherprotocol", propertyName)) {
            qFilters.add(new QFilter("protocoltype", "=", ProtocolTypeEnum.FS.getCombKey()));
            // The person filter reads the person_id column of the header entity, so it matches the
            // person set by setPersonInfo.
            qFilters.add(new QFilter("person", "=", getModel().getDataEntity().getLong(String.format(Locale.ROOT, "%s_id", "person"))));
            qFilters.add(new QFilter("contractstatus", "in", new String[] {ContractStatusEnum.STATUS_IN_EFFECT.getCode(), ContractStatusEnum.STATUS_PENDING.getCode()}));
            qFilters.add(new QFilter("iscurrentversion", "=", "1"));
            listFilterParameter.setQFilters(qFilters);
        } else if (HRStringUtils.equals("entrycontracttype", propertyName)) {
            qFilters.add(new QFilter("group", "=", ContractTypeCatEnum.OTHER.getPkId()));
            listFilterParameter.setQFilters(qFilters);
        }
    }

    /**
     * Prepares operations before they run. Terminate is validated through TerminateHelper. Save
     * first stamps the actual sign company history version, then cancels with a tip if the fixed
     * must-input check returns a message, and finally strips the rows of a cancel bill that signs
     * no protocol. Modify re-evaluates whether the contract number may be edited under the
     * contract code rule.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        IFormView view = getView();
        if (operateKey.equals("perterminate")) {
            TerminateHelper.terminateValidate(this.getView(), "", this, args);
        } else if (HRStringUtils.equals(operateKey, "save")) {
            setCompanyAndHisInfo();
            ContractSignUtils.validateFixedMustInput(getModel().getDataEntity()).ifPresent(
                validateMsg -> {
                    args.setCancel(true);
                    getView().showTipNotification(validateMsg);
                }
            );
            setEntryEmptyWhenNoSignOther(false);
        } else if (HRStringUtils.equals(operateKey, "modify")) {
            long ermanorgId = this.getModel().getDataEntity().getLong("ermanorg.id");
            view.setEnable(ContractSignUtils.codeRuleIsModify("hlcm_contract", String.valueOf(ermanorgId)), new String[]{"contractnumber"});
        } else {
            LOGGER.info("operateKey|{}", operateKey);
        }
    }

    /**
     * Used only on the cancel bill when issignprotocol is off: every entry row is removed along
     * with the signed date, contract type and sign way. Rows are deleted from the last index down
     * so the indexes still to be visited stay valid; the template is cleared before each delete.
     */
    private void setEntryEmptyWhenNoSignOther(boolean updateView) {
        String entityId = getView().getEntityId();
        if ("hlcm_contractapplycancel".equals(entityId) && !getModel().getDataEntity().getBoolean("issignprotocol") ) {
            final DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
            for (int i = entryentity.size() - 1; i >= 0; i--) {
                getModel().setValue("contracttemplate", null, i);
                getModel().deleteEntryRow("entryentity", i);
            }
            // The property-change path passes true to redraw the grid at once; the save path
            // passes false because the save result refreshes the view in afterDoOperation.
            if (updateView) {
                getView().updateView("entryentity");
            }
            getModel().setValue("signeddate", null);
            getModel().setValue("contracttype", null);
            getModel().setValue("signway", null);
        }
    }

    /**
     * Acts only on successful operations. Failed results and the pre-submit, pre-unsubmit,
     * terminate and refresh keys return immediately.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        IDataModel dataModel = getModel();
        DynamicObject entity = this.getModel().getDataEntity();
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()
            || HRStringUtils.equals("preunsubmit", operateKey)
            || HRStringUtils.equals("presubmiteffect", operateKey)
            || HRStringUtils.equals("presubmit", operateKey)
            || HRStringUtils.equals("perterminate", operateKey)
            || HRStringUtils.equals("refresh", operateKey)) {
            return;
        }

        // After save, submit or submit-and-effect the form switches to VIEW, caches the show
        // parameter so a reload keeps that status, redraws header and rows, and runs refresh to
        // reload the stored bill.
        if (Arrays.asList("save", "submit", "submiteffect").contains(operateKey)) {
            getView().setStatus(OperationStatus.VIEW);
            getView().cacheFormShowParameter();
            getView().updateView();
            getView().updateView("entryentity");
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals(operateKey, CONTRACT_TOP_DOWNLOAD_OP)) {
            // contract top download
            String attachmentUrl = getContractAttachmentUrl(true);
            if (HRStringUtils.isEmpty(attachmentUrl)) {
                return;
            }
            // download action for app
            String downloadRealUrl = ProxyUtils.attachmentDownloadRealUrl(attachmentUrl);
            IClientViewProxy clientViewProxy = dataModel.getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", downloadRealUrl);
        } else if (HRStringUtils.equals(operateKey, CONTRACT_TOP_PREVIEW_OP)) {
            // contract top preview
            String attachmentUrl = getContractAttachmentUrl(false);
            // Like download, preview stops when there is no contract row or no document.
            if (HRStringUtils.isEmpty(attachmentUrl)) {
                return;
            }
            String previewRealUrl = ProxyUtils.attachmentPreviewRealUrl(attachmentUrl);
            getView().openUrl(previewRealUrl);
        } else {
            // Any other successful operation only rebuilds the person card and status fields.
            setPanelAndBtn(getView(), entity);
        }
    }

    /**
     * Handles answers to confirm dialogs. Yes on the unsubmit prompt records the callback id in
     * the page cache and runs unsubmit. Yes on a cross-action prompt records that id as confirmed
     * and re-enters getCrossInfo, which rebuilds its validators from the page cache. Cancel on a
     * cross-action prompt abandons the chosen employee through clearPersonInfo.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        List<String> crossCallBackIds = Lists.newArrayList("crossquiteactionId", "crosstransferactionId", "crossretireactionId", "existfutureactionid");
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (result == MessageBoxResult.Yes) {
            if (HRStringUtils.equals(callBackId, "unsubmitactionId")) {
                getPageCache().put(callBackId, callBackId);
                getView().invokeOperation("unsubmit");
            }
            if (crossCallBackIds.contains(callBackId)) {
                getPageCache().put(callBackId, callBackId);
                getCrossInfo();
            }
        } else if (result == MessageBoxResult.Cancel) {
            if (crossCallBackIds.contains(callBackId)) {
                clearPersonInfo();
            }
        } else {
            LOGGER.warn("result|{}", result);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Duration fields are recalculated for every property change before the switch, so each
        // branch below sees the updated start, period and end values.
        ContractDurationCalculateHelper.getInstance().calcContractDurationRelatedFields(getModel(), propertyName);
        switch (propertyName) {
            case "ermanfile":
                ImmutablePair<Boolean, String> panelCheckResult = checkPersonPanelInfo();
                if (panelCheckResult.getLeft() && HRStringUtils.isEmpty(panelCheckResult.getRight())) {
                    setPersonPanelInfoAll();
                }
                break;
            case "startdate":
                // setStartDateAndEndDateInfo returns a flag that gates the date checks; the entry
                // rows are re-synced from the header whatever the flag.
                if (ContractSignUtils.setStartDateAndEndDateInfo(getView())) {
                    checkStartDateInfo();
                }
                setEntryContractInfo();
                break;
            case "enddate":
                if (ContractSignUtils.setStartDateAndEndDateInfo(getView())) {
                    checkEndDateInfo();
                }
                setEntryContractInfo();
                break;
            case "period":
            case "periodunit":
                checkEndDateInfo();
                setEntryContractInfo();
                break;
            case "periodtype":
                ContractSignUtils.updateEndDateControlMustByPeriodType(getView(), true);
                checkPeriodTypeInfo();
                setEntryContractInfo();
                break;
            case "canceldate":
                checkCancelDateInfo();
                break;
            case "signeddate":
                checkSignDateInfo();
                break;
            case "actualsigncompany":
                setCompanyAndHisInfo();
                break;
            // The ID card check runs on every bill except cancel and terminate, and only shows an
            // error without undoing the value.
            case "cardnumber":
                Set<String> contractEntityIds = Sets.newHashSet("hlcm_contractapplycancel", "hlcm_contractapplyend");
                String entityId = getView().getEntityId();
                if (!contractEntityIds.contains(entityId)) {
                    final String msg = ContractSignApplyRepository.getInstance().checkIDCard(getView().getModel().getDataEntity());
                    if (HRStringUtils.isNotEmpty(msg)) {
                        getView().showErrorNotification(msg);
                    }
                }
                break;
            case "cardtype":
                // Changing the card type blanks the card number so a number entered for the old
                // type cannot stay.
                getModel().setValue("cardnumber", "");
                break;
            case "signway":
                final DynamicObject dataEntity = getModel().getDataEntity();
                final String signWay = dataEntity.getString("signway");
                final String entityIdStr = getView().getEntityId();
                // On the cancel bill: a tip warns about multiple entries. Electronic signing
                // restores the phone from oldempphone and clears and hides the actual sign date.
                // Paper signing shows that date again. The phone is editable only for paper
                // signing.
                if (HRStringUtils.isNotEmpty(signWay) && "hlcm_contractapplycancel".equals(entityIdStr)) {
                    String existMultiEntry = CancelProtocolValidUtils.getInstance().isExistMultiEntry(dataEntity, ProtocolTypeEnum.loadKDStringByKey("1"));
                    if (HRStringUtils.isNotEmpty(existMultiEntry)) {
                        getView().showTipNotification(existMultiEntry);
                    }
                    if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)){
                        getModel().setValue("empphone", dataEntity.getString("oldempphone"));
                        getModel().setValue("actualsigndate", null);
                        getView().setVisible(Boolean.FALSE, "actualsigndate");
                    } else if (SignWayEnum.PAPER.getCombKey().equals(signWay)) {
                        getView().setVisible(Boolean.TRUE, "actualsigndate");
                    }
                    getView().setEnable(SignWayEnum.PAPER.getCombKey().equals(signWay), "empphone");
                }

                // The same must-input switch as in beforeBindData. On the cancel bill it also runs
                // when signway was cleared, which falls into the else branch and makes the entry
                // template optional.
                if ((HRStringUtils.isNotEmpty(signWay) && ("hlcm_contractapplynew".equals(entityIdStr)
                    || "hlcm_contractapplyrenew".equals(entityIdStr)
                    || "hlcm_contractapplychange".equals(entityIdStr))) || "hlcm_contractapplycancel".equals(entityIdStr)) {
                    BasedataEdit headerContractTemplate = this.getView().getControl("contractemplate");
                    BasedataEdit entryContractTemplate = this.getView().getControl("contracttemplate");
                    BasedataEdit headerContractTemplateHis = this.getView().getControl("contractemplatehis");
                    BasedataEdit textHis = this.getView().getControl("texthis");
                    if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)) {
                        if (!"hlcm_contractapplycancel".equals(entityIdStr)) {
                            headerContractTemplate.setMustInput(true);
                            headerContractTemplateHis.setMustInput(true);
                        }
                        entryContractTemplate.setMustInput(true);
                        textHis.setMustInput(true);
                    } else {
                        if (!"hlcm_contractapplycancel".equals(entityIdStr)) {
                            headerContractTemplate.setMustInput(false);
                            headerContractTemplateHis.setMustInput(false);
                        }
                        entryContractTemplate.setMustInput(false);
                        textHis.setMustInput(false);
                    }
                }
                break;
            case "issignprotocol":
                setEntryEmptyWhenNoSignOther(true);
                break;
            case "issignother":
                onSignOtherChanged();
                break;
            // Picking a header template copies its contract type into the header and stores the
            // template's vid as the history version; clearing the template clears the history. The
            // entry rows are then re-synced.
            case "contractemplate":
                DynamicObject contractTemplate = (DynamicObject) this.getModel().getValue("contractemplate");
                if (contractTemplate != null) {
                    getModel().setValue("contracttype", contractTemplate.getDynamicObject("contracttype"));
                    long vid = contractTemplate.getLong("vid");
                    getModel().setValue("contractemplatehis", vid);
                } else {
                    getModel().setValue("contractemplatehis", null);
                }
                setEntryContractInfo();
                break;
            case "contractnumber":
            case "contracttype":
                setEntryContractInfo();
                break;
            default:
                break;
        }
    }


    /**
     * Decides whether closing should warn about unsaved data. In edit and new status, fields
     * filled by the system (see getUnCheckField) are unflagged as business changes; if no flagged
     * property remains, the model is marked unchanged so no prompt appears. In VIEW nothing can be
     * pending, so the flag is always cleared.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (isNotView()) {
            final List<String> uncheckField = getUnCheckField();
            final DataEntityState dataEntityState = this.getModel().getDataEntity().getDataEntityState();
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            for (IDataEntityProperty iDataEntityProperty : bizChangedProperties) {
                final String name = iDataEntityProperty.getName();
                if (uncheckField.contains(name)) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            bizChangedProperties = dataEntityState.getBizChangedProperties();
            if (!bizChangedProperties.iterator().hasNext()) {
                this.getModel().setDataChanged(false);
            }
        } else {
            getModel().setDataChanged(false);
        }

    }

    /**
     * Keeps the supplementary template panel and the entry contract must-input flags in step with
     * issignother on the new, renew and change bills, as afterBindData does on load.
     */
    private void onSignOtherChanged() {
        Boolean isSignother = (Boolean) getModel().getValue("issignother");
        String entityIdStr = this.getView().getEntityId();
        if ("hlcm_contractapplynew".equals(entityIdStr)
            || "hlcm_contractapplyrenew".equals(entityIdStr)
            || "hlcm_contractapplychange".equals(entityIdStr)) {
            getView().setVisible(isSignother, "contractsigntemppanelap");
            TextEdit entryContractnumber = this.getView().getControl("entrycontractnumber");
            BasedataEdit entryContracttype = this.getView().getControl("entrycontracttype");
            BasedataEdit entryPeriodtype = this.getView().getControl("entryperiodtype");
            DateEdit entryStartdate = this.getView().getControl("entrystartdate");
            entryContractnumber.setMustInput(isSignother);
            entryContracttype.setMustInput(isSignother);
            entryPeriodtype.setMustInput(isSignother);
            entryStartdate.setMustInput(isSignother);
        }
    }

    /**
     * Fields that setPersonInfo, setCompanyAndHisInfo and the panel logic write on their own, so
     * their changes alone must not count as user edits. ermanfile_id joins the list only while no
     * employee file is chosen.
     */
    private List<String> getUnCheckField() {
        List<String> unCheckField = Lists.newArrayList();
        unCheckField.add("crossaction");
        unCheckField.add("paneltype");
        unCheckField.add("probationperiodunit");
        unCheckField.add("probationstartdate");
        unCheckField.add("probationenddate");
        unCheckField.add(ACTUAL_SIGNCOMPANYHIS_DATA_ID);
        unCheckField.add("empnumber");
        unCheckField.add("signedcompanyhis");
        unCheckField.add("departmenthis");
        unCheckField.add("postionhis");
        unCheckField.add("actualsigncompanyhis_id");
        unCheckField.add("suggestsigncomphis_id");
        unCheckField.add("postype_id");
        DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            unCheckField.add("ermanfile_id");
        }
        return unCheckField;
    }

    /**
     * Validates the start date against the business type once an employee file exists. New bills
     * check the use start date and then the contract period. Renewals check the start against the
     * old contract's end. Changes check it against the old start date and then the old end.
     */
    private void checkStartDateInfo() {
        DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        if (isBusinessTypeNew()) {
            ImmutablePair<Boolean, String> validateResult = instance.isCheckContractUseStartDate(dataEntity);
            boolean notPass = showErrorMsg(validateResult);
            if (notPass) {
                return;
            }
            String contractPeriodResult = instance.isCheckContractPeriod(dataEntity);
            if (HRStringUtils.isNotEmpty(contractPeriodResult)) {
                getView().showTipNotification(contractPeriodResult);
            }
        }
        if (isBusinessTypeRenew()) {
            ImmutablePair<Boolean, String> validateResult = instance.isDateStartOldEndValidate(dataEntity);
            showErrorMsg(validateResult);
        }
        if (isBusinessTypeChange()) {
            String errorMsg = instance.isDateStartOldStartValidate(dataEntity);
            // Both change validations are computed before the call; handleErrorMsg shows the first
            // non-empty message as a tip and drops the second.
            handleErrorMsg(errorMsg, instance.isDateStartOldEnd2Validate(dataEntity));
        }
    }

    /**
     * Shows errorMsg as a tip when it is non-empty; otherwise shows the fallback message when that
     * is non-empty; with both empty nothing is shown.
     */
    private void handleErrorMsg(String errorMsg, String fallbackErrorMsg) {
        if (!HRStringUtils.isEmpty(errorMsg)) {
            getView().showTipNotification(errorMsg);
            return;
        }
        errorMsg = fallbackErrorMsg;
        if (!HRStringUtils.isEmpty(errorMsg)) {
            getView().showTipNotification(errorMsg);
            return;
        }
    }

    /**
     * For new bills a contract-period message is shown as a tip and stops further checks;
     * otherwise, and for every other business type, the end date is checked against the signed
     * date and a failure is shown as an error.
     */
    private void checkEndDateInfo() {
        DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        if (isBusinessTypeNew()) {
            String errorMsg = instance.isCheckContractPeriod(dataEntity);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                getView().showTipNotification(errorMsg);
                return;
            }
        }
        String errorMsg = instance.isDateEndSignValidate(dataEntity);
        if (!HRStringUtils.isEmpty(errorMsg)) {
            getView().showErrorNotification(errorMsg);
        }

    }

    /**
     * Cancel and stop bills check the cancel date through the repository; other business types and
     * bills without an employee file are skipped.
     */
    private void checkCancelDateInfo() {
        DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        if (isBusinessTypeCancel() || isBusinessTypeStop()) {
            String errorMsg = instance.isDateStartOldEnd3Validate(dataEntity);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                getView().showErrorNotification(errorMsg);
            }
        }
    }


    /**
     * Fills every employee-dependent field. Person info must come first because it sets the
     * person, organisation and employee that the later lookups read from the data entity. Renewals
     * and changes then load the old contract, cancel and stop load the contract being ended, and
     * every type then gets the old contract sign status, the renew count and the rule-engine
     * defaults.
     */
    private void setPersonPanelInfoAll() {
        setPersonPanelInfo();
        if (isBusinessTypeRenew()) {
            setOldContractInfo();
        } else if (isBusinessTypeChange()) {
            setOldContractInfo();
        } else if (isBusinessTypeCancel() || isBusinessTypeStop()) {
            propertyChangedCancelContractInfo();
        } else {
            LOGGER.info("businessType is not Renew,Change,Cancel,Stop");
        }

        boolean workBenchSkip = WorkBenchHelper.isWorkBenchSkip(getView());
        ContractSignUtils.propertyChangedOldContractSignStatus(getView(), !workBenchSkip);
        setRenewCount();

        ContractSignServiceHelper.getInstance().setContractInfoByRuleEngine(getView(),this.getModel(),"ermanfile");
    }

    /**
     * Callers only reach this with a non-empty employee file, so the file's primary key is read
     * without a null check.
     */
    private void setPersonPanelInfo() {
        DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
        Long erManFileId = (Long) erManFile.getPkValue();
        //显示签约人员头像信息
        HeadCardUtil.showSignPersonHead(getView(), erManFileId);
        setPersonInfo(erManFileId); // 设置卡片信息
        getModel().setValue("paneltype", "1");
        //更新人员关联
        getModel().setValue("employee", erManFile.getDynamicObject("employee"));
    }

    /**
     * Checks the chosen period type against probation and renewal rules, showing tips only. For
     * new, non-expatriate bills a task-based period with a positive probation is flagged, and a
     * non-fixed period is flagged when the probation converts to more than 6 months, for example a
     * conversion of 7 gives 7 > 6. The probation text shown is probationperiodunit, built by
     * setPersonInfo.
     */
    private void checkPeriodTypeInfo() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject periodTypeDy = dataEntity.getDynamicObject("periodtype");
        if (HRObjectUtils.isEmpty(periodTypeDy)) {
            return;
        }
        long posTypeId = dataEntity.getLong("postype.id");
        Object periodTypeId = periodTypeDy.getPkValue();
        if (isBusinessTypeNew()) {
            if (Objects.equals(posTypeId, PostypeEnum.EXPATRIATE.getCombKey())) {
                return;
            }
            String empName = dataEntity.getString("empname");
            String periodTypeName = periodTypeDy.getString("name");
            BigDecimal probationPeriod = dataEntity.getBigDecimal("probationperiod");
            String probationPeriodUnit = dataEntity.getString("probationperiodunit");
            if (Objects.equals(periodTypeId, ContractPeriodTypeEnum.COMPTASK.getPkId())
                && probationPeriod != null && probationPeriod.compareTo(BigDecimal.ZERO) > 0) {
                String tip = String.format(Locale.ROOT, ResManager.loadKDString("当前合同期限类型为%1$s，不得约定试用期，检测到%2$s试用期限为%3$s，请调整。", "ContractSignFormPlugin_3", "hr-hlcm-formplugin", new Object[0]), periodTypeName, empName, probationPeriodUnit);
                getView().showTipNotification(tip);
            }
            if (Objects.equals(periodTypeId, ContractPeriodTypeEnum.NONFIXED.getPkId())) {
                BigDecimal probationPeriodMonth = ContractSignUtils.calcProbationPeriodMonth(dataEntity);
                if (probationPeriod != null && probationPeriodMonth.compareTo(new BigDecimal(6)) > 0) {
                    String tip = String.format(Locale.ROOT, ResManager.loadKDString("当前合同期限类型为%1$s，试用期不得超过6个月，检测到%2$s试用期限为%3$s，请调整。", "ContractSignFormPlugin_4", "hr-hlcm-formplugin", new Object[0]), periodTypeName, empName, probationPeriodUnit);
                    getView().showTipNotification(tip);
                }
            }
        }
        // 如果业务类型为续签，且已续签两次及以上，且期限类型不是无固定期限，进行提示
        String businessType = dataEntity.getString("businesstype");
        // renewcount is filled by setRenewCount when the employee is chosen; two or more earlier
        // renewals on a renewal bill with any period type other than non-fixed raise the statutory
        // tip about a non-fixed-term contract.
        int renewCount = dataEntity.getInt("renewcount");
        if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey()) && renewCount >= 2 && !Objects.equals(periodTypeId, ContractPeriodTypeEnum.NONFIXED.getPkId())) {
            String renewCountTip = ResManager.loadKDString("根据《中华人民共和国劳动合同法》，连续订立二次固定期限劳动合同后，除特殊情形，应当订立无固定期限劳动合同。",
                    "ContractSignFormPlugin_2", "hr-hlcm-formplugin", new Object[0]);
            getView().showTipNotification(renewCountTip);
        }
    }

    /**
     * Stores the vid of the chosen actual sign company as its history version; runs on company
     * change and again before save so the saved history matches the final choice. An empty company
     * leaves the history untouched.
     */
    private void setCompanyAndHisInfo() {
        DynamicObject actualSignCompanyDy = (DynamicObject) getModel().getDataEntity().get("actualsigncompany");
        if (HRObjectUtils.isEmpty(actualSignCompanyDy)) {
            return;
        }
        getModel().setValue("actualsigncompanyhis", actualSignCompanyDy.getLong("vid"));
    }


    private void setPersonInfo(Long erManFileId) {
        IDataModel model = getModel();

        // All person data comes from one map keyed by field name, built from the employee file;
        // each value is copied into the matching bill field.
        Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByErManFile(erManFileId);
        model.setValue("empname", personInfo.get("empname"));
        model.setValue("empnumber", personInfo.get("empnumber"));
        model.setValue("postype", personInfo.get("postype"));
        // 若业务类型为新订，则默认生效日期为入职日期
        if (isBusinessTypeNew()) {
            Date startDate = (Date) personInfo.get("startdate");
            if (!HRObjectUtils.isEmpty(startDate)) {
                ModelUtils.setDateValue("startdate", startDate, model);
                model.setValue("usestartdate", startDate);
            }
        }
        Long personId = (Long) personInfo.get("person_id");
        model.setValue("person", personId);
        model.setValue("empphone", personInfo.get("empphone"));
        if (isBusinessTypeCancel()) {
            model.setValue("oldempphone", personInfo.get("empphone"));
        }

        model.setValue("baselocation", personInfo.get("location_id"));
        model.setValue("nation", personInfo.get("nationality_id"));
        // The card type is written before the card number because the cardtype branch of
        // propertyChanged blanks the number; in the other order the fresh number would be lost.
        Long cardTypeId = (Long) personInfo.get("cardtype");
        model.setValue("cardtype", cardTypeId);
        String cardNumber = (String) personInfo.get("cardnumber");
        model.setValue("cardnumber", cardNumber);
        Integer probationPeriod = (Integer) personInfo.get("probationperiod");
        Date preRegularDate = (Date) personInfo.get("probationenddate");
        // Probation fields are filled only when the period is non-null, non-zero and a pre-regular
        // date is known. The stored end date is the day before the pre-regular date, and the
        // display text joins period and unit label, for example 3 followed by the label for
        // months.
        if (!Objects.isNull(probationPeriod) && probationPeriod != 0 && !Objects.isNull(preRegularDate)) {
            model.setValue("probationstartdate", personInfo.get("probationstartdate"));
            model.setValue("probationenddate", HRDateTimeUtils.getBeforeDay(preRegularDate)); //这里要减一天
            model.setValue("probationperiod", personInfo.get("probationperiod"));
            model.setValue("probationunit", personInfo.get("probationperiodunit"));
            model.setValue("probationperiodunit", personInfo.get("probationperiod") + ProbationUnitEnum.getValueByKey((String) personInfo.get("probationperiodunit")));
        }
        model.setValue("householdregister", personInfo.get("householdregister"));
        model.setValue("residentialaddress", personInfo.get("residentialaddress"));
        //设置签订主体，并根据所属组织查询之前的历史版本
        Long companyId = (Long) personInfo.get("signedcompany");
        IHbpmService instance = IHbpmService.getInstance();
        model.setValue("signedcompanyhis", instance.getAdminOrgHis(companyId));
        model.setValue("curcompany", companyId);

        Long departmentId = (Long) personInfo.get("department");
        model.setValue("departmenthis", instance.getAdminOrgHis(departmentId));
        model.setValue("curdept", departmentId);

        Long positionId = (Long) personInfo.get("position");
        model.setValue("postionhis", instance.getPosHis(positionId));
        model.setValue("curpostion", positionId);

        //标准职务
        Long stdPositionId = (Long) personInfo.get("stdposition");
        model.setValue("stdpostionhis", instance.getStdPosHis(stdPositionId));
        model.setValue("curstdpostion", stdPositionId);
        //职务
        Long jobId = (Long) personInfo.get("job");
        model.setValue("job", instance.getJobHis(jobId));
        model.setValue("curjob", jobId);
        //行政组织归属
        Long orgId = (Long) personInfo.get("org_id");
        model.setValue("ermanorg", orgId);
        //任职组织
        Long affiliateAdminOrgId = (Long) personInfo.get("affiliateadminorg_id");
        model.setValue("adminororg", affiliateAdminOrgId);
        //员工群组
        Long empGroupId = (Long) personInfo.get("empgroup_id");
        model.setValue("ermanperorg", empGroupId);
        getView().setVisible(Boolean.TRUE, "personcardinfopanelap", "employeeinfopanelap");
    }

    /**
     * Reverts the bill to the no-employee state: bill info cleared, paneltype back to "0",
     * employee file removed, and all four cross-action confirmations reset so the next employee is
     * asked again.
     */
    private void clearPersonInfo() {
        ContractSignServiceHelper.getInstance().clearBillInfo(getView(), getModel());
        getModel().setValue("paneltype", "0");
        getModel().setValue("ermanfile", null);
        PageCache cache = (PageCache) getView().getService(IPageCache.class);
        cache.put("crossquiteactionId", null);
        cache.put("crosstransferactionId", null);
        cache.put("crossretireactionId", null);
        cache.put("existfutureactionid", null);
        getView().setVisible(Boolean.FALSE, "personcardinfopanelap", "employeeinfopanelap");
    }


    private boolean isNotView() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        return status != OperationStatus.VIEW;
    }

    /**
     * Each business-type test compares the header businesstype with the enum's combined key, so
     * they reflect the current value, not the form the bill was opened from.
     */
    private boolean isBusinessTypeNew() {
        String businessType = getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType);
    }

    private boolean isBusinessTypeRenew() {
        String businessType = getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType);
    }

    private boolean isBusinessTypeChange() {
        String businessType = getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType);
    }

    private boolean isBusinessTypeCancel() {
        String businessType = getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType);
    }

    private boolean isBusinessTypeStop() {
        String businessType = getModel().getDataEntity().getString("businesstype");
        return HRStringUtils.equals(BusinessTypeEnum.STOP.getCombKey(), businessType);
    }

    /**
     * When the terminate dialog closes, its result is reported to the user through the shared
     * terminate tip helper.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        String actionId = closedCallBackEvent.getActionId();

        if (HRStringUtils.equals(actionId, "terminateOperation")) {

            ContractFormTipUtils.getInstance().showTerminateTip(closedCallBackEvent, this.getView());

        }

    }

    /**
     * Same signed-date check as the tail of checkEndDateInfo, run when the signed date itself
     * changes.
     */
    private void checkSignDateInfo() {
        DynamicObject erManFile = (DynamicObject) getModel().getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        ContractSignApplyRepository instance = ContractSignApplyRepository.getInstance();
        String errorMsg = instance.isDateEndSignValidate(dataEntity);
        if (!HRStringUtils.isEmpty(errorMsg)) {
            getView().showErrorNotification(errorMsg);
        }
    }

    /**
     * Returns a pair of (may proceed, pending message). Callers fill the panel only for (true,
     * ""). An empty employee file or an organisation mismatch clears the person and returns
     * (false, ""). In VIEW status the checks stop early with (true, ""). Otherwise the manual
     * validators run and, if they pass, the result of getCrossInfo is returned.
     */
    private ImmutablePair<Boolean, String> checkPersonPanelInfo() {
        ImmutablePair<Boolean, String> immutablePair = ImmutablePair.of(Boolean.FALSE, "");
        DynamicObject erManFile = (DynamicObject)getModel().getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            clearPersonInfo();
            return immutablePair;
        }
        final ValidatorHolder isOrgSameHolder = new ValidatorHolder(getModel().getDataEntity());
        isOrgSameHolder.addValidator(new IsOrgSameValidator());
        final Object msg = isOrgSameHolder.startValidate();
        if (msg != null) {
            final String errorMsg = String.class.cast(msg);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                clearPersonInfo();
                getView().showErrorNotification(errorMsg);
                return immutablePair;
            }
        }
        // Bill info is cleared before any refill so values from a previous employee cannot
        // survive.
        ContractSignServiceHelper.getInstance().clearBillInfo(getView(), this.getModel());
        String erManFileId = String.valueOf(erManFile.getPkValue());
        String cachedErManFileId = this.getPageCache().get("pagecacheermanfileid");
        // A different employee file from the cached one resets the cross-action confirmations and
        // the dates tied to that employee: use start date on new bills and cancel date on cancel
        // bills. Reselecting the same file keeps them.
        if (!HRStringUtils.equals(cachedErManFileId, erManFileId)) {
            this.getPageCache().put("crossquiteactionId", null);
            this.getPageCache().put("crosstransferactionId", null);
            this.getPageCache().put("crossretireactionId", null);
            this.getPageCache().put("existfutureactionid", null);
            if (isBusinessTypeNew()) {
                this.getModel().setValue("usestartdate", null);
            }
            if (isBusinessTypeCancel()) {
                this.getModel().setValue("canceldate", null);
            }
        }
        this.getPageCache().put("pagecacheermanfileid", erManFileId);
        if (isNotView()) {
            final ValidatorHolder manualValidatorHolder= ContractSignValidatorFactory.getManualValidatorHolder(getModel().getDataEntity(true));
            final Object error = manualValidatorHolder.startValidate();
            if (error != null) {
                final String errorMsg = String.class.cast(error);
                if (!HRStringUtils.isEmpty(errorMsg)) {
                    clearPersonInfo();
                    getView().showErrorNotification(errorMsg);
                    return immutablePair;
                }
            }
            return getCrossInfo();
        }
        return ImmutablePair.of(Boolean.TRUE, "");

    }

    /**
     * Walks the weak-confirm validators built from the bill and the page cache. With no validators
     * left the panel is filled here and (false, "") is returned, so the caller does not fill it a
     * second time. A non-empty validation message opens an OK/Cancel confirm tagged with the
     * cross-type id and returns (true, message), so the caller waits for confirmCallBack.
     */
    private ImmutablePair<Boolean, String> getCrossInfo() {
        final ValidatorHolder weakConfirmHolder = ContractSignValidatorFactory.getValidatorHolderWeakConfirm(getModel().getDataEntity(), getPageCache());
        if (CollectionUtils.isEmpty(weakConfirmHolder.getValidators())) {
            setPersonPanelInfoAll();
            return ImmutablePair.of(Boolean.FALSE, "");
        }
        final DynamicObject signObj = weakConfirmHolder.getSignObj();
        String crossAction = signObj.getString("crossaction");
        Object error = weakConfirmHolder.startValidate();
        final String crossTypeId = ContractSignServiceHelper.getInstance().getCrossIdTypeByCrossType(crossAction);
        if (error != null) {
            final String errorMsg = String.class.cast(error);
            if (!HRStringUtils.isEmpty(errorMsg)) {
                getView().showConfirm(errorMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(crossTypeId, this));
                return ImmutablePair.of(Boolean.TRUE, errorMsg);
            }
            return ImmutablePair.of(Boolean.TRUE, "");
        }
        // A passing cross check is recorded in the page cache under its own id, and the walk
        // repeats with the factory reading that cache again.
        getPageCache().put(crossTypeId, crossTypeId);
        return getCrossInfo();
    }


    /**
     * Copies handlestatus, billstatus and isexistsworkflow from the sign status record onto the
     * bill entity for the client, then builds the person card for the business type. Cancel and
     * stop bills also refresh party A/B info, and cancel bills lock the phone when the sign way is
     * electronic.
     */
    private void setPanelAndBtn(IFormView view, DynamicObject signDy) {

        if (!HRObjectUtils.isEmpty(signDy)) {
            final DynamicObject signStatus = ContractSignApplyRepository.getInstance().getSignStatusDynamicObject(signDy);
            // 给前端提供三个参数
            signDy.set("handlestatus", signStatus.getString("handlestatus"));
            signDy.set("billstatus", signStatus.getString("billstatus"));
            signDy.set("isexistsworkflow", signStatus.getBoolean("isexistsworkflow"));
        }
        ContractSignServiceHelper.getInstance().setPersonCardMain(view, getModel(), signDy);
        if (isBusinessTypeStop() || isBusinessTypeCancel()) {
            ContractSignServiceHelper.getInstance().setPersonCardStop(view, getModel(), signDy);
            setCancelContractInfo();
            if (isBusinessTypeCancel()) {
                String signWay = signDy.getString("signway");
                if (SignWayEnum.ELECTRONIC.getCombKey().equals(signWay)) {
                    getView().setEnable(Boolean.FALSE, "empphone");
                } else {
                    getView().setEnable(Boolean.TRUE, "empphone");
                }
            }
        } else if (isBusinessTypeRenew() || isBusinessTypeChange()) {
            ContractSignServiceHelper.getInstance().setPersonCardRenew(view, getModel(), signDy);
        } else if (isBusinessTypeNew()) {
            ContractSignServiceHelper.getInstance().setPersonCardNew(view, getModel(), signDy);
        } else {
            LOGGER.warn("BusinessType|{}", getModel().getDataEntity().getString("businesstype"));
        }
    }

    //新订合同不需要设置旧合同
    private void setOldContractInfo() {
        // The old contract is stored even when the lookup returns nothing, so a stale one from a
        // previous employee is replaced.
        DynamicObject oldContract = ContractSignApplyRepository.getInstance().getOldContract(getModel().getDataEntity());
        getModel().setValue("oldcontract", oldContract);
        if (isBusinessTypeRenew() && !HRObjectUtils.isEmpty(oldContract)) {
            Date endDate = oldContract.getDate("enddate");
            Date actualEndDate = oldContract.getDate("actualenddate");
            // A renewal starts the day after the old contract's actual end date, or the day after
            // its planned end date when no actual end exists; with neither the start date is left
            // as is.
            if (!Objects.isNull(actualEndDate)) {
                getModel().setValue("startdate", HRDateTimeUtils.getNextDay(actualEndDate));
            } else if (!Objects.isNull(endDate)) {
                getModel().setValue("startdate", HRDateTimeUtils.getNextDay(endDate));
            } else {
                LOGGER.warn("endDate is null,actualEndDate is null");
            }
            getModel().setValue("actualsigncompany", oldContract.getDynamicObject("actualsigncompany")); //默认为原合同的签约主体
        }
        if (isBusinessTypeChange() && !HRObjectUtils.isEmpty(oldContract)) {
            getModel().setValue("actualsigncompany", oldContract.getDynamicObject("actualsigncompany")); //默认为原合同的签约主体
        }
    }


    //根据人事档案查询待注销或终止的合同
    private void propertyChangedCancelContractInfo() {
        // Fills the contract being cancelled or ended and its party A/B info. On cancel bills the
        // phone is stored as oldempphone, which the electronic sign-way branch restores, and
        // copied into empphone except in VIEW.
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject cancelContract = ContractSignApplyRepository.getInstance().getCancelContractByErManFile(dataEntity);
        getModel().setValue("oldcontract", cancelContract);
        if (!HRObjectUtils.isEmpty(cancelContract)) {
            ContractSignUtils.setCancelPartyABInfo(cancelContract, this.getModel());
            //注销合同取原合同手机号
            if (isBusinessTypeCancel()) {
                this.getModel().setValue("oldempphone", cancelContract.getString("empphone"));
                if (! OperationStatus.VIEW.equals(getView().getFormShowParameter().getStatus())) {
                    this.getModel().setValue("empphone", cancelContract.getString("empphone"));
                }
            }
        }
    }

    //通过选中的旧合同设置甲乙方
    private void setCancelContractInfo() {
        // Reloads the full contract header by id because the oldcontract reference on the bill may
        // lack the fields setCancelPartyABInfo reads. As this runs on every bind and after
        // operations, the phone is overwritten only in ADDNEW so an edited phone on a saved bill
        // survives.
        DynamicObject cancelContract = getModel().getDataEntity().getDynamicObject("oldcontract");
        if (!HRObjectUtils.isEmpty(cancelContract)) {
            cancelContract = CommonRepository.queryById("hlcm_contract", null, cancelContract.getLong("id")); // 查询原合同主表信息
            ContractSignUtils.setCancelPartyABInfo(cancelContract, this.getModel());
            //注销合同取原合同手机号
            if (isBusinessTypeCancel()) {
                this.getModel().setValue("oldempphone", cancelContract.getString("empphone"));
                if (OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())) {
                    this.getModel().setValue("empphone", cancelContract.getString("empphone"));
                }
            }
        }
    }

    private void setRenewCount() {
        int renewCount = ContractSignApplyRepository.getInstance().getRenewCount(getModel().getDataEntity());
        getModel().setValue("renewcount", renewCount);
    }

    /**
     * Returns the left value of the pair. When it is true the message, if any, is shown as a tip;
     * when it is false the message is shown as an error.
     */
    private boolean showErrorMsg(ImmutablePair<Boolean, String> validateResult) {
        String msg = validateResult.getRight();
        if (validateResult.getLeft()) {
            if (HRStringUtils.isNotEmpty(msg)) {
                getView().showTipNotification(msg);
            }
            return true;
        } else {
            getView().showErrorNotification(msg);
            return false;
        }
    }

    /**
     * A row is a contract row when its entry contract type belongs to the contract category group;
     * rows without a type count as non-contract rows.
     */
    private boolean isContractType(DynamicObject entryEntity) {
        DynamicObject entryContractType = entryEntity.getDynamicObject("entrycontracttype");
        if (HRObjectUtils.isEmpty(entryContractType)) {
            LOGGER.info("entryContractType is empty");
            return false;
        }
        if (ContractTypeCatEnum.CON.getPkId() == entryContractType.getLong("group.id")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only the new, renew and change bills produce a URL; every contract row is visited and the
     * last one overwrites the result. The empty string means no contract row, and a null can come
     * back from getPreviewOrDownloadUrl; afterDoOperation stops on either.
     */
    private String getContractAttachmentUrl(boolean download) {
        String attachmentUrl = "";
        IDataModel dataModel = this.getModel();
        String entityIdStr = this.getView().getEntityId();
        if ("hlcm_contractapplynew".equals(entityIdStr)
            || "hlcm_contractapplyrenew".equals(entityIdStr)
            || "hlcm_contractapplychange".equals(entityIdStr)) {
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                if (isContractType(entryEntity)) {
                    attachmentUrl = getPreviewOrDownloadUrl(index, download);
                }
            }
        }
        return attachmentUrl;
    }

    /**
     * Prefers the stored pre-sign document. If none exists a document is produced: on contract
     * file forms from the sign bill found by contract number, or from the template history's first
     * attachment when no sign bill exists; on every other form the sign bill is reloaded and
     * regenerated with keyword replacement. A row without a template yields null.
     */
    private String getPreviewOrDownloadUrl(int index, boolean download) {
        IDataModel dataModel = this.getModel();
        DynamicObject entryEntity = dataModel.getEntryRowEntity("entryentity", index);
        // get real path of the pre-sign document
        FileServiceExt attachFileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
        String url = attachFileServiceExt.getRealPath(entryEntity.getString("presigndocurl"));
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            return null;
        }
        if (HRStringUtils.isEmpty(url)) {
            String entityId = getView().getEntityId();
            DynamicObject dataEntity = dataModel.getDataEntity();
            boolean isContractFileForm = HRStringUtils.equals(entityId, "hlcm_contract") ||
                HRStringUtils.equals(entityId, "hlcm_contractfileemp") ||
                HRStringUtils.equals(entityId, "hlcm_contractfileother");
            if (isContractFileForm) {
                final DynamicObject signBill = ContractSignApplyRepository.getInstance()
                    .getByContractNumber(null, dataEntity.getString("number"));
                if (HRObjectUtils.isEmpty(signBill)) {
                    DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, dataEntity.getPkValue());
                    // The row index of the sign bill is reused to pick the matching row of the
                    // stored contract, so both collections must keep the same row order.
                    DynamicObject contractTemplateEntry = contract.getDynamicObjectCollection("entryentity").get(index);
                    DynamicObject contractTemplateHis = CommonRepository.queryById("hlcm_contracttemplatehis", null,
                        contractTemplateEntry.getDynamicObject("texthis").getLong("id"));
                    DynamicObject[] attachments = BosAttachmentRepository.getInstance().queryByInterId(
                        contractTemplateHis.getString("id"), "hlcm_contracttemplatehis", "ffileid");
                    url = Stream.of(attachments).findFirst().map(attachment -> attachment.getString("ffileid")).orElse(null);
                } else {
                    url = ISignManageService.getInstance().replaceKeywordGenContract(
                        signBill,
                        signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
                }
            } else {
                DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null, dataEntity.getLong("id"));
                url = ISignManageService.getInstance().replaceKeywordGenContract(
                    signBill,
                    signBill.getDynamicObjectCollection("entryentity").get(index), false, false);
            }
            // Generated paths are converted to a real path and URL-encoded as UTF-8 before the
            // attachment service builds the full URL; an empty real path returns null.
            url = attachFileServiceExt.getRealPath(url);
            if (HRStringUtils.isEmpty(url)) {
                return null;
            }
            try {
                url = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return download ? UrlService.getAttachmentFullUrl(url) : UrlService.getAttachmentPreviewUrl(url);
    }

    /**
     * Copies the header contract number, type, period, dates and template into every contract row
     * and refreshes its file name, then locks those columns. Values are set on the row objects
     * directly, so no propertyChanged events fire and the grid is redrawn explicitly at the end.
     * On the cancel bill only the contract type is copied, to every row.
     */
    private void setEntryContractInfo() {
        String entityIdStr = this.getView().getEntityId();
        if ("hlcm_contractapplynew".equals(entityIdStr) || "hlcm_contractapplyrenew".equals(entityIdStr)
                || "hlcm_contractapplychange".equals(entityIdStr)) {
            IDataModel dataModel = this.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            if (entryEntities.size() == 0) {
                return;
            }

            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject entryEntity = entryEntities.get(index);
                if (isContractType(entryEntity)) {
                    entryEntity.set("entrycontractnumber", dataModel.getValue("contractnumber"));
                    entryEntity.set("entrycontracttype", dataModel.getValue("contracttype"));
                    entryEntity.set("entryperiodtype", dataModel.getValue("periodtype"));
                    entryEntity.set("entrystartdate", dataModel.getValue("startdate"));
                    entryEntity.set("entryperiod", dataModel.getValue("period"));
                    entryEntity.set("entryperiodunit", dataModel.getValue("periodunit"));
                    entryEntity.set("entryenddate", dataModel.getValue("enddate"));
                    entryEntity.set("contracttemplate", dataModel.getValue("contractemplate"));
                    String fileName = getFileName(entryEntity);
                    entryEntity.set("attachmentfield1", fileName);
                    getView().setEnable(false, index,
                            new String[]{"entrycontractnumber", "entrycontracttype", "entryperiodtype",
                                    "entrystartdate", "entryperiod", "entryperiodunit", "entryenddate",
                                    "contracttemplate", "texthis", "remark"});
                } else {
                    // update end date must-input by period type
                    ContractSignUtils.updateEntryEndDateControlMustByPeriodType(getView(), entryEntity, index, false);
                }
            }
            getView().updateView("entryentity");
        } else if ("hlcm_contractapplycancel".equals(entityIdStr)) {
            IDataModel dataModel = this.getModel();
            DynamicObjectCollection entryEntities = dataModel.getEntryEntity("entryentity");
            if (entryEntities.size() == 0) {
                return;
            }
            for (DynamicObject entryEntity : entryEntities) {
                entryEntity.set("entrycontracttype", dataModel.getValue("contracttype"));
            }
        }
    }

    /**
     * Returns the name shown in attachmentfield1. Without a pre-sign document it is the template
     * attachment's name; with one it is the last path segment of the real path, for example a path
     * ending "/b/contract.pdf" gives "contract.pdf". No template or no attachment gives null.
     */
    private String getFileName(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        if (HRObjectUtils.isEmpty(contractTemplate)) {
            LOGGER.info("contractTemplate is empty");
            return null;
        }
        String url = entryEntity.getString("presigndocurl");
        String fileName;
        if (HRStringUtils.isEmpty(url)) {
            DynamicObject attachment = getAttachment(entryEntity);
            if (Objects.isNull(attachment)) {
                return null;
            }
            fileName = attachment.getString("fattachmentname");
        } else {
            LOGGER.info("signDocUrl:{}", url);
            url = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
            fileName = url.substring(url.lastIndexOf('/') + 1);
        }
        return fileName;
    }


    /**
     * In VIEW status the attachment is looked up under the row's template history version,
     * otherwise under the current template, in the platform's bos_attachment table; the first
     * matching record is returned and an empty result gives null.
     */
    private DynamicObject getAttachment(DynamicObject entryEntity) {
        DynamicObject contractTemplate = entryEntity.getDynamicObject("contracttemplate");
        DynamicObject contractTemplateHis = entryEntity.getDynamicObject("texthis");
        final boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
        final QFilter[] filters = isView ?
                new QFilter[]{
                        new QFilter("fbilltype", "=", "hlcm_contracttemplatehis"),
                        new QFilter("finterid", "=", String.valueOf(
                                Optional.ofNullable(contractTemplateHis).map(DataEntityBase::getPkValue).orElseGet(() -> 0L)))} :
                new QFilter[]{
                        new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                        new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))
                };
        DynamicObject[] attachments = CommonRepository.query("bos_attachment",
                String.join(",", "ffileid", "fattachmentname"), filters);
        if (attachments == null || attachments.length == 0) {
            LOGGER.info("attachments is empty");
            return null;
        }
        return attachments[0];
    }
}
