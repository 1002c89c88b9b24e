// Small stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMessaging),
// which no registry serves. register() sends the REGISTER request for the sender; Google's push
// service is not here, so the request stays in this app and nothing answers. The id that a
// REGISTRATION broadcast brings is kept with setRegistrationId() in the library's own preferences,
// where getRegistrationId() reads it.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

public class C2DMessaging
{
    private static final String PREFERENCE = "c2dm";
    private static final String REGISTRATION_ID = "registration_id";

    public static void register(Context context, String senderId)
    {
        // The library also adds an "app" PendingIntent extra, which this stub leaves out.
        context.startService(new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(context.getPackageName()).putExtra("sender", senderId));
    }

    public static String getRegistrationId(Context context)
    {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    public static void setRegistrationId(Context context, String registrationId)
    {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, registrationId).commit();
    }
}
