// Plain stand-in for the host platform: combo option captions from metadata/<entity>.json.
package kd.sdk.hr.importutil;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Json;

public class MethodUtil {
    /** option key -> caption of a combo field; empty when the entity or field has no metadata. */
    public static Map<String, String> getComboKeyValue(String entityNumber, String comboFieldKey) {
        Map<String, String> options = new LinkedHashMap<>();
        JSONObject field = Json.property(entityNumber, comboFieldKey);
        JSONObject captions = field == null ? null : field.getJSONObject("options");
        if (captions != null) {
            captions.forEach((key, caption) -> options.put(key, String.valueOf(caption)));
        }
        return options;
    }
}
