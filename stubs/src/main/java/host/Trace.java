// Plain stand-in for the host platform: ordered log of the effects of services.
package host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Trace {
    private static final JSONArray ENTRIES = new JSONArray();

    /** Records {"kind": kind, "detail": detail as JSON at the time of the call}. */
    public static void add(String kind, Object detail) {
        JSONObject entry = new JSONObject(true);
        entry.put("kind", kind);
        entry.put("detail", Json.toJson(detail));
        ENTRIES.add(entry);
    }

    public static JSONArray all() {
        return ENTRIES;
    }

    static void clear() {
        ENTRIES.clear();
    }
}
