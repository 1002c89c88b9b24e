package com.solsatra.android.ANMP.GloftSRHM.GLUtils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device facts read through SUtils' context.
 */
public class Device
{
	/**
	 * The phone's device id (IMEI/MEID), or null when the phone has none.
	 */
	public static String getDeviceId()
	{
		// Throws NullPointerException when SUtils has no context set.
		TelephonyManager tm = (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
