package kd.hr.hlcm.common.enums;

/**
 * Overall state of the sign activities of a sign record, as the sign service reports it to decide
 * whether signing may be started.
 */
public enum ActivityStatusEnum {
    /** 未发起 */
    NOT_STARTED,
    /** 进行中 */
    IN_PROGRESS,
    /** 已完成 */
    FINISHED,
    /** 已终止 */
    TERMINATED
}
