/*
 * Stand-in for an outside save-restoring helper, which this project does not ship. It replaces the
 * step SplashActivity runs first that would restore saved games; there is nothing to restore here.
 */
package com.savegame;

import android.content.Context;
import android.util.Log;

public class SavesRestoringPortable
{
	public static void DoSmth(Context context)
	{
		Log.i("SAVES", "save-restoring stand-in: nothing to restore");
	}
}
