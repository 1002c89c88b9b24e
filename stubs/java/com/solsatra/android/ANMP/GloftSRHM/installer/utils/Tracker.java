/*
 * Stand-in for the tracking server client, which this project does not ship. It replaces the
 * report of an unsupported device; nothing is sent anywhere.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer.utils;

import android.util.Log;

public class Tracker
{
	public static void UnsupportedDeviceTracker()
	{
		Log.i("TRACKING", "tracking stand-in: unsupported device");
	}
}
