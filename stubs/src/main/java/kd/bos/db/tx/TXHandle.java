// Plain stand-in for the host platform: a transaction that only records a rollback request (no undo).
package kd.bos.db.tx;

import host.Trace;

public class TXHandle {
    public void markRollback() {
        Trace.add("transaction", "rollback");
    }

    public void close() {
    }
}
