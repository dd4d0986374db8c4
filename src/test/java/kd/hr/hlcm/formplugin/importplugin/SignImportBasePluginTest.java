/*
 * Holds the shared fixtures for the import plugin tests and tests the behaviour the sign imports
 * have in common, through the contract import. run wraps rows in a scenario with a user who has
 * every permission and a data rule that limits the import to department D1, plus a bos_user record
 * for that user, the given store and form, and one import step. The other test classes use run,
 * row, messages, contractImport and FILES statically, then read each row's messages and the bill
 * data the plugin filled in.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

class SignImportBasePluginTest {

    /** E1 and E4 in D1 (the user's data rule), E2 in D2; E3 part-time, ended, two classes; E4 intern. */
    static final String FILES = """
            "hspm_ermanfile": [
             {"id": 11, "number": "E1", "name": "Li Lei", "person": {"id": 101}, "department": {"number": "D1"},
              "position": {"number": "P1"}, "postype": 1, "labrelstatusprd": 2, "laborreltypecls": [1]},
             {"id": 12, "number": "E2", "name": "Han Mei", "person": {"id": 102}, "department": {"number": "D2"},
              "position": {"number": "P1"}, "postype": 3, "labrelstatusprd": 2, "laborreltypecls": [1]},
             {"id": 13, "number": "E3", "person": {"id": 103}, "department": {"number": "D1"},
              "position": {"number": "P1"}, "postype": 2, "labrelstatusprd": 3, "laborreltypecls": [1, 2]},
             {"id": 14, "number": "E4", "person": {"id": 104}, "department": {"number": "D1"},
              "position": {"number": "P1"}, "postype": 1, "labrelstatusprd": 2, "laborreltypecls": [2]}]""";

    /**
     * %1$s is used both as the form id and in the data-rule key, so the rule always targets the
     * form being imported; store is added after bos_user as further store entries, and the rows
     * are joined with commas into the import array.
     */
    static JSONArray run(String formId, String plugin, String store, String... rows) {
        JSONObject out = Scenarios.run("""
                {"user": {"id": 100, "name": "HR clerk", "permissions": ["*"],
                          "dataRules": {"hlcm/%1$s/import": [["department.number", "=", "D1"]]}},
                 "store": {"bos_user": [{"id": 100, "name": "HR clerk"}], %3$s},
                 "form": {"formId": "%1$s", "plugins": ["kd.hr.hlcm.formplugin.importplugin.%2$s"]},
                 "steps": [{"import": [%4$s]}]}""".formatted(formId, plugin, store, String.join(",", rows)));
        // A scenario error fails the test here, so callers only get runs that completed.
        assertNull(out.get("errors"));
        return out.getJSONArray("imports");
    }

    /** A row of employee emp on position P1 with the extra fields. */
    static String row(String emp, String extra) {
        // Every row carries position P1, which matches all four files, so the person number and
        // extra fields decide the outcome.
        return "{\"person\": {\"number\": \"%s\"}, \"positionmodel\": {\"number\": \"P1\"}, %s}".formatted(emp, extra);
    }

    static String messages(JSONArray imports, int row) {
        // A row's messages are joined with '|', so a row with no messages yields the empty string
        // that tests compare against.
        return String.join("|", imports.getJSONObject(row).getJSONArray("messages").toJavaList(String.class));
    }

    /**
     * Shorthand for an import on the new-contract apply form with ContractImportPlugin.
     */
    static JSONArray contractImport(String store, String... rows) {
        return run("hlcm_contractapplynew", "ContractImportPlugin", store, rows);
    }

    @Test
    void validRowFillsTheBillFromThePersonnelFile() {
        // E1 is in D1 and matches the given orgmodel, so the row passes; the period 12.5 has a
        // single decimal.
        JSONArray imports = contractImport(FILES, row("E1", """
                "orgmodel": {"number": "D1"}, "contractnumber": "C1", "period": "12.5", "periodunit": "1",
                "issignother": true, "entryentity": [{"entryperiod": "1", "entrycontractnumber": "O1"}]"""));
        assertEquals("", messages(imports, 0));
        // The plugin copies file id 11, person 101 and the name from the E1 file, and it stamps
        // the current user as the entry's opperson.
        JSONObject bill = imports.getJSONObject(0).getJSONObject("data");
        assertEquals(11L, bill.getJSONObject("ermanfile").getLongValue("id"));
        assertEquals(101L, bill.getJSONObject("person").getLongValue("id"));
        assertEquals("Li Lei", bill.getString("empname"));
        assertEquals("1", bill.getString("periodunit"));
        assertEquals("HR clerk", bill.getJSONArray("entryentity").getJSONObject(0).getJSONObject("opperson").getString("name"));
    }

    @Test
    void rowWithoutMatchingFileOrOutsideTheDataRuleIsCancelled() {
        // Row 0 gives orgmodel D1, but E2's file is in D2, so no file matches; row 1 matches, but
        // D2 lies outside the data rule, and the name is still filled; row 2, a third E2 row, is
        // expected to report a duplicate.
        JSONArray imports = contractImport(FILES,
                row("E2", "\"orgmodel\": {\"number\": \"D1\"}, \"contractnumber\": \"C1\", \"issignother\": false"),
                row("E2", "\"contractnumber\": \"C2\", \"issignother\": false"),
                row("E2", "\"contractnumber\": \"C3\", \"issignother\": false"));
        assertTrue(messages(imports, 0).contains("工号、所属岗位"));
        assertTrue(messages(imports, 1).contains("管理权限"));
        assertEquals("Han Mei", imports.getJSONObject(1).getJSONObject("data").getString("empname"));
        assertTrue(messages(imports, 2).contains("重复"));
    }

    @Test
    void rowRulesCancelEachFaultyRow() {
        // A code rule exists for hlcm_contract, but with org 5, and the store holds no files; each
        // row trips one check in the order of expected: X0 has no position or job, X1 has both, X2
        // and X3 each give half the card data, X4 lacks a number, X5 repeats C1, and X6 to X8 give
        // periods of 10000, 12.55 and '1a'.
        JSONArray imports = contractImport("\"bos_coderule\": [{\"bizobject\": \"hlcm_contract\", \"org\": 5}]",
                "{\"person\": {\"number\": \"X0\"}, \"contractnumber\": \"C0\", \"issignother\": false}",
                row("X1", "\"job\": {\"number\": \"J1\"}, \"contractnumber\": \"C1\", \"issignother\": false"),
                row("X2", "\"cardtype\": {\"number\": \"ID\"}, \"contractnumber\": \"C2\", \"issignother\": false"),
                row("X3", "\"cardnumber\": \"123\", \"contractnumber\": \"C3\", \"issignother\": false"),
                row("X4", "\"issignother\": false"),
                row("X5", "\"contractnumber\": \"C1\", \"issignother\": false"),
                row("X6", "\"contractnumber\": \"C6\", \"period\": \"10000\", \"issignother\": false"),
                row("X7", "\"contractnumber\": \"C7\", \"period\": \"12.55\", \"issignother\": false"),
                row("X8", "\"contractnumber\": \"C8\", \"period\": \"1a\", \"issignother\": false"));
        String[] expected = {"必须填写一个", "只能填写一个", "证件号码", "证件号码", "合同编号为必录字段", "相同合同编号“C1”",
            "合同期限范围", "合同期限范围", "合同期限范围"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(messages(imports, i).contains(expected[i]), i + ": " + messages(imports, i));
        }
        // the end form skips the number and period checks
        imports = run("hlcm_contractapplyend", "ContractImportPlugin", "", row("X9", "\"period\": \"12.55\""));
        // So its first message reports the unmatched employee number.
        assertTrue(messages(imports, 0).startsWith("请检查该员工的工号"));
    }

    @Test
    void codeRulesGiveEveryRowAndEntryThePlaceholderNumber() {
        // Code rules for the contract and the other-agreement entity, with no org set, so both
        // cover these rows.
        String rules = FILES + ", \"bos_coderule\": [{\"bizobject\": \"hlcm_contract\"}, {\"bizobject\": \"hlcm_contractfileother\"}]";
        String entries = "\"issignother\": true, \"entryentity\": [{\"entryperiod\": \"2\", \"entrycontractnumber\": \"O1\"}]";
        JSONArray imports = contractImport(rules, row("E1", "\"contractnumber\": \"C1\", " + entries),
                row("E4", "\"contractnumber\": \"C1\", \"orgmodel\": {\"number\": \"D1\"}, " + entries));
        assertEquals("", messages(imports, 0));
        JSONObject bill = imports.getJSONObject(0).getJSONObject("data");
        // The typed C1 gives way to the number from the code rule, on the bill and on its entry.
        assertEquals("LDHT-20020231-00001", bill.getString("contractnumber"));
        assertEquals("LDHT-20020231-00001", bill.getJSONArray("entryentity").getJSONObject(0).getString("entrycontractnumber"));
        // E4 repeats C1, but under the code rule the typed number isn't checked, so no
        // contract-number message appears.
        assertFalse(messages(imports, 1).contains("合同编号"));
    }
}
