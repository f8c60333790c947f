package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server's plug-in manager: loads plug-ins and calls their event handlers. */
public class PluginManager {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, boolean ignoreCancelled) {
    }

    private final Map<String, JavaPlugin> plugins = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Reads the plugin.yml at url and creates the main class that it names. */
    public JavaPlugin loadPlugin(URL url, ClassLoader classes, Server server) throws Exception {
        ClassLoader resources = new URLClassLoader(new URL[] {url}, null);
        PluginDescriptionFile description;
        try (InputStream yaml = resources.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(yaml);
        }
        JavaPlugin plugin = (JavaPlugin) classes.loadClass(description.getString("main", null))
                .getConstructor().newInstance();
        plugin.init(server, description, resources);
        plugins.put(plugin.getName(), plugin);
        return plugin;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                handlers.add(new Handler(plugin, listener, method, handler.ignoreCancelled()));
            }
        }
    }

    /**
     * Only the plug-in's handlers are dropped here; Bukkit also calls its onDisable.
     */
    public void disablePlugin(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public void callEvent(Cancellable event) throws ReflectiveOperationException {
        // Handlers run in registration order, with no sorting by EventPriority as Bukkit does.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)
                    && !(handler.ignoreCancelled() && event.isCancelled())) {
                handler.method().invoke(handler.listener(), event);
            }
        }
    }
}
