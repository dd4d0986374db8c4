// Plain stand-in for the host platform: attachments, kept as store records "bos_attachment".
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    /** Deletes the attachments of a record (fbilltype = entity, finterid = pk as text). */
    public static void remove(String entityNumber, Object pkValue) {
        DynamicObject[] attachments = Store.get().query("bos_attachment",
                new QFilter("fbilltype", "=", entityNumber), new QFilter("finterid", "=", String.valueOf(pkValue)));
        for (DynamicObject attachment : attachments) {
            Store.get().delete("bos_attachment", attachment.getPkValue());
        }
    }

    /**
     * Stores each panel's client attachment maps (name, url, size) as attachments of the record: the temp file at
     * the url is copied to "/<appId>/<formId>/<pk>/<name>", the path the attachment keeps; a missing temp file
     * saves nothing. Returns the attachments saved.
     */
    public static DynamicObjectCollection saveTempAttachments(String formId, Object pkValue, String appId,
            Map<String, Object> attachmentMap) {
        DynamicObjectCollection saved = new DynamicObjectCollection();
        FileService files = FileServiceFactory.getAttachmentFileService();
        attachmentMap.forEach((panel, list) -> {
            for (Object item : list instanceof List<?> items ? items : List.of()) {
                Map<?, ?> data = (Map<?, ?>) item;
                InputStream in;
                try {
                    in = files.getInputStream((String) data.get("url"));
                } catch (KDBizException e) {
                    continue;
                }
                DynamicObject attachment = new DynamicObject("bos_attachment");
                attachment.set("fbilltype", formId);
                attachment.set("finterid", String.valueOf(pkValue));
                attachment.set("fattachmentpanel", panel);
                attachment.set("fattachmentname", data.get("name"));
                String path = "/" + appId + "/" + formId + "/" + pkValue + "/" + data.get("name");
                attachment.set("ffileid", files.upload(path, in));
                attachment.set("fattachmentsize", data.get("size"));
                saved.add(Store.get().save("bos_attachment", attachment));
            }
        });
        return saved;
    }
}
