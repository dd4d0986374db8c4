// Plain stand-in for the host platform: a multi-select base-data field edit.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
