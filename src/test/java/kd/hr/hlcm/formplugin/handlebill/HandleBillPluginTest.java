/*
 * Opens bill 1 in the contract handle form through HandleBillPlugin and checks the title, header
 * form, field visibility, row files, the activity list and the contract file actions. open builds
 * one scenario from a stored new-contract application, activity rows, SLA records and an
 * attachment belonging to template 8. It then plays the steps and fails on any host error.
 * Visibility is read through control: a null "visible" means the plugin never touched that
 * control, while false means it hid it. Dates are built relative to today with day, so the
 * remaining-time checks use patterns instead of fixed text.
 */
package kd.hr.hlcm.formplugin.handlebill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import host.Scenarios;

class HandleBillPluginTest {

    /**
     * Protocol type "1" with business type "1", the pair that the plain cases start from and that
     * is titled as a new contract.
     */
    private static final String CON_NEW = "\"protocoltype\": \"1\", \"businesstype\": \"1\"";

    /** Opens bill 1 (saved as a new-contract application, with the given fields) as the handle bill over activity rows
     *  and SLA records, then plays the steps. */
    private static JSONObject open(String bill, String activities, String slas, String steps) {
        // Slots: extra bill fields, activity rows, SLA records and steps. The bill list control
        // billlistap lists hlcm_activity, and template 8 owns the attachment tpl.docx used by the
        // row-file case.
        JSONObject out = Scenarios.run("""
                {"store": {"hlcm_contractapplynew": [{"id": 1, "empname": "Li Lei", "probationperiod": 3,
                             "probationunit": "1", %s}],
                           "hlcm_activity": [%s], "hssc_tasksla": [%s],
                           "bos_attachment": [{"fbilltype": "hlcm_contracttemplate", "finterid": "8", "fattachmentname": "tpl.docx"}]},
                 "form": {"formId": "hlcm_contractapplyhandle", "pkId": 1,
                          "plugins": ["kd.hr.hlcm.formplugin.handlebill.HandleBillPlugin"],
                          "controls": {"billlistap": {"type": "BillList", "billFormId": "hlcm_activity"}}},
                 "steps": [%s]}
                """.formatted(bill, activities, slas, steps));
        assertNull(out.get("errors"));
        return out;
    }

    private static JSONObject open(String bill) {
        return open(bill, "", "", "");
    }

    private static JSONObject control(JSONObject out, String key) {
        JSONObject control = out.getJSONObject("controls").getJSONObject(key);
        // An absent control becomes an empty object, so get("visible") yields null instead of
        // throwing.
        return control == null ? new JSONObject() : control;
    }

    private static String day(int plus) {
        // ISO date string shifted from today, e.g. day(-1) is yesterday, in the form the store
        // date fields take.
        return LocalDate.now().plusDays(plus).toString();
    }

    @Test
    void titlesTheBillAndShowsItsHeader() {
        JSONObject out = open(CON_NEW);
        // The title joins the bill label with the employee name. The probation text joins period 3
        // with the label of unit "1".
        assertEquals("合同新签办理单-Li Lei", out.getString("title"));
        assertEquals("3个月", out.getJSONObject("model").getString("probationperiodunit"));
        JSONObject head = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_billheadview", head.getString("formId"));
        // The embedded header view is told to use head type "2".
        assertEquals("2", head.getJSONObject("customParams").getJSONObject("data").getString("headtype"));
        assertEquals(false, control(out, "oldcontractpanelap").get("visible"));
        assertEquals(false, control(out, "renewcount").get("visible"));
        // A new contract leaves the reason caption and the template panel untouched.
        assertNull(control(out, "cancelreasontype").get("caption"));
        assertNull(control(out, "contractsigntemppanelap").get("visible"));
    }

    @ParameterizedTest
    @CsvSource({"1,2,tosignpanelap1 probationstartdate,renewcount", "1,3,newfield09 renewcount,contractinfonewpanel",
            "3,1,contractinfonewpanel probationenddate renewcount contractsigntemppanelap,tosignpanelap1",
            "4,1,probationperiodunit renewcount issignother,newfield09",
            "3,4,tosignpanelap1 tabpageap1 flexpanelap2 contractremark,probationstartdate"})
    void eachProtocolAndBusinessPairHidesItsFields(String protocol, String business, String hidden, String untouched) {
        JSONObject out = open("\"protocoltype\": \"%s\", \"businesstype\": \"%s\"".formatted(protocol, business));
        for (String key : hidden.split(" ")) {
            assertEquals(false, control(out, key).get("visible"), key);
        }
        assertNull(control(out, untouched).get("visible"));
    }

    @Test
    void cancelAndStopRelabelReasonAndDate() {
        // Business types 4 and 5 relabel the reason and date fields with different captions. A
        // zero probation period prints "-" in place of the number.
        JSONObject out = open("\"protocoltype\": \"1\", \"businesstype\": \"4\", \"probationperiod\": 0");
        assertEquals("解除原因", control(out, "cancelreasontype").getString("caption"));
        assertEquals("解除日期", control(out, "canceldate").getString("caption"));
        assertEquals("-个月", out.getJSONObject("model").getString("probationperiodunit"));
        out = open("\"protocoltype\": \"1\", \"businesstype\": \"5\"");
        assertEquals("终止原因", control(out, "cancelreasontype").getString("caption"));
        assertEquals("终止日期", control(out, "canceldate").getString("caption"));
    }

    @Test
    void showsTerminateWhileInProcessAndWorkflowPanel() {
        // In handle status 2 with a workflow, the terminate button and the second panel show and
        // the first panel is hidden. Status 3 without the workflow flag flips all three.
        JSONObject out = open(CON_NEW + ", \"handlestatus\": \"2\", \"isexistsworkflow\": true");
        assertTrue(control(out, "bar_terminate").getBooleanValue("visible"));
        assertEquals(false, control(out, "flexpanelap").get("visible"));
        assertTrue(control(out, "flexpanelap8").getBooleanValue("visible"));
        out = open(CON_NEW + ", \"handlestatus\": \"3\"");
        assertEquals(false, control(out, "bar_terminate").get("visible"));
        assertTrue(control(out, "flexpanelap").getBooleanValue("visible"));
        assertEquals(false, control(out, "flexpanelap8").get("visible"));
    }

    @ParameterizedTest
    @CsvSource({"2,2,C,true", "4,2,C,false", "2,1,C,false", "2,2,B,false"})
    void archiveNeedsCompleteSignApprovedBillAndNotArchived(String handle, String sign, String bill, boolean shown) {
        // Only handle status 2, sign status 2 and bill status C together show the archive button.
        // Each other row changes one of the three and hides it.
        JSONObject out = open(CON_NEW + ", \"handlestatus\": \"%s\", \"signstatus\": \"%s\", \"billstatus\": \"%s\""
                .formatted(handle, sign, bill));
        assertEquals(shown, control(out, "bar_file").getBooleanValue("visible"));
    }

    @Test
    void namesEachRowsFileAndShowsItsButtonsOnlyWithOne() {
        // Four rows: template 7 with a pre-sign document path, templates 8 and 9 without one, and
        // an empty row. The steps ask for the operation-column cells of rows 0, 2 and 3.
        JSONObject out = open(CON_NEW + ", \"entryentity\": [{\"contracttemplate\": {\"id\": 7}, \"presigndocurl\": \"/f/a/c.pdf\"},"
                + "{\"contracttemplate\": {\"id\": 8}}, {\"contracttemplate\": {\"id\": 9}}, {}]", "", "",
                "{\"packageData\": \"operationcolumnap\", \"row\": 0}, {\"packageData\": \"operationcolumnap\", \"row\": 2},"
                        + "{\"packageData\": \"operationcolumnap\", \"row\": 3}");
        JSONArray rows = out.getJSONObject("model").getJSONArray("entryentity");
        // The file name is the last segment of the document path. Without a path, it comes from
        // the template's attachment; a template with no attachment leaves the field empty.
        assertEquals("c.pdf", rows.getJSONObject(0).getString("attachmentfield1"));
        assertEquals("tpl.docx", rows.getJSONObject(1).getString("attachmentfield1"));
        assertNull(rows.getJSONObject(2).get("attachmentfield1"));
        JSONArray cells = out.getJSONArray("packageData");
        // Row 0, which has a file, shows its second button. Rows 2 and 3, which have no file, hide
        // their first.
        assertTrue(cells.getJSONObject(0).getJSONArray("formatValue").getJSONObject(1).getBooleanValue("visible"));
        assertEquals(false, cells.getJSONObject(1).getJSONArray("formatValue").getJSONObject(0).get("visible"));
        assertEquals(false, cells.getJSONObject(2).getJSONArray("formatValue").getJSONObject(0).get("visible"));
    }

    @Test
    void listsTheBillsActivitiesWithProgressAndWarnings() {
        // Six activities: five on bill 1, due 3 days ahead, 1 day past, 1 day ahead, 4 days ahead
        // and with no deadline, plus one on bill 2 that the list filter drops.
        JSONObject out = open(CON_NEW, """
                {"id": 21, "signapply": 1, "deadline": "%s", "activityins": {"id": 31, "taskstatus": "1"}},
                {"id": 22, "signapply": 1, "deadline": "%s", "activityins": {"id": 32, "taskstatus": "2"}},
                {"id": 23, "signapply": 1, "deadline": "%s", "activityins": {"id": 33, "taskstatus": "3"}},
                {"id": 24, "signapply": 1, "deadline": "%s", "activityins": {"id": 34, "taskstatus": "1"}},
                {"id": 25, "signapply": 1, "activityins": {"id": 35}},
                {"id": 26, "signapply": 2, "deadline": "%1$s", "activityins": {"id": 36, "taskstatus": "1"}}
                """.formatted(day(3), day(-1), day(1), day(4)), "", "");
        JSONObject list = control(out, "billlistap");
        assertEquals("signapply = 1", list.getJSONArray("filters").getString(0));
        // Progress counts the one finished activity (task status "2") over the five listed.
        assertEquals("1/5", out.getJSONObject("model").getString("completionschedule"));
        assertEquals(1, out.getJSONObject("model").getIntValue("earlywarnactivitynum"));
        JSONArray rows = list.getJSONArray("rows");
        // Remaining time is shown as days plus hours. A deadline dated three days ahead shows 2
        // days and some hours, and four days ahead shows 3 days. The finished row and the row
        // without a deadline show "-".
        assertTrue(rows.getJSONObject(0).getString("remaindays").matches("2天\\d+小时"));
        assertEquals("-", rows.getJSONObject(1).getString("remaindays"));
        assertTrue(rows.getJSONObject(3).getString("remaindays").matches("3天\\d+小时"));
        assertEquals("-", rows.getJSONObject(4).getString("remaindays"));
        // Task statuses 1, 2, 3 and a missing status map to the in-process, finished, terminated
        // and not-started labels. The stage is "1" for the running row and "0" for the row without
        // a status.
        assertEquals("1 处理中 已完成 已终止 处理中 未开始 0", String.join(" ", rows.getJSONObject(0).getString("activitystage"),
                rows.getJSONObject(0).getString("activitystatus"), rows.getJSONObject(1).getString("activitystatus"),
                rows.getJSONObject(2).getString("activitystatus"), rows.getJSONObject(3).getString("activitystatus"),
                rows.getJSONObject(4).getString("activitystatus"), rows.getJSONObject(4).getString("activitystage")));
        // Only the row due in three days is coloured red and counted as the early warning. The row
        // due in four days is not, and neither is the terminated row due tomorrow.
        JSONArray styles = list.getJSONArray("cellStyles");
        assertEquals("{\"fieldKey\":\"remaindays\",\"foreColor\":\"#F00\",\"row\":0}", styles.getString(0));
        assertEquals(1, styles.stream().filter(style -> style.toString().contains("#F00")).count());
    }

    @Test
    void slaTimesReplaceTheRowsOwnAndAnEmptyListShowsNoProgress() {
        // Activity 31 has its own deadline 9 days ahead and a creation date 5 days back. Its SLA
        // record (created today, 48 hours) replaces both, giving a deadline two days ahead.
        // Activity 32's 24-hour SLA gives a deadline of tomorrow.
        JSONObject out = open(CON_NEW, """
                {"id": 21, "signapply": 1, "deadline": "%s", "activityins": {"id": 31, "taskstatus": "1", "createtime": "%2$s"}},
                {"id": 22, "signapply": 1, "deadline": "%2$s", "activityins": {"id": 32, "taskstatus": "2"}}
                """.formatted(day(9), day(-5)), """
                {"task": 31, "createtime": "%s", "slahours": 48}, {"task": 32, "createtime": "%1$s", "slahours": 24}
                """.formatted(day(0)), "");
        JSONArray rows = control(out, "billlistap").getJSONArray("rows");
        assertEquals(day(2), rows.getJSONObject(0).getString("deadline"));
        assertEquals(day(0), rows.getJSONObject(0).getJSONObject("activityins").getString("createtime"));
        // With SLA times, the remaining time is a one-decimal number of days, here at most 2.0.
        assertTrue(rows.getJSONObject(0).getString("remaindays").matches("[01]\\.\\d|2\\.0"));
        assertEquals(day(1), rows.getJSONObject(1).getString("deadline"));
        // Activity 32 is finished, so its SLA deadline still shows no remaining time.
        assertEquals("-", rows.getJSONObject(1).getString("remaindays"));
        assertEquals(1, out.getJSONObject("model").getIntValue("earlywarnactivitynum"));

        // With no activities, the refresh operation shows 0/0 progress, and the list carries three
        // filters rather than one.
        out = open(CON_NEW, "", "", "{\"operation\": \"refreshtable\"}");
        assertEquals("0/0", out.getJSONObject("model").getString("completionschedule"));
        assertEquals(3, control(out, "billlistap").getJSONArray("filters").size());
    }

    @Test
    void showsCheckResultsOnClickAndOnTheEditTabOnly() {
        // Form 0 is the header view. The click and the return to tabpageap1 each embed the check
        // form into checkinfopane for bill 1, while switching to tabpageap2 adds none, giving
        // three forms.
        JSONObject out = open(CON_NEW, "", "", "{\"click\": \"lblcheckagain\"}, {\"tab\": \"tabpageap2\"}, {\"tab\": \"tabpageap1\"}");
        JSONArray forms = out.getJSONArray("forms");
        assertEquals(3, forms.size());
        for (int i = 1; i < 3; i++) {
            JSONObject check = forms.getJSONObject(i);
            assertEquals("hlcm_handlecheck", check.getString("formId"));
            assertEquals("InContainer", check.getString("showType"));
            assertEquals("checkinfopane", check.getString("targetKey"));
            assertEquals(1L, check.getJSONObject("customParams").getLongValue("signapplyid"));
        }
    }

    @Test
    void releasesTheModifyLockOnceShown() {
        // The second trace entry is the release of the modify lock on this bill under the handle
        // entity.
        JSONArray trace = open(CON_NEW).getJSONArray("trace");
        assertEquals("{\"action\":\"release\",\"entity\":\"hlcm_contractapplyhandle\",\"id\":\"1\",\"operation\":\"modify\","
                + "\"done\":true}", trace.getJSONObject(1).getString("detail"));
    }

    @Test
    void downloadsOrPreviewsTheClickedRowsContract() {
        // Row 0 is empty and row 1 holds the document; each operation acts on row 1.
        JSONObject out = open(CON_NEW + ", \"entryentity\": [{}, {\"contracttemplate\": {\"id\": 7}, \"presigndocurl\": \"/f/c.pdf\"}]",
                "", "", "{\"operation\": \"contractdownload\", \"row\": 1}, {\"operation\": \"contractpreview\", \"row\": 1},"
                        + "{\"operation\": \"contractprint\", \"row\": 1}");
        // Download becomes a single client action with the document path in the download URL.
        // Preview opens a preview URL, and print adds neither an action nor a URL.
        assertEquals("http://localhost/attachment/download?path=/f/c.pdf",
                out.getJSONArray("actions").getJSONObject(0).getString("param"));
        assertEquals(1, out.getJSONArray("actions").size());
        assertEquals("[\"http://localhost/attachment/preview?path=/f/c.pdf\"]", out.getJSONArray("urls").toJSONString());
    }
}
