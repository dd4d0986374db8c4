// Plain stand-in for the host platform: the host's standard operations on store records.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;

public final class Operations {
    /** The scenario's validation rules: {"opKey": [{"filter"?: [prop, cp, value], "message": text, "fatal"?: true}]}. */
    private static JSONObject rules = new JSONObject();
    /** The bill status each standard operation leaves on the record. */
    private static final Map<String, String> BILL_STATUS = Map.of("submit", "B", "unsubmit", "A", "audit", "C",
            "submiteffect", "C");

    public static void setRules(JSONObject validations) {
        rules = validations == null ? new JSONObject() : validations;
    }

    /** The rules of the operation refusing the record (with record null: the rules without filter, refusing the run). */
    private static List<JSONObject> refusing(String opKey, DynamicObject record) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = rules.getJSONArray(opKey);
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONArray filter = list.getJSONObject(i).getJSONArray("filter");
            if (filter == null ? record == null
                    : record != null && Json.filter(filter).test(record)) {
                found.add(list.getJSONObject(i));
            }
        }
        return found;
    }

    /**
     * "save" with a data entity writes it (its biz-changed flags are then cleared). Otherwise each pk (or the
     * data entity's pk when no pks are given) must exist, else "<entity> <pk>: record not found", and pass the
     * operation's rules, else "<pk>：<message>" per refusing rule (a rule without filter: one error without pk);
     * a refusal by a fatal rule runs no record. "delete" removes the record, "submit", "unsubmit", "audit" and
     * "submiteffect" set its billstatus (BILL_STATUS), every other key just succeeds.
     * Each run is traced as "operation".
     */
    public static OperationResult run(String opKey, String entity, Object[] pks, DynamicObject dataEntity) {
        OperationResult result = new OperationResult();
        Store store = Store.get();
        boolean savedEntity = "save".equals(opKey) && dataEntity != null;
        if (savedEntity) {
            store.save(entity, dataEntity);
            dataEntity.getDataEntityState().setBizChanged(false);
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        } else {
            boolean noPks = pks == null || pks.length == 0;
            Object[] keys = noPks && dataEntity != null ? new Object[]{dataEntity.getPkValue()} : noPks ? new Object[0] : pks;
            List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
            List<JSONObject> refused = refusing(opKey, null);
            refused.forEach(rule -> infos.add(new OperateErrorInfo(null, rule.getString("message"))));
            List<Object> valid = new ArrayList<>();
            for (Object pk : keys) {
                DynamicObject record = store.find(entity, pk);
                if (record == null) {
                    infos.add(new OperateErrorInfo(pk, entity + " " + pk + ": record not found"));
                    continue;
                }
                List<JSONObject> checks = refusing(opKey, record);
                checks.forEach(rule -> infos.add(new OperateErrorInfo(pk, pk + "：" + rule.getString("message"))));
                refused.addAll(checks);
                if (checks.isEmpty()) {
                    valid.add(pk);
                }
            }
            for (Object pk : refused.stream().anyMatch(rule -> rule.getBooleanValue("fatal")) ? List.of() : valid) {
                if ("delete".equals(opKey)) {
                    store.delete(entity, pk);
                } else if (BILL_STATUS.containsKey(opKey)) {
                    DynamicObject record = store.find(entity, pk);
                    record.set("billstatus", BILL_STATUS.get(opKey));
                    store.save(entity, record);
                }
                result.getSuccessPkIds().add(pk);
            }
        }
        List<String> errors = new ArrayList<>();
        result.getAllErrorOrValidateInfo().forEach(info -> errors.add(info.getMessage()));
        result.setSuccess(errors.isEmpty());
        if (!errors.isEmpty()) {
            result.setMessage(String.join("\n", errors));
        }
        JSONObject detail = new JSONObject(true);
        detail.put("key", opKey);
        detail.put("entity", entity);
        detail.put("pks", Json.toJson(savedEntity || pks == null ? result.getSuccessPkIds() : Arrays.asList(pks)));
        detail.put("success", result.isSuccess());
        if (!errors.isEmpty()) {
            detail.put("message", result.getMessage());
        }
        Trace.add("operation", detail);
        return result;
    }
}
