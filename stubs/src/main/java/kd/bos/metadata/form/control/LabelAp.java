// Plain stand-in for the host platform: layout metadata of a label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setLineHeight(String lineHeight) {
        put("lineHeight", lineHeight);
    }
}
