/*
 * Keeps named app instances in the shared PluginState registry: initialize registers one,
 * getInstance looks it up, and delete removes it, each under a lock on the registry map.
 */
package app;

import app.firestore.tasks.PluginState;

/** A named app, registered by its name until it is deleted. */
public final class ServiceInstance {
    private final String name;

    private ServiceInstance(String name) {
        this.name = name;
    }

    public static ServiceInstance initialize(String name) {
        ServiceInstance instance = new ServiceInstance(name);
        // Initializing a name that is already taken replaces the earlier instance, so the old
        // instance's delete then throws.
        synchronized (PluginState.registry) {
            PluginState.registry.put(name, instance);
        }
        return instance;
    }

    public static ServiceInstance getInstance(String name) {
        synchronized (PluginState.registry) {
            Object instance = PluginState.registry.get(name);
            if (instance == null) {
                throw new IllegalStateException("App " + name + " doesn't exist.");
            }
            return (ServiceInstance) instance;
        }
    }

    public void delete() {
        synchronized (PluginState.registry) {
            // remove(name, this) removes the entry only while it still maps to this very instance.
            if (!PluginState.registry.remove(name, this)) {
                throw new IllegalStateException("App " + name + " was deleted.");
            }
        }
    }
}
