package kd.hr.hlcm.formplugin.signmgt;

import kd.bos.form.IFormView;
import kd.hr.hlcm.common.utils.ComboUtils;

/**
 * Display texts of sign activity statuses.
 */
public final class SignActivityHelper {

    private static final String PROCESS_STATUS = "processstatus";

    /** Caption of {@code processStatus} in the combo of the given (parent) view; "" without a view. */
    public static String getComboStr(IFormView view, String processStatus) {
        return view == null ? "" : getComboStr(view.getEntityId(), processStatus);
    }

    /**
     * Caption of {@code processStatus} in the combo of entity {@code entityId}; an entity without
     * that option falls back to the activity entity's combo, and "" when neither knows it.
     */
    public static String getComboStr(String entityId, String processStatus) {
        String caption = entityId == null ? "" : ComboUtils.getComboCaption(entityId, PROCESS_STATUS, processStatus);
        return caption.isEmpty() ? ComboUtils.getComboCaption("hlcm_activity", PROCESS_STATUS, processStatus) : caption;
    }
}
