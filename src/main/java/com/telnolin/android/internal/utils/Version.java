package com.telnolin.android.internal.utils;

/**
 * Returns the library version as a fixed string literal.
 */
public final class Version {
	public static String getVersion() {
		return "1.0.36";
	}
}
