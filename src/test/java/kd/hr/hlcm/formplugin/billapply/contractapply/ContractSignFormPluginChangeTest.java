/*
 * Exercises the contract sign plugin's reactions to field changes on the renew, cancel, change and
 * new apply forms. run prefixes the form id with hlcm_contractapply, declares ermanfile as base
 * data, sets org 51 and adds STORE before handing off to ContractSignFormPluginOpenTest.run. Form
 * JSON passed in comes after these defaults, so a later "data" key replaces the default org, as
 * the org 52 case relies on. pick prepends the step that chooses employee file 11, and notes
 * renders the notifications as text.
 */
package kd.hr.hlcm.formplugin.billapply.contractapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class ContractSignFormPluginChangeTest {

    /**
     * File 11 belongs to org 51 and employee 21, and its company 41 has version 141. Contract 61
     * is the dated one with status "2"; contract 62 with status "3" has no dates and is never
     * expected as the old contract.
     */
    static final String STORE = """
            "hspm_ermanfile": [{"id": 11, "name": "Li Lei", "number": "E001", "employee": {"id": 21}, "person": {"id": 31},
              "org": {"id": 51}, "phone": "138", "startdate": "2026-01-01", "probationperiod": 3, "probationunit": "1",
              "probationenddate": "2026-04-01", "company": {"id": 41}}],
            "haos_adminorg": [{"id": 41, "vid": 141}],
            "hlcm_contract": [{"id": 61, "ermanfile": {"id": 11}, "protocoltype": "1", "contractstatus": "2", "businesstype": "2",
              "startdate": "2024-01-01", "enddate": "2026-12-31", "empphone": "139", "empname": "Li Lei", "signway": "2"},
              {"id": 62, "ermanfile": {"id": 11}, "protocoltype": "1", "contractstatus": "3", "businesstype": "1"}]""";

    /** The form hlcm_contractapply + formId (org 51 unless form says otherwise) over STORE plus store, playing steps. */
    static JSONObject run(String formId, String form, String store, String steps) {
        return ContractSignFormPluginOpenTest.run("hlcm_contractapply" + formId,
                ", \"basedata\": {\"ermanfile\": \"hspm_ermanfile\"}, \"data\": {\"org\": {\"id\": 51}}" + form, STORE + store, steps);
    }

    /**
     * more is appended as it stands, so it must be empty or begin with a comma.
     */
    static String pick(String more) {
        return "{\"setValue\": \"ermanfile\", \"value\": 11}" + more;
    }

    /**
     * String.valueOf yields "null" when no notification was recorded.
     */
    static String notes(JSONObject out) {
        return String.valueOf(out.getJSONArray("notifications"));
    }

    @Test
    void pickingAnEmployeeFillsPersonAndOldContract() {
        // Choosing file 11 on the renew form copies person 31 and company version 141, and shows
        // panel type "1".
        JSONObject out = run("renew", "", "", pick(""));
        JSONObject model = out.getJSONObject("model");
        assertEquals("Li Lei", model.getString("empname"));
        assertEquals(31L, model.getLongValue("person"));
        assertEquals(141L, model.getLongValue("signedcompanyhis"));
        assertEquals("1", model.getString("paneltype"));
        // Contract 61 becomes the old contract, and the new start is the day after its end.
        assertEquals(61L, model.getJSONObject("oldcontract").getLongValue("id"));
        assertEquals("2027-01-01", model.getString("startdate"));
        assertEquals(2, model.getIntValue("renewcount"));
        // The probation end is recomputed as three months from the file's start, less one day,
        // replacing the stored value.
        assertEquals("2026-03-31", model.getString("probationenddate"));
        // The person header is the second opened form.
        assertEquals("hlcm_signpersonhead", out.getJSONArray("forms").getJSONObject(1).getString("formId"));
    }

    @Test
    void employeeOfAnotherOrgOrWithAnOpenApplicationIsRefused() {
        // Org 52 on the bill differs from the file's org 51, so the choice is refused and the
        // panel type stays "0".
        JSONObject out = run("renew", ", \"data\": {\"org\": {\"id\": 52}}", "", pick(""));
        assertEquals("所选人员的人事管理组织与单据的组织不一致，请重新选择。", out.getJSONArray("notifications").getJSONObject(0).getString("text"));
        assertEquals("0", out.getJSONObject("model").getString("paneltype"));
        // An unfinished renew bill R2 with handle status "2" for the same file makes the choice an
        // error, and no person data is filled.
        out = run("renew", "", ", \"hlcm_contractapplyrenew\": [{\"id\": 2, \"ermanfile\": {\"id\": 11}, \"handlestatus\": \"2\", \"billno\": \"R2\"}]", pick(""));
        assertEquals("error", out.getJSONArray("notifications").getJSONObject(0).getString("kind"));
        assertEquals("该员工已有未完成的申请单R2，不能重复申请。", out.getJSONArray("notifications").getJSONObject(0).getString("text"));
        assertNull(out.getJSONObject("model").get("empname"));
    }

    @Test
    void crossWarningIsConfirmedOnceOrClearsTheEmployee() {
        // The quit apply of employee 21, the employee of file 11, takes effect after the chosen
        // date, so picking the file raises a confirm.
        String quit = ", \"hdm_quitapply\": [{\"id\": 71, \"employee\": {\"id\": 21}, \"billno\": \"Q1\", \"effectdate\": \"2099-01-31\"}]";
        JSONObject out = run("cancel", "", quit, pick(", {\"confirm\": \"crossquiteactionId\", \"result\": \"Yes\"}"));
        assertEquals("crossquiteactionId", out.getJSONArray("confirms").getJSONObject(0).getString("callBackId"));
        // Yes keeps the employee and leaves five page cache entries.
        assertEquals("Li Lei", out.getJSONObject("model").getString("empname"));
        assertEquals(5, out.getJSONObject("pageCache").size());
        out = run("cancel", "", quit, pick(", {\"confirm\": \"crossquiteactionId\", \"result\": \"Cancel\"}"));
        // Cancel clears the file, removes the cache key and hides the person card panel.
        assertNull(out.getJSONObject("model").get("ermanfile"));
        assertNull(out.getJSONObject("pageCache").get("crossquiteactionId"));
        assertEquals(false, out.getJSONObject("controls").getJSONObject("personcardinfopanelap").getBoolean("visible"));
    }

    @Test
    void cancelFormLoadsTheContractToCancel() {
        JSONObject model = run("cancel", "", "", pick("")).getJSONObject("model");
        assertEquals(61L, model.getJSONObject("oldcontract").getLongValue("id"));
        // On cancel, contract 61's phone replaces the file's own phone in both fields.
        assertEquals("139", model.getString("oldempphone"));
        assertEquals("139", model.getString("empphone"));
    }

    @Test
    void unsubmitRunsOnlyAfterYes() {
        String bill = ", \"hlcm_contractapplyrenew\": [{\"id\": 2, \"businesstype\": \"2\", \"handlestatus\": \"2\", \"billstatus\": \"B\"}]";
        // A confirm step without a result still runs unsubmit and caches the callback id; only No
        // stops the operation.
        JSONObject out = run("renew", ", \"pkId\": 2", bill, "{\"confirm\": \"unsubmitactionId\"}");
        assertEquals("unsubmit", out.getJSONArray("operations").getJSONObject(0).getString("key"));
        assertEquals("unsubmitactionId", out.getJSONObject("pageCache").getString("unsubmitactionId"));
        assertNull(run("renew", ", \"pkId\": 2", bill, "{\"confirm\": \"unsubmitactionId\", \"result\": \"No\"}").get("operations"));
    }

    @Test
    void renewStartDateIsCheckedAgainstTheOldEnd() {
        // A renew start on the old end date itself is an error.
        assertEquals("[{\"kind\":\"error\",\"text\":\"续签生效日期必须晚于原合同结束日期2026-12-31。\"}]",
                notes(run("renew", "", "", pick(", {\"setValue\": \"startdate\", \"value\": \"2026-12-31\"}"))));
        // A start later than the day after the old end is only a tip about the gap.
        assertEquals("[{\"kind\":\"tip\",\"text\":\"续签生效日期与原合同结束日期2026-12-31不连续，请确认。\"}]",
                notes(run("renew", "", "", pick(", {\"setValue\": \"startdate\", \"value\": \"2027-02-01\"}"))));
    }

    @Test
    void dateChangesRecalculateTheEndAndCheckChangeCancelAndSignDates() {
        // Period 3 from the day after contract 61's end gives an end one day before the third
        // anniversary, and a signed date after that end is an error.
        JSONObject out = run("renew", "", "", pick(", {\"setValue\": \"period\", \"value\": 3}, {\"setValue\": \"signeddate\", \"value\": \"2030-01-05\"}"));
        assertEquals("2029-12-31", out.getJSONObject("model").getString("enddate"));
        assertEquals("[{\"kind\":\"error\",\"text\":\"签订日期不能晚于结束日期。\"}]", notes(out));
        // On the change form, a start before contract 61's start gives a tip that quotes that
        // start.
        assertEquals("[{\"kind\":\"tip\",\"text\":\"变更生效日期不能早于原合同生效日期2024-01-01。\"}]",
                notes(run("change", "", "", pick(", {\"setValue\": \"startdate\", \"value\": \"2023-06-01\"}"))));
        // On cancel, a date outside contract 61's term is an error that quotes both ends of the
        // term.
        assertEquals("[{\"kind\":\"error\",\"text\":\"解除或终止日期须在原合同期限（2024-01-01至2026-12-31）内。\"}]",
                notes(run("cancel", "", "", pick(", {\"setValue\": \"canceldate\", \"value\": \"2027-06-01\"}"))));
    }

    @Test
    void periodTypeAndTermTipsOnNewAndRenewBills() {
        // The placeholder sets the probation months of bill 3, which has a three-year fixed period
        // from its start.
        String bill = ", \"hlcm_contractapplynew\": [{\"id\": 3, \"businesstype\": \"1\", \"ermanfile\": {\"id\": 11}, \"empname\": \"Li\","
                + " \"probationperiod\": %s, \"probationunit\": \"1\", \"periodunit\": \"1\", \"period\": 3, \"startdate\": \"2026-01-01\"}]";
        String type = "{\"setValue\": \"periodtype\", \"value\": {\"id\": %s, \"name\": \"T\"}}";
        // Period type 3 allows no probation, so one month triggers the tip.
        assertEquals("[{\"kind\":\"tip\",\"text\":\"当前合同期限类型为T，不得约定试用期，检测到Li试用期限为1个月，请调整。\"}]",
                notes(run("new", ", \"pkId\": 3", bill.formatted(1), type.formatted(3))));
        // Period type 2 caps probation at six months, so seven triggers it.
        assertEquals("[{\"kind\":\"tip\",\"text\":\"当前合同期限类型为T，试用期不得超过6个月，检测到Li试用期限为7个月，请调整。\"}]",
                notes(run("new", ", \"pkId\": 3", bill.formatted(7), type.formatted(2))));
        // A one-year period caps probation at two months, below the bill's three.
        assertEquals("[{\"kind\":\"tip\",\"text\":\"按当前合同期限，试用期不得超过2个月，Li的试用期为3个月，请确认。\"}]",
                notes(run("new", ", \"pkId\": 3", bill.formatted(3), "{\"setValue\": \"period\", \"value\": 1}")));
        // an end date recalculates the period (years) before the check and stays as chosen
        JSONObject out = run("new", ", \"pkId\": 3", bill.formatted(3), "{\"setValue\": \"enddate\", \"value\": \"2026-06-30\"}");
        assertEquals("0.5 2026-06-30", out.getJSONObject("model").getString("period") + " " + out.getJSONObject("model").getString("enddate"));
        // An end half a year after the start turns the period into 0.5 and lowers the cap to one
        // month.
        assertEquals("[{\"kind\":\"tip\",\"text\":\"按当前合同期限，试用期不得超过1个月，Li的试用期为3个月，请确认。\"}]", notes(out));
        // Choosing period type 1 on a renewal with renew count 2 adds the tip about consecutive
        // fixed terms.
        out = run("renew", "", "", pick(", " + type.formatted(1)));
        assertEquals(2, out.getJSONObject("model").getIntValue("renewcount"));
        assertTrue(notes(out).contains("连续订立二次固定期限劳动合同后"));
    }

    @Test
    void headerTemplateIsMirroredIntoTheMainContractRow() {
        // Row 0 already has type 91; the head template is set as a whole object with version 181
        // and the same type.
        JSONObject out = run("renew", ", \"data\": {\"entryentity\": [{\"entrycontracttype\": {\"id\": 91, \"group\": {\"id\": 1}}}]}",
                ", \"bos_attachment\": [{\"id\": 401, \"fbilltype\": \"hlcm_contracttemplate\", \"finterid\": \"81\", \"fattachmentname\": \"lab.docx\"}]",
                "{\"setValue\": \"contractemplate\", \"value\": {\"id\": 81, \"vid\": 181, \"contracttype\": {\"id\": 91, \"group\": {\"id\": 1}}}}");
        JSONObject model = out.getJSONObject("model");
        JSONObject row = model.getJSONArray("entryentity").getJSONObject(0);
        // The head type and template version follow the template, and row 0 gets template 81 and
        // the name of its attachment.
        assertEquals(91L, model.getJSONObject("contracttype").getLongValue("id"));
        assertEquals(181L, model.getLongValue("contractemplatehis"));
        assertEquals(81L, row.getJSONObject("contracttemplate").getLongValue("id"));
        assertEquals("lab.docx", row.getString("attachmentfield1"));
        // The mirrored row's template cell is locked.
        assertEquals(false, out.getJSONObject("controls").getJSONObject("contracttemplate").getJSONObject("rows").getJSONObject("0").getBoolean("enabled"));
    }

    @Test
    void idCardNumberIsCheckedAndANewCardTypeEmptiesIt() {
        JSONObject out = run("renew", "", "", "{\"setValue\": \"cardtype\", \"value\": {\"id\": 5, \"number\": \"IDCARD\"}},"
                + " {\"setValue\": \"cardnumber\", \"value\": \"123\"}, {\"setValue\": \"cardtype\", \"value\": {\"id\": 6}}");
        // The IDCARD type rejects "123" with a format error.
        assertEquals("[{\"kind\":\"error\",\"text\":\"证件号码格式不正确，请检查。\"}]", notes(out));
        // Switching to card type 6 empties the number to "" rather than null.
        assertEquals("", out.getJSONObject("model").getString("cardnumber"));
    }

    @Test
    void cancelSignWaySetsPhoneAndActualSignDate() {
        JSONObject out = run("cancel", "", "", pick(", {\"setValue\": \"empphone\", \"value\": \"150\"}, {\"setValue\": \"signway\", \"value\": \"1\"}"));
        // Sign way "1" restores the old contract's phone over the typed one, hides the actual sign
        // date and locks the phone field.
        assertEquals("139", out.getJSONObject("model").getString("empphone"));
        assertEquals(false, out.getJSONObject("controls").getJSONObject("actualsigndate").getBoolean("visible"));
        assertEquals(false, out.getJSONObject("controls").getJSONObject("empphone").getBoolean("enabled"));
        // Sign way "2" shows and unlocks both fields, and with two grid rows it also warns about
        // the number of agreement rows.
        out = run("cancel", ", \"data\": {\"entryentity\": [{}, {}]}", "", "{\"setValue\": \"signway\", \"value\": \"2\"}");
        assertTrue(out.getJSONObject("controls").getJSONObject("actualsigndate").getBooleanValue("visible"));
        assertTrue(out.getJSONObject("controls").getJSONObject("empphone").getBooleanValue("enabled"));
        assertTrue(notes(out).contains("只能签署一份协议"));
    }

    @Test
    void closingAsksAboutUnsavedDataOnlyForRealChanges() {
        // Changing only the employee number and position type before closing records dataChanged
        // as false.
        assertEquals(false, run("renew", "", "", "{\"setValue\": \"empnumber\", \"value\": \"E9\"},"
                + " {\"setValue\": \"postype\", \"value\": {\"id\": 1}}, {\"close\": true}").getBoolean("dataChanged"));
        // A remark change leaves dataChanged unrecorded.
        assertNull(run("renew", "", "", "{\"setValue\": \"remark\", \"value\": \"x\"}, {\"close\": true}").get("dataChanged"));
    }
}
