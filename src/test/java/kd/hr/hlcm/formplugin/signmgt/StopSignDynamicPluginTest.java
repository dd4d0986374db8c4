package kd.hr.hlcm.formplugin.signmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class StopSignDynamicPluginTest {

    /** Confirms the stop of sign record 1 (pending activity 21) with reason 3, opened from sign record form 1. */
    private static JSONObject confirm(String permissions, String processStatus, String enable, String params) {
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": [%s]},
                 "store": {"hlcm_signmanagebase": [{"id": 1, "empnumber": "E001", "person": 31, "protocoltype": "1",
                             "businesstype": "1", "handlestatus": "2", "entryentity": [{"id": 11, "entryempsignstatus": "0"}]}],
                           "hlcm_activity": [{"id": 21, "signapply": 1, "processstatus": "%s", "activityins": 41}],
                           "hlcm_activityins": [{"id": 41, "taskstatus": "1"}],
                           "hlcm_stopreason": [{"id": 3, "name": "Quit", "enable": "%s"}],
                           "bos_user": [{"id": 200, "number": "E001"}],
                           "wf_task": [{"id": 51, "businesskey": "1", "entitynumber": "hlcm_psign", "state": "open"}],
                           "hlcm_prewarn": [{"id": 61, "signbill": 1, "handlestatus": "2"}],
                           "hom_hireperson": [{"id": 71, "person": 31}]},
                 "form": {"formId": "hlcm_stopsign", "type": "form", "customParams": {"id": 1, "activity": 21%s},
                          "basedata": {"stopreason": "hlcm_stopreason"},
                          "parent": {"formId": "hlcm_psigncomp"},
                          "plugins": ["kd.hr.hlcm.formplugin.signmgt.StopSignDynamicPlugin"]},
                 "steps": [{"setValue": "stopreason", "value": {"id": 3}}, {"setValue": "remark", "value": "moved"},
                           {"click": "btn_confirm"}]}
                """.formatted(permissions, processStatus, enable, params));
    }

    private static JSONObject changed(JSONObject out, String entity) {
        return out.getJSONObject("changed").getJSONArray(entity).getJSONObject(0);
    }

    @Test
    void stopEndsTheRecordItsActivityAndTasksAndNotifiesTheEmployee() {
        JSONObject out = confirm("\"*\"", "0", "1", "");
        assertNull(out.get("errors"));
        JSONObject record = changed(out, "hlcm_signmanagebase");
        assertEquals("3", record.getString("handlestatus"));
        assertEquals("6", record.getString("businessstatus"));
        assertEquals("moved", record.getString("terminatereasondesc"));
        assertEquals(3L, record.getLongValue("terminatereason"));
        assertEquals("3", record.getJSONArray("entryentity").getJSONObject(0).getString("entryempsignstatus"));
        assertEquals("4", changed(out, "hlcm_activity").getString("processstatus"));
        assertEquals("3", changed(out, "hlcm_activityins").getString("taskstatus"));
        assertTrue(changed(out, "wf_task").getBooleanValue("_deleted"));
        assertEquals("3", changed(out, "hlcm_prewarn").getString("handlestatus"));
        assertEquals("3", changed(out, "hom_hireperson").getString("signstatus"));
        assertTrue(changed(out, "mq_message").getString("body").contains("\"handlestatus\":\"3\""));
        JSONObject message = out.getJSONArray("trace").getJSONObject(1).getJSONObject("detail");
        assertEquals("[200]", message.getString("userIds"));
        assertEquals("终止签署-合同新签申请", message.getString("title"));
        assertEquals("success", out.getString("returnData"));
        assertTrue(out.getBooleanValue("closed"));
    }

    @Test
    void standardListStopKeepsItsTaskTerminated() {
        JSONObject out = confirm("\"40A+670S4LST/hlcm_psign/2BEGMIB+UGLX\"", "0", "1",
                ", \"showway\": \"hstc\", \"entityId\": \"hlcm_psign\"");
        assertEquals("terminated", changed(out, "wf_task").getString("state"));
    }

    @Test
    void busyActivityDisabledReasonOrMissingRightKeepTheDialogOpen() {
        assertEquals("检测到当前活动状态为已提交，不可终止签署。", notice(confirm("\"*\"", "2", "1", "")));
        assertEquals("检测到当前所选择的终止原因“Quit”已失效，请重新选择。", notice(confirm("\"*\"", "0", "0", "")));
        assertEquals("无“纸质合同待公司盖章”的“终止签署”权限，请联系管理员。", notice(confirm("", "0", "1", "")));
        assertEquals("无“”的“终止签署”权限，请联系管理员。", notice(confirm("", "0", "1", ", \"showway\": \"hstc\"")));
    }

    private static String notice(JSONObject out) {
        assertNull(out.get("closed"));
        assertEquals("{}", out.getString("changed"));
        return out.getJSONArray("notifications").getJSONObject(0).getString("text");
    }
}
