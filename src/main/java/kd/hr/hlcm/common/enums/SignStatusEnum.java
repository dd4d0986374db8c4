package kd.hr.hlcm.common.enums;

/**
 * Sign status of a sign bill ({@code signstatus}).
 */
public enum SignStatusEnum {
    /** 签署完成 */
    COMPLETE_SIGN("2"),
    /** 已终止 */
    STOP_SIGNED("3");

    private final String combKey;

    SignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
