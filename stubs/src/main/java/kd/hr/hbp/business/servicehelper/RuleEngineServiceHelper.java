// Plain stand-in for the host platform: the rule engine, evaluating the policies held in the store for a scene.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.HostView;
import host.Store;
import host.Trace;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Policies are "rule_policy" records {bizapp, scene, org (number, none = every org), seq, rules: [{conditions:
 * [{entity, field, op, value}], results: {..}}], defaultresults: {..}}. A rule matches when each condition holds
 * on the input object of its entity; a policy without a matching rule answers its default results.
 */
public final class RuleEngineServiceHelper {

    public static Map<String, Object> callRuleEngine(String bizAppNumber, String sceneNumber, String orgNumber,
            Map<String, Object> input) {
        Trace.add("ruleEngine", HostView.obj("bizApp", bizAppNumber, "scene", sceneNumber, "org", orgNumber));
        List<DynamicObject> policies = new ArrayList<>(List.of(Store.get().query("rule_policy",
                new QFilter("bizapp", "=", bizAppNumber), new QFilter("scene", "=", sceneNumber))));
        policies.removeIf(policy -> policy.getString("org") != null && !policy.getString("org").equals(orgNumber));
        Map<String, Object> response = new HashMap<>();
        if (policies.isEmpty()) {
            response.put("responseCode", "404");
            return response;
        }
        policies.sort(Comparator.comparingInt(policy -> policy.getInt("seq")));
        List<Map<String, Object>> policyResults = new ArrayList<>();
        for (DynamicObject policy : policies) {
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            for (DynamicObject rule : policy.getDynamicObjectCollection("rules")) {
                if (rule.getDynamicObjectCollection("conditions").stream().allMatch(condition -> holds(condition, input))) {
                    ruleResults.add(Map.of("matchResults", results(rule.getDynamicObject("results"))));
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", ruleResults.isEmpty() ? results(policy.getDynamicObject("defaultresults"))
                    : new HashMap<>());
            policyResults.add(policyResult);
        }
        response.put("responseCode", "200");
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean holds(DynamicObject condition, Map<String, Object> input) {
        Object target = input.get(condition.getString("entity"));
        return target instanceof DynamicObject object
                && new QFilter(condition.getString("field"), condition.getString("op"), condition.get("value")).test(object);
    }

    /** Result objects keyed by entity: the bill's fields under its entity name, records or lists of records. */
    private static Map<String, Object> results(DynamicObject results) {
        return results == null ? new HashMap<>() : new HashMap<>(results.getValues());
    }
}
