package kd.hr.hlcm.common.enums;

/**
 * Contract type groups ({@code hbss_contracttypes.group} ids).
 */
public enum ContractTypeCatEnum {
    /** 劳动合同 */
    CON(1L),
    /** 其他协议 */
    OTHER(2L);

    private final long pkId;

    ContractTypeCatEnum(long pkId) {
        this.pkId = pkId;
    }

    public long getPkId() {
        return pkId;
    }
}
