/*
 * Tests the mobile sign-summary page of bill 1: which panels, labels and buttons it shows for each
 * business status and row count, and where the tosign and viewcontract operations lead. Each test
 * opens the page through MobilePages with rows built by row, may run an operation, and reads back
 * control properties, opened forms, URLs and notifications.
 */
package kd.hr.hlcm.formplugin.mobile;

import static kd.hr.hlcm.formplugin.mobile.MobilePages.note;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class SignContractInfoPluginTest {

    private static final String SIGN = "{'operation': 'tosign'}";

    private static String row(String no, String status) {
        // isdone is true exactly when the status is '1'; every row has id 11 unless the caller
        // rewrites it.
        return "{'id': 11, 'contractno': '%s', 'entryempsignstatus': '%s', 'presigndocurl': '/c/1.pdf', 'isdone': %s}"
                .formatted(no, status, status.equals("1"));
    }

    /** fields: a bare business status, or bill fields. */
    private static JSONObject open(String fields, String rows, String steps) {
        // A one-character argument is taken as a bare business status, and anything longer is used
        // as bill fields as it stands.
        return MobilePages.open(100, "hlcm_signcontractinfo SignContractInfoPlugin", "'id': '1'",
                fields.length() == 1 ? "'businessstatus': '" + fields + "'" : fields, rows, steps);
    }

    private static Object get(JSONObject out, String key, String property) {
        JSONObject control = out.getJSONObject("controls").getJSONObject(key);
        // A control the page never touched yields null, so tests can assert that it is absent.
        return control == null ? null : control.get(property);
    }

    private static Object shown(JSONObject out, String key) {
        return get(out, key, "visible");
    }

    private static String url(JSONObject out) {
        return out.getJSONArray("urls").getString(0);
    }

    @Test
    void showsTheSummaryOfOneContract() {
        // One row in status 0 shows the single-contract panel and hides the list; count reads 1,
        // the period of 2.95 shows as 2.9, unit '1' shows as 年, and the address shows as '-'.
        JSONObject out = open("'businessstatus': '3', 'enddate': '2028-12-31', 'period': 2.95", row("EC1", "0"), "");
        assertEquals(true, shown(out, "flexpanelap1"));
        assertEquals(false, shown(out, "flexpanelap81"));
        String labels = "";
        for (String key : new String[]{"count", "cardtype", "enddate", "periodunit", "period", "address"}) {
            labels += get(out, key, "text") + " ";
        }
        assertEquals("1 ID card 2028-12-31 年 2.9 - ", labels);
    }

    @Test
    void severalFilesShowTheContractListAndAnOpenTermNoPeriod() {
        // A second row switches the page to the contract list, embedded in flexpanelap81 with
        // isToSign set; the period unit is hidden and the period reads '-'.
        JSONObject out = open("3", row("EC1", "1") + ", {'id': 12}", "");
        assertEquals("待签署劳动合同和协议", out.getString("caption"));
        assertEquals("1", get(out, "count", "text"));
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_contractinformation flexpanelap81", form.getString("formId") + " " + form.getString("targetKey"));
        assertEquals("{\"id\":1,\"isToSign\":\"true\"}", form.getJSONObject("customParams").toJSONString());
        assertEquals(false, shown(out, "periodunit"));
        assertEquals("-", get(out, "period", "text"));
    }

    @Test
    void buttonsAndSignedFilesFollowTheStatus() {
        // A pending bill with business type 4 shows tosign but hides viewcontract and
        // flexpanelap21.
        JSONObject psign = open("'businessstatus': '3', 'businesstype': '4'", row("EC1", "0"), "");
        assertEquals(true, shown(psign, "tosign"));
        assertEquals(false, shown(psign, "viewcontract"));
        assertEquals(false, shown(psign, "flexpanelap21"));
        // Status 2 with a row that has no contract number also shows tosign.
        assertEquals(true, shown(open("2", row("", "0"), ""), "tosign"));
        // A status 7 bill with a signed row shows viewcontract and lists the signed attachment
        // s.pdf; in status 6 neither appears.
        JSONObject done = open("7", row("EC3", "1"), "");
        assertEquals(true, shown(done, "viewcontract"));
        assertTrue(get(done, "attachmentpanelap", "attachments").toString().contains("s.pdf"));
        JSONObject stopped = open("6", row("EC3", "1"), "");
        assertEquals(false, shown(stopped, "viewcontract"));
        assertNull(get(stopped, "attachmentpanelap", "attachments"));
        // With no entry rows, the page reports a system error and hides tosign.
        JSONObject noRows = open("3", "", "");
        assertEquals("系统异常，请联系系统管理员。", note(noRows));
        assertEquals(false, shown(noRows, "tosign"));
    }

    @Test
    void tosignOpensTheHandSignPageOfAnAuthenticatedSingleContract() {
        // EC1 is authenticated and is the only row, so tosign leads to the hand-sign URL for it.
        assertEquals("http://localhost/esign/handsign?contractno=EC1", url(open("3", row("EC1", "0"), SIGN)));
    }

    @Test
    void tosignBranchesOnAPendingBill() {
        // EC3 is signed at the service and its row is done, so tosign only notes this and shows
        // viewcontract.
        JSONObject signed = open("3", row("EC3", "1"), SIGN);
        assertEquals("您已完成签署，无需重复签署。", note(signed));
        assertEquals(true, shown(signed, "viewcontract"));
        // EC3 is signed at the service while its row is still status 0, so no URL opens.
        assertNull(open("3", row("EC3", "0"), SIGN).get("urls"));
        // An unknown contract number shows the e-signature service's own error text.
        assertEquals("Contract EC9 not found at the e-signature service.", note(open("3", row("EC9", "0"), SIGN)));
        // batch signing: not authenticated, new contract, several files
        String batch = "http://localhost/esign/batchsign?contractnos=";
        // EC2 isn't authenticated, so it goes to batch signing.
        assertEquals(batch + "EC2", url(open("3", row("EC2", "0"), SIGN)));
        // A row with no contract number gets one created and stored on the bill, and the batch URL
        // carries that number.
        JSONObject created = open("3", row("", "0"), SIGN);
        JSONObject bill = created.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals(batch + bill.getJSONArray("entryentity").getJSONObject(0).getString("contractno"), url(created));
        // The second row is a signed EC3 with id 12, so only the unsigned EC1 goes into the batch
        // URL.
        String twoRows = row("EC1", "0") + ", " + row("EC3", "1").replace("11", "12");
        assertEquals(batch + "EC1", url(open("3", twoRows, SIGN)));
    }

    @Test
    void tosignInOtherStatuses() {
        String notes = "";
        for (String status : new String[]{"2", "6", "4"}) {
            // Collects each status's notification kind, text and operation count; statuses 6 and 4
            // record two operations, against one for status 2, and their notes say that the page
            // is refreshing.
            JSONObject out = open(status, row("EC1", "0"), SIGN);
            notes += out.getJSONArray("notifications").getJSONObject(0).getString("kind") + " " + note(out) + " "
                    + out.getJSONArray("operations").size() + "|";
        }
        assertEquals("error 数据处理中，请稍后重试。 1|error 您的签署流程已终止，请联系HR进行处理，页面刷新中。 2|"
                + "tip 您的签署流程状态已更新，页面刷新中。 2|", notes);
    }

    @Test
    void viewcontractOpensTheSignedDocument() {
        // viewcontract on a completed bill opens a download URL for the row's presigndocurl.
        JSONObject out = open("7", row("EC3", "1"), "{'operation': 'viewcontract'}");
        assertEquals("http://localhost/attachment/download?path=/c/1.pdf", url(out));
    }
}
