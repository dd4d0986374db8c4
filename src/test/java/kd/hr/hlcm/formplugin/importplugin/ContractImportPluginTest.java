/*
 * Checks which rows the contract import plugin admits, mainly on the new-contract apply form,
 * using the shared personnel files and helpers from SignImportBasePluginTest. Each test builds
 * rows, runs one import through the scenario host, and compares each row's joined messages with
 * the expected text or its opening words.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.FILES;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.contractImport;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.messages;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.row;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import org.junit.jupiter.api.Test;

class ContractImportPluginTest {

    @Test
    void onlyMainOrExpatriateEmployedStaffOfTheEmploymentClassAreAdmitted() {
        // E3 and E4 both sit in department D1, so the user's data rule lets them through and every
        // refusal comes from the values in their own files.
        JSONArray imports = contractImport(FILES, row("E3", "\"contractnumber\": \"C3\", \"issignother\": false"),
                row("E4", "\"contractnumber\": \"C4\", \"issignother\": false"));
        assertEquals("该员工任职类型不等于主任职或外派任职；该员工用工关系阶段不等于用工进行中；导入员工需为{雇佣类}", messages(imports, 0));
        // E4's file is of a single class, so its message names that class instead of listing the
        // failed checks.
        assertTrue(messages(imports, 1).startsWith("该员工的用工关系类型为“实习类”"));
    }

    @Test
    void otherAgreementRowsAreChecked() {
        // Template for a single other-agreement entry: the first slot is the entry period and the
        // second appends extra fields, such as an entry contract number.
        String entry = "\"entryentity\": [{\"entryperiod\": \"%s\"%s}]";
        // The store is empty, so the test relies only on the per-row agreement checks; X0 omits
        // issignother, X1 has an entry but issignother false, X2 has period 1.25, X3 has no entry
        // number, and X4 reuses C2 from X1.
        JSONArray imports = contractImport("", row("X0", "\"contractnumber\": \"C1\""),
                row("X1", "\"contractnumber\": \"C2\", \"issignother\": false, " + entry.formatted("1", "")),
                row("X2", "\"contractnumber\": \"C3\", \"issignother\": true, " + entry.formatted("1.25", "")),
                row("X3", "\"contractnumber\": \"C4\", \"issignother\": true, " + entry.formatted("1", "")),
                row("X4", "\"contractnumber\": \"C5\", \"issignother\": true, "
                        + entry.formatted("1", ", \"entrycontractnumber\": \"C2\"")));
        String[] expected = {"导入模版已更新", "如需签署其他附属协议", "合同期限范围", "系统无设置其他附属协议", "同一合同模板下，存在相同合同编号“C2”"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(messages(imports, i).startsWith(expected[i]), i + ": " + messages(imports, i));
        }
        // The cancel form runs the same plugin; an entry with issignprotocol false must be refused
        // with the cancel-agreement prompt.
        imports = run("hlcm_contractapplycancel", "ContractImportPlugin", "",
                row("X5", "\"issignprotocol\": false, " + entry.formatted("1", "")));
        assertTrue(messages(imports, 0).startsWith("如需签订解除协议"));
    }
}
