/*
 * Keeps one shared list of subscribers and calls their onEvent methods by reflection. post copies
 * the list under the lock and then delivers outside it. A handler can therefore call back into the
 * bus without deadlock. An exception from a handler reaches the poster, unwrapped when unchecked,
 * and stops delivery to the remaining subscribers.
 */
package com.elrera.haguang.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局事件总线：post 在发送的线程上依次调用每个已注册对象的 public void onEvent(事件类型)
 */
public class EventBus {
	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public synchronized void register(Object subscriber) {
		// Membership uses equals, so registering the same object twice still gives one delivery
		// per post.
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(Object event) {
		List<Object> targets;
		synchronized (this) {
			// Working on a snapshot lets a handler register or unregister during delivery without
			// a ConcurrentModificationException; such changes take effect from the next post.
			targets = new ArrayList<Object>(subscribers);
		}
		for (Object subscriber : targets) {
			for (Method method : subscriber.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				// isInstance matches supertypes too, so a subscriber with both onEvent(Object) and
				// onEvent(String) gets a String event twice; a null event matches no method.
				if (method.getName().equals("onEvent") && types.length == 1 && types[0].isInstance(event)) {
					invoke(method, subscriber, event);
				}
			}
		}
	}

	private static void invoke(Method method, Object subscriber, Object event) {
		try {
			method.invoke(subscriber, event);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
