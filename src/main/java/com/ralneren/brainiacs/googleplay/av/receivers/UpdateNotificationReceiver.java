package com.ralneren.brainiacs.googleplay.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneren.brainiacs.googleplay.av.services.UpdateNotificationService;

/**
 * Reached by the daily alarm; the service decides whether a scan reminder is due.
 */
public class UpdateNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service is started on every alarm. Whether a reminder is due is decided there.
        context.startService(new Intent(context, UpdateNotificationService.class));
    }
}
