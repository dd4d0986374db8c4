// Plain stand-in for the host platform: DynamicObject <-> JSON as scenarios and the output write them; the entity
// metadata files (properties, base entity).
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.orm.query.QFilter;

public final class Json {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, JSONObject> METADATA = new ConcurrentHashMap<>();

    /**
     * Nested object -> reference (entity = field key); array of objects -> rows (row entity = field key);
     * integral numbers -> Long, decimals -> BigDecimal, "id" always Long; date strings stay strings.
     */
    public static DynamicObject toObject(String entity, JSONObject json) {
        return build(new DataEntityType(entity), json);
    }

    /** DynamicObject / Map -> JSONObject, collection or array -> JSONArray, Date -> "yyyy-MM-dd[ HH:mm:ss]". */
    public static Object toJson(Object value) {
        if (value instanceof DynamicObject object) {
            return toJson(object.getValues());
        }
        if (value instanceof Map<?, ?> map) {
            JSONObject json = new JSONObject(true);
            map.forEach((key, item) -> json.put(String.valueOf(key), toJson(item)));
            return json;
        }
        if (value instanceof byte[] bytes) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        if (value instanceof Collection<?> || value != null && value.getClass().isArray()) {
            JSONArray json = new JSONArray();
            Object[] items = value instanceof Collection<?> c ? c.toArray() : null;
            int size = items != null ? items.length : Array.getLength(value);
            for (int i = 0; i < size; i++) {
                json.add(toJson(items != null ? items[i] : Array.get(value, i)));
            }
            return json;
        }
        if (value instanceof Date date) {
            return formatDate(date);
        }
        if (value instanceof LocaleString || value instanceof Enum<?>) {
            return value.toString();
        }
        boolean plain = value == null || value instanceof String || value instanceof Number || value instanceof Boolean;
        return plain ? value : value.toString();
    }

    /** "yyyy-MM-dd" at midnight, else "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(Date date) {
        LocalDateTime time = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        return time.toLocalTime().equals(LocalTime.MIDNIGHT) ? time.toLocalDate().toString() : time.format(DATE_TIME);
    }

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; null when blank. */
    public static Date parseDate(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String trimmed = text.trim().replace('T', ' ');
        LocalDateTime time = trimmed.length() <= 10 ? LocalDate.parse(trimmed).atStartOfDay()
                : LocalDateTime.parse(trimmed.length() == 16 ? trimmed + ":00" : trimmed.substring(0, 19), DATE_TIME);
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The "properties" of the entity metadata file metadata/<entity>.json on the classpath, over those of its base
     * entity (the form's own win); null when neither has any.
     */
    public static JSONObject properties(String entity) {
        JSONObject own = metadata(entity).getJSONObject("properties");
        JSONObject inherited = base(entity).equals(entity) ? null : properties(base(entity));
        if (inherited == null || own == null) {
            return inherited == null ? own : inherited;
        }
        JSONObject merged = new JSONObject(true);
        merged.putAll(inherited);
        merged.putAll(own);
        return merged;
    }

    /** The metadata of one property of the entity (as properties() gives them), or null. */
    public static JSONObject property(String entity, String field) {
        JSONObject properties = properties(entity);
        return properties == null ? null : properties.getJSONObject(field);
    }

    /** The base entity whose records a form's records are ("base" of its metadata), else the entity itself. */
    public static String base(String entity) {
        return metadata(entity).getOrDefault("base", entity).toString();
    }

    private static JSONObject metadata(String entity) {
        return METADATA.computeIfAbsent(entity, key -> {
            try (InputStream in = Json.class.getResourceAsStream("/metadata/" + key + ".json")) {
                return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(),
                        StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** A filter as scenarios write it: [property, cp, value]. */
    public static QFilter filter(JSONArray spec) {
        return new QFilter(spec.getString(0), spec.getString(1), spec.get(2));
    }

    private static DynamicObject build(IDataEntityType type, Map<?, ?> json) {
        DynamicObject object = new DynamicObject(type);
        json.forEach((key, value) -> object.set(key.toString(), value(key.toString(), value)));
        object.getDataEntityState().setBizChanged(false);
        return object;
    }

    private static Object value(String key, Object value) {
        if (value instanceof Map<?, ?> map) {
            return build(new DataEntityType(key), map);
        }
        if (value instanceof List<?> list) {
            if (list.isEmpty() || list.get(0) instanceof Map) {
                IDataEntityType rowType = new DataEntityType(key);
                DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
                list.forEach(row -> rows.add(build(rowType, (Map<?, ?>) row)));
                return rows;
            }
            List<Object> items = new ArrayList<>();
            list.forEach(item -> items.add(value(key, item)));
            return items;
        }
        if ("id".equals(key) && value instanceof String text && text.trim().matches("-?\\d+")) {
            return Long.valueOf(text.trim());
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return new BigDecimal(value.toString());
        }
        return value;
    }
}
