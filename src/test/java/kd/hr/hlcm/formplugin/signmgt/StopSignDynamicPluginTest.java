/*
 * Exercises StopSignDynamicPlugin, the dialog that stops sign record 1. confirm() stores the
 * record with one entry row, activity 21 and its instance 41, stop reason 3, a user whose number
 * equals the record's empnumber, an open workflow task keyed by the record id, a pre-warning row
 * and a hire-person row. It then picks reason 3, types a remark and clicks btn_confirm. Tests
 * check the changed records, the trace, returnData and closed; notice() covers the refused cases,
 * which must write nothing and keep the dialog open.
 */
package kd.hr.hlcm.formplugin.signmgt;

import static host.Scenarios.at;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class StopSignDynamicPluginTest {

    /** Confirms the stop of sign record 1 (activity 21) with reason 3. */
    private static JSONObject confirm(String permissions, String processStatus, String enable, String params) {
        // The params string is appended after "activity": 21 inside customParams. It can add
        // showway or entityId, or override the record id, as ", \"id\": 9" does to point at a
        // missing record.
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": [%s]},
                 "store": {"hlcm_psigncomp": [{"id": 1, "empnumber": "E001", "person": 31, "protocoltype": "1",
                             "businesstype": "1", "handlestatus": "2", "entryentity": [{"id": 11}]}],
                           "hlcm_activity": [{"id": 21, "signapply": 1, "processstatus": "%s", "activityins": 41}],
                           "hlcm_activityins": [{"id": 41, "taskstatus": "1"}],
                           "hlcm_stopreason": [{"id": 3, "name": "Quit", "enable": "%s"}],
                           "bos_user": [{"id": 200, "number": "E001"}],
                           "wf_task": [{"id": 51, "businesskey": "1", "entitynumber": "hlcm_psign", "state": "open"}],
                           "hlcm_prewarn": [{"id": 61, "signbill": 1}], "hom_hireperson": [{"id": 71, "person": 31}]},
                 "form": {"formId": "hlcm_stopsign", "type": "form", "customParams": {"id": 1, "activity": 21%s},
                          "basedata": {"stopreason": "hlcm_stopreason"}, "parent": {"formId": "hlcm_psigncomp"},
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.StopSignDynamicPlugin"]},
                 "steps": [{"setValue": "stopreason", "value": {"id": 3}}, {"setValue": "remark", "value": "moved"},
                           {"click": "btn_confirm"}]}
                """.formatted(permissions, processStatus, enable, params));
    }

    @Test
    void stopEndsTheRecordItsActivityAndTasksAndNotifiesTheEmployee() {
        // Full rights, process status 0 and an enabled reason give a complete stop. Changes are
        // reported under hlcm_signmanagebase although the record is stored as hlcm_psigncomp. The
        // employee notice goes to user 200 because that user's number matches empnumber E001.
        JSONObject out = confirm("\"*\"", "0", "1", "");
        assertEquals("3", at(out, "changed.hlcm_signmanagebase[0].handlestatus"));
        assertEquals("6", at(out, "changed.hlcm_signmanagebase[0].businessstatus"));
        assertEquals("3", at(out, "changed.hlcm_signmanagebase[0].entryentity[0].entrycompsignstatus"));
        assertEquals("4", at(out, "changed.hlcm_activity[0].processstatus"));
        assertEquals("3", at(out, "changed.hlcm_activityins[0].taskstatus"));
        assertEquals(true, at(out, "changed.wf_task[0]._deleted"));
        assertEquals("3", at(out, "changed.hlcm_prewarn[0].handlestatus"));
        assertEquals("3", at(out, "changed.hom_hireperson[0].signstatus"));
        assertEquals("hlcm_sign_collaboration", at(out, "changed.mq_message[0].queue"));
        assertEquals("[200]", at(out, "trace[1].detail.userIds").toString());
        assertEquals("终止签署-合同新签申请", at(out, "trace[1].detail.title"));
        assertEquals("success", out.get("returnData"));
        assertEquals(true, out.get("closed"));
    }

    @Test
    void standardListStopKeepsItsTaskTerminated() {
        // Opened from the standard list (showway hstc with entityId hlcm_psign) and holding that
        // list's permission, the stop marks the workflow task terminated instead of deleting it.
        JSONObject out = confirm("\"40A+670S4LST/hlcm_psign/2BEGMIB+UGLX\"", "0", "1",
                ", \"showway\": \"hstc\", \"entityId\": \"hlcm_psign\"");
        assertEquals("terminated", at(out, "changed.wf_task[0].state"));
    }

    @Test
    void busyActivityDisabledReasonMissingRightOrFailedSaveKeepTheDialogOpen() {
        // Each case returns before anything is saved. Process status 2 is refused as submitted,
        // enable 0 names the disabled reason "Quit", and an empty permission list is refused.
        // Under showway hstc, the permission message is built with an empty page name.
        assertEquals("检测到当前活动状态为已提交，不可终止签署。", notice(confirm("\"*\"", "2", "1", "")));
        assertEquals("检测到当前所选择的终止原因“Quit”已失效，请重新选择。", notice(confirm("\"*\"", "0", "0", "")));
        assertEquals("无“纸质合同待公司盖章”的“终止签署”权限，请联系管理员。", notice(confirm("", "0", "1", "")));
        assertEquals("无“”的“终止签署”权限，请联系管理员。", notice(confirm("", "0", "1", ", \"showway\": \"hstc\"")));
        // the record is gone, so the stop fails inside the transaction and goes no further
        JSONObject out = confirm("\"*\"", "0", "1", ", \"id\": 9");
        assertEquals("终止失败，请稍后再试或者联系系统管理员。", notice(out));
        // The failed save is turned into a notification and not reported as an error.
        assertNull(out.get("errors"));
    }

    /**
     * Checks that the dialog stayed open and nothing was changed, then returns the first
     * notification text for comparison.
     */
    private static Object notice(JSONObject out) {
        assertNull(out.get("closed"));
        assertEquals("{}", out.getString("changed"));
        return at(out, "notifications[0].text");
    }
}
