package kd.hr.hlcm.common.enums;

/**
 * Employee / company sign status of a sign record and its rows.
 */
public enum EmpCompSignStatusEnum {
    /** 待签署 */
    TO_SIGN("0"),
    /** 签署成功 */
    SIGN_SUCCESSED("1"),
    /** 签署失败 */
    SIGN_FAILED("2"),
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
