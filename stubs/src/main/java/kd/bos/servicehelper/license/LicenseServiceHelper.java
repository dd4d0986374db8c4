// Plain stand-in for the host platform: the licence service; it holds no licence, so it refuses every check.
package kd.bos.servicehelper.license;

import host.Trace;

public final class LicenseServiceHelper {

    /** Whether the licence of the app leaves a certificate for another bill of the entity: never here. */
    public static boolean checkCertCount(String appNumber, String entityId) {
        Trace.add("license", appNumber + "/" + entityId + ": refused");
        return false;
    }
}
