// Plain stand-in for the host platform: edit locks on records, kept in memory.
package kd.bos.mutex.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import host.Host;
import kd.bos.mutex.DataMutex;

public class MutexFactory {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    static {
        Host.onReset(HELD::clear);
    }

    public static DataMutex createDataMutex() {
        return new DataMutex() {
            @Override
            public boolean require(String dataObjId, String entityKey, String operationKey) {
                return HELD.add(entityKey + "/" + dataObjId + "/" + operationKey);
            }

            @Override
            public boolean release(String dataObjId, String entityKey, String operationKey) {
                return HELD.remove(entityKey + "/" + dataObjId + "/" + operationKey);
            }
        };
    }
}
