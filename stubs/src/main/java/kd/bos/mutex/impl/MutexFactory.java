// Plain stand-in for the host platform: edit locks on records, kept in memory.
package kd.bos.mutex.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import host.Host;
import host.HostView;
import host.Trace;
import kd.bos.mutex.DataMutex;

public class MutexFactory {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    static {
        Host.onReset(HELD::clear);
    }

    /** Every require and release is traced as "mutex" with its result. */
    public static DataMutex createDataMutex() {
        return new DataMutex() {
            @Override
            public boolean require(String dataObjId, String entityKey, String operationKey) {
                return trace("require", dataObjId, entityKey, operationKey,
                        HELD.add(entityKey + "/" + dataObjId + "/" + operationKey));
            }

            @Override
            public boolean release(String dataObjId, String entityKey, String operationKey) {
                return trace("release", dataObjId, entityKey, operationKey,
                        HELD.remove(entityKey + "/" + dataObjId + "/" + operationKey));
            }
        };
    }

    private static boolean trace(String action, String dataObjId, String entityKey, String operationKey, boolean done) {
        Trace.add("mutex", HostView.obj("action", action, "entity", entityKey, "id", dataObjId,
                "operation", operationKey, "done", done));
        return done;
    }
}
