// Plain stand-in for the host platform: one button of an operation column cell.
package kd.bos.form.operatecol;

public class OperationColItem {
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
