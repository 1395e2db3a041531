/*
 * Builds the update request URL from the stored base address, the page name followed by ".pl?",
 * and each registered query parameter as key=value, joined by "&". Parameters are registered on
 * the first build into a sorted map, so they always appear in key order, A before B. Each value is
 * computed afresh on every build from a native method, and parameter A first records device
 * identifiers if the phone-state permission is granted. Page names and values must already be
 * URL-encoded; this is only checked by assertion, never encoded here.
 */
package com.telnolin.android.internal.utils.updating;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.telnolin.android.internal.utils.AndroidIdSetter;
import com.telnolin.android.internal.utils.DeviceIdSetter;
import com.telnolin.android.internal.utils.DeviceIds;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.preferences.Preference;
import com.telnolin.android.internal.utils.preferences.StringPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public final class MainFileUrl {

	/**
	 * Subclasses supply computeValue; resolve wraps it with the non-null and already-encoded
	 * assertions.
	 */
	public static abstract class UrlParameter {

		protected abstract String computeValue(Context context);

		private String resolve(Context context) {
			assert context != null : "context cannot be null";
			final String value = computeValue(context);
			assert value != null;
			checkUrlEncoded(value);
			return value;
		}

	}


	/**
	 * A TreeMap keeps the keys sorted, which fixes the order of the parameters in every built URL.
	 */
	private static final Map<String, UrlParameter> urlParameters;
	static {
		urlParameters = new TreeMap<String, UrlParameter>();
	}

	/**
	 * The update address: a base URL ending in "/", followed by the page name, ".pl?" and the
	 * parameters.
	 */
	public static final StringPreference updateAddress = Preference.stringPreference(
			"com.telnolin.android.internal.utils.updating.updateAddress",
			"https://updates.antivirus.example/cgi-bin/");

	private static boolean parametersInitialized = false;
	private static boolean deviceIdsSet = false;

	private MainFileUrl() {}

	 static String getUrlParameterB() {
		return fetchUrlParameterB();
	}

	static String getUrlParameterA(Context context) {
		return fetchUrlParameterA(context);
	}

	static void checkUrlEncoded(String s) {
		assertUrlEncoded(s);
	}

	public static synchronized String buildUpdateUrl(Context context, String page) {
		assert context != null : "context cannot be null";
		assert page != null;
		registerParameters();
		assertUrlEncoded(page);
		final StringBuilder urlBuilder = new StringBuilder();
		// With page "main" and the two registered parameters, the result is the base address
		// followed by "main.pl?A=<a>&B=<b>".
		urlBuilder.append(updateAddress.getValue(context)).append(page).append(".pl?");
		boolean firstParameter = true;
		for (final Map.Entry<String, UrlParameter> entry : urlParameters.entrySet()) {
			urlBuilder.append(firstParameter ? "" : "&").append(entry.getKey()).append("=").append(
					entry.getValue().resolve(context));
			firstParameter = false;
		}
		return urlBuilder.toString();
	}

	private static String fetchUrlParameterB() {
		String urlParameter = getUpdateUrlParameterBImpl();
		// A null from the native side becomes an empty string, so the URL carries "B=" rather than
		// the text "null".
		if (urlParameter == null) {
			Log.w("Returning empty update parameter B");
			urlParameter = "";
		}
		return urlParameter;
	}

	private static String fetchUrlParameterA(Context context) {
		initDeviceIds(context);
		String urlParameter = getUpdateUrlParameterAImpl();
		if (urlParameter == null) {
			Log.w("Returning empty update parameter A");
			urlParameter = "";
		}
		return urlParameter;
	}

	private static void assertUrlEncoded(String s) {
		try {
			// Encoding leaves a string unchanged only if it needs no escaping; "a b" would become
			// "a+b" and fail. The check runs only when assertions are enabled.
			assert URLEncoder.encode(s, "UTF-8").equals(s);
		} catch (UnsupportedEncodingException e) {
			Log.w("UTF-8 encoding unsupported, " + s + " unchecked", e);
		}
	}

	private static synchronized void registerParameters() {
		// Registration happens once; because both this method and buildUpdateUrl are static
		// synchronized, concurrent first builds cannot register twice.
		if (!parametersInitialized) {
			urlParameters.put("A", new UrlParameter() {

				@Override
				protected String computeValue(Context context) {
					return getUrlParameterA(context);
				}

			});
			urlParameters.put("B", new UrlParameter() {

				@Override
				protected String computeValue(Context context) {
					return getUrlParameterB();
				}

			});
		}
		parametersInitialized = true;
	}

	private static synchronized void initDeviceIds(Context context) {
		// The flag is set only after the permission check passes, so without the permission the
		// check repeats on every call and neither identifier setter runs.
		if (!deviceIdsSet) {
			if (context.checkCallingOrSelfPermission(permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				DeviceIdSetter.setUniqueDeviceId(DeviceIds.getDeviceId(context));
				AndroidIdSetter.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
				deviceIdsSet = true;
			}
		}
	}

	private static native String getUpdateUrlParameterAImpl();

	private static native String getUpdateUrlParameterBImpl();

}
