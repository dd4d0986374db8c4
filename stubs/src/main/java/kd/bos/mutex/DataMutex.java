// Plain stand-in for the host platform: edit locks on records.
package kd.bos.mutex;

public interface DataMutex {
    boolean require(String dataObjId, String entityKey, String operationKey);

    boolean release(String dataObjId, String entityKey, String operationKey);
}
