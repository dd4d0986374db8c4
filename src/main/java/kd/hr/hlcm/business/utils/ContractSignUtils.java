package kd.hr.hlcm.business.utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;

/**
 * 合同申请工具
 */
public final class ContractSignUtils {

    private static final String FORM_NEW = "hlcm_contractapplynew";

    private static final String FORM_RENEW = "hlcm_contractapplyrenew";

    private static final Set<String> FORMS_NOT_STOP = Sets.newHashSet(FORM_NEW, FORM_RENEW,
            "hlcm_contractapplychange", "hlcm_contractapplycancel");

    private ContractSignUtils() {
    }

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
        throw new UnsupportedOperationException("ContractSignUtils.getNumber");
    }

    /**
     * Entity whose code rule numbers the contracts of the bill.
     */
    public static String getContractNameBySignBill(String billFormId) {
        throw new UnsupportedOperationException("ContractSignUtils.getContractNameBySignBill");
    }

    /**
     * Whether the code rule of the entity for the org lets users edit the number.
     */
    public static boolean codeRuleIsModify(String entityNumber, String orgId) {
        throw new UnsupportedOperationException("ContractSignUtils.codeRuleIsModify");
    }

    /**
     * Whether an automatic code rule exists for the entity.
     */
    public static boolean isExistByCurrentDy(String entityNumber) {
        throw new UnsupportedOperationException("ContractSignUtils.isExistByCurrentDy");
    }

    public static void updateEntryEndDateControlMustByPeriodType(IFormView view, DynamicObject entryRow, int rowIndex,
            boolean flag) {
        throw new UnsupportedOperationException("ContractSignUtils.updateEntryEndDateControlMustByPeriodType");
    }

    public static void updateEndDateControlMustByPeriodType(IFormView view, boolean flag) {
        throw new UnsupportedOperationException("ContractSignUtils.updateEndDateControlMustByPeriodType");
    }

    /**
     * Syncs the header start and end dates; true when the caller should run its date checks.
     */
    public static boolean setStartDateAndEndDateInfo(IFormView view) {
        throw new UnsupportedOperationException("ContractSignUtils.setStartDateAndEndDateInfo");
    }

    public static void setEntryStartDateAndEndDateInfo(IFormView view, DynamicObject entryRow) {
        throw new UnsupportedOperationException("ContractSignUtils.setEntryStartDateAndEndDateInfo");
    }

    public static void propertyChangedOldContractSignStatus(IFormView view, boolean flag) {
        throw new UnsupportedOperationException("ContractSignUtils.propertyChangedOldContractSignStatus");
    }

    /**
     * Probation length of the bill in months.
     */
    public static BigDecimal calcProbationPeriodMonth(DynamicObject bill) {
        throw new UnsupportedOperationException("ContractSignUtils.calcProbationPeriodMonth");
    }

    /**
     * Person data of a personnel file, keyed by the bill field names.
     */
    public static Map<String, Object> getPersonInfoByErManFile(Long erManFileId) {
        throw new UnsupportedOperationException("ContractSignUtils.getPersonInfoByErManFile");
    }

    /**
     * Copies party A (company) and party B (employee) data of the contract into the model.
     */
    public static void setCancelPartyABInfo(DynamicObject contract, IDataModel model) {
        throw new UnsupportedOperationException("ContractSignUtils.setCancelPartyABInfo");
    }

    public static void setOtherProtocolNumberForEntity(IFormView view, int rowIndex) {
        throw new UnsupportedOperationException("ContractSignUtils.setOtherProtocolNumberForEntity");
    }

    /**
     * true when the form is opened as an approval page.
     */
    public static boolean isAuditView(IFormView view) {
        throw new UnsupportedOperationException("ContractSignUtils.isAuditView");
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
        throw new UnsupportedOperationException("ContractSignUtils.validateFixedMustInput");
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
        throw new UnsupportedOperationException("ContractSignUtils.callRuleEngine");
    }
}
