// Plain stand-in for the host platform: the permission service; the scenario's user holds the function permissions
// ("app/entity/item") and the data rules ({"app/entity/item": [[prop, cp, value], ...]}, a filter on the records).
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONArray;

import host.Host;
import host.Json;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    /** Whether the user holds the permission item on the entity of the app. */
    public static boolean hasFunctionPermission(long userId, String appId, String entityId, String permItemId) {
        return userId == Host.userId() && Host.hasPermission(appId + "/" + entityId + "/" + permItemId);
    }

    /** The records the user may handle with that permission, as a filter; null when no data rule limits them. */
    public static QFilter getDataRule(long userId, String appId, String entityId, String permItemId) {
        JSONArray rule = userId == Host.userId() ? Host.dataRule(appId + "/" + entityId + "/" + permItemId) : null;
        QFilter filter = null;
        for (int i = 0; rule != null && i < rule.size(); i++) {
            QFilter part = Json.filter(rule.getJSONArray(i));
            filter = filter == null ? part : filter.and(part);
        }
        return filter;
    }
}
