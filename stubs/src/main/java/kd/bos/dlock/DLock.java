// Plain stand-in for the host platform: a named lock, kept in memory.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {
    /**
     * Shared only within this JVM, whereas the host's DLock spans servers.
     */
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private final ReentrantLock lock;

    private DLock(String lockKey) {
        lock = LOCKS.computeIfAbsent(lockKey, key -> new ReentrantLock());
    }

    public static DLock create(String lockKey) {
        return new DLock(lockKey);
    }

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
