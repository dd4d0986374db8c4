package kd.hr.hlcm.business.utils;

/**
 * 附件地址代理转换
 */
public final class ProxyUtils {

    private ProxyUtils() {
    }

    /**
     * The real (proxied) download URL of an attachment URL.
     */
    public static String attachmentDownloadRealUrl(String url) {
        throw new UnsupportedOperationException("ProxyUtils.attachmentDownloadRealUrl");
    }

    /**
     * The real (proxied) preview URL of an attachment URL; null or "" is tolerated.
     */
    public static String attachmentPreviewRealUrl(String url) {
        throw new UnsupportedOperationException("ProxyUtils.attachmentPreviewRealUrl");
    }
}
