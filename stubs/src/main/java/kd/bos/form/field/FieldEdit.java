// Plain stand-in for the host platform: an edit control of a field (caption, must-input).
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setCaption(LocaleString caption) {
        record("caption", caption);
    }

    public void setMustInput(Boolean mustInput) {
        record("mustInput", mustInput);
    }
}
