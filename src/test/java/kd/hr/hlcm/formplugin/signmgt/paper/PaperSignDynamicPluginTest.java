/*
 * Checks PaperSignDynamicPlugin, the tabbed page of paper-sign lists. open() grants a permission
 * list and replays tab switches; the tests then read tab visibility and the list forms loaded into
 * tab containers.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class PaperSignDynamicPluginTest {

    private static JSONObject open(String permissions, String steps) {
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": [%s]},
                 "form": {"formId": "hlcm_papersign", "type": "form",
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.paper.PaperSignDynamicPlugin"]},
                 "steps": [%s]}
                """.formatted(permissions, steps));
    }

    @Test
    void onlyPermittedTabsShowAndTheFirstListLoads() {
        // View rights on the comp and stop lists show tabp_stop and hide tabp_all. The first
        // permitted list, hlcm_psigncomplist, is loaded in place into tabp_comp.
        JSONObject out = open("\"hlcm/hlcm_psigncomplist/view\", \"hlcm/hlcm_psignstoplist/view\"", "");
        assertEquals("{\"visible\":false}", out.getJSONObject("controls").getString("tabp_all"));
        assertEquals("{\"visible\":true}", out.getJSONObject("controls").getString("tabp_stop"));
        JSONObject list = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_psigncomplist", list.getString("billFormId"));
        assertEquals("tabp_comp", list.getString("targetKey"));
        assertEquals("InContainer", list.getString("showType"));
    }

    @Test
    void switchingTabLoadsItsList() {
        // Even with no permissions, switching to tabp_archive loads its list, while tabp_other
        // loads nothing, so exactly one form is opened.
        JSONArray forms = open("", "{\"tab\": \"tabp_archive\"}, {\"tab\": \"tabp_other\"}").getJSONArray("forms");
        assertEquals(1, forms.size());
        assertEquals("hlcm_psignarchivelist", forms.getJSONObject(0).getString("billFormId"));
        assertEquals("tabp_archive", forms.getJSONObject(0).getString("targetKey"));
    }
}
