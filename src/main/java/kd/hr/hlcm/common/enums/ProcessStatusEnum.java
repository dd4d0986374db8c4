package kd.hr.hlcm.common.enums;

/**
 * Process status of a sign activity row ({@code hlcm_activity.processstatus}). "1" and "2" block
 * stopping a sign record.
 */
public enum ProcessStatusEnum {
    /** 待处理 */
    PENDING("0"),
    /** 处理中 */
    PROCESSING("1"),
    /** 已提交 */
    SUBMITTED("2"),
    /** 已处理 */
    PROCESSED("3"),
    /** 已终止 */
    TERMINATED("4");

    private final String value;

    ProcessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
