/*
 * Drives TemplateFormListPlugin on the contract template list. run() stores the preset template
 * PRESET, template 2 with strategy 5, template 3 with strategy 1, and keyword mappings 21 and 31
 * for templates 2 and 3. It also takes validation rules that make an operation fail for matching
 * rows, list filters and steps. clicks() selects rows, clicks a toolbar item and reduces the
 * result to the cancelled flag, followed by the first notification text when there is one.
 */
package kd.hr.hlcm.formplugin.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class TemplateFormListPluginTest {

    /**
     * Id of the row flagged issyspreset; tests use it in expected filters and row selections.
     */
    private static final long PRESET = 1555680070209637376L;

    /** Templates (the preset one, 2 and 3) with keyword mappings of 2 and 3 in the template list, then the steps. */
    private static JSONObject run(String filters, String validations, String steps) {
        return Scenarios.run("""
                {"user": {"id": 100, "name": "HR clerk", "permissions": ["*"]},
                 "store": {"hlcm_contracttemplate": [{"id": %d, "number": "TPL-PRE", "issyspreset": true},
                   {"id": 2, "number": "TPL-2", "ctrlstrategy": "5"}, {"id": 3, "number": "TPL-3", "ctrlstrategy": "1"}],
                   "hrcs_keywordmapping": [{"id": 21, "template": 2}, {"id": 31, "template": 3}]},
                 "validations": {%s},
                 "form": {"formId": "hlcm_contracttemplatelist", "entityId": "hlcm_contracttemplate", "type": "list",
                          "pageId": "tpl", "filters": [%s], "customParams": {"origin": "x"},
                          "plugins": ["kd.hr.hlcm.formplugin.template.TemplateFormListPlugin"]},
                 "steps": [%s]}
                """.formatted(PRESET, validations, filters, steps));
    }

    /**
     * For example, a blocked delete yields "true " plus the message, and an item that passes
     * silently yields "false".
     */
    private static String clicks(String rows, String item) {
        JSONObject out = run("", "", "{\"select\": [" + rows + "]}, {\"itemClick\": \"" + item + "\"}");
        return out.getJSONArray("itemClicks").getJSONObject(0).getBooleanValue("cancelled")
                + (out.containsKey("notifications") ? " " + out.getJSONArray("notifications").getJSONObject(0).getString("text") : "");
    }

    @Test
    void strategyFiveFilterAlsoShowsThePresetTemplate() {
        // A strategy 5 filter is widened with "or (id = PRESET)", so both template 2 and the
        // preset template are listed. A strategy 1 filter passes through unchanged.
        JSONObject out = run("[\"ctrlstrategy\", \"=\", \"5\"]", "", "");
        assertEquals("[\"ctrlstrategy = 5 or (id = " + PRESET + ")\"]", out.getString("filters"));
        assertEquals(2, out.getJSONArray("rows").size());
        assertEquals("[\"ctrlstrategy = 1\"]", run("[\"ctrlstrategy\", \"=\", \"1\"]", "", "").getString("filters"));
    }

    @Test
    void commonVariableListOpensWithTheTemplateParams() {
        // tbltpval opens hrcs_commonvariable in a new tab. Its pageId is the list pageId's
        // hashCode followed by the form id. Its customParams keep the list's own "origin" and add
        // mappingEntity, formnumber and ServiceAppId.
        JSONObject form = run("", "", "{\"operation\": \"tbltpval\"}").getJSONArray("forms").getJSONObject(0);
        assertEquals("hrcs_commonvariable", form.getString("billFormId"));
        assertEquals("MainNewTabPage", form.getString("showType"));
        assertEquals("tpl".hashCode() + "hrcs_commonvariable", form.getString("pageId"));
        assertEquals("{\"origin\":\"x\",\"mappingEntity\":{\"hlcm_contractapplybase\":\"签署申请单\"},"
                + "\"formnumber\":\"hlcm_contracttemplate\",\"ServiceAppId\":\"hrcs\"}",
                form.getJSONObject("customParams").toJSONString());
    }

    @Test
    void presetTemplatesBlockToolbarItems() {
        // A selection holding only the preset row gets the generic message. A mixed selection gets
        // a message naming the preset row's number, and this holds for both tblAssign and tbldel.
        // tblnew is never checked.
        assertEquals("true 系统预置的合同模板数据，不允许执行该操作。", clicks(PRESET + "", "tbldel"));
        assertEquals("true “TPL-PRE”为系统预置的合同模板数据，不允许执行该操作。", clicks("2, " + PRESET, "tblAssign"));
        assertEquals("true “TPL-PRE”为系统预置的合同模板数据，不允许执行该操作。", clicks("2, " + PRESET, "tbldel"));
        // a template that is not preset passes both the delete check and the preset-row check
        assertEquals("[{\"item\":\"tbldel\",\"cancelled\":false},{\"item\":\"bdctrlchange\",\"cancelled\":false}]",
                run("", "", "{\"select\": [2]}, {\"itemClick\": \"tbldel\"}, {\"itemClick\": \"bdctrlchange\"}").getString("itemClicks"));
        assertEquals("false", clicks(PRESET + "", "tblnew"));
    }

    @Test
    void deletedTemplatesLoseTheirKeywordMappings() {
        // The delete validation fails for template 3, so only template 2 is deleted and only its
        // mapping 21 is removed; mapping 31 stays.
        JSONObject out = run("", "\"delete\": [{\"filter\": [\"id\", \"=\", 3], \"message\": \"in use\"}]",
                "{\"select\": [2, 3]}, {\"itemClick\": \"tbldel\", \"operation\": \"delete\"}");
        assertEquals("[{\"id\":21,\"template\":2,\"_deleted\":true}]",
                out.getJSONObject("changed").getString("hrcs_keywordmapping"));
        assertEquals(1, out.getJSONObject("changed").getJSONArray("hlcm_contracttemplate").size());
    }

    @Test
    void numberLinkOpensTheTemplateReadOnly() {
        // A click on the number opens template 3 read-only in a new tab with pageId "tpl3". A
        // click on the name link is cancelled and opens nothing, so exactly one form is opened.
        JSONObject out = run("", "", "{\"hyperlink\": 3, \"field\": \"number\"}, {\"hyperlink\": 3, \"field\": \"name\"}");
        assertEquals(1, out.getJSONArray("forms").size());
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_contracttemplate VIEW VIEW MainNewTabPage tpl3 3", String.join(" ", form.getString("formId"),
                form.getString("status"), form.getString("billStatus"), form.getString("showType"),
                form.getString("pageId"), form.getString("pkId")));
        assertTrue(out.getJSONArray("hyperlinks").getJSONObject(1).getBooleanValue("cancelled"));
    }
}
