package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Protocol type of a sign bill ({@code protocoltype}).
 */
public enum ProtocolTypeEnum {
    /** 合同 */
    CON("1", "合同", "ProtocolTypeEnum_0"),
    /** 保密协议 */
    BM("2", "保密协议", "ProtocolTypeEnum_1"),
    /** 补充协议 */
    FS("3", "补充协议", "ProtocolTypeEnum_2"),
    /** 用工协议 */
    YG("4", "用工协议", "ProtocolTypeEnum_3");

    private final String combKey;
    private final String text;
    private final String resourceId;

    ProtocolTypeEnum(String combKey, String text, String resourceId) {
        this.combKey = combKey;
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getCombKey() {
        return combKey;
    }

    /** Key to localized name; "" for an unknown key. */
    public static String loadKDStringByKey(String key) {
        for (ProtocolTypeEnum type : values()) {
            if (type.combKey.equals(key)) {
                return ResManager.loadKDString(type.text, type.resourceId, "hr-hlcm-common");
            }
        }
        return "";
    }
}
