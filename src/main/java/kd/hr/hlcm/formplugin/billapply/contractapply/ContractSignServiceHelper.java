/*
 * Fills and arranges the contract application forms: the probation text, the person-card panels
 * and toolbar buttons for each business type and bill state, and field values suggested by the
 * rule engine. The rule-engine path starts at setContractInfoByRuleEngine or
 * setProtocolInfoByRuleEngine, which pick a scene from the bill form id. callRuleEngine then
 * builds the engine input from the employee file and calls the engine. It walks the policy results
 * and hands each result map to setValueByRuleEngineResult, which writes sign company, sign way,
 * card type and template rows. Each setter records a label in a tip map that one call shares, and
 * all labels are shown together in a single notification at the end. The card methods
 * setPersonCardNew, setPersonCardRenew and setPersonCardStop toggle panels from the handle status
 * and bill status, and always end with handleAudit so that audit rules win over earlier settings.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.utils.AttachmentUtils;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.CrossTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.enums.RuleEngineSceneEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.formplugin.utils.CardInfoHelper;

/**
 * @Description 人事管理-合同信息助手类
 */
public class ContractSignServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(ContractSignServiceHelper.class);

    /**
     * One shared instance serves all callers; the class has no instance fields, so calls carry no
     * state from one to the next.
     */
    private static final ContractSignServiceHelper INSTANCE = new ContractSignServiceHelper();

    /**
     * Private, so the only way to get the helper is getInstance.
     */
    private ContractSignServiceHelper() {
    }

    public static ContractSignServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 设置试用期
     *
     * @param model 单据模型
     */
    public void setProbationPeriod(IDataModel model) {
        // A zero period means no probation, so the combined display field is cleared instead of
        // showing a bare unit.
        int probationPeriod = model.getDataEntity().getInt("probationperiod");
        if (probationPeriod == 0) {
            model.setValue("probationperiodunit", null);
        } else {
            // The display text is the number followed by the unit label from ProbationUnitEnum, so
            // a period of 6 gives "6" plus that label.
            String probationUnit = ProbationUnitEnum.getValueByKey(
                    model.getDataEntity().getString("probationunit"));
            model.setValue("probationperiodunit", probationPeriod + probationUnit);
        }
    }

    /**
     * 人员卡片所有信息（包括合同主信息和新增信息）
     *
     * @param view  当前页面
     * @param model 单据模型
     */
    public void setPersonCardAllInfo(IFormView view, IDataModel model){
        // Only the business type stored on the bill decides which card sections are filled; the
        // form status is not consulted here.
        CardInfoHelper instance = CardInfoHelper.getInstance();
        String businessType = model.getDataEntity().getString("businesstype");
        // New, renew and change bills all fill the main contract section from the bill itself,
        // then the section for their own type.
        if (HRStringUtils.equals(businessType, BusinessTypeEnum.NEW.getCombKey())) {
            //新签
            //合同主信息
            instance.setMainConInfo(model.getDataEntity(), view);
            // 新签信息
            instance.setNewConInfo(model, view);
        } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.RENEW.getCombKey())) {
            //续签
            //合同主信息
            instance.setMainConInfo(model.getDataEntity(), view);
            // 续签信息
            instance.setRenewConInfo(model, view);
        } else if (HRStringUtils.equals(businessType, BusinessTypeEnum.CHANGE.getCombKey())) {
            //变更
            //合同主信息
            instance.setMainConInfo(model.getDataEntity(), view);
            // 变更信息
            instance.setChangeConInfo(model, view);
        } else if (Arrays.asList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey()).contains(businessType)) {
            //解除、终止
            // 主合同信息
            DynamicObject oldContract = model.getDataEntity().getDynamicObject("oldcontract");
            // Cancel and stop bills read the main section from the stored hlcm_contract record
            // that oldcontract points to; if oldcontract is empty, nothing is shown.
            if (Objects.nonNull(oldContract)) {
                DynamicObject contract = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contract", null, oldContract.getPkValue());
                ContractPageLoadUtils.getInstance().setMainContractInfo(contract, view);
            }
        } else {
            //其他业务类型信息，暂无
            LOGGER.warn("businessType|{}", businessType);
        }

    }

    /**
     * Maps a cross-type code to a field key. An unknown or null code is logged and yields null, so
     * callers must handle a null key.
     */
    public String getCrossIdTypeByCrossType(String crossType){
        String crossId = null;
        if (HRStringUtils.equals(CrossTypeEnum.QUITE.getCode(), crossType)){ //离职
            crossId = "crossquiteactionId";
        }else if (HRStringUtils.equals(CrossTypeEnum.TRANSFER.getCode(), crossType)){  //调动
            crossId = "crosstransferactionId";
        }else if (HRStringUtils.equals(CrossTypeEnum.RETIRE.getCode(), crossType)){ //退养
            crossId = "crossretireactionId";
        }else if (HRStringUtils.equals(CrossTypeEnum.EXIST_FUTURE.getCode(), crossType)){
            crossId = "existfutureactionid";
        } else {
            LOGGER.warn("crossType|{}", crossType);
        }
        return crossId;
    }

    /**
     * 通过规则引擎设置单据信息
     *
     * @param view       单据view
     * @param model      模型
     * @param operatorId 操作参数
     */
    protected void setContractInfoByRuleEngine(IFormView view, IDataModel model,
                                               String operatorId) {
        // Without a selected employee file there is no person data for the engine input, so
        // nothing is matched.
        if (HRObjectUtils.isEmpty(model.getValue("ermanfile"))) {
            //未选人员时，规则引擎不处理
            return;
        }
        String billFormId = view.getEntityId();
        // The business type comes from the form id, not from the model, so it also works before
        // the bill's own businesstype field is filled.
        String businessType = ContractSignUtils.getBusinessTypeByBillFormId(billFormId);
        // Stop bills never call the engine.
        if(Lists.newArrayList(BusinessTypeEnum.STOP.getCombKey()).contains(businessType)){
            return;
        }
        // Only new, renew, change and cancel have a scene; any other type is logged and the engine
        // is skipped.
        RuleEngineSceneEnum sceneEnum = null;
        if (HRStringUtils.equals(BusinessTypeEnum.NEW.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_NEW;
        } else if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_RENEW;
        } else if (HRStringUtils.equals(BusinessTypeEnum.CHANGE.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_CHANGE;
        } else if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
            sceneEnum = RuleEngineSceneEnum.CONTRACT_CANCEL;
        } else {
            LOGGER.warn("businessTypeEnum|{}", businessType);
        }
        if (sceneEnum != null) {
            callRuleEngine(view, model, sceneEnum.getSceneNumber(), sceneEnum.getCommonParam(), operatorId);
        }
    }

    /**
     * 通过规则引擎设置协议数据
     *
     * @param view       单据view
     * @param model      模型
     * @param operatorId 操作参数
     */
    public void setProtocolInfoByRuleEngine(IFormView view, IDataModel model, String operatorId) {
        String billFormId = view.getEntityId();
        // The protocol relieve form has no rule-engine scene and returns before the switch.
        if (HRStringUtils.equals("hlcm_empprotocolrelieve", billFormId)) {
            return;
        }
        RuleEngineSceneEnum sceneEnum = null;
        // billFormId must not be null here, since switching on a null String throws
        // NullPointerException; any id other than the two cases leaves the scene null and calls
        // nothing.
        switch (billFormId) {
            case "hlcm_empprotocolnew":
                sceneEnum = RuleEngineSceneEnum.EMP_NEW;
                break;
            case "hlcm_otheragreements":
                sceneEnum = RuleEngineSceneEnum.OTHER_NEW;
                break;
            default:
                break;
        }
        if (sceneEnum != null) {
            callRuleEngine(view, model, sceneEnum.getSceneNumber(), sceneEnum.getCommonParam(), operatorId);
        }

    }

    /**
     * 通过规则引擎设置单据信息
     *
     * @param view          单据view
     * @param model         模型
     * @param sceneNumber   场景编码
     * @param commonInOutParam   实体编码
     * @param operatorId 操作参数
     */
    private void callRuleEngine(IFormView view, IDataModel model, String sceneNumber, String commonInOutParam, String operatorId) {
        // Checked again here because setProtocolInfoByRuleEngine reaches this method without
        // checking ermanfile first.
        DynamicObject erManFile = (DynamicObject) model.getValue("ermanfile");
        if (HRObjectUtils.isEmpty(erManFile)) {
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======erManFile=is=empty");
            return;
        }
        // The primary key of the employee file is cast to Long, so it must be stored as a Long.
        Long erManFileId = (Long) erManFile.getPkValue();
        // The returned card fields supply employee_id, depemp_id, cmpemp_id and person_id, which
        // getInputMap uses to load the engine input records.
        Map<String, Object> erManFileInfo = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileId);
        if (CollectionUtils.isEmpty(erManFileInfo)) {
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======erManFileId|{}======erManFileInfos|{}", erManFileId, JSONObject.toJSONString(erManFileInfo));
            return;
        }
        //参数
        Map<String, Object> inputMap = getInputMap(erManFileInfo, model, commonInOutParam);
        //查询规则引擎配置条件
        try {
            // The engine is called for the "hlcm" app and the chosen scene, scoped by the number
            // of the bill's org.
            Map<String, Object> ruleEngineResult = ContractSignUtils.callRuleEngine("hlcm", sceneNumber, model.getDataEntity().getString("org.number"), null, inputMap);
            // A null result throws here and falls to the catch below before any field is written.
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======stringObjectMap|{}", ruleEngineResult.toString());
            //返回码
            if (!HRStringUtils.equals("200", (String) ruleEngineResult.get("responseCode"))) { //再处理非success
                LOGGER.info("ContractSignServiceHelper========callRuleEngine======responseCode|{}", ruleEngineResult.get("responseCode"));
                return;
            }
            List policyResultsList = (List) ruleEngineResult.get("policyResults");
            if (CollectionUtils.isEmpty(policyResultsList)) {
                LOGGER.info("ContractSignServiceHelper========callRuleEngine======policyResultsList=is=Empty");
                return;
            }
            //引擎排序不予返回，需要手动反转policyResults集合
            Collections.reverse(policyResultsList);
            // Keyed by field name, so a field set by several policies shows its label only once;
            // HashMap gives the labels no fixed order.
            Map<String, String> tipResult = new HashMap<>(4);
            // Later writes overwrite earlier ones. With engine policies [A, B] reversed to [B, A],
            // the values from A are written last and are the ones that remain.
            for (Object policy : policyResultsList) {
                Map policyMap = (Map) policy;
                //ruleResults
                List<Map> ruleResultList = (List<Map>) policyMap.get("ruleResults");
                //rule结果
                if (!CollectionUtils.isEmpty(ruleResultList)) {
                    ruleResultList.forEach(rule -> {
                        Map matchResults = (Map) rule.get("matchResults");
                        setValueByRuleEngineResult(matchResults, commonInOutParam, operatorId, view, model, tipResult);
                    });
                }
                //默认结果
                Map defaultResults = (Map) policyMap.get("defaultResults");
                // Default results are applied after the rule matches of the same policy, even when
                // rules matched. The setters only write fields present in the map, so defaults
                // replace only the fields they carry.
                setValueByRuleEngineResult(defaultResults, commonInOutParam, operatorId, view, model, tipResult);
            }
            // 结果提示
            showTipResult(tipResult, view);
            LOGGER.info("ContractSignServiceHelper========callRuleEngine======tipResult|{}", tipResult.size());
        } catch (Exception ex) {
            // Any failure is logged and swallowed; values already written by earlier policies stay
            // on the form.
            LOGGER.error("ContractSignServiceHelper========callRuleEngine======error..", ex);
        }
    }

    /**
     * Engine input is keyed by entity name. The employee, department-employee and company-employee
     * records are always put under their keys, whatever the query returns.
     */
    private Map<String, Object> getInputMap(Map<String, Object> erManFileInfo, IDataModel model, String commonInOutParam) {
        Map<String, Object> inputMap = new HashMap<>(7);
        inputMap.put("hrpi_employee", CommonRepository.queryDynamicObjectByPk("hrpi_employee", "", erManFileInfo.get("employee_id")));
        inputMap.put("hrpi_depemp", CommonRepository.queryDynamicObjectByPk("hrpi_depemp", "", erManFileInfo.get("depemp_id")));
        inputMap.put("hrpi_cmpemp", CommonRepository.queryDynamicObjectByPk("hrpi_cmpemp", "", erManFileInfo.get("cmpemp_id")));
        // The bill itself goes in under commonInOutParam, the same key setValueByRuleEngineResult
        // reads the suggested bill values from.
        inputMap.put(commonInOutParam, model.getDataEntity());
        //人员非时序信息
        List<Map> perNonPropList = (List<Map>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listPersonAttachs", new Object[]{erManFileInfo.get("person_id"), "hrpi_pernontsprop"});
        // When the person has no such record, the key is left out of the input rather than put
        // with a null value.
        if (!CollectionUtils.isEmpty(perNonPropList)) {
            inputMap.put("hrpi_pernontsprop", CommonRepository.queryDynamicObjectByPk("hrpi_pernontsprop", "", perNonPropList.get(0).get("id")));
        }
        //合同工作地点
        List<Map> contrWorkLoc = (List<Map>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[]{erManFileInfo.get("employee_id"), "hrpi_contrworkloc"});
        // Same rule as above: only the first work-location record is loaded, and the key is left
        // out when none exists.
        if (!CollectionUtils.isEmpty(contrWorkLoc)) {
            inputMap.put("hrpi_contrworkloc", CommonRepository.queryDynamicObjectByPk("hrpi_contrworkloc", "", contrWorkLoc.get(0).get("id")));
        }
        //任职信息
        List<Map> empJobRelList = (List<Map>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployeeAttachs", new Object[]{erManFileInfo.get("employee_id"), "hrpi_empjobrel"});
        // Only the first job-relation record feeds the engine, so with several records the
        // service's return order decides which one is used.
        if (!CollectionUtils.isEmpty(empJobRelList)) {
            inputMap.put("hrpi_empjobrel", CommonRepository.queryDynamicObjectByPk("hrpi_empjobrel", "", empJobRelList.get(0).get("id")));
        }
        return inputMap;
    }

    /**
     * 设置数据
     */
    private void setValueByRuleEngineResult(Map engineResults, String commonInOutParam, String operatorId, IFormView formView, IDataModel dataModel, Map<String, String> tipResult) {
        String entityId = formView.getEntityId();
        // A null or empty result map is skipped as a whole, including the template step.
        if (!CollectionUtils.isEmpty(engineResults)) {
            // 主合同信息
            DynamicObject applyObject = (DynamicObject) engineResults.get(commonInOutParam);
            // 设置签署公司(取消合同申请不需要赋值)
            if (!HRStringUtils.equals("actualsigncompany", operatorId) && !HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
                setSignCompany(applyObject, dataModel, tipResult);
            }
            // 签订方式
            if (!HRStringUtils.equals("signway", operatorId)) {
                // Skipped when operatorId is signway, so a sign way the engine suggests does not
                // overwrite that field.
                setSignWay(applyObject, dataModel, tipResult);
            }
            //合同模版
            Object tempObject = engineResults.get("hlcm_contracttemplate");
            //通过规则引擎设置的合同模板，都是已审核的非草稿、非禁用
            if (tempObject instanceof DynamicObject) {
                // The template value may arrive as a single object, an array or a collection; each
                // is turned into an array for setContractTemplate.
                setContractTemplate(new DynamicObject[]{(DynamicObject) tempObject}, formView, dataModel, tipResult);
            } else if (tempObject instanceof DynamicObject[]) {
                setContractTemplate((DynamicObject[]) tempObject, formView, dataModel, tipResult);
            } else if (tempObject instanceof DynamicObjectCollection) {
                DynamicObjectCollection dc = (DynamicObjectCollection)tempObject;
                setContractTemplate(dc.toArray(new DynamicObject[0]), formView, dataModel, tipResult);
            } else {
                // A missing template, null included, only logs a warning; the other fields are
                // still set.
                LOGGER.warn("tempObject is not instanceof DynamicObject");
            }
            // 证件类型
            if (!HRStringUtils.equals("cardtype", operatorId) && !HRStringUtils.equals("hlcm_contractapplycancel", entityId)) {
                // Card type follows the same exclusion as the sign company: skipped on the cancel
                // form or when operatorId is cardtype.
                setCardType(applyObject, dataModel, tipResult);
            }
        }

    }

    /**
     * The suggested company is read again from hbss_signcompany, and only an enabled record is
     * written. That record fills both the suggested and the actual company, and its vid fills the
     * two history fields.
     */
    private void setSignCompany(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (!Objects.isNull(dy)) {
            DynamicObject suggestSignCompany = dy.getDynamicObject("suggestsigncompany");
            if (!Objects.isNull(suggestSignCompany)) {
                HRBaseServiceHelper signCompanyHelper = new HRBaseServiceHelper("hbss_signcompany");
                DynamicObject signCompanyDy = signCompanyHelper.queryOne("id,vid,enable", suggestSignCompany.getPkValue());
                if (Objects.nonNull(signCompanyDy) && signCompanyDy.getBoolean("enable")) {
                    model.setValue("suggestsigncompany", signCompanyDy);
                    model.setValue("suggestsigncomphis", signCompanyDy.getLong("vid"));
                    model.setValue("actualsigncompany", signCompanyDy);
                    model.setValue("actualsigncompanyhis", signCompanyDy.getLong("vid"));
                    tipResult.put("suggestsigncompany", ResManager.loadKDString("应签单位", "ContractSignServiceHelper_2", "hr-hlcm-formplugin"));
                }
            }
        }
    }

    /**
     * A null or empty sign way from the engine leaves the bill's value untouched and adds no tip.
     */
    private void setSignWay(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if (!Objects.isNull(dy)) {
            String signWay = dy.getString("signway");
            if (!HRStringUtils.isEmpty(signWay)) {
                model.setValue("signway", signWay);
                tipResult.put("signway", ResManager.loadKDString("签署方式", "ContractSignServiceHelper_3", "hr-hlcm-formplugin"));
            }
        }
    }

    /**
     * Acts only when both the engine and the bill have a card type. When the ids differ, the type
     * is replaced and the card number is cleared, since the number belonged to the old type; the
     * tip is recorded even when the ids match.
     */
    private void setCardType(DynamicObject dy, IDataModel model, Map<String, String> tipResult) {
        if(dy!=null) {
            DynamicObject cardTypeDy = dy.getDynamicObject("cardtype");
            DynamicObject cardTypeValue = model.getDataEntity().getDynamicObject("cardtype");
            LOGGER.info("setCardType#cardTypeDy={},cardTypeValue={}", cardTypeDy,cardTypeValue);
            if (!HRObjectUtils.isEmpty(cardTypeDy) && !HRObjectUtils.isEmpty(cardTypeValue)){
                Long engineCardTypeId = (Long) cardTypeDy.getPkValue();
                // Both primary keys are cast to Long, so card type keys must be stored as Long.
                Long cardTypeId = (Long) cardTypeValue.getPkValue();
                LOGGER.info("setCardType#engineCardTypeId={},cardTypeId={}", engineCardTypeId,cardTypeId);
                if(!HRObjectUtils.equals(engineCardTypeId,cardTypeId)){
                    model.setValue("cardtype", cardTypeDy);
                    model.setValue("cardnumber","");
                }
                tipResult.put("cardtype", ResManager.loadKDString("证件类型", "ContractSignServiceHelper_5", "hr-hlcm-formplugin"));
            }
        }

    }

    private void setContractTemplate(DynamicObject[] dynamicObjects, IFormView formView, IDataModel dataModel, Map<String, String> tipResult) {
        // Collects the template ids already on entry rows, so the engine cannot add a template
        // that is already there.
        List<Long> selectedIds = dataModel.getDataEntity(true).getDynamicObjectCollection("entryentity")
                .stream().map(dy -> dy.getLong("contracttemplate.id"))
                .collect(Collectors.toList());


        // Engine order is kept while ids already on rows are dropped: engine ids [10, 20, 30] with
        // 20 on a row give [10, 30].
        List<Long> templateIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).filter(id -> !selectedIds.contains(id)).collect(Collectors.toList());
        // Only enabled templates in status C are kept, so ids the engine returns can still be
        // dropped here.
        QFilter filter = new QFilter("enable", "=", Boolean.TRUE).and("status", "=", "C").and("id", "in", templateIds);
        DynamicObject[] contractTemplates = CommonRepository.query("hlcm_contracttemplate", "id,contracttype", new QFilter[]{filter});
        // Returns before any row is touched when nothing is left to add, so no tip is recorded.
        if (contractTemplates.length == 0) {
            return;
        }
        DynamicObject entryRowEntity = dataModel.getEntryRowEntity("entryentity", 0);
        // A first row without a template is deleted before new rows are added.
        if (!(entryRowEntity == null) && HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate"))) {
            dataModel.deleteEntryRow("entryentity", 0);
        }
        // The model stays in init mode from here on, so every path below must call endInit; the
        // early return at the empty check does so.
        formView.getModel().beginInit();
        //合同申请-新签、合同申请-续签
        boolean isConNew = ContractSignUtils.isConNew(formView.getEntityId());
        if (isConNew || "hlcm_contractapplycancel".equals(formView.getEntityId())){
            if(isConNew){
                // New and renew forms set the header's main template from the full queried set,
                // before it is narrowed below.
                setContractInfoTemplate(templateIds, contractTemplates, formView);
            }
            // On new, renew and cancel forms, only templates whose type group is OTHER become
            // entry rows; the others are dropped from the row list.
            contractTemplates = Arrays.stream(contractTemplates).filter(val->val.getLong("contracttype.group.id")==ContractTypeCatEnum.OTHER.getPkId()).toArray(DynamicObject[]::new);
        }
        // 合同申请-取消合同只保留一个合同模板，保留最新添加的
        contractTemplates =  keepLastOneTemplate(formView.getEntityId(), dynamicObjects, contractTemplates);
        if( contractTemplates.length==0){
            LOGGER.info("contractTemplates length is zero");
            formView.getModel().endInit();
            return;
        }
        // rows[i] is the model index of the new row for contractTemplates[i], and the loop keeps
        // that pairing.
        int[] rows = dataModel.batchCreateNewEntryRow("entryentity", contractTemplates.length);
        for (int i = 0; i < contractTemplates.length; i++) {
            dataModel.setValue("contracttemplate", contractTemplates[i], rows[i]);
            // 操作人
            dataModel.setValue("opperson", RequestContext.get().getCurrUserId(), rows[i]);
            // 操作日期
            dataModel.setValue("opdate", new Date(), rows[i]);
            // The attachment name comes from the template's first stored attachment and is null
            // when it has none.
            dataModel.setValue("attachmentfield1", getAttachmentName(contractTemplates[i]), rows[i]);
            // 合同申请-续签,合同申请-新签
            boolean contractNotStop = ContractSignUtils.isContractNotStop(formView.getEntityId());
            if (contractNotStop) {
                // Only forms for which isContractNotStop returns true get type, start date and
                // protocol number on each row.
                setContractForOther(formView, contractTemplates, rows, i);
            }
        }
        formView.getModel().endInit();
        // The grid is refreshed after endInit so the rows added in init mode appear on screen.
        formView.updateView("entryentity");
        tipResult.put("contracttemplate", ResManager.loadKDString("合同模板", "ContractSignServiceHelper_1", "hr-hlcm-formplugin"));
    }

    /**
     * Only the cancel form with more than one template is narrowed, and only to the one the engine
     * listed last. With engine ids [10, 20, 30] and queried templates {10, 20}, the walk from the
     * end skips 30 and keeps 20.
     */
    private DynamicObject[] keepLastOneTemplate(String entityId, DynamicObject[] dynamicObjects, DynamicObject[] contractTemplates) {
        if (HRStringUtils.equals("hlcm_contractapplycancel", entityId) && contractTemplates.length > 1) {
            // Keys are template ids; the templates come from a query by id.
            Map<Long, DynamicObject> templateIdToDyn = Arrays.stream(contractTemplates)
                    .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));
            for (int i = dynamicObjects.length-1; i >= 0; i--) {
                long id = dynamicObjects[i].getLong("id");
                if (templateIdToDyn.containsKey(id)) {
                    contractTemplates = new DynamicObject[] { templateIdToDyn.get(id) };
                    break;
                }
            }
        }
        return contractTemplates;

    }



    private void setContractForOther(IFormView formView, DynamicObject[] contractTemplates, int[] rows, int i) {
        IDataModel dataModel = formView.getModel();
        // 合同类型
        dataModel.setValue("entrycontracttype", contractTemplates[i].get("contracttype"), rows[i]);
        // 操作人
        dataModel.setValue("opperson", RequestContext.get().getCurrUserId(), rows[i]);
        // 起始日期
        if ("hlcm_contractapplycancel".equals(formView.getEntityId())){
            // On the cancel form the row starts the day after the cancel date, so a cancel date on
            // the 10th gives a start on the 11th; with no cancel date the start is left as it is.
            Date cancelDate = dataModel.getDataEntity().getDate("canceldate");
            if (cancelDate != null) {
                dataModel.setValue("entrystartdate", HRDateTimeUtils.addDay(cancelDate, 1L), rows[i]);
            }
            //期限类型
            Object entryperiodtype =  dataModel.getValue("entryperiodtype");
            //非固定期限时
            if (entryperiodtype != null && ((DynamicObject) entryperiodtype).getLong("id") == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
                //分录期限单位置为0
                dataModel.setValue("entryperiodunit", 0, rows[i]);
                //分录结束日期、期限单位、期限长度不可编辑
                formView.setEnable(false, rows[i], "entryenddate");
                formView.setEnable(false, rows[i], "entryperiodunit");
                formView.setEnable(false, rows[i], "entryperiod");
            }
            BasedataEdit contracttemplate = formView.getControl("contracttemplate");
            //签署方式为2时，解除合同分录合同模板字段非必填。
            if(SignWayEnum.PAPER.getCombKey().equals(dataModel.getDataEntity().getString("signway"))){
                // With a paper sign way the template column is optional; any other sign way, null
                // included, makes it required.
                contracttemplate.setMustInput(false);
            }
            else{
                contracttemplate.setMustInput(true);
            }
        } else {
            // On all other forms the row's start date is copied from the bill header's startdate.
            dataModel.setValue("entrystartdate", dataModel.getDataEntity().get("startdate"), rows[i]);
        }
        // 协议编号
        ContractSignUtils.setOtherProtocolNumberForEntity(formView, rows[i]);
    }

    /**
     * Walks the remaining ids from last to first and puts the first one whose type group is CON
     * into the header. With ids [10, 20] both CON, 20 is chosen; ids dropped by the query are
     * skipped by the null check.
     */
    private void setContractInfoTemplate(List<Long> templateIds, DynamicObject[] contractTemplates, IFormView formView) {
        // 设置合同信息选用的主合同模板
        Map<Long, DynamicObject> tempMap = Arrays.stream(contractTemplates).collect(Collectors.toMap(val-> val.getLong("id"),val->val));
        for (int index = templateIds.size()-1; index>=0; index--){
            if (tempMap.get(templateIds.get(index)) != null && ContractTypeCatEnum.CON.getPkId() == tempMap.get(templateIds.get(index)).getLong("contracttype.group.id")){
                formView.getModel().setValue("contractemplate", tempMap.get(templateIds.get(index)));
                formView.updateView("contractemplate");
                // 主合同只能最新的一个，因此找到最新的主合同就结束循环
                break;
            }
        }
    }

    /**
     * 附件名称
     *
     * @param contractTemplate 模板对象
     */
    private String getAttachmentName(DynamicObject contractTemplate) {
        // Attachments are found by the template bill type and the template's primary key written
        // as a string.
        QFilter[] filters = {
                new QFilter("fbilltype", "=", "hlcm_contracttemplate"),
                new QFilter("finterid", "=", String.valueOf(contractTemplate.getPkValue()))
        };
        DynamicObject[] attachments = CommonRepository.query("bos_attachment", String.join(",", "ffileid", "fattachmentname"), filters);
        // Returns the first attachment's name, or null when the template has none; with several
        // attachments, the query order decides which name is used.
        return Stream.of(attachments).findFirst().map(attachment -> attachment.getString("fattachmentname")).orElse(null);
    }

    /**
     * 展示更新的信息
     *
     * @param tipResult 更新的信息
     * @param view      view
     */
    private void showTipResult(Map<String, String> tipResult, IFormView view) {
        // An empty tip map means nothing was set, so no notification is shown.
        if (!CollectionUtils.isEmpty(tipResult)) {
            String prefixTip = ResManager.loadKDString("已根据业务规则自动为您匹配出对应的数据：", "ContractSignServiceHelper_0", "hr-hlcm-formplugin");
            String splitTip = ResManager.loadKDString("、", "ContractSignServiceHelper_4", "hr-hlcm-formplugin");
            StringBuilder tips = new StringBuilder(prefixTip);
            for (Map.Entry<String, String> entry : tipResult.entrySet()) {
                // A separator follows each label, the last one included.
                tips.append(entry.getValue()).append(splitTip);
            }
            String showTips = tips.toString();
            // substring drops only the last character, which removes the trailing separator when
            // it is one character long.
            view.showSuccessNotification(showTips.substring(0, showTips.length() - 1));
        }
    }

    /**
     * 人员卡片主函数
     *
     * @param view  当前页面
     * @param model 单据模型
     */
    public void setPersonCardMain(IFormView view, IDataModel model, DynamicObject signDy) {
        // Layout depends on the form status. Add-new shows only the bill head, edit shows the
        // editable person head and bill panels, and any other status shows the read-only head
        // view.
        OperationStatus status = view.getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            //新增
            HeadCardUtil.showBillHeadNew(view, signDy);
            view.setVisible(Boolean.TRUE, "billinfopanelap");
            view.setVisible(Boolean.FALSE, "personcardinfopanelap", "employeeinfopanelap");
        } else if (status.equals(OperationStatus.EDIT)) {
            //编辑
            setProbationPeriod(model);
            //新增单据头
            DynamicObject erManFile = (DynamicObject) signDy.get("ermanfile");
            // signDy must carry an employee file in edit status; a null ermanfile throws here.
            HeadCardUtil.showSignPersonHead(view, erManFile.getPkValue());
            //设置单据头
            HeadCardUtil.showBillHeadNew(view, signDy);
            view.setVisible(Boolean.TRUE, "billheadpanelap", "personcardinfopanelap", "billinfopanelap");
            view.setVisible(Boolean.FALSE, "headviewpanelap");
        } else {
            //设置试用期
            setProbationPeriod(model);
            // Any status other than add-new or edit, such as view, goes through this branch.
            HeadCardUtil.showBillHeadView(view, signDy, "1");
            view.setVisible(Boolean.FALSE, "billheadpanelap", "personcardinfopanelap", "billinfopanelap");
            view.setVisible(Boolean.TRUE, "headviewpanelap");
        }

    }

    /**
     * 新签信息
     *
     * @param view  当前页面
     * @param model 单据模型
     */
    public void setPersonCardNew(IFormView view, IDataModel model, DynamicObject signDy) {
        // Handle status picks which panels and buttons are visible; bill status refines the
        // in-process case. A handle status matching none of the enum keys falls to the last
        // branch.
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            //已归档状态
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_termprocess", "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "contractinfopanel", "presignpanelap", "stopinfoflexpanela", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            // Process end fills all card info and sets the stop panel from the bill status before
            // the panels here are switched.
            handleProcessEnd(view, model, billStatus);
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "contractinfopanel", "presignpanelap", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
            // A resubmitted bill is editable again, so the entry panels and save/submit buttons
            // return and only the sign way is locked.
            if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)) {
                //流程重提
                view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
                view.setVisible(Boolean.TRUE, "bar_save", "bar_termprocess", "bar_modify", "bar_submit", "bar_close");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela", "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap");
                view.setEnable(Boolean.FALSE, "signway");
            } else {
                //未流程重提
                setPersonCardAllInfo(view, model);
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_save", "bar_submiteffect");
                view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "contractinfopanel", "presignpanelap", "stopinfoflexpanela", "oldcontractpanelap");
                view.setVisible(Boolean.TRUE, "contractmaininfopanel", "tosignpanelap", "flexrightpanelap");
            }
        } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
            //待提交
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit", "bar_viewflowchart");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_close");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap");
        } else {
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_submiteffect", "bar_submit");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "employeeinfopanelap", "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "signcompanypanelap", "tosignpanelap");
        }
        //异常处理
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus), "bar_unsubmit");
        //编辑状态下隐藏流程终止
        if (view.getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            view.setVisible(false, "bar_termprocess");
        }
        // Runs last so audit rules can hide buttons and the workflow panel that the branches made
        // visible.
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * 续签信息
     *
     * @param view  当前页面
     * @param model 单据模型
     */
    public void setPersonCardRenew(IFormView view, IDataModel model, DynamicObject signDy){
        // Follows the same status branches as setPersonCardNew. Here archived and finished bills
        // show contractinfopanel, the editable states also show the old contract panel, and there
        // is no edit-status check on terminate.
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            //已归档状态
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_termprocess", "bar_viewflowchart");
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap", "oldcontractpanelap", "presignpanelap", "stopinfoflexpanela", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            // Same shared end-of-process handling; the renew panels are set after it, so they
            // override it.
            handleProcessEnd(view, model, billStatus);
            //流程结束状态
            view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap", "oldcontractpanelap", "presignpanelap", "flexrightpanelap", "oldcontractpanelap", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
            if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)) {
                //流程重提
                view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_save", "bar_modify", "bar_submit", "bar_close");
                view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela", "flexrightpanelap");
                view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap", "oldcontractpanelap");
                // Sign way is locked on a resubmitted renew bill as on a new one.
                view.setEnable(Boolean.FALSE, "signway");
            } else {
                //未流程重提
                setPersonCardAllInfo(view, model);
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_save", "bar_submiteffect");
                view.setVisible(Boolean.FALSE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap", "oldcontractpanelap", "presignpanelap", "stopinfoflexpanela", "oldcontractpanelap");
                view.setVisible(Boolean.TRUE, "contractmaininfopanel", "contractinfopanel", "flexrightpanelap");
            }
        } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
            //待提交
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit", "bar_viewflowchart");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_close");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "employeeinfopanelap", "signcompanypanelap", "tosignpanelap", "oldcontractpanelap");
        } else {
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_submiteffect", "bar_submit");
            view.setVisible(Boolean.FALSE, "contractmaininfopanel", "contractinfopanel", "employeeinfopanelap", "stopinfoflexpanela", "flexrightpanelap");
            view.setVisible(Boolean.TRUE, "signcompanypanelap", "tosignpanelap", "oldcontractpanelap");
        }
        //异常处理
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus), "bar_unsubmit");
        //审核面板
        handleAudit(view, isExistsWorkflow);

    }

    /**
     * 流程结束公用函数
     * @param view 当前页面
     * @param model 当前模型
     * @param billStatus 单据状态
     */
    private void handleProcessEnd(IFormView view, IDataModel model, String billStatus) {
        // Fills the card for the bill's business type before the stop panel is set.
        setPersonCardAllInfo(view, model);
        //流程结束合同信息
        if (HRStringUtils.equals(BillStatusEnum.STATUS_NO_PASS.getCode(), billStatus)) {
            // A rejected bill has no stop result, so the stop info panel is hidden; any other bill
            // status shows it.
            view.setVisible(Boolean.FALSE, "stopinfoflexpanela");
        } else {
            //流程结束合同信息
            view.setVisible(Boolean.TRUE, "stopinfoflexpanela");
        }
        // A finished process allows no further changes, so every editing and workflow-action
        // button is hidden.
        view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_termprocess");
    }

    /**
     * 审核流程
     * @param view 当前页面
     * @param isExistsWorkflow 是否存在流程
     */
    private void handleAudit(IFormView view, boolean isExistsWorkflow) {
        // A showway of "hstc" counts as an audit view even when isAuditView returns false.
        String showWay = (String) view.getFormShowParameter().getCustomParam("showway");
        boolean isSsc = HRStringUtils.equals("hstc", showWay);
        boolean isAudit = ContractSignUtils.isAuditView(view) || isSsc;
        // 如果是审核，不允许保存、提交、撤销、生效、终止、修改
        if (isAudit) {
            view.setVisible(Boolean.FALSE, "bar_save", "bar_submit", "bar_unsubmit", "bar_submiteffect", "bar_termprocess", "bar_modify");
        }
        // 存在流程且非审核页面时展示审批流程面板和流程图
        if (isExistsWorkflow && !isAudit) {
            // This is the final word on the workflow panel: it shows only when a workflow exists
            // and the view is not an audit view, and is hidden otherwise.
            view.setVisible(Boolean.TRUE, "flexrightpanelap", "bar_viewflowchart");
        } else {
            //否则不展开审批流程
            view.setVisible(Boolean.FALSE, "flexrightpanelap");
        }
    }

    /**
     * 终止信息
     *
     * @param view  当前页面
     * @param model 单据模型
     */
    public void setPersonCardStop(IFormView view, IDataModel model, DynamicObject signDy) {
        // Stop bills set their panels before the status branches, which then only touch toolbar
        // buttons and card info.
        String handleStatus = signDy.getString("handlestatus");
        String billStatus = signDy.getString("billstatus");
        boolean isExistsWorkflow = signDy.getBoolean("isexistsworkflow");
        // Stop info is shown only once the process has ended.
        view.setVisible(HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey()), "stopinfoflexpanela");
        // Staging and resubmitted bills are still being edited, so they show the company and
        // employee panels instead of the main contract panel.
        if (Arrays.asList(BillStatusEnum.STATUS_STAGING.getCode(), BillStatusEnum.STATUS_RESUBMIT.getCode()).contains(billStatus)) {
            view.setVisible(Boolean.FALSE, "contractmaininfopanel");
            view.setVisible(Boolean.TRUE, "signcompanyfilepanelap", "employeeinfopanelap");
        } else {
            view.setVisible(Boolean.TRUE, "contractmaininfopanel");
            view.setVisible(Boolean.FALSE, "signcompanyfilepanelap", "employeeinfopanelap");
        }

        //获取单据状态
        if (HRStringUtils.equals(HandleStatusEnum.ARCHIVE.getCombKey(), handleStatus)) {
            //已归档状态
            setPersonCardAllInfo(view, model);
            view.setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_termprocess", "bar_viewflowchart");
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSEND.getCombKey(), handleStatus)) {
            // Process end also fills the card and hides the editing buttons through the shared
            // handler.
            handleProcessEnd(view, model, billStatus);
        } else if (HRStringUtils.equals(HandleStatusEnum.PROCESSIN.getCombKey(), handleStatus)) {
            if (HRStringUtils.equals(BillStatusEnum.STATUS_RESUBMIT.getCode(), billStatus)) {
                //流程重提
                view.setVisible(Boolean.FALSE, "bar_unsubmit", "bar_submiteffect");
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_save", "bar_modify", "bar_submit", "bar_close");
            } else {
                //未流程重提
                setPersonCardAllInfo(view, model);
                view.setVisible(Boolean.TRUE, "bar_termprocess", "bar_unsubmit");
                view.setVisible(Boolean.FALSE, "bar_modify", "bar_submit", "bar_save", "bar_submiteffect");
            }
        } else if (HRStringUtils.equals(HandleStatusEnum.TOSUBMIT.getCombKey(), handleStatus)) {
            //待提交
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_unsubmit", "bar_viewflowchart");
            view.setVisible(Boolean.TRUE, "bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_close");
        } else {
            view.setVisible(Boolean.FALSE, "bar_termprocess", "bar_submiteffect", "bar_submit");
        }
        // The old contract panel stays visible in every state, since a stop bill always refers to
        // an existing contract.
        view.setVisible(Boolean.TRUE, "oldcontractpanelap");
        //异常处理
        view.setVisible(HRStringUtils.equals(BillStatusEnum.STATUS_SUBMITED.getCode(), billStatus), "bar_unsubmit");
        //审核面板
        handleAudit(view, isExistsWorkflow);
    }

    /**
     * 清除单据信息
     *
     * @param view  当前页面
     * @param model 单据模型
     */
    public void clearBillInfo(IFormView view, IDataModel model) {
        // These header fields are emptied together through setControlListIsEmpty.
        List<String> controls = new ArrayList<>(64);
        controls.add("suggestsigncompany");
        controls.add("suggestsigncomphis");
        controls.add("actualsigncompany");
        controls.add("actualsigncompanyhis");
        controls.add("contracttype");
        controls.add("periodtype");
        controls.add("signway");
        controls.add("empname");
        controls.add("empnumber");
        controls.add("empphone");
        controls.add("cardtype");
        controls.add("cardnumber");
        controls.add("householdregister");
        controls.add("residentialaddress");
        controls.add("position");
        controls.add("department");
        controls.add("startdate");
        controls.add("enddate");
        controls.add("signeddate");
        controls.add("probationstartdate");
        controls.add("probationenddate");
        controls.add("probationunit");
        controls.add("probationperiodunit");
        controls.add("oldcontract");
        controls.add("signreason");
        controls.add("usestartdate");
        controls.add("cancelreason");
        controls.add("canceldate");
        ContractSignUtils.setControlListIsEmpty(view, controls);
        //合同分录清空
        int cnt = model.getEntryRowCount("entryentity");
        //存在数据删掉
        if (cnt > 0) {
            int[] deleteIndex = new int[cnt];
            for (int j = 0; j < cnt; j++) {
                deleteIndex[j] = j;
            }
            // Rows are removed only if the first row has a template or a seq; otherwise the rows
            // are left in place.
            DynamicObject entryRowEntity = model.getEntryRowEntity("entryentity", 0);
            //不存在的情况下，不删除
            if (!HRObjectUtils.isEmpty(entryRowEntity.getDynamicObject("contracttemplate")) ||
                    !HRStringUtils.isEmpty(entryRowEntity.getString("seq"))) {
                model.deleteEntryRows("entryentity", deleteIndex);
            }
        }
        //附件控件清空
        AttachmentPanel attachmentPanel = view.getControl("attachmentpanel");
        // The attachment panel is cleared first, then the stored attachments of this bill are
        // removed by entity name and primary key.
        AttachmentUtils.clearAttachmentData(attachmentPanel);

        DynamicObject dataEntity = model.getDataEntity();
        AttachmentServiceHelper.remove(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue());
        // After clearing, the period unit is set back to year and both period lengths to zero.
        model.setValue("periodunit", PeriodUnitEnum.YEAR.getCombKey());
        model.setValue("signreason", null);
        model.setValue("cancelreason", null);
        model.setValue("period", BigDecimal.ZERO);
        model.setValue("probationperiod", BigDecimal.ZERO);
    }
}
