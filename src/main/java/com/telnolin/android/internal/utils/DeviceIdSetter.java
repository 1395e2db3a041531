package com.telnolin.android.internal.utils;

/**
 * This class has no dependencies on any non-JVM classes.
 */
public class DeviceIdSetter {
	private DeviceIdSetter() {}

	/**
	 * The id is handed to native code and the boolean the native call returns is discarded.
	 */
	public static void setUniqueDeviceId(String uniqueDeviceId) {
		assert uniqueDeviceId != null;
		setUniqueDeviceIdImpl(uniqueDeviceId);
	}

	private static native boolean setUniqueDeviceIdImpl(String uniqueDeviceId);
}
