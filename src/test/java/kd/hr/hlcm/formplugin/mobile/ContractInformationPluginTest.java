/*
 * Tests the mobile contract information page, which lists the entry rows of sign bill 1 as cards.
 * open builds the page through MobilePages with business status 3 and ends with a fetch of one
 * control. line and text read the card labels and control texts back for the assertions.
 */
package kd.hr.hlcm.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class ContractInformationPluginTest {

    private static JSONObject open(String params, String rows, String control) {
        // The last step fetches the named control by permissionQuery, so a test can see whether
        // the page created it.
        return MobilePages.open(100, "hlcm_contractinformation ContractInformationPlugin", params, "'businessstatus': '3'", rows,
                "{'getControl': '%s', 'opMethod': 'permissionQuery'}".formatted(control));
    }

    /** The last label of line n of each card. */
    private static String line(JSONObject out, int n) {
        // Walks each card under contractcontent, takes the items of its n-th line and appends that
        // line's last label and '|'; the result has one segment per card, in card order.
        String text = "";
        for (Object card : out.getJSONObject("controls").getJSONObject("contractcontent").getJSONObject("metadata").getJSONArray("items")) {
            JSONArray labels = ((JSONObject) card).getJSONArray("items").getJSONObject(n).getJSONArray("items");
            text += labels.getJSONObject(labels.size() - 1).getString("name") + "|";
        }
        return text;
    }

    private static String text(JSONObject out, String key) {
        return out.getJSONObject("controls").getJSONObject(key).getString("text");
    }

    @Test
    void listsTheContractsMainContractFirstWithItsFile() {
        // Row 12 comes first in the store, but the expected labels put row 11's card first; row
        // 12's period of 2.45 shows as 2.5 with unit 年.
        JSONObject out = open("'id': 1, 'isToSign': 'true'", """
                {"id": 12, "texthis": {"id": 8}, "entryempsignstatus": "1", "entrycompsignstatus": "1",
                 "entryperiodtype": {"id": 1, "name": "Fixed"}, "entryperiod": 2.45, "entryperiodunit": "1", "entrystartdate": "2026-01-01"},
                {"id": 11, "entryempsignstatus": "0", "entrycontracttype": {"id": 3, "group": {"id": 1}}, "entryperiodtype": {"id": 2, "name": "Open"},
                 "entryperiod": 3, "entrystartdate": "2026-01-01", "entryenddate": "2028-12-31", "presigndocurl": "/t/c.txt"}""", "con11attachment");
        // Two rows give a count of 2, and the company name comes from the bill's
        // actualsigncompany.
        assertEquals("本次共有 2 份合同和协议待签署 ACME", text(out, "contractcount") + " " + text(out, "actualsigncompany"));
        assertEquals("待签署|完成签署|Open|Fixed : 2.5年|开始于2026-01-01，结束于2028-12-31|开始于2026-01-01|",
                line(out, 0) + line(out, 1) + line(out, 2));
        // The first action loads row 11's pre-sign document into its attachment control: name and
        // type come from the path, size 13 is the length of 'To ${empname}', the bill id is 11,
        // and the uid is the one cached under the control key.
        JSONObject file = out.getJSONArray("actions").getJSONObject(0).getJSONArray("value").getJSONObject(0);
        String uid = out.getJSONObject("pageCache").getString("con11attachment");
        assertEquals("c.txt 13 txt 11 " + uid, String.join(" ", file.getString("name"), file.getString("size"),
                file.getString("type"), file.getString("billPkId"), file.getString("uid")));
        // The second action sets attachment permissions for the same uid.
        JSONObject permission = out.getJSONArray("actions").getJSONObject(1);
        assertEquals("setAttachmentPermission " + uid, permission.getString("method") + " "
                + permission.getJSONArray("args").getJSONObject(0).getString("uid"));
    }

    @Test
    void badgesFollowTheSignStatuses() {
        // Sign statuses 1, 3, 2 and none map to the four badges in order; without isToSign the
        // count text says that signing was started.
        JSONObject out = open("'id': 1", "{'id': 1, 'entryempsignstatus': '1'}, {'id': 2, 'entryempsignstatus': '3'},"
                + " {'id': 3, 'entryempsignstatus': '2'}, {'id': 4}", "con1status");
        assertEquals("本次共有 4 份合同和协议发起签署", text(out, "contractcount"));
        assertEquals("签署中|已终止|待签署|暂无状态|", line(out, 0));
        // The control con1status is found because row 1 has a card.
        assertEquals(true, out.getJSONArray("controlsFetched").getJSONObject(0).get("found"));
    }
}
