package kd.hr.hlcm.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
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
     * Recalculates the header end date from its start date, period and unit after a change of one of them, and the
     * period from the end date after a change of the end date.
     */
    public void calcContractDurationRelatedFields(IDataModel model, String propertyName) {
        boolean endChanged = "enddate".equals(propertyName);
        if (!endChanged && !DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        Object value = recalculate(model.getDataEntity(), "", endChanged);
        if (value == null) {
            return;
        }
        // Set without events: the caller's own checks run next and read the new value, and a new period does not
        // move the end date just chosen.
        model.beginInit();
        model.setValue(endChanged ? "period" : "enddate", value);
        model.endInit();
    }

    /**
     * The new period (after an end-date change) or end date (otherwise) of the header (key prefix "") or of an entry
     * row ("entry"); null when it stays as it is.
     */
    static Object recalculate(DynamicObject data, String prefix, boolean endChanged) {
        Date startDate = data.getDate(prefix + "startdate");
        String unit = data.getString(prefix + "periodunit");
        long periodTypeId = data.getLong(prefix + "periodtype.id");
        return endChanged ? period(startDate, data.getDate(prefix + "enddate"), unit, periodTypeId)
                : endDate(startDate, data.getBigDecimal(prefix + "period"), unit, periodTypeId);
    }

    /**
     * The end date of a term: the day before the same date period units later, e.g. 2026-01-01 and 3 years give
     * 2028-12-31; null for a non-fixed term, or without start date, positive period or known unit.
     */
    private static Date endDate(Date startDate, BigDecimal period, String unit, long periodTypeId) {
        if (startDate == null || period == null || period.signum() <= 0
                || periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
            return null;
        }
        LocalDate start = localDate(startDate);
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

    /**
     * The inverse of endDate: the whole months (in years to one decimal, as periods are shown) or the days from the
     * start date to the day after the end date, e.g. 2026-01-01 to 2026-06-30 gives 0.5 years, an end on the start
     * date 1 day; null for a non-fixed term, without start or end date or known unit, or below one whole month (in
     * years or months) or one day.
     */
    private static BigDecimal period(Date startDate, Date endDate, String unit, long periodTypeId) {
        if (startDate == null || endDate == null || periodTypeId == ContractPeriodTypeEnum.NONFIXED.getPkId()) {
            return null;
        }
        LocalDate start = localDate(startDate);
        LocalDate next = localDate(endDate).plusDays(1);
        long months = ChronoUnit.MONTHS.between(start, next);
        // plusMonths keeps to the month's last day, so a start on the 31st is one month before the 28th of February
        if (!start.plusMonths(months + 1).isAfter(next)) {
            months++;
        }
        BigDecimal period;
        if (PeriodUnitEnum.YEAR.getCombKey().equals(unit)) {
            period = BigDecimal.valueOf(months).divide(BigDecimal.valueOf(12), 1, RoundingMode.HALF_UP);
        } else if (PeriodUnitEnum.MONTH.getCombKey().equals(unit)) {
            period = BigDecimal.valueOf(months);
        } else if (PeriodUnitEnum.DAY.getCombKey().equals(unit)) {
            period = BigDecimal.valueOf(ChronoUnit.DAYS.between(start, next));
        } else {
            return null;
        }
        return period.signum() > 0 ? period : null;
    }

    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
