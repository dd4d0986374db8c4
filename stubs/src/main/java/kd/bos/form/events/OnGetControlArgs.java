// Plain stand-in for the host platform: a control is being fetched; a plug-in may replace it (null suppresses it).
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {
    private Control control;

    public OnGetControlArgs(Object source, Control control) {
        super(source);
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
