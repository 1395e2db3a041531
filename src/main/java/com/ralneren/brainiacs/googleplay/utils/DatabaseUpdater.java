package com.ralneren.brainiacs.googleplay.utils;

import android.content.Context;

import com.telnolin.android.databaseupdates.DatabaseUpdates;

/**
 * Starts the virus database update for the home screen's update button.
 */
public class DatabaseUpdater {

    private final Context context;

    public DatabaseUpdater(Context context) {
        this.context = context;
    }

    /**
     * Returns false, and starts nothing, without a network connection; otherwise starts the
     * update in the background and returns true. The result goes to the DatabaseUpdates
     * listeners.
     */
    public boolean checkForUpdates() {
        // Only connectivity is checked here. true means the update was started, not that it
        // succeeded.
        if (!AppUtils.isNetworkAvailable(context)) {
            return false;
        }
        DatabaseUpdates.startUpdate(context);
        return true;
    }
}
