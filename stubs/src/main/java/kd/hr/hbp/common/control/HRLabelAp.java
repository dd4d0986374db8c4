// Plain stand-in for the host platform: HR label metadata with a fluent builder.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp extends LabelAp {
    public static class Builder {
        private final HRLabelAp ap = new HRLabelAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        private Builder put(String name, Object value) {
            ap.put(name, value);
            return this;
        }

        public Builder setName(String name) {
            return put("name", name);
        }

        public Builder setHeight(LocaleString height) {
            return put("height", height);
        }

        public Builder setFontSize(int fontSize) {
            return put("fontSize", fontSize);
        }

        public Builder setForeColor(String foreColor) {
            return put("foreColor", foreColor);
        }

        public Builder setBackColor(String backColor) {
            return put("backColor", backColor);
        }

        public Builder setShrink(int shrink) {
            return put("shrink", shrink);
        }

        public Builder setGrow(int grow) {
            return put("grow", grow);
        }

        public Builder setRadius(String radius) {
            return put("radius", radius);
        }

        public Builder setPaddingLeft(String paddingLeft) {
            ap.getStyle().getPadding().setLeft(paddingLeft);
            return this;
        }

        public Builder setPaddingRight(String paddingRight) {
            ap.getStyle().getPadding().setRight(paddingRight);
            return this;
        }

        public Builder setBorderTop(String borderTop) {
            ap.getStyle().getBorder().setTop(borderTop);
            return this;
        }

        public Builder setBorderBottom(String borderBottom) {
            ap.getStyle().getBorder().setBottom(borderBottom);
            return this;
        }

        public Builder setBorderLeft(String borderLeft) {
            ap.getStyle().getBorder().setLeft(borderLeft);
            return this;
        }

        public Builder setBorderRight(String borderRight) {
            ap.getStyle().getBorder().setRight(borderRight);
            return this;
        }

        public HRLabelAp build() {
            return ap;
        }
    }
}
