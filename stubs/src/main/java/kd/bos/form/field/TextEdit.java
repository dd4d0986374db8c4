// Plain stand-in for the host platform: a text field edit.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
