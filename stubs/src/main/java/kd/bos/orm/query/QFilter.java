// Plain stand-in for the host platform: a query filter, evaluated on in-memory records with test().
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import host.Json;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Link> links = new ArrayList<>();

    private record Link(boolean and, QFilter filter) {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter other) {
        links.add(new Link(true, other));
        return this;
    }

    /** Changes this filter in place (and returns it). */
    public QFilter or(QFilter other) {
        links.add(new Link(false, other));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Readable form for the runner's output, e.g. "ctrlstrategy = 5 or id = 1". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + Json.toJson(value));
        for (Link link : links) {
            text.append(link.and() ? " and " : " or ").append('(').append(link.filter()).append(')');
        }
        return text.toString();
    }

    /** Evaluates this filter and its and/or chain, left to right, on a record. */
    public boolean test(DynamicObject record) {
        boolean result = matches(record);
        for (Link link : links) {
            result = link.and() ? result && link.filter().test(record) : result || link.filter().test(record);
        }
        return result;
    }

    private boolean matches(DynamicObject record) {
        Object actual = pk(record.get(property));
        String op = cp.trim().toLowerCase(Locale.ROOT);
        int order = op.matches("[<>]=?") ? compare(actual, value) : 0;
        return switch (op) {
            case "=" -> same(actual, value);
            case "!=", "<>" -> !same(actual, value);
            case "in" -> items(value).stream().anyMatch(item -> same(actual, item));
            case "not in" -> items(value).stream().noneMatch(item -> same(actual, item));
            case "like" -> actual != null && like(value).matcher(actual.toString()).matches();
            case "ftlike" -> actual != null && value != null && ("," + actual + ",").contains(value.toString());
            case ">" -> order != Integer.MIN_VALUE && order > 0;
            case ">=" -> order != Integer.MIN_VALUE && order >= 0;
            case "<" -> order != Integer.MIN_VALUE && order < 0;
            case "<=" -> order != Integer.MIN_VALUE && order <= 0;
            // Operators not listed here, such as "is null" or "not like", throw in this stub,
            // while the platform's QFilter accepts them and turns them into the query condition.
            default -> throw new UnsupportedOperationException("QFilter operator " + cp);
        };
    }

    /** Loose equality: numbers by value (also against numeric strings), booleans vs "1"/"true", dates by time. */
    private static boolean same(Object a, Object b) {
        b = pk(b);
        if (a == null || b == null || "".equals(a) || "".equals(b)) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        if (a instanceof Date || b instanceof Date) {
            return time(a) == time(b);
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    /** Integer.MIN_VALUE when either side is missing (then no ordering operator matches). */
    private static int compare(Object a, Object b) {
        b = pk(b);
        if (a == null || b == null) {
            return Integer.MIN_VALUE;
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.signum(time(a) - time(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        return x != null && y != null ? x.compareTo(y) : Integer.signum(a.toString().compareTo(b.toString()));
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ref ? ref.getPkValue() : value;
    }

    private static boolean bool(Object value) {
        String text = value.toString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    private static long time(Object value) {
        if (value instanceof Date date) {
            return date.getTime();
        }
        return value instanceof Number number ? number.longValue() : Json.parseDate(value.toString()).getTime();
    }

    private static BigDecimal number(Object value) {
        String text = value.toString().trim();
        return value instanceof Number || text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection<?> collection) {
            items.addAll(collection);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    private static Pattern like(Object value) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
