/*
 * Plays operations on bill 1 of the chosen apply form and reads the results through Scenarios.at
 * paths. BILL is formatted with the table name, business type and handle status, giving a bill
 * with period type 1, a signed protocol and two grid rows. Row 11 carries type 3, template 7 and
 * history 70, and row 12 is bare. open adds actualsigncompany as base data plus any extra store
 * tables before running the steps.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import static host.Scenarios.at;
import static kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignFormPluginOpenTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class ContractSignFormPluginOperationTest {

    private static final String BILL = "\"%s\": [{\"id\": 1, \"empname\": \"Li Lei\", \"businesstype\": \"%s\", \"handlestatus\": \"%s\","
            + " \"periodtype\": {\"id\": 1}, \"issignprotocol\": true, \"signway\": \"2\", \"contracttype\": 5,"
            + " \"entryentity\": [{\"id\": 11, \"entrycontracttype\": {\"id\": 3, \"group\": {\"id\": 1}},"
            + " \"contracttemplate\": {\"id\": 7}, \"texthis\": {\"id\": 70}}, {\"id\": 12}]}]";

    private static JSONObject open(String formId, String type, String handleStatus, String store, String steps) {
        return run(formId, ", \"pkId\": 1, \"basedata\": {\"actualsigncompany\": \"hbss_signcompany\"}",
                BILL.formatted(formId, type, handleStatus) + store, steps);
    }

    @Test
    void companyKeepsItsVersionAndFixedTermWithoutEndIsNotSaved() {
        // Sign company 8 has version 80, and the bill has period type 1 but no end date.
        JSONObject out = open("hlcm_contractapplyrenew", "2", "1", ", \"hbss_signcompany\": [{\"id\": 8, \"vid\": 80}]",
                "{\"setValue\": \"actualsigncompany\", \"value\": {\"id\": 8}}, {\"operation\": \"save\"}");
        // The company's version is kept alongside it, yet save is cancelled with a notification
        // and the bill table is not written.
        assertEquals(80, at(out, "model.actualsigncompanyhis"));
        assertEquals(true, at(out, "operations.0.cancelled"));
        assertEquals("固定期限合同请填写结束日期。", at(out, "notifications.0.text"));
        assertNull(at(out, "changed.hlcm_contractapplyrenew"));
    }

    @Test
    void savedBillIsShownReadOnlyAndReloaded() {
        // An unsaved form with period type 1 and an end date saves successfully.
        JSONObject out = run("hlcm_contractapplyrenew", ", \"data\": {\"periodtype\": {\"id\": 1}}", "",
                "{\"setValue\": \"enddate\", \"value\": \"2027-12-31\"}, {\"operation\": \"save\"}");
        // It is then shown in VIEW status and refreshed, and the end date reaches the stored bill.
        assertEquals("VIEW", out.getString("status"));
        assertEquals(true, at(out, "operations.0.success"));
        assertEquals("refresh", at(out, "operations.1.key"));
        assertEquals("2027-12-31", at(out, "changed.hlcm_contractapplyrenew.0.enddate"));
    }

    @Test
    void cancelWithoutProtocolDropsRowsAndProtocolFields() {
        // Unticking the protocol on the cancel bill empties the grid, clears contracttype and
        // signway, and reports entryentity as updated.
        JSONObject out = open("hlcm_contractapplycancel", "4", "1", "",
                "{\"setValue\": \"issignprotocol\", \"value\": false}");
        assertEquals(0, ((java.util.List<?>) at(out, "model.entryentity")).size());
        assertNull(at(out, "model.contracttype"));
        assertNull(at(out, "model.signway"));
        assertEquals("entryentity", at(out, "updated.0"));
    }

    @Test
    void terminateOpensDialogOnlyForABillInProcess() {
        // Handle status "2" lets terminate open the dialog with its callback, and closing it with
        // return data shows the notification and refreshes the form.
        JSONObject out = open("hlcm_contractapplyrenew", "2", "2", "",
                "{\"operation\": \"perterminate\"}, {\"closed\": \"terminateOperation\", \"returnData\": true}");
        assertEquals("hlcm_terminateprocess", at(out, "forms.1.formId"));
        assertEquals("terminateOperation", at(out, "forms.1.closeCallBack"));
        assertEquals("流程已终止。", at(out, "notifications.0.text"));
        assertEquals("refresh", at(out, "operations.1.key"));

        // Handle status "1" cancels the operation with a tip and opens no dialog.
        out = open("hlcm_contractapplyrenew", "2", "1", "", "{\"operation\": \"perterminate\"}");
        assertEquals(true, at(out, "operations.0.cancelled"));
        assertEquals("只有处理中的单据可以终止流程。", at(out, "notifications.0.text"));
    }

    @Test
    void topButtonsDownloadAndPreviewTheGeneratedContract() {
        // History 70's file holds the placeholder ${empname}, so the generated copy gets the
        // bill's employee name.
        String store = ", \"bos_attachment\": [{\"finterid\": \"70\", \"fbilltype\":"
                + " \"hlcm_contracttemplatehis\", \"ffileid\": \"/tpl/c.txt\"}], \"bos_file\": [{\"path\": \"/tpl/c.txt\","
                + " \"content\": \"Employee ${empname}\"}]";
        JSONObject out = open("hlcm_contractapplyrenew", "2", "1", store,
                "{\"operation\": \"topcontractdownload\"}, {\"operation\": \"topcontractpreview\"}");
        assertEquals("download", at(out, "actions.0.action"));
        // The generated file lands under /hlcm/contract/1/11, that is bill 1 and row 11, and the
        // path appears URL-encoded in both the download and preview addresses.
        assertEquals("http://localhost/attachment/download?path=%2Fhlcm%2Fcontract%2F1%2F11%2Fc.txt", at(out, "actions.0.param"));
        assertEquals("http://localhost/attachment/preview?path=%2Fhlcm%2Fcontract%2F1%2F11%2Fc.txt", at(out, "urls.0"));
        assertEquals("Employee Li Lei", at(out, "changed.bos_file.0.content"));

        // With the template removed from row 11, download produces no action.
        out = run("hlcm_contractapplyrenew", ", \"pkId\": 1", BILL.formatted("hlcm_contractapplyrenew", "2", "1")
                .replace("\"contracttemplate\": {\"id\": 7}, ", "") + store, "{\"operation\": \"topcontractdownload\"}");
        assertNull(out.get("actions"));
    }
}
