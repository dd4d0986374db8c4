/*
 * Drives contract sign applications through the run, pick and notes helpers of the change-plugin
 * test to check the rule-engine fill done by ContractSignServiceHelper and the view state that
 * follows it. Most cases add RULES to the store: one sign company, two contract templates and one
 * rule policy whose single rule matches org 51. The handle-status and employee-clearing cases
 * store a saved bill instead. Results are read back from the returned JSON, mainly its model,
 * controls, changed and notifications sections.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import static kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignFormPluginChangeTest.notes;
import static kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignFormPluginChangeTest.pick;
import static kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignFormPluginChangeTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

class ContractSignServiceHelperTest {

    /**
     * Store fragment with two format slots: the sign company's enable flag and the scene suffix
     * after "hlcm_". The matching rule sets sign way "1", suggests company 41 and lists templates
     * 81 and 82. When no rule matches, the default results set only sign way "2". The leading
     * comma means the fragment always joins other store content rather than starting it.
     */
    static final String RULES = """
            , "hbss_signcompany": [{"id": 41, "vid": 141, "enable": %s}],
            "hlcm_contracttemplate": [{"id": 81, "enable": true, "status": "C", "contracttype": {"id": 91, "group": {"id": 1}}},
              {"id": 82, "enable": true, "status": "C", "contracttype": {"id": 92, "group": {"id": 2}}}],
            "rule_policy": [{"bizapp": "hlcm", "scene": "hlcm_%s", "seq": 1,
              "rules": [{"conditions": [{"entity": "hlcm_contractapplybase", "field": "org.id", "op": "=", "value": 51}],
                "results": {"hlcm_contractapplybase": {"signway": "1", "suggestsigncompany": {"id": 41}},
                  "hlcm_contracttemplate": [{"id": 81}, {"id": 82}]}}],
              "defaultresults": {"hlcm_contractapplybase": {"signway": "2"}}}]""";

    /** A protocol plug-in. */
    public static class ProtocolPlugin extends AbstractFormPlugin {
        @Override
        public void propertyChanged(PropertyChangedArgs args) {
            // Triggers the rule fill on every property change, whatever the property, passing
            // "ermanfile" as the last argument.
            ContractSignServiceHelper.getInstance().setProtocolInfoByRuleEngine(getView(), getModel(), "ermanfile");
        }
    }

    @Test
    void rulesFillCompanySignWayAndTemplates() {
        // The rule matches, so sign company 41 and sign way "1" come from its results. The first
        // listed template, 81, becomes the header template. The second, 82, fills entry row 0
        // together with its contract type 92 taken from the template store.
        JSONObject out = run("renew", "", RULES.formatted(true, "contractapplyrenew"), pick(""));
        JSONObject model = out.getJSONObject("model");
        assertEquals(41L, model.getJSONObject("actualsigncompany").getLongValue("id"));
        assertEquals("1", model.getString("signway"));
        assertEquals(81L, model.getJSONObject("contractemplate").getLongValue("id"));
        assertEquals(82L, model.getJSONArray("entryentity").getJSONObject(0).getJSONObject("contracttemplate").getLongValue("id"));
        assertEquals(92L, model.getJSONArray("entryentity").getJSONObject(0).getJSONObject("entrycontracttype").getLongValue("id"));
        // A successful fill raises a success notification first.
        assertTrue(notes(out).startsWith("[{\"kind\":\"success\""));
    }

    @Test
    void onlyAMainTemplateFromTheRulesLeavesLaterChangesLive() {
        // Cutting the template list to 81 alone leaves no entry-row template. The later steps then
        // check that field changes are still handled: setting card number "1" and then card type 5
        // ends with an empty card number.
        String rules = RULES.formatted(true, "contractapplyrenew").replace("{\"id\": 81}, {\"id\": 82}", "{\"id\": 81}");
        JSONObject model = run("renew", "", rules, pick(", {\"setValue\": \"cardnumber\", \"value\": \"1\"},"
                + " {\"setValue\": \"cardtype\", \"value\": 5}")).getJSONObject("model");
        assertEquals(81L, model.getJSONObject("contractemplate").getLongValue("id"));
        assertEquals("", model.getString("cardnumber"));
    }

    @Test
    void defaultsApplyWhenNoRuleMatchesAndDisabledCompanyIsSkipped() {
        // With company 41 disabled, the matched rule still sets sign way "1", but the suggested
        // company is not copied to actualsigncompany.
        JSONObject model = run("renew", "", RULES.formatted(false, "contractapplyrenew"), pick("")).getJSONObject("model");
        assertEquals("1", model.getString("signway"));
        assertNull(model.get("actualsigncompany"));
        // Org 52 matches no condition, so the default results apply and sign way becomes "2".
        // Employee file 11 is added to the store for this run.
        assertEquals("2", run("renew", ", \"data\": {\"org\": {\"id\": 52}}", RULES.formatted(true, "contractapplyrenew")
                + ", \"hspm_ermanfile\": [{\"id\": 11}]", pick("")).getJSONObject("model").getString("signway"));
        // A change bill given only the renew-scene policy raises no notification at all.
        assertNull(run("change", "", RULES.formatted(true, "contractapplyrenew"), pick("")).get("notifications"));
    }

    @Test
    void protocolBillIsFilledFromItsOwnScene() {
        // Attaching ProtocolPlugin lets the protocol forms reach the helper through a property
        // change.
        String form = ", \"plugins\": [\"" + ProtocolPlugin.class.getName() + "\"]";
        // The new-protocol form with a policy for its own scene gets sign way "1".
        JSONObject out = run("new", form + ", \"formId\": \"hlcm_empprotocolnew\"", RULES.formatted(true, "empprotocolnew"), pick(""));
        assertEquals("1", out.getJSONObject("model").getString("signway"));
        // The relieve form, even with a policy for its own scene, ends with no sign way.
        out = run("new", form + ", \"formId\": \"hlcm_empprotocolrelieve\"", RULES.formatted(true, "empprotocolrelieve"), pick(""));
        assertNull(out.getJSONObject("model").get("signway"));
    }

    @Test
    void toolbarAndPanelsFollowTheHandleStatus() {
        // Saved bill 2 with three slots: entity suffix, business type and handle status. A zero
        // probation period with unit "x" shows whether the unit is cleared.
        String bill = ", \"hlcm_contractapply%s\": [{\"id\": 2, \"businesstype\": \"%s\", \"handlestatus\": \"%s\", \"billstatus\": \"A\","
                + " \"probationperiod\": 0, \"probationperiodunit\": \"x\", \"oldcontract\": {\"id\": 61}, \"ermanfile\": {\"id\": 11}}]";
        // Modifying a renew bill in handle status 1 shows save and the head panel and hides the
        // terminate-process button.
        JSONObject out = run("renew", ", \"pkId\": 2", bill.formatted("renew", 2, 1), "{\"operation\": \"modify\"}");
        JSONObject controls = out.getJSONObject("controls");
        assertEquals(true, controls.getJSONObject("bar_save").getBoolean("visible"));
        assertEquals(false, controls.getJSONObject("bar_termprocess").getBoolean("visible"));
        assertEquals(true, controls.getJSONObject("billheadpanelap").getBoolean("visible"));
        // A zero probation period leaves no probation unit, even though the stored bill holds "x".
        assertNull(out.getJSONObject("model").get("probationperiodunit"));
        // An audited end bill in handle status 2 fills the name and sign-way labels and hides both
        // unsubmit and save.
        out = run("end", ", \"pkId\": 2, \"customParams\": {\"isaudit\": true}", bill.formatted("end", 5, 2), "");
        controls = out.getJSONObject("controls");
        assertEquals("Li Lei", controls.getJSONObject("mempname").getString("text"));
        assertEquals("纸质签", controls.getJSONObject("msignway").getString("text"));
        assertEquals(false, controls.getJSONObject("bar_unsubmit").getBoolean("visible"));
        assertEquals(false, controls.getJSONObject("bar_save").getBoolean("visible"));
    }

    @Test
    void droppingTheEmployeeClearsRowsAttachmentsAndTerm() {
        String bill = ", \"hlcm_contractapplyrenew\": [{\"id\": 2, \"businesstype\": \"2\", \"ermanfile\": {\"id\": 11}, \"period\": 3,"
                + " \"periodunit\": \"2\", \"entryentity\": [{\"contracttemplate\": {\"id\": 82}}]}],"
                + " \"bos_attachment\": [{\"id\": 401, \"fbilltype\": \"hlcm_contractapplyrenew\", \"finterid\": \"2\"}]";
        // Clearing the employee on saved bill 2 empties the entry rows and resets the term to
        // period 0 with unit "1". It also marks the bill's attachment 401 as deleted in the
        // changed section.
        JSONObject out = run("renew", ", \"pkId\": 2", bill, "{\"setValue\": \"ermanfile\", \"value\": null}");
        JSONObject model = out.getJSONObject("model");
        assertEquals("[]", model.getString("entryentity"));
        assertEquals("1", model.getString("periodunit"));
        assertEquals(0, model.getIntValue("period"));
        assertTrue(out.getJSONObject("changed").getJSONArray("bos_attachment").getJSONObject(0).getBooleanValue("_deleted"));
        // Without a saved bill, one empty row passed as form data is still there after the
        // employee is cleared.
        out = run("renew", ", \"data\": {\"entryentity\": [{}]}", "", pick(", {\"setValue\": \"ermanfile\", \"value\": null}"));
        assertEquals(1, out.getJSONObject("model").getJSONArray("entryentity").size());
    }
}
