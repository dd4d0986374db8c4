/*
 * Tests UploadAttDynamicPlugin, the dialog for uploading signed paper files of contract 1.
 * upload() stores the contract under the parent form id with a contract row (group 1, template
 * history 8) and an agreement row (group 2, history 9). It also stores optional temp files, an
 * attachment panel already holding one temp-file URL, custom params with the sign and end dates,
 * and an optional page cache. Tests read the model, the changed records, notifications and the
 * close result.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import static host.Scenarios.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class UploadAttDynamicPluginTest {

    /** The upload dialog of contract 1 (a CON row, an agreement row) stored and opened under parentForm; files: temp files. */
    private static JSONObject upload(String files, String parentForm, String params, String pageCache, String steps) {
        // Plain %s slots take files, page cache, params, parent form id and steps in turn, while
        // %4$s reuses the parent form id as the store key. The params string must end with ", "
        // because it is followed directly by "signeddate".
        return Scenarios.run("""
                {"store": {"bos_file": [%s],
                  "%4$s": [{"id": 1, "protocoltype": "1", "issignother": true, "entryentity": [
                   {"id": 11, "entrycontracttype": {"id": 5, "group": {"id": 1}}, "texthis": 8},
                   {"id": 12, "entrycontracttype": {"id": 6, "group": {"id": 2}}, "texthis": 9}]}]},
                 "form": {"formId": "hlcm_papersign_attach", "type": "form", "pageId": "up", "pageCache": {%s},
                          "customParams": {%s"signeddate": "2026-12-01", "enddate": "2027-06-30"},
                          "controls": {"paperattachment": {"type": "AttachmentPanel", "data": [{"name": "p.pdf",
                                       "url": "http://localhost/tempfile/1/p.pdf"}]}},
                          "parent": {"formId": "%s", "entityId": "hlcm_contractapplybase", "pkId": 1},
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.paper.UploadAttDynamicPlugin"]},
                 "steps": [%s]}
                """.formatted(files, pageCache, params, parentForm, steps));
    }

    @Test
    void dialogListsTheOtherAgreementsAndTheSignDates() {
        // Only the agreement row (group 2) is listed: contract type 6, with its template taken
        // from texthis 9. The actual sign date defaults to signeddate and is capped at enddate.
        JSONObject out = upload("", "hlcm_contractapplynew", "\"id\": 1, ", "", "");
        assertEquals(6, at(out, "model.entryentity[0].contracttype.id"));
        assertEquals(9, at(out, "model.entryentity[0].contractemplate"));
        assertEquals("2026-12-01", at(out, "model.actualsigndate"));
        assertEquals("2027-06-30", at(out, "controls.actualsigndate.maxDate"));
    }

    @Test
    void confirmSavesTheFilesTheAgreementAttachmentAndTheSignDate() {
        // The temp file's path matches the panel's URL, so confirm can save it as an attachment
        // tagged with bill type hlcm_psigncomp. The attachment set on dialog row 0 lands on stored
        // row 1, the agreement row, alongside the actual sign date.
        JSONObject out = upload("{\"path\": \"/tempfile/1/p.pdf\", \"content\": \"pdf\"}", "hlcm_contractapplyend",
                "\"id\": 1, ", "",
                "{\"setValue\": \"entryattachment\", \"value\": \"a.pdf\", \"row\": 0}, {\"operation\": \"confirm\"}");
        assertEquals("hlcm_psigncomp", at(out, "changed.bos_attachment[0].fbilltype"));
        assertEquals("2026-12-01", at(out, "changed.hlcm_contractapplybase[0].actualsigndate"));
        assertEquals("a.pdf", at(out, "changed.hlcm_contractapplybase[0].entryentity[1].entryattachment"));
        assertEquals(true, out.get("returnData"));
        assertEquals(true, out.get("closed"));
    }

    @Test
    void confirmIsRefusedWithoutIdWhileUploadingOrWhenTheTempFileIsGone() {
        String confirm = "{\"operation\": \"confirm\"}";
        // Without an id in custom params, confirm is refused and nothing is written.
        JSONObject noId = upload("{\"path\": \"/tempfile/1/p.pdf\", \"content\": \"pdf\"}", "hlcm_contractapplyend", "", "",
                confirm);
        assertEquals("操作失败，请关闭当前页面重新上传附件。", at(noId, "notifications[0].text"));
        assertEquals("{}", noId.getString("changed"));
        // With no bos_file behind the panel's temp URL, confirm fails with the same message and
        // writes nothing.
        JSONObject gone = upload("", "hlcm_contractapplyend", "\"id\": 1, ", "", confirm);
        assertEquals("操作失败，请关闭当前页面重新上传附件。", at(gone, "notifications[0].text"));
        assertEquals("{}", gone.getString("changed"));
        // A non-empty uploading entry in the page cache gives only a tip; nothing is saved and the
        // dialog stays open.
        JSONObject uploading = upload("", "hlcm_contractapplyend", "\"id\": 1, ", "\"UploadingAttup\": \"[1]\"", confirm);
        assertEquals("tip", at(uploading, "notifications[0].kind"));
        assertEquals("{}", uploading.getString("changed"));
        assertNull(uploading.get("closed"));
    }
}
