/*
 * Relays an update task's lifecycle (start, progress and final result) to registered listeners
 * through the ListenerSet, which calls the subclass hooks onStart, onProgress and onResult for
 * each listener. The latest progress value is kept under a lock, and finish clears it. finish
 * asserts that progress was set, so with assertions enabled at least one progress notification
 * must come before it.
 */
package com.telnolin.android.internal.utils.updating;

import com.telnolin.android.internal.utils.ListenerSet;
import com.telnolin.android.internal.utils.Log;

public abstract class UpdateNotifier<Listener, Event, Progress, Result, LocalContentRepresentation, MainFileParserResult, Version> {

	/**
	 * Static, so a single lock is shared by every notifier instance, not one per notifier.
	 */
	private static final Object lock = new Object();
	private final ListenerSet<Listener> listeners;
	private Progress progress;
	private UpdateTask<Listener, LocalContentRepresentation, Event, Progress, Result, MainFileParserResult, Version> task;

	protected UpdateNotifier() {
		listeners = ListenerSet.create();
		task = null;
	}

	protected abstract void onProgress(Listener listener, Event eventData);

	protected abstract void onResult(Listener listener, Result result, Event eventData);

	protected abstract void onStart(Listener listener, Event eventData);

	final void finish() {
		synchronized (lock) {
			assert progress != null;
			progress = null;
		}
		Log.i("Ended");
	}

	final void notifyStart(final Event event) {
		listeners.notifyListeners(new ListenerSet.ListenerDispatcher<Listener>() {

			@Override
			protected void doRun(Listener listener) {
				onStart(listener, event);
			}

		});
	}

	final void notifyProgress(final Progress progress, final Event event) {
		synchronized (lock) {
			assert progress != null;
			// The parameter shadows the field, so the assertion above checks the new value and
			// this line stores it before listeners are notified.
			this.progress = progress;
			listeners.notifyListeners(new ListenerSet.ListenerDispatcher<Listener>() {

				@Override
				protected void doRun(Listener listener) {
					onProgress(listener, event);
				}

			});
		}
	}

	final void notifyResult(final Result result, final Event event) {
		assert result != null : "result cannot be null";
		listeners.notifyListeners(new ListenerSet.ListenerDispatcher<Listener>() {

			@Override
			protected void doRun(Listener listener) {
				onResult(listener, result, event);
			}

		});
	}

	public final void addListener(Listener listener) {
		// Null is rejected with an explicit exception rather than an assertion, so the check holds
		// even with assertions disabled.
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		listeners.addListener(listener);
	}

	public final void removeListener(Listener listener) {
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		listeners.removeListener(listener);
	}


}
