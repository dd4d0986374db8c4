/*
 * Maps the five labour-relation type class basedata ids, 1 to 5, to display names. Each name is
 * loaded from the hr-hlcm-common resource bundle under the constant's resource id, with the
 * Chinese text passed as the default.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Labour-relation type classes (basedata ids).
 */
public enum LabRelTypeEnum {
    EMPLOYMENT(1L, "雇佣类", "LabRelTypeEnum_0"),
    INTERNSHIP(2L, "实习类", "LabRelTypeEnum_1"),
    LABORSERVICE(3L, "劳务类", "LabRelTypeEnum_2"),
    REEMPLOYMENT(4L, "返聘类", "LabRelTypeEnum_3"),
    OUTERCLASS(5L, "外部类", "LabRelTypeEnum_4");

    private final Long combKey;
    private final String text;
    private final String resourceId;

    LabRelTypeEnum(Long combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public Long getCombKey() {
        return combKey;
    }

    /** Id to display name; "" for an unknown id. */
    public static String getValueByKey(Long key) {
        for (LabRelTypeEnum type : values()) {
            // Compares on the constant's Long, so a null key matches nothing and gives "". Boxed
            // equals compares by value, e.g. 3L finds LABORSERVICE.
            if (type.combKey.equals(key)) {
                return ResManager.loadKDString(type.text, type.resourceId, "hr-hlcm-common");
            }
        }
        return "";
    }
}
