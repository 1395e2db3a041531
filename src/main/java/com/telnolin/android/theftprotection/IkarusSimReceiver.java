package com.telnolin.android.theftprotection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;

/**
 * <p>
 * This BroadcastReceiver subclass is designed to monitor broadcast Intents of
 * actions that keep your SIM status. The processing of each action is posted
 * to a handler.
 * </p>
 * 
 * @see SimReceiverNotInitializedException
 * 
 */
public final class IkarusSimReceiver extends BroadcastReceiver {

	private static final Object lock = new Object();
	/**
	 * Stays null until SimChangeDetector.initialize sets it. While it is null, every broadcast
	 * throws SimReceiverNotInitializedException.
	 */
	private static Handler handler = null;

	/* package */static void setHandler(Handler handler) {
		synchronized (lock) {
			IkarusSimReceiver.handler = handler;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		synchronized (lock) {
			if (handler == null) {
				Log.e("No handler set. Guess: did you forget to call SimChangeDetector.initialize in the onCreate method of your Application subclass?");
				throw new SimReceiverNotInitializedException();
			}

			// onReceive only posts, so SimChangeDetector runs later on the handler's thread, not
			// on the broadcast thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					SimChangeDetector.dispatch(intent.getAction());
				}
			});

		}

	}

}
