package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/** Runs a scenario written as JSON text through the stand-in host, as the runner does. */
public final class Scenarios {

    private Scenarios() {
    }

    public static JSONObject run(String scenarioJson) {
        return ScenarioRunner.run(JSON.parseObject(scenarioJson, Feature.OrderedField));
    }
}
