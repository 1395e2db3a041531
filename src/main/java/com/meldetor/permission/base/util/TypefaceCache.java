/*
 * Loads typefaces from app assets by file name, keeps them in one process-wide map and applies
 * them to text views.
 */
package com.meldetor.permission.base.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class TypefaceCache {

	private static final Map<String, Typeface> typefaces = new LinkedHashMap<>();

	public static Typeface getTypeface(Context context, String typefaceName) {
		Typeface value = null;

		// Null or empty names skip the cache and give null.
		if (!TextUtils.isEmpty(typefaceName)) {
			synchronized (typefaces) {
				// The check and the fill happen under one lock, so two threads asking for the same
				// name load the asset once.
				if (!typefaces.containsKey(typefaceName)) {
					Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
					typefaces.put(typefaceName, typeface);
				}

				value = typefaces.get(typefaceName);
			}
		}

		return value;
	}

	public static void clearCache() {
		// Clears under the lock used by getTypeface.
		synchronized (typefaces) {
			typefaces.clear();
		}
	}

	public static void applyTypeface(TextView itemView, String typefaceName) {
		Typeface tf = TypefaceCache.getTypeface(itemView.getContext(), typefaceName);
		// Leaves the view's typeface unchanged when the name was null or empty.
		if (null != tf) {
			itemView.setTypeface(tf);
		}
	}
}
