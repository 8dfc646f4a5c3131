package app.firestore.tasks;

import java.util.HashMap;

/** The registered plugins (named apps) by name. */
public final class PluginState {
    /**
     * A plain HashMap: every access in ServiceInstance locks on this map itself.
     */
    public static final HashMap<String, Object> registry = new HashMap<>();
}
