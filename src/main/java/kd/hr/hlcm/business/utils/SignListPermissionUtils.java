package kd.hr.hlcm.business.utils;

/**
 * 签署列表功能权限及数据规则权限校验
 */
public final class SignListPermissionUtils {

    private SignListPermissionUtils() {
    }

    public static boolean checkStopSignPermission(String listFormId) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkStopSignPermission");
    }

    public static boolean checkStopSignDataRulePermission(String listFormId, Object pk) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkStopSignDataRulePermission");
    }

    public static boolean checkBeginSignPermission(String listFormId) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkBeginSignPermission");
    }

    public static boolean checkBeginSignDataRulePermission(String listFormId, Object pk) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkBeginSignDataRulePermission");
    }

    public static boolean checkCSignSignPermission(String listFormId) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkCSignSignPermission");
    }

    public static boolean checkArchiveSignPermission(String listFormId) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkArchiveSignPermission");
    }

    public static boolean checkCompSignPermission(String listFormId) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkCompSignPermission");
    }

    public static boolean checkPermission(String appId, String entityId, String permItemId) {
        throw new UnsupportedOperationException("SignListPermissionUtils.checkPermission");
    }
}
