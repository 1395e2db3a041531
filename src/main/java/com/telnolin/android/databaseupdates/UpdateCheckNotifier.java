/*
 * Routes the generic notifier's start, progress and result hooks for update checks to the
 * UpdateCheckListener methods, using UpdateCheckEvent and UpdateCheckResult.
 */
package com.telnolin.android.databaseupdates;

final class UpdateCheckNotifier extends DatabaseNotifier<UpdateCheckListener, UpdateCheckEvent, Object, UpdateCheckResult> {

	@Override
	protected void onProgress(UpdateCheckListener listener, UpdateCheckEvent event){
		listener.onCheckProgress(event);
	}

	@Override
	protected void onResult(UpdateCheckListener listener, UpdateCheckResult result, UpdateCheckEvent event){
		listener.onCheckCompleted(result, event);
	}

	@Override
	protected void onStart(UpdateCheckListener listener, UpdateCheckEvent event){
		listener.onCheckStarted(event);
	}

}
