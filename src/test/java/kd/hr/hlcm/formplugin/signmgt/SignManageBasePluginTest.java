/*
 * Drives SignManageBasePlugin through Scenarios.run and checks what it leaves in the returned
 * JSON, read with at(). Each test stores sign record 1 and its activity row 21, then opens the
 * record in VIEW mode under the hlcm_psigncomplist list. It then replays optional steps and checks
 * controls, model values, notifications, opened forms and operations. Both open overloads fill one
 * template; the short one passes no custom params and no steps. ACTIVITY picks the activity code
 * of row 21 from the form id, so a form id outside the map leaves that activity null.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static host.Scenarios.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class SignManageBasePluginTest {

    /**
     * Suffix for the record's fields: its leading comma lets it follow the base fields, and it
     * sets protocoltype to 1 with one entry row (contract type 5 in group 1, template 7). The
     * contract-protocol tests rely on this later protocoltype replacing the base value 2. The %s
     * slot adds fields to that entry row, such as attachmentfield1 or presigndocurl.
     */
    private static final String CON_ROW = ", \"protocoltype\": \"1\", \"probationperiod\": 0, \"entryentity\": [{"
            + "\"entrycontracttype\": {\"id\": 5, \"group\": {\"id\": 1}}, \"contracttemplate\": {\"id\": 7}%s}]";

    /** The sign activity of each record form. */
    private static final Map<String, String> ACTIVITY = Map.of("hlcm_psignbegin", "2001", "hlcm_psigncomp", "2002",
            "hlcm_psigncheck", "2003");

    /** Sign record 1 (+ fields) in formId; its activity row 21 has processStatus. */
    private static JSONObject open(String formId, String fields, String processStatus, String permissions,
            String params, String steps) {
        // Arguments fill in order: permissions, form id (reused through %2$s as the opened
        // formId), extra record fields, activity code, process status, custom params and steps.
        // The extra fields start with a comma so they can override base values such as
        // handlestatus or ermanorg. The data rule lets a user holding only that permission key
        // reach records whose ermanorg is 5.
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": [%s],
                          "dataRules": {"hlcm/hlcm_psigncomplist/2BEGMIB+UGLX": [["ermanorg.id", "=", 5]]}},
                 "store": {"%s": [{"id": 1, "businesstype": "1", "protocoltype": "2", "handlestatus": "2", "ermanorg": 5%s}],
                           "hlcm_activity": [{"id": 21, "activity": %s, "signapply": 1, "processstatus": "%s"}]},
                 "form": {"formId": "%2$s", "pkId": 1, "status": "VIEW", "customParams": {%s},
                          "parent": {"formId": "hlcm_psigncomplist", "type": "list"},
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.SignManageBasePlugin"]},
                 "steps": [%s]}
                """.formatted(permissions, formId, fields, ACTIVITY.get(formId),
                processStatus, params, steps));
    }

    private static JSONObject open(String formId, String fields, String processStatus, String permissions) {
        return open(formId, fields, processStatus, permissions, "", "");
    }

    @Test
    void cancelRecordShowsTheOldContractPanelRelabelled() {
        // A cancel record is business type 4 opened with showway hstc. The old contract panel is
        // relabelled, signway 2 is copied into signwayforcancel, and the title panel is hidden.
        JSONObject out = open("hlcm_psigncomp", ", \"businesstype\": \"4\", \"signway\": \"2\"", "0", "\"*\"",
                "\"showway\": \"hstc\"", "");
        assertEquals("{\"text\":\"解除合同信息\"}", at(out, "controls.oldcontractpanelap.metadata").toString());
        assertEquals("合同解除日期", at(out, "controls.canceldate.caption"));
        assertEquals("解除原因", at(out, "controls.cancelreasontype.caption"));
        assertEquals("2", at(out, "model.signwayforcancel"));
        assertEquals(false, at(out, "controls.titlepanel.visible"));
        // The probation of 2.5 with unit 1 comes out as "3个月", so the fraction is not dropped when
        // the label is built.
        JSONObject contract = open("hlcm_psigncomp", ", \"protocoltype\": \"1\", \"probationperiod\": 2.5, "
                + "\"probationunit\": \"1\"", "0", "\"*\"");
        assertEquals("3个月", at(contract, "model.probationperiodunit"));
    }

    @Test
    void buttonsFollowTabStatusAndPermission() {
        // With process status 0, compsign keeps whatever visibility it had (null means the plugin
        // never set it). Status 3 hides both compsign and stopsign.
        JSONObject pending = open("hlcm_psigncomp", "", "0", "\"*\"");
        assertNull(at(pending, "controls.compsign.visible"));
        assertEquals(false, at(pending, "controls.stopinfopanelap.visible"));
        JSONObject processed = open("hlcm_psigncomp", "", "3", "\"*\"");
        assertEquals(false, at(processed, "controls.compsign.visible"));
        assertEquals(false, at(processed, "controls.stopsign.visible"));
        // On the begin form, this single permission key is enough to keep beginsign untouched.
        // Process status 1 or an empty permission list hides it.
        String begin = "\"hlcm/hlcm_psignbeginlist/beginsign\"";
        assertNull(at(open("hlcm_psignbegin", "", "0", begin), "controls.beginsign.visible"));
        assertEquals(false, at(open("hlcm_psignbegin", "", "1", begin), "controls.beginsign.visible"));
        assertEquals(false, at(open("hlcm_psignbegin", "", "0", ""), "controls.beginsign.visible"));
        assertEquals(false, at(open("hlcm_psigncheck", "", "0", ""), "controls.confirmarchive.visible"));
        // Handle status 3 marks a stopped record: beginsign is hidden and the stop info panel is
        // shown.
        JSONObject stopped = open("hlcm_psigncomp", ", \"handlestatus\": \"3\"", "0", "\"*\"");
        assertEquals(false, at(stopped, "controls.beginsign.visible"));
        assertEquals(true, at(stopped, "controls.stopinfopanelap.visible"));
    }

    @Test
    void contractButtonsNeedATemplateFileAndOtherProtocolsHideContractFields() {
        // The template button flex shows only when the contract entry row carries a file in
        // attachmentfield1; the same row without it hides the flex.
        String file = CON_ROW.formatted(", \"attachmentfield1\": \"c.pdf\"");
        assertEquals(true, at(open("hlcm_psigncomp", file, "0", "\"*\""), "controls.templatebtnflex.visible"));
        assertEquals(false, at(open("hlcm_psigncomp", CON_ROW.formatted(""), "0", "\"*\""), "controls.templatebtnflex.visible"));
        // With the base protocoltype 2 and no entry row, the employee sign status is hidden and
        // contractsigntemp keeps its zh_CN label.
        JSONObject other = open("hlcm_psigncomp", "", "0", "\"*\"");
        assertEquals(false, at(other, "controls.empsignstatus.visible"));
        assertEquals("合同签署模板", at(other, "controls.contractsigntemp.metadata.text.zh_CN"));
    }

    @Test
    void stopAndBeginAreRefusedWithoutRightsOrWhileTheActivityIsBusy() {
        String stop = "{\"operation\": \"stopsign\"}";
        // With no permissions, stopsign only gets a notice, while the following beginsign
        // operation, operations[1], is cancelled. The notice quotes the page name "纸质合同待公司盖章".
        JSONObject noRight = open("hlcm_psigncomp", "", "0", "", "", stop + ", {\"operation\": \"beginsign\"}");
        assertEquals("无“纸质合同待公司盖章”的“终止签署”权限，请联系管理员。", at(noRight, "notifications[0].text"));
        assertEquals(true, at(noRight, "operations[1].cancelled"));
        // The user holds the data-rule permission, but the record's ermanorg is 6 and the rule
        // allows only 5, so the stop is refused with the data-rule message.
        JSONObject outOfRule = open("hlcm_psigncomp", ", \"ermanorg\": 6", "0",
                "\"hlcm/hlcm_psigncomplist/2BEGMIB+UGLX\"", "", stop);
        assertEquals("很抱歉，您没有“终止签署”“纸质合同待公司盖章”的数据规则权限，请联系管理员。", at(outOfRule, "notifications[0].text"));
        // Passing activity 21 in custom params lets the plugin read its process status; status 1
        // (in progress) cancels the stop.
        JSONObject busy = open("hlcm_psigncomp", "", "1", "\"*\"", "\"activity\": 21", stop);
        assertEquals("检测到当前活动状态为处理中，不可终止签署。", at(busy, "notifications[0].text"));
        assertEquals(true, at(busy, "operations[0].cancelled"));
    }

    @Test
    void stopSignOpensTheDialogAndReportsSuccess() {
        // stopsign opens hlcm_stopsign as forms[1], carrying the record id and activity id.
        // Closing it with returnData "success" shows the success notice and queues a refresh.
        JSONObject out = open("hlcm_psigncomp", "", "0", "\"*\"", "\"activity\": 21",
                "{\"operation\": \"stopsign\"}, {\"closed\": \"stop\", \"returnData\": \"success\"}");
        assertEquals("hlcm_stopsign", at(out, "forms[1].formId"));
        assertEquals("{\"id\":1,\"activity\":21}", at(out, "forms[1].customParams").toString());
        assertEquals("终止签署成功。", at(out, "notifications[0].text"));
        assertEquals("refresh", at(out, "operations[1].key"));
    }

    @Test
    void topButtonsDownloadAndPreviewTheMainContract() {
        // The entry row's presigndocurl becomes the path query of the download action and of the
        // preview URL, both under the host's base URL.
        JSONObject out = open("hlcm_psigncomp", CON_ROW.formatted(", \"presigndocurl\": \"/c.pdf\""), "0", "\"*\"", "",
                "{\"operation\": \"topcontractdownload\"}, {\"operation\": \"topcontractpreview\"}");
        assertEquals("http://localhost/attachment/download?path=/c.pdf", at(out, "actions[0].param"));
        assertEquals("http://localhost/attachment/preview?path=/c.pdf", at(out, "urls[0]"));
    }
}
