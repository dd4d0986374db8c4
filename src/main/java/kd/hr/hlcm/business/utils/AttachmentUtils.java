package kd.hr.hlcm.business.utils;

import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;

/**
 * 附件面板绑定工具
 */
public final class AttachmentUtils {

    private AttachmentUtils() {
    }

    /**
     * Loads the bill's attachments into the form's attachment panels.
     */
    public static void bindAttachment(IFormView view) {
        throw new UnsupportedOperationException("AttachmentUtils.bindAttachment");
    }

    /**
     * Loads the attachments of one record of the entity into the panel.
     */
    public static void bindAttachment(AttachmentPanel panel, String entityId, String billId) {
        throw new UnsupportedOperationException("AttachmentUtils.bindAttachment");
    }

    /**
     * Empties the panel's client data; stored attachments are not touched.
     */
    public static void clearAttachmentData(AttachmentPanel panel) {
        throw new UnsupportedOperationException("AttachmentUtils.clearAttachmentData");
    }
}
