package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Stand-in for Atlassian Event's EventPublisher: hands each published event to every
 * {@link EventListener} method of the registered listeners whose parameter accepts it. A listener
 * registered twice is kept once.
 */
public class EventPublisher {
	private final Set<Object> listeners = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

	public void register(Object listener) {
		listeners.add(listener);
	}

	public void unregister(Object listener) {
		listeners.remove(listener);
	}

	public void publish(Object event) {
		for (Object listener : listeners.toArray()) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException ex) {
						// Atlassian Event logs a listener's failure; this stub rethrows it
						// instead.
						throw new IllegalStateException("Listener " + method + " failed", ex);
					}
				}
			}
		}
	}
}
