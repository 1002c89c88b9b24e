/*
 * Passes a request's reply straight to native code: onResponse hands the raw text to
 * nativeOnFBDataLoad with no parsing, while each I/O failure or service error is logged and
 * reported through nativeOnFBFailWithError. Each callback ends in exactly one native call.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.util.Log;

final class FriendsInGameListener implements RequestListener {
    FriendsInGameListener() {
    }

    @Override
    public final void onResponse(String response) {
        Log.i("FacebookAndroidGLSocialLib", "Received Response = " + response);
        // No JSON check is made, so a reply whose body carries an "error" object still arrives at
        // native code as data and must be recognised there.
        FacebookAndroidGLSocialLib.nativeOnFBDataLoad(response);
    }

    @Override
    public final void onIoException() {
        Log.w("FacebookAndroidGLSocialLib", "IOException in getMyInfo");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onFileNotFound() {
        Log.w("FacebookAndroidGLSocialLib", "FileNotFoundException in GetFriendsInGame");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onMalformedUrl() {
        Log.w("FacebookAndroidGLSocialLib", "MalformedURLException in GetFriendsInGame");
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }

    @Override
    public final void onFacebookError(FacebookError fbError) {
        Log.w("FacebookAndroidGLSocialLib", "FacebookError in GetFriendsInGame:" + fbError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBFailWithError();
    }
}
