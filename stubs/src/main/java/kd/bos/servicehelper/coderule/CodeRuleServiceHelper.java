// Plain stand-in for the host platform: the coding-rule service; rules are the store's "bos_coderule" records.
package kd.bos.servicehelper.coderule;

import java.util.Objects;

import host.Store;
import host.Trace;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * A rule: {"bizobject": entity, "org": org id (none = every org), "prefix": "HT", "serial": next serial,
 * "length": digits, "modifiable": whether users may edit the number}.
 */
public final class CodeRuleServiceHelper {

    /** The rule of the entity for the org (null: only a rule without org), or null. */
    private static DynamicObject rule(String entityNumber, String orgId) {
        return Store.get().all("bos_coderule").stream()
                .filter(r -> entityNumber.equals(r.getString("bizobject")))
                .filter(r -> r.get("org") == null || orgId != null && String.valueOf(r.getLong("org.id")).equals(orgId))
                .findFirst().orElse(null);
    }

    public static boolean isExist(String entityNumber, String orgId) {
        return rule(entityNumber, orgId) != null;
    }

    public static boolean isModifiable(String entityNumber, String orgId) {
        DynamicObject rule = rule(entityNumber, orgId);
        return rule != null && rule.getBoolean("modifiable");
    }

    /** The next number of the rule (its serial moves on), or "" without a rule. */
    public static String getNumber(String entityNumber, String orgId) {
        DynamicObject rule = rule(entityNumber, orgId);
        if (rule == null) {
            return "";
        }
        long serial = Math.max(rule.getLong("serial"), 1);
        String number = Objects.toString(rule.getString("prefix"), "") + String.format("%0" + Math.max(rule.getInt("length"), 1) + "d", serial);
        rule.set("serial", serial + 1);
        Store.get().save("bos_coderule", rule);
        Trace.add("coderule", number);
        return number;
    }
}
