/*
 * Reacts to the outcome of an authorization dialog by logging it and reporting to native code
 * through static FacebookAndroidGLSocialLib methods. On completion the session is persisted with
 * SaveAuth before nativeOnFBDialogDidComplete runs; a service error, a dialog error or a cancel
 * each call nativeOnFBDialogDidNotComplete instead.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.os.Bundle;
import android.util.Log;

final class AuthorizeDialogListener implements DialogListener {
    AuthorizeDialogListener() {
    }

    @Override
    public final void onComplete(Bundle bundle) {
        // The token is only checked for presence and logged, never stored here; saving happens
        // inside SaveAuth, and a bundle without a token still takes the success path.
        String accessToken = bundle.getString("access_token");
        if (accessToken != null) {
            Log.i("FacebookAndroidGLSocialLib", "ACCESS_TOKEN received.");
        }
        Log.i("FacebookAndroidGLSocialLib", "Authorization successful.");
        // A failed save is only logged, so native code is told the dialog completed either way.
        if (FacebookAndroidGLSocialLib.SaveAuth()) {
            Log.i("FacebookAndroidGLSocialLib", "Authorization saved.");
        } else {
            Log.w("FacebookAndroidGLSocialLib", "Could not save authorization.");
        }
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidComplete();
    }

    @Override
    public final void onFacebookError(FacebookError facebookError) {
        Log.w("FacebookAndroidGLSocialLib", "FacebookError while authorizing:" + facebookError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete();
    }

    @Override
    public final void onDialogError(FacebookDialogError dialogError) {
        Log.w("FacebookAndroidGLSocialLib", "DialogError while authorizing:" + dialogError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete();
    }

    @Override
    public final void onCancel() {
        Log.i("FacebookAndroidGLSocialLib", "User Canceled Authorization");
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete();
    }
}
