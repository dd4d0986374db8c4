package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Unit of a contract period ({@code periodunit}); the label follows the number, e.g. "3年".
 */
public enum PeriodUnitEnum {
    YEAR("1", "年", "PeriodUnitEnum_0"),
    MONTH("2", "个月", "PeriodUnitEnum_1"),
    DAY("3", "天", "PeriodUnitEnum_2");

    private final String combKey;
    private final String text;
    private final String resourceId;

    PeriodUnitEnum(String combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCombKey() {
        return combKey;
    }

    /** Key to unit label; "" for an unknown key (callers concatenate the result). */
    public static String getValueByKey(String key) {
        for (PeriodUnitEnum unit : values()) {
            if (unit.combKey.equals(key)) {
                return ResManager.loadKDString(unit.text, unit.resourceId, "hr-hlcm-common");
            }
        }
        return "";
    }
}
