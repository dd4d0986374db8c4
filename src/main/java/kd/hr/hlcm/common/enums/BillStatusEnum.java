package kd.hr.hlcm.common.enums;

/**
 * Bill status of an application or sign record ({@code billstatus}).
 */
public enum BillStatusEnum {
    /** 暂存 */
    STATUS_STAGING("A"),
    /** 已提交 */
    STATUS_SUBMITED("B"),
    /** 已审核 */
    STATUS_APPROVED("C"),
    /** 审批通过 */
    STATUS_PASS("D"),
    /** 审批不通过 */
    STATUS_NO_PASS("E"),
    /** 已废弃 */
    STATUS_DEPRECATED("F"),
    /** 流程重提 */
    STATUS_RESUBMIT("G");

    private final String code;

    BillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
