// Plain stand-in for the host platform: the temporary file cache.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    String saveAsFullUrl(String fileName, InputStream in, int timeoutSeconds);
}
