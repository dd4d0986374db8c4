package kd.hr.hlcm.business.utils;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 合同期限计算：起止日期、期限、期限单位联动
 */
public final class ContractDurationCalculateHelper {

    private static final ContractDurationCalculateHelper INSTANCE = new ContractDurationCalculateHelper();

    private ContractDurationCalculateHelper() {
    }

    public static ContractDurationCalculateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Recalculates the header period, end-date and probation fields after a change of the property.
     */
    public void calcContractDurationRelatedFields(IDataModel model, String propertyName) {
        throw new UnsupportedOperationException("ContractDurationCalculateHelper.calcContractDurationRelatedFields");
    }
}
