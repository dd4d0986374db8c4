/*
 * Plays operations on sign record 1 through ConfirmCommonFormPlugin in the host scenario runner.
 * It checks which operations run, in what order, and what the form shows. Each run starts with a
 * spent "ispre" value of "false" in the page cache. For the operations under test, the clicked
 * operation is cancelled first and its "pre" operation runs as a check. The real operation runs
 * only after a confirmation or an upload form returns. The cases that look at the page cache
 * expect it emptied afterwards.
 */
package kd.hr.hlcm.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class ConfirmCommonFormPluginTest {

    private static final String ALL = "\"permissions\": [\"*\"]";

    /** Sign record 1 (paper when signway "2", with another agreement) on the form, a spent "ispre" pass in the page
     *  cache, then the steps. */
    private static JSONObject run(String formId, String user, String signway, String validations, String steps) {
        // Template slots: user permission fragment, sign way, validation rules keyed by operation,
        // form id and the step list.
        return Scenarios.run("""
                {"user": {"id": 100, "name": "HR clerk", %s},
                 "store": {"hlcm_signmanagebase": [{"id": 1, "signway": "%s", "protocoltype": "1", "issignother": true,
                   "enddate": "2027-12-31", "signeddate": "2026-12-01",
                   "entryentity": [{"id": 11, "entrycontracttype": {"id": 5, "group": {"id": 2}}}]}]},
                 "validations": {%s},
                 "form": {"formId": "%s", "entityId": "hlcm_signmanagebase", "pkId": 1, "pageCache": {"ispre": "false"},
                          "plugins": ["kd.hr.hlcm.formplugin.common.ConfirmCommonFormPlugin"]},
                 "steps": [%s]}
                """.formatted(user, signway, validations, formId, steps));
    }

    /**
     * Shortcut for the company-sign form with every permission granted.
     */
    private static JSONObject run(String signway, String validations, String steps) {
        return run("hlcm_psigncomp", ALL, signway, validations, steps);
    }

    /**
     * Joins the operation keys in order and marks a cancelled one with a trailing "x", so
     * "unsubmitx preunsubmit" reads as unsubmit cancelled, then preunsubmit run.
     */
    private static String ops(JSONObject out) {
        StringBuilder text = new StringBuilder();
        out.getJSONArray("operations").forEach(op -> text.append(((JSONObject) op).getString("key"))
                .append(((JSONObject) op).getBooleanValue("cancelled") ? "x " : " "));
        return text.toString().trim();
    }

    private static String notice(JSONObject out, int i) {
        JSONObject notification = out.getJSONArray("notifications").getJSONObject(i);
        return notification.getString("kind") + ":" + notification.getString("text");
    }

    @Test
    void userOutsideTheDataRuleIsRefusedButMayPreview() {
        // Both data rules allow only id 2 while the form shows record 1. Unsubmit is refused with
        // a data-permission error naming the step's "Unsubmit" label, while preview runs
        // uncancelled.
        JSONObject out = run("hlcm_psigncomp", ALL + ", \"dataRules\": {\"hlcm/hlcm_psigncomp/unsubmit\": [[\"id\", \"=\", 2]],"
                + " \"hlcm/hlcm_psigncomp/contractpreview\": [[\"id\", \"=\", 2]]}", "1", "",
                "{\"operation\": \"unsubmit\", \"name\": \"Unsubmit\"}, {\"operation\": \"contractpreview\"}");
        assertNull(out.get("errors"));
        assertEquals("unsubmitx contractpreview", ops(out));
        assertEquals("error:您没有“Unsubmit”的数据权限。", notice(out, 0));
        assertEquals(1, out.getJSONArray("notifications").size());
        // The refused unsubmit leaves no trace entry.
        assertFalse(out.getString("trace").contains("unsubmit"));
    }

    @Test
    void confirmedOperationIsPreCheckedRunAndRefreshed() {
        // Answering Yes to the OKCancel confirmation runs preunsubmit, then unsubmit, then a
        // refresh that shows bill status "A".
        JSONObject out = run("1", "",
                "{\"operation\": \"unsubmit\"}, {\"confirm\": \"unsubmit\", \"result\": \"Yes\"}");
        assertNull(out.get("errors"));
        assertEquals("unsubmitx preunsubmit unsubmit refresh", ops(out));
        assertEquals("A", out.getJSONObject("model").getString("billstatus"));
        JSONObject confirm = out.getJSONArray("confirms").getJSONObject(0);
        assertEquals("确定要撤销该数据吗？", confirm.getString("message"));
        assertEquals("OKCancel", confirm.getString("options"));
        assertNull(out.get("notifications"));
        assertTrue(out.getJSONObject("pageCache").isEmpty());
    }

    @Test
    void failedPreCheckShowsItsTextExceptForSubmitEffect() {
        // Both pre-checks fail. Only the unsubmit failure is shown as an error, the submit-effect
        // failure adds no notification, and neither real operation runs.
        String rule = "\"preunsubmit\": [{\"message\": \"already effective\"}], \"presubmiteffect\": [{\"message\": \"x\"}]";
        JSONObject out = run("1", rule,
                "{\"operation\": \"unsubmit\"}, {\"operation\": \"submiteffect\"}");
        assertEquals("unsubmitx preunsubmit submiteffectx presubmiteffect", ops(out));
        assertEquals("error:already effective", notice(out, 0));
        assertEquals(1, out.getJSONArray("notifications").size());
        assertTrue(out.getJSONObject("pageCache").isEmpty());
    }

    @Test
    void paperSubmitEffectAsksForTheUploadThenRuns() {
        // With paper signing (sign way "2"), the upload form opens after the pre-check. Closing it
        // with return data true runs submiteffect.
        JSONObject out = run("2", "",
                "{\"operation\": \"submiteffect\"}, {\"closed\": \"upload\", \"returnData\": true}");
        assertNull(out.get("errors"));
        assertEquals("submiteffectx presubmiteffect submiteffect", ops(out));
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_papersign_attach", form.getString("formId"));
        assertEquals("确认提交并生效", form.getString("caption"));
        assertEquals("Modal", form.getString("showType"));
        assertEquals("600px", form.getString("height"));
        // The upload form receives the record id and its end and signed dates as custom
        // parameters.
        assertEquals("{\"id\":1,\"enddate\":\"2027-12-31\",\"signeddate\":\"2026-12-01\"}",
                form.getJSONObject("customParams").toJSONString());
        assertTrue(out.getJSONObject("pageCache").isEmpty());
    }

    @Test
    void closingTheUploadWithoutConfirmingRunsNothing() {
        // Closing the upload form with no return data stops after precompsign.
        JSONObject out = run("1", "",
                "{\"operation\": \"compsign\"}, {\"closed\": \"upload\"}");
        assertEquals("compsignx precompsign", ops(out));
        assertTrue(out.getJSONObject("pageCache").isEmpty());
    }

    @Test
    void previewReloadsAttachmentsAndOnPaperCheckFormsThePaperPanel() {
        // On the check form with paper signing, both the attachment panel and the paper attachment
        // are refreshed. On the company-sign form, a top contract download refreshes only the
        // attachment panel.
        assertEquals("[\"attachmentpanel\",\"paperattachment\"]", run("hlcm_psigncheck", ALL, "2", "",
                "{\"operation\": \"contractpreview\"}, {\"operation\": \"submit\"}").getString("updated"));
        assertEquals("[\"attachmentpanel\"]", run("2", "",
                "{\"operation\": \"topcontractdownload\"}").getString("updated"));
    }
}
