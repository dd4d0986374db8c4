// Plain stand-in for the host platform: actions sent to the client; the view records them.
package kd.bos.mvc.form;

import java.util.Arrays;

import host.HostView;
import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final HostView view;

    public ClientViewProxy(HostView view) {
        this.view = view;
    }

    @Override
    public void addAction(String actionName, Object param) {
        view.add("actions", HostView.obj("action", actionName, "param", param));
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        view.add("actions", HostView.obj("action", "setFieldProperty", "key", key, "property", property, "value", value));
    }

    public void invokeControlMethod(String key, String methodName, Object... args) {
        view.add("actions", HostView.obj("action", "invokeControlMethod", "key", key, "method", methodName,
                "args", Arrays.asList(args)));
    }
}
