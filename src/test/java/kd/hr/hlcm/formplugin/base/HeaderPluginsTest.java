/*
 * Runs the two header plug-ins as child forms under a parent given in the scenario, and checks the
 * captions and visibility they record on controls. DATA is a format template whose two
 * placeholders fill protocoltype and billname. viewHead sets a parent form and record id, and its
 * store links list row 5 to sign apply 1 with process status "1". newHead sets only the parent
 * form id. controls joins the recorded states and swaps quotes so the expected literals stay
 * readable.
 */
package kd.hr.hlcm.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

/** The contract-view header (BillHeadViewFullFormPlugin) and the new sign bill's header (SignBillHeadNewFormPlugin). */
class HeaderPluginsTest {

    private static final String DATA = """
            {"name": "Contract", "contractstatus": "", "handlestatus": "Done", "activestatus": "Active",
             "protocoltype": "%s", "billStatus": "Saved", "billname": "%s"}""";

    /** The header in a view of parentForm showing record parentId; list row 5 points at record 1. */
    private static JSONObject viewHead(String data, String parentForm, long parentId) {
        // The data parameter is spliced raw into customParams, so passing "null" yields a header
        // that has no data.
        return Scenarios.run("""
                {"store": {"hlcm_esignbeginlist": [{"id": 5, "processstatus": "1", "signapply": 1,
                  "activityins": {"bindbizkey": "hlcm_esignbegin"}}]},
                 "form": {"formId": "hlcm_billheadviewfull", "type": "form", "customParams": {"data": %s},
                  "plugins": ["kd.hr.hlcm.formplugin.base.BillHeadViewFullFormPlugin"],
                  "parent": {"formId": "%s", "data": {"id": %d, "ermanfile": {"id": 30}}}}}
                """.formatted(data, parentForm, parentId));
    }

    /** The header in the bill parentForm. */
    private static JSONObject newHead(String data, String parentForm) {
        return Scenarios.run("""
                {"form": {"formId": "hlcm_billheadnew", "type": "form", "customParams": {"data": %s},
                 "parent": {"formId": "%s"},
                 "plugins": ["kd.hr.hlcm.formplugin.base.SignBillHeadNewFormPlugin"]}}""".formatted(data, parentForm));
    }

    /** The recorded state of each key, space separated. */
    private static String controls(JSONObject out, String keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys.split(" ")) {
            text.append(' ').append(out.getJSONObject("controls").getString(key));
        }
        // Double quotes become single ones so the expected strings need no escaping.
        return text.substring(1).replace("\"", "'");
    }

    @Test
    void signBillTabShowsTheLiveProcessStatus() {
        // Under the sign-begin parent with record 1, list row 5 matches, so activestatus shows the
        // caption of that row's live status "1" instead of the data's "Active".
        JSONObject out = viewHead(DATA.formatted("1", ""), "hlcm_esignbegin", 1);
        // The other status labels are hidden, and billname is never touched here, hence null.
        assertEquals("{'text':'Contract'} {'visible':false} {'visible':false} {'text':'处理中'} {'visible':false} "
                + "{'visible':false} {'visible':false} null", controls(out,
                "contractname contractstatus signstatustitle activestatus handlestatus billstatus createtimetitle billname"));
        // This header also opens the person header as its first child form.
        assertEquals("hlcm_signpersonhead", out.getJSONArray("forms").getJSONObject(0).getString("formId"));
    }

    @Test
    void otherParentsUnsavedOrUnmatchedRecordsTakeTheStatusFromData() {
        String data = DATA.formatted("2", "Renewal");
        // A different parent form, an unsaved record 0, or a record 2 with no list row each fall
        // back to the values in the data.
        for (JSONObject out : new JSONObject[]{viewHead(data, "hlcm_contractapplyrenew", 1),
            viewHead(data, "hlcm_esignbegin", 0), viewHead(data, "hlcm_esignbegin", 2)}) {
            assertEquals("{'text':'Active'} {'text':'Done'} {'text':'Saved'} {'text':'Renewal'}",
                    controls(out, "activestatus handlestatus billstatus billname"));
        }
    }

    @Test
    void newSignBillHeadShowsTheNamesOfItsKeysAndOnlyTheCancelBillHidesTheHandleStatus() {
        String data = "{\"billname\": \"New\", \"businesstype\": \"2\", \"creator\": \"\", \"handlestatus\": \"2\"}";
        // The business type and handle status codes "2" are shown as captions, and the empty
        // creator is hidden.
        assertEquals("{'text':'New'} {'text':'续签'} {'visible':false} {'text':'处理中'}",
                controls(newHead(data, "hlcm_contractapplyrenew"), "billname businesstype creator handlestatus"));
        // Only on the cancel bill is the handle status hidden as well, after its caption is set.
        assertEquals("{'visible':false,'text':'处理中'}",
                controls(newHead(data, "hlcm_contractapplycancel"), "handlestatus"));
    }

    @Test
    void withoutDataTheHeadersKeepTheirLabels() {
        // Without data, neither header records any control state or error.
        for (JSONObject out : new JSONObject[] {viewHead("null", "hlcm_esignbegin", 1), newHead("null", "hlcm_contractapplynew")}) {
            assertNull(out.get("controls"));
            assertNull(out.get("errors"));
        }
    }
}
