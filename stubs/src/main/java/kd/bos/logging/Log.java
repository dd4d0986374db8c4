// Plain stand-in for the host platform: a logger; silent unless -Dhost.log=true (then stderr).
package kd.bos.logging;

public interface Log {
    default void info(String message) {
        write("INFO", message);
    }

    default void info(String format, Object... args) {
        write("INFO", format, args);
    }

    default void warn(String format, Object... args) {
        write("WARN", format, args);
    }

    default void error(String message) {
        write("ERROR", message);
    }

    default void error(String message, Throwable t) {
        write("ERROR", message, t);
    }

    default void error(String format, Object... args) {
        write("ERROR", format, args);
    }

    default void error(Throwable t) {
        write("ERROR", "", t);
    }

    private void write(String level, String format, Object... args) {
        if (!Boolean.getBoolean("host.log")) {
            return;
        }
        StringBuilder text = new StringBuilder(level).append(' ');
        int next = 0;
        String rest = String.valueOf(format);
        for (int at = rest.indexOf("{}"); at >= 0 && next < args.length; at = rest.indexOf("{}")) {
            text.append(rest, 0, at).append(args[next++]);
            rest = rest.substring(at + 2);
        }
        System.err.println(text.append(rest));
        if (args.length > 0 && args[args.length - 1] instanceof Throwable t) {
            t.printStackTrace();
        }
    }
}
