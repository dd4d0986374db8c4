// Plain stand-in for the host platform: the e-signature service, keeping each contract's state in the store.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/** Contracts are store records "hrcs_econtract" {contractno, empnumber, fileurl, authstatus, signstatus}. */
public final class ESignService {
    private static final String ENTITY = "hrcs_econtract";

    /** args = {contractNo}: whether the signer of the contract passed real-name authentication. */
    public static Object authStatus(Object[] args) {
        return contract((String) args[0]).getBoolean("authstatus");
    }

    /** args = {contractNo}: whether the contract is signed. */
    public static Object signStatus(Object[] args) {
        return contract((String) args[0]).getBoolean("signstatus");
    }

    /** args = {contractNo}: the hand-sign page of an unsigned contract. */
    public static Object getHandSignUrl(Object[] args) {
        DynamicObject contract = contract((String) args[0]);
        if (contract.getBoolean("signstatus")) {
            throw new KDBizException("Contract " + args[0] + " is already signed.");
        }
        Trace.add("esign.handSign", args[0]);
        return Host.BASE_URL + "/esign/handsign?contractno=" + args[0];
    }

    /**
     * args = {[{rowid, contractno, fileurl, empnumber}]}: creates the contracts without a number, answers
     * {"contractnos": {rowid: contractno}, "signurl": batch page of the unsigned ones}.
     */
    @SuppressWarnings("unchecked")
    public static Object batchSign(Object[] args) {
        Map<String, Object> contractNos = new HashMap<>();
        List<String> toSign = new ArrayList<>();
        for (Map<String, Object> row : (List<Map<String, Object>>) args[0]) {
            String no = (String) row.get("contractno");
            DynamicObject contract;
            if (no == null || no.isEmpty()) {
                if (row.get("fileurl") == null) {
                    throw new KDBizException("No contract file for row " + row.get("rowid") + ".");
                }
                no = "EC" + Store.get().newId();
                contract = new DynamicObject(ENTITY);
                contract.set("contractno", no);
                contract.set("empnumber", row.get("empnumber"));
                contract.set("fileurl", row.get("fileurl"));
                contract.set("authstatus", false);
                contract.set("signstatus", false);
                Store.get().save(ENTITY, contract);
            } else {
                contract = contract(no);
            }
            contractNos.put(String.valueOf(row.get("rowid")), no);
            if (!contract.getBoolean("signstatus")) {
                toSign.add(no);
            }
        }
        Trace.add("esign.batchSign", toSign);
        Map<String, Object> result = new HashMap<>();
        result.put("contractnos", contractNos);
        result.put("signurl", Host.BASE_URL + "/esign/batchsign?contractnos=" + String.join(",", toSign));
        return result;
    }

    private static DynamicObject contract(String contractNo) {
        DynamicObject[] found = Store.get().query(ENTITY, new QFilter("contractno", "=", contractNo));
        if (found.length == 0) {
            throw new KDBizException("Contract " + contractNo + " not found at the e-signature service.");
        }
        return found[0];
    }
}
