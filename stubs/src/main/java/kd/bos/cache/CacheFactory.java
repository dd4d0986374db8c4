// Plain stand-in for the host platform: caches; temp files are kept in the store entity "bos_file".
package kd.bos.cache;

import java.io.InputStream;

import host.Host;
import host.Store;
import kd.bos.fileservice.FileServiceFactory;

public class CacheFactory {
    public static CommonCacheFactory getCommonCacheFactory() {
        return () -> CacheFactory::saveTempFile;
    }

    /** Uploads the file to "/tempfile/<id>/<fileName>" and returns BASE_URL + path. */
    private static String saveTempFile(String fileName, InputStream in, int timeoutSeconds) {
        String path = "/tempfile/" + Store.get().newId() + "/" + fileName;
        return Host.BASE_URL + FileServiceFactory.getAttachmentFileService().upload(path, in);
    }
}
