/*
 * Reads and writes the push-enabled switch in the private "pn_prefs" file, which also holds
 * LocalPushManager's id set. Push counts as enabled until setEnabled(false) has been stored.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs
{
    private static final String prefsName = "pn_prefs";
    private static final String enabledKey = "enabled";

    public static void init(Context context)
    {
        SharedPreferences prefs = get(context);
        // Writes true only when the key is missing, so a choice saved earlier survives every init.
        if (!prefs.contains(enabledKey))
        {
            prefs.edit().putBoolean(enabledKey, true).commit();
        }
    }

    public static SharedPreferences get(Context context)
    {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context)
    {
        return get(context).getBoolean(enabledKey, true);
    }

    public static void setEnabled(Context context, boolean enabled)
    {
        get(context).edit().putBoolean(enabledKey, enabled).commit();
    }
}
