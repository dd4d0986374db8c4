package kd.hr.hlcm.common.enums;

/**
 * Stage of a sign record ({@code businessstatus}). Stopping a record writes "6".
 */
public enum BusinessStatusEnum {
    /** 待发起 */
    BEGIN("1"),
    /** 待确认信息 */
    CONFIRM("2"),
    /** 待员工签署 */
    PSIGN("3"),
    /** 待公司盖章 */
    CSIGN("4"),
    /** 待确认归档 */
    CHECK("5"),
    /** 已终止 */
    STOP("6"),
    /** 已归档 */
    ARCHIVE("7");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
