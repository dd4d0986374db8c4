package kd.hr.hlcm.business.utils;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 附件地址代理转换
 */
public final class ProxyUtils {

    /** System setting with the address (scheme and host) the client reaches the attachment server through. */
    private static final String PROXY_URL = "attachment.proxy.url";

    /**
     * The real (proxied) download URL of an attachment URL.
     */
    public static String attachmentDownloadRealUrl(String url) {
        return realUrl(url);
    }

    /**
     * The real (proxied) preview URL of an attachment URL; null or "" is tolerated.
     */
    public static String attachmentPreviewRealUrl(String url) {
        return realUrl(url);
    }

    /** The URL with its scheme and host replaced by the proxy's; unchanged when no proxy is set. */
    private static String realUrl(String url) {
        String proxy = System.getProperty(PROXY_URL);
        if (HRStringUtils.isEmpty(url) || HRStringUtils.isEmpty(proxy)) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/]+", proxy);
    }
}
