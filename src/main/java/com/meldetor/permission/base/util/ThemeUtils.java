/*
 * Reads values from the theme and from resources for the permission screens.
 */
package com.meldetor.permission.base.util;

import android.content.Context;
import android.util.TypedValue;

import com.meldetor.permission.R;

public class ThemeUtils {

	public static int getThemePrimaryColor(Context context) {
		final TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	public static boolean hasDimension(Context context, int resId) {
		try {
			// A dimension that exists but is 0 and a resource that can't be found (the exception)
			// both count as absent.
			return context.getResources().getDimension(resId) != 0;
		} catch (Exception e) {
			return false;
		}
	}
}
