// Plain stand-in for the host platform: layout metadata of a control (properties and style).
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ControlAp {
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Style style = new Style();

    /** Host side: sets one layout property. */
    public void put(String name, Object value) {
        properties.put(name, value);
    }

    public String getKey() {
        return (String) properties.get("key");
    }

    public void setKey(String key) {
        put("key", key);
    }

    public Style getStyle() {
        return style;
    }

    /** The control as a plain map, as updateControlMetadata receives it. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getClass().getSimpleName());
        control.putAll(properties);
        if (!style.getBorder().getSides().isEmpty()) {
            control.put("border", style.getBorder().getSides());
        }
        if (!style.getPadding().getSides().isEmpty()) {
            control.put("padding", style.getPadding().getSides());
        }
        return control;
    }
}
