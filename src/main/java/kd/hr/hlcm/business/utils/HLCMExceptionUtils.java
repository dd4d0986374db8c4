package kd.hr.hlcm.business.utils;

/**
 * 异常信息转换
 */
public final class HLCMExceptionUtils {

    private HLCMExceptionUtils() {
    }

    /**
     * User text for a failed call.
     */
    public static String handleException(Exception e) {
        throw new UnsupportedOperationException("HLCMExceptionUtils.handleException");
    }
}
