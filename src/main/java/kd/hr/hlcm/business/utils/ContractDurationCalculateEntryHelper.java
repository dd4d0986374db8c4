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
 * 合同分录期限计算：起止日期、期限、期限单位联动
 */
public class ContractDurationCalculateEntryHelper {

    private static final Set<String> DURATION_FIELDS = Set.of("entrystartdate", "entryperiod", "entryperiodunit",
        "entryperiodtype");

    private final IDataModel model;

    public ContractDurationCalculateEntryHelper(IDataModel model) {
        this.model = model;
    }

    /**
     * Recalculates the end date of the entry row from its start date, period and unit after a change of one of
     * them, as the header does; a non-fixed row or one without start date or period is left as it is.
     */
    public void calcContractDurationRelatedFields(DynamicObject entryRow, String propertyName) {
        if (!DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        Date startDate = entryRow.getDate("entrystartdate");
        BigDecimal period = entryRow.getBigDecimal("entryperiod");
        String unit = entryRow.getString("entryperiodunit");
        boolean nonFixed = entryRow.getLong("entryperiodtype.id") == ContractPeriodTypeEnum.NONFIXED.getPkId();
        if (startDate == null || period == null || period.signum() <= 0 || nonFixed) {
            return;
        }
        // The end date is the day before the same date period units later.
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
        model.beginInit();
        model.setValue("entryenddate", Date.from(end.minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()),
            model.getEntryEntity("entryentity").indexOf(entryRow));
        model.endInit();
    }
}
