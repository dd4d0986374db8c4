// Plain stand-in for the host platform: the context of the current client call (null when none is set).
package kd.bos.context;

import host.Host;

public class OperationContext {
    private static OperationContext current;
    private final String opMethod;
    private final String opKey;

    static {
        Host.onReset(() -> current = null);
    }

    public OperationContext(String opMethod, String opKey) {
        this.opMethod = opMethod;
        this.opKey = opKey;
    }

    public static OperationContext get() {
        return current;
    }

    /** Host side: the runner sets the context of the call it plays (null to clear). */
    public static void set(OperationContext context) {
        current = context;
    }

    public String getOpMethod() {
        return opMethod;
    }

    public String getOpKey() {
        return opKey;
    }
}
