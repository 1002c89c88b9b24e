/*
 * On a new thread, draws a random credential and uses it as both name and password to get a token
 * of the "android" type. Whatever SetOfflineUserCredential returns goes straight to
 * onRequestResult as the result, with the bundle unchanged.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.os.Bundle;

/**
 * Request 0: signs the device in with a random credential, off the UI thread.
 */
class DeviceCredentialTask
{
    private final C2DMAndroidUtils utils;

    DeviceCredentialTask(C2DMAndroidUtils utils)
    {
        this.utils = utils;
    }

    void start(final Bundle bundle)
    {
        new Thread()
        {
            public void run()
            {
                String credential = C2DMAndroidUtils.getRandomCredential();
                String token = C2DMAndroidUtils.GetJanusToken(credential, credential, "android");
                utils.onRequestResult(C2DMAndroidUtils.requestTypeDeviceCredential, C2DMAndroidUtils.SetOfflineUserCredential(credential, token), bundle);
            }
        }.start();
    }
}
