package kd.hr.hlcm.common.enums;

/**
 * Employee / company sign status of a sign record and its rows.
 */
public enum EmpCompSignStatusEnum {
    /** 签署成功 */
    SIGN_SUCCESSED("1"),
    /** 已终止 */
    STOPPED("3");

    private final String value;

    EmpCompSignStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
