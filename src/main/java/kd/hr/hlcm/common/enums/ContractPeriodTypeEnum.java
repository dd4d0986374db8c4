package kd.hr.hlcm.common.enums;

/**
 * Contract period types (basedata ids).
 */
public enum ContractPeriodTypeEnum {
    /** 固定期限 */
    FIXED(1L),
    /** 无固定期限 */
    NONFIXED(2L),
    /** 以完成一定工作任务为期限 */
    COMPTASK(3L);

    private final long pkId;

    ContractPeriodTypeEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
