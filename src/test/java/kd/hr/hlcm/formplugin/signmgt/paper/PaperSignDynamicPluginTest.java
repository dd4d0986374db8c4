package kd.hr.hlcm.formplugin.signmgt.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        JSONObject out = open("\"hlcm/hlcm_psigncomplist/view\", \"hlcm/hlcm_psignstoplist/view\"", "");
        JSONObject controls = out.getJSONObject("controls");
        assertFalse(controls.getJSONObject("tabp_all").getBooleanValue("visible"));
        assertTrue(controls.getJSONObject("tabp_comp").getBooleanValue("visible"));
        assertTrue(controls.getJSONObject("tabp_stop").getBooleanValue("visible"));
        JSONArray forms = out.getJSONArray("forms");
        assertEquals(1, forms.size());
        assertEquals("hlcm_psigncomplist", forms.getJSONObject(0).getString("billFormId"));
        assertEquals("tabp_comp", forms.getJSONObject(0).getString("targetKey"));
        assertEquals("InContainer", forms.getJSONObject(0).getString("showType"));
        assertNull(open("", "").get("forms"));
    }

    @Test
    void switchingTabLoadsItsList() {
        JSONArray forms = open("", "{\"tab\": \"tabp_archive\"}, {\"tab\": \"tabp_other\"}").getJSONArray("forms");
        assertEquals(1, forms.size());
        assertEquals("hlcm_psignarchivelist", forms.getJSONObject(0).getString("billFormId"));
        assertEquals("tabp_archive", forms.getJSONObject(0).getString("targetKey"));
    }
}
