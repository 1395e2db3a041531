package com.telnolin.android.internal.utils;

import android.os.Handler;

/**
 * <p>Like <code>android.os.AsyncTask</code>, but the callbacks are posted to the <code>Handler</code> passed to the constructor, so the class need not be instantiated from the main thread. {@link #doInBackground(Object...)} runs on a new thread.</p>
 */
public abstract class BackgroundTask<Params, Progress, Result> {
	private boolean cancelled = false;
	private final Handler handler;

	public BackgroundTask(Handler handler) {
		super();
		assert handler != null : "handler cannot be null";
		this.handler = handler;
	}

	/**
	 * After this, the result goes to {@link #onCancelled(Object)} instead of {@link #onPostExecute(Object)} and progress updates are dropped.
	 */
	public final synchronized void cancel() {
		this.cancelled = true;
	}

	/**
	 * This method is executed inside the worker thread. Don't call it directly, it will not invoke
	 * {@link #onPreExecute()} and {@link #onPostExecute(Object)} automatically.
	 *
	 * @param params the parameters for the call
	 * @return the result.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Any thread may call this; onPreExecute is posted first, so it runs on the handler before the
	 * result callback, though doInBackground may already run before it.
	 */
	public final void execute(final Params... params) {
		this.handler.post(new Runnable() {
			public void run() {
				BackgroundTask.this.onPreExecute();
			}
		});
		// Every call starts a new thread, so executing twice runs doInBackground twice.
		new Thread() {
			public void run() {
				final Result result = BackgroundTask.this.doInBackground(params);
				BackgroundTask.this.handler.post(new Runnable() {
					public void run() {
						// Cancellation is checked on the handler thread at delivery time, so
						// cancel() after the worker finishes but before the post runs still leads
						// to onCancelled.
						if (!BackgroundTask.this.isCancelled()) {
							BackgroundTask.this.onPostExecute(result);
						} else {
							BackgroundTask.this.onCancelled(result);
						}
					}
				});
			}
		}.start();
	}

	protected final synchronized boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Override this.
	 */
	protected void onCancelled(Result result) {
	}

	/**
	 * Override this.
	 *
	 * @param result the return value of {@link #doInBackground(Object...)}
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * Override this.
	 */
	protected void onPreExecute() {
	}

	/**
	 * Override this.
	 *
	 * @param values parameters for the progress
	 */
	@SuppressWarnings("unchecked")
	protected void onProgressUpdate(Progress... values) {
	}

	@SuppressWarnings("unchecked")
	protected final void publishProgress(final Progress... values) {
		this.handler.post(new Runnable() {
			public void run() {
				// Checked when the update is delivered, not when it is published.
				if (!BackgroundTask.this.isCancelled()) {
					BackgroundTask.this.onProgressUpdate(values);
				}
			}
		});
	}
}
