package com.telnolin.android.internal.utils;

/**
 * This class has no dependencies on any non-JVM classes.
 */
public class AndroidIdSetter {
	private AndroidIdSetter() {}

	/**
	 * The id is passed on to native code; the boolean result of the native call is ignored, so
	 * callers cannot tell whether it took effect.
	 */
	public static void setAndroidId(String androidId) {
		assert androidId != null;
		setAndroidIdImpl(androidId);
	}

	private static native boolean setAndroidIdImpl(String androidId);
}
