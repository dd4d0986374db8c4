package kd.hr.hlcm.business.utils;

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
     * them, and its period from its end date after a change of the end date, as the header does; a non-fixed row, one
     * without start date, and on a change of start date, period or unit one without period are left as they are.
     */
    public void calcContractDurationRelatedFields(DynamicObject entryRow, String propertyName) {
        boolean endChanged = "entryenddate".equals(propertyName);
        if (!endChanged && !DURATION_FIELDS.contains(propertyName)) {
            return;
        }
        Object value = ContractDurationCalculateHelper.recalculate(entryRow, "entry", endChanged);
        if (value == null) {
            return;
        }
        model.beginInit();
        model.setValue(endChanged ? "entryperiod" : "entryenddate", value,
                model.getEntryEntity("entryentity").indexOf(entryRow));
        model.endInit();
    }
}
