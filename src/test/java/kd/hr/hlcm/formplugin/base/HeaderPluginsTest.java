package kd.hr.hlcm.formplugin.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

/** J26 (BillHeadViewFullFormPlugin) and J32 (SignBillHeadNewFormPlugin). */
class HeaderPluginsTest {

    private static final String DATA = """
            {"name": "Labour contract", "contractstatus": "", "handlestatus": "Done", "activestatus": "Active",
             "billno": "B001", "protocoltype": "%s", "billStatus": "Saved", "billname": "%s"}""";

    /** The header in a parent view of parentForm showing record parentId; list row 5 points at record 1. */
    private static JSONObject viewHead(String data, String parentForm, long parentId) {
        return Scenarios.run("""
                {"store": {"hlcm_esignbeginlist": [{"id": 5, "processstatus": "1", "signapply": 1,
                            "activityins": {"id": 9, "bindbizkey": "hlcm_esignbegin"}}],
                           "hspm_ermanfile": [{"id": 30, "name": "Li Lei"}]},
                 "form": {"formId": "hlcm_billheadviewfull", "type": "form", "customParams": {"data": %s},
                          "plugins": ["kd.hr.hlcm.formplugin.base.BillHeadViewFullFormPlugin"],
                          "parent": {"formId": "%s", "data": {"id": %d, "ermanfile": {"id": 30}}}}}
                """.formatted(data, parentForm, parentId));
    }

    private static JSONObject control(JSONObject out, String key) {
        return out.getJSONObject("controls").getJSONObject(key);
    }

    @Test
    void signBillTabShowsTheLiveProcessStatus() {
        JSONObject out = viewHead(DATA.formatted("1", ""), "hlcm_esignbegin", 1);
        assertNull(out.get("errors"));
        assertEquals("Labour contract", control(out, "contractname").getString("text"));
        assertFalse(control(out, "contractstatus").getBoolean("visible"));
        assertFalse(control(out, "signstatustitle").getBoolean("visible"));
        assertEquals("处理中", control(out, "activestatus").getString("text"));
        assertFalse(control(out, "handlestatus").getBoolean("visible"));
        assertFalse(control(out, "billstatus").getBoolean("visible"));
        assertFalse(control(out, "createtimetitle").getBoolean("visible"));
        assertNull(control(out, "billname"));
        JSONObject card = out.getJSONArray("forms").getJSONObject(0);
        assertEquals(30, card.getJSONObject("customParams").getJSONObject("data").getIntValue("ermanfile"));
    }

    @Test
    void otherParentsUnsavedOrUnmatchedRecordsTakeTheStatusFromData() {
        for (JSONObject out : new JSONObject[]{viewHead(DATA.formatted("2", "Renewal"), "hlcm_contractapplyrenew", 1),
            viewHead(DATA.formatted("2", "Renewal"), "hlcm_esignbegin", 0),
            viewHead(DATA.formatted("2", "Renewal"), "hlcm_esignbegin", 2)}) {
            assertEquals("Active", control(out, "activestatus").getString("text"));
            assertEquals("Done", control(out, "handlestatus").getString("text"));
            assertEquals("Saved", control(out, "billstatus").getString("text"));
            assertEquals("Renewal", control(out, "billname").getString("text"));
        }
    }

    @Test
    void withoutDataTheHeadersKeepTheirLabels() {
        assertNull(viewHead("null", "hlcm_esignbegin", 1).get("controls"));
        JSONObject out = Scenarios.run("""
                {"form": {"formId": "hlcm_billheadnew", "type": "form",
                          "plugins": ["kd.hr.hlcm.formplugin.base.SignBillHeadNewFormPlugin"]}}""");
        assertNull(out.get("controls"));
    }

    @Test
    void newSignBillHeadShowsEnumNamesOfItsKeys() {
        JSONObject out = Scenarios.run("""
                {"form": {"formId": "hlcm_billheadnew", "type": "form",
                          "plugins": ["kd.hr.hlcm.formplugin.base.SignBillHeadNewFormPlugin"],
                          "customParams": {"data": {"billname": "New contract", "businesstype": "2", "billno": "B1",
                                           "createtime": "2026-01-01", "creator": "", "handlestatus": "2"}}}}""");
        assertNull(out.get("errors"));
        assertEquals("New contract", control(out, "billname").getString("text"));
        assertEquals("续签", control(out, "businesstype").getString("text"));
        assertEquals("2026-01-01", control(out, "createtime").getString("text"));
        assertFalse(control(out, "creator").getBoolean("visible"));
        JSONObject handleStatus = control(out, "handlestatus");
        assertFalse(handleStatus.getBoolean("visible"));
        assertEquals("处理中", handleStatus.getString("text"));
    }
}
