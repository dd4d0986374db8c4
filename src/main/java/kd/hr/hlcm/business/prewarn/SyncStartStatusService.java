/*
 * Copies a sign bill's handle status to other records. It goes to each hlcm_prewarn record linked
 * to the bill, and through the hom IHireStartStatusService to each bill's person.
 */
package kd.hr.hlcm.business.prewarn;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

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
        // Each matching pre-warning gets its own save; when none match, nothing is written.
        for (DynamicObject preWarn : CommonRepository.query("hlcm_prewarn", "handlestatus",
                new QFilter[]{new QFilter("signbill.id", "=", signBill.getPkValue())})) {
            preWarn.set("handlestatus", signBill.getString("handlestatus"));
            CommonRepository.saveOne("hlcm_prewarn", preWarn);
        }
    }

    /**
     * 同步人员启动状态 of the bills' persons.
     */
    public void syncHirePersonStartStatus(DynamicObject[] signBills) {
        for (DynamicObject signBill : signBills) {
            // One remote call per bill, passing the person id and the handle status; an empty
            // array makes no call.
            HRMServiceHelper.invokeHRMPService("hom", "IHireStartStatusService", "syncSignStatus",
                signBill.getLong("person.id"), signBill.getString("handlestatus"));
        }
    }
}
