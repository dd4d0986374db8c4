package kd.hr.hlcm.business.prewarn;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签署单状态同步：预警与人员启动状态
 */
public final class SyncStartStatusService {

    private static final SyncStartStatusService INSTANCE = new SyncStartStatusService();

    private SyncStartStatusService() {
    }

    public static SyncStartStatusService getInstance() {
        return INSTANCE;
    }

    /**
     * 终止预警: pushes the bill's handle status to its pre-warning records.
     */
    public void syncSignBillHandleStatusToPreWarn(DynamicObject signBill) {
        throw new UnsupportedOperationException("SyncStartStatusService.syncSignBillHandleStatusToPreWarn");
    }

    /**
     * 同步人员启动状态 of the bills' persons.
     */
    public void syncHirePersonStartStatus(DynamicObject[] signBills) {
        throw new UnsupportedOperationException("SyncStartStatusService.syncHirePersonStartStatus");
    }
}
