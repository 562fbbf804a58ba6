// Stand-in for the Minecraft server's plug-in manager, not the real one: it calls the listeners' handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler annotation) {
    }

    /** Handlers of every registered listener, in priority order. */
    private final List<Handler> handlers = new ArrayList<>();

    /** Registers each public method of the listener marked @EventHandler. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    /**
     * Calls each handler that takes the event, LOWEST to MONITOR, skipping those
     * that ignore cancelled events once the event is cancelled.
     */
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.annotation().ignoreCancelled() && event.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
