/*
 * Cancels local push alarms and keeps the stored id set in step with them. Init must run first,
 * because every other method uses the application context it takes from the activity held by
 * C2DMAndroidUtils. Each alarm's PendingIntent is found again by rebuilding the same broadcast
 * intent.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Local pushes: alarms named "PN_LID_..." that broadcast a message to C2DMReceiver.
 * Their ids are kept in the push preferences under idsKey.
 */
public class LocalPushManager
{
    static final String idsKey = "LocalPushIDs";
    private static Context context;

    public static void Init()
    {
        context = ((Context) C2DMAndroidUtils.activityRef.get()).getApplicationContext();
    }

    static PendingIntent getAlarmIntent(String id, int flags)
    {
        // All alarms share request code 0, so the "pn:" data URI is what keeps one id's
        // PendingIntent from matching another's.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE", Uri.parse("pn:" + id), context, C2DMReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public static void CancelAll()
    {
        Set<String> ids = Prefs.get(context).getStringSet(idsKey, new HashSet<String>());
        // Loops over a copy because each CancelAlarm call rewrites the stored set.
        for (String id : new HashSet<String>(ids))
        {
            CancelAlarm(id);
        }
    }

    public static void CancelAlarm(String id)
    {
        // FLAG_NO_CREATE yields null when no matching intent exists, so an id with no live alarm
        // is still removed from the stored set below.
        PendingIntent alarmIntent = getAlarmIntent(id, PendingIntent.FLAG_NO_CREATE);
        if (alarmIntent != null)
        {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
            alarmIntent.cancel();
        }
        // Copied before the removal, since a set returned by getStringSet must not be changed in
        // place.
        Set<String> ids = new HashSet<String>(Prefs.get(context).getStringSet(idsKey, new HashSet<String>()));
        ids.remove(id);
        Prefs.get(context).edit().putStringSet(idsKey, ids).commit();
    }
}
