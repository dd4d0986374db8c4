/*
 * Tests the shared sign-record list plugin on the hlcm_psignall list over hlcm_signmanagebase.
 * Clicking a bill number opens the record's own form, chosen by its sign way, and the
 * remaining-time column is formatted from a deadline and a handle status. clickLink stores two
 * records, one for each sign way, and clicks the billno link of the given primary key.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Json;
import host.Scenarios;

class SignCommonListPluginTest {

    private static JSONObject clickLink(long pk) {
        return Scenarios.run("""
                {"user": {"id": 100, "name": "HR clerk", "permissions": ["*"]},
                 "store": {"hlcm_signmanagebase": [
                   {"id": 1, "signway": "2", "empname": "Li Lei", "protocoltype": "1", "businessstatus": "4"},
                   {"id": 2, "signway": "1", "empname": "Han Meimei", "protocoltype": "1", "businessstatus": "2"}]},
                 "form": {"formId": "hlcm_psignall", "entityId": "hlcm_signmanagebase", "type": "list", "pageId": "signlist",
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.SignCommonListPlugin"]},
                 "steps": [{"hyperlink": %d, "field": "billno"}]}
                """.formatted(pk));
    }

    @Test
    void paperRecordOpensItsPaperFormInANewMainTab() {
        JSONObject out = clickLink(1);
        assertNull(out.get("errors"));
        // The link click comes back cancelled, and the plugin opens the paper-sign form in its
        // place.
        assertTrue(out.getJSONArray("hyperlinks").getJSONObject(0).getBooleanValue("cancelled"));
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_psigncomp", form.getString("formId"));
        assertEquals("VIEW", form.getString("status"));
        assertEquals("MainNewTabPage", form.getString("showType"));
        assertEquals(1L, form.getLongValue("pkId"));
        // The caption ends with the record's employee name.
        assertTrue(form.getString("caption").endsWith("Li Lei"));
        // The page id joins the list page id, the form id, the record pk and the user id with
        // underscores, which gives signlist_hlcm_psigncomp_1_100.
        assertEquals("signlist_hlcm_psigncomp_1_100", form.getString("pageId"));
    }

    @Test
    void electronicRecordOpensItsElectronicForm() {
        // Record 2 has sign way 1 and opens the electronic confirm form.
        assertEquals("hlcm_esignconfirm", clickLink(2).getJSONArray("forms").getJSONObject(0).getString("formId"));
    }

    @Test
    void remainingTimeShowsOnlyForRecordsInProcessWithADeadline() {
        // The deadline lies 2 days, 3 hours and 1 minute ahead; the extra minute keeps the
        // remaining time above 51 hours while the test runs, so the day-and-hour text stays 2天3小时.
        String deadline = Json.formatDate(new Date(System.currentTimeMillis() + (2 * 24 + 3) * 3600_000L + 60_000L));
        // Three rows: handle status 2 with the deadline, status 3 with the same deadline, and
        // status 2 with no deadline.
        JSONObject out = Scenarios.run("""
                {"form": {"formId": "hlcm_psignall", "entityId": "hlcm_signmanagebase", "type": "list",
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.SignCommonListPlugin"]},
                 "steps": [{"packageData": "remaintime", "row": {"deadline": "%1$s", "handlestatus": "2"}},
                           {"packageData": "remaintime", "row": {"deadline": "%1$s", "handlestatus": "3"}},
                           {"packageData": "remaintime", "row": {"handlestatus": "2"}}]}
                """.formatted(deadline));
        assertEquals("2天3小时", out.getJSONArray("packageData").getJSONObject(0).getString("formatValue"));
        // Only the first row gets text, and the other two format to an empty string.
        assertEquals("", out.getJSONArray("packageData").getJSONObject(1).getString("formatValue"));
        assertEquals("", out.getJSONArray("packageData").getJSONObject(2).getString("formatValue"));
    }

    @Test
    void missingRecordOpensNothing() {
        // Record 9 doesn't exist; the click is still cancelled, no form opens, and no error is
        // raised.
        JSONObject out = clickLink(9);
        assertNull(out.get("errors"));
        assertTrue(out.getJSONArray("hyperlinks").getJSONObject(0).getBooleanValue("cancelled"));
        assertNull(out.get("forms"));
    }
}
