/*
 * Validates and fills the rows of a contract-signing bill import in two phases. initImportData
 * turns the rows into employee query keys, checks the matching employee files through the
 * subclass's doCheckErManFile, and runs row-level rules that cancel bad rows. It then stores
 * person info, base data maps and the current user as model context variables and rewrites each
 * row's person reference to an id lookup. afterImportData reads those variables for each row,
 * cancels rows with no matching person or no permission, and fills the bill; it depends on
 * initImportData having run first. Subclasses supply the file check, the base data maps and the
 * virtual-field filling.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.business.utils.HLCMImportUtils;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;

/**
 * 合同签订模板导入插件
 */
public abstract class SignImportBasePlugin extends AbstractFormPlugin {
    /**
     * Logs each employee-file query, its result and any check failure, plus the unmatched key in
     * afterImportData.
     */
    private final static Log LOGGER = LogFactory.getLog(SignImportBasePlugin.class);
    /**
     * Context-variable key under which initImportData stores the person info map that
     * afterImportData reads back.
     */
    private final static String PERSON_INFO = "personinfo";
    /**
     * Context-variable key for the base data maps from getBaseDataMaps, passed on to
     * fillVirtualFieldSignBillInfo.
     */
    private final static String BASEDATAMAPS = "baseDataMaps";
    /**
     * Context-variable key for the current user's bos_user record (id and name), used as the
     * operator when filling the bill.
     */
    private final static String OP_PERSON = "op_person";

    /**
     * Contract numbers already accepted by this plugin instance; checkMustInput adds to it, so a
     * later row with the same number is cancelled as a duplicate, and it is also handed to
     * checkContractEntry.
     */
    private Set<String> contractNumberSet = new HashSet<>();

    @Override
    public void initImportData(InitImportDataEventArgs evt) {
        // The main entity type string selects the template both when deduplicating rows and when
        // building the base data maps.
        final BillModel billModel = (BillModel)this.getModel();
        String entityTypeId = billModel.getMainEntityType().toString();
        final Set<ErManQueryParam> erManQueryParamSet = new HashSet<>();
        List<ErManQueryParam> erManQueryParamList  = HLCMImportUtils.filterRepeatDataRow(evt, entityTypeId, erManQueryParamSet);
        Map<String, Map<String, DynamicObject>> baseDataMaps = getBaseDataMaps(evt, entityTypeId);
        //人员档案查询并检查
        Map<Long, ErManQueryParam> erManFileIdMap = queryAndCheckErManFile(evt,erManQueryParamList);
        //业务规则校验
        checkMustInput(evt);
        String entityId = this.getView().getEntityId();
        Map<ErManQueryParam, PersonInfo> personInfoMap = HLCMImportUtils.getPersonInfoByErManFileId(entityId, erManFileIdMap);
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject person = CommonRepository.queryById("bos_user", "id,name", currUserId);
        this.getModel().putContextVariable(PERSON_INFO, personInfoMap);
        this.getModel().putContextVariable(BASEDATAMAPS, baseDataMaps);
        this.getModel().putContextVariable(OP_PERSON, person);
        // Runs after the person info map is built, because it needs the
        // employee-number-to-person-id pairs from that map.
        setPersonProperty(personInfoMap,evt.getSourceDataList());
    }
    
    /**
     * Rewrites each source row's person JSON so the importer resolves the person by id rather than
     * by number; it does nothing when no person info was found.
     */
    private void setPersonProperty(Map<ErManQueryParam, PersonInfo> personInfoMap,List<Map<String, Object>> sourceDataList){
        if(personInfoMap==null||personInfoMap.size()<1) return;
        // If two PersonInfo entries share an employee number, the merge function keeps the one met
        // last.
        Map<String, Long> personIdMap = personInfoMap.values().stream().collect(Collectors.toMap(PersonInfo::getEmpNumber, PersonInfo::getPersonId,(o,n)->n));
        sourceDataList.forEach(sourceData->{
            JSONObject personJson = (JSONObject)sourceData.get("person");
            String personNumber = personJson.getString("number");
            if(HRStringUtils.isNotEmpty(personNumber)){
                personJson.put("importprop","id");
                // A number with no entry in the map gets a null id.
                personJson.put("id",personIdMap.get(personNumber));
            }
        });
    }

    /**
     * Applies the row rules that do not depend on the employee-file lookup; each failure cancels
     * the row at its index, and one row can collect several messages.
     */
    private void checkMustInput(final InitImportDataEventArgs evt) {
        List<Map<String, Object>> sourceDataList = evt.getSourceDataList();
        BillModel source = (BillModel)evt.getSource();
        String contractTypeName = ContractSignUtils.getContractNameBySignBill(source.getMainEntityType().toString());
        String entityId = this.getView().getEntityId();
        boolean existCodeRule  = ContractSignUtils.isExistByCurrentDy(contractTypeName);
        boolean existOtherCodeRule  = ContractSignUtils.isExistByCurrentDy("hlcm_contractfileother");
        for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); sourceDataIndex++) {
            final Map<String, Object> map = sourceDataList.get(sourceDataIndex);
            // Exactly one of standard position, position and job must be filled: none triggers
            // this message, and two or more trigger the next one.
            if (null == map.get("stdpositionmodel") && null == map.get("positionmodel") && null == map.get("job")) {
                evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("岗位编码、标准岗位编码、职位编码必须填写一个。", "SignImportBasePlugin_2", "hr-hlcm-formplugin"));
            }
            if (postInfoRepeat(map)) {
                evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("岗位编码、标准岗位编码、职位编码只能填写一个。", "SignImportBasePlugin_7", "hr-hlcm-formplugin"));
            }
            // Certificate type and certificate number must be both present or both absent; for
            // example, a type with an empty number is cancelled.
            String cardTypeNumber = Optional.ofNullable((JSONObject)map.get("cardtype")).map(type -> type.get("number")).map(Object::toString).orElse(null);
            String cardNumber = (String)map.get("cardnumber");
            //证件类型与证件信息不匹配校验
            if (HRStringUtils.isEmpty(cardTypeNumber) && HRStringUtils.isNotEmpty(cardNumber)
                || HRStringUtils.isNotEmpty(cardTypeNumber) && HRStringUtils.isEmpty(cardNumber)) {
                evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("请检查证据类型与证件号码是否需要填写，如需要请填写完整，不需要则均不填写。", "SignImportBasePlugin_32", "hr-hlcm-formplugin"));
            }

            // Subclass hook for contract-entry checks; a non-empty result cancels the row.
            String entryErrorMsg = checkContractEntry(map,contractNumberSet,existOtherCodeRule,entityId);
            if(HRStringUtils.isNotEmpty(entryErrorMsg)){
                evt.addCancelMessage(sourceDataIndex, 0, 0, entryErrorMsg);
            }
            // For these three entity ids the contract number and period checks below are skipped
            // entirely.
            Set<String> pages = Sets.newHashSet("hlcm_contractapplyend","hlcm_contractapplycancel","hlcm_empprotocolrelieve");
            if(!pages.contains(entityId)){
                // When an auto-coding rule exists for the contract type, the row's number is
                // overwritten with a fixed literal, so the required and duplicate checks are
                // bypassed.
                if (existCodeRule) {
                    map.put("contractnumber", "LDHT-20020231-00001");
                }else{
                    if(null == map.get("contractnumber")){
                        evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("系统无设置自动编码规则，合同编号为必录字段。", "SignImportBasePlugin_6", "hr-hlcm-formplugin"));
                    }else {
                        String contractNumber = String.class.cast(map.get("contractnumber"));
                        if (contractNumberSet.contains(contractNumber)){
                            evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。", "SignImportBasePlugin_24", "hr-hlcm-formplugin",contractNumber));
                        }else {
                            contractNumberSet.add(contractNumber);
                        }
                    }
                }
                // A period is accepted only if isNumeric passes and the decimal lies in [0,
                // 9999.9] with at most one decimal place; for example, 12.55 has scale 2 and 10000
                // exceeds 9999.9, so both are rejected.
                Object periodValue = map.get("period");
                if (null != periodValue) {
                    String period = (String)periodValue;
                    boolean periodError = true;
                    boolean isNumeric = StringUtils.isNumeric(period);
                    if(isNumeric){
                        BigDecimal periodBigDecimal = new BigDecimal(period);
                        if(periodBigDecimal.compareTo(BigDecimal.ZERO)>=0
                                && periodBigDecimal.compareTo(new BigDecimal("9999.9"))<=0
                                && periodBigDecimal.scale()<=1){
                            periodError = false;
                        }
                    }
                    if (periodError) {
                        evt.addCancelMessage(sourceDataIndex, 0, 0, ResManager.loadKDString("合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。", "SignImportBasePlugin_8", "hr-hlcm-formplugin"));
                    }
                }
            }
        }
    }

    /**
     * Default contract-entry check that reports no error; subclasses override it and return a
     * message to cancel the row.
     */
    protected String checkContractEntry(Map<String, Object> dataMap,Set<String> contractNumberSet,boolean existOtherCodeRule,String entityId){
        return "";
    }

    /**
     * Counts how many of the three position-type fields are non-null; more than one counts as a
     * conflict.
     */
    private boolean postInfoRepeat(Map<String, Object> map) {
        int stdposition = null != map.get("stdpositionmodel") ? 1 : 0;
        int position = null != map.get("positionmodel") ? 1 : 0;
        int job = null != map.get("job") ? 1 : 0;
        return stdposition + position + job > 1;
    }

    /**
     * Queries the employee files for the deduplicated keys; a key whose check message is non-blank
     * cancels the row numbered by getNum, otherwise the file id is mapped to its key. Only passing
     * keys go on to the person info lookup.
     */
    private Map<Long, ErManQueryParam> queryAndCheckErManFile(InitImportDataEventArgs evt, List<ErManQueryParam> erManQueryParamList) {
        Map<ErManQueryParam, ErManQueryResult> erManQueryParamErManQueryResultMap = HLCMImportUtils.queryInitErManFile(erManQueryParamList);
        Map<Long, ErManQueryParam> result = new HashMap<>();
        erManQueryParamErManQueryResultMap.forEach((erManQueryParam, erManQueryResult) -> {
            LOGGER.info("erManQueryParam|{},erManQueryResult|{}", JSON.toJSONString(erManQueryParam), JSON.toJSONString(erManQueryResult));
            String checkResult = doCheckErManFile(erManQueryResult.getPosTypeId(), erManQueryResult.getLaborRelTypeClsId(), erManQueryResult.getLabrelStatusPrdId());
            if (!StringUtils.isBlank(checkResult)) {
                LOGGER.info("checkResult|{},erManQueryParam.getNum|{}", checkResult, erManQueryParam.getNum());
                evt.addCancelMessage(erManQueryParam.getNum(), 0, 0, checkResult);
            } else {
                result.put(erManQueryResult.getErManFileId(), erManQueryParam);
            }
        });
        return result;
    }


    /**
     * Returns a non-blank message to reject an employee file from its position type, labor
     * relation type classes and labor relation status, or blank to accept it.
     */
    protected abstract String doCheckErManFile(Long posTypeId, List<Long> laborRelTypeClsId, Long labrelStatusPrdId);

    /**
     * Runs once per imported row after initImportData and reads the context variables that
     * initImportData stored.
     */
    @Override
    public void afterImportData(final ImportDataEventArgs evt) {
        Map<ErManQueryParam, PersonInfo> mapPersonInfo = (Map<ErManQueryParam, PersonInfo>) this.getModel().getContextVariable(PERSON_INFO);
        Map<String, Map<String, DynamicObject>> baseDataMaps = (Map<String, Map<String, DynamicObject>>) this.getModel().getContextVariable(BASEDATAMAPS);
        Map<String, Object> sourceData = evt.getSourceData();
        JSONObject orgModelJo = (JSONObject)sourceData.get("orgmodel");
        String orgNumber = null != orgModelJo ? (String)orgModelJo.get("number") : null;
        JSONObject positionJo = (JSONObject)sourceData.get("positionmodel");
        String positionNumber = null != positionJo ? (String)positionJo.get("number") : null;
        JSONObject stdPositionJo = (JSONObject)sourceData.get("stdpositionmodel");
        String stdPositionNumber = null != stdPositionJo ? (String)stdPositionJo.get("number") : null;
        JSONObject jobJo = (JSONObject)sourceData.get("job");
        String jobNumber = null != jobJo ? (String)jobJo.get("number") : null;
        String empNumber = ((JSONObject)sourceData.get("person")).getString("number");
        // The lookup key is rebuilt from the row's employee, org, position, standard position and
        // job numbers with 0 as the last argument; it must equal a key built during init, or the
        // row is cancelled below.
        final ErManQueryParam erManQueryParam = new ErManQueryParam(empNumber, orgNumber,positionNumber,stdPositionNumber,jobNumber,0);
        final PersonInfo personInfo = mapPersonInfo.get(erManQueryParam);
        if (null == personInfo) {
            LOGGER.info("SignImportBasePlugin========afterImportData======erManQueryParam|{}======mapPersonInfo|{}", erManQueryParam.toString(), JSONObject.toJSONString(mapPersonInfo));
            evt.setCancel(true);
            evt.addCancelMessage(0,0, ResManager.loadKDString("请检查该员工的工号、所属岗位、标准岗位、职位、部门是否正确。", "SignImportBasePlugin_0", "hr-hlcm-formplugin"));
            return;
        }
        // Without permission the row is cancelled, but there is no return here, so filling below
        // still runs.
        if(!personInfo.getPermission()){
            evt.setCancel(true);
            evt.addCancelMessage(0,0, ResManager.loadKDString("当前员工不在您的管理权限范围内。", "SignImportBasePlugin_5", "hr-hlcm-formplugin"));
        }
        final DynamicObject opPerson = (DynamicObject) this.getModel().getContextVariable(OP_PERSON);
        // endInit sits in finally, so the model leaves init mode even if filling throws.
        try {
            this.getModel().beginInit();
            this.getModel().setValue("periodunit",sourceData.get("periodunit"));
            fillSignBillInfo(personInfo,  opPerson);
            fillVirtualFieldSignBillInfo(evt, sourceData, baseDataMaps);
        } finally {
            this.getModel().endInit();
        }
    }

    /**
     * Default fill copies the person info and operator onto the bill through the shared import
     * utility; subclasses may override it.
     */
    protected void fillSignBillInfo(PersonInfo personInfo,  DynamicObject opPerson) {
        HLCMImportUtils.setSignBillPersonInfo(this.getModel(),personInfo,opPerson);
    }

    /**
     * Subclass fills template-specific virtual fields from the source row, using the base data
     * maps prepared during init.
     */
    protected abstract void fillVirtualFieldSignBillInfo(final ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps);

    /**
     * Called once in initImportData; the returned maps are stored in the model context and later
     * passed to fillVirtualFieldSignBillInfo.
     */
    protected abstract Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String entityTypeId);
}
