/*
 * Base for the database notifiers: it fixes the last three type parameters of the generic notifier
 * and gives subclasses the path of the local database file.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.telnolin.android.internal.utils.updating.UpdateNotifier;

import java.io.File;

abstract class DatabaseNotifier<Listener, Event, Progress, Result> extends UpdateNotifier<Listener, Event, Progress, Result, File, Object, Integer> {

	protected final File getDatabaseFile(Context context){
		ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
		// The file is android.vdb directly inside the app's private data directory.
		return new File(applicationInfo.dataDir + "/android.vdb");
	}
}
