package kd.hr.hlcm.business.utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;

/**
 * 合同期限计算：起止日期、期限、期限单位联动
 */
public final class ContractDurationCalculateHelper {

    private static final ContractDurationCalculateHelper INSTANCE = new ContractDurationCalculateHelper();

    private static final Set<String> DURATION_FIELDS = Set.of("startdate", "period", "periodunit", "periodtype");

    private ContractDurationCalculateHelper() {
    }

    public static ContractDurationCalculateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Recalculates the header end date from its start date, period and unit after a change of one of them.
     */
    public void calcContractDurationRelatedFields(IDataModel model, String propertyName) {
        if (!DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        DynamicObject bill = model.getDataEntity();
        Date endDate = endDate(bill.getDate("startdate"), bill.getBigDecimal("period"), bill.getString("periodunit"),
                bill.getLong("periodtype.id"));
        if (endDate == null) {
            return;
        }
        // Set without events: the caller's own checks run next and read the new end date.
        model.beginInit();
        model.setValue("enddate", endDate);
        model.endInit();
    }

    /**
     * The end date of a term: the day before the same date period units later, e.g. 2026-01-01 and 3 years give
     * 2028-12-31; null for a non-fixed term, or without start date, positive period or known unit.
     */
    static Date endDate(Date startDate, BigDecimal period, String unit, long periodTypeId) {
        if (startDate == null || period == null || period.signum() <= 0
                || periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
            return null;
        }
        LocalDate start = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end;
        if (PeriodUnitEnum.YEAR.getCombKey().equals(unit)) {
            end = start.plusMonths(period.multiply(BigDecimal.valueOf(12)).longValue());
        } else if (PeriodUnitEnum.MONTH.getCombKey().equals(unit)) {
            end = start.plusMonths(period.longValue());
        } else if (PeriodUnitEnum.DAY.getCombKey().equals(unit)) {
            end = start.plusDays(period.longValue());
        } else {
            return null;
        }
        return Date.from(end.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
