package kd.hr.hlcm.business.service;

/**
 * 功能权限查询
 */
public final class PermissionService {

    private PermissionService() {
    }

    /**
     * Whether the current user may view the form of the application.
     */
    public static boolean hasViewPermission(String appNumber, String formId) {
        throw new UnsupportedOperationException("PermissionService.hasViewPermission");
    }
}
