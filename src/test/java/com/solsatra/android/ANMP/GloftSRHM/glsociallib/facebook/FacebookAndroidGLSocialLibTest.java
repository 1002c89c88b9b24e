package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The engine's natives only print, so each outcome is read from the listener's log line. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAndroidGLSocialLibTest {
    private static final String TAG = "FacebookAndroidGLSocialLib";
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
    private volatile String answer = "{\"id\":\"7\"}";
    private Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] out = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Facebook.GRAPH_BASE_URL = base + "graph/";
        Facebook.RESTSERVER_URL = base + "restserver.php";
        Facebook.DIALOG_BASE_URL = base + "dialog/";
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().putString("access_token", "tok").commit();
        new FacebookAndroidGLSocialLib(activity, activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(FacebookAndroidGLSocialLib.PREFS, Context.MODE_PRIVATE);
    }

    private List<String> logs(int type) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            if (item.type == type) {
                found.add(item.msg);
            }
        }
        return found;
    }

    private void awaitLog(String part) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
                if (item.msg.contains(part)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no log " + part + " in " + ShadowLog.getLogsForTag(TAG));
    }

    /** Runs each engine call, waits for its request thread to end, and returns the warnings. */
    private List<String> runAll(Runnable... calls) throws InterruptedException {
        ShadowLog.clear();
        for (Runnable call : calls) {
            call.run();
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof GraphRequestThread)) {
                Thread.sleep(10);
            }
        }
        assertTrue(uncaught.toString(), uncaught.isEmpty());
        return logs(Log.WARN);
    }

    private Runnable[] requestCalls() {
        return new Runnable[] {FacebookAndroidGLSocialLib::GetMyInfo, FacebookAndroidGLSocialLib::GetFriends,
                () -> FacebookAndroidGLSocialLib.GetPicture("7"), () -> FacebookAndroidGLSocialLib.GetUserData("7"),
                () -> FacebookAndroidGLSocialLib.PostToFriendsWall("7", "hi"), FacebookAndroidGLSocialLib::GetFriendsInGame};
    }

    private FbDialog redirect(String url) {
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, url);
        return dialog;
    }

    @Test
    public void loginRedirectWithTokenSavesItAndCompletes() {
        prefs().edit().clear().commit();
        FacebookAndroidGLSocialLib.Login();
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Facebook.DIALOG_BASE_URL + "oauth?") && url.contains("redirect_uri=fbconnect%3A%2F%2Fsuccess"));
        redirect("fbconnect://success#access_token=new%20tok&expires_in=3600");
        assertFalse(dialog.isShowing());
        assertEquals("new tok", prefs().getString("access_token", null));
        assertTrue(prefs().getLong("expires", 0) > System.currentTimeMillis());
        assertTrue(logs(Log.INFO).contains("Authorization saved."));
        new FacebookAndroidGLSocialLib(activity, activity);
        assertEquals("new tok", FacebookAndroidGLSocialLib.instance.facebook.getAccessToken());
    }

    @Test
    public void loginCancelOrErrorDoesNotCompleteAndSsoResultIsHandedOn() {
        prefs().edit().clear().commit();
        FacebookAndroidGLSocialLib.AuthorizeSSOCallback(Facebook.AUTH_ACTIVITY_CODE, Activity.RESULT_OK, new Intent());
        String[] redirects = {"fbconnect://success?error=access_denied", "fbconnect://cancel", "fbconnect://success?error_type=OAuthException"};
        for (String url : redirects) {
            FacebookAndroidGLSocialLib.Login();
            assertFalse(redirect(url).isShowing());
        }
        FacebookAndroidGLSocialLib.Login();
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
        client.onReceivedError(dialog.webView, -2, "offline", Facebook.DIALOG_BASE_URL);
        FacebookAndroidGLSocialLib.Login();
        ((FbDialog) ShadowDialog.getLatestDialog()).cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(3, Collections.frequency(logs(Log.INFO), "User Canceled Authorization"));
        assertEquals(2, logs(Log.WARN).size());
        assertFalse(prefs().contains("access_token"));
        // Game hands on every activity result; only the sign-on code counts.
        FacebookAndroidGLSocialLib.AuthorizeSSOCallback(1, Activity.RESULT_OK, new Intent().putExtra("access_token", "other"));
        assertFalse(prefs().contains("access_token"));
        FacebookAndroidGLSocialLib.AuthorizeSSOCallback(Facebook.AUTH_ACTIVITY_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "sso"));
        assertEquals("sso", prefs().getString("access_token", null));
    }

    @Test
    public void graphRequestsSendTokenAndHandBodyToEngine() throws Exception {
        assertTrue(runAll(requestCalls()).isEmpty());
        assertEquals(Collections.nCopies(6, "Received Response = " + answer), logs(Log.INFO));
        String[] expected = {"GET /graph/me?", "GET /graph/me/friends?", "GET /graph/7?", "GET /graph/7?", "POST /graph/7/feed ", "GET /restserver.php?"};
        String[] params = {"format=json", "format=json", "fields=picture", "format=json", "message=hi", "method=friends.getAppUsers"};
        for (int i = 0; i < expected.length; i++) {
            String request = requests.get(i);
            assertTrue(request, request.startsWith(expected[i]) && request.contains(params[i]) && request.contains("access_token=tok"));
        }
    }

    @Test
    public void graphErrorsMalformedJsonAndUnreachableServerFail() throws Exception {
        Runnable[] parsing = java.util.Arrays.copyOf(requestCalls(), 5);
        answer = "{\"error\":{\"message\":\"bad\"}}";
        List<String> warnings = runAll(parsing);
        assertEquals(warnings.toString(), 5, warnings.stream().filter(w -> w.contains("Request: {\"message\":\"bad\"}")).count());
        answer = "{\"id\":";
        warnings = runAll(parsing);
        assertEquals(warnings.toString(), 5, warnings.stream().filter(w -> w.startsWith("Error when tokenizing")).count());
        Facebook.GRAPH_BASE_URL = "http://127.0.0.1:1/";
        Facebook.RESTSERVER_URL = "http://127.0.0.1:1/restserver.php";
        warnings = runAll(requestCalls());
        assertEquals(warnings.toString(), 6, warnings.stream().filter(w -> w.startsWith("IOException in")).count());
    }

    @Test
    public void wallPostDialogCompletesOrNot() {
        FacebookAndroidGLSocialLib.PostToWall("Name", "Text", "http://example.invalid/");
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Facebook.DIALOG_BASE_URL + "feed?") && url.contains("name=Name") && url.contains("access_token=tok"));
        assertFalse(redirect("fbconnect://success?post_id=7_1").isShowing());
        FacebookAndroidGLSocialLib.PostToWall("Name", "Text", "http://example.invalid/");
        redirect("fbconnect://success?error=access_denied");
        FacebookAndroidGLSocialLib.PostToWall("Name", "Text", "http://example.invalid/");
        redirect("fbconnect://success?error=server_error");
        List<String> info = logs(Log.INFO);
        assertTrue(info.toString(), info.contains("PostToWall successful.") && info.contains("User Canceled PostToWall"));
        assertTrue(logs(Log.WARN).get(0).startsWith("FacebookError while PostToWall"));
    }

    @Test
    public void logoutClearsSavedAuthEvenWhenServerIsUnreachable() throws Exception {
        FacebookAndroidGLSocialLib.Logout();
        awaitLog("Logged out successfully");
        assertFalse(prefs().contains("access_token"));
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /restserver.php?") && requests.get(0).contains("method=auth.expireSession") && requests.get(0).contains("access_token=tok"));
        assertNull(FacebookAndroidGLSocialLib.instance.facebook.getAccessToken());
        prefs().edit().putString("access_token", "tok").commit();
        new FacebookAndroidGLSocialLib(activity, activity);
        Facebook.RESTSERVER_URL = "http://127.0.0.1:1/restserver.php";
        ShadowLog.clear();
        FacebookAndroidGLSocialLib.Logout();
        awaitLog("Logged out successfully");
        assertFalse(prefs().contains("access_token"));
    }
}
