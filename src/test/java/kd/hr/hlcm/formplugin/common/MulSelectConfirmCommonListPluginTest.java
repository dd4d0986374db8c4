/*
 * Checks MulSelectConfirmCommonListPlugin on a sign list of three records. A validation rule named
 * after the operation's "pre" operation decides which selected rows may go on. A single selected
 * row is pre-checked and then confirmed. Several rows first get a summary form of matching and
 * failing rows, and the passing keys wait in the page cache under ableOperatePkValues until the
 * summary closes with isConfirm true. Submit skips both steps and runs at once, after which a
 * result form lists each bill's outcome.
 */
package kd.hr.hlcm.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class MulSelectConfirmCommonListPluginTest {

    /** Sign records 1-3 (3 not waiting for the seal) in a sign list, the operation rules, then the steps. */
    private static JSONObject run(String validations, String steps) {
        // Slots: validation rules keyed by operation, and the step list. Every permission is
        // granted so that only the rules decide.
        return Scenarios.run("""
                {"user": {"id": 100, "name": "HR clerk", "permissions": ["*"]},
                 "store": {"hlcm_signmanagebase": [{"id": 1, "billno": "S1", "empname": "Li", "businessstatus": "3"},
                   {"id": 2, "billno": "S2", "empname": "Han", "businessstatus": "3"},
                   {"id": 3, "billno": "S3", "empname": "Wang", "businessstatus": "1"}]},
                 "validations": {%s},
                 "form": {"formId": "hlcm_psigncomplist", "entityId": "hlcm_signmanagebase", "type": "list", "appId": "hlcm",
                          "plugins": ["kd.hr.hlcm.formplugin.common.MulSelectConfirmCommonListPlugin"]},
                 "steps": [%s]}
                """.formatted(validations, steps));
    }

    /**
     * Fails each row whose business status is not "3"; here that is only record 3.
     */
    private static final String NOT_WAITING =
            "\"precompsign\": [{\"filter\": [\"businessstatus\", \"!=\", \"3\"], \"message\": \"not waiting\"}]";

    private static JSONObject form(JSONObject out, int i) {
        return out.getJSONArray("forms").getJSONObject(i);
    }

    /**
     * Also asserts that exactly one notification was raised.
     */
    private static String notice(JSONObject out) {
        JSONArray notifications = out.getJSONArray("notifications");
        assertEquals(1, notifications.size());
        return notifications.getJSONObject(0).getString("kind") + ":" + notifications.getJSONObject(0).getString("text");
    }

    @Test
    void oneRowIsPreCheckedConfirmedAndRun() {
        // Row 1 passes the pre-check, so the confirmation runs compsign and the list refreshes
        // with a success notice.
        JSONObject out = run("", "{\"select\": [1]}, {\"operation\": \"compsign\"}, {\"confirm\": \"compsign\"}");
        assertNull(out.get("errors"));
        assertEquals("确定要公司盖章该数据吗？", out.getJSONArray("confirms").getJSONObject(0).getString("message"));
        assertEquals("success:公司盖章成功。", notice(out));
        assertEquals("[precompsign, compsign, refresh]", out.getJSONArray("trace").stream()
                .map(t -> ((JSONObject) t).getJSONObject("detail").getString("key")).toList().toString());
    }

    @Test
    void oneRowChecks() {
        // With nothing selected, the operation is refused with a select-data error.
        assertEquals("error:请选择要公司盖章的数据。", notice(run("", "{\"operation\": \"compsign\"}")));
        // A single failing row is reported as its id, a full-width colon and the rule message.
        assertEquals("error:3：not waiting",
                notice(run(NOT_WAITING, "{\"select\": [3]}, {\"operation\": \"compsign\"}")));
        // Submit on one row is not cancelled, so it asks for no confirmation.
        assertNull(run("", "{\"select\": [1]}, {\"operation\": \"submit\"}")
                .getJSONArray("operations").getJSONObject(0).get("cancelled"));
    }

    @Test
    void severalRowsShowTheMatchSummaryAndRunThePassingOnes() {
        // Rows 1 and 2 pass and row 3 fails, giving summary counts of 3 total, 1 failing and 2
        // matching. Confirming the summary runs compsign on the cached keys [1,2] and reports 2
        // successes and 0 failures.
        JSONObject out = run(NOT_WAITING, "{\"select\": [1, 2, 3]}, {\"operation\": \"compsign\"},"
                + " {\"closed\": \"compsign\", \"returnData\": {\"isConfirm\": true}}");
        assertNull(out.get("errors"));
        JSONObject summary = form(out, 0);
        assertEquals("hlcm_mulselectconfirm", summary.getString("formId"));
        assertEquals("公司盖章", summary.getString("caption"));
        JSONObject params = summary.getJSONObject("customParams");
        assertEquals("3 1 2 compsign", params.getString("sumlabel") + " " + params.getString("incongruentlabel") + " "
                + params.getString("coincidentlabel") + " " + params.getString("donothing_confirm"));
        // Index 2 of the exported list is record 3 with its id-prefixed message.
        assertEquals("3：not waiting", params.getJSONArray("exportDataList").getJSONObject(2).getString("message"));
        assertEquals("[1,2]", out.getJSONObject("pageCache").getString("ableOperatePkValues"));
        JSONObject result = form(out, 1).getJSONObject("customParams");
        assertEquals("hlcm_result", form(out, 1).getString("formId"));
        assertEquals("2 0", result.getString("successperson") + " " + result.getString("failperson"));
    }

    @Test
    void severalRowsChecks() {
        // When every selected row fails with the same message, one plain error without id prefixes
        // replaces the summary form.
        String sameReason = "\"precompsign\": [{\"filter\": [\"id\", \"in\", [1, 2]], \"message\": \"not signed\"}]";
        JSONObject out = run(sameReason, "{\"select\": [1, 2]}, {\"operation\": \"compsign\"}");
        assertEquals("error:not signed", notice(out));
        assertNull(out.get("forms"));
        // Closing the summary without return data opens nothing more, and the trace holds only the
        // pre-check.
        out = run(NOT_WAITING, "{\"select\": [1, 3]}, {\"operation\": \"compsign\"}, {\"closed\": \"compsign\"}");
        assertEquals(1, out.getJSONArray("forms").size());
        assertEquals(1, out.getJSONArray("trace").size());
        // Unsubmit on several rows asks a confirmation worded for selected data, then reports both
        // rows as succeeded.
        out = run("", "{\"select\": [1, 2]}, {\"operation\": \"unsubmit\"}, {\"confirm\": \"unsubmit\"}");
        assertEquals("确定要撤销选中的数据吗？", out.getJSONArray("confirms").getJSONObject(0).getString("message"));
        assertEquals("2", form(out, 0).getJSONObject("customParams").getString("successperson"));
    }

    /** Submit on rows 1 and 2 runs at once; the result page lists each row's result and message. */
    private static String submitResult(String submitRules) {
        JSONObject params = form(run("\"submit\": [" + submitRules + "]",
                "{\"select\": [1, 2]}, {\"operation\": \"submit\"}"), 0).getJSONObject("customParams");
        // Builds the failure count followed by each row's message after a "|". An empty message
        // leaves two bars side by side, so "0||" means both rows passed. The list key here is the
        // lower-case "exportdatalist".
        StringBuilder text = new StringBuilder(params.getString("failperson"));
        params.getJSONArray("exportdatalist").forEach(row -> text.append("|").append(((JSONObject) row).getString("message")));
        return text.toString();
    }

    @Test
    void batchRunReportsEachBill() {
        assertEquals("0||", submitResult(""));
        // Two rules on the same row keep only the last message, "b", prefixed with id 2.
        assertEquals("1||2：b", submitResult("{\"filter\": [\"id\", \"=\", 2], \"message\": \"a\"},"
                + " {\"filter\": [\"id\", \"=\", 2], \"message\": \"b\"}"));
        // A rule with no filter fails no row on its own.
        assertEquals("0||", submitResult("{\"message\": \"general\"}"));
        assertEquals("1||2：b", submitResult("{\"message\": \"general\"}, {\"filter\": [\"id\", \"=\", 2], \"message\": \"b\"}"));
        // The multi-select refusal message, even without a filter, fails every row and carries no
        // id prefix.
        assertEquals("2|在需要指定下一步参与人的情况下不允许多选。|在需要指定下一步参与人的情况下不允许多选。",
                submitResult("{\"message\": \"在需要指定下一步参与人的情况下不允许多选。\"}"));
        // A fatal rule on row 1 fails the whole batch: row 1 shows its own message and row 2 a
        // generic error text.
        assertEquals("2|1：a|数据有误", submitResult("{\"filter\": [\"id\", \"=\", 1], \"message\": \"a\", \"fatal\": true}"));
        // An unknown filter operator "~" fails both rows, with the filter error text as each row's
        // message.
        assertEquals("2|QFilter operator ~|QFilter operator ~", submitResult("{\"filter\": [\"id\", \"~\", 1], \"message\": \"a\"}"));
    }
}
