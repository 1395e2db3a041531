/*
 * Broadcast receiver that, for each broadcast, logs seconds since boot under tag MEX and then
 * calls logPing.
 */
package com.ralneren.brainiacs.googleplay.av.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class MyService extends BroadcastReceiver {

	private void logPing(Context context) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Integer division truncates, so 125400 ms since boot logs 125.
		Log.d("MEX", "test PING PONG:" + SystemClock.elapsedRealtime()/1000);

		logPing(context);
	}
}
