package kd.hr.hlcm.formplugin.signmgt.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class UploadAttDynamicPluginTest {

    /** The upload dialog of contract 1 (a CON row and an agreement row) opened from parentForm. */
    private static JSONObject upload(String parentForm, String params, String pageCache, String steps) {
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": ["*"]},
                 "store": {"hlcm_contractapplybase": [{"id": 1, "protocoltype": "1", "issignother": true, "entryentity": [
                   {"id": 11, "entrycontracttype": {"id": 5, "group": {"id": 1}}, "texthis": 8},
                   {"id": 12, "entrycontracttype": {"id": 6, "group": {"id": 2}}, "texthis": 9}]}]},
                 "form": {"formId": "hlcm_papersign_attach", "type": "form", "pageId": "up", "pageCache": {%s},
                          "customParams": {%s"signeddate": "2026-12-01", "enddate": "2027-06-30"},
                          "controls": {"paperattachment": {"type": "AttachmentPanel", "data": [{"name": "p.pdf", "url": "/p.pdf"}]}},
                          "parent": {"formId": "%s", "entityId": "hlcm_contractapplybase", "pkId": 1},
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.paper.UploadAttDynamicPlugin"]},
                 "steps": [%s]}
                """.formatted(pageCache, params, parentForm, steps));
    }

    @Test
    void dialogListsTheOtherAgreementsAndTheSignDates() {
        JSONObject out = upload("hlcm_contractapplynew", "\"id\": 1, ", "", "");
        assertNull(out.get("errors"));
        JSONObject row = out.getJSONObject("model").getJSONArray("entryentity").getJSONObject(0);
        assertEquals(6L, row.getJSONObject("contracttype").getLongValue("id"));
        assertEquals("9", row.getString("contractemplate"));
        assertEquals("2026-12-01", out.getJSONObject("model").getString("actualsigndate"));
        assertEquals("2027-06-30", out.getJSONObject("controls").getJSONObject("actualsigndate").getString("maxDate"));
    }

    @Test
    void confirmSavesTheFilesTheAgreementAttachmentAndTheSignDate() {
        JSONObject out = upload("hlcm_contractapplyend", "\"id\": 1, ", "",
                "{\"setValue\": \"entryattachment\", \"value\": \"a.pdf\", \"row\": 0}, {\"operation\": \"confirm\"}");
        JSONObject saved = out.getJSONObject("changed");
        assertEquals("hlcm_psigncomp", saved.getJSONArray("bos_attachment").getJSONObject(0).getString("fbilltype"));
        JSONObject bill = saved.getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals("2026-12-01", bill.getString("actualsigndate"));
        assertEquals("a.pdf", bill.getJSONArray("entryentity").getJSONObject(1).getString("entryattachment"));
        assertTrue(out.getBooleanValue("returnData"));
        assertTrue(out.getBooleanValue("closed"));
    }

    @Test
    void confirmIsRefusedWithoutIdOrWhileUploading() {
        String confirm = "{\"operation\": \"confirm\"}";
        JSONObject noId = upload("hlcm_contractapplyend", "", "", confirm);
        assertEquals("操作失败，请关闭当前页面重新上传附件。", noId.getJSONArray("notifications").getJSONObject(0).getString("text"));
        JSONObject uploading = upload("hlcm_contractapplyend", "\"id\": 1, ", "\"UploadingAttup\": \"[1]\"", confirm);
        assertEquals("tip", uploading.getJSONArray("notifications").getJSONObject(0).getString("kind"));
        assertEquals("{}", uploading.getString("changed"));
        assertFalse(uploading.getBooleanValue("closed"));
    }
}
