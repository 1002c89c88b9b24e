package com.solsatra.android.ANMP.GloftSRHM.GLUtils;

import android.content.Context;

/**
 * Holds the context that the static helpers use, and reads the app's preferences through it.
 */
public class SUtils
{
	private static Context context;

	/**
	 * Replaces any context set before; every static helper uses the latest one.
	 */
	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	public static Context getContext()
	{
		return context;
	}

	/**
	 * Returns the stored string, or the literal "" when the key is absent or no context is set.
	 */
	public static String getPreferenceString(String key, String preferencesName)
	{
		if (context == null) {
			return "";
		}
		// Reads the named preferences file in private mode.
		return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(key, "");
	}
}
