/*
 * Fills the signing bill header from the "data" JSON custom parameter, passing each value and its
 * control key to LabelOperateUtils. Business type and handle status keys are turned into display
 * values through their enums first.
 */
package kd.hr.hlcm.formplugin.base;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

public class SignBillHeadNewFormPlugin extends AbstractFormPlugin {

    private static final String HLCM_CONTRACTAPPLYCANCEL = "hlcm_contractapplycancel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        JSONObject data = (JSONObject)this.getView().getFormShowParameter().getCustomParam("data");
        // Without "data" no label is touched.
        if (data == null){
            return;
        }
        IFormView view = this.getView();
        // The cancel bill's header hides handlestatus before labelling. The last call below still
        // sets its text from the enum value.
        if (HLCM_CONTRACTAPPLYCANCEL.equals(view.getParentView().getEntityId())) {
            view.setVisible(Boolean.FALSE, "handlestatus");
        }

        LabelOperateUtils.setLabelOrHideOther(view, data.getString("billname"), "billname");
        // The stored key is converted by the enum before labelling, so the label shows the enum's
        // display value rather than the raw key.
        LabelOperateUtils.setLabelOrHideOther(view, BusinessTypeEnum.getValueByKey(data.getString("businesstype")),
            "businesstype");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("billno"), "billno");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("createtime"), "createtime");
        LabelOperateUtils.setLabelOrHideOther(view, data.getString("creator"), "creator");
        LabelOperateUtils.setLabelOrHideOther(view, HandleStatusEnum.getValueByKey(data.getString("handlestatus")), "handlestatus");
    }

}
