/*
 * Reacts to the result of a post-to-wall dialog: completion logs success, saves the session with
 * SaveAuth and then calls nativeOnFBDialogDidComplete, while a service error, a dialog error or a
 * cancel each call nativeOnFBDialogDidNotComplete. The result bundle is not read, so native code
 * learns only whether the dialog completed.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.os.Bundle;
import android.util.Log;

final class PostToWallDialogListener implements DialogListener {
    PostToWallDialogListener() {
    }

    @Override
    public final void onComplete(Bundle bundle) {
        Log.i("FacebookAndroidGLSocialLib", "PostToWall successful.");
        // Saving happens before the native completion call, and a failed save is only logged; the
        // post still counts as complete.
        if (FacebookAndroidGLSocialLib.SaveAuth()) {
            Log.i("FacebookAndroidGLSocialLib", "Authorization saved.");
        } else {
            Log.w("FacebookAndroidGLSocialLib", "Could not save authorization.");
        }
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidComplete();
    }

    @Override
    public final void onFacebookError(FacebookError facebookError) {
        Log.w("FacebookAndroidGLSocialLib", "FacebookError while PostToWall:" + facebookError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete();
    }

    @Override
    public final void onDialogError(FacebookDialogError dialogError) {
        Log.w("FacebookAndroidGLSocialLib", "DialogError while PostToWall:" + dialogError.toString());
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete();
    }

    @Override
    public final void onCancel() {
        Log.i("FacebookAndroidGLSocialLib", "User Canceled PostToWall");
        FacebookAndroidGLSocialLib.nativeOnFBDialogDidNotComplete();
    }
}
