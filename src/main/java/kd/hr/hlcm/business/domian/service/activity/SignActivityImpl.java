/*
 * Ends the workflow side of a sign bill once signing is stopped. To-do tasks keyed by the bill's
 * pk are either terminated or deleted, depending on where the action came from. The bill's
 * activity instances that are still pending are marked terminated. Both methods work from the
 * bill's pk alone.
 */
package kd.hr.hlcm.business.domian.service.activity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.ActivityTaskStatusEnum;

/**
 * 签署活动服务实现
 */
public class SignActivityImpl implements ISignActivity {

    static final SignActivityImpl INSTANCE = new SignActivityImpl();

    @Override
    public void terminateOrDeleteTask(DynamicObject signBill, String entityId, String showWay) {
        // Workflow tasks are keyed by the bill pk as text; for example, pk 1024 gives "1024".
        String businessKey = String.valueOf(signBill.getPkValue());
        // 标准签署列表（hstc）的待办终止并保留，其他列表或单据的待办删除
        if (HRStringUtils.equals("hstc", showWay)) {
            WorkflowServiceHelper.terminateTasks(entityId, businessKey);
        } else {
            WorkflowServiceHelper.deleteTasks(entityId, businessKey);
        }
    }

    @Override
    public void terminateActivity(DynamicObject signBill) {
        // Activities link the bill to their instances. The instance ids are gathered first so that
        // the second query can filter all of them in one call.
        List<Long> insIds = new ArrayList<>();
        for (DynamicObject activity : CommonRepository.query("hlcm_activity", "activityins",
                new QFilter[]{new QFilter("signapply.id", "=", signBill.getPkValue())})) {
            insIds.add(activity.getLong("activityins.id"));
        }
        // 待处理的活动实例置为已终止
        for (DynamicObject activityIns : CommonRepository.query("hlcm_activityins", "taskstatus", new QFilter[]{
                new QFilter("id", "in", insIds),
                new QFilter("taskstatus", "=", ActivityTaskStatusEnum.PENDING.getCombKey())})) {
            // Only instances still pending are changed, and each is saved on its own.
            activityIns.set("taskstatus", ActivityTaskStatusEnum.TERMINATED.getCombKey());
            CommonRepository.saveOne("hlcm_activityins", activityIns);
        }
    }
}
