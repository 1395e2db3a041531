/*
 * IntentService that handles each queued intent on its worker thread by calling checkVersion, one
 * intent at a time.
 */
package com.ralneren.brainiacs.googleplay.av.services;

import android.app.IntentService;
import android.content.Intent;

public class GetServerVirusDefsService extends IntentService {

	private String versionUrl = "version.html?ref=com.ralneren.brainiacs.googleplay";
	private static String dbDownloadTag = "DB_DOWNLOAD";

	public GetServerVirusDefsService() {
		// The name given here labels the worker thread.
		super(GetServerVirusDefsService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		checkVersion();

	}

	private void checkVersion(){		

	}
}
