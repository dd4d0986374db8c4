/*
 * Builds and runs the scenario behind each mobile page test. open fills a store with user E001, a
 * sign prompt, sign bill 1 with the given fields and entry rows, three e-sign contracts, two
 * attachments and a template file, then runs the named mobile page with its parameters and steps.
 * note reads the first notification.
 */
package kd.hr.hlcm.formplugin.mobile;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** A mobile page ("formId Plugin") on sign bill 1 of user 100; e-sign: EC1 authenticated, EC2 not, EC3 signed. */
final class MobilePages {

    /**
     * Has only static helpers, so it can't be instantiated.
     */
    private MobilePages() {
    }

    /**
     * page is split on its space into the form id and the plugin class name; fields are added to
     * the bill before entryentity, rows fill entryentity, and steps fill the step list.
     */
    static JSONObject open(long user, String page, String params, String fields, String rows, String steps) {
        return Scenarios.run("""
                {"user": {"id": %d},
                 "store": {"bos_user": [{"id": 100, "number": "E001"}],
                   "hlcm_signprompt": [{"id": 1386961390048260096, "content": "Check"}],
                   "hlcm_contractapplybase": [{"id": 1, "empnumber": "E001", "empname": "Li", "cardnumber": "11010519491231002X",
                     "cardtype": {"id": 1, "number": "IDCARD", "name": "ID card"}, "empphone": "+86-138", "periodtype": {"id": 1},
                     "periodunit": "1", "actualsigncompany": {"id": 5, "name": "ACME"}, %s, "entryentity": [%s]}],
                   "hrcs_econtract": [{"contractno": "EC1", "authstatus": true}, {"contractno": "EC2"},
                     {"contractno": "EC3", "authstatus": true, "signstatus": true}],
                   "bos_attachment": [{"fbilltype": "hlcm_signattachment", "finterid": "1", "fattachmentname": "s.pdf"},
                     {"fbilltype": "hlcm_contracttemplatehis", "finterid": "7", "ffileid": "/t/c.txt"}],
                   "bos_file": [{"path": "/t/c.txt", "content": "To ${empname}"}]},
                 "form": {"formId": "%s", "type": "mobile", "customParams": {%s}, "plugins": ["kd.hr.hlcm.formplugin.mobile.%s"]},
                 "steps": [%s]}
                """.formatted(user, fields, rows, page.split(" ")[0], params, page.split(" ")[1], steps));
    }

    static String note(JSONObject out) {
        // Assumes the run produced at least one notification.
        return out.getJSONArray("notifications").getJSONObject(0).getString("text");
    }
}
