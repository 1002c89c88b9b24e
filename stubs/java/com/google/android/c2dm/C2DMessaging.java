// Small stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMessaging),
// which no registry serves. register() sends the REGISTER request to Google's push service
// (not present here, so nothing answers); the id that a REGISTRATION broadcast brings is kept
// with setRegistrationId() in the library's own preferences, where getRegistrationId() reads it.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging
{
    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFERENCE = "c2dm";
    private static final String REGISTRATION_ID = "registration_id";

    public static void register(Context context, String senderId)
    {
        Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        registrationIntent.setPackage(GSF_PACKAGE);
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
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
