package kd.hr.hlcm.common.enums;

/**
 * Status of a contract record ({@code contractstatus}).
 */
public enum ContractStatusEnum {
    /** 待生效 */
    STATUS_PENDING("1"),
    /** 生效中 */
    STATUS_IN_EFFECT("2");

    private final String code;

    ContractStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
