package kd.hr.hlcm.business.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 功能权限查询
 */
public final class PermissionService {

    private static final String VIEW = "view";

    private PermissionService() {
    }

    /**
     * Whether the current user may view the form of the application.
     */
    public static boolean hasViewPermission(String appNumber, String formId) {
        return PermissionServiceHelper.hasFunctionPermission(RequestContext.get().getCurrUserId(), appNumber, formId,
            VIEW);
    }
}
