// Plain stand-in for the host platform: caches; temp files are kept in the store entity "bos_file".
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import host.Host;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class CacheFactory {
    public static CommonCacheFactory getCommonCacheFactory() {
        return () -> CacheFactory::saveTempFile;
    }

    /** Saves {"path": "/tempfile/<id>/<fileName>", "content": bytes} and returns BASE_URL + path. */
    private static String saveTempFile(String fileName, InputStream in, int timeoutSeconds) {
        try (in) {
            String path = "/tempfile/" + Store.get().newId() + "/" + fileName;
            DynamicObject file = new DynamicObject("bos_file");
            file.set("path", path);
            file.set("content", in.readAllBytes());
            Store.get().save("bos_file", file);
            return Host.BASE_URL + path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
