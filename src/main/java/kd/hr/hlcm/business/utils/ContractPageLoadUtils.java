package kd.hr.hlcm.business.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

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
        throw new UnsupportedOperationException("ContractPageLoadUtils.setMainContractInfo");
    }

    /**
     * Builds the person info card of the header view.
     */
    public void loadPersonInfoCard(IFormView view) {
        throw new UnsupportedOperationException("ContractPageLoadUtils.loadPersonInfoCard");
    }
}
