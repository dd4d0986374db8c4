/*
 * Checks that a cancellation bill carries at most one agreement entry row, returning a localized
 * message otherwise.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 解除协议校验
 */
public final class CancelProtocolValidUtils {

    private static final CancelProtocolValidUtils INSTANCE = new CancelProtocolValidUtils();

    private CancelProtocolValidUtils() {
    }

    public static CancelProtocolValidUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A message when the bill carries more than one agreement row, else "".
     */
    public String isExistMultiEntry(DynamicObject bill, String protocolTypeName) {
        // Zero or one row passes with ""; for more rows, protocolTypeName fills the %s of the
        // message.
        if (bill.getDynamicObjectCollection("entryentity").size() <= 1) {
            return "";
        }
        return ResManager.loadKDString("解除%s时只能签署一份协议，请删除多余的协议分录。", "CancelProtocolValidUtils_0",
                "hr-hlcm-business", protocolTypeName);
    }
}
