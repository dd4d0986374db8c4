// Plain stand-in for the host platform: an HTML control; the view records its content.
package kd.bos.form.control;

public class Html extends Control {
    public void setContent(String content) {
        record("content", content);
    }
}
