package kd.hr.hlcm.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class SignContractInfoPluginTest {

    private static final String ROW = "{\"id\": 11, \"contractno\": \"%s\", \"entryempsignstatus\": \"%s\", \"presigndocurl\": \"/c/1.pdf\", \"isdone\": %s}";

    private static String row(String contractNo, String signStatus, boolean done) {
        return ROW.formatted(contractNo, signStatus, done);
    }

    /** Bill 1 of user 100 with the given fields and rows; contracts at the provider: EC1 authenticated, EC2 not, EC3 signed. */
    private static JSONObject open(String fields, String rows, String steps) {
        return Scenarios.run("""
                {"user": {"id": 100},
                 "store": {"bos_user": [{"id": 100, "number": "E001"}],
                   "hlcm_contractapplybase": [{"id": 1, "empnumber": "E001", "empname": "Li", "cardtype": {"id": 1, "name": "ID card"},
                     "periodtype": {"id": 1, "name": "Fixed"}, "startdate": "2026-01-01", "periodunit": "1",
                     "actualsigncompany": {"id": 5, "name": "ACME"}, %s, "entryentity": [%s]}],
                   "hrcs_econtract": [{"contractno": "EC1", "authstatus": true}, {"contractno": "EC2"},
                     {"contractno": "EC3", "authstatus": true, "signstatus": true}],
                   "bos_attachment": [{"fbilltype": "hlcm_signattachment", "finterid": "1", "fattachmentname": "s.pdf", "ffileid": "/s.pdf"}]},
                 "form": {"formId": "hlcm_signcontractinfo", "type": "mobile", "customParams": {"id": "1"},
                          "plugins": ["kd.hr.hlcm.formplugin.mobile.SignContractInfoPlugin"]},
                 "steps": [%s]}
                """.formatted(fields, rows, steps));
    }

    private static JSONObject control(JSONObject out, String key) {
        JSONObject controls = out.getJSONObject("controls");
        return controls.containsKey(key) ? controls.getJSONObject(key) : new JSONObject();
    }

    private static String text(JSONObject out) {
        return out.getJSONArray("notifications").getJSONObject(0).getString("text");
    }

    @Test
    void showsTheSummaryOfOneContract() {
        JSONObject out = open("\"businessstatus\": \"3\", \"enddate\": \"2028-12-31\", \"period\": 2.95", row("EC1", "0", false), "");
        assertNull(out.get("errors"));
        assertNull(out.get("caption"));
        assertTrue(control(out, "flexpanelap1").getBooleanValue("visible"));
        assertFalse(control(out, "flexpanelap81").getBooleanValue("visible"));
        assertEquals("1", control(out, "count").getString("text"));
        assertEquals("ACME", control(out, "actualsigncompany").getString("text"));
        assertEquals("-", control(out, "unifiedcode").getString("text"));
        assertEquals("ID card", control(out, "cardtype").getString("text"));
        assertEquals("2028-12-31", control(out, "enddate").getString("text"));
        assertEquals("年", control(out, "periodunit").getString("text"));
        assertEquals("2.9", control(out, "period").getString("text"));
    }

    @Test
    void severalFilesShowTheContractListAndAnOpenTermNoPeriod() {
        JSONObject out = open("\"businessstatus\": \"3\"", row("EC1", "1", false) + ", {\"id\": 12}", "");
        assertEquals("待签署劳动合同和协议", out.getString("caption"));
        assertFalse(control(out, "flexpanelap1").getBooleanValue("visible"));
        assertEquals("1", control(out, "count").getString("text"));
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_contractinformation", form.getString("formId"));
        assertEquals("flexpanelap81", form.getString("targetKey"));
        assertEquals(1, form.getJSONObject("customParams").get("id"));
        assertEquals("true", form.getJSONObject("customParams").get("isToSign"));
        assertFalse(control(out, "periodunit").getBooleanValue("visible"));
        assertEquals("-", control(out, "period").getString("text"));
    }

    @Test
    void buttonsAndSignedFilesFollowTheStatus() {
        JSONObject psign = open("\"businessstatus\": \"3\", \"businesstype\": \"4\"", row("EC1", "0", false), "");
        assertTrue(control(psign, "tosign").getBooleanValue("visible"));
        assertFalse(control(psign, "viewcontract").getBooleanValue("visible"));
        assertFalse(control(psign, "flexpanelap21").getBooleanValue("visible"));
        assertTrue(control(open("\"businessstatus\": \"2\"", row("", "0", false), ""), "tosign").getBooleanValue("visible"));
        JSONObject done = open("\"businessstatus\": \"7\"", row("EC3", "1", true), "");
        assertFalse(control(done, "tosign").getBooleanValue("visible"));
        assertTrue(control(done, "viewcontract").getBooleanValue("visible"));
        assertEquals("s.pdf", control(done, "attachmentpanelap").getJSONArray("attachments").getJSONObject(0).getString("name"));
        JSONObject stopped = open("\"businessstatus\": \"6\"", row("EC3", "1", true), "");
        assertFalse(control(stopped, "viewcontract").getBooleanValue("visible"));
        assertFalse(control(stopped, "attachmentpanelap").getBooleanValue("visible"));
        assertNull(control(stopped, "attachmentpanelap").get("attachments"));
    }

    @Test
    void tosignOpensTheHandSignPageOfAnAuthenticatedSingleContract() {
        JSONObject out = open("\"businessstatus\": \"3\"", row("EC1", "0", false), "{\"operation\": \"tosign\"}");
        assertEquals("http://localhost/esign/handsign?contractno=EC1", out.getJSONArray("urls").getString(0));
    }

    @Test
    void tosignOnAPendingBill() {
        String tosign = "{\"operation\": \"tosign\"}";
        JSONObject signed = open("\"businessstatus\": \"3\"", row("EC3", "1", false), tosign);
        assertEquals("您已完成签署，无需重复签署。", text(signed));
        assertTrue(control(signed, "viewcontract").getBooleanValue("visible"));
        assertNull(open("\"businessstatus\": \"3\"", row("EC3", "0", false), tosign).get("urls"));
        assertEquals("Contract EC9 not found at the e-signature service.",
                text(open("\"businessstatus\": \"3\"", row("EC9", "0", false), tosign)));
        // not authenticated, a new contract, several files: batch signing of the unsigned contracts
        assertEquals("http://localhost/esign/batchsign?contractnos=EC2",
                open("\"businessstatus\": \"3\"", row("EC2", "0", false), tosign).getJSONArray("urls").getString(0));
        JSONObject created = open("\"businessstatus\": \"3\"", row("", "0", false), tosign);
        String no = created.getJSONObject("changed").getJSONArray("hrcs_econtract").getJSONObject(0).getString("contractno");
        assertEquals("http://localhost/esign/batchsign?contractnos=" + no, created.getJSONArray("urls").getString(0));
        assertEquals(no, created.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0)
                .getJSONArray("entryentity").getJSONObject(0).getString("contractno"));
        assertEquals("http://localhost/esign/batchsign?contractnos=EC1",
                open("\"businessstatus\": \"3\"", row("EC1", "0", false) + ", " + row("EC3", "1", false).replace("11", "12"),
                        tosign).getJSONArray("urls").getString(0));
    }

    @Test
    void tosignInOtherStatuses() {
        String tosign = "{\"operation\": \"tosign\"}";
        assertEquals("数据处理中，请稍后重试。", text(open("\"businessstatus\": \"2\"", row("EC1", "0", false), tosign)));
        JSONObject stopped = open("\"businessstatus\": \"6\"", row("EC1", "0", false), tosign);
        assertEquals("您的签署流程已终止，请联系HR进行处理，页面刷新中。", text(stopped));
        assertEquals("refresh", stopped.getJSONArray("operations").getJSONObject(1).getString("key"));
        JSONObject other = open("\"businessstatus\": \"4\"", row("EC1", "0", false), tosign);
        assertEquals("tip", other.getJSONArray("notifications").getJSONObject(0).getString("kind"));
        assertEquals("refresh", other.getJSONArray("operations").getJSONObject(1).getString("key"));
    }

    @Test
    void viewcontractOpensTheSignedDocument() {
        JSONObject out = open("\"businessstatus\": \"7\"", row("EC3", "1", true), "{\"operation\": \"viewcontract\"}");
        assertEquals("http://localhost/attachment/download?path=/c/1.pdf", out.getJSONArray("urls").getString(0));
        assertEquals("/s.pdf", control(out, "attachmentpanelap").getJSONArray("attachments").getJSONObject(0).getString("url"));
    }
}
