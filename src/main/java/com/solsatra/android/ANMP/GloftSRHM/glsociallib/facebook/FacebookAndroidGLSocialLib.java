/*
 * Links the game engine to the Facebook SDK. The constructor must run before any static method,
 * since it sets the static instance they all use, builds the graph requester and restores the
 * saved token and expiry. Login dialogs and feed dialogs are posted to the UI thread. Graph and
 * REST requests go through the requester, with one listener for each kind of result. SaveAuth and
 * ClearAuth write or wipe the saved authorization.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The engine's way into the social network. The engine calls the static methods below from its
 * own thread; each starts one request or dialog, and the listeners report back through the
 * natives. The authorization is kept in shared preferences and restored when the lib is created.
 */
public class FacebookAndroidGLSocialLib {
    static {
        System.loadLibrary("game");
    }

    // The game's application id is not part of this project.
    private static final String APP_ID = "0";
    private static final String[] PERMISSIONS = {"publish_stream", "offline_access"};
    /**
     * Name of the preferences file that holds the token and expiry; ClearAuth empties the whole
     * file.
     */
    static final String PREFS = "fb_auth";

    static FacebookAndroidGLSocialLib instance;
    Facebook facebook;
    Context context;
    private Activity activity;
    private GraphRequester requester;

    public FacebookAndroidGLSocialLib(Activity activity, Context context) {
        // Each new lib replaces the static instance, so the static calls reach the last one made.
        instance = this;
        this.activity = activity;
        this.context = context;
        this.facebook = new Facebook(APP_ID);
        this.requester = new GraphRequester(this.facebook);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.facebook.setAccessToken(prefs.getString("access_token", null));
        // With nothing saved, the token is null and the expiry is 0.
        this.facebook.setAccessExpires(prefs.getLong("expires", 0));
    }

    public static native void nativeOnFBFailWithError();

    public static native void nativeOnFBDataLoad(String data);

    public static native void nativeOnFBDialogDidComplete();

    public static native void nativeOnFBDialogDidNotComplete();

    /**
     * Returns commit's result, so true only once both values are written to storage.
     */
    public static boolean SaveAuth() {
        return instance.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("access_token", instance.facebook.getAccessToken())
                .putLong("expires", instance.facebook.getAccessExpires()).commit();
    }

    public static void ClearAuth() {
        instance.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Hands the result of the single sign-on activity to the SDK so it can finish the
     * authorization started by Login.
     */
    public static void AuthorizeSSOCallback(int requestCode, int resultCode, Intent data) {
        instance.facebook.authorizeCallback(requestCode, resultCode, data);
    }

    // Opens the login dialog; must run on the UI thread.
    public static void Login() {
        instance.facebook.authorize(instance.activity, PERMISSIONS, new AuthorizeDialogListener());
    }

    public static void StartLogin() {
        // The engine calls this from its own thread, so the login is posted to the UI thread.
        instance.activity.runOnUiThread(new LoginRunnable());
    }

    public static void Logout() {
        // Runs on a thread of its own, so neither the caller nor the UI thread waits for it.
        new Thread(new LogoutRunnable()).start();
    }

    public static void GetMyInfo() {
        instance.requester.request("me", new Bundle(), new MyInfoListener(), null);
    }

    public static void GetFriends() {
        instance.requester.request("me/friends", new Bundle(), new FriendsListener(), null);
    }

    public static void GetFriendsInGame() {
        Bundle params = new Bundle();
        params.putString("method", "friends.getAppUsers");
        // Calls the old REST method by name in the parameters instead of a graph path.
        instance.requester.request(params, new FriendsInGameListener(), null);
    }

    public static void GetPicture(String userId) {
        Bundle params = new Bundle();
        params.putString("fields", "picture");
        // Asks only for the picture field of the given user.
        instance.requester.request(userId, params, new PictureListener(), null);
    }

    public static void GetUserData(String userId) {
        instance.requester.request(userId, new Bundle(), new UserDataListener(), null);
    }

    public static void PostToFriendsWall(String friendId, String message) {
        Bundle params = new Bundle();
        params.putString("message", message);
        // Posts the message to the friend's feed, with the message as the only parameter.
        instance.requester.executeAsync(friendId + "/feed", params, "POST", new PostToFriendsWallListener(), null);
    }

    public static void PostToWall(final String name, final String description, final String link) {
        // The feed dialog shows UI, so it is built on the UI thread, and the final arguments are
        // captured by the runnable.
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("name", name);
                params.putString("description", description);
                params.putString("link", link);
                instance.facebook.dialog(instance.activity, "feed", params, new PostToWallDialogListener());
            }
        });
    }
}
