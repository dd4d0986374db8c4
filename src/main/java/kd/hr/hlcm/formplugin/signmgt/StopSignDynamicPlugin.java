/*
 * Backs the dialog that stops a signing record. On confirm, it takes a distributed lock for the
 * record and rejects the request if the linked activity is processing or submitted, if the chosen
 * stop reason is disabled, or if the user lacks stop permission for the calling list or bill.
 * Otherwise it writes the stopped statuses to the record and its entry rows and terminates a
 * pending activity, all in one transaction. After commit it clears cached data, ends tasks and the
 * process, messages the employee, syncs warning and start states, publishes a collaboration
 * message, returns "success" to the parent and closes.
 */
package kd.hr.hlcm.formplugin.signmgt;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.mq.MsgCollaborationProducer;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.AuditStatusEnum;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
* @Description 终止签署弹框插件
 */
public class StopSignDynamicPlugin extends HRDataBaseEdit {

    /**
     * The confirm button is the only control registered for clicks, so it is the only key handled
     * in click.
     */
    private static final String BTN_CONFIRM = "btn_confirm";
    /**
     * Path that reads the id of the selected stop reason from the dialog's data entity.
     */
    private static final String STOPREASON_ID = "stopreason.id";
    private static final String REMARK = "remark";
    private static final Log LOGGER = LogFactory.getLog(StopSignDynamicPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{BTN_CONFIRM});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object object = evt.getSource();
        // Only Button sources are handled; any other click source ends here with no effect.
        if (!(object instanceof Button)){
            return;
        }
        Button button = (Button)object;
        String key = button.getKey();
        if(HRStringUtils.equals(BTN_CONFIRM, key)){
            IDataModel model = this.getModel();
            IFormView view = this.getView();
            // The sign id, the calling list type (showway) and the calling list form id all come
            // from custom parameters set by whoever opened this dialog.
            Object customParam = view.getFormShowParameter().getCustomParam("id");
            String showWay = (String) view.getFormShowParameter().getCustomParam("showway");
            String entityId = (String) view.getFormShowParameter().getCustomParam("entityId");
            Long pkValue = HRJSONUtils.getLongValOfCustomParam(customParam);
            // The lock key is per record, so two users stopping the same record run one after the
            // other, while different records proceed in parallel. For example, id 1001 gives
            // "hlcm_stopsign/1001".
            String lockKey = "hlcm_stopsign/" + pkValue;
            DLock lock = DLock.create(lockKey);
            // lock() blocks until the lock is acquired, and the outer finally releases it on every
            // exit path.
            lock.lock();
            try {
                // Checks run in this order: activity status, then stop reason, then permission.
                // Each failing check has already shown its own notification, so the handler only
                // returns.
                if (stopStatusValidate()) {
                    return;
                }
                if (stopReasonValidate()) {
                    return;
                }
                // 标准签署列表（hstc）终止
                boolean isHstc = HRStringUtils.equals("hstc", showWay);
                LOGGER.info("showway|{},entityId|{}",showWay,entityId);
                if (isHstc && !checkSscStopSignPermission(entityId)) {
                    return;
                }
                // 其他列表或单据终止
                if (!isHstc && !checkStopSignPermission()) {
                    return;
                }
                // Loads the fields overwritten below, the entry rows, and the fields later read by
                // messaging and sync calls (employee number, protocol and business type).
                DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase",
                        "employee,person,postype,empnumber,protocoltype,businesstype,empname,terminatereason,terminatereasondesc,terminatedate,terminateperson,"
                                + "businessstatus,auditstatus,billstatus,handlestatus,signstatus,empsignstatus,compsignstatus,"
                                + "entryentity.entryempsignstatus,entryentity.entrycompsignstatus", pkValue);
                // 事务
                TXHandle txHandle = TX.required();
                // All status writes and the activity update share the transaction from
                // TX.required, so a failure in either one rolls both back.
                try {
                    // The stop reason and remark come from the dialog; the stop date and stopping
                    // user are the moment and user of confirmation.
                    signDy.set("terminatereason", model.getDataEntity().get(STOPREASON_ID));
                    signDy.set("handlestatus", HandleStatusEnum.PROCESSEND.getCombKey());
                    signDy.set("terminatedate", new Date());
                    signDy.set("terminatereasondesc", model.getValue(REMARK));
                    signDy.set("terminateperson", RequestContext.get().getCurrUserId());
                    signDy.set("businessstatus", BusinessStatusEnum.STOP.getCombKey());
                    signDy.set("billstatus", BillStatusEnum.STATUS_DEPRECATED.getCode());
                    signDy.set("auditstatus", AuditStatusEnum.STATUS_DEPRECATED.getCode());
                    signDy.set("signstatus", SignStatusEnum.STOP_SIGNED.getCombKey());
                    signDy.set("empsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                    signDy.set("compsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                    // Each entry row gets the same stopped employee and company status as the
                    // header, keeping header and entries consistent.
                    for (DynamicObject entryEntityDy : signDy.getDynamicObjectCollection("entryentity")) {
                        entryEntityDy.set("entryempsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                        entryEntityDy.set("entrycompsignstatus", EmpCompSignStatusEnum.STOPPED.getValue());
                    }
                    // 保存
                    HLCMCommonRepository.updateDynamicObject("hlcm_signmanagebase", signDy);
                    // 流程活动终止
                    DynamicObject activity = CommonRepository.queryOne("hlcm_activity", "processstatus", new QFilter[]{
                            new QFilter("signapply.id", "=", pkValue),
                            new QFilter("processstatus", "=", ProcessStatusEnum.PENDING.getValue())});
                    if (!HRObjectUtils.isEmpty(activity)) {
                        activity.set("processstatus", ProcessStatusEnum.TERMINATED.getValue());
                        HLCMCommonRepository.updateDynamicObject("hlcm_activity", activity);
                    }
                } catch (Exception exp) {
                    LOGGER.error("stopsigndynamicplugin_stop_sign_error", exp);
                    // After the rollback is marked, an error is shown and return skips every
                    // post-commit step, so the dialog stays open for another try.
                    txHandle.markRollback();
                    view.showErrorNotification(ResManager.loadKDString("终止失败，请稍后再试或者联系系统管理员。",
                            "StopSignDynamicPlugin_1",
                            "hr-hlcm-formplugin", new Object[0]));
                    return;
                } finally {
                    // Closing the handle ends the transaction; the work is committed unless
                    // markRollback was called above.
                    txHandle.close();
                }
                // 清除签署业务数据的缓存
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("hlcm_signbill_tobase");
                dynamicObject.set("id", signDy.getPkValue());
                BaseDataServiceHelper.clearCache(dynamicObject);
                // 终止待办
                LOGGER.info("StopSignDynamicPlugin.click.entityId={}",entityId);
                // These follow-up calls run after the transaction has closed, so an exception from
                // any of them does not undo the saved stopped status.
                ISignActivity.getInstance().terminateOrDeleteTask(signDy,entityId,showWay);
                // 终止流程
                ISignActivity.getInstance().terminateActivity(signDy);
                // 发送私信
                sendMessage(signDy);
                // 终止预警
                SyncStartStatusService.getInstance().syncSignBillHandleStatusToPreWarn(signDy);
                // 同步人员启动状态
                SyncStartStatusService.getInstance().syncHirePersonStartStatus(new DynamicObject[]{signDy});
                // 发布协同消息
                MsgCollaborationProducer.getInstance().releaseMessage(signDy);
                // Hands "success" back to the opening page, then closes the dialog.
                view.returnDataToParent("success");
                view.close();
            } finally {
                // Being in finally, this releases the record's lock after early returns,
                // exceptions and normal completion alike.
                lock.unlock();
            }
        } else {
            return;
        }
    }

    /**
     * 校验标准签署列表的终止签署权限
     * @param entityId 触发终止签署的标准化列表的formId
     * @return true可终止 false 不可终止
     */
    private boolean checkSscStopSignPermission(String entityId){
        LOGGER.info("entityId|{}",entityId);
        // 校验标准签署列表是否有终止的权限
        boolean sscStopSignPermission = SignListPermissionUtils.checkPermission(
                "40A+670S4LST", entityId, "2BEGMIB+UGLX");
        if(!sscStopSignPermission){
            String tableName = SignTabEnum.getTableNameByListFormId(entityId);
            this.getView().showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                "StopSignDynamicPlugin_7", "hr-hlcm-formplugin",new Object[]{tableName}));
            return false;
        }
        return true;
    }

    /**
     * 校验终止原因有效性
     */
    private boolean stopReasonValidate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject stopReason = dataEntity.getDynamicObject("stopreason");
        // Returns true (block) only when a reason is selected and its enable field is not "1".
        // With no reason selected, this check passes.
        if (stopReason != null && !HRStringUtils.equals("1", stopReason.getString("enable"))) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("检测到当前所选择的终止原因“%s”已失效，请重新选择。", "StopSignDynamicPlugin_2",
                    "hr-hlcm-formplugin", stopReason.getString("name")));
            return  true;
        }else {
            return false;
        }
    }

    /**
     * 校验签署活动状态是否满足终止条件
     */
    private boolean stopStatusValidate() {
        // The activity id comes from its own custom parameter, separate from the sign id. If no
        // activity is found, this check passes.
        Object customParam = this.getView().getFormShowParameter().getCustomParam("activity");
        DynamicObject activityDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity", "processstatus",customParam);
        if (activityDy != null) {
            String proStatus = activityDy.getString("processstatus");
            // Only processing and submitted activities block the stop; any other status lets it
            // proceed.
            if (HRStringUtils.equals(proStatus, ProcessStatusEnum.PROCESSING.getValue())
                    || HRStringUtils.equals(proStatus, ProcessStatusEnum.SUBMITTED.getValue())) {
                // 标准签署列表按 entityId 取状态名称，其他按父页面取
                String showWay = (String) this.getView().getFormShowParameter().getCustomParam("showway");
                String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");
                String comboStr = "";
                // The status label shown in the error is resolved from entityId for the standard
                // list, and from the parent view for any other caller.
                if(HRStringUtils.equals("hstc", showWay)){
                    comboStr = SignActivityHelper.getComboStr(entityId, proStatus);
                } else {
                    comboStr = SignActivityHelper.getComboStr(this.getView().getParentView(), proStatus);
                }

                this.getView().showErrorNotification(
                        ResManager.loadKDString("检测到当前活动状态为%s，不可终止签署。", "SignActivityComListPlugin_4",
                                "hr-hlcm-formplugin", comboStr));
                return  true;
            }
        }
        return false;
    }


    /**
     * 校验父页面对应列表是否有终止签署权限。
     * @return true可终止 false不可
     */
    private boolean checkStopSignPermission(){
        // The check passes with no parent view, and also with a parent that is neither a list nor
        // a bill; in that case a warning is logged.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            if (parentView instanceof ListView) {
                ListView listView = (ListView) parentView;
                String billFormId = listView.getBillFormId();
                boolean stopSignPermission = SignListPermissionUtils.checkStopSignPermission(billFormId);
                if (!stopSignPermission) {
                    String tableName = SignTabEnum.getTableNameByListFormId(billFormId);
                    this.getView().showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                            "StopSignDynamicPlugin_7", "hr-hlcm-formplugin",new Object[]{tableName}));
                    return false;
                }
            } else if (parentView instanceof BillView) {
                BillView billView = (BillView) parentView;
                String formId = billView.getFormId();
                SignTabEnum signEnum = SignTabEnum.getSignEnum(formId);
                // A bill parent is mapped through SignTabEnum to its list form id, so the same
                // list-level stop permission applies as when stopping from the list.
                String listFormId = signEnum.getListFormId();
                boolean stopSignPermission = SignListPermissionUtils.checkStopSignPermission(listFormId);
                if (!stopSignPermission) {
                    String tableName = SignTabEnum.getTableNameByListFormId(formId);
                    this.getView().showErrorNotification(ResManager.loadKDString("无“%s”的“终止签署”权限，请联系管理员。",
                            "StopSignDynamicPlugin_7", "hr-hlcm-formplugin",new Object[]{tableName}));
                    return false;
                }
            } else {
                LOGGER.warn("parentView is not instanceof ListView or BillView");
            }
        }
        return true;
    }

    /**
     * 给员工发送终止签署通知消息
     */
    private void sendMessage(DynamicObject signDy) {
        // All sending is wrapped in a try, so any failure is only logged and the already committed
        // stop stays in place.
        try {
            String empNumber = signDy.getString("empnumber");
            Long bosUserId = BosUserRepository.getBosUserId(empNumber);
            // A user id of 0 is treated as no platform user for the employee number, and no
            // message is sent.
            if (bosUserId == 0L) {
                LOGGER.error("can not find bos uer by emp number {}", empNumber);
                return;
            }
            MessageInfo message = new MessageInfo();
            message.setType("message");
            String protocolType = ProtocolTypeEnum.loadKDStringByKey(signDy.getString("protocoltype"));
            String businessType = BusinessTypeEnum.getValueByKey(signDy.getString("businesstype"));
            // Title and content both fill the localized protocol type label into the first slot
            // and the business type value into the second.
            message.setMessageTitle(new LocaleString(String.format(Locale.ROOT,
                    ResManager.loadKDString("终止签署-%1$s%2$s申请", "StopSignDynamicPlugin_3","hr-hlcm-formplugin", new Object[]{}),
                    protocolType, businessType)));
            message.setMessageContent(new LocaleString(String.format(Locale.ROOT,
                    ResManager.loadKDString("您好，您的\"%1$s%2$s\"申请流程已终止，请知悉。", "StopSignDynamicPlugin_4","hr-hlcm-formplugin", new Object[]{}),
                    protocolType, businessType)));
            // The single message goes only to the employee's user and is sent as a one-element
            // batch.
            message.setUserIds(Collections.singletonList(bosUserId));
            message.setSendTime(new Date());
            message.setMessageTag(ResManager.getLocaleString("通知", "StopSignDynamicPlugin_6","hr-hlcm-formplugin"));
            MessageCenterServiceHelper.batchSendMessages(Lists.newArrayList(message));
        } catch (Exception exception) {
            LOGGER.error("StopSignDynamicPlugin sendMsg error",  exception);
        }
    }

}
