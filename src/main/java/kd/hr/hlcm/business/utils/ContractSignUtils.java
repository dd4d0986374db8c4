package kd.hr.hlcm.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.RuleEngineServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;

/**
 * 合同申请工具
 */
public final class ContractSignUtils {

    private static final String FORM_NEW = "hlcm_contractapplynew";

    private static final String FORM_RENEW = "hlcm_contractapplyrenew";

    private static final Set<String> FORMS_NOT_STOP = Sets.newHashSet(FORM_NEW, FORM_RENEW,
            "hlcm_contractapplychange", "hlcm_contractapplycancel");

    /**
     * Business type of a contract apply form; "" for any other form.
     */
    public static String getBusinessTypeByBillFormId(String billFormId) {
        switch (billFormId == null ? "" : billFormId) {
            case FORM_NEW:
                return BusinessTypeEnum.NEW.getCombKey();
            case FORM_RENEW:
                return BusinessTypeEnum.RENEW.getCombKey();
            case "hlcm_contractapplychange":
                return BusinessTypeEnum.CHANGE.getCombKey();
            case "hlcm_contractapplycancel":
                return BusinessTypeEnum.CANCEL.getCombKey();
            case "hlcm_contractapplyend":
                return BusinessTypeEnum.STOP.getCombKey();
            default:
                return "";
        }
    }

    /**
     * Contract number from the code rule for the org; "" when there is none.
     */
    public static String getNumber(String billFormId, boolean flag, String orgId) {
        return CodeRuleServiceHelper.getNumber(getContractNameBySignBill(billFormId), orgId);
    }

    /**
     * Entity whose code rule numbers the contracts of the bill.
     */
    public static String getContractNameBySignBill(String billFormId) {
        boolean empProtocol = "hlcm_empprotocolnew".equals(billFormId) || "hlcm_empprotocolrelieve".equals(billFormId);
        return empProtocol ? "hlcm_contractfileemp" : "hlcm_contract";
    }

    /**
     * Whether the code rule of the entity for the org lets users edit the number.
     */
    public static boolean codeRuleIsModify(String entityNumber, String orgId) {
        return CodeRuleServiceHelper.isModifiable(entityNumber, orgId);
    }

    /**
     * Whether an automatic code rule exists for the entity; a new object has no org yet, so only rules for every org count.
     */
    public static boolean isExistByCurrentDy(String entityNumber) {
        return CodeRuleServiceHelper.isExist(entityNumber, null);
    }

    /**
     * A non-fixed row has no end date: unit 0 and end date, unit and period locked; other rows are editable.
     * typeChanged true (the user changed the type) also empties the row's end date and period.
     */
    public static void updateEntryEndDateControlMustByPeriodType(IFormView view, DynamicObject entryRow, int rowIndex,
            boolean typeChanged) {
        boolean nonFixed = entryRow.getLong("entryperiodtype.id") == ContractPeriodTypeEnum.NONFIXED.getPkId();
        if (nonFixed) {
            view.getModel().setValue("entryperiodunit", 0, rowIndex);
            if (typeChanged) {
                view.getModel().setValue("entryenddate", null, rowIndex);
                view.getModel().setValue("entryperiod", null, rowIndex);
            }
        }
        view.setEnable(!nonFixed, rowIndex, "entryenddate", "entryperiodunit", "entryperiod");
    }

    /**
     * Header counterpart: a non-fixed period type makes end date, period and unit optional and locked.
     */
    public static void updateEndDateControlMustByPeriodType(IFormView view, boolean typeChanged) {
        DynamicObject bill = view.getModel().getDataEntity();
        boolean nonFixed = bill.getLong("periodtype.id") == ContractPeriodTypeEnum.NONFIXED.getPkId();
        if (nonFixed && typeChanged) {
            view.getModel().setValue("enddate", null);
            view.getModel().setValue("period", null);
        }
        FieldEdit endDate = view.getControl("enddate");
        if (endDate != null) {
            endDate.setMustInput(!nonFixed);
        }
        view.setEnable(!nonFixed, "enddate", "period", "periodunit");
    }

    /**
     * Syncs the header start and end dates; true when the caller should run its date checks.
     */
    public static boolean setStartDateAndEndDateInfo(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        Date startDate = bill.getDate("startdate");
        Date endDate = bill.getDate("enddate");
        if (startDate != null && endDate != null && endDate.before(startDate)) {
            view.showErrorNotification(ResManager.loadKDString("结束日期不能早于生效日期。", "ContractSignUtils_2",
                    "hr-hlcm-business"));
            return false;
        }
        return true;
    }

    /**
     * Row counterpart of setStartDateAndEndDateInfo: an end date before the start date is reported with its row.
     */
    public static void setEntryStartDateAndEndDateInfo(IFormView view, DynamicObject entryRow) {
        Date startDate = entryRow.getDate("entrystartdate");
        Date endDate = entryRow.getDate("entryenddate");
        if (startDate != null && endDate != null && endDate.before(startDate)) {
            int row = view.getModel().getEntryEntity("entryentity").indexOf(entryRow) + 1;
            view.showErrorNotification(ResManager.loadKDString("第%s行结束日期不能早于生效日期。", "ContractSignUtils_10",
                    "hr-hlcm-business", row));
        }
    }

    /**
     * Copies the sign status of the old contract onto the bill; refreshView true also refreshes the field on the page
     * (false when the workbench fills the bill before it is shown).
     */
    public static void propertyChangedOldContractSignStatus(IFormView view, boolean refreshView) {
        DynamicObject oldContract = view.getModel().getDataEntity().getDynamicObject("oldcontract");
        view.getModel().setValue("oldsignstatus", oldContract == null ? null : oldContract.getString("signstatus"));
        if (refreshView) {
            view.updateView("oldsignstatus");
        }
    }

    /**
     * Probation length of the bill in months.
     */
    public static BigDecimal calcProbationPeriodMonth(DynamicObject bill) {
        BigDecimal period = bill.getBigDecimal("probationperiod");
        if (period == null) {
            return BigDecimal.ZERO;
        }
        String unit = bill.getString("probationunit");
        if (ProbationUnitEnum.WEEK.getCombKey().equals(unit)) {
            return period.multiply(BigDecimal.valueOf(7)).divide(BigDecimal.valueOf(30), 2, RoundingMode.HALF_UP);
        }
        if (ProbationUnitEnum.DAY.getCombKey().equals(unit)) {
            return period.divide(BigDecimal.valueOf(30), 2, RoundingMode.HALF_UP);
        }
        return period;
    }

    /**
     * Person data of a personnel file, keyed by the bill field names.
     */
    public static Map<String, Object> getPersonInfoByErManFile(Long erManFileId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject file = CommonRepository.queryDynamicObjectByPk("hspm_ermanfile", null, erManFileId);
        if (file == null) {
            return info;
        }
        info.put("empname", file.getString("name"));
        info.put("empnumber", file.getString("number"));
        info.put("postype", id(file, "postype"));
        info.put("startdate", file.getDate("startdate"));
        info.put("empphone", file.getString("phone"));
        info.put("cardnumber", file.getString("cardnumber"));
        info.put("probationperiod", file.getInt("probationperiod"));
        info.put("probationstartdate", file.getDate("probationstartdate"));
        info.put("probationenddate", file.getDate("probationenddate"));
        info.put("probationperiodunit", file.getString("probationunit"));
        info.put("householdregister", file.getString("householdregister"));
        info.put("residentialaddress", file.getString("residentialaddress"));
        info.put("signedcompany", id(file, "company"));
        for (String field : new String[]{"cardtype", "department", "position", "stdposition", "job"}) {
            info.put(field, id(file, field));
        }
        for (String field : new String[]{"person", "location", "nationality", "org", "affiliateadminorg", "empgroup"}) {
            info.put(field + "_id", id(file, field));
        }
        return info;
    }

    /** The pk of the reference, null when not set. */
    private static Long id(DynamicObject obj, String field) {
        long id = obj.getLong(field + ".id");
        return id == 0 ? null : id;
    }

    /**
     * Copies party A (company) and party B (employee) data of the contract into the model.
     */
    public static void setCancelPartyABInfo(DynamicObject contract, IDataModel model) {
        // Party A is the signing company, party B the employee as the contract names them; the card type
        // goes before its number, whose change it clears.
        for (String field : new String[]{"actualsigncompany", "empname", "empnumber", "cardtype", "cardnumber",
            "householdregister", "residentialaddress"}) {
            model.setValue(field, contract.get(field));
        }
    }

    /**
     * Gives a new agreement row the next number of the code rule of other agreements for the bill's org; a
     * row keeps its number when there is no rule.
     */
    public static void setOtherProtocolNumberForEntity(IFormView view, int rowIndex) {
        String number = CodeRuleServiceHelper.getNumber("hlcm_contractfileother",
                view.getModel().getDataEntity().getString("org.id"));
        if (!number.isEmpty()) {
            view.getModel().setValue("entrycontractnumber", number, rowIndex);
        }
    }

    /**
     * true when the form is opened as an approval page: the workflow opens it with the custom parameter
     * "isaudit" true.
     */
    public static boolean isAuditView(IFormView view) {
        return Boolean.parseBoolean(String.valueOf(view.getFormShowParameter().getCustomParam("isaudit")));
    }

    /**
     * Clears each listed field of the view's model.
     */
    public static void setControlListIsEmpty(IFormView view, List<String> fieldKeys) {
        IDataModel model = view.getModel();
        for (String fieldKey : fieldKeys) {
            model.setValue(fieldKey, null);
        }
    }

    /**
     * The message when fixed must-input fields are missing.
     */
    public static Optional<String> validateFixedMustInput(DynamicObject bill) {
        // A fixed-term contract needs its end date, on the header and on every agreement row.
        long fixed = ContractPeriodTypeEnum.FIXED.getPkId();
        if (bill.getLong("periodtype.id") == fixed && bill.getDate("enddate") == null) {
            return Optional.of(ResManager.loadKDString("固定期限合同请填写结束日期。", "ContractSignUtils_0", "hr-hlcm-business"));
        }
        List<DynamicObject> rows = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong("entryperiodtype.id") == fixed && rows.get(i).getDate("entryenddate") == null) {
                return Optional.of(ResManager.loadKDString("第%s行固定期限协议请填写结束日期。", "ContractSignUtils_1",
                    "hr-hlcm-business", i + 1));
            }
        }
        return Optional.empty();
    }

    /**
     * 合同申请-新签、合同申请-续签
     */
    public static boolean isConNew(String entityId) {
        return FORM_NEW.equals(entityId) || FORM_RENEW.equals(entityId);
    }

    /**
     * true for the contract apply forms except the stop (end) form.
     */
    public static boolean isContractNotStop(String entityId) {
        return FORMS_NOT_STOP.contains(entityId);
    }

    /**
     * Result of the rule engine for the scene: "responseCode" ("200" = OK) and "policyResults".
     */
    public static Map<String, Object> callRuleEngine(String appNumber, String sceneNumber, String orgNumber,
            Object extParam, Map<String, Object> input) {
        return RuleEngineServiceHelper.callRuleEngine(appNumber, sceneNumber, orgNumber, input);
    }
}
