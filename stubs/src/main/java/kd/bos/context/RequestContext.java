// Plain stand-in for the host platform: the context of the current request (user).
package kd.bos.context;

import host.Host;

public class RequestContext {
    private static final RequestContext INSTANCE = new RequestContext();

    public static RequestContext get() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return Host.userId();
    }
}
