// Plain stand-in for the host platform: inline size of an opened form.
package kd.bos.form;

public class StyleCss {
    private String height;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
