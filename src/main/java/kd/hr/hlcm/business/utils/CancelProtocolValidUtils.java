package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;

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
        throw new UnsupportedOperationException("CancelProtocolValidUtils.isExistMultiEntry");
    }
}
