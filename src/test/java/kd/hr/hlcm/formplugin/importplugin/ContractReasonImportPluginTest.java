/*
 * Verifies that the contract reason import plugin, in override mode, refuses rows that would
 * change the creating org, group or control strategy of the stored reason R1, while new mode
 * accepts such a row.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class ContractReasonImportPluginTest {

    private static JSONArray importReasons(String importType) {
        // Row 0 repeats R1 exactly; rows 1 to 3 differ from it in group, in org and strategy, or
        // in strategy alone; row 4 is a new number, R2; importType fills the import option.
        return Scenarios.run("""
                {"store": {"hlcm_contractreason": [{"id": 1, "number": "R1", "createorg": {"number": "O1"},
                   "group": {"name": "G1"}, "ctrlstrategy": "5"}]},
                 "form": {"formId": "hlcm_contractreason",
                          "plugins": ["kd.hr.hlcm.formplugin.importplugin.ContractReasonImportPlugin"]},
                 "steps": [{"import": [
                   {"number": "R1", "createorg": {"number": "O1"}, "group": {"name": "G1"}, "ctrlstrategy": "5"},
                   {"number": "R1", "group": {"name": "G2"}},
                   {"number": "R1", "createorg": {"number": "O2"}, "ctrlstrategy": "6"},
                   {"number": "R1", "ctrlstrategy": "6"},
                   {"number": "R2", "createorg": {"number": "O2"}, "group": {"name": "G2"}}],
                   "option": {"importtype": "%s"}}]}""".formatted(importType)).getJSONArray("imports");
    }

    @Test
    void overrideMayNotChangeOrgGroupOrStrategy() {
        JSONArray imports = importReasons("override");
        String refused = "不允许更新创建组织、原因类型、控制策略的数据。";
        // Only the unchanged R1 row and the new R2 row pass, with an empty message string.
        String[] expected = {"", refused, refused, refused, ""};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], messages(imports, i), "row " + i);
        }
        // New mode doesn't apply this check, so row 1 and its changed group are accepted.
        imports = importReasons("new");
        assertEquals("", messages(imports, 1));
    }
}
