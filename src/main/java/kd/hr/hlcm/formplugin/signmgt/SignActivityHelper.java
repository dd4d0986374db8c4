package kd.hr.hlcm.formplugin.signmgt;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.sdk.hr.importutil.MethodUtil;

/**
 * Display texts of sign activity statuses.
 */
public final class SignActivityHelper {

    private static final String PROCESS_STATUS = "processstatus";

    private SignActivityHelper() {
    }

    /** Caption of {@code processStatus} in the combo of the given (parent) view; "" without a view. */
    public static String getComboStr(IFormView view, String processStatus) {
        return view == null ? "" : getComboStr(view.getEntityId(), processStatus);
    }

    /**
     * Caption of {@code processStatus} in the combo of entity {@code entityId}; an entity without
     * that option falls back to the activity entity's combo, and "" when neither knows it.
     */
    public static String getComboStr(String entityId, String processStatus) {
        String caption = caption(entityId, processStatus);
        if (caption == null) {
            caption = caption("hlcm_activity", processStatus);
        }
        return caption == null ? "" : caption;
    }

    private static String caption(String entityId, String processStatus) {
        if (entityId == null) {
            return null;
        }
        Map<String, String> options = MethodUtil.getComboKeyValue(entityId, PROCESS_STATUS);
        return options == null ? null : options.get(processStatus);
    }
}
