/*
 * Tests the mobile sign-failed page on a pending bill with one row for EC2: resign sends the user
 * to batch signing for that contract, while close opens no URL.
 */
package kd.hr.hlcm.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

class SignFailedPluginTest {

    private static JSONObject run(String operation) {
        // Runs one named operation on a fresh page.
        return MobilePages.open(100, "hlcm_signfailed SignFailedPlugin", "'id': '1'", "'businessstatus': '3'", "{'id': 11, 'contractno': 'EC2'}",
                "{'operation': '%s'}".formatted(operation));
    }

    @Test
    void resignStartsBatchSigningAgain() {
        assertEquals("http://localhost/esign/batchsign?contractnos=EC2", run("resign").getJSONArray("urls").getString(0));
        assertNull(run("close").get("urls"));
    }
}
