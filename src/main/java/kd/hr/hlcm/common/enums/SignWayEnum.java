/*
 * Turns the stored signway key into a localized label: getValueByKey scans both constants and
 * loads the matching text from hr-hlcm-common.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Sign way ({@code signway}): electronic "1", paper "2".
 */
public enum SignWayEnum {
    ELECTRONIC("1", "电子签", "SignWayEnum_0"),
    PAPER("2", "纸质签", "SignWayEnum_1");

    private final String combKey;
    private final String text;
    private final String resourceId;

    SignWayEnum(String combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCombKey() {
        return combKey;
    }

    /** Key to display name; "" for an unknown key. */
    public static String getValueByKey(String key) {
        for (SignWayEnum way : values()) {
            // Uses String equals on the constant's key, so null or any key other than "1" and "2"
            // falls through to "", e.g. "3" gives "".
            if (way.combKey.equals(key)) {
                return ResManager.loadKDString(way.text, way.resourceId, "hr-hlcm-common");
            }
        }
        return "";
    }
}
