/*
 * Shows stored attachments in a form's attachment panels. Each attachment record of an entity
 * record becomes a uid/name/url/size map that the panel binds. The view variant binds the form's
 * own attachments to "attachmentpanel" and, if present, the company-seal form's attachments with
 * the same bill id to "paperattachment". A panel's shown list can also be emptied.
 */
package kd.hr.hlcm.business.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.common.enums.PaperSignFormIdEnum;

/**
 * 附件面板绑定工具
 */
public final class AttachmentUtils {

    /**
     * Loads the bill's attachments into the form's attachment panels.
     */
    public static void bindAttachment(IFormView view) {
        Object pk = view.getModel().getDataEntity().getPkValue();
        // An unsaved record has a null pk and no attachments to show, so neither panel is touched.
        if (pk == null) {
            return;
        }
        // 纸质合同附件存于待公司盖章单据下
        if (view.getControl("attachmentpanel") instanceof AttachmentPanel panel) {
            // A panel missing from the view, or a control that is not an AttachmentPanel, fails
            // the instanceof check and is skipped.
            bindAttachment(panel, view.getFormShowParameter().getFormId(), pk.toString());
        }
        if (view.getControl("paperattachment") instanceof AttachmentPanel panel) {
            bindAttachment(panel, PaperSignFormIdEnum.COMP.getFormId(), pk.toString());
        }
    }

    /**
     * Loads the attachments of one record of the entity into the panel.
     */
    public static void bindAttachment(AttachmentPanel panel, String entityId, String billId) {
        // bindData replaces the panel's whole list, so no attachments binds an empty list.
        List<Map<String, Object>> files = new ArrayList<>();
        for (DynamicObject attachment : BosAttachmentRepository.getInstance().queryByInterId(billId, entityId,
                "id,fattachmentname,ffileid,fattachmentsize")) {
            Map<String, Object> file = new HashMap<>();
            file.put("uid", attachment.getString("id"));
            file.put("name", attachment.getString("fattachmentname"));
            file.put("url", attachment.getString("ffileid"));
            file.put("size", attachment.get("fattachmentsize"));
            files.add(file);
        }
        panel.bindData(files);
    }

    /**
     * Empties the panel's client data; stored attachments are not touched.
     */
    public static void clearAttachmentData(AttachmentPanel panel) {
        // A null panel is ignored.
        if (panel != null) {
            panel.bindData(new ArrayList<>());
        }
    }
}
