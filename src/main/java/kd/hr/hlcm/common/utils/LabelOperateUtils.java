package kd.hr.hlcm.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Label helpers.
 */
public final class LabelOperateUtils {

    /**
     * Writes {@code value} into the label {@code labelKey}. An empty value hides the label and the
     * companion controls (titles, panels) instead. Visibility is never switched on here.
     */
    public static void setLabelOrHideOther(IFormView view, String value, String labelKey, String... otherKeys) {
        if (HRStringUtils.isEmpty(value)) {
            view.setVisible(Boolean.FALSE, labelKey);
            if (otherKeys.length > 0) {
                view.setVisible(Boolean.FALSE, otherKeys);
            }
            return;
        }
        setLabel(view, labelKey, value);
    }

    /** Writes {@code value} into the label {@code labelKey} when the form has that control. */
    public static void setLabel(IFormView view, String labelKey, String value) {
        Label label = view.getControl(labelKey);
        if (label != null) {
            label.setText(value);
        }
    }
}
