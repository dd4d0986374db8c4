package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Header cards of the sign forms: the signing person's card and the bill header (new or read-only),
 * shown as child forms that read their content from the custom parameter "data".
 */
public final class HeadCardUtil {

    private HeadCardUtil() {
    }

    /** Shows the head card (photo and name) of the person of personnel file {@code erManFileId}. */
    public static void showSignPersonHead(IFormView view, Object erManFileId) {
        throw new UnsupportedOperationException("HeadCardUtil.showSignPersonHead");
    }

    /** Shows the header of a bill being written (ADDNEW/EDIT). */
    public static void showBillHeadNew(IFormView view, DynamicObject bill) {
        throw new UnsupportedOperationException("HeadCardUtil.showBillHeadNew");
    }

    /**
     * Shows the read-only header of a bill; {@code headType} "1" contract application, "2" handle
     * bill, "3" sign record.
     */
    public static void showBillHeadView(IFormView view, DynamicObject bill, String headType) {
        throw new UnsupportedOperationException("HeadCardUtil.showBillHeadView");
    }
}
