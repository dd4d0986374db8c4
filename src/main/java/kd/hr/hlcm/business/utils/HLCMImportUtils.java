/*
 * Supports importing sign bills. Each source row becomes an ErManQueryParam key built from its
 * employee, department, position, standard-position and job numbers; keys are compared on those
 * five numbers alone, ignoring the row index. The methods line up by type: deduplicated keys from
 * filterRepeatDataRow can go to queryInitErManFile, which finds a personnel file for each key. A
 * map from file id back to key then feeds getPersonInfoByErManFileId, whose PersonInfo
 * setSignBillPersonInfo writes onto a bill model.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.entity.ErManQueryParam;
import kd.hr.hlcm.common.entity.ErManQueryResult;
import kd.hr.hlcm.common.entity.PersonInfo;

/**
 * 签署单导入工具
 */
public final class HLCMImportUtils {

    /** 人事档案 */
    private static final String ERMANFILE = "hspm_ermanfile";

    /**
     * One key per source row; repeated rows are cancelled, seen collects the keys.
     */
    public static List<ErManQueryParam> filterRepeatDataRow(InitImportDataEventArgs evt, String entityTypeName,
            Set<ErManQueryParam> seen) {
        List<ErManQueryParam> params = new ArrayList<>();
        List<Map<String, Object>> rows = evt.getSourceDataList();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            ErManQueryParam param = new ErManQueryParam(number(row, "person"), number(row, "orgmodel"),
                    number(row, "positionmodel"), number(row, "stdpositionmodel"), number(row, "job"), i);
            // seen.add returns false for a key equal to one already held, including keys from
            // earlier calls that share the set. Example: rows 0 and 2 with the same five numbers
            // keep row 0 and cancel row 2.
            if (seen.add(param)) {
                params.add(param);
            } else {
                evt.addCancelMessage(i, 0, 0, ResManager.loadKDString("存在工号、部门、岗位、标准岗位、职位都相同的重复数据。",
                        "HLCMImportUtils_0", "hr-hlcm-business"));
            }
        }
        return params;
    }

    private static String number(Map<String, Object> row, String key) {
        // A present cell must be a JSON object holding the referenced record's number. An absent
        // cell yields null, which queryInitErManFile treats as no filter for that part.
        JSONObject value = (JSONObject) row.get(key);
        return value == null ? null : value.getString("number");
    }

    /**
     * The person of each accepted file; permission: the file lies within the user's data rule for the import.
     */
    public static Map<ErManQueryParam, PersonInfo> getPersonInfoByErManFileId(String entityId,
            Map<Long, ErManQueryParam> erManFileIdMap) {
        // An empty id map returns at once, before any permission lookup or query.
        Map<ErManQueryParam, PersonInfo> result = new HashMap<>();
        if (erManFileIdMap.isEmpty()) {
            return result;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ERMANFILE);
        QFilter idFilter = new QFilter("id", "in", erManFileIdMap.keySet());
        // A null data rule means nothing limits the user, so the permitted query uses only the id
        // filter and every found file counts as permitted.
        QFilter rule = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), "hlcm", entityId,
                "import");
        Set<Object> permitted = Arrays.stream(helper.query("id", rule == null ? new QFilter[]{idFilter}
                : new QFilter[]{idFilter, rule})).map(DynamicObject::getPkValue).collect(Collectors.toSet());
        // This second query has no data rule, so files outside the rule still get a PersonInfo,
        // flagged false instead of being dropped.
        for (DynamicObject file : helper.query("id,person,number", new QFilter[]{idFilter})) {
            Long id = (Long) file.getPkValue();
            // The file id is mapped back to the import key it was resolved from.
            result.put(erManFileIdMap.get(id), new PersonInfo(id, (Long) file.get("person_id"),
                    file.getString("number"), permitted.contains(id)));
        }
        return result;
    }

    /**
     * The first personnel file with the key's employee number and each given department, position, standard
     * position and job number; keys without a file are left out.
     */
    @SuppressWarnings("unchecked")
    public static Map<ErManQueryParam, ErManQueryResult> queryInitErManFile(List<ErManQueryParam> params) {
        // A linked map keeps the results in the order of the given keys.
        Map<ErManQueryParam, ErManQueryResult> result = new LinkedHashMap<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ERMANFILE);
        for (ErManQueryParam param : params) {
            QFilter filter = new QFilter("number", "=", param.getEmpNumber());
            // A null number leaves that part out. A row giving only an employee number therefore
            // matches any file with that number.
            String[][] parts = {{"department.number", param.getOrgNumber()}, {"position.number", param.getPositionNumber()},
                {"stdposition.number", param.getStdPositionNumber()}, {"job.number", param.getJobNumber()}};
            for (String[] part : parts) {
                if (part[1] != null) {
                    filter.and(part[0], "=", part[1]);
                }
            }
            DynamicObject[] files = helper.query("id,postype,laborreltypecls,labrelstatusprd", new QFilter[]{filter});
            // When several files match, only the first returned is used.
            if (files.length > 0) {
                DynamicObject file = files[0];
                result.put(param, new ErManQueryResult((Long) file.getPkValue(), (Long) file.get("postype_id"),
                        (List<Long>) file.get("laborreltypecls"), (Long) file.get("labrelstatusprd_id")));
            }
        }
        return result;
    }

    /**
     * Fills the bill's employee from the personnel file and the operator of its entry rows.
     */
    public static void setSignBillPersonInfo(IDataModel model, PersonInfo personInfo, DynamicObject opPerson) {
        // The file is reloaded by id to get its person reference and name. The employee number
        // comes from PersonInfo.
        DynamicObject file = new HRBaseServiceHelper(ERMANFILE).queryOne("id,person,name",
                personInfo.getErManFileId());
        model.setValue("ermanfile", file);
        model.setValue("person", file.get("person"));
        model.setValue("empnumber", personInfo.getEmpNumber());
        model.setValue("empname", file.get("name"));
        // Every existing entry row gets the same operator.
        for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
            model.setValue("opperson", opPerson, i);
        }
    }
}
