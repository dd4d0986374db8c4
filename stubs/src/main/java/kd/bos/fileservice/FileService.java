// Plain stand-in for the host platform: a file service.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
    InputStream getInputStream(String path);
}
