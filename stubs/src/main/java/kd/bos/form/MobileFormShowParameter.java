// Plain stand-in for the host platform: how to open a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
