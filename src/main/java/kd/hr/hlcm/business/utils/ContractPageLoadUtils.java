package kd.hr.hlcm.business.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hlcm.common.enums.SignWayEnum;
import kd.hr.hlcm.common.utils.HeadCardUtil;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * 合同页面面板加载
 */
public final class ContractPageLoadUtils {

    private static final ContractPageLoadUtils INSTANCE = new ContractPageLoadUtils();

    private ContractPageLoadUtils() {
    }

    public static ContractPageLoadUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Text of the field; "" when the object or the value is missing.
     */
    public static String getStringValue(DynamicObject obj, String field) {
        return obj == null ? "" : Objects.toString(obj.getString(field), "");
    }

    /**
     * Fills the main-contract panel from a contract (hlcm_contract).
     */
    public void setMainContractInfo(DynamicObject contract, IFormView view) {
        if (contract == null) {
            return;
        }
        // Label "m" + field shows the contract's value; a reference shows its name, the sign way its caption.
        for (String field : new String[]{"number", "contracttype", "periodtype", "startdate", "enddate",
            "actualsigncompany", "empname", "empnumber", "signway"}) {
            Object value = contract.get(field);
            String text = value instanceof DynamicObject ref ? getStringValue(ref, "name") : getStringValue(contract, field);
            LabelOperateUtils.setLabel(view, "m" + field, "signway".equals(field) ? SignWayEnum.getValueByKey(text) : text);
        }
    }

    /**
     * Builds the person info card of the header view: the head card of the personnel file of the
     * bill in the parent view; nothing when the bill has none.
     */
    public void loadPersonInfoCard(IFormView view) {
        DynamicObject erManFile = view.getParentView().getModel().getDataEntity().getDynamicObject("ermanfile");
        if (erManFile != null) {
            HeadCardUtil.showSignPersonHead(view, erManFile.getPkValue());
        }
    }
}
