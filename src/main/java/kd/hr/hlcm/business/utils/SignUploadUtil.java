package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

/**
 * 纸质签署上传弹框工具
 */
public final class SignUploadUtil {

    private SignUploadUtil() {
    }

    /**
     * Sizes the upload dialog, which shows an extra grid when the bill has other agreements.
     */
    public static void setHeight(FormShowParameter parameter, DynamicObject bill) {
        throw new UnsupportedOperationException("SignUploadUtil.setHeight");
    }
}
