package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Business type of a sign bill ({@code businesstype}): new "1" (hlcm_contractapplynew), renew "2",
 * change "3", cancel "4", stop "5" (hlcm_contractapplyend) and extend "6".
 */
public enum BusinessTypeEnum {
    NEW("1", "新签", "BusinessTypeEnum_0"),
    RENEW("2", "续签", "BusinessTypeEnum_1"),
    CHANGE("3", "变更", "BusinessTypeEnum_2"),
    CANCEL("4", "解除", "BusinessTypeEnum_3"),
    STOP("5", "终止", "BusinessTypeEnum_4"),
    EXTEND("6", "顺延", "BusinessTypeEnum_5"),
    /** What {@link #matcher(String)} gives for a key of no other constant; it has no name. */
    UNKNOWN("", "", "");

    private final String combKey;
    private final String text;
    private final String resourceId;

    BusinessTypeEnum(String combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCombKey() {
        return combKey;
    }

    /** Key to constant; never null, an unknown or null key gives {@link #UNKNOWN}. */
    public static BusinessTypeEnum matcher(String key) {
        for (BusinessTypeEnum type : values()) {
            if (type != UNKNOWN && type.combKey.equals(key)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /** Key to display name; "" for an unknown key. */
    public static String getValueByKey(String key) {
        BusinessTypeEnum type = matcher(key);
        return type == UNKNOWN ? "" : ResManager.loadKDString(type.text, type.resourceId, "hr-hlcm-common");
    }
}
