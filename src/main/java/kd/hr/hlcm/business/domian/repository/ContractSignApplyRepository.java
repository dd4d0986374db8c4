package kd.hr.hlcm.business.domian.repository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.tuple.ImmutablePair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同申请单（新签、续签、变更、解除、终止）数据访问及日期、证件校验。
 * Validators return "" or null when the bill passes, otherwise the message.
 */
public final class ContractSignApplyRepository {

    /** Number of the resident ID card type (cardtype). */
    private static final String ID_CARD = "IDCARD";

    private static final ContractSignApplyRepository INSTANCE = new ContractSignApplyRepository();

    private ContractSignApplyRepository() {
    }

    public static ContractSignApplyRepository getInstance() {
        return INSTANCE;
    }

    /**
     * "" unless the card type is the resident ID card (number ID_CARD) and the card number is not 17 digits
     * with a birth date at 7-14 and a valid check character (ISO 7064 MOD 11-2); then the message.
     */
    public String checkIDCard(DynamicObject bill) {
        String number = bill.getString("cardnumber");
        if (!ID_CARD.equals(bill.getString("cardtype.number")) || HRStringUtils.isEmpty(number)) {
            return "";
        }
        String msg = ResManager.loadKDString("证件号码格式不正确，请检查。", "ContractSignApplyRepository_0", "hr-hlcm-business");
        if (!number.matches("\\d{17}[\\dXx]")) {
            return msg;
        }
        try {
            LocalDate.parse(number.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            return msg;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(number.charAt(17)) ? "" : msg;
    }

    /**
     * (true, "") when the start date passes; (true, msg) is a tip that ends the check, (false, msg) an error.
     */
    public ImmutablePair<Boolean, String> isCheckContractUseStartDate(DynamicObject bill) {
        Date startDate = bill.getDate("startdate");
        Date useStartDate = bill.getDate("usestartdate");
        if (startDate != null && useStartDate != null && startDate.before(useStartDate)) {
            return ImmutablePair.of(Boolean.FALSE, ResManager.loadKDString("生效日期不能早于入职日期%s。",
                    "ContractSignApplyRepository_1", "hr-hlcm-business", bill.getString("usestartdate")));
        }
        return ImmutablePair.of(Boolean.TRUE, "");
    }

    /**
     * The probation may not exceed what the contract term allows: none under 3 months, 1 month under a year,
     * 2 months under 3 years, else 6 months.
     */
    public String isCheckContractPeriod(DynamicObject bill) {
        BigDecimal probation = ContractSignUtils.calcProbationPeriodMonth(bill);
        BigDecimal period = bill.getBigDecimal("period");
        if (probation.signum() <= 0 || period == null || period.signum() <= 0) {
            return "";
        }
        String unit = bill.getString("periodunit");
        BigDecimal months = PeriodUnitEnum.YEAR.getCombKey().equals(unit) ? period.multiply(BigDecimal.valueOf(12))
                : PeriodUnitEnum.DAY.getCombKey().equals(unit) ? period.divide(BigDecimal.valueOf(30), 2, RoundingMode.HALF_UP)
                : period;
        int limit = months.compareTo(BigDecimal.valueOf(3)) < 0 ? 0 : months.compareTo(BigDecimal.valueOf(12)) < 0 ? 1
                : months.compareTo(BigDecimal.valueOf(36)) < 0 ? 2 : 6;
        if (probation.compareTo(BigDecimal.valueOf(limit)) <= 0) {
            return "";
        }
        return ResManager.loadKDString("按当前合同期限，试用期不得超过%1$s个月，%2$s的试用期为%3$s，请确认。",
                "ContractSignApplyRepository_2", "hr-hlcm-business", limit, bill.getString("empname"),
                bill.getString("probationperiodunit"));
    }

    /** Renew: the new term starts after the old one ends; a gap after that day is only a tip. */
    public ImmutablePair<Boolean, String> isDateStartOldEndValidate(DynamicObject bill) {
        Date startDate = bill.getDate("startdate");
        Date oldEndDate = oldEndDate(oldContract(bill));
        if (startDate == null || oldEndDate == null) {
            return ImmutablePair.of(Boolean.TRUE, "");
        }
        if (!startDate.after(oldEndDate)) {
            return ImmutablePair.of(Boolean.FALSE, ResManager.loadKDString("续签生效日期必须晚于原合同结束日期%s。",
                    "ContractSignApplyRepository_3", "hr-hlcm-business", format(oldEndDate)));
        }
        if (startDate.after(HRDateTimeUtils.getNextDay(oldEndDate))) {
            return ImmutablePair.of(Boolean.TRUE, ResManager.loadKDString("续签生效日期与原合同结束日期%s不连续，请确认。",
                    "ContractSignApplyRepository_4", "hr-hlcm-business", format(oldEndDate)));
        }
        return ImmutablePair.of(Boolean.TRUE, "");
    }

    public String isDateStartOldStartValidate(DynamicObject bill) {
        Date startDate = bill.getDate("startdate");
        DynamicObject oldContract = oldContract(bill);
        Date oldStartDate = oldContract == null ? null : oldContract.getDate("startdate");
        if (startDate == null || oldStartDate == null || !startDate.before(oldStartDate)) {
            return "";
        }
        return ResManager.loadKDString("变更生效日期不能早于原合同生效日期%s。", "ContractSignApplyRepository_5",
                "hr-hlcm-business", format(oldStartDate));
    }

    public String isDateStartOldEnd2Validate(DynamicObject bill) {
        Date startDate = bill.getDate("startdate");
        Date oldEndDate = oldEndDate(oldContract(bill));
        if (startDate == null || oldEndDate == null || !startDate.after(oldEndDate)) {
            return "";
        }
        return ResManager.loadKDString("变更生效日期不能晚于原合同结束日期%s。", "ContractSignApplyRepository_6",
                "hr-hlcm-business", format(oldEndDate));
    }

    public String isDateEndSignValidate(DynamicObject bill) {
        Date endDate = bill.getDate("enddate");
        Date signedDate = bill.getDate("signeddate");
        if (endDate == null || signedDate == null || !signedDate.after(endDate)) {
            return "";
        }
        return ResManager.loadKDString("签订日期不能晚于结束日期。", "ContractSignApplyRepository_7", "hr-hlcm-business");
    }

    /** Cancel/stop: the date lies within the old contract's term. */
    public String isDateStartOldEnd3Validate(DynamicObject bill) {
        Date cancelDate = bill.getDate("canceldate");
        DynamicObject oldContract = oldContract(bill);
        if (cancelDate == null || oldContract == null) {
            return "";
        }
        Date oldStartDate = oldContract.getDate("startdate");
        Date oldEndDate = oldEndDate(oldContract);
        if ((oldStartDate == null || !cancelDate.before(oldStartDate)) && (oldEndDate == null || !cancelDate.after(oldEndDate))) {
            return "";
        }
        return ResManager.loadKDString("解除或终止日期须在原合同期限（%1$s至%2$s）内。", "ContractSignApplyRepository_8",
                "hr-hlcm-business", format(oldStartDate), format(oldEndDate));
    }

    /** The old contract of the bill as stored, or null. */
    private static DynamicObject oldContract(DynamicObject bill) {
        long id = bill.getLong("oldcontract.id");
        return id == 0L ? null : CommonRepository.queryById("hlcm_contract", null, id);
    }

    /** Actual end date of the old contract, else its planned end date; null without old contract. */
    private static Date oldEndDate(DynamicObject oldContract) {
        if (oldContract == null) {
            return null;
        }
        Date actualEndDate = oldContract.getDate("actualenddate");
        return actualEndDate != null ? actualEndDate : oldContract.getDate("enddate");
    }

    private static String format(Date date) {
        return date == null ? "" : HRDateTimeUtils.formatDate(date);
    }

    /**
     * The stored status (handlestatus, billstatus, isexistsworkflow) of the bill. A bill not saved
     * yet has no stored record and answers with itself, so the result is never null.
     */
    public DynamicObject getSignStatusDynamicObject(DynamicObject bill) {
        DynamicObject stored = CommonRepository.queryDynamicObjectByPk(bill.getDataEntityType().getName(),
                "handlestatus,billstatus,isexistsworkflow", bill.getPkValue());
        return stored == null ? bill : stored;
    }

    /** Renew/change: the labour contract of the personnel file now in effect (the latest one), or null. */
    public DynamicObject getOldContract(DynamicObject bill) {
        return latestContract(bill, ContractStatusEnum.STATUS_IN_EFFECT.getCode());
    }

    /** Cancel/stop: the labour contract of the personnel file in effect or still pending, or null. */
    public DynamicObject getCancelContractByErManFile(DynamicObject bill) {
        return latestContract(bill, ContractStatusEnum.STATUS_IN_EFFECT.getCode(), ContractStatusEnum.STATUS_PENDING.getCode());
    }

    /**
     * Labour contracts of the personnel file concluded so far (new and renewed), so 2 means two fixed
     * terms in a row: the count the renew form's labour-law tip (renewcount >= 2) reads.
     */
    public int getRenewCount(DynamicObject bill) {
        QFilter filter = new QFilter("ermanfile", "=", bill.getLong("ermanfile.id"))
                .and("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey())
                .and("businesstype", "in", new String[]{BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey()});
        return CommonRepository.query("hlcm_contract", "id", new QFilter[]{filter}).length;
    }

    private static DynamicObject latestContract(DynamicObject bill, String... statuses) {
        QFilter filter = new QFilter("ermanfile", "=", bill.getLong("ermanfile.id"))
                .and("protocoltype", "=", ProtocolTypeEnum.CON.getCombKey())
                .and("contractstatus", "in", statuses);
        return Arrays.stream(CommonRepository.query("hlcm_contract", null, new QFilter[]{filter}))
                .max(Comparator.comparing(contract -> contract.getDate("startdate"),
                        Comparator.nullsFirst(Comparator.naturalOrder())))
                .orElse(null);
    }

    /**
     * The sign bill (of the entity, by default the application bill) that signed the contract number; null when none.
     */
    public DynamicObject getByContractNumber(String entity, String contractNumber) {
        return CommonRepository.queryOne(entity == null ? "hlcm_contractapplybase" : entity, null,
                new QFilter[]{new QFilter("contractnumber", "=", contractNumber)});
    }
}
