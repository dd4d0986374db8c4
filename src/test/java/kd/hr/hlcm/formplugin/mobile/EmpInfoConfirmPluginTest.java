package kd.hr.hlcm.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class EmpInfoConfirmPluginTest {

    private static JSONObject open(long userId, String status, String steps) {
        return Scenarios.run("""
                {"user": {"id": %d},
                 "store": {"bos_user": [{"id": 100, "number": "E001"}],
                   "hlcm_signprompt": [{"id": 1386961390048260096, "content": "Check"}],
                   "hlcm_contractapplybase": [{"id": 1, "empnumber": "E001", "businessstatus": "%s", "empname": "Li",
                     "cardtype": {"id": 1, "number": "IDCARD"}, "cardnumber": "11010519491231002X", "empphone": "+86-138",
                     "entryentity": [{"id": 11, "texthis": {"id": 7}}]}],
                   "bos_attachment": [{"fbilltype": "hlcm_contracttemplatehis", "finterid": "7", "ffileid": "/t/c.txt"}],
                   "bos_file": [{"path": "/t/c.txt", "content": "To ${empname}"}]},
                 "form": {"formId": "hlcm_empinfoconfirm", "type": "mobile", "customParams": {"id": "1"},
                          "plugins": ["kd.hr.hlcm.formplugin.mobile.EmpInfoConfirmPlugin"]},
                 "steps": [%s]}
                """.formatted(userId, status, steps));
    }

    private static String error(JSONObject out) {
        return out.getJSONArray("notifications").getJSONObject(0).getString("text");
    }

    @Test
    void showsTheDetailsToConfirm() {
        JSONObject out = open(100, "2", "");
        assertEquals("Check", out.getJSONObject("controls").getJSONObject("htmlap").getString("content"));
        assertEquals("ADDNEW", out.getString("status"));
        assertEquals("+86138", out.getJSONObject("model").getString("empphone"));
        assertEquals("11010519491231002X", out.getJSONObject("model").getString("cardnumber"));
    }

    @Test
    void readOnlyOnceConfirmedOrForAnotherUsersBill() {
        assertEquals("VIEW", open(100, "3", "").getString("status"));
        JSONObject other = open(101, "2", "");
        assertEquals("VIEW", other.getString("status"));
        assertEquals("未找到您的签署单据，请联系HR。", error(other));
    }

    @Test
    void confirmStoresTheDetailsAndOpensTheContract() {
        JSONObject out = open(100, "2", """
                {"setValue": "empname", "value": "Lee"}, {"operation": "confirm"}""");
        assertNull(out.get("notifications"));
        JSONObject form = out.getJSONArray("forms").getJSONObject(0);
        assertEquals("hlcm_signcontractinfo", form.getString("formId"));
        assertEquals("Floating", form.getString("showType"));
        assertEquals("1", form.getJSONObject("customParams").getString("id"));
        JSONObject bill = out.getJSONObject("changed").getJSONArray("hlcm_contractapplybase").getJSONObject(0);
        assertEquals("3", bill.getString("businessstatus"));
        assertEquals("Lee", bill.getString("empname"));
        String doc = bill.getJSONArray("entryentity").getJSONObject(0).getString("presigndocurl");
        assertEquals("/hlcm/contract/1/11/c.txt", doc);
        assertEquals("To Lee", out.getJSONObject("changed").getJSONArray("bos_file").getJSONObject(0).getString("content"));
    }

    @Test
    void confirmChecksCardPhoneAndStatus() {
        String confirm = "{\"operation\": \"confirm\"}";
        assertEquals("证件号码格式不正确，请检查。",
                error(open(100, "2", "{\"setValue\": \"cardnumber\", \"value\": \"110105194912310021\"}, " + confirm)));
        assertEquals("证件号码格式不正确，请检查。",
                error(open(100, "2", "{\"setValue\": \"cardnumber\", \"value\": \"11010519490231002X\"}, " + confirm)));
        assertEquals("只可输入中国大陆的手机号码。",
                error(open(100, "2", "{\"setValue\": \"empphone\", \"value\": \"138\"}, " + confirm)));
        assertEquals("您的签署流程已终止，请联系HR进行处理。", error(open(100, "6", confirm)));
        JSONObject confirmed = open(100, "3", confirm);
        assertEquals("您的个人信息已提交确认，无需重复确认。", error(confirmed));
        assertNull(confirmed.get("forms"));
        assertEquals(0, confirmed.getJSONObject("changed").size());
    }
}
