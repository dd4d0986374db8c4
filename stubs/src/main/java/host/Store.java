// Plain stand-in for the host platform: the one in-memory store of records per (base) entity name.
package host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Store current = new Store();
    private final Map<String, List<DynamicObject>> records = new LinkedHashMap<>();
    private final Map<String, IDataEntityType> types = new HashMap<>();
    /** entity -> pk -> null when saved, the record's JSON when deleted. */
    private final Map<String, Map<String, JSONObject>> changes = new LinkedHashMap<>();
    private long nextId = 1_000_000L;

    private Store() {
    }

    public static Store get() {
        return current;
    }

    static void reset() {
        current = new Store();
    }

    /** {"entity": [{record}, ...]}; records get an id when they have none. Not counted as changes. */
    public void seed(JSONObject store) {
        store.forEach((entity, list) -> ((List<?>) list).forEach(item -> {
            @SuppressWarnings("unchecked")
            JSONObject json = item instanceof JSONObject j ? j : new JSONObject((Map<String, Object>) item);
            DynamicObject record = own(entity, Json.toObject(entity, json));
            if (noId(record)) {
                record.set("id", newId());
            } else {
                nextId = Math.max(nextId, (Long) record.getPkValue() + 1);
            }
            record.getDataEntityState().setBizChanged(false);
            all(entity).add(record);
        }));
    }

    /** The live records (never null), one list for all forms of a base entity. */
    public List<DynamicObject> all(String entity) {
        return records.computeIfAbsent(Json.base(entity), key -> new ArrayList<>());
    }

    /** The live record or null; pks compare as long or as string. */
    public DynamicObject find(String entity, Object pk) {
        String key = key(pk);
        return all(entity).stream().filter(r -> Objects.equals(key(r.getPkValue()), key)).findFirst().orElse(null);
    }

    /** A copy of the live record as a record of the entity asked for, or null. */
    public DynamicObject load(String entity, Object pk) {
        DynamicObject record = find(entity, pk);
        return record == null ? null : own(entity, record);
    }

    /** Copies of the records matching every filter (null filters are skipped), as records of the entity asked for. */
    public DynamicObject[] query(String entity, QFilter... filters) {
        QFilter[] checks = filters == null ? new QFilter[0] : filters;
        return all(entity).stream()
                .filter(r -> Arrays.stream(checks).allMatch(f -> f == null || f.test(r)))
                .map(r -> own(entity, r)).toArray(DynamicObject[]::new);
    }

    /**
     * Writes a deep copy (replacing the record of the same id, else appending). A missing or 0 id, on the
     * object or on its entry rows, is assigned with newId() on the caller's object too. Returns obj.
     */
    public DynamicObject save(String entity, DynamicObject obj) {
        assignIds(obj);
        DynamicObject record = own(entity, obj);
        List<DynamicObject> list = all(entity);
        String key = key(record.getPkValue());
        DynamicObject old = find(entity, key);
        if (old != null) {
            list.set(list.indexOf(old), record);
        } else {
            list.add(record);
        }
        changes.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(key, null);
        return obj;
    }

    public boolean delete(String entity, Object pk) {
        DynamicObject old = find(entity, pk);
        if (old == null) {
            return false;
        }
        all(entity).remove(old);
        JSONObject gone = (JSONObject) Json.toJson(old);
        gone.put("_deleted", true);
        changes.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(key(pk), gone);
        return true;
    }

    public long newId() {
        return nextId++;
    }

    /** {"entity": [records saved (as they are now) or deleted (with "_deleted": true) in this run]}. */
    public JSONObject changed() {
        JSONObject out = new JSONObject(true);
        changes.forEach((entity, pks) -> {
            JSONArray list = new JSONArray();
            pks.forEach((pk, gone) -> {
                DynamicObject record = find(entity, pk);
                list.add(record != null ? Json.toJson(record) : gone);
            });
            out.put(entity, list);
        });
        return out;
    }

    private DynamicObject own(String entity, DynamicObject obj) {
        DynamicObject record = new DynamicObject(types.computeIfAbsent(entity, DataEntityType::new));
        if (obj.getPkValue() != null) {
            record.set("id", obj.getPkValue());
        }
        obj.copy().getValues().forEach(record::set);
        record.getDataEntityState().setBizChanged(false);
        return record;
    }

    private void assignIds(DynamicObject obj) {
        if (noId(obj)) {
            obj.set("id", newId());
        }
        obj.getValues().values().forEach(value -> {
            if (value instanceof DynamicObjectCollection rows) {
                rows.forEach(this::assignIds);
            }
        });
    }

    private static boolean noId(DynamicObject obj) {
        Object pk = obj.getPkValue();
        return pk == null || (Long) pk == 0;
    }

    private static String key(Object pk) {
        if (pk instanceof DynamicObject ref) {
            pk = ref.getPkValue();
        }
        if (pk instanceof Number number) {
            return new BigDecimal(number.toString()).stripTrailingZeros().toPlainString();
        }
        return pk == null ? null : pk.toString().trim();
    }
}
