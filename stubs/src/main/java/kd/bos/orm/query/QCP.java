// Plain stand-in for the host platform: filter operator names.
package kd.bos.orm.query;

public class QCP {
    public static final String in = "in";
}
