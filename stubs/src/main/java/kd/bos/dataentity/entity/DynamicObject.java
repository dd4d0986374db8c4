// Plain stand-in for the host platform: a data record, schemaless (entity type plus values).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import host.Json;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class DynamicObject extends DataEntityBase {
    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state;

    public DynamicObject(String entityName) {
        this(new DataEntityType(entityName));
    }

    public DynamicObject(IDataEntityType type) {
        this.type = type;
        this.state = new DataEntityState(type, values.keySet());
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The live values, in insertion order. */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    /** The value of "id" as Long, null when absent. */
    @Override
    public Object getPkValue() {
        return toLong(values.get("id"));
    }

    /** Dotted paths walk references; "x_id" is the pk of reference x (or x itself when a bare id). */
    public Object get(String path) {
        // In this stub a name the entity type does not define simply reads as null, whereas the
        // host's DynamicObject throws for a property it does not have.
        DynamicObject current = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object value = current.own(parts[i]);
            if (!(value instanceof DynamicObject)) {
                boolean bareId = value != null && i == parts.length - 2 && "id".equals(parts[i + 1]);
                return bareId ? idOf(value) : null;
            }
            current = (DynamicObject) value;
        }
        return current.own(parts[parts.length - 1]);
    }

    /** Dotted paths walk references, creating missing ones; a new key adds the property. */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        DynamicObject owner = this;
        if (dot > 0) {
            for (String part : path.substring(0, dot).split("\\.")) {
                Object ref = owner.values.get(part);
                if (!(ref instanceof DynamicObject)) {
                    DynamicObject created = new DynamicObject(part);
                    if (ref != null) {
                        created.put("id", ref, false);
                    }
                    owner.put(part, created, false);
                    ref = created;
                }
                owner = (DynamicObject) ref;
            }
        }
        owner.put(path.substring(dot + 1), value, true);
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject ref) {
            value = ref.getPkValue();
        }
        if (value instanceof Date date) {
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        if (value instanceof BigDecimal decimal) {
            return decimal.toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject ref) {
            value = ref.getPkValue();
        }
        if (value instanceof Number number) {
            return number.longValue();
        }
        if (value instanceof Boolean flag) {
            return flag ? 1 : 0;
        }
        if (value instanceof Date date) {
            return date.getTime();
        }
        return value == null || value.toString().isBlank() ? 0 : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean flag) {
            return flag;
        }
        if (value instanceof Number number) {
            return number.doubleValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    /** An empty decimal field reads as zero, as the callers expect (HandleBillPlugin, SignContractInfoPlugin). */
    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value instanceof BigDecimal decimal) {
            return decimal;
        }
        return value == null || value.toString().isBlank() ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
    }

    public Date getDate(String path) {
        Object value = get(path);
        if (value instanceof Date date) {
            return date;
        }
        if (value instanceof Number number) {
            return new Date(number.longValue());
        }
        return value == null ? null : Json.parseDate(value.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        return get(path) instanceof DynamicObject ref ? ref : null;
    }

    /** The live rows; when absent an empty collection is created and stored. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value instanceof DynamicObjectCollection rows) {
            return rows;
        }
        if (value != null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        DynamicObject owner = dot < 0 ? this : getDynamicObject(path.substring(0, dot));
        if (owner == null) {
            return null;
        }
        String key = path.substring(dot + 1);
        DynamicObjectCollection rows = new DynamicObjectCollection(new DataEntityType(key));
        owner.put(key, rows, false);
        return rows;
    }

    /** A deep copy sharing the entity types. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    private Object own(String key) {
        if (values.containsKey(key) || !key.endsWith("_id")) {
            return values.get(key);
        }
        Object ref = values.get(key.substring(0, key.length() - 3));
        return ref instanceof DynamicObject dynamicObject ? dynamicObject.getPkValue() : idOf(ref);
    }

    private void put(String key, Object value, boolean bizChange) {
        if ("id".equals(key) && value instanceof Number number) {
            value = number.longValue();
        }
        // The host's DynamicObject rejects a property its entity type does not define, while this
        // stub adds any new key to the type on first write.
        if (!type.getProperties().containsKey(key)) {
            type.getProperties().add(new DataEntityProperty(key));
        }
        Object old = values.put(key, value);
        if (bizChange && !Objects.equals(old, value)) {
            // A reference's change is flagged under its "x_id" property, as the host's change check reports it.
            String flag = value instanceof DynamicObject || old instanceof DynamicObject ? key + "_id" : key;
            type.getProperties().add(new DataEntityProperty(flag));
            state.mark(flag, true);
        }
    }

    private static Object idOf(Object value) {
        return value instanceof Number number ? Long.valueOf(number.longValue()) : value;
    }

    private static Long toLong(Object value) {
        if (value instanceof Number number) {
            return number.longValue();
        }
        if (value instanceof String text && text.trim().matches("-?\\d+")) {
            return Long.valueOf(text.trim());
        }
        return null;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject ref) {
            return ref.copy();
        }
        if (value instanceof DynamicObjectCollection rows) {
            return rows.copy();
        }
        if (value instanceof Date date) {
            return new Date(date.getTime());
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(item -> copy.add(copyValue(item)));
            return copy;
        }
        return value;
    }
}
