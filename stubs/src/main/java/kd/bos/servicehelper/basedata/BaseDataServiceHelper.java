// Plain stand-in for the host platform: base data services.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceHelper {
    /** The store has no cache in front of it: nothing to clear. */
    public static void clearCache(DynamicObject dataEntity) {
    }
}
