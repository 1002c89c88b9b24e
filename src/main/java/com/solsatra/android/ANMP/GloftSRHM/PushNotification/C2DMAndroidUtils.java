/*
 * Connects the game's native code to Android push notifications. It obtains a C2DM registration id
 * and registers device and user access tokens with HTTPS services, whose hosts are looked up
 * through GetPandoraURLService. It sends, queues and deletes pushes addressed to users. Background
 * request results come back through onRequestResult, which either schedules a retry with
 * AlarmManager or hands the outcome to nativeCallBack; the class is itself the BroadcastReceiver
 * for that retry broadcast. Init must run first, because most methods read the activity through
 * activityRef and the static state Init sets up. Launch state from an incoming intent lives in
 * static fields and in the file x.z, and two counters live in x.y.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.solsatra.android.ANMP.GloftSRHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftSRHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftSRHM.Game;
import com.solsatra.android.ANMP.GloftSRHM.R;
import com.google.android.c2dm.C2DMessaging;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class C2DMAndroidUtils extends BroadcastReceiver
{
    static {
        // Runs when the class is first loaded, so the "game" library that backs nativeInit and
        // nativeCallBack is present before either native method is called.
        System.loadLibrary("game");
    }

    /**
     * Bundle keys that getBundleData treats specially: "body" becomes the message text, "username"
     * becomes the recipient, and every other key is forwarded as an extra parameter.
     */
    private static String subjectKey = "subject";
    private static String usernameKey = "username";
    private static String typeKey = "type";
    private static String bodyField = "body";

    /**
     * Set once a non-empty C2DM registration id is seen; GetStatus reports its absence as bit 1.
     */
    public static boolean c2dmRegistered = false;

    /**
     * Keys of the request bundles handed to the background tasks and returned through
     * onRequestResult; retryKey and backoffKey drive the retry schedule there.
     */
    private static String userIdKey = "j_user_id";
    private static String labelKey = "j_label";
    private static String bodyKey = "j_body";
    private static String delayKey = "j_delay";
    private static String tokenKey = "j_token";
    private static String extraKey = "j_extra";
    private static String requestKey = "j_request";
    private static String retryKey = "j_retry";
    private static String backoffKey = "j_backoff";
    private static String userPassKey = "j_user_pass";
    private static String pushIdKey = "j_push_id";
    /**
     * Extras of the retry broadcast: the request type and the request bundle that onReceive passes
     * back into the matching task.
     */
    private static String requestTypeExtra = "pn_rqstType";
    private static String requestParamsExtra = "pn_rqstParams";
    /**
     * Action shared by the retry PendingIntent and the IntentFilter used to register this
     * receiver, so both must keep the same string.
     */
    private static String retryActionName = "com.solsatra.android.ANMP.GloftSRHM.PN_RETRY_REGITER_ACTION";
    /**
     * Extras of the intent that starts the game activity; initWithIntent reads them back into
     * launchBundle.
     */
    private static String dataBundleExtra = "pn_data_bundle";
    private static String gotoMultiplayerExtra = "pn_goto_multiplayer";
    private static String launchGameExtra = "pn_launch_game";
    private static String requestIdExtra = "pn_request_id";
    private static String pushIdExtra = "pn_push_id";
    private static String resultExtra = "pn_result";
    private static String urlKey = "url";
    private static String lidKey = "lID";
    /**
     * Capacity of queuedBundles; SendPushToMyself rejects a seventeenth queued push with "e".
     */
    private static final int maxQueued = 16;
    private static final String gameClassName = "com.solsatra.android.ANMP.GloftSRHM.Game";
    private static final String packageName = "com.solsatra.android.ANMP.GloftSRHM";

    private static String version = "0.1.1";
    private static String supportEmail = "pushsender@sender.example";
    private static String urlAction = "url";
    private static String infoAction = "info";
    private static String launchAction = "launch";
    private static String pandoraBaseUrl = "https://pandora.example:20000";
    private static String clientId = "YOUR_CLIENT_ID";
    private static String authService = "auth";
    private static String messageService = "message";
    private static String androidPrefix = "android";
    private static String liveUserPrefix = "gllive";
    private static String c2dmTransport = "c2dm";
    /**
     * Connect timeout in milliseconds for every HTTPS connection made by getHttpsURLConnection.
     */
    private static int connectTimeout = 5000;
    private static int responseOk = 200;
    private static int responseConflict = 409;

    /**
     * Index 0 is set by SetOfflineUserCredential and index 1 by SetOnlineUserCredential; GetStatus
     * turns missing entries into status bits.
     */
    public static boolean[] credentialsSet = new boolean[2];
    /**
     * Maps a service name to the host text returned by the locate request, so each service is
     * looked up once per process.
     */
    private static HashMap serviceUrlCache;
    /**
     * Push ids from sendPushToServer, guarded by their own monitor because background tasks add
     * and remove entries while CancelRemote reads them.
     */
    private static ArrayList pendingPushIds;
    private static boolean trackPushIds = false;
    /**
     * Weak, so a destroyed activity can still be collected; most methods call get() and cast it to
     * use it as a Context.
     */
    public static WeakReference activityRef;
    private static String playAction = "play";
    private static boolean initialized = false;
    /**
     * Reported by HasPushNotification; set by initWithIntent and cleared by
     * ResetNotificationStatus.
     */
    private static boolean hasPendingNotification = false;
    private static boolean gotoMultiplayer = false;
    private static Bundle launchBundle = null;
    /**
     * Slots are reused across calls: SendPushToMyself clears and refills them, and queuedCount is
     * the number currently filled.
     */
    private static Bundle[] queuedBundles = new Bundle[maxQueued];
    private static int queuedCount = 0;
    /**
     * Returned by SendPush in async mode; the real outcome arrives later through nativeCallBack.
     */
    private static String resultPending = "p";
    /**
     * FROYO is API level 8, so this is true on Android 2.1 and older, where the push methods
     * return early.
     */
    private static boolean firmwareBefore22 = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    /**
     * Indexed by request type 0 to 3; a flag is true while a retry for that type is scheduled, and
     * the receiver stays registered until all flags are false.
     */
    private static boolean pendingRequests[] = new boolean[4];
    /**
     * Source of async send request ids; it wraps within 0 to 511.
     */
    private static int requestCounter = 0;
    private static int noRequestType = -1;
    private static String resultError = "e";
    /**
     * Request type values; they index pendingRequests, and onReceive's case labels 0 to 2 match
     * the first three.
     */
    static int requestTypeDeviceCredential = 0;
    static int requestTypeUserCredential = 1;
    static int requestTypeSendPush = 2;
    static int requestTypeDeletePush = 3;
    private static int requestTypeCount = 4;
    /**
     * Bit flags combined by GetStatus: 1 means no token, 2 no device credential, 4 no user
     * credential.
     */
    private static int statusOk = 0;
    private static int statusNoToken = 1;
    private static int statusNoDeviceCredential = 1 << 1;
    private static int statusNoUserCredential = 1 << 2;
    private static int sendPushRetries = 3;
    private static int defaultRetries = 3;

    /**
     * Initial retry delay of 20 seconds; onRequestResult doubles it after each failure.
     */
    private static int defaultBackoff = 20*1000;
    private static int retryIndex = 0;

    /**
     * The single receiver registered for retry broadcasts and the owner passed to every background
     * task; Init creates it.
     */
    private static C2DMAndroidUtils instance;

    /**
     * Implemented in the "game" library; called from onRequestResult with the request type, the
     * result and the request bundle.
     */
    public static synchronized native void nativeCallBack(int requestType, int result, Bundle data);

    public static native void nativeInit();

    /**
     * Must run before the other entry points. It stores the activity, creates the task owner and
     * the shared collections, initialises native code, preferences and theme, and then reads
     * launch data from the activity's starting intent.
     */
    public static void Init(Activity activity)
    {
        // Stored first, because everything called afterwards may read the activity through
        // activityRef.
        activityRef = new WeakReference(activity);

        instance = new C2DMAndroidUtils();
        LocalPushManager.Init();
        serviceUrlCache = new HashMap();
        pendingPushIds = new ArrayList();
        nativeInit();

        Prefs.init(activity);
        initTheme(activity);
        // Set before initWithIntent so a launch read during start-up is tagged with launch flag 1.
        initialized = true;

        Intent intent = activity.getIntent();
        initWithIntent(intent);
    }

    /**
     * A 1 in the first number of x.z marks a pending notification and leaves launchBundle
     * untouched. Otherwise any extras on the intent become a fresh launchBundle, which gets the
     * intent's data bundle plus two int flags: launch is 1 when initialized is true, and
     * multiplayer is 1 when the intent asked for it. A missing or unreadable file counts as 0.
     */
    static void initWithIntent(Intent intent)
    {
        String filepath = Game.filesDirPath + "/x.z";
        int pendingNotification = 0;
        try
        {
            File file = new File(filepath);
            Scanner scanner = new Scanner(file);
            if (scanner.hasNext())
            {
                pendingNotification = scanner.nextInt();
            }
            scanner.close();
        }
        catch (Exception e)
        {
        }

        // Any bundle of extras marks a pending notification, even one without the data bundle; in
        // that case launchBundle holds only the two flags.
        if (pendingNotification == 1)
        {
            hasPendingNotification = true;
        }
        else if (intent != null)
        {
            Bundle bundle = intent.getExtras();

            if (bundle != null)
            {
                gotoMultiplayer = bundle.getBoolean(gotoMultiplayerExtra, false);

                launchBundle = new Bundle();
                Bundle launchBundleData = bundle.getBundle(dataBundleExtra);

                if (launchBundleData != null)
                {
                    launchBundle.putAll(launchBundleData);
                }

                hasPendingNotification = true;
                // For example, Init and InstallerOnCreate set initialized to true first and store
                // 1 here, while onNewIntent clears it first and stores 0.
                launchBundle.putInt(launchGameExtra, initialized ? 1 : 0);
                launchBundle.putInt(gotoMultiplayerExtra, gotoMultiplayer ? 1 : 0);

                bundle.remove(gotoMultiplayerExtra);
                bundle.remove(dataBundleExtra);
            }
        }
    }

    static void initTheme(Context context)
    {
        PushTheme.init(context);
    }

    /**
     * Stores only the activity; the installer flow then calls InstallerOnCreate and
     * InstallerOnFinish, which both depend on it.
     */
    public static void InstallerInit(Activity activity)
    {
        activityRef = new WeakReference(activity);
    }

    /**
     * Marks the state as initialized before reading the intent, so the launch flag is 1, and then
     * starts C2DM registration.
     */
    public static void InstallerOnCreate(Intent intent)
    {
        initialized = true;
        initWithIntent(intent);
        requestC2DMToken();
    }

    /**
     * Checks again after the installer finishes, because C2DMessaging.register in requestC2DMToken
     * does not return the id itself.
     */
    public static void InstallerOnFinish()
    {
        String registrationId = C2DMessaging.getRegistrationId((Context) activityRef.get());
        if (!isEmptyOrNull(registrationId))
        {
            c2dmRegistered = true;
        }
    }

    /**
     * On API 8 and later, an already stored registration id sets c2dmRegistered at once; otherwise
     * a registration is requested and the flag stays false for now.
     */
    private static void requestC2DMToken()
    {
        if (firmwareBefore22)
        {// pre API 8
            c2dmRegistered = false;
            return;
        }

        Context context = (Context) activityRef.get();
        final String registrationId = C2DMessaging.getRegistrationId(context);

        if (isEmptyOrNull(registrationId))
        {
            // register for token
            C2DMessaging.register(context, supportEmail);
        }
        else
        {
            c2dmRegistered = true;
        }
    }

    /**
     * A new intent on the running activity is tagged with launch flag 0. When pushes are disabled
     * in Prefs, the intent is ignored entirely.
     */
    public static void onNewIntent(Intent intent)
    {
        boolean enabled = Prefs.isEnabled((Context) activityRef.get());
        initialized = false;

        if (enabled)
            initWithIntent(intent);
    }

    /**
     * Clears the in-memory launch state and writes 0 to x.z, so the next initWithIntent does not
     * find a pending notification from the file.
     */
    public static void ResetNotificationStatus()
    {
        hasPendingNotification = false;
        launchBundle = null;

        PrintWriter out = null;
        String filepath = Game.filesDirPath + "/x.z";
        try
        {
            File file = new File(filepath);
            out = new PrintWriter(file);
            out.println(0);
            out.close();
        }
        catch (Exception e)
        {
        }
    }

    public static int HasPushNotification()
    {
        return hasPendingNotification ? 1 : 0;
    }

    public static Bundle GetBundleData()
    {
        return launchBundle;
    }

    public static void SetBundleData(Bundle bundle)
    {
        if (bundle != null)
        {
            launchBundle = new Bundle();
            launchBundle.putAll(bundle);
        }
    }

    /**
     * x.y holds two numbers. This returns the second one, or the first when only one is present;
     * for example, a file with "3" and "7" gives 7, and a file with only "3" gives 3. A missing or
     * unreadable file gives 0.
     */
    public static int GetNumberComeback()
    {
        String filepath = Game.filesDirPath + "/x.y";
        int score = 0;

        try
        {
            File file = new File(filepath);
            Scanner scanner = new Scanner(file);
            if (scanner.hasNext())
            {
                score = scanner.nextInt();
            }
            if (scanner.hasNext())
            {
                score = scanner.nextInt();
            }
            scanner.close();
        }
        catch (Exception e)
        {
            score = 0;
        }
        return score;
    }

    /**
     * Returns the first number in x.y, or 0 when the file is missing or unreadable.
     */
    public static int GetNumberComebackWithCoins()
    {
        String filepath = Game.filesDirPath + "/x.y";
        int score = 0;
        try
        {
            File file = new File(filepath);
            Scanner scanner = new Scanner(file);
            if (scanner.hasNext())
            {
                score = scanner.nextInt();
            }
            scanner.close();
        }
        catch (Exception e)
        {
            score = 0;
        }
        return score;
    }

    /**
     * Rewrites x.y as the old first number followed by 0; for example, "3" and "7" becomes "3" and
     * "0". The second number is read only to move past it.
     */
    public static void ResetNumberComeback()
    {
        String filepath = Game.filesDirPath + "/x.y";
        int score = 0;
        try
        {
            File file = new File(filepath);
            Scanner scanner = new Scanner(file);
            if (scanner.hasNext())
            {
                score = scanner.nextInt();
            }
            if (scanner.hasNext())
            {
                scanner.nextInt();
            }
            scanner.close();
        }
        catch (Exception e)
        {
            score = 0;
        }
        PrintWriter out = null;
        try
        {
            File file = new File(filepath);
            out = new PrintWriter(file);
            out.println(score);
            out.println(0);
            out.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Rewrites x.y as 0 followed by the old second number; for example, "3" and "7" becomes "0"
     * and "7".
     */
    public static void ResetNumberComebackWithCoins()
    {
        String filepath = Game.filesDirPath + "/x.y";
        int score_comeback = 0;
        try
        {
            File file = new File(filepath);
            Scanner scanner = new Scanner(file);
            if (scanner.hasNext())
            {
                scanner.nextInt();
            }
            if (scanner.hasNext())
            {
                score_comeback = scanner.nextInt();
            }
            scanner.close();
        }
        catch (Exception e)
        {
            score_comeback = 0;
        }
        PrintWriter out = null;
        try
        {
            File file = new File(filepath);
            out = new PrintWriter(file);
            out.println(0);
            out.println(score_comeback);
            out.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Prefixes the registration id with "android:"; with no id, the bare prefix is returned.
     */
    public static String GetTokenID()
    {
        String registrationId = C2DMessaging.getRegistrationId((Context) activityRef.get());
        if (!isEmptyOrNull(registrationId))
        {
            return "android:" + registrationId;
        }
        return "android:";
    }

    /**
     * Play a simple sound to signal an incoming notification.
     * 
     * @param ctx context used to load the ringtone
     */
    public static void playNotificationSound(Context ctx)
    {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if(notification != null)
        {
            Ringtone r = RingtoneManager.getRingtone(ctx, notification);
            if (r != null)
            {
                r.setStreamType(AudioManager.STREAM_NOTIFICATION);
                r.play();
            }
        }
    }

    /**
     * Posts a notification with a custom layout whose icon, text colour and size come from
     * PushTheme. The id cycles through 0 to 31 and is stored in preferences, so a 33rd
     * notification replaces the first; for example, a stored 31 is used and then 0 is saved. A
     * null intent leaves the notification without a tap action.
     */
    public static void generateNotification(Context context, String message, String title, Intent intent)
    {
        int icon;
        long when = System.currentTimeMillis();

        PushTheme.init(context);
        icon = PushTheme.getIcon();

        Notification notification = new Notification(R.drawable.pn_status_icon, title, when);

        RemoteViews contentView = new RemoteViews(packageName, R.layout.custom_notification_layout);
        contentView.setImageViewResource(R.id.image, icon);

        if (PushTheme.getTextColor() != null)
        {
            contentView.setTextColor(R.id.text, PushTheme.getTextColor());
        }
        contentView.setFloat(R.id.text, "setTextSize", PushTheme.getTextSize());
        contentView.setTextViewText(R.id.text, message);
        notification.contentView = contentView;

        SharedPreferences sharedPreferences = Prefs.get(context);
        int notificationID = sharedPreferences.getInt("notificationID", 0);

        if (intent != null)
        {
            // Passing the notification id as the request code gives each of the 32 slots its own
            // PendingIntent, so FLAG_UPDATE_CURRENT replaces extras only for a slot that is
            // reused.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
        }

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // a notificationId is local to your application -> int : unique inside an application
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The increment happens before the modulo, so 31 becomes 32 % 32 = 0.
        editor.putInt("notificationID", ++notificationID % 32);
        editor.commit();
    }

    /**
     * Chooses the tap action by message type. "info" gives an empty new-task intent, "url" gives a
     * view intent for msgAction (or null when that is empty or cannot be parsed), and "play" or
     * "launch" opens the game activity with the current launchBundle, with "play" also asking for
     * multiplayer. Any other type gives null, and a null msgType throws NullPointerException.
     */
    public static Intent getLaunchIntent(Context context, String coordRef, String msgType, String msgAction)
    {
        Intent intent = null;

        if (msgType.equals("info"))
        {
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else if (msgType.equals(urlKey))
        {
            if (!isEmptyOrNull(msgAction))
            {
                try
                {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msgAction));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                catch (Exception e)
                {
                }
            }
        }
        else if (msgType.equals(playAction) || msgType.equals("launch"))
        {
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setClassName(packageName, gameClassName);
            intent.putExtra(dataBundleExtra, launchBundle);
            if (msgType.equals(playAction))
            {
                intent.putExtra(gotoMultiplayerExtra, true);
            }
        }
        return intent;
    }
    
    /**
     * Does nothing when the activity has been collected; failures while starting the activity are
     * swallowed.
     */
    public static void OpenBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try
        {
            if (activityRef.get() != null) {
                ((Activity) activityRef.get()).startActivity(intent);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Stores the enabled state; disabling also cancels remote and local pushes.
     * 
     * @param context
     * @param enabled : enable or disable push notifications
     */
    public static void SetEnable(Context context, boolean enabled)
    {
        Prefs.setEnabled(context, enabled);

        if (!enabled)
        {
            CancelRemote(true);
            CancelLocal();
        }

    }

    /**
     * Uses the stored activity as the context; the other overload does the work.
     */
    public static void SetEnable(boolean enabled)
    {
        SetEnable((Context) activityRef.get(), enabled);
    }

    public static boolean IsEnable()
    {
        return Prefs.isEnabled((Context) activityRef.get());
    }

    static boolean IsFirmwareBefore22()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    }

    /**
     * For example, an unregistered device in multiplayer with no user credential but a device
     * credential gives 1 | 4 = 5; 0 means ready.
     */
    public static int GetStatus(boolean isMultiplayer)
    {
        int retval = 0;
        if (!c2dmRegistered)
        {
            retval |= statusNoToken;
        }

        if (!credentialsSet[0])
        {
            retval |= statusNoDeviceCredential;
        }

        if (isMultiplayer && !credentialsSet[1])
        {
            retval |= statusNoUserCredential;
        }

        return retval;
    }

    /**
     * Sends a push notification to the user named in the bundle
     * 
     * @param bundle : Push data
     * @param delay : Delay in seconds, default is 0
     * @param subject : Replace label of the notification
     * @param isAsync : if true send in async mode
     * @return : The push id, "p" if isAsync is true, or "e" on failure
     */
    public static String SendPush(Bundle bundle, String delay, String subject, boolean isAsync)
    {
        // Needs the online token saved by SetOnlineUserCredential; without it, or without a bundle
        // or "username" entry, the result is "e".
        if (firmwareBefore22)
            return resultError;

        SharedPreferences sharedPreferences = Prefs.get((Context) activityRef.get());
        final String token = sharedPreferences.getString("UserIDToken", null);
        if (isEmptyOrNull(token))
        {
            return resultError;
        }

        String[] bundleData = getBundleData(bundle);

        if (bundleData == null)
        {
            return resultError;
        }

        final String friend = bundleData[0];
        final String body = bundleData[1];
        final String params = bundleData[2];

        if (isEmptyOrNull(friend))
        {
            return resultError;
        }

        delay = isEmptyOrNull(delay) ? "0" : delay;
        // throws on a non-numeric delay
        Integer.parseInt(delay);
        String result = resultError;

        if (isAsync)
        {
            // Next request id
            ++requestCounter;
            requestCounter %= 512;
            final String requestId = "" + requestCounter;

            bundle.putString(requestIdExtra, requestId);

            Bundle pushData = new Bundle();
            pushData.putString(userIdKey, friend);
            pushData.putString(labelKey, subject);
            pushData.putString(bodyKey, body);
            pushData.putString(delayKey, delay);
            pushData.putString(tokenKey, token);
            pushData.putString(extraKey, params);
            pushData.putString(requestKey, requestId);

            // Goes through requestSendPushAsync, which sets three attempts before the task starts.
            requestSendPushAsync(pushData);
            result = resultPending;
        }
        else
        {
            result = sendPushToServer(friend, subject, body, delay, token, params);
        }

        return result;
    }

    /**
     * Addresses pushes to the stored offline identity. An empty delay becomes "1", and "0" is
     * rejected. When warm is false the push is only queued, up to 16. When warm is true, the queue
     * is sent first, then this push, and the queue is emptied. Both paths return "OK" without
     * looking at the individual server results.
     */
    public static String SendPushToMyself(Bundle bundle, String delay, String subject, boolean warm)
    {
        String[] bundleData = getBundleData(bundle);

        if (bundleData == null)
        {
            return resultError;
        }

        final String body = bundleData[1];
        final String params = bundleData[2];

        delay = isEmptyOrNull(delay) ? "1" : delay;
        if (Integer.parseInt(delay) == 0)
        {
            return resultError;
        }

        SharedPreferences sharedPreferences = Prefs.get((Context) activityRef.get());
        final String randomId = sharedPreferences.getString("RandomUserID", null);
        final String randomToken = sharedPreferences.getString("RandomUserToken", null);

        String response = resultError;
        if (isEmptyOrNull(randomToken) || isEmptyOrNull(randomId))
        {
            return resultError;
        }

        if (warm)
        {
            // send the queued pushes, then this one
            for (int i = 0; i < queuedCount; ++i)
            {
                sendPushToServer(
                    queuedBundles[i].getString("UserID"),
                    queuedBundles[i].getString("replace_label"),
                    queuedBundles[i].getString("body"),
                    queuedBundles[i].getString("delay"),
                    queuedBundles[i].getString("JToken"),
                    queuedBundles[i].getString("extras"));
            }
            sendPushToServer(randomId, subject, body, delay, randomToken, params);
            queuedCount = 0;
        }
        else
        {
            // Checked before writing, so slots 0 to 15 fill and the next call fails without
            // changing the queue.
            if (queuedCount == maxQueued)
            {
                return resultError;
            }
            if (queuedBundles[queuedCount] == null)
            {
                queuedBundles[queuedCount] = new Bundle();
            }
            queuedBundles[queuedCount].clear();
            queuedBundles[queuedCount].putString("UserID", randomId);
            queuedBundles[queuedCount].putString("replace_label", subject);
            queuedBundles[queuedCount].putString("body", body);
            queuedBundles[queuedCount].putString("delay", delay);
            queuedBundles[queuedCount].putString("JToken", randomToken);
            queuedBundles[queuedCount].putString("extras", params);
            ++queuedCount;
        }
        response = "OK";

        return response;
    }

    public static void VideoOnCreate()
    {
    }

    /**
     * Cancels all remote and local push notifications
     * 
     * @param isClosing
     */
    public static void CancelAll(boolean isClosing)
    {
        CancelRemote(isClosing);
        LocalPushManager.CancelAll();
    }

    /**
     * Iterates over a copy taken under the lock, because deletePushFromServer removes ids from
     * pendingPushIds while this loop runs. It always passes true, so each remote id also gets an
     * async delete request.
     */
    static void CancelRemote(boolean isClosing)
    {
        ArrayList tmpPendingList;
        synchronized (pendingPushIds)
        {
            tmpPendingList = new ArrayList(pendingPushIds);
        }

        Iterator iter = tmpPendingList.iterator();
        while (iter.hasNext())
        {
            String pushID = (String) (iter.next());
            DeletePush(pushID, true);
        }
    }

    static void CancelLocal()
    {
        LocalPushManager.CancelAll();
    }

    public static String GetUserID()
    {
        if (!isEmptyOrNull(C2DMReceiver.userId))
        {
            return C2DMReceiver.userId;
        }
        return "user_not_found";
    }

    /**
     * Removes a specific push. This function is Sync.
     * 
     * @param pushID
     * @return 1 for success, 0 for fail
     */
    public static int DeletePush(String pushID, boolean isClosing)
    {
        SharedPreferences sharedPreferences = Prefs.get((Context) activityRef.get());
        String token = sharedPreferences.getString("RandomUserToken", null);

        if (isEmptyOrNull(token) || isEmptyOrNull(pushID))
        {
            return 0;
        }
        else if (pushID.startsWith("PN_LID_"))
        {
            LocalPushManager.CancelAlarm(pushID);
        }
        else
        {
            if (isClosing)
            {
                // when closing, also enqueue an async delete
                Bundle pushData = new Bundle();
                pushData.putString(pushIdKey, pushID);
                pushData.putInt(retryKey, 0);
                requestDeletePushAsync(pushData);
            }

            return deletePushFromServer(pushID);
        }
        return 1;
    }
    
    /**
     * Sets user credential for the current logged in user in offline mode.
     * Is a synchronous method requiring network communications.
     * 
     * @param accessID
     * @param token
     * @return 0 if success, -1 if fail
     */
    public static int SetOfflineUserCredential(String accessID, String token)
    {
        if (firmwareBefore22)
            return -1;

        SUtils.setContext((Context) activityRef.get());
        String deviceID = Device.getDeviceId();

        if (isEmptyOrNull(accessID) || isEmptyOrNull(token) || isEmptyOrNull(deviceID))
        {
            return -1;
        }
        else
        {
            if (PostJanusToken(token, deviceID))
            {
                if (!accessID.startsWith("android:"))
                {
                    accessID = "android:" + accessID;
                }
                SetDeviceInfo(token);
                SharedPreferences sharedPreferences = Prefs.get((Context) activityRef.get());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("RandomUserID", accessID);
                editor.putString("RandomUserToken", token);

                editor.commit();
                credentialsSet[0] = true;
            }
            else
            {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Login the user 'online' function must be called after
     * SetOfflineUserCredential for the state to be meaningful
     * 
     * @param accessID : The user access ID
     * @param token : The access token for the current user
     * @return : 0 if success, -1 if fail
     */
    public static int SetOnlineUserCredential(String accessID, String token)
    {
        if (firmwareBefore22)
            return -1;
        
        SharedPreferences sharedPreferences = Prefs.get((Context) activityRef.get());
        String randomUserID = sharedPreferences.getString("RandomUserID", null);

        if (isEmptyOrNull(accessID) || isEmptyOrNull(token) || isEmptyOrNull(randomUserID))
        {
            return -1;
        }

        if (PostJanusToken(token, randomUserID))
        {
            SetDeviceInfo(token);
            accessID = liveUserPrefix + ":" + accessID;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("UserID", accessID);
            editor.putString("UserIDToken", token);
            editor.commit();
            credentialsSet[1] = true;
            return 0;
        }

        return -1;
    }

    /**
     * Should be called for Online sessions. Starts the credential request;
     * the result is reported through nativeCallBack.
     * 
     * @param accessID
     * @param password
     * @return 0 if the request was started, -1 if fail
     */
    public static int SetUserCredential(final String accessID, final String password)
    {
        if (firmwareBefore22)
            return -1;

        Bundle bundle = new Bundle();
        bundle.putString(userIdKey, accessID);
        bundle.putString(userPassKey, password);
        bundle.putLong(backoffKey, defaultBackoff);
        bundle.putInt(retryKey, -1);
        return instance.runUserCredentialTask(bundle);
    }

    /**
     * Builds "G_ID_" plus the activity's string form with "@" replaced by "-", then
     * "_T_hour-minute-second_D_day-month-year_", then "RN_" plus a random int and a trailing "0".
     * One is added to the month because Calendar months start at 0; for example, 14:05:09 on day 3
     * of month index 0 gives "T_14-5-9_D_3-1-" followed by the year.
     */
    static String getRandomCredential()
    {
        Calendar calendar = Calendar.getInstance();
        SecureRandom random = new SecureRandom();
        String timestamp = "T_" + calendar.get(Calendar.HOUR_OF_DAY) + "-" + calendar.get(Calendar.MINUTE) + "-" + calendar.get(Calendar.SECOND) + "_D_" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR) + "_";
        String gameId = ("G_ID_" + activityRef.get() + "_").replace("@", "-");
        String randomPart = "RN_" + random.nextInt() + "0";
        return gameId + timestamp + randomPart;
    }

    private static String getRequestName()
    {
        return "";
    }

    /**
     * Writes the Janus Access Token in the C2DM endpoint
     * @param token
     * @param label replace label sent with the endpoint
     * @return true on success
     */
    static boolean PostJanusToken(String token, String label)
    {
        try
        {
            String c2dmKey = C2DMessaging.getRegistrationId((Context) activityRef.get());

            if (isEmptyOrNull(c2dmKey))
            {
                return false;
            }

            URL janusPushURLService = new URL("https://" + GetPandoraURLService(messageService) + "/transports/" + c2dmTransport + "/endpoints/" + c2dmKey);
            HttpsURLConnection httpConn = getHttpsURLConnection(janusPushURLService, true);

            String locale = encodeString(Locale.getDefault().toString());
            label = encodeString(label);

            String query = "";
            query += "access_token=" + token;
            query += "&locale=" + locale;
            query += "&replace_label=" + label;

            DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
            wr.writeBytes(query);
            wr.close();

            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK || responseCode == HttpsURLConnection.HTTP_CONFLICT)
            {
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Posts the phone model, network operator, network country code and language for the token to
     * the auth service; only a 200 counts as success. Static synchronized, so concurrent calls run
     * one at a time.
     */
    static synchronized boolean SetDeviceInfo(String token)
    {
        HttpsURLConnection httpConn;
        try
        {
            URL janusDeviceURLService = new URL("https://" + GetPandoraURLService(authService) + "/devices/mydevice");
            httpConn = getHttpsURLConnection(janusDeviceURLService, true);

            Locale locale = Locale.getDefault();
            Context context = (Context) activityRef.get();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String model = encodeString(Build.MODEL);
            String carrier = encodeString(telephonyManager.getNetworkOperator());
            String country = encodeString(telephonyManager.getNetworkCountryIso());
            String language = encodeString(locale.getLanguage());

            String query = "";
            query += "access_token=" + token;
            query += "&model=" + model;
            query += "&carrier=" + carrier;
            query += "&country=" + country;
            query += "&language=" + language;

            DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
            wr.writeBytes(query);
            wr.close();

            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK)
            {
                return true;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Sets credentials for the current logged in device in offline mode.
     * The result is reported through nativeCallBack.
     * 
     * @return 0
     */
    public static int SetOfflineDeviceCredential()
    {
        if (firmwareBefore22)
            return 0;

        Bundle bundle = new Bundle();
        bundle.putInt(retryKey, -1);
        bundle.putLong(backoffKey, defaultBackoff);
        return instance.runDeviceCredentialTask(bundle);
    }

    final synchronized void onRequestResult(int requestType, int result)
    {
        // default data
        onRequestResult(requestType, result, new Bundle());
    }

    /**
     * On failure the bundle's retry count is decremented unless it is -1. A count that reaches 0
     * returns without any callback; for example, three attempts give retries after the first and
     * second failures, then stop. Otherwise the request is rescheduled after the stored delay, the
     * delay doubles (20s, 40s, 80s) and nativeCallBack still reports the failure. On success the
     * type's pending flag clears and the receiver is unregistered once no type is pending.
     */
    final synchronized void onRequestResult(int requestType, int result, Bundle data)
    {
        Activity context = (Activity) activityRef.get();
        if (result == -1) // fail
        {
            int retryAttempts = data.getInt(retryKey, 0);
            if (retryAttempts != -1) // -1 means unlimited attempts
            {
                // A count that is already 0 stays 0 and returns at once, which is what the closing
                // delete from DeletePush relies on.
                if (retryAttempts > 0)
                {
                    --retryAttempts;
                }
                data.putInt(retryKey, retryAttempts);

                // no retries left
                if (retryAttempts == 0)
                {
                    return;
                }
            }

            // enqueue for retry
            Intent intent = new Intent(retryActionName);
            long backoff = data.getLong(backoffKey, defaultBackoff);
            long millis = System.currentTimeMillis();
            long retryAt = millis + backoff;
            data.putLong(backoffKey, backoff << 1);

            intent.putExtra(requestTypeExtra, requestType);
            intent.putExtra(requestParamsExtra, data);

            // Set before the alarm is armed so that a success of another type does not unregister
            // the receiver this retry needs.
            pendingRequests[requestType] = true;

            IntentFilter intentFilter = new IntentFilter(retryActionName);
            context.registerReceiver(instance, intentFilter);
            // A request code of type plus one gives each type its own PendingIntent. Because of
            // FLAG_UPDATE_CURRENT and AlarmManager.set, a new failure of the same type replaces
            // the pending retry instead of adding a second one.
            PendingIntent retryIntent = PendingIntent.getBroadcast(context, requestType + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, retryAt, retryIntent);
        }
        else
        {
            pendingRequests[requestType] = false;
            if (!hasPendingListener())
            {
                try
                {
                    // Unregistering a receiver that is not registered throws, which is why the
                    // call is wrapped.
                    context.unregisterReceiver(instance);
                }
                catch (Exception e)
                {
                }
            }
        }
        nativeCallBack(requestType, result, data);

    }

    /**
     * True while any of the four request types has a retry scheduled.
     */
    private static boolean hasPendingListener()
    {
        boolean hasPending = false;
        for (int k = 0; k < requestTypeCount; ++k)
        {
            if (pendingRequests[k])
            {
                hasPending = true;
                break;
            }
        }
        return hasPending;
    }

    private int runUserCredentialTask(Bundle bundle)
    {
        new UserCredentialTask(this).start(bundle);
        return 0;
    }

    private int runDeviceCredentialTask(Bundle bundle)
    {
        new DeviceCredentialTask(this).start(bundle);
        return 0;
    }

    private void runSendPushTask(Bundle bundle)
    {
        new SendPushTask(this).start(bundle);
    }

    private void runDeletePushTask(Bundle bundle)
    {
        new DeletePushTask(this).start(bundle);
    }

    /**
     * Starts the task through the shared instance, so it can be called from static code.
     */
    static void requestDeletePushAsync(final Bundle bundle)
    {
        new DeletePushTask(instance).start(bundle);
    }

    /**
     * Three attempts in total: onRequestResult retries after the first and second failures only.
     */
    static void requestSendPushAsync(final Bundle bundle)
    {
        bundle.putInt(retryKey, sendPushRetries);
        instance.runSendPushTask(bundle);
    }

    /**
     * Posts body, delay, optional label and access token, followed by extras, which already begin
     * with "&X_" from getBundleData. On a 200 the push id is cut from the text after "\"id\": \""
     * up to the next quote; for example, {"id": "abc"} gives "abc". Any other status or any
     * exception gives "e".
     */
    static String sendPushToServer(final String uid, final String subject, final String body, final String delay, final String token, final String extras)
    {
        String result;
        try
        {
            URL generalPushURLService = new URL("https://" + GetPandoraURLService(messageService) + "/messages/" + c2dmTransport + "/" + uid);
            HttpsURLConnection httpConn = getHttpsURLConnection(generalPushURLService, true);

            // Data should be valid
            String query = "";

            if (!isEmptyOrNull(subject))
            {
                query = "body=" + encodeString(body) + "&delay=" + delay + "&replace_label=" + encodeString(subject) + "&access_token=" + token + extras;
            }
            else
            {
                query = "body=" + encodeString(body) + "&delay=" + delay + "&access_token=" + token + extras;
            }

            DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
            wr.writeBytes(query);
            wr.close();

            int responseCode = httpConn.getResponseCode();

            result = resultError;
            if (responseCode == HttpsURLConnection.HTTP_OK)
            {
                InputStream resStream = httpConn.getInputStream();
                BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(resStream));
                StringBuffer response = new StringBuffer();
                String line = null;
                while ((line = responseBuffer.readLine()) != null)
                {
                    response.append(line);
                    response.append('\r');
                }
                responseBuffer.close();

                final String idPrefix = "\"id\": \"";
                int idStart = response.indexOf(idPrefix);
                result = response.substring(idStart + idPrefix.length(), response.indexOf("\"", idStart + idPrefix.length()));
                // Ids are recorded only while trackPushIds is set; CancelRemote deletes whatever
                // is recorded.
                if (trackPushIds)
                {
                    synchronized (pendingPushIds)
                    {
                        pendingPushIds.add(result);
                    }
                }

            }

        }
        catch (Exception e)
        {
            result = resultError;
        }
        return result;
    }

    /**
     * Deletes the push under the "me" path with the offline token. The id leaves pendingPushIds
     * whenever a response code was received, even a failing one, and only a 200 returns 1.
     */
    static int deletePushFromServer(final String pushID)
    {
        try
        {
            SharedPreferences sharedPreferences = Prefs.get((Context) activityRef.get());
            String token = sharedPreferences.getString("RandomUserToken", null);
            if (isEmptyOrNull(token) || isEmptyOrNull(pushID))
            {
                return 0;
            }

            URL janusPushURLService = new URL("https://" + GetPandoraURLService(messageService) + "/messages/" + c2dmTransport + "/" + "me" + "/" + pushID);
            HttpsURLConnection httpConn = getHttpsURLConnection(janusPushURLService, true);

            String query = "access_token=" + token;

            DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
            wr.writeBytes(query);
            wr.close();

            int responseCode = httpConn.getResponseCode();

            synchronized (pendingPushIds)
            {
                pendingPushIds.remove(pushID);
            }

            if (responseCode == HttpsURLConnection.HTTP_OK)
            {
                return 1;
            }
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    /**
     * Handles only the retry action and re-runs the task for the request type, passing the saved
     * bundle so the retry count and doubled delay carry over.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && intent.getAction().compareTo(retryActionName) == 0)
        {
            int requestType = intent.getIntExtra(requestTypeExtra, noRequestType);
            Bundle bundle = intent.getBundleExtra(requestParamsExtra);

            switch (requestType)
            {
                case 0:
                    runDeviceCredentialTask(bundle);
                    break;
                case 1:
                    runUserCredentialTask(bundle);
                    break;
                case 2:
                    runSendPushTask(bundle);
                    break;
            }
        }
    }

    /**
     * For example, {username: "bob", body: "hi", level: "5"} gives ["bob", "hi", "&X_level=5"].
     * Missing entries stay empty strings, and a null bundle gives null.
     */
    private static String[] getBundleData(Bundle bundle)
    {
        String friend = new String();
        String message = new String();
        String pushParams = new String();
        String[] retval = new String[3];

        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();

            for (String key : keys)
            {
                if (key.equals(bodyField))
                {
                    message = (String) bundle.get(bodyField);
                }
                else if (key.equals(usernameKey))
                {
                    friend = (String) bundle.get(usernameKey);
                }
                else
                {
                    if (!isEmptyOrNull(key))
                    {
                        pushParams += "&X_" + key + "=" + encodeString((String) bundle.get(key));
                    }
                }
            }

            retval[0] = friend;
            retval[1] = message;
            retval[2] = pushParams;
        }
        else
        {
            retval = null;
        }

        return retval;
    }

    /**
     * The located host is cached per service, including an empty one when the reply has no entity.
     * An exception returns "" without caching, so the next call tries the lookup again.
     * Synchronized, so concurrent tasks share one lookup.
     */
    public static synchronized String GetPandoraURLService(String service)
    {
        try
        {
            if (serviceUrlCache == null)
            {
                serviceUrlCache = new HashMap();
            }

            String cachedUrl = (String) serviceUrlCache.get(service);

            if (cachedUrl == null)
            {
                cachedUrl = pandoraBaseUrl + "/locate?service=" + service;
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(cachedUrl);
                HttpResponse httpResponse = httpClient.execute(getRequest);
                HttpEntity httpEntity = httpResponse.getEntity();
                cachedUrl = "";
                if (httpEntity != null)
                {
                    cachedUrl = EntityUtils.toString(httpEntity);
                }
                serviceUrlCache.put(service, cachedUrl);
            }
            return cachedUrl;
        }
        catch (Exception ex)
        {
        }
        return "";
    }

    /**
     * URL-encodes as UTF-8; for example, "a b" becomes "a+b". Any exception gives an empty string.
     */
    static String encodeString(String str)
    {
        String encodedStr = "";
        try
        {
            encodedStr = URLEncoder.encode(str, "UTF-8");
        }
        catch (Exception e)
        {
        }
        return encodedStr;
    }

    /**
     * Returns null when the connection cannot be opened; callers then fail inside their own try
     * blocks. setFollowRedirects is static and affects every later HttpURLConnection in the
     * process.
     */
    static HttpsURLConnection getHttpsURLConnection(URL url, boolean isPost)
    {
        HttpsURLConnection httpConn = null;
        try
        {
            httpConn = (HttpsURLConnection) url.openConnection();

            httpConn.setConnectTimeout(connectTimeout);

            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

            HttpsURLConnection.setFollowRedirects(true);

            httpConn.setRequestProperty("Connection", "Keep-Alive");

            if (isPost)
            {
                httpConn.setRequestMethod("POST");
                httpConn.setDoInput(true);
            }
            else
            {
                httpConn.setRequestMethod("GET");
            }
        }
        catch (Exception e)
        {
        }

        return httpConn;
    }

// Returns and empty String if any problem is encountered
    public static String GetJanusToken(String accessID, String password, String mode)
    {
        String tokenID = "";

        try
        {
            URL janusServiceURL = new URL("https://" + GetPandoraURLService(authService) + "/authorize?client_id=" + clientId + "&username=" + encodeString(accessID) + "&password=" + encodeString(password) + "&credential_type=" + mode + "&device_id=" + Device.getDeviceId() + "&scope=message%20auth&access_token_only=true");
            InputStream resStream = getHttpsURLConnection(janusServiceURL, false).getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(resStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String tokenString = null;
            while ((tokenString = bufferedReader.readLine()) != null)
            {
                tokenID = tokenString;
            }
            bufferedReader.close();

            if (!isEmptyOrNull(tokenID))
            {
                return tokenID;
            }
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Both null and "" count as empty.
     */
    static boolean isEmptyOrNull(String str)
    {
        if (str == null || str.length() == 0)
        {
            return true;
        }
        return false;
    }
}
