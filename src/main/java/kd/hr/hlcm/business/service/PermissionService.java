package kd.hr.hlcm.business.service;

import kd.hr.hlcm.business.utils.SignListPermissionUtils;

/**
 * 功能权限查询
 */
public final class PermissionService {

    private static final String VIEW = "view";

    /**
     * Whether the current user may view the form of the application.
     */
    public static boolean hasViewPermission(String appNumber, String formId) {
        return SignListPermissionUtils.checkPermission(appNumber, formId, VIEW);
    }
}
