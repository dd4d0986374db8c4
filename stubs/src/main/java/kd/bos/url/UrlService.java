// Plain stand-in for the host platform: URLs of attachments, on host.Host.BASE_URL.
package kd.bos.url;

import host.Host;

public class UrlService {
    public static String getAttachmentFullUrl(String path) {
        return Host.BASE_URL + "/attachment/download?path=" + path;
    }

    public static String getAttachmentPreviewUrl(String path) {
        return Host.BASE_URL + "/attachment/preview?path=" + path;
    }
}
