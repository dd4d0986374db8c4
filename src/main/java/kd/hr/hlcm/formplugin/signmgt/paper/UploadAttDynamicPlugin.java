/*
 * Backs a dialog for uploading a signed paper contract and its attachments. On bind it adds an
 * entry row for each non-contract agreement of the application, fills and limits the actual sign
 * date from custom params, and hides the entry grid when no row was added. On the confirm
 * operation it reads the application row by the id custom param, copies each entry row's
 * attachment onto the matching agreement row, saves the panel attachments and the sign date, then
 * returns TRUE to the parent and closes. The contract entity comes from the parent view when one
 * exists and passes ContractSignUtils.isContractNotStop, otherwise from a query.
 */
package kd.hr.hlcm.formplugin.signmgt.paper;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;
import kd.hr.hlcm.common.enums.ContractTypeCatEnum;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * @Description 纸质合同附件上传插件
 */
public class UploadAttDynamicPlugin extends HRDataBaseEdit implements UploadListener {

    /**
     * Operation key that starts the save flow in afterDoOperation.
     */
    private static final String CONFIRM = "confirm";
    private static final Log LOGGER = LogFactory.getLog(UploadAttDynamicPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        DateEdit actualSignDate = this.getControl("actualsigndate");
        // One try covers the entry rows, the sign date and the max date, so a failure in any of
        // them is only logged: the form still opens, and the steps after the failing one are
        // skipped.
        try {
            /* 判断是否有其他协议 */
            handleOtherProtocolEntryShow();
            String date = (String) getView().getFormShowParameter().getCustomParam("signeddate");
            if (date != null) {
                this.getModel().setValue("actualsigndate",
                    HRDateTimeUtils.parseDate((String) getView().getFormShowParameter().getCustomParam("signeddate")));
            }
            // The latest selectable sign date is taken from the enddate custom param.
            actualSignDate.setMaxDate(
                HRDateTimeUtils.parseDate((String) getView().getFormShowParameter().getCustomParam("enddate")));
        } catch (Exception exp) {
            LOGGER.error("ParseException error", exp);
        }
    }

    /**
     * 处理其他协议显示
     */
    private void handleOtherProtocolEntryShow() {
        // Passing null means the entity comes from the parent view or, failing that, from a query
        // by the id custom param.
        DynamicObject dynamicObject = getDynamicObject(null);
        String protocolType = dynamicObject.getString("protocoltype");
        boolean rowAdded = false;
        // Only a contract-type record with issignother or issignprotocol set can add rows; every
        // other case ends with the grid hidden.
        if (ProtocolTypeEnum.CON.getCombKey().equals(protocolType)) {
            // 合同存在其他协议
            if (dynamicObject.getBoolean("issignother") || dynamicObject.getBoolean("issignprotocol")) {
                // 其他协议
                DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
                if (dys != null && dys.size() > 0) {
                    DynamicObjectCollection entry =
                        this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                    for (int index = 0; index < dys.size(); index++) {
                        // Rows whose contract type group is the CON category are skipped. Example:
                        // source rows typed CON, A, B give two form rows, for A and B in that
                        // order.
                        if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()),
                            dys.get(index).get("entrycontracttype.group.id"))) {
                            DynamicObject row = entry.addNew();
                            row.set("contracttype", dys.get(index).get("entrycontracttype"));
                            row.set("contractemplate", dys.get(index).get("texthis"));
                            rowAdded = true;
                        }
                    }
                }
            }
        }
        // The grid is also hidden when the source entries are empty or all of the CON category.
        if (!rowAdded) {
            LOGGER.info("hide entity");
            this.getView().setVisible(Boolean.FALSE, new String[]{"entryentity"});
        }
    }

    /**
     * 获取单据实体
     *
     * @param dynamicObject 父页面实体
     * @return 单据实体
     */
    private DynamicObject getDynamicObject(DynamicObject dynamicObject) {
        IFormView parentView = this.getParentView();
        // The parent's entity, taken with its data loaded, wins over the passed object, and the
        // passed object wins over a fresh query.
        if (parentView != null && ContractSignUtils.isContractNotStop(parentView.getEntityId())) {
            return parentView.getModel().getDataEntity(true);
        } else if (dynamicObject != null) {
            return dynamicObject;
        }
        return this.queryDynamicObject();
    }

    private IFormView getParentView() {
        // With no parent page id this returns null, which callers treat as having no parent.
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView parentView = null;
        if (HRStringUtils.isNotEmpty(parentPageId)) {
            parentView = this.getView().getViewNoPlugin(parentPageId);
        }
        return parentView;
    }

    private DynamicObject queryDynamicObject() {
        Object billId = this.getView().getFormShowParameter().getCustomParam("id");
        // QCP.in with the single id from the custom params selects that one application row.
        QFilter qFilter = new QFilter("id", QCP.in, billId);
        return CommonRepository.queryOne("hlcm_contractapplybase", null, new QFilter[]{qFilter});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (HRStringUtils.equals(args.getOperateKey(), CONFIRM)) {
            IFormView view = this.getView();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Object billId = formShowParameter.getCustomParam("id");
            // Without an id nothing can be saved, so the user is told to close the page and upload
            // again.
            if (billId == null) {
                failMessage(view);
                return;
            }

            IPageCache pageCache = view.getPageCache();
            // A non-empty cache entry under UploadingAtt plus this page id means an upload is
            // still running; confirming is refused until it finishes.
            String uploadingAttJson = pageCache.get("UploadingAtt" + view.getPageId());
            // 纸质合同上传中，不需要处理
            if (HRStringUtils.isNotEmpty(uploadingAttJson)) {
                view.showTipNotification(
                    ResManager.loadKDString("文件上传中，请上传完成后重试。", "UploadAttDynamicPlugin_0", "hr-hlcm-formplugin"));
                return;
            }
            // 获取数据库中单据数据dbDy
            DynamicObject dynamicObject = CommonRepository.queryById("hlcm_contractapplybase", null, (Long) billId);
            // handleOtherProtocol has no path that returns false, so when it returns, the flow
            // continues.
            if (!handleOtherProtocol(dynamicObject)) {
                return;
            }
            AttachmentPanel attachment = view.getControl("paperattachment");
            List<Map<String, Object>> attachmentData = attachment.getAttachmentData();
            // With no attachments in the panel this step is skipped; otherwise they are saved
            // against the COMP paper-sign form and this bill id, and an empty result counts as a
            // failed upload and stops before the sign date is saved.
            if (!attachmentData.isEmpty()) {
                Map<String, Object> attachmentMap = new HashMap<>(1);
                attachmentMap.put("paperattachment", attachmentData);
                DynamicObjectCollection successAttCol =
                    AttachmentServiceHelper.saveTempAttachments(PaperSignFormIdEnum.COMP.getFormId(), billId, "hlcm",
                        attachmentMap);
                if (successAttCol.isEmpty()) {
                    failMessage(view);
                    return;
                }
            }
            // The date comes from this form's model: the value the user set, or the signeddate
            // default filled on bind.
            dynamicObject.set("actualsigndate", this.getModel().getValue("actualsigndate"));
            CommonRepository.saveOne("hlcm_contractapplybase", dynamicObject);

            // TRUE tells the parent that confirm completed.
            view.returnDataToParent(Boolean.TRUE);
            view.close();
        }
    }

    /**
     * 单独处理多其他协议对号
     *
     * @param dbDy 数据库的合同实体
     * @return 处理成功
     */
    private boolean handleOtherProtocol(DynamicObject dbDy) {

        // Which entity receives the attachments follows getDynamicObject: the parent's data entity
        // when the parent qualifies, otherwise dbDy. In the first case, dbDy, which the caller
        // saves, gets only the sign date from this flow.
        DynamicObject dynamicObject = getDynamicObject(dbDy);
        DynamicObjectCollection formEntries =
            this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // With no form rows there is nothing to copy, and the method returns true.
        if (formEntries != null && formEntries.size() > 0) {
            if (dynamicObject.getBoolean("issignother") || dynamicObject.getBoolean("issignprotocol")) {
                // 其他协议
                DynamicObjectCollection dys = dynamicObject.getDynamicObjectCollection("entryentity");
                if (dys != null && dys.size() > 0) {
                    int formRowIndex = 0;
                    // formRowIndex steps through this form's entry rows in the same order as the non-CON
                    // source rows. Row n here must match the nth non-CON row, which holds because
                    // handleOtherProtocolEntryShow builds the rows with the same filter.
                    for (int index = 0; index < dys.size(); index++) {
                        if (!Objects.equals(Long.valueOf(ContractTypeCatEnum.CON.getPkId()),
                            dys.get(index).get("entrycontracttype.group.id"))) {
                            dys.get(index)
                                .set("entryattachment", formEntries.get(formRowIndex++).get("entryattachment"));
                        }
                    }
                }

                // 同步父页面的其他协议分录缓存
                IFormView parentView = getParentView();
                if (parentView != null && ContractSignUtils.isContractNotStop(parentView.getEntityId())) {
                    // The parent's entry cache is updated with the rows, so the parent page holds
                    // the copied attachments.
                    parentView.getModel().updateEntryCache(dys);
                }

            }
        }
        return true;
    }

    /**
     * Used by both the missing-id path and the failed-attachment path.
     */
    private void failMessage(IFormView view) {
        view.showErrorNotification(ResManager.loadKDString("操作失败，请关闭当前页面重新上传附件。", "UploadAttDynamicPlugin_1", "hr-hlcm-formplugin"));
    }
}
