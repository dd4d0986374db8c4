package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.importutil.MethodUtil;

/**
 * Combo field helpers.
 */
public final class ComboUtils {

    /**
     * Localized caption of the option stored in {@code comboField} of {@code obj}, from the
     * metadata of the object's entity; "" when no value is stored or the option is unknown.
     */
    public static String getComboOptionLocaleName(DynamicObject obj, String comboField) {
        if (obj == null) {
            return "";
        }
        String key = obj.getString(comboField);
        if (HRStringUtils.isEmpty(key)) {
            return "";
        }
        return getComboCaption(obj.getDataEntityType().getName(), comboField, key);
    }

    /** Caption of option {@code key} of combo {@code comboField} of entity {@code entityName}; "" when unknown. */
    public static String getComboCaption(String entityName, String comboField, String key) {
        String caption = MethodUtil.getComboKeyValue(entityName, comboField).get(key);
        return caption == null ? "" : caption;
    }
}
