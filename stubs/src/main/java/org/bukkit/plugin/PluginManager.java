// Stand-in for the Bukkit API, not Bukkit's code: runs the @EventHandler methods of registered
// listeners for each event, in EventPriority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Entry<Listener, Method>> handlers = new ArrayList<Entry<Listener, Method>>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.add(new SimpleEntry<Listener, Method>(listener, method));
			}
		}
	}

	public void callEvent(Event event) {
		for (EventPriority priority : EventPriority.values()) {
			for (Entry<Listener, Method> handler : handlers) {
				Method method = handler.getValue();
				EventHandler annotation = method.getAnnotation(EventHandler.class);
				if (annotation.priority() != priority || !method.getParameterTypes()[0].isInstance(event)) {
					continue;
				}
				if (annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
					continue;
				}
				try {
					method.invoke(handler.getKey(), event);
				} catch (ReflectiveOperationException e) {
					// As on a server, a failing handler is reported and the others still run.
					e.printStackTrace();
				}
			}
		}
	}
}
