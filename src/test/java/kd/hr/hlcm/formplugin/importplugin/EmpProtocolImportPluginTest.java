/*
 * Tests the employee-protocol import plugin against the shared personnel files, with the reverse
 * admission rule of the contract import: the intern file E4 passes, while files of the employed
 * class are refused with their reasons.
 */
package kd.hr.hlcm.formplugin.importplugin;

import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.FILES;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.messages;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.row;
import static kd.hr.hlcm.formplugin.importplugin.SignImportBasePluginTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import org.junit.jupiter.api.Test;

class EmpProtocolImportPluginTest {

    @Test
    void onlyEmployedStaffOfTheNonEmploymentClassesAreAdmitted() {
        JSONArray imports = run("hlcm_empprotocolnew", "EmpProtocolImportPlugin", FILES,
                row("E4", "\"contractnumber\": \"C4\""), row("E1", "\"contractnumber\": \"C1\""),
                row("E3", "\"contractnumber\": \"C3\""));
        assertEquals("", messages(imports, 0));
        // The admitted row's bill takes its person id from file E4, which holds person 104.
        assertEquals(104L, imports.getJSONObject(0).getJSONObject("data").getJSONObject("person").getLongValue("id"));
        assertEquals("该员工的用工关系类型为“雇佣类”，所属用工类型分类不是实习类/劳务类/返聘类/外部类，请修改员工的所属岗位、标准岗位、职位或部门。",
                messages(imports, 1));
        // E3 fails on two counts, and its message lists both of its classes.
        assertEquals("该员工用工关系阶段不等于用工进行中；导入员工需为实习类/劳务类/返聘类/外部类，该员工属于“雇佣类，实习类”，不符合数据规范，请修改。",
                messages(imports, 2));
    }
}
