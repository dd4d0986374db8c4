package kd.hr.hlcm.business.utils;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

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
        Date endDate = ContractDurationCalculateHelper.endDate(entryRow.getDate("entrystartdate"),
                entryRow.getBigDecimal("entryperiod"), entryRow.getString("entryperiodunit"),
                entryRow.getLong("entryperiodtype.id"));
        if (endDate == null) {
            return;
        }
        model.beginInit();
        model.setValue("entryenddate", endDate, model.getEntryEntity("entryentity").indexOf(entryRow));
        model.endInit();
    }
}
