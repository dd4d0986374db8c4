package kd.hr.hlcm.business.utils;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 签署列表功能权限及数据规则权限校验
 */
public final class SignListPermissionUtils {

    private static final String APP_ID = "hlcm";
    /** 终止签署 (the item the standard sign list checks as well) */
    private static final String STOP_SIGN = "2BEGMIB+UGLX";
    private static final String BEGIN_SIGN = "beginsign";
    private static final String C_SIGN = "companysign";
    private static final String COMP_SIGN = "compsign";
    private static final String ARCHIVE_SIGN = "confirmarchive";

    public static boolean checkStopSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, STOP_SIGN);
    }

    public static boolean checkStopSignDataRulePermission(String listFormId, Object pk) {
        return checkDataRulePermission(listFormId, STOP_SIGN, pk);
    }

    public static boolean checkBeginSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, BEGIN_SIGN);
    }

    public static boolean checkBeginSignDataRulePermission(String listFormId, Object pk) {
        return checkDataRulePermission(listFormId, BEGIN_SIGN, pk);
    }

    public static boolean checkCSignSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, C_SIGN);
    }

    public static boolean checkArchiveSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, ARCHIVE_SIGN);
    }

    public static boolean checkCompSignPermission(String listFormId) {
        return checkPermission(APP_ID, listFormId, COMP_SIGN);
    }

    public static boolean checkPermission(String appId, String entityId, String permItemId) {
        return PermissionServiceHelper.hasFunctionPermission(RequestContext.get().getCurrUserId(), appId, entityId,
            permItemId);
    }

    /**
     * Whether the sign record lies within the user's data rule of the permission item on the list; the rule
     * filters the records of the list's tab form.
     */
    private static boolean checkDataRulePermission(String listFormId, String permItemId, Object pk) {
        String entityId = listFormId;
        for (SignTabEnum tab : SignTabEnum.values()) {
            if (tab.getListFormId().equals(listFormId)) {
                entityId = tab.getSourceListFormId();
            }
        }
        return checkDataRulePermission(listFormId, permItemId, entityId, pk);
    }

    /**
     * Whether the record pk of entityId lies within the current user's data rule of the permission item on
     * the form; true when no data rule limits the user.
     */
    public static boolean checkDataRulePermission(String formId, String permItemId, String entityId, Object pk) {
        QFilter dataRule = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), APP_ID,
            formId, permItemId);
        return dataRule == null
            || CommonRepository.queryOne(entityId, "id", new QFilter[]{new QFilter("id", "=", pk), dataRule}) != null;
    }
}
