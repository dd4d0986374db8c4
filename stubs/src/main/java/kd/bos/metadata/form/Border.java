// Plain stand-in for the host platform: the borders of a control, per side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Border {
    private final Map<String, String> sides = new LinkedHashMap<>();

    public Map<String, String> getSides() {
        return sides;
    }

    public void setTop(String top) {
        sides.put("top", top);
    }

    public void setBottom(String bottom) {
        sides.put("bottom", bottom);
    }

    public void setLeft(String left) {
        sides.put("left", left);
    }

    public void setRight(String right) {
        sides.put("right", right);
    }
}
