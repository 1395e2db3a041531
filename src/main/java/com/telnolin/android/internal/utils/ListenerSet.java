/*
 * Holds listeners in insertion order without duplicates and calls each one through a
 * ListenerDispatcher the caller subclasses. Adding and removing lock the set, while notification
 * iterates a copy taken under that lock. Listeners can therefore be added or removed during a
 * callback without affecting the current round, and a listener that throws doesn't stop the
 * others.
 */
package com.telnolin.android.internal.utils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListenerSet<Listener> {
	public static abstract class ListenerDispatcher<Listener> {
		private void run(Listener listener) {
			assert listener != null : "listener cannot be null";

			this.doRun(listener);
		}

		protected abstract void doRun(Listener listener);
	}

	private final Set<Listener> listeners = new LinkedHashSet<Listener>();

	private ListenerSet() {
		super();
	}

	public static <Listener> ListenerSet<Listener> create() {
		return new ListenerSet<Listener>();
	}

	/**
	 * Builds a readable name for log messages; anonymous classes have an empty simple name, so the
	 * enclosing class is named instead.
	 */
	private String getListenerName(Listener listener) {
		try {
			Class listenerClass = listener.getClass();
			if (!listenerClass.isAnonymousClass()) {
				return listenerClass.getSimpleName();
			} else {
				Class enclosingClass = listenerClass.getEnclosingClass();
				assert enclosingClass != null;
				return "anonymous class enclosed by " + enclosingClass.getSimpleName();
			}
		} catch (Exception e) {
			Log.e("Cannot retrieve argument class name", e);
			return "<unknown class>";
		}
	}

	/**
	 * Notifies all registered listeners. If a listener throws an exception, that exception is not propagated to the caller. Instead it is logged.
	 *
	 * @param dispatcher the dispatcher to use for the call to the listeners.
	 */
	public void notifyListeners(ListenerDispatcher<Listener> dispatcher) {
		assert dispatcher != null;

		Set<Listener> listeners;
		synchronized (this.listeners) {
			listeners = new LinkedHashSet<Listener>(this.listeners);
		}
		for (Listener listener : listeners) {
			try {
				// Only Exception is caught, so an Error thrown by a listener still propagates.
				dispatcher.run(listener);
			} catch (Exception e) {
				Log.e("Listener " + this.getListenerName(listener) + " failed", e);
			}
		}
	}

	public void addListener(Listener listener) {
		assert listener != null : "listener cannot be null";

		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		assert listener != null : "listener cannot be null";

		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}
}
