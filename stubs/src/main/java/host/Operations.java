// Plain stand-in for the host platform: the host's standard operations on store records.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;

public final class Operations {
    private Operations() {
    }

    /**
     * "save" with a data entity writes it (its biz-changed flags are then cleared). Otherwise each pk (or the
     * data entity's pk when no pks are given) must exist, else "<entity> <pk>: record not found"; "delete"
     * removes the record, every other key just succeeds. Each run is traced as "operation".
     */
    public static OperationResult run(String opKey, String entity, Object[] pks, DynamicObject dataEntity) {
        OperationResult result = new OperationResult();
        Store store = Store.get();
        if ("save".equals(opKey) && dataEntity != null) {
            store.save(entity, dataEntity);
            dataEntity.getDataEntityState().setBizChanged(false);
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        } else {
            boolean noPks = pks == null || pks.length == 0;
            Object[] keys = noPks && dataEntity != null ? new Object[]{dataEntity.getPkValue()} : noPks ? new Object[0] : pks;
            for (Object pk : keys) {
                if (store.find(entity, pk) == null) {
                    result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(pk, entity + " " + pk + ": record not found"));
                    continue;
                }
                if ("delete".equals(opKey)) {
                    store.delete(entity, pk);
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
        boolean savedEntity = "save".equals(opKey) && dataEntity != null;
        detail.put("pks", Json.toJson(savedEntity || pks == null ? result.getSuccessPkIds() : Arrays.asList(pks)));
        detail.put("success", result.isSuccess());
        if (!errors.isEmpty()) {
            detail.put("message", result.getMessage());
        }
        Trace.add("operation", detail);
        return result;
    }
}
