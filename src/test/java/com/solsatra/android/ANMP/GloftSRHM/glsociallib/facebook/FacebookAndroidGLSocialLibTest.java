/*
 * Tests FacebookAndroidGLSocialLib against a local HttpServer that setUp puts behind Facebook's
 * static graph, rest and dialog URLs. setUp also saves the token "tok" in the library's
 * preferences and builds a library instance, which the tests then drive through its static entry
 * points. The server records every request as method, URI and body, and answers each with the
 * current answer string. Outcomes are read from EngineLog, where each engine callback is one
 * newline-ended line. Dialog tests skip real pages and pass redirect URLs straight to the latest
 * FbDialog's WebViewClient.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebViewClient;

import com.solsatra.android.ANMP.GloftSRHM.EngineLog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each outcome is read from what reached the engine (EngineLog). */
@RunWith(RobolectricTestRunner.class)
public class FacebookAndroidGLSocialLibTest {
    /**
     * Each expected engine line ends in a newline, so repeat and concatenation build exact
     * multi-call logs.
     */
    private static final String FB = "engine: FacebookAndroidGLSocialLib.", FAIL = FB + "nativeOnFBFailWithError()\n";
    private static final String DONE = FB + "nativeOnFBDialogDidComplete()\n", NOT_DONE = FB + "nativeOnFBDialogDidNotComplete()\n";
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because tests change it between calls while the handler thread reads it; by default
     * every request receives {"id":"7"}.
     */
    private volatile String answer = "{\"id\":\"7\"}";
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is logged as "METHOD URI BODY", so the space before the body separates
            // the URI from any posted form data.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] out = answer.getBytes(UTF_8);
            // The length passed is the exact size of the body, so the client reads a complete,
            // fixed-length reply.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Facebook.graphUrl = base + "graph/";
        Facebook.restUrl = base + "rest";
        Facebook.dialogUrl = base + "dialog/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is saved before construction because a new instance picks up the saved token,
        // as the login test checks.
        prefs().edit().putString("access_token", "tok").commit();
        new FacebookAndroidGLSocialLib(activity, activity);
        // Clearing after construction keeps any output from setUp out of the tests' logs.
        EngineLog.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(FacebookAndroidGLSocialLib.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about 5 s) and returns the final result instead of
     * failing, so callers decide what to assert.
     */
    private static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
        }
        return done.call();
    }

    /** Runs each engine call in turn, waits for the engine to hear back from its request thread, and returns all it heard. */
    private String engine(Runnable... calls) throws Exception {
        EngineLog.clear();
        // Waiting for n+1 lines before the next call keeps replies in call order. A call that
        // never reports just times out and leaves its line missing.
        for (int n = 0; n < calls.length; n++) {
            calls[n].run();
            final int heard = n + 1;
            await(() -> EngineLog.read().chars().filter(c -> c == '\n').count() >= heard);
        }
        return EngineLog.read();
    }

    private Runnable[] requestCalls() {
        // GetFriendsInGame comes last on purpose: the parsing test copies only the first five
        // entries.
        return new Runnable[] {FacebookAndroidGLSocialLib::GetMyInfo, FacebookAndroidGLSocialLib::GetFriends,
                () -> FacebookAndroidGLSocialLib.GetPicture("7"), () -> FacebookAndroidGLSocialLib.GetUserData("7"),
                () -> FacebookAndroidGLSocialLib.PostToFriendsWall("7", "hi"), FacebookAndroidGLSocialLib::GetFriendsInGame};
    }

    private FbDialog redirect(String url) {
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        // Calling shouldOverrideUrlLoading directly acts as though the dialog's web view had been
        // sent to url.
        shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, url);
        return dialog;
    }

    @Test
    public void loginRedirectWithTokenSavesItAndCompletes() throws Exception {
        prefs().edit().clear().commit();
        FacebookAndroidGLSocialLib.StartLogin();
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Facebook.dialogUrl + "oauth?") && url.contains("redirect_uri=gamefb%3A%2F%2Fdone"));
        // The token arrives in the fragment, percent-encoded ("new%20tok" becomes "new tok").
        // expires_in of 3600 seconds must give a saved expiry later than now.
        redirect("gamefb://done#access_token=new%20tok&expires_in=3600");
        assertFalse(dialog.isShowing());
        assertEquals("new tok", prefs().getString("access_token", null));
        assertTrue(prefs().getLong("expires", 0) > System.currentTimeMillis());
        assertEquals(DONE, EngineLog.read());
        // A fresh instance must pick up the token saved by the redirect.
        new FacebookAndroidGLSocialLib(activity, activity);
        assertEquals("new tok", FacebookAndroidGLSocialLib.instance.facebook.getAccessToken());
    }

    @Test
    public void loginCancelOrErrorDoesNotCompleteAndSsoResultIsHandedOn() throws Exception {
        prefs().edit().clear().commit();
        // A denied, cancelled or scope-error redirect must each close the dialog and report
        // not-done, giving three of the five NOT_DONE lines.
        String[] redirects = {"gamefb://done?error=access_denied", "gamefb://cancel", "gamefb://done?error=invalid_scope"};
        for (String url : redirects) {
            FacebookAndroidGLSocialLib.Login();
            assertFalse(redirect(url).isShowing());
        }
        FacebookAndroidGLSocialLib.Login();
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
        // A load error (code -2) and then an explicit cancel give the fourth and fifth NOT_DONE.
        client.onReceivedError(dialog.webView, -2, "offline", Facebook.dialogUrl);
        FacebookAndroidGLSocialLib.Login();
        ((FbDialog) ShadowDialog.getLatestDialog()).cancel();
        ShadowLooper.idleMainLooper();
        // Game hands on every activity result; only the sign-on code counts.
        FacebookAndroidGLSocialLib.AuthorizeSSOCallback(1, Activity.RESULT_OK, new Intent().putExtra("access_token", "other"));
        // A result with a request code other than Facebook.AUTH_ACTIVITY_CODE must not save its
        // token.
        assertFalse(prefs().contains("access_token"));
        FacebookAndroidGLSocialLib.AuthorizeSSOCallback(Facebook.AUTH_ACTIVITY_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "sso"));
        assertEquals("sso", prefs().getString("access_token", null));
        // The only DONE comes from the sign-on result, after all five not-done outcomes.
        assertEquals(NOT_DONE.repeat(5) + DONE, EngineLog.read());
    }

    @Test
    public void graphRequestsSendTokenAndHandBodyToEngine() throws Exception {
        // The raw reply body is passed to the engine inside nativeOnFBDataLoad, once for each of
        // the six calls.
        assertEquals((FB + "nativeOnFBDataLoad(\"" + answer + "\")\n").repeat(6), engine(requestCalls()));
        String[] expected = {"GET /graph/me?", "GET /graph/me/friends?", "GET /graph/7?", "GET /graph/7?", "POST /graph/7/feed ", "GET /rest?"};
        // GetPicture must ask for fields=picture, PostToFriendsWall must post message=hi in its
        // body, and GetFriendsInGame must call the rest method friends.getAppUsers. Every request
        // must carry the saved token.
        String[] params = {"", "", "fields=picture", "", "message=hi", "method=friends.getAppUsers"};
        for (int i = 0; i < expected.length; i++) {
            String request = requests.get(i);
            assertTrue(request, request.startsWith(expected[i]) && request.contains(params[i]) && request.contains("access_token=tok"));
        }
    }

    @Test
    public void graphErrorsMalformedJsonAndUnreachableServerFail() throws Exception {
        Runnable[] parsing = java.util.Arrays.copyOf(requestCalls(), 5);
        // An error object, truncated JSON and the bare literal false must each make all five graph
        // calls report failure.
        answer = "{\"error\":{\"message\":\"bad\"}}";
        assertEquals(FAIL.repeat(5), engine(parsing));
        answer = "{\"id\":";
        assertEquals(FAIL.repeat(5), engine(parsing));
        answer = "false";
        assertEquals(FAIL.repeat(5), engine(parsing));
        // Nothing listens on port 1, so the connection fails and all six calls, including the rest
        // one, report failure.
        Facebook.graphUrl = "http://127.0.0.1:1/";
        Facebook.restUrl = "http://127.0.0.1:1/rest";
        assertEquals(FAIL.repeat(6), engine(requestCalls()));
    }

    @Test
    public void wallPostDialogCompletesOrNot() throws Exception {
        FacebookAndroidGLSocialLib.PostToWall("Name", "Text", "http://example.invalid/");
        FbDialog dialog = (FbDialog) ShadowDialog.getLatestDialog();
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        // The feed dialog URL must carry the post's name and the saved token.
        assertTrue(url, url.startsWith(Facebook.dialogUrl + "feed?") && url.contains("name=Name") && url.contains("access_token=tok"));
        // A post_id redirect completes and closes the dialog; both error redirects below must
        // report not-done.
        assertFalse(redirect("gamefb://done?post_id=7_1").isShowing());
        FacebookAndroidGLSocialLib.PostToWall("Name", "Text", "http://example.invalid/");
        redirect("gamefb://done?error=access_denied");
        FacebookAndroidGLSocialLib.PostToWall("Name", "Text", "http://example.invalid/");
        redirect("gamefb://done?error=server_error");
        assertEquals(DONE + NOT_DONE + NOT_DONE, EngineLog.read());
    }

    @Test
    public void logoutClearsSavedAuthEvenWhenServerIsUnreachable() throws Exception {
        FacebookAndroidGLSocialLib.Logout();
        // Logout is awaited rather than checked at once, because it clears the token off the
        // caller's thread. Afterwards the token must be gone from memory and preferences.
        assertTrue(await(() -> FacebookAndroidGLSocialLib.instance.facebook.getAccessToken() == null));
        assertFalse(prefs().contains("access_token"));
        // Logout must send auth.expireSession with the old token to the rest URL.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /rest?") && requests.get(0).contains("method=auth.expireSession") && requests.get(0).contains("access_token=tok"));
        prefs().edit().putString("access_token", "tok").commit();
        new FacebookAndroidGLSocialLib(activity, activity);
        // With the rest server unreachable, logout must still clear the saved and in-memory token.
        Facebook.restUrl = "http://127.0.0.1:1/rest";
        FacebookAndroidGLSocialLib.Logout();
        assertTrue(await(() -> !prefs().contains("access_token") && FacebookAndroidGLSocialLib.instance.facebook.getAccessToken() == null));
        requests.clear();
        engine(FacebookAndroidGLSocialLib::GetMyInfo);
        // After logout, requests must no longer carry an access_token.
        assertFalse(requests.get(0), requests.get(0).contains("access_token"));
    }
}
