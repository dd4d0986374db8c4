package kd.hr.hlcm.common.enums;

/**
 * Overall state of the sign activities of a sign record, as the sign service reports it to decide
 * whether signing may be started.
 */
public enum ActivityStatusEnum {
    /** 未发起 */
    NOT_STARTED("0"),
    /** 进行中 */
    IN_PROGRESS("1"),
    /** 已完成 */
    FINISHED("2"),
    /** 已终止 */
    TERMINATED("3");

    private final String combKey;

    ActivityStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
