/*
 * Routes the generic notifier's start, progress and result hooks to the matching
 * DatabaseUpdateListener methods, with UpdateEvent as the event type and UpdateResult as the
 * result type.
 */
package com.telnolin.android.databaseupdates;

final class DatabaseUpdateNotifier extends DatabaseNotifier<DatabaseUpdateListener, UpdateEvent, Object, UpdateResult> {

	@Override
	protected void onProgress(DatabaseUpdateListener listener, UpdateEvent event){
		listener.onDatabaseUpdateProgress(event);
	}

	@Override
	protected void onResult(DatabaseUpdateListener listener, UpdateResult result, UpdateEvent event){
		listener.onDatabaseUpdateCompleted(result, event);
	}

	@Override
	protected void onStart(DatabaseUpdateListener listener, UpdateEvent event){
		listener.onDatabaseUpdateStarted(event);
	}

}
