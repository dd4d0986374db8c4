// Plain stand-in for the host platform: where an opened form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, InContainer, Floating, MainNewTabPage
}
