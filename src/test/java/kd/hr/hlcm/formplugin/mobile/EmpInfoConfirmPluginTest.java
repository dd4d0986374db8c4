/*
 * Tests the mobile page where an employee confirms personal details before signing. open loads
 * sign bill 1 with a single entry row for a given user and business status, then plays the steps;
 * note returns the first notification's text.
 */
package kd.hr.hlcm.formplugin.mobile;

import static kd.hr.hlcm.formplugin.mobile.MobilePages.note;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class EmpInfoConfirmPluginTest {

    private static JSONObject open(long user, String status, String steps) {
        return MobilePages.open(user, "hlcm_empinfoconfirm EmpInfoConfirmPlugin", "'id': '1'", "'businessstatus': '" + status + "'",
                "{'id': 11, 'texthis': {'id': 7}}", steps);
    }

    @Test
    void showsTheDetailsToConfirm() {
        JSONObject out = open(100, "2", "");
        // The prompt text comes from the stored hlcm_signprompt record, and the page opens
        // editable.
        assertEquals("Check", out.getJSONObject("controls").getJSONObject("htmlap").getString("content"));
        assertEquals("ADDNEW", out.getString("status"));
        // The stored phone '+86-138' is shown without its hyphen.
        assertEquals("+86138", out.getJSONObject("model").getString("empphone"));
    }

    @Test
    void readOnlyOnceConfirmedOrForAnotherUsersBill() {
        // In status 3 the page opens read-only.
        assertEquals("VIEW", open(100, "3", "").getString("status"));
        // User 101 has no bos_user record, and only user 100 carries the bill's employee number
        // E001, so the page opens read-only and says that no bill was found.
        JSONObject other = open(101, "2", "");
        assertEquals("VIEW", other.getString("status"));
        assertEquals("未找到您的签署单据，请联系HR。", note(other));
    }

    @Test
    void confirmStoresTheDetailsAndOpensTheContract() {
        // Confirming saves the edited name, moves the bill to status 3 and opens the contract page
        // as a floating form with the bill id.
        JSONObject out = open(100, "2", "{'setValue': 'empname', 'value': 'Lee'}, {'operation': 'confirm'}");
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_signcontractinfo Floating {\"id\":\"1\"}", form.getString("formId") + " " + form.getString("showType")
                + " " + form.getJSONObject("customParams"));
        JSONObject bill = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        // The pre-sign path is built from bill 1, entry 11 and the template file name; the
        // template file found through texthis 7 has ${empname} replaced with the new name, which
        // gives 'To Lee'.
        assertEquals("3 Lee /hlcm/contract/1/11/c.txt", bill.getString("businessstatus") + " " + bill.getString("empname") + " "
                + bill.getJSONArray("entryentity").getJSONObject(0).getString("presigndocurl"));
        assertEquals("To Lee", out.getJSONObject("changed").getJSONArray("bos_file").getJSONObject(0).getString("content"));
    }

    @Test
    void confirmChecksCardPhoneAndStatus() {
        String confirm = "{'operation': 'confirm'}";
        // A card number that fails the format check, a phone that isn't from mainland China, a
        // stopped bill and an already confirmed bill each block confirmation with their own note;
        // the confirmed case opens no form.
        assertEquals("证件号码格式不正确，请检查。",
                note(open(100, "2", "{'setValue': 'cardnumber', 'value': '110105194912310021'}, " + confirm)));
        assertEquals("只可输入中国大陆的手机号码。", note(open(100, "2", "{'setValue': 'empphone', 'value': '138'}, " + confirm)));
        assertEquals("您的签署流程已终止，请联系HR进行处理。", note(open(100, "6", confirm)));
        JSONObject confirmed = open(100, "3", confirm);
        assertEquals("您的个人信息已提交确认，无需重复确认。", note(confirmed));
        assertNull(confirmed.get("forms"));
    }
}
