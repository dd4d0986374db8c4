package kd.hr.hlcm.formplugin.billapply.contractapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class ContractSignFormPluginChangeTest {

    static final String STORE = """
            "hspm_ermanfile": [{"id": 11, "name": "Li Lei", "number": "E001", "employee": {"id": 21}, "person": {"id": 31},
              "org": {"id": 51}, "phone": "138", "startdate": "2026-01-01", "probationperiod": 3, "probationunit": "1",
              "probationenddate": "2026-04-01", "company": {"id": 41}}],
            "haos_adminorg": [{"id": 41, "vid": 141}],
            "hlcm_contract": [{"id": 61, "ermanfile": {"id": 11}, "protocoltype": "1", "contractstatus": "2", "businesstype": "2",
              "startdate": "2024-01-01", "enddate": "2026-12-31", "empphone": "139", "empname": "Li Lei"}]""";

    /** The form (ContractSignFormPlugin, org 51 unless form says otherwise) over STORE plus store, playing steps. */
    static JSONObject run(String formId, String form, String store, String steps) {
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": ["*"]}, "store": {%s%s},
                 "form": {"formId": "hlcm_contractapply%s", "basedata": {"ermanfile": "hspm_ermanfile"}, "data": {"org": {"id": 51}},
                   "plugins": ["kd.hr.hlcm.formplugin.billapply.contractapply.ContractSignFormPlugin"]%s},
                 "steps": [%s]}""".formatted(STORE, store, formId, form, steps));
    }

    static String pick(String more) {
        return "{\"setValue\": \"ermanfile\", \"value\": 11}" + more;
    }

    static String notes(JSONObject out) {
        return String.valueOf(out.getJSONArray("notifications"));
    }

    @Test
    void pickingAnEmployeeFillsPersonAndOldContract() {
        JSONObject out = run("renew", "", "", pick(""));
        JSONObject model = out.getJSONObject("model");
        assertNull(out.get("errors"));
        assertEquals("Li Lei", model.getString("empname"));
        assertEquals(31L, model.getLongValue("person"));
        assertEquals(141L, model.getLongValue("signedcompanyhis"));
        assertEquals("1", model.getString("paneltype"));
        assertEquals(61L, model.getJSONObject("oldcontract").getLongValue("id"));
        assertEquals("2027-01-01", model.getString("startdate"));
        assertEquals(1, model.getIntValue("renewcount"));
        assertEquals("3个月", model.getString("probationperiodunit"));
        assertEquals("2026-03-31", model.getString("probationenddate"));
        assertEquals("hlcm_signpersonhead", out.getJSONArray("forms").getJSONObject(1).getString("formId"));
    }

    @Test
    void employeeOfAnotherOrgOrWithAnOpenApplicationIsRefused() {
        JSONObject out = run("renew", ", \"data\": {\"org\": {\"id\": 52}}", "", pick(""));
        assertEquals("所选人员的人事管理组织与单据的组织不一致，请重新选择。", out.getJSONArray("notifications").getJSONObject(0).getString("text"));
        assertNull(out.getJSONObject("model").get("ermanfile"));
        assertEquals("0", out.getJSONObject("model").getString("paneltype"));
        out = run("renew", "", ", \"hlcm_contractapplyrenew\": [{\"id\": 2, \"ermanfile\": {\"id\": 11}, \"handlestatus\": \"2\", \"billno\": \"R2\"}]", pick(""));
        assertEquals("error", out.getJSONArray("notifications").getJSONObject(0).getString("kind"));
        assertEquals("该员工已有未完成的申请单R2，不能重复申请。", out.getJSONArray("notifications").getJSONObject(0).getString("text"));
        assertNull(out.getJSONObject("model").get("empname"));
    }

    @Test
    void crossWarningIsConfirmedOnceOrClearsTheEmployee() {
        String quit = ", \"hdm_quitapply\": [{\"id\": 71, \"employee\": {\"id\": 21}, \"billno\": \"Q1\", \"effectdate\": \"2099-01-31\"}]";
        JSONObject out = run("cancel", "", quit, pick(", {\"confirm\": \"crossquiteactionId\", \"result\": \"Yes\"}"));
        assertEquals(1, out.getJSONArray("confirms").size());
        assertEquals("crossquiteactionId", out.getJSONArray("confirms").getJSONObject(0).getString("callBackId"));
        assertEquals("Li Lei", out.getJSONObject("model").getString("empname"));
        assertEquals(5, out.getJSONObject("pageCache").size());
        out = run("cancel", "", quit, pick(", {\"confirm\": \"crossquiteactionId\", \"result\": \"Cancel\"}"));
        assertNull(out.getJSONObject("model").get("ermanfile"));
        assertNull(out.getJSONObject("pageCache").get("crossquiteactionId"));
        assertFalse(out.getJSONObject("controls").getJSONObject("personcardinfopanelap").getBooleanValue("visible"));
    }

    @Test
    void cancelFormLoadsTheContractToCancel() {
        JSONObject model = run("cancel", "", "", pick("")).getJSONObject("model");
        assertEquals(61L, model.getJSONObject("oldcontract").getLongValue("id"));
        assertEquals("139", model.getString("oldempphone"));
        assertEquals("139", model.getString("empphone"));
    }

    @Test
    void unsubmitRunsOnlyAfterYes() {
        String bill = ", \"hlcm_contractapplyrenew\": [{\"id\": 2, \"businesstype\": \"2\", \"handlestatus\": \"2\", \"billstatus\": \"B\"}]";
        JSONObject out = run("renew", ", \"pkId\": 2", bill, "{\"confirm\": \"unsubmitactionId\"}");
        assertEquals("unsubmit", out.getJSONArray("operations").getJSONObject(0).getString("key"));
        assertEquals("unsubmitactionId", out.getJSONObject("pageCache").getString("unsubmitactionId"));
        assertNull(run("renew", ", \"pkId\": 2", bill, "{\"confirm\": \"unsubmitactionId\", \"result\": \"No\"}").get("operations"));
    }

    @Test
    void renewStartDateIsCheckedAgainstTheOldEnd() {
        assertEquals("[{\"kind\":\"error\",\"text\":\"续签生效日期必须晚于原合同结束日期2026-12-31。\"}]",
                notes(run("renew", "", "", pick(", {\"setValue\": \"startdate\", \"value\": \"2026-12-31\"}"))));
        assertEquals("[{\"kind\":\"tip\",\"text\":\"续签生效日期与原合同结束日期2026-12-31不连续，请确认。\"}]",
                notes(run("renew", "", "", pick(", {\"setValue\": \"startdate\", \"value\": \"2027-02-01\"}"))));
        assertNull(run("renew", "", "", "{\"setValue\": \"startdate\", \"value\": \"2026-12-31\"}").get("notifications"));
    }
}
