package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/** Runs a scenario written as JSON text through the stand-in host, as the runner does. */
public final class Scenarios {

    private Scenarios() {
    }

    public static JSONObject run(String scenarioJson) {
        return ScenarioRunner.run(JSON.parseObject(scenarioJson, Feature.OrderedField));
    }

    /** The value at a path of object keys and array indexes ("forms.0.formId" or "forms[0].formId"). */
    public static Object at(JSONObject out, String path) {
        Object value = out;
        for (String key : path.replace("]", "").split("[.\\[]")) {
            value = value instanceof JSONArray list ? list.get(Integer.parseInt(key))
                    : value == null ? null : ((JSONObject) value).get(key);
        }
        return value;
    }
}
