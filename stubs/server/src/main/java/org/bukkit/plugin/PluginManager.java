// Stand-in for the server API: loads, enables and disables plug-ins, holds permissions and runs events.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {
    }

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads a plug-in jar or classes folder and calls its onLoad; it is not enabled yet. */
    public Plugin loadPlugin(File file) {
        PluginDescriptionFile description = JavaPluginLoader.getDescription(file);
        if (getPlugin(description.getName()) != null) {
            throw new IllegalArgumentException("A plugin named " + description.getName() + " is already loaded");
        }
        JavaPlugin plugin = JavaPluginLoader.load(server, file, description);
        // Unlike Bukkit, where loading one file does not run onLoad (the server does that after
        // loading its plugins folder), this stub logs "Loading" and runs onLoad before returning.
        plugins.put(description.getName().toLowerCase(Locale.ROOT), plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /**
     * Registers the plug-in's commands and permissions, then runs onEnable. A plug-in whose onEnable
     * throws is logged and disabled again.
     */
    @SuppressWarnings("unchecked")
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        PluginDescriptionFile d = plugin.getDescription();
        d.getCommands().forEach((name, spec) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            Object aliases = spec.get("aliases");
            command.setAliases(aliases instanceof List<?> l ? (List<String>) l : aliases == null ? List.of() : List.of(aliases.toString()));
            command.setUsage(spec.get("usage") == null ? null : spec.get("usage").toString());
            command.setDescription(spec.get("description") == null ? null : spec.get("description").toString());
            server.registerCommand(d.getName(), command);
        });
        for (Permission perm : d.getPermissions()) {
            // A second permission of the same name is dropped silently; Bukkit logs a warning
            // because the permission is already registered.
            permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm);
        }
        plugin.getLogger().info("Enabling " + d.getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + d.getFullName() + " (Is it up to date?)", e);
            // A failing onEnable disables the plug-in again here. In Bukkit it only logs the error
            // and the plug-in stays enabled. No PluginEnableEvent or PluginDisableEvent is fired
            // here.
            disablePlugin(plugin);
        }
    }

    /** Runs onDisable, cancels the plug-in's tasks and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    /** Every public or declared method annotated @EventHandler that takes one Event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Method m : listener.getClass().getMethods()) {
            methods.put(m.toGenericString(), m);
        }
        for (Method m : listener.getClass().getDeclaredMethods()) {
            methods.putIfAbsent(m.toGenericString(), m);
        }
        for (Method m : methods.values()) {
            EventHandler spec = m.getAnnotation(EventHandler.class);
            // A handler whose parameter is an event class with no getHandlerList of its own, such
            // as Event, is refused by Bukkit at registration. Here it is accepted and receives
            // every matching event.
            if (spec != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0]) && !m.isBridge()) {
                m.setAccessible(true);
                handlers.add(new Handler(plugin, listener, m, spec));
            }
        }
    }

    /**
     * Runs the handlers that take this event (or a supertype of it) by priority, in registration
     * order within a priority; ignoreCancelled handlers are skipped once the event is cancelled.
     */
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0].isInstance(event)) {
                list.add(h);
            }
        }
        list.sort(Comparator.comparingInt(h -> h.spec().priority().ordinal()));
        for (Handler h : list) {
            if (h.spec().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin().getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
