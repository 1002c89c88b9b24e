/*
 * Screens a request's reply before native code sees it: the text must parse as a JSON object and
 * carry no "error" key, and only then is the unchanged string sent to nativeOnFBDataLoad.
 * Malformed JSON, an "error" key, or any I/O or service failure is logged and reported through
 * nativeOnFBFailWithError. Every path makes exactly one native call.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class MyInfoListener implements RequestListener {
    MyInfoListener() {
    }

    @Override
    public final void onResponse(String response) {
        Log.i("FacebookAndroidGLSocialLib", "Received Response = " + response);
        JSONObject jSONObject;
        try {
            // The whole response must be one JSON object; anything else throws JSONException.
            jSONObject = new JSONObject(response);
            if (jSONObject.has("error")) {
                Log.w("FacebookAndroidGLSocialLib", "Error in GetMyInfo Request: " + jSONObject.getString("error"));
                // Returning here stops the data load, so an error reply never reaches native code
                // as data.
                FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
                return;
            }
            // The string is forwarded rather than the parsed object, so native code gets the same
            // text that passed the check.
            FacebookAndroidGLSocialLib.nativeOnFBDataLoad(response);
        } catch (JSONException e) {
            Log.w("FacebookAndroidGLSocialLib", "Error when tokenizing json response: " + e.toString());
            FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
        }
    }

    @Override
    public final void onIoException() {
        Log.w("FacebookAndroidGLSocialLib", "IOException in getMyInfo");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onFileNotFound() {
        Log.w("FacebookAndroidGLSocialLib", "FileNotFoundException in getMyInfo");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onMalformedUrl() {
        Log.w("FacebookAndroidGLSocialLib", "MalformedURLException in getMyInfo");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onFacebookError(FacebookError fbError) {
        Log.w("FacebookAndroidGLSocialLib", "FacebookError in getMyInfo:" + fbError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }
}
