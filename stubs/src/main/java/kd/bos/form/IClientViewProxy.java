// Plain stand-in for the host platform: actions sent to the client of a page.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);

    void setFieldProperty(String key, String property, Object value);
}
