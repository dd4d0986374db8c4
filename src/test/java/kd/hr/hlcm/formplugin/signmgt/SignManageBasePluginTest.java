package kd.hr.hlcm.formplugin.signmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;
import kd.hr.hlcm.common.enums.SignTabEnum;

class SignManageBasePluginTest {

    private static final String RECORD = "\"id\": 1, \"businesstype\": \"1\", \"protocoltype\": \"2\", \"handlestatus\": \"2\", \"ermanorg\": 5";

    /** Sign record 1 (RECORD + fields) opened in formId; activity row 21 of the form's tab has processStatus. */
    private static JSONObject open(String formId, String fields, String processStatus, String permissions,
            String params, String steps) {
        SignTabEnum tab = SignTabEnum.getSignEnum(formId);
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": [%s], "dataRules": {"hlcm/hlcm_psigncomplist/2BEGMIB+UGLX": [["ermanorg.id", "=", 5]]}},
                 "store": {"%s": [{%s%s}], "hlcm_activity": [{"id": 21, "activity": %s, "signapply": 1, "processstatus": "%s"}]},
                 "form": {"formId": "%s", "pkId": 1, "status": "VIEW", "customParams": {%s},
                          "parent": {"formId": "hlcm_psigncomplist", "type": "list"},
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.SignManageBasePlugin"]},
                 "steps": [%s]}
                """.formatted(permissions, formId, RECORD, fields, tab.getActivityId(), processStatus, formId, params,
                steps));
    }

    private static JSONObject controls(JSONObject out) {
        return out.getJSONObject("controls");
    }

    private static Boolean visible(JSONObject out, String key) {
        JSONObject control = controls(out).getJSONObject(key);
        return control == null ? null : control.getBoolean("visible");
    }

    private static String notice(JSONObject out) {
        return out.getJSONArray("notifications").getJSONObject(0).getString("text");
    }

    @Test
    void cancelRecordShowsTheOldContractPanelRelabelled() {
        JSONObject out = open("hlcm_psigncomp", ", \"businesstype\": \"4\", \"signway\": \"2\", \"signeddate\": \"2026-01-05\"",
                "0", "\"*\"", "\"showway\": \"hstc\"", "");
        assertNull(out.get("errors"));
        assertEquals("{\"text\":\"解除合同信息\"}", controls(out).getJSONObject("oldcontractpanelap").getString("metadata"));
        assertEquals("合同解除日期", controls(out).getJSONObject("canceldate").getString("caption"));
        assertEquals("解除原因", controls(out).getJSONObject("cancelreasontype").getString("caption"));
        assertEquals("2", out.getJSONObject("model").getString("signwayforcancel"));
        assertFalse(visible(out, "newpanel"));
        assertFalse(visible(out, "titlepanel"));
        assertNull(visible(out, "oldcontractpanelap"));
    }

    @Test
    void newContractShowsRoundedProbationAndAgreementsHideIt() {
        JSONObject contract = open("hlcm_psigncomp", ", \"protocoltype\": \"1\", \"probationperiod\": 2.5, \"probationunit\": \"1\"",
                "0", "\"*\"", "", "");
        assertEquals("3个月", contract.getJSONObject("model").getString("probationperiodunit"));
        assertFalse(visible(contract, "mianconpanelap"));
        JSONObject supplement = open("hlcm_psigncomp", ", \"protocoltype\": \"3\"", "0", "\"*\"", "", "");
        assertFalse(visible(supplement, "probationperiodunit"));
        assertNull(visible(supplement, "mianconpanelap"));
    }

    @Test
    void companySealShowsOnlyWhilePendingWithPermission() {
        JSONObject pending = open("hlcm_psigncomp", "", "0", "\"*\"", "", "");
        assertNull(visible(pending, "compsign"));
        assertNull(visible(pending, "stopsign"));
        assertFalse(visible(pending, "stopinfopanelap"));
        JSONObject processed = open("hlcm_psigncomp", "", "3", "\"*\"", "", "");
        assertFalse(visible(processed, "compsign"));
        assertFalse(visible(processed, "stopsign"));
    }

    @Test
    void buttonsFollowTabStatusAndPermission() {
        String begin = "\"hlcm/hlcm_psignbeginlist/beginsign\"";
        assertNull(visible(open("hlcm_psignbegin", "", "0", begin, "", ""), "beginsign"));
        assertFalse(visible(open("hlcm_psignbegin", "", "1", begin, "", ""), "beginsign"));
        JSONObject noRight = open("hlcm_psignbegin", "", "0", "", "", "");
        assertFalse(visible(noRight, "beginsign"));
        assertFalse(visible(noRight, "stopsign"));
        assertFalse(visible(open("hlcm_psigncheck", "", "0", "", "", ""), "confirmarchive"));
        JSONObject stopped = open("hlcm_psigncomp", ", \"handlestatus\": \"3\"", "0", "\"*\"", "", "");
        assertFalse(visible(stopped, "beginsign"));
        assertFalse(visible(stopped, "confirmarchive"));
        assertTrue(visible(stopped, "stopinfopanelap"));
        assertNull(visible(open("hlcm_psignstop", "", "0", "", "", ""), "stopsign"));
    }

    @Test
    void contractButtonsNeedATemplateFileAndOtherProtocolsHideContractFields() {
        String row = ", \"protocoltype\": \"1\", \"probationperiod\": 0, \"entryentity\": [{\"entrycontracttype\": "
                + "{\"id\": 5, \"group\": {\"id\": 1}}, \"contracttemplate\": {\"id\": 7}%s}]";
        assertTrue(visible(open("hlcm_psigncomp", row.formatted(", \"attachmentfield1\": \"c.pdf\""), "0", "\"*\"", "", ""),
                "templatebtnflex"));
        assertFalse(visible(open("hlcm_psigncomp", row.formatted(""), "0", "\"*\"", "", ""), "templatebtnflex"));
        JSONObject other = open("hlcm_psigncomp", "", "0", "\"*\"", "", "");
        assertFalse(visible(other, "templatebtnflex"));
        assertFalse(visible(other, "empsignstatus"));
        assertTrue(controls(other).getJSONObject("contractsigntemp").getString("metadata").contains("合同签署模板"));
    }

    @Test
    void stopAndBeginAreRefusedWithoutRightsOrWhileTheActivityIsBusy() {
        String stop = "{\"operation\": \"stopsign\"}";
        JSONObject noRight = open("hlcm_psigncomp", "", "0", "", "", stop + ", {\"operation\": \"beginsign\"}");
        assertTrue(notice(noRight).contains("纸质合同待公司盖章"));
        assertTrue(noRight.getJSONArray("operations").getJSONObject(1).getBooleanValue("cancelled"));
        JSONObject outOfRule = open("hlcm_psigncomp", ", \"ermanorg\": 6", "0", "\"hlcm/hlcm_psigncomplist/2BEGMIB+UGLX\"", "", stop);
        assertTrue(notice(outOfRule).contains("数据规则"));
        JSONObject busy = open("hlcm_psigncomp", "", "1", "\"*\"", "\"activity\": 21", stop);
        assertEquals("检测到当前活动状态为处理中，不可终止签署。", notice(busy));
        assertTrue(busy.getJSONArray("operations").getJSONObject(0).getBooleanValue("cancelled"));
    }

    @Test
    void stopSignOpensTheDialogAndReportsSuccess() {
        JSONObject out = open("hlcm_psigncomp", "", "0", "\"*\"", "\"activity\": 21",
                "{\"operation\": \"stopsign\"}, {\"closed\": \"stop\", \"returnData\": \"success\"}");
        JSONObject dialog = out.getJSONArray("forms").getJSONObject(1);
        assertEquals("hlcm_stopsign", dialog.getString("formId"));
        assertEquals("Modal", dialog.getString("showType"));
        assertEquals("{\"id\":1,\"activity\":21}", dialog.getString("customParams"));
        assertEquals("终止签署成功。", notice(out));
        assertEquals("refresh", out.getJSONArray("operations").getJSONObject(1).getString("key"));
    }

    @Test
    void topButtonsDownloadAndPreviewTheMainContract() {
        JSONObject out = open("hlcm_psigncomp", ", \"protocoltype\": \"1\", \"probationperiod\": 0, \"entryentity\": ["
                + "{\"entrycontracttype\": {\"id\": 5, \"group\": {\"id\": 1}}, \"contracttemplate\": {\"id\": 7}, "
                + "\"presigndocurl\": \"/c.pdf\"}]", "0", "\"*\"", "",
                "{\"operation\": \"topcontractdownload\"}, {\"operation\": \"topcontractpreview\"}");
        assertEquals("http://localhost/attachment/download?path=/c.pdf",
                out.getJSONArray("actions").getJSONObject(0).getString("param"));
        assertEquals("http://localhost/attachment/preview?path=/c.pdf", out.getJSONArray("urls").getString(0));
    }
}
