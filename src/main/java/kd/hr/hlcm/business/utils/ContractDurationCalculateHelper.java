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
     * Recalculates the header period, end-date and probation fields after a change of the property.
     */
    public void calcContractDurationRelatedFields(IDataModel model, String propertyName) {
        if (!DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        DynamicObject bill = model.getDataEntity();
        Date startDate = bill.getDate("startdate");
        BigDecimal period = bill.getBigDecimal("period");
        String unit = bill.getString("periodunit");
        boolean nonFixed = bill.getLong("periodtype.id") == ContractPeriodTypeEnum.NONFIXED.getPkId();
        if (startDate == null || period == null || period.signum() <= 0 || nonFixed) {
            return;
        }
        // The end date is the day before the same date period units later, e.g. 2026-01-01 and 3 years give 2028-12-31.
        LocalDate start = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end;
        if (PeriodUnitEnum.YEAR.getCombKey().equals(unit)) {
            end = start.plusMonths(period.multiply(BigDecimal.valueOf(12)).longValue());
        } else if (PeriodUnitEnum.MONTH.getCombKey().equals(unit)) {
            end = start.plusMonths(period.longValue());
        } else if (PeriodUnitEnum.DAY.getCombKey().equals(unit)) {
            end = start.plusDays(period.longValue());
        } else {
            return;
        }
        // Set without events: the caller's own checks run next and read the new end date.
        model.beginInit();
        model.setValue("enddate", Date.from(end.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        model.endInit();
    }
}
