/*
 * Drives ContractEntryEntityFormPlugin through Scenarios.run with JSON scenarios. Each test builds
 * a store and a form, plays steps such as packageData, setValue, addRow and operation, then reads
 * the recorded model, controls, notifications and actions from the returned JSON. open builds the
 * shared store and form, edit fixes the form and status used by most tests, and cells and control
 * pull single values out of the output.
 */
package kd.hr.hlcm.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

/** The agreement grid of the apply forms. */
class ContractEntryEntityFormPluginTest {

    /**
     * Row 0 carries template 7 with type 3 and history 70, row 1 only template 8 and a document
     * path, and row 2 neither. The text is a JSON fragment that is spliced into bill record 11, so
     * it starts with a key and not a brace.
     */
    private static final String ROWS = """
            "entryentity": [{"contracttemplate": {"id": 7, "contracttype": 3}, "texthis": {"id": 70}},
            {"contracttemplate": {"id": 8}, "presigndocurl": "http://localhost/x/s.pdf"}, {"remark": "x"}]""";

    /** Bill 11 of the form; template 7 (type 3, vid 70) and its history 70 have a file; code rule QT. */
    private static JSONObject open(String formId, String status, String bill, String steps) {
        // The positional specifiers let %1$s serve both as the store table holding bill 11 and as
        // the formId, with %2$s the status, %3$s the bill fields and %4$s the comma-separated
        // steps. Template 7 reaches the group name Labour through type 3, and attachments are
        // keyed by bill type and id, so a row's file name depends on whether the plugin looks up
        // the template or its history.
        return Scenarios.run("""
                {"user": {"id": 100}, "store": {"hbss_contracttypes": [{"id": 3, "group": {"name": "Labour"}}],
                 "hlcm_contracttemplate": [{"id": 7, "vid": 70, "contracttype": {"id": 3}}],
                 "bos_coderule": [{"id": 1, "bizobject": "hlcm_contractfileother", "prefix": "QT", "serial": 5, "length": 3}],
                 "bos_attachment": [{"fbilltype": "hlcm_contracttemplate", "finterid": "7", "fattachmentname": "a.doc"},
                   {"fbilltype": "hlcm_contracttemplatehis", "finterid": "70", "fattachmentname": "b.doc"}],
                 "%1$s": [{"id": 11, %3$s}]},
                 "form": {"formId": "%1$s", "pkId": 11, "status": "%2$s", "basedata": {"contracttemplate": "hlcm_contracttemplate"},
                          "plugins": ["kd.hr.hlcm.formplugin.base.ContractEntryEntityFormPlugin"]}, "steps": [%4$s]}
                """.formatted(formId, status, bill, steps));
    }

    /**
     * The EDIT status matters: the VIEW case in the first test reads the file from the template
     * history instead.
     */
    private static JSONObject edit(String bill, String steps) {
        return open("hlcm_contractapplynew", "EDIT", bill, steps);
    }

    /** Values of "key" (row 0) or "key@row" cells, space separated. */
    private static String cells(JSONObject out, String keys) {
        // Builds a space-separated line of cell values; a missing cell appends as "null", because
        // StringBuilder writes a null String that way.
        StringBuilder text = new StringBuilder();
        for (String key : keys.split(" ")) {
            // Appending "@0" makes split always yield a name and a row. "remark" gives remark of
            // row 0, and "remark@2@0" gives row 2, since only the first two parts are read.
            String[] at = (key + "@0").split("@");
            text.append(' ').append(out.getJSONObject("model").getJSONArray("entryentity")
                    .getJSONObject(Integer.parseInt(at[1])).getString(at[0]));
        }
        // Every value got a leading space, so dropping the first character leaves, for example, "a
        // b c" for three keys.
        return text.substring(1);
    }

    private static String control(JSONObject out, String key) {
        // Gives the control's recorded state as JSON text, or null when the plugin never touched
        // that control.
        return out.getJSONObject("controls").getString(key);
    }

    @Test
    void rowsShowFileNameCategoryAndButtonsOnlyWithAFile() {
        // The two packageData steps render the operation column for rows 0 and 2 only.
        JSONObject out = edit(ROWS,
                "{\"packageData\": \"operationcolumnap\", \"row\": 0}, {\"packageData\": \"operationcolumnap\", \"row\": 2}");
        // Row 0's name comes from template 7's attachment and row 1 shows the last segment of its
        // document path, while row 2 has neither. Row 1's template 8 is not in the store, so it
        // gets no category.
        assertEquals("a.doc s.pdf null Labour null", cells(out,
                "attachmentfield1 attachmentfield1@1 attachmentfield1@2 contracttypecat contracttypecat@1"));
        assertEquals("{\"visible\":false}", control(out, "texthis"));
        // the visible flags of the two buttons of rows 0 and 2, in order
        assertEquals("truetruefalsefalse", out.getString("packageData").replaceAll(".*?(true|false)|[^e]*$", "$1"));
        // In VIEW status the history column is shown, and row 0's file is taken from history 70
        // rather than from template 7.
        JSONObject view = open("hlcm_contractapplynew", "VIEW", ROWS, "");
        assertEquals("{\"visible\":true}", control(view, "econfighis"));
        assertEquals("b.doc", cells(view, "attachmentfield1"));
    }

    @Test
    void choosingATemplateFillsTheRowAndClearingItEmptiesIt() {
        String bill = "\"startdate\": \"2026-01-01\", \"entryentity\": [{\"remark\": \"old\"}]";
        String choose = "{\"setValue\": \"contracttemplate\", \"value\": 7, \"row\": 0}";
        String keys = "remark texthis attachmentfield1 contracttypecat entrycontracttype";
        // Choosing template 7 drops the old remark, fills history 70, the file, the Labour
        // category and type 3, and copies the head start date into the row.
        assertEquals("null 70 a.doc Labour {\"id\":3} 2026-01-01",
                cells(edit(bill, choose), keys + " entrystartdate"));
        // Clearing the template empties the same five cells again.
        assertEquals("null null null null null", cells(edit(bill,
                choose + ", {\"setValue\": \"contracttemplate\", \"value\": null, \"row\": 0}"), keys));
    }

    @Test
    void rowTermFollowsItsDatesPeriodAndType() {
        String bill = "\"entryentity\": [{\"entryperiodunit\": \"1\", \"entryperiod\": 3}]";
        String start = "{\"setValue\": \"entrystartdate\", \"value\": \"2026-03-01\", \"row\": 0}";
        JSONObject out = edit(bill, start);
        // Unit "1" counts the period in years: period 3 from the start gives an end three years
        // on, less one day, with no notification.
        assertEquals("2029-02-28", cells(out, "entryenddate"));
        assertNull(out.get("notifications"));
        JSONObject early = edit(bill,
                start + ", {\"setValue\": \"entryenddate\", \"value\": \"2026-01-01\", \"row\": 0}");
        // An end date before the start is refused with a notification that names the row, counted
        // from one.
        assertEquals("第1行结束日期不能早于生效日期。", early.getJSONArray("notifications").getJSONObject(0).getString("text"));
        // An end six months after the start turns the period back into 0.5 years and keeps the
        // chosen end.
        assertEquals("0.5 2026-08-31", cells(edit(bill,
                start + ", {\"setValue\": \"entryenddate\", \"value\": \"2026-08-31\", \"row\": 0}"), "entryperiod entryenddate"));
        JSONObject nonFixed = edit(bill,
                "{\"setValue\": \"entryperiodtype\", \"value\": {\"id\": 2}, \"row\": 0}");
        // Period type 2 sets the unit to "0", clears the end and disables row 0's end cell.
        assertEquals("0 null", cells(nonFixed, "entryperiodunit entryenddate"));
        assertEquals("{\"rows\":{\"0\":{\"enabled\":false}}}", control(nonFixed, "entryenddate"));
    }

    @Test
    void newRowsGetStartDateNumberAndOperator() {
        JSONObject added = edit("\"startdate\": \"2026-01-01\"", "{\"addRow\": \"entryentity\"}");
        // The new row copies the head start date, takes QT005 from the code rule (prefix QT and
        // serial 5 padded to length 3), and records user 100 as operator.
        assertEquals("2026-01-01 QT005 100", cells(added, "entrystartdate entrycontractnumber opperson"));
        assertNotEquals("null", cells(added, "opdate"));
        String add = "{\"addRow\": \"entryentity\"}, {\"addRow\": \"otherentry\"}";
        JSONObject cancel = open("hlcm_contractapplycancel", "EDIT", "\"canceldate\": \"2026-05-31\"", add);
        // On the cancel form a new row starts one day after the cancel date.
        assertEquals("2026-06-01 QT005", cells(cancel, "entrystartdate entrycontractnumber"));
        // A row added to otherentry stays an empty object.
        assertEquals("[{}]", cancel.getJSONObject("model").getString("otherentry"));
    }

    @Test
    void focusedRowDocumentIsDownloadedOrPreviewed() {
        // Both operations act on row 1, whose document path becomes the path query of the download
        // action and of the preview URL.
        JSONObject out = edit(ROWS, "{\"operation\": \"contractdownload\", \"row\": 1},"
                + "{\"operation\": \"contractpreview\", \"row\": 1}, {\"operation\": \"save\"}");
        assertEquals("[{\"action\":\"download\",\"param\":\"http://localhost/attachment/download?path=/x/s.pdf\"}]",
                out.getString("actions"));
        assertEquals("[\"http://localhost/attachment/preview?path=/x/s.pdf\"]", out.getString("urls"));
    }

    @Test
    void formsWithoutTheGridAreLeftAlone() {
        // The controls map declares entryentity as null, so this form has no grid control even
        // though its data has rows.
        JSONObject out = Scenarios.run("""
                {"form": {"formId": "hlcm_contractapplyend", "status": "VIEW", "controls": {"entryentity": null},
                 "data": {"entryentity": [{"remark": "x"}]}, "plugins": ["kd.hr.hlcm.formplugin.base.ContractEntryEntityFormPlugin"]}}""");
        // No error is recorded and the row data is left unchanged.
        assertNull(out.get("errors"));
        assertEquals("[{\"remark\":\"x\"}]", out.getJSONObject("model").getString("entryentity"));
    }
}
