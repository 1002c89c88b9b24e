/*
 * Checks C2DMAndroidUtils across five jobs: a notification waiting at start, the comeback counters
 * kept in a file, registration, turning incoming messages into notifications, and server requests
 * that fail and are retried by alarm. Its state is largely static and spread over files under
 * Game.filesDirPath, shared preferences and alarms. So setUp builds an activity, points the server
 * address at a closed port and resets the static flags before each test. Results are read back
 * through the helper's getters, the shadow notification and alarm managers, and the native
 * callbacks recorded in EngineLog.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftSRHM.EngineLog;
import com.solsatra.android.ANMP.GloftSRHM.Game;
import com.solsatra.android.ANMP.GloftSRHM.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class C2DMAndroidUtilsTest
{
    private Activity activity;

    @Before
    public void setUp() throws Exception
    {
        activity = start(null);
        // no push server here: point the service locator at a closed loopback port
        Field url = C2DMAndroidUtils.class.getDeclaredField("pandoraBaseUrl");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:1");
        // Static notification state and the registration flag would otherwise carry over from
        // earlier tests; the log is cleared last so only this test's engine calls show.
        C2DMAndroidUtils.ResetNotificationStatus();
        C2DMAndroidUtils.c2dmRegistered = false;
        EngineLog.clear();
    }

    private Activity start(Intent intent)
    {
        Activity a = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // filesDirPath is set before Init because Init reads its files from there, which the test
        // that writes x.z and then calls start relies on.
        Game.filesDirPath = a.getFilesDir().getAbsolutePath();
        C2DMAndroidUtils.Init(a);
        return a;
    }

    private static void write(String name, String text) throws Exception
    {
        // Overwrites the named file in the game's files directory.
        FileWriter w = new FileWriter(new File(Game.filesDirPath, name));
        w.write(text);
        w.close();
    }

    private static String read(String name) throws Exception
    {
        Scanner s = new Scanner(new File(Game.filesDirPath, name));
        // The \Z delimiter reads the whole file as one token, and trim drops the trailing newline,
        // so a file holding "0\n" compares equal to "0".
        String text = s.useDelimiter("\\Z").next().trim();
        s.close();
        return text;
    }

    // ---- job 1: pending notification at start ----

    @Test
    public void startReadsPendingNotificationFromIntentOrFile() throws Exception
    {
        Bundle data = new Bundle();
        data.putString("body", "hello");
        // The boolean extra comes back in the bundle as the int 1, and pn_launch_game is added as
        // 1 beside the sender's own body.
        activity = start(new Intent().putExtra("pn_data_bundle", data).putExtra("pn_goto_multiplayer", true));
        assertEquals(1, C2DMAndroidUtils.HasPushNotification());
        Bundle launch = C2DMAndroidUtils.GetBundleData();
        assertEquals("hello", launch.getString("body"));
        assertEquals(1, launch.getInt("pn_goto_multiplayer"));
        assertEquals(1, launch.getInt("pn_launch_game"));

        // Resetting clears the flag and the bundle and writes 0 into x.z.
        C2DMAndroidUtils.ResetNotificationStatus();
        assertEquals(0, C2DMAndroidUtils.HasPushNotification());
        assertNull(C2DMAndroidUtils.GetBundleData());
        assertEquals("0", read("x.z"));

        // A file holding 1 is enough for start to report a waiting notification, but no bundle
        // comes with it.
        write("x.z", "1\n");
        start(null);
        assertEquals(1, C2DMAndroidUtils.HasPushNotification());
        assertNull(C2DMAndroidUtils.GetBundleData());
    }

    @Test
    public void newIntentIsTakenOnlyWhilePushesAreEnabled()
    {
        // A new intent with goto_multiplayer false stores a bundle whose pn_launch_game is 0.
        C2DMAndroidUtils.onNewIntent(new Intent().putExtra("pn_goto_multiplayer", false));
        assertEquals(0, C2DMAndroidUtils.GetBundleData().getInt("pn_launch_game"));

        C2DMAndroidUtils.ResetNotificationStatus();
        // Once pushes are disabled, a new intent is ignored.
        C2DMAndroidUtils.SetEnable(false);
        C2DMAndroidUtils.onNewIntent(new Intent().putExtra("pn_goto_multiplayer", true));
        assertEquals(0, C2DMAndroidUtils.HasPushNotification());
    }

    // ---- job 2: comeback counters ----

    @Test
    public void comebackCountersReadAndReset() throws Exception
    {
        // With no x.y file the counter reads 0.
        assertEquals(0, C2DMAndroidUtils.GetNumberComeback());
        // x.y holds the coin count on its first line and the plain count on its second, here 3 and
        // 5.
        write("x.y", "3\n5\n");
        assertEquals(3, C2DMAndroidUtils.GetNumberComebackWithCoins());
        assertEquals(5, C2DMAndroidUtils.GetNumberComeback());

        // Each reset zeroes only its own line.
        C2DMAndroidUtils.ResetNumberComebackWithCoins();
        assertEquals(0, C2DMAndroidUtils.GetNumberComebackWithCoins());
        assertEquals(5, C2DMAndroidUtils.GetNumberComeback());

        // The file is rewritten so the second reset starts from 3 and 5 again.
        write("x.y", "3\n5\n");
        C2DMAndroidUtils.ResetNumberComeback();
        assertEquals(3, C2DMAndroidUtils.GetNumberComebackWithCoins());
        assertEquals(0, C2DMAndroidUtils.GetNumberComeback());
    }

    // ---- job 3: registration ----

    @Test
    public void installerRegistersAndStoresTheToken()
    {
        C2DMAndroidUtils.InstallerInit(activity);
        C2DMAndroidUtils.InstallerOnCreate(new Intent());
        // Installer start asks for registration by starting the REGISTER service with a sender
        // extra.
        Intent request = shadowOf(activity).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("pushsender@sender.example", request.getStringExtra("sender"));
        // Before any id arrives the token is only the prefix.
        assertEquals("android:", C2DMAndroidUtils.GetTokenID());
        C2DMAndroidUtils.InstallerOnFinish();
        // Finishing the installer without an id sets bit 1 of the status; once the REGISTRATION
        // broadcast brings "abc", the token is prefix plus id and finishing clears the bit.
        assertEquals(1, C2DMAndroidUtils.GetStatus(false) & 1);

        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
            .setPackage(activity.getPackageName()).putExtra("registration_id", "abc"));
        // Idled so the registration receiver runs before the token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android:abc", C2DMAndroidUtils.GetTokenID());
        C2DMAndroidUtils.InstallerOnFinish();
        assertEquals(0, C2DMAndroidUtils.GetStatus(false) & 1);
    }

    // ---- job 4: incoming messages ----

    private Notification receive(String type, String url)
    {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("body", "msg " + type)
            .putExtra("subject", "S").putExtra("type", type).putExtra("url", url).putExtra("username", "bob");
        // The id is read before the message arrives because the receiver posts under the current
        // id and then moves the counter on.
        int id = Prefs.get(activity).getInt("notificationID", 0);
        // The receiver is called directly, with no broadcast; the helper returns null when nothing
        // was posted under that id.
        new C2DMReceiver().onReceive(activity, message);
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Intent target(Notification n)
    {
        // The intent the notification opens, as saved in its PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void messagesBecomeNotificationsWithTheirIntent()
    {
        Notification play = receive("play", null);
        // The custom layout is inflated to check that it shows the body and the pn_icon image.
        View view = play.contentView.apply(activity, null);
        assertEquals("msg play", ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.pn_icon, shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // A play message opens Game with goto_multiplayer set and the message data in
        // pn_data_bundle, and its username becomes the stored user id.
        assertEquals("com.solsatra.android.ANMP.GloftSRHM.Game", target(play).getComponent().getClassName());
        assertTrue(target(play).getBooleanExtra("pn_goto_multiplayer", false));
        assertEquals("msg play", target(play).getBundleExtra("pn_data_bundle").getString("body"));
        assertEquals("bob", C2DMAndroidUtils.GetUserID());

        // a later message's intent carries its own data, not the earlier one's
        Notification launch = receive("launch", null);
        assertEquals(false, target(launch).getBooleanExtra("pn_goto_multiplayer", false));
        assertEquals("msg launch", target(launch).getBundleExtra("pn_data_bundle").getString("body"));

        // A url message opens its url in a VIEW intent; an info message's intent has neither
        // component nor action.
        Intent url = target(receive("url", "http://site.example/a"));
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://site.example/a", url.getDataString());

        Intent info = target(receive("info", null));
        assertNull(info.getComponent());
        assertNull(info.getAction());
    }

    @Test
    public void notificationIdsCycleBelow32()
    {
        // Starting the counter at 31 shows the wrap: the message is posted under 31 and the
        // counter returns to 0, so ids run from 0 to 31.
        Prefs.get(activity).edit().putInt("notificationID", 31).commit();
        assertTrue(receive("info", null) != null);
        assertEquals(0, Prefs.get(activity).getInt("notificationID", -1));
    }

    @Test
    public void disablingCancelsLocalPushesAndHidesMessages()
    {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // One local push is scheduled and its id stored in the set under LocalPushManager.idsKey.
        alarms.set(AlarmManager.RTC_WAKEUP, 1000, LocalPushManager.getAlarmIntent("PN_LID_1", PendingIntent.FLAG_UPDATE_CURRENT));
        Prefs.get(activity).edit().putStringSet(LocalPushManager.idsKey, Collections.singleton("PN_LID_1")).commit();

        // Disabling cancels that alarm, and a message received afterwards posts no notification.
        C2DMAndroidUtils.SetEnable(false);
        assertEquals(false, C2DMAndroidUtils.IsEnable());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(receive("play", null));
    }

    // ---- job 5: requests without a reachable push server ----

    /** The retry queued for request type, or null. */
    private ShadowAlarmManager.ScheduledAlarm retryAlarm(int type)
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
        {
            // Retries are told apart by the pn_rqstType in their saved intent; an intent without
            // it reads -1 and matches no request type.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("pn_rqstType", -1) == type)
            {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the retry of request type: its broadcast runs the request again. */
    private void fireRetry(int type) throws Exception
    {
        EngineLog.clear();
        // The looper is idled so the retry broadcast runs and starts the request again.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(retryAlarm(type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the engine to hear that the request failed, then returns the retry that was queued for it. */
    private Intent awaitRetry(int type, long backoff) throws Exception
    {
        String failed = "engine: C2DMAndroidUtils.nativeCallBack(" + type + ", -1)\n";
        // The request finishes off the test thread, so the log is polled every 25 ms for up to 400
        // rounds, about ten seconds, until the failure callback with -1 appears.
        for (int i = 0; i < 400 && !EngineLog.read().contains(failed); ++i)
        {
            Thread.sleep(25);
        }
        // The log must hold only that callback, so no other engine call was made.
        assertEquals(failed, EngineLog.read());
        ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm(type);
        assertNotNull("no retry of request " + type, alarm);
        Intent retry = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.solsatra.android.ANMP.GloftSRHM.PN_RETRY_REGITER_ACTION", retry.getAction());
        // The backoff doubles per failure: 40000 after the first, 80000 after the first retry
        // fails.
        assertEquals(backoff, retry.getBundleExtra("pn_rqstParams").getLong("j_backoff"));
        return retry;
    }

    @Test
    public void failedDeviceCredentialRetriesWithDoubledBackoff() throws Exception
    {
        // 0 means the request was started; its failure shows up later through the callback.
        assertEquals(0, C2DMAndroidUtils.SetOfflineDeviceCredential());
        Intent retry = awaitRetry(0, 40000);
        // A device credential retry carries j_retry -1, and the failure sets bit 2 of the status.
        assertEquals(-1, retry.getBundleExtra("pn_rqstParams").getInt("j_retry"));
        assertEquals(2, C2DMAndroidUtils.GetStatus(false) & 2);

        fireRetry(0);
        awaitRetry(0, 80000);
    }

    @Test
    public void failedUserCredentialIsRetried() throws Exception
    {
        assertEquals(0, C2DMAndroidUtils.SetUserCredential("me", "pw"));
        // Request type 1; its retry keeps the user name for the next attempt.
        assertEquals("me", awaitRetry(1, 40000).getBundleExtra("pn_rqstParams").getString("j_user_id"));
    }

    @Test
    public void failedSendPushIsRetriedUntilItsCountRunsOut() throws Exception
    {
        // SendPush needs a stored UserIDToken; with one, a null delay is accepted and "p"
        // returned.
        Prefs.get(activity).edit().putString("UserIDToken", "tok").commit();
        Bundle push = new Bundle();
        push.putString("username", "friend");
        push.putString("body", "hi");
        assertEquals("p", C2DMAndroidUtils.SendPush(push, null, "S", true));
        Bundle params = awaitRetry(2, 40000).getBundleExtra("pn_rqstParams");
        // A push retry starts with j_retry 2, and keeps both the request id SendPush wrote into
        // the caller's bundle and the recipient taken from username.
        assertEquals(2, params.getInt("j_retry"));
        assertEquals(push.getString("pn_request_id"), params.getString("pn_request_id"));
        assertEquals("friend", params.getString("j_user_id"));

        // each failed retry counts down; once the count runs out no retry is queued
        fireRetry(2);
        // The first retry fails, so the count drops from 2 to 1 and the backoff doubles.
        assertEquals(1, awaitRetry(2, 80000).getBundleExtra("pn_rqstParams").getInt("j_retry"));
        fireRetry(2);
        // After the second retry fails no alarm is expected; the loop waits up to a second in case
        // one appears late, then checks none did.
        for (int i = 0; i < 40 && retryAlarm(2) == null; ++i)
        {
            Thread.sleep(25);
        }
        assertNull(retryAlarm(2));
    }

    @Test
    public void sendPushRejectsBadInput()
    {
        Bundle push = new Bundle();
        push.putString("username", "friend");
        // Without a UserIDToken the call gives "e"; with one, a bundle without username, a null
        // bundle or false as the last argument also give "e".
        assertEquals("e", C2DMAndroidUtils.SendPush(push, "0", "S", true));
        Prefs.get(activity).edit().putString("UserIDToken", "tok").commit();
        assertEquals("e", C2DMAndroidUtils.SendPush(new Bundle(), "0", "S", true));
        assertEquals("e", C2DMAndroidUtils.SendPush(null, "0", "S", true));
        assertEquals("e", C2DMAndroidUtils.SendPush(push, "0", "S", false));
        try
        {
            // The delay is parsed as a number, so a non-numeric one throws instead of giving "e".
            C2DMAndroidUtils.SendPush(push, "soon", "S", true);
            fail();
        }
        catch (NumberFormatException expected)
        {
        }
    }

    @Test
    public void sendPushToMyselfQueuesUntilWarm() throws Exception
    {
        Field queued = C2DMAndroidUtils.class.getDeclaredField("queuedCount");
        queued.setAccessible(true);
        // The queued count is static, so it is zeroed for this test.
        queued.set(null, 0);
        Bundle push = new Bundle();
        push.putString("body", "later");
        // Without RandomUserID and RandomUserToken the call fails; with them a delay of 0 still
        // fails, while 60 or null are queued.
        assertEquals("e", C2DMAndroidUtils.SendPushToMyself(push, "60", "S", false));
        Prefs.get(activity).edit().putString("RandomUserID", "android:r").putString("RandomUserToken", "t").commit();
        assertEquals("e", C2DMAndroidUtils.SendPushToMyself(push, "0", "S", false));
        assertEquals("OK", C2DMAndroidUtils.SendPushToMyself(push, "60", "S", false));
        assertEquals("OK", C2DMAndroidUtils.SendPushToMyself(push, null, "S", false));
        assertEquals(2, queued.get(null));
        // the queue holds 16: one more is refused until it is sent
        for (int i = 2; i < 16; ++i)
        {
            assertEquals("OK", C2DMAndroidUtils.SendPushToMyself(push, "60", "S", false));
        }
        assertEquals("e", C2DMAndroidUtils.SendPushToMyself(push, "60", "S", false));
        assertEquals(16, queued.get(null));
        // With true as the last argument the call succeeds even on a full queue and empties it.
        assertEquals("OK", C2DMAndroidUtils.SendPushToMyself(push, "60", "S", true));
        assertEquals(0, queued.get(null));
    }

    @Test
    public void deletePushOfLocalIdCancelsItsAlarm()
    {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, 1000, LocalPushManager.getAlarmIntent("PN_LID_7", PendingIntent.FLAG_UPDATE_CURRENT));
        // Deleting a local id gives 0 until a RandomUserToken is stored; then it gives 1 and the
        // id's alarm is cancelled.
        assertEquals(0, C2DMAndroidUtils.DeletePush("PN_LID_7", false));
        Prefs.get(activity).edit().putString("RandomUserToken", "t").commit();
        assertEquals(1, C2DMAndroidUtils.DeletePush("PN_LID_7", false));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // A remote id with true gives 0 here, with the server address pointing at a closed port.
        assertEquals(0, C2DMAndroidUtils.DeletePush("remote1", true));
    }
}
