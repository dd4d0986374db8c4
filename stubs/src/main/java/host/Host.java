// Plain stand-in for the host platform: global state of one run (user, permissions, reset).
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Host {
    public static final String BASE_URL = "http://localhost";
    private static final List<Runnable> RESET_HOOKS = new ArrayList<>();
    private static long userId;
    private static String userName = "";
    private static Set<String> permissions = new HashSet<>();

    private Host() {
    }

    /** Clears Store, Trace, user and whatever registered itself with onReset (page registry, locks). */
    public static void reset() {
        Store.reset();
        Trace.clear();
        setUser(0, "", List.of());
        RESET_HOOKS.forEach(Runnable::run);
    }

    /** Host parts with state of their own register here to be cleared by reset(). */
    public static void onReset(Runnable hook) {
        RESET_HOOKS.add(hook);
    }

    public static long userId() {
        return userId;
    }

    public static String userName() {
        return userName;
    }

    public static void setUser(long id, String name, Collection<String> permissionKeys) {
        userId = id;
        userName = name == null ? "" : name;
        permissions = permissionKeys == null ? new HashSet<>() : new HashSet<>(permissionKeys);
    }

    public static boolean hasPermission(String permItemOrKey) {
        return permissions.contains("*") || permissions.contains(permItemOrKey);
    }
}
