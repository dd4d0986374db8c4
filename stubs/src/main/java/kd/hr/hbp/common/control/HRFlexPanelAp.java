// Plain stand-in for the host platform: HR flex panel metadata with a fluent builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {
    public static class Builder {
        private final HRFlexPanelAp ap = new HRFlexPanelAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        private Builder put(String name, Object value) {
            ap.put(name, value);
            return this;
        }

        public Builder setShrink(int shrink) {
            return put("shrink", shrink);
        }

        public Builder setGrow(int grow) {
            return put("grow", grow);
        }

        public Builder setWidth(String width) {
            return put("width", width);
        }

        public Builder setWrap(boolean wrap) {
            return put("wrap", wrap);
        }

        public Builder setDirection(String direction) {
            return put("direction", direction);
        }

        public Builder setAlignSelf(String alignSelf) {
            return put("alignSelf", alignSelf);
        }

        public Builder setAlignItems(String alignItems) {
            return put("alignItems", alignItems);
        }

        public Builder setPaddingTop(String paddingTop) {
            ap.getStyle().getPadding().setTop(paddingTop);
            return this;
        }

        public Builder setPaddingBottom(String paddingBottom) {
            ap.getStyle().getPadding().setBottom(paddingBottom);
            return this;
        }

        public Builder setPaddingLeft(String paddingLeft) {
            ap.getStyle().getPadding().setLeft(paddingLeft);
            return this;
        }

        public Builder setPaddingRight(String paddingRight) {
            ap.getStyle().getPadding().setRight(paddingRight);
            return this;
        }

        public Builder setBorderBottom(String borderBottom) {
            ap.getStyle().getBorder().setBottom(borderBottom);
            return this;
        }

        public HRFlexPanelAp build() {
            return ap;
        }
    }
}
