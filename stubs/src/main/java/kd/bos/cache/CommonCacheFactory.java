// Plain stand-in for the host platform: the factory of common caches.
package kd.bos.cache;

public interface CommonCacheFactory {
    TempFileCache getTempFileCache();
}
