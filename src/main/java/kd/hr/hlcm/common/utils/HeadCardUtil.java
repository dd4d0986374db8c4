/*
 * Builds the header cards of the sign forms. Each public method gathers display values into a JSON
 * object. The shared show method then opens the named card form inside a panel of the current
 * view, passing that object as the "data" custom parameter. The person card reads a personnel file
 * by primary key. The two bill headers read fields straight from the bill object, and the
 * read-only header turns keys into localized names first.
 */
package kd.hr.hlcm.common.utils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * Header cards of the sign forms: the signing person's card and the bill header (new or read-only),
 * shown as child forms that read their content from the custom parameter "data".
 */
public final class HeadCardUtil {

    /** Shows the head card (photo and name) of the person of personnel file {@code erManFileId}. */
    public static void showSignPersonHead(IFormView view, Object erManFileId) {
        // A missing file leaves erManFile null; each text field then becomes "", while the id is
        // still passed through.
        DynamicObject erManFile = CommonRepository.queryDynamicObjectByPk("hspm_ermanfile", null, erManFileId);
        JSONObject data = new JSONObject();
        data.put("ermanfile", erManFileId);
        data.put("name", erManFile == null ? "" : erManFile.getString("name"));
        data.put("number", erManFile == null ? "" : erManFile.getString("number"));
        data.put("headsculpture", erManFile == null ? "" : erManFile.getString("headsculpture"));
        show(view, "hlcm_signpersonhead", "personcardinfopanelap", data);
    }

    /** Shows the header of a bill being written (ADDNEW/EDIT). */
    public static void showBillHeadNew(IFormView view, DynamicObject bill) {
        JSONObject data = new JSONObject();
        // The bill name is the caption of the hosting form, not a field of the bill.
        data.put("billname", view.getFormShowParameter().getCaption());
        // The new-bill header sends raw keys for business and handle status, unlike the read-only
        // header, which sends display names.
        data.put("businesstype", bill.getString("businesstype"));
        data.put("billno", bill.getString("billno"));
        data.put("createtime", bill.getString("createtime"));
        // The dotted path reads the name property through the creator reference field.
        data.put("creator", bill.getString("creator.name"));
        data.put("handlestatus", bill.getString("handlestatus"));
        show(view, "hlcm_billheadnew", "billinfopanelap", data);
    }

    /**
     * Shows the read-only header of a bill; {@code headType} "1" contract application, "2" handle
     * bill, "3" sign record.
     */
    public static void showBillHeadView(IFormView view, DynamicObject bill, String headType) {
        JSONObject data = new JSONObject();
        data.put("headtype", headType);
        data.put("billname", view.getFormShowParameter().getCaption());
        data.put("name", bill.getString("empname"));
        data.put("billno", bill.getString("billno"));
        data.put("createtime", bill.getString("createtime"));
        data.put("creator", bill.getString("creator.name"));
        data.put("org", bill.getString("org.name"));
        data.put("ermanorg", bill.getString("ermanorg.name"));
        data.put("protocoltype", bill.getString("protocoltype"));
        // An unknown or empty key gives "" here, not the key itself.
        data.put("businesstype", BusinessTypeEnum.getValueByKey(bill.getString("businesstype")));
        data.put("handlestatus", HandleStatusEnum.getValueByKey(bill.getString("handlestatus")));
        // Captions come from the combo metadata of the bill's own entity, so these fields must be
        // combo fields on it; an unset field gives "".
        data.put("signway", ComboUtils.getComboOptionLocaleName(bill, "signway"));
        data.put("contractstatus", ComboUtils.getComboOptionLocaleName(bill, "contractstatus"));
        data.put("signstatus", ComboUtils.getComboOptionLocaleName(bill, "signstatus"));
        data.put("activestatus", ComboUtils.getComboOptionLocaleName(bill, "activestatus"));
        data.put("billStatus", ComboUtils.getComboOptionLocaleName(bill, "billstatus"));
        show(view, "hlcm_billheadview", "headviewpanelap", data);
    }

    private static void show(IFormView view, String formId, String panelKey, JSONObject data) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // InContainer with a target key embeds the card in that panel of the calling view instead
        // of opening a separate window.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(panelKey);
        parameter.setCustomParam("data", data);
        view.showForm(parameter);
    }
}
