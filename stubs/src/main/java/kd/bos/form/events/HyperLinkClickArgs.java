// Plain stand-in for the host platform: a hyperlink click of a list; cancelling stops the default link.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final HyperLinkClickEvent event;
    private final String fieldName;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent event, String fieldName) {
        this.event = event;
        this.fieldName = fieldName;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return event;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
