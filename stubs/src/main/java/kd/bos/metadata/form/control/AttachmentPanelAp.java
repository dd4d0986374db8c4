// Plain stand-in for the host platform: layout metadata of an attachment panel.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp {
    public void setName(LocaleString name) {
        put("name", name);
    }

    public void setWidth(LocaleString width) {
        put("width", width);
    }

    public void setLock(String lock) {
        put("lock", lock);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setCollapsible(boolean collapsible) {
        put("collapsible", collapsible);
    }

    public void setShowTitle(boolean showTitle) {
        put("showTitle", showTitle);
    }

    public void setShowAttachmentTips(boolean showAttachmentTips) {
        put("showAttachmentTips", showAttachmentTips);
    }
}
