/*
 * On a registration broadcast it stores the registration id from the intent. On any other
 * broadcast with extras, and only while push is enabled in Prefs, it passes the message to
 * C2DMAndroidUtils, builds a launch intent from the message's type and url, and shows a
 * notification with its body and subject. The last message's username is kept in the static
 * userId.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMessaging;

/**
 * Receives the C2DM registration id and push messages (and local pushes).
 */
public class C2DMReceiver extends BroadcastReceiver
{
    public static String userId;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()))
        {
            String registrationId = intent.getStringExtra("registration_id");
            // A registration broadcast without an id changes nothing, so the id stored before is
            // kept.
            if (registrationId != null)
            {
                C2DMessaging.setRegistrationId(context, registrationId);
            }
        }
        else if (intent.getExtras() != null && Prefs.isEnabled(context))
        {
            Bundle message = intent.getExtras();
            userId = message.getString("username");
            C2DMAndroidUtils.SetBundleData(message);
            // The type is "launch" when the message carries none.
            Intent launchIntent = C2DMAndroidUtils.getLaunchIntent(context, null, message.getString("type", "launch"), message.getString("url"));
            C2DMAndroidUtils.generateNotification(context, message.getString("body"), message.getString("subject"), launchIntent);
        }
    }
}
