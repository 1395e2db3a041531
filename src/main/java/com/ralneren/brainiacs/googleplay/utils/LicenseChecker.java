package com.ralneren.brainiacs.googleplay.utils;

import android.content.Context;

// Stub license check; always reports unlicensed
public class LicenseChecker {

	/**
	 * Neither argument is read, so every key, including null, yields false.
	 */
	public static boolean isLicensed(Context context, String licenseKey){

		return false;
	}
}
