package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

/**
 * 异常信息转换
 */
public final class HLCMExceptionUtils {

    /**
     * User text for a failed call: the message of the first KDException in the cause chain, else a
     * general message.
     */
    public static String handleException(Exception e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof KDException && cause.getMessage() != null) {
                return cause.getMessage();
            }
        }
        return ResManager.loadKDString("电子签服务调用失败，请联系系统管理员。", "HLCMExceptionUtils_0", "hr-hlcm-business");
    }
}
