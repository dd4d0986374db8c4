package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Tabs of the sign workspaces, E_* electronic and P_* paper. Each tab has the form that shows one
 * record of the tab (source form id), the list form of the tab (a list of activity rows pointing
 * at the record through {@code signapply}), the activity the tab's rows wait at (none for the
 * stop, archive and all tabs), the tab page key and the tab's display name.
 */
public enum SignTabEnum {
    E_BEGIN("hlcm_esignbegin", "hlcm_esignbeginlist", 1001L, "tabe_begin", "电子合同待发起", "SignTabEnum_0"),
    E_CONFIRM("hlcm_esignconfirm", "hlcm_esignconfirmlist", 1002L, "tabe_confirm", "电子合同待确认", "SignTabEnum_1"),
    E_ESIGN("hlcm_esignemp", "hlcm_esignemplist", 1003L, "tabe_esign", "电子合同待员工签署", "SignTabEnum_2"),
    E_CSIGN("hlcm_esigncomp", "hlcm_esigncomplist", 1004L, "tabe_csign", "电子合同待公司盖章", "SignTabEnum_3"),
    E_CHECK("hlcm_esigncheck", "hlcm_esignchecklist", 1005L, "tabe_check", "电子合同待确认归档", "SignTabEnum_4"),
    E_STOP("hlcm_esignstop", "hlcm_esignstoplist", null, "tabe_stop", "电子合同已终止", "SignTabEnum_5"),
    E_ARCHIVE("hlcm_esignarchive", "hlcm_esignarchivelist", null, "tabe_archive", "电子合同已归档", "SignTabEnum_6"),
    P_ALL("hlcm_signmanagebase", "hlcm_psignall", null, "tabp_all", "全部纸质合同", "SignTabEnum_7"),
    P_BEGIN("hlcm_psignbegin", "hlcm_psignbeginlist", 2001L, "tabp_begin", "纸质合同待发起", "SignTabEnum_8"),
    P_COMP("hlcm_psigncomp", "hlcm_psigncomplist", 2002L, "tabp_comp", "纸质合同待公司盖章", "SignTabEnum_9"),
    P_CHECK("hlcm_psigncheck", "hlcm_psignchecklist", 2003L, "tabp_check", "纸质合同待确认归档", "SignTabEnum_10"),
    P_STOP("hlcm_psignstop", "hlcm_psignstoplist", null, "tabp_stop", "纸质合同已终止", "SignTabEnum_11"),
    P_ARCHIVE("hlcm_psignarchive", "hlcm_psignarchivelist", null, "tabp_archive", "纸质合同已归档", "SignTabEnum_12");

    private final String sourceListFormId;
    private final String listFormId;
    private final Long activityId;
    private final String tabLabelName;
    private final String tableName;
    private final String resourceId;

    SignTabEnum(String sourceListFormId, String listFormId, Long activityId, String tabLabelName, String tableName,
        String resourceId) {
        this.sourceListFormId = sourceListFormId;
        this.listFormId = listFormId;
        this.activityId = activityId;
        this.tabLabelName = tabLabelName;
        this.tableName = tableName;
        this.resourceId = resourceId;
    }

    public String getSourceListFormId() {
        return sourceListFormId;
    }

    public String getListFormId() {
        return listFormId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getTabLabelName() {
        return tabLabelName;
    }

    /** Record form id to tab; null for a form of no tab. */
    public static SignTabEnum getSignEnum(String formId) {
        for (SignTabEnum tab : values()) {
            if (tab.sourceListFormId.equals(formId)) {
                return tab;
            }
        }
        return null;
    }

    /** Tab page key to tab; null for an unknown key. */
    public static SignTabEnum getTabEnum(String tabKey) {
        for (SignTabEnum tab : values()) {
            if (tab.tabLabelName.equals(tabKey)) {
                return tab;
            }
        }
        return null;
    }

    /** Record form id to the tab's list form id; a form of no tab is returned unchanged. */
    public static String getListFormIdByFormId(String formId) {
        SignTabEnum tab = getSignEnum(formId);
        return tab == null ? formId : tab.listFormId;
    }

    /**
     * List form id to the tab's display name. A record form id is accepted as well; "" when neither
     * matches (e.g. a standard list of another application).
     */
    public static String getTableNameByListFormId(String listFormId) {
        SignTabEnum found = null;
        for (SignTabEnum tab : values()) {
            if (tab.listFormId.equals(listFormId)) {
                found = tab;
                break;
            }
        }
        if (found == null) {
            found = getSignEnum(listFormId);
        }
        return found == null ? "" : ResManager.loadKDString(found.tableName, found.resourceId, "hr-hlcm-common");
    }
}
