// Plain stand-in for the host platform: a file service.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface FileService {
    InputStream getInputStream(String path);

    /** Stores the content as the store record "bos_file" {"path", "content"}, replacing a file there; returns the path. */
    default String upload(String path, InputStream in) {
        DynamicObject[] old = Store.get().query("bos_file", new QFilter("path", "=", path));
        DynamicObject file = old.length > 0 ? old[0] : new DynamicObject("bos_file");
        try (in) {
            file.set("path", path);
            file.set("content", in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Store.get().save("bos_file", file);
        return path;
    }
}
