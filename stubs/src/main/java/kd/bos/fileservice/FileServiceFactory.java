// Plain stand-in for the host platform: file services; files are store records "bos_file" {"path", "content"}.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.orm.query.QFilter;

public class FileServiceFactory {
    /** Reads the content (bytes, or text as UTF-8) of the file at the path (or URL); throws when missing. */
    public static FileService getAttachmentFileService() {
        return path -> {
            String realPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
            DynamicObject[] files = Store.get().query("bos_file", new QFilter("path", "=", realPath));
            if (realPath == null || files.length == 0) {
                throw new KDBizException("File not found: " + path);
            }
            Object content = files[0].get("content");
            byte[] bytes = content instanceof byte[] raw ? raw
                    : (content == null ? "" : content.toString()).getBytes(StandardCharsets.UTF_8);
            return new ByteArrayInputStream(bytes);
        };
    }
}
