package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Handle status of a sign bill ({@code handlestatus}). Sign lists show the remaining time only
 * while it is "2" (in process).
 */
public enum HandleStatusEnum {
    TOSUBMIT("1", "待提交", "HandleStatusEnum_0"),
    PROCESSIN("2", "处理中", "HandleStatusEnum_1"),
    PROCESSEND("3", "已终止", "HandleStatusEnum_2"),
    ARCHIVE("4", "已归档", "HandleStatusEnum_3");

    private final String combKey;
    private final String text;
    private final String resourceId;

    HandleStatusEnum(String combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCombKey() {
        return combKey;
    }

    /** Key to display name; "" for an unknown key. */
    public static String getValueByKey(String key) {
        for (HandleStatusEnum status : values()) {
            if (status.combKey.equals(key)) {
                return ResManager.loadKDString(status.text, status.resourceId, "hr-hlcm-common");
            }
        }
        return "";
    }
}
