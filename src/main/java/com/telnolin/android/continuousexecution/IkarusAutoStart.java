/*
 * A broadcast receiver that only writes an info log line for each broadcast it receives.
 */
package com.telnolin.android.continuousexecution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.utils.Log;

public final class IkarusAutoStart extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.i("Starting");
	}
}
