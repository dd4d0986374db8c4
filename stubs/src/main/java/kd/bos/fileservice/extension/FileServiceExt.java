// Plain stand-in for the host platform: file service extension (URL -> path).
package kd.bos.fileservice.extension;

public interface FileServiceExt {
    String getRealPath(String path);
}
