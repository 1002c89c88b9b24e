/*
 * Stand-in for the in-app billing service, which this project does not ship. It replaces the store
 * connection that Game starts in onCreate; nothing is ever bought, so every answer is "unpaid".
 */
package com.solsatra.android.ANMP.GloftSRHM.iab;

import android.app.Activity;
import android.util.Log;

public class InAppBilling
{
	public static void init(Activity activity)
	{
		Log.i("IAB", "billing stand-in: no store, nothing is paid");
	}
}
