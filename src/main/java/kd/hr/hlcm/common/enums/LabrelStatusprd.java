package kd.hr.hlcm.common.enums;

/**
 * Stage of a labour relation (basedata ids).
 */
public enum LabrelStatusprd {
    /** 用工进行中 */
    EMPING(2L);

    private final Long combKey;

    LabrelStatusprd(Long combKey) {
        this.combKey = combKey;
    }

    public Long getCombKey() {
        return combKey;
    }
}
