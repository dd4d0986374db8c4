// Plain stand-in for the host platform: style of a control (border and padding).
package kd.bos.metadata.form;

public class Style {
    private final Border border = new Border();
    private final Padding padding = new Padding();

    public Border getBorder() {
        return border;
    }

    public Padding getPadding() {
        return padding;
    }
}
