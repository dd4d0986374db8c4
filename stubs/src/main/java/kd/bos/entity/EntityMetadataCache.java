// Plain stand-in for the host platform: entity metadata, read from metadata/<entity>.json on the classpath.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import host.Json;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {
    /** Properties from {"properties": {"field": {"type": "combo"|"text"|...}}}; none when the file is absent. */
    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = new MainEntityType(entityNumber);
        JSONObject properties = Json.properties(entityNumber);
        if (properties != null) {
            properties.forEach((name, definition) -> {
                Object kind = definition instanceof JSONObject json ? json.get("type") : null;
                DataEntityProperty property = "combo".equals(kind) ? new ComboProp() : "text".equals(kind) ? new TextProp()
                        : new DataEntityProperty();
                property.setName(name);
                type.getProperties().add(property);
            });
        }
        return type;
    }
}
