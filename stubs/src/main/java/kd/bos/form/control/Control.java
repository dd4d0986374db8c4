// Plain stand-in for the host platform: a control of a page; what is done to it is recorded by its view.
package kd.bos.form.control;

import com.alibaba.fastjson.JSONObject;

import host.HostView;

public class Control {
    protected String key;
    protected HostView view;
    /** The scenario's declaration of this control ({"type": ..., more settings}). */
    protected JSONObject spec = new JSONObject();

    /** Host side: attaches the control to its view. */
    public void bind(String key, HostView view, JSONObject spec) {
        this.key = key;
        this.view = view;
        this.spec = spec;
    }

    public String getKey() {
        return key;
    }

    protected void record(String property, Object value) {
        view.state(key).put(property, value);
    }
}
