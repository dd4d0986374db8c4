package kd.hr.hlcm.common.enums;

/**
 * Audit status ({@code status} / {@code auditstatus}). Audited templates are stored with "C".
 */
public enum AuditStatusEnum {
    /** 已审核 */
    STATUS_AUDITED("C"),
    /** 已废弃 */
    STATUS_DEPRECATED("D");

    private final String code;

    AuditStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
