package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 合同分录期限计算：起止日期、期限、期限单位联动
 */
public class ContractDurationCalculateEntryHelper {

    private final IDataModel model;

    public ContractDurationCalculateEntryHelper(IDataModel model) {
        this.model = model;
    }

    /**
     * Recalculates the period and end-date fields of the entry row after a change of the property.
     */
    public void calcContractDurationRelatedFields(DynamicObject entryRow, String propertyName) {
        throw new UnsupportedOperationException("ContractDurationCalculateEntryHelper.calcContractDurationRelatedFields");
    }
}
