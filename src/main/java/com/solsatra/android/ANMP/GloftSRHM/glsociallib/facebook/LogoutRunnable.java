/*
 * Logs out in two steps: the saved authorization is cleared, then the shared instance's Facebook
 * object logs out using the instance's context. ClearAuth runs before the network call, so local
 * state is gone even when that call throws.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

final class LogoutRunnable implements Runnable {
    LogoutRunnable() {
    }

    @Override
    public final void run() {
        Log.d("FacebookAndroidGLSocialLib", "Logout()");
        FacebookAndroidGLSocialLib.ClearAuth();
        try {
            FacebookAndroidGLSocialLib.instance.facebook.logout(FacebookAndroidGLSocialLib.instance.context);
        } catch (MalformedURLException e) {
            Log.e("Error", "onCancel-MURLE");
        } catch (IOException e) {
            Log.e("Error", "onCancel-IOE");
        }
        Log.d("FacebookAndroidGLSocialLib", "Logged out successfully");
    }
}
