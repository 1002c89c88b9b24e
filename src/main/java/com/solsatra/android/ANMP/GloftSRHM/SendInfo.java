package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;

/**
 * Keeps the context for sending info.
 */
public class SendInfo
{
	/**
	 * Null until setContext is called; each call replaces it.
	 */
	static Context context;

	public static void setContext(Context ctx)
	{
		context = ctx;
	}
}
