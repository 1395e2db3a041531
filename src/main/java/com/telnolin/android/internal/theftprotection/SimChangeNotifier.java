/*
 * Broadcasts SIM enabled and disabled events to listeners kept in one static ListenerSet that is
 * shared process-wide. notifyEnabled and notifyDisabled each give the set a dispatcher, and its
 * doRun calls the matching listener method with the given context.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.utils.ListenerSet;

public final class SimChangeNotifier {

	public interface SimChangeListener {
		void onEnabled(Context context);

		void onDisabled(Context context);
	}

	private SimChangeNotifier() {}

	private static final ListenerSet<SimChangeListener> listeners = ListenerSet.create();

	public static void addListener(SimChangeListener listener) {
		listeners.addListener(listener);
	}

	public static void notifyEnabled(final Context context) {
		assert context != null : "context cannot be null";
		// The context is captured as a final local so the anonymous dispatcher can pass it to each
		// callback.
		listeners.notifyListeners(new ListenerSet.ListenerDispatcher<SimChangeListener>() {
			@Override
			protected void doRun(SimChangeListener listener) {
				listener.onEnabled(context);
			}
		});
	}

	public static void notifyDisabled(final Context context) {
		assert context != null : "context cannot be null";
		listeners.notifyListeners(new ListenerSet.ListenerDispatcher<SimChangeListener>() {
			@Override
			protected void doRun(SimChangeListener listener) {
				listener.onDisabled(context);
			}
		});
	}
}
