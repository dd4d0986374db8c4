package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Unit of a probation period ({@code probationunit}); the label follows the number, e.g. "3个月".
 */
public enum ProbationUnitEnum {
    MONTH("1", "个月", "ProbationUnitEnum_0"),
    WEEK("2", "周", "ProbationUnitEnum_1"),
    DAY("3", "天", "ProbationUnitEnum_2");

    private final String combKey;
    private final String text;
    private final String resourceId;

    ProbationUnitEnum(String combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCombKey() {
        return combKey;
    }

    /** Key to unit label; "" for an unknown key (callers concatenate the result). */
    public static String getValueByKey(String key) {
        for (ProbationUnitEnum unit : values()) {
            if (unit.combKey.equals(key)) {
                return ResManager.loadKDString(unit.text, unit.resourceId, "hr-hlcm-common");
            }
        }
        return "";
    }
}
