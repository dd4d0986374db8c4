package kd.hr.hlcm.common.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.importutil.MethodUtil;

/**
 * Combo field helpers.
 */
public final class ComboUtils {

    private ComboUtils() {
    }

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
        Map<String, String> options = MethodUtil.getComboKeyValue(obj.getDataEntityType().getName(), comboField);
        String caption = options == null ? null : options.get(key);
        return caption == null ? "" : caption;
    }
}
