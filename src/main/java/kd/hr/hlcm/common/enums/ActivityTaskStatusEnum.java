package kd.hr.hlcm.common.enums;

/**
 * Task status of an activity instance ({@code activityins.taskstatus}).
 */
public enum ActivityTaskStatusEnum {
    /** 待处理 */
    PENDING("1"),
    /** 已完成 */
    COMPLETED("2"),
    /** 已终止 */
    TERMINATED("3");

    private final String combKey;

    ActivityTaskStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
