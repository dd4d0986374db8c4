// Plain stand-in for the host platform: global state of one run (user, permissions, reset).
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Host {
    public static final String BASE_URL = "http://localhost";
    private static final List<Runnable> RESET_HOOKS = new ArrayList<>();
    private static long userId;
    private static Set<String> permissions = new HashSet<>();
    private static JSONObject dataRules = new JSONObject();

    /** Clears Store, Trace, user and whatever registered itself with onReset (page registry, locks). */
    public static void reset() {
        Store.reset();
        Trace.clear();
        setUser(0, List.of());
        setDataRules(null);
        RESET_HOOKS.forEach(Runnable::run);
    }

    /** Host parts with state of their own register here to be cleared by reset(). */
    public static void onReset(Runnable hook) {
        RESET_HOOKS.add(hook);
    }

    public static long userId() {
        return userId;
    }

    public static void setUser(long id, Collection<String> permissionKeys) {
        userId = id;
        permissions = permissionKeys == null ? new HashSet<>() : new HashSet<>(permissionKeys);
    }

    /** The user's data rules: {"app/entity/item": [[prop, cp, value], ...]}. */
    public static void setDataRules(JSONObject rules) {
        dataRules = rules == null ? new JSONObject() : rules;
    }

    /** The filter specs of the user's data rule of that permission; null when none. */
    public static JSONArray dataRule(String permItemKey) {
        return dataRules.getJSONArray(permItemKey);
    }

    public static boolean hasPermission(String permItemOrKey) {
        return permissions.contains("*") || permissions.contains(permItemOrKey);
    }
}
