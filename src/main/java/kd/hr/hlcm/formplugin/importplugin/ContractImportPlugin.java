/*
 * Supplies the contract-application rules for the shared signing import. One hook checks an
 * employee's position type, employment stage and labor relation class. Another checks each row's
 * attached-agreement entries, including their term and contract number. Both return an empty
 * string when every check passes and a localized message otherwise. The class check and the entry
 * checks run only for the page ids listed in each method. The contract number set passed to the
 * entry check is grown as entries are read, so it carries state across calls that share it.
 */
package kd.hr.hlcm.formplugin.importplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.LabrelStatusprd;
import kd.hr.hlcm.common.enums.PostypeEnum;

public class ContractImportPlugin extends SignImportBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(ContractImportPlugin.class);
    @Override
    protected String doCheckErManFile(Long posTypeId,List<Long> laborRelTypeClsId, Long labrelStatusPrdId) {
        // Messages are appended rather than returned early, so a row failing both the position
        // type and the stage check gets both texts in one string.
        StringBuilder stringBuilder = new StringBuilder();
        List<Long> posTypeIds = Lists.newArrayList(PostypeEnum.FULL.getCombKey(),PostypeEnum.EXPATRIATE.getCombKey());
        // Only FULL and EXPATRIATE position types pass; a null id is not in the list and fails.
        if(!posTypeIds.contains(posTypeId)){
            stringBuilder.append(ResManager.loadKDString("该员工任职类型不等于主任职或外派任职；","EmpProtocolImportPlugin_0","hr-hlcm-formplugin",new Object[0]));
        }
        // Calling equals on the enum key means a null stage id fails the check instead of
        // throwing.
        if(!LabrelStatusprd.EMPING.getCombKey().equals(labrelStatusPrdId)){
            stringBuilder.append(ResManager.loadKDString("该员工用工关系阶段不等于用工进行中；","EmpProtocolImportPlugin_1","hr-hlcm-formplugin",new Object[0]));
        }
        Set<String> contractApplyTypes = Sets.newHashSet("hlcm_contractapplynew","hlcm_contractapplyrenew","hlcm_contractapplychange","hlcm_contractapplycancel","hlcm_contractapplyend");
        // The labor relation class rule applies only to the five contract apply pages; any other
        // page skips it.
        if(contractApplyTypes.contains(this.getView().getEntityId())){
            //合同导入-校验：该员工的用工关系所属用工类型分类不是雇佣类。
            if (!CollectionUtils.isEmpty(laborRelTypeClsId) && laborRelTypeClsId.size() > 1) {
                // More than one class id fails outright, e.g. ids [a, b] never reach the single-id
                // comparison below.
                stringBuilder.append(ResManager.loadKDString("导入员工需为{雇佣类}","ContractImportPlugin_0", "hr-hlcm-formplugin",new Object[0]));
            } else if (CollectionUtils.isEmpty(laborRelTypeClsId) || !Lists.newArrayList(LabRelTypeEnum.EMPLOYMENT.getCombKey()).contains(laborRelTypeClsId.get(0))) {
                // Reached when the list is empty or its single id is not EMPLOYMENT; an empty list
                // fills the name placeholder with an empty string.
                stringBuilder.append(ResManager.loadKDString("该员工的用工关系类型为“%s”，所属用工类型分类不是雇佣类，请修改员工的所属岗位、标准岗位、职位或部门。", "ContractImportPlugin_1", "hr-hlcm-formplugin",
                        new Object[]{CollectionUtils.isEmpty(laborRelTypeClsId) ? "" : LabRelTypeEnum.getValueByKey(laborRelTypeClsId.get(0))}));
            }else {
                //校验通过
                LOGGER.info("laborRelTypeClsId|{}",laborRelTypeClsId);
            }
            //校验通过，则允许继续导入；失败则提示用户在导入模板中修正。

        }
        return stringBuilder.toString();
    }

    /**
     * Left empty, so contract rows get no virtual sign bill fields filled here.
     */
    @Override
    protected void fillVirtualFieldSignBillInfo(ImportDataEventArgs evt, Map<String, Object> sourceData, Map<String, Map<String, DynamicObject>> baseDataMaps) {
        // 空实现
    }

    @Override
    protected Map<String, Map<String, DynamicObject>> getBaseDataMaps(InitImportDataEventArgs evt, String entityTypeId) {
        // Returns a new empty map, so no base data is preloaded for this import.
        return Maps.newHashMap();
    }

    @Override
    protected String checkContractEntry(Map<String, Object> dataMap, Set<String> contractNumberSet, boolean existOtherCodeRule, String entityId) {
        // New, renew and change pages read the issignother flag, the cancel page reads
        // issignprotocol, and every other page returns empty at once.
        List<String> applyPages = Arrays.asList("hlcm_contractapplynew", "hlcm_contractapplyrenew", "hlcm_contractapplychange");
        boolean oldTemplate = false;
        Boolean importEntry;
        String msg;
        //新签、续签、变更申请
        if (applyPages.contains(entityId)) {
            // A missing issignother key, rather than a false value, marks an outdated template;
            // such rows are rejected before any entry is looked at.
            if (!dataMap.containsKey("issignother")) {
                oldTemplate = true;
            }
            importEntry = (Boolean) dataMap.get("issignother");
            msg = ResManager.loadKDString("如需签署其他附属协议，请填写字段“一同签署其他附属协议” 为 “是”；", "ContractImportPlugin_2", "hr-hlcm-formplugin", new Object[0]);
        } else if (HRStringUtils.equals("hlcm_contractapplycancel", entityId)){
            importEntry = (Boolean) dataMap.get("issignprotocol");
            msg = ResManager.loadKDString("如需签订解除协议，请填写字段“是否签订解除协议” 为 “是”；", "ContractImportPlugin_3", "hr-hlcm-formplugin", new Object[0]);
        } else {
            return "";
        }
        //如果使用旧版模板，则提示错误信息
        if (oldTemplate) {
            return ResManager.loadKDString("导入模版已更新，请重新下载新模版并导入。", "ContractImportPlugin_7", "hr-hlcm-formplugin", new Object[0]);
        }
        // With the flag true, a missing entry array is accepted as nothing to check.
        JSONArray entryArray = (JSONArray) dataMap.get("entryentity");
        if(importEntry != null && importEntry){
            if (null == entryArray){
                return "";
            }
            // The first failing entry ends the loop, so later entries are neither checked nor
            // stamped.
            for (int i = 0; i < entryArray.size(); i++) {
                JSONObject entry = entryArray.getJSONObject(i);
                //合同期限校验
                String periodMsg = checkPeriod(entry.get("entryperiod"));
                if(HRStringUtils.isNotEmpty(periodMsg) ){
                    return periodMsg;
                }
                //已设置其他附属协议自动编码规则时，填入占位合同编号
                if(existOtherCodeRule){
                    // With an auto-coding rule in place, any supplied number is overwritten by a
                    // fixed placeholder and the duplicate set is left untouched.
                    entry.put("entrycontractnumber", "LDHT-20020231-00001");
                }else {
                    //未设置，合同编号必填
                    if (null == entry.get("entrycontractnumber")){
                        return ResManager.loadKDString("系统无设置其他附属协议自动编码规则，合同编号为必录字段。","ContractImportPlugin_4","hr-hlcm-formplugin",new Object[0]);
                    }
                    String contractNumber = (String) entry.get("entrycontractnumber");
                    // The caller's set keeps every number added so far, so a repeat is rejected:
                    // two entries both numbered N pass the first time and fail the second.
                    if(contractNumberSet.contains(contractNumber)){
                        return ResManager.loadKDString("同一合同模板下，存在相同合同编号“%s”，请修改。","ContractImportPlugin_5","hr-hlcm-formplugin",new Object[]{contractNumber});
                    }
                    contractNumberSet.add(contractNumber);
                }
            }
        } else {
            //为否
            //如果填了，提示修改错误
            if(entryArray != null && entryArray.size() > 0){
                // With the flag false or absent, filling in any entry is an error, and the
                // page-specific hint is returned.
                return msg;
            }
        }
        return "";
    }

    private String checkPeriod(Object  periodField){
        // A null term counts as not filled in and passes.
        if (null!= periodField){
            String period = (String) periodField;
            boolean periodError = true;
            boolean isNumeric = StringUtils.isNumeric(period);
            if(isNumeric){
                // Only strings that pass the numeric check are parsed; anything else leaves
                // periodError true.
                BigDecimal periodBigDecimal = new BigDecimal(period);
                // The value must lie between 0 and 9999.9 with at most one decimal place: 12.5
                // passes, 12.55 has scale 2 and fails, and 10000 is above the cap and fails.
                if (periodBigDecimal.compareTo(BigDecimal.ZERO)>=0 &&
                        periodBigDecimal.compareTo(new BigDecimal("9999.9"))<=0 &&
                        periodBigDecimal.scale() <=1){
                    periodError = false;
                }
            }
            if(periodError){
                return ResManager.loadKDString("合同期限范围输入不符合规范，可输入范围为[0.0-9999.9]，要求整数部分不能大于4位，小数部分不能大于1位。","ContractImportPlugin_6","hr-hlcm-formplugin",new Object[0]);
            }
        }
        return "";
    }

}
