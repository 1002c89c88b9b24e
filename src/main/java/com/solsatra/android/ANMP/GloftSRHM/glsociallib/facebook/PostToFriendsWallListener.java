/*
 * Validates a request's reply before reporting it to native code: the text is parsed as a JSON
 * object, an "error" key turns it into a failure, and otherwise the unchanged text is passed to
 * nativeOnFBDataLoad. Malformed JSON and every I/O or service failure are logged and reported
 * through nativeOnFBFailWithError. Each path ends in exactly one of the two native calls.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class PostToFriendsWallListener implements RequestListener {
    PostToFriendsWallListener() {
    }

    @Override
    public final void onResponse(String response) {
        Log.i("FacebookAndroidGLSocialLib", "Received Response = " + response);
        JSONObject jSONObject;
        try {
            // The whole response must be one JSON object; anything else throws JSONException.
            jSONObject = new JSONObject(response);
            if (jSONObject.has("error")) {
                Log.w("FacebookAndroidGLSocialLib", "Error in PostToFriendsWall Request: " + jSONObject.getString("error"));
                // Returning here means an error reply is never also delivered as data.
                FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
                return;
            }
            // Forwarding the original string rather than the parsed object keeps native code's
            // input identical to what was checked.
            FacebookAndroidGLSocialLib.nativeOnFBDataLoad(response);
        } catch (JSONException e) {
            Log.w("FacebookAndroidGLSocialLib", "Error when tokenizing json response: " + e.toString());
            FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
        }
    }

    @Override
    public final void onIoException() {
        Log.w("FacebookAndroidGLSocialLib", "IOException in PostToFriendsWall");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onFileNotFound() {
        Log.w("FacebookAndroidGLSocialLib", "FileNotFoundException in PostToFriendsWall");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onMalformedUrl() {
        Log.w("FacebookAndroidGLSocialLib", "MalformedURLException in PostToFriendsWall");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onFacebookError(FacebookError fbError) {
        Log.w("FacebookAndroidGLSocialLib", "FacebookError in getMyInfo:" + fbError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }
}
