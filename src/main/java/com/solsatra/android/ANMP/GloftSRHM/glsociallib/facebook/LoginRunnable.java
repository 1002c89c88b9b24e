/*
 * Wraps FacebookAndroidGLSocialLib.Login in a Runnable so it can be posted to another thread.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

final class LoginRunnable implements Runnable {
    LoginRunnable() {
    }

    @Override
    public final void run() {
        FacebookAndroidGLSocialLib.Login();
    }
}
