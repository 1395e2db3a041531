package com.telnolin.android.smsblacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.telnolin.android.internal.blacklist.Blacklist;
import com.telnolin.android.internal.utils.ListenerSet;
import com.telnolin.android.internal.utils.Log;

/**
 * <p>
 * This BroadcastReceiver subclass is designed to monitor incoming SMS messages
 * and prevent them from reaching the Inbox if the sender of the SMS is
 * blacklisted.
 * </p>
 * <p>
 * Messages are only checked while the blacklist is active. A
 * {@link NotInitializedException} is thrown if a message arrives before the
 * receiver has been initialized.
 * </p>
 * 
 * @see BroadcastReceiver
 * @see BlockedNumberListener
 * @see NotInitializedException
 */
public class IkarusSmsBlacklistReceiver extends BroadcastReceiver {

	/**
	 * Guards the handler check and serializes handling of broadcasts that arrive at the same time.
	 */
	private static final Object lock = new Object();
	private static final ListenerSet<BlockedNumberListener> listeners = ListenerSet
			.create();
	/**
	 * Stays null until initialize sets it. While it is null, every broadcast makes onReceive throw
	 * NotInitializedException, so notifyListeners only runs with a handler.
	 */
	private static Handler handler = null;

	/**
	 * <p>
	 * Initializes the receiver and its blacklist. To be called in the onCreate method of the
	 * Application subclass; listeners then run on the main thread.
	 * </p>
	 *
	 * @param context
	 *            the application's context
	 */
	public static void initialize(Context context) {
		synchronized (lock) {
			Blacklist.initialize(context.getApplicationContext());
			handler = new Handler();
		}
	}

	private void handleMessage(SmsMessage message) {
		assert message != null : "SMS message cannot be null";
		final String number = message.getOriginatingAddress();
		if (Blacklist.isBlacklisted(number)) {
			blockNumber(number);
		}
	}

	/**
	 * Listeners run later on the handler's thread, not inside onReceive while the receiver lock is
	 * held.
	 */
	private static void notifyListeners(final String number) {
		assert handler != null : "static handler cannot be null";
		handler.post(new Runnable() {
			@Override
			public void run() {
				listeners.notifyListeners(new ListenerSet.ListenerDispatcher<BlockedNumberListener>() {
					@Override
					protected void doRun(BlockedNumberListener l) {
						l.onNumberBlocked(number);
					}
				});
			}
		});
	}

	/**
	 * The hit is reported first, then the broadcast is aborted, then listeners are told.
	 * abortBroadcast only affects an ordered broadcast, where it keeps lower-priority receivers
	 * from getting the message.
	 */
	private void blockNumber(String number) {
		assert number != null : "number cannot not be null";
		Blacklist.reportHit(number);
		abortBroadcast();
		notifyListeners(number);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		synchronized (lock) {
			if (handler == null) {
				throw new NotInitializedException();
			}

			boolean active = SmsBlacklistSettings.blacklistActive
					.getValue(context);
			if (active) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Each PDU is one part of the incoming message. A PDU that fails to parse is
					// logged and skipped, and the remaining parts are still checked.
					Object[] pdus = (Object[]) bundle.get("pdus");
					for (Object pdu : pdus) {
						SmsMessage message = null;
						try {
							message = SmsMessage.createFromPdu((byte[]) pdu);
						} catch (Exception e) {
							Log.e("Creating or processing SMS", e);
						}
						if (message != null) {
							handleMessage(message);
						}
					}
				}
			}
		}
	}

}
