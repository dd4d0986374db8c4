// Plain stand-in for the host platform: file service extensions.
package kd.bos.fileservice.extension;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import host.Host;

public class FileServiceExtFactory {
    /** getRealPath strips BASE_URL (and takes the "path=" parameter of a UrlService URL); other text is kept. */
    public static FileServiceExt getAttachFileServiceExt() {
        return url -> {
            if (url == null || !url.startsWith(Host.BASE_URL)) {
                return url;
            }
            String path = url.substring(Host.BASE_URL.length());
            int param = path.indexOf("?path=");
            return param < 0 ? path : URLDecoder.decode(path.substring(param + 6), StandardCharsets.UTF_8);
        };
    }
}
