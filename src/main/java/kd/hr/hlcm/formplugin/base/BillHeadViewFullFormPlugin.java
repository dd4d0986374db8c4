/*
 * Fills a bill header subform from the "data" JSON object passed as a custom show parameter,
 * handing each field's text and its control keys to LabelOperateUtils.setLabelOrHideOther. When
 * the parent form is one of the signing list tabs and a process status can be found for the parent
 * record, that status is shown as activestatus and handlestatus gets an empty value. The process
 * status comes from a query on the list entity mapped from the parent's entity type, filtered by
 * the parent's primary key. The person info card is loaded in beforeBindData, so it is in place
 * before afterBindData fills the labels.
 */
package kd.hr.hlcm.formplugin.base;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;
import kd.hr.hlcm.common.utils.ComboUtils;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

public class BillHeadViewFullFormPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(BillHeadViewFullFormPlugin.class);

    private static final String HLCM_CONTRACTAPPLYNEW = "hlcm_contractapplynew";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Used only for the log line below; isSignBillTab reads the parent entity id again on its
        // own.
        String entityId = this.getView().getParentView().getEntityId();
        // 获取实体Id，判断初始化数据
        JSONObject data = (JSONObject) this.getView().getFormShowParameter().getCustomParam("data");
        // Without a "data" parameter no label is touched, and the controls keep what the form
        // itself defines.
        if (data == null) {
            return;
        }
        String billNo = data.getString("billno");
        LOGGER.info("BillHeadViewFullFormPlugin====#billNo:{},entityId:{} ", billNo, entityId);
        IFormView view = this.getView();
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("name"), "contractname", "contractflex");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("contractstatus"), "contractstatus",
            "signstatustitle");
        // Evaluated on every bind, even when the parent is not a signing tab, so the database
        // query in getProcessStatus runs regardless of the branch taken.
        final String processStatus = getProcessStatus();
        // Example: the parent entity id equals the E_CONFIRM source list form id and the query
        // returns a row, so activestatus shows that row's localized process status. If either
        // check fails, both statuses come from data.
        if (isSignBillTab() && HRStringUtils.isNotEmpty(processStatus)) {
            LabelOperateUtils.setLabelOrHideOther(view, processStatus, "activestatus");
            LabelOperateUtils.setLabelOrHideOther(view, "", "handlestatus");
        } else {
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("handlestatus"), "handlestatus");
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("activestatus"), "activestatus");
        }

        LabelOperateUtils.setLabelOrHideOther(view, data.getString("signstatus"), "signstatus");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("billno"), "billno");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("createtime"), "createtime", "createtimetitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("creator"), "creator", "creatortitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("org"), "org", "orgtitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("ermanorg"), "ermanorg", "ermanorgtitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("businesstype"), "businesstype", "businesstypetitle");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("signway"), "signway");
        // Contract protocols (CON) get an empty billstatus value, and every other protocol type
        // shows data's value. This key is read as "billStatus", in a different case from the other
        // keys.
        if (!HRStringUtils.equals(ProtocolTypeEnum.CON.getCombKey(), data.getString("protocoltype"))) {
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("billStatus"), "billstatus");
        }else {
            LabelOperateUtils.setLabelOrHideOther(view, "", "billstatus");
        }

        // Only a non-empty billname is passed, so an empty one leaves the control as it was rather
        // than sending it an empty value.
        if (HRStringUtils.isNotEmpty(data.getString("billname"))) {
            LabelOperateUtils.setLabelOrHideOther(view, data.getString("billname"), "billname");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        ContractPageLoadUtils.getInstance().loadPersonInfoCard(this.getView());
    }

    private Boolean isSignBillTab() {
        String entityId = this.getView().getParentView().getEntityId();
        // Source list form ids of the eight signing tabs, which the parent entity id is matched
        // against.
        ArrayList<Object> signBillLists = Lists.newArrayList(SignTabEnum.E_BEGIN.getSourceListFormId(),
            SignTabEnum.E_CONFIRM.getSourceListFormId(),
            SignTabEnum.E_ESIGN.getSourceListFormId(),
            SignTabEnum.E_CSIGN.getSourceListFormId(),
            SignTabEnum.E_CHECK.getSourceListFormId(),
            SignTabEnum.P_BEGIN.getSourceListFormId(),
            SignTabEnum.P_COMP.getSourceListFormId(),
            SignTabEnum.P_CHECK.getSourceListFormId());
        // An empty parent entity id never counts as a signing tab.
        if (HRStringUtils.isNotEmpty(entityId) && signBillLists.contains(entityId)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private String getProcessStatus() {
        IFormView parentView = this.getView().getParentView();
        DynamicObject dataEntity = parentView.getModel().getDataEntity();
        // An id of 0 means the parent record has no saved key yet, so there is nothing to look up.
        long primaryKeyValue = dataEntity.getLong("id");
        if (primaryKeyValue == 0) {
            return "";
        }
        String entityId = dataEntity.getDataEntityType().getName();
        // Maps the parent's entity name to its list form id, and the metadata of that list form
        // decides whether it can be queried.
        String formId = SignTabEnum.getListFormIdByFormId(entityId);
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        // Only list entities with a signapply property can take the signapply.id filter below.
        if (!type.getProperties().containsKey("signapply")) {
            return "";
        }
        // Rows must match on both the bound business key, which equals the parent entity name, and
        // the sign apply id, which equals the parent's primary key.
        DynamicObject[] dys = HLCMCommonRepository.queryDynamicObjects(formId, "processstatus",
                new QFilter[] { new QFilter("activityins.bindbizkey", "=", entityId),
                        new QFilter("signapply.id", "=", primaryKeyValue) });
        // With several matches only the first row is used, and its processstatus combo value is
        // returned as its localized option name.
        if (dys == null || dys.length < 1) {
            return "";
        }
        return ComboUtils.getComboOptionLocaleName(dys[0], "processstatus");
    }
}
