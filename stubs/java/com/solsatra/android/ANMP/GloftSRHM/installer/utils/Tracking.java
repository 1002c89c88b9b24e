/*
 * Stand-in for the launch-tracking server client, which this project does not ship. It replaces
 * the report of a game launch; nothing is sent anywhere.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer.utils;

import android.util.Log;

public class Tracking
{
	public static void onLaunchGame()
	{
		Log.i("TRACKING", "tracking stand-in: game launch");
	}
}
