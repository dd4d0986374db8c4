/*
 * Registers the operations that ask for confirmation, each with its key and a template built from
 * its caption. getTemplate finds the template by key, so a null result means the operation runs
 * without confirmation.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;

/**
 * 需确认的操作及其确认模板，按操作标识登记
 */
public enum MulSelectConfirmEnum {

    /**
     * The caption is a supplier, so the text is loaded on each getName call, not once when the
     * enum loads.
     */
    SUBMIT("submit", () -> ResManager.loadKDString("提交", "MulSelectConfirmEnum_0", "hr-hlcm-business")),
    UNSUBMIT("unsubmit", () -> ResManager.loadKDString("撤销", "MulSelectConfirmEnum_1", "hr-hlcm-business")),
    SUBMIT_EFFECT("submiteffect", () -> ResManager.loadKDString("提交并生效", "MulSelectConfirmEnum_2", "hr-hlcm-business")),
    COMP_SIGN("compsign", () -> ResManager.loadKDString("公司盖章", "MulSelectConfirmEnum_3", "hr-hlcm-business"));

    private final String operateKey;

    private final MulSelectConfirmTemplate template;

    MulSelectConfirmEnum(String operateKey, Supplier<String> name) {
        this.operateKey = operateKey;
        this.template = new MulSelectConfirmTemplate(name);
    }

    /**
     * The template of the operation, or null when the operation needs no confirmation.
     */
    public static MulSelectConfirmTemplate getTemplate(String operateKey) {
        // A linear scan over the constants; a null or unknown key matches none and gives null.
        for (MulSelectConfirmEnum value : values()) {
            if (value.operateKey.equals(operateKey)) {
                return value.template;
            }
        }
        return null;
    }
}
