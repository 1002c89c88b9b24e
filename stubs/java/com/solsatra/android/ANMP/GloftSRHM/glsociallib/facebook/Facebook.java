/*
 * Small stand-in for the Facebook Android SDK class Facebook, which this project does not ship.
 * Only the members the game calls: the session token, the login dialog and a login result handed
 * back to the activity, other dialogs, Graph/REST requests over HTTP and logout. The service addresses are settings (System
 * properties facebook.graph, facebook.rest, facebook.dialog, or the static fields) so tests and
 * runs point them at this machine.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Facebook {
    public static String graphUrl = System.getProperty("facebook.graph", "http://127.0.0.1:8080/graph/");
    public static String restUrl = System.getProperty("facebook.rest", "http://127.0.0.1:8080/rest");
    public static String dialogUrl = System.getProperty("facebook.dialog", "http://127.0.0.1:8080/dialog/");
    public static final String REDIRECT_URI = "gamefb://done";
    public static final String CANCEL_URI = "gamefb://cancel";
    /** Request code of a login whose result comes back through the activity. */
    public static final int AUTH_ACTIVITY_CODE = 251;

    private final String appId;
    private String accessToken;
    private long accessExpires;
    private DialogListener authListener;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** Opens the login dialog; its redirect, or a login result handed to authorizeCallback, ends it. */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        authListener = new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                setAccessToken(values.getString("access_token"));
                String expiresIn = values.getString("expires_in");
                setAccessExpires(expiresIn == null || expiresIn.equals("0") ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
                listener.onComplete(values);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onDialogError(FacebookDialogError e) {
                listener.onDialogError(e);
            }

            @Override
            public void onFacebookError(FacebookError e) {
                listener.onFacebookError(e);
            }
        };
        Bundle params = new Bundle();
        params.putString("scope", TextUtils.join(",", permissions));
        dialog(activity, "oauth", params, authListener);
    }

    /** Hands a login result (single sign-on) to the listener given to authorize. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_ACTIVITY_CODE || authListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            deliver(data.getExtras(), authListener);
        } else if (data != null) {
            authListener.onDialogError(new FacebookDialogError(data.getStringExtra("error"), data.getIntExtra("error_code", -1), data.getStringExtra("failing_url")));
        } else {
            authListener.onCancel();
        }
    }

    /** Shows the service's dialog page for the action; its redirect ends in the listener. */
    public void dialog(Context context, String action, Bundle params, DialogListener listener) {
        params.putString("redirect_uri", REDIRECT_URI);
        params.putString("client_id", appId);
        if (isSessionValid()) {
            params.putString("access_token", accessToken);
        }
        new FbDialog(context, dialogUrl + action + "?" + encodeUrl(params), listener).show();
    }

    /** A Graph request for graphPath, or an old REST call (params "method") when graphPath is null. */
    public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
        if (isSessionValid()) {
            params.putString("access_token", accessToken);
        }
        String url = graphPath == null ? restUrl : graphUrl + graphPath;
        String query = encodeUrl(params);
        HttpURLConnection conn = (HttpURLConnection) new URL(httpMethod.equals("GET") ? url + "?" + query : url).openConnection();
        conn.setRequestMethod(httpMethod);
        if (!httpMethod.equals("GET")) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(query.getBytes("UTF-8"));
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Expires the session at the service and forgets the token, whether or not the service answers; returns its answer. */
    public String logout(Context context) throws IOException {
        Bundle params = new Bundle();
        params.putString("method", "auth.expireSession");
        try {
            return request(null, params, "GET");
        } finally {
            setAccessToken(null);
            setAccessExpires(0);
        }
    }

    /** A redirect's values: no error completes; access denied cancels; any other error fails. */
    static void deliver(Bundle values, DialogListener listener) {
        String error = values.getString("error");
        if (error == null) {
            listener.onComplete(values);
        } else if (error.equals("access_denied")) {
            listener.onCancel();
        } else {
            listener.onFacebookError(new FacebookError(error));
        }
    }

    static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        String[] parts = url.split("[?#]", 2);
        if (parts.length > 1) {
            for (String pair : parts[1].split("[&#]")) {
                String[] kv = pair.split("=", 2);
                values.putString(Uri.decode(kv[0]), kv.length > 1 ? Uri.decode(kv[1]) : "");
            }
        }
        return values;
    }

    private static String encodeUrl(Bundle params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(Uri.encode(key)).append('=').append(Uri.encode(params.getString(key)));
        }
        return sb.toString();
    }
}
