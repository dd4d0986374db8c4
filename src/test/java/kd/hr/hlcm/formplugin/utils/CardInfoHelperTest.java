/*
 * Checks the card labels filled for three form plugins by reading them back. open() stores record
 * 1 under the form id with base person fields plus the given contract fields, then opens it in
 * VIEW mode with the named plugin. texts() joins the label texts of space-separated keys. The
 * business type decides which contract panels are filled: type 2 fills the original and the new
 * contract, type 3 only the new one.
 */
package kd.hr.hlcm.formplugin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import host.Scenarios;

/** The information and contract panels as sign records (SignManageBasePlugin) and a new contract application reach them, and the handle bill's original and new contract panels. */
class CardInfoHelperTest {

    /**
     * The original contract, nested under oldcontract. Period 0 leaves its period label unset, and
     * probation 2.5 with unit 1 shows as "3个月". It ends with a comma so NEW can follow it.
     */
    private static final String OLD = """
            "oldcontract": {"number": "HT1", "actualsigncompany": {"name": "ACME"}, "startdate": "2023-01-01", "period": 0,
             "probationperiod": 2.5, "probationunit": "1", "signway": "1"},""";

    /**
     * The new contract. Period 3 with unit 1 shows as "3.0年", the empty remark leaves its label
     * unset, and sign statuses 1 and 0 show as "签署成功" and "待签署".
     */
    private static final String NEW = """
            "contractnumber": "HT2", "startdate": "2026-01-01", "enddate": "2028-12-31", "period": 3, "periodunit": "1",
            "signeddate": "2025-12-20", "renewcount": 0, "signreason": "R", "contractremark": "", "empsignstatus": "1",
            "compsignstatus": "0", "actualsigncompanyhis": {"name": "ACME", "reorg": {"name": "Group"}, "unifiedcode": "U1"}""";

    /**
     * %1$s is both the store key and the form id, %3$s the business type, and %4$s the contract
     * fields placed after cardnumber. The fields therefore must not end with a comma, which is why
     * OLD goes first and NEW last.
     */
    private static JSONObject open(String formId, String plugin, String businessType, String fields) {
        return Scenarios.run("""
                {"user": {"id": 100, "permissions": ["*"]}, "store": {"%1$s": [{"id": 1, "businesstype": "%3$s",
                  "protocoltype": "2", "handlestatus": "2", "probationperiod": 0, "empname": "Li", "cardnumber": "110", %4$s}]},
                 "form": {"formId": "%1$s", "pkId": 1, "status": "VIEW", "parent": {"formId": "list", "type": "list"},
                  "plugins": ["kd.hr.hlcm.formplugin.%2$s"]}}
                """.formatted(formId, plugin, businessType, fields));
    }

    private static JSONObject signRecord(String businessType, String fields) {
        return open("hlcm_psigncomp", "signmgt.SignManageBasePlugin", businessType, fields);
    }

    private static JSONObject handleBill(String businessType, String fields) {
        return open("hlcm_contractapplyhandle", "handlebill.HandleBillPlugin", businessType, fields);
    }

    /** The label texts of the keys, space separated ("-" for a label left as it was). */
    private static String texts(JSONObject out, String keys) {
        // Every key adds a leading space, and the final substring drops the first one. A missing
        // control or one without text counts as "-".
        StringBuilder text = new StringBuilder();
        for (String key : keys.split(" ")) {
            JSONObject control = out.getJSONObject("controls").getJSONObject(key);
            text.append(' ').append(control == null || control.get("text") == null ? "-" : control.getString("text"));
        }
        return text.substring(1);
    }

    @Test
    void signRecordShowsCompanyPersonAndTheOldAndTheNewContract() {
        JSONObject out = signRecord("2", OLD + NEW);
        // The company name, parent org and unified code come from actualsigncompanyhis. The legal
        // person, suggested company and phone stay unset.
        assertEquals("ACME Group U1 - - Li 110 -", texts(out,
                "l1actualsigncompany l1corporateorg l1organizationcode l1legalperson l1suggestsigncompany r1name r1cardnum r1empphone"));
        JSONObject model = out.getJSONObject("model");
        // The household register is set to an empty string rather than left out, so the joined
        // value ends in a space.
        assertEquals("Li 110 ", model.getString("r2name") + " " + model.getString("r2cardnum") + " "
                + model.getString("r2householdregister"));
        // The original contract's labels end in 1 and the new contract's period, renew count,
        // remark and statuses sit beside them. The empty remark shows as "-".
        assertEquals("HT1 2023-01-01 - 3个月 电子签 3.0年 2025-12-20 0 - 签署成功 待签署", texts(out,
                "l2contractnumber1 l2startdate1 l2period1 l2probationperiod1 l2signway1 r2period1 r2probationenddate1 "
                + "r2renewcount r2contractremark r2empsignstatus1 r2compsignstatus1"));
        // With business type 3 and no OLD, the original contract number stays unset and the new
        // contract fills the labels ending in 2.
        assertEquals("- HT2 2028-12-31 2025-12-20 R 签署成功", texts(signRecord("3", NEW),
                "l2contractnumber2 r2contractnumber2 r2enddate2 r2probationstartdate2 r2signreason2 r2empsignstatus2"));
    }

    @Test
    void archivedNewContractApplicationShowsTheNewContract() {
        // An archived (handle status 4) new contract application of business type 1 fills the
        // new-contract labels.
        JSONObject out = open("hlcm_contractapplynew", "billapply.contractapply.ContractSignFormPlugin", "1",
                "\"handlestatus\": \"4\", " + NEW);
        assertEquals("HT2 2028-12-31 3.0年 2025-12-20", texts(out, "r2contractnumber r2enddate r2period r2signeddate"));
    }

    @Test
    void handleBillShowsOriginalAndNewContractUnderItsTag() {
        // Business type 2 fills the original and new values of the handle bill and tags the new
        // section "待续签合同信息".
        assertEquals("HT1 ACME - 3个月 ACME 3.0年 2025-12-20 0 - 待续签合同信息", texts(handleBill("2", OLD + NEW),
                "oldcontractnumbervalue oldactualsigncompanyvalue oldperiodvalue oldprobationperiodvalue "
                + "newactualsigncompanyvalue newperiodvalue newsigneddatevalue newrenewcountvalue newsignremarkvalue1 newcontractinfotag"));
        // Type 3 leaves the original number and the renew count unset and tags the new section
        // "待改签合同信息".
        assertEquals("- - HT2 待改签合同信息", texts(handleBill("3", NEW),
                "oldcontractnumbervalue newrenewcountvalue newcontractnumbervalue newcontractinfotag"));
    }
}
