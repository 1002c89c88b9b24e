/*
 * On a new thread, gets a token of the "gllive" type from the bundle's user id and password. The
 * code that SetOnlineUserCredential returns goes to onRequestResult with the bundle unchanged.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.os.Bundle;

/**
 * Request 1: signs the online user in, off the UI thread.
 */
class UserCredentialTask
{
    private final C2DMAndroidUtils utils;

    UserCredentialTask(C2DMAndroidUtils utils)
    {
        this.utils = utils;
    }

    void start(final Bundle bundle)
    {
        new Thread()
        {
            public void run()
            {
                String accessID = bundle.getString("j_user_id");
                String token = C2DMAndroidUtils.GetJanusToken(accessID, bundle.getString("j_user_pass"), "gllive");
                utils.onRequestResult(C2DMAndroidUtils.requestTypeUserCredential, C2DMAndroidUtils.SetOnlineUserCredential(accessID, token), bundle);
            }
        }.start();
    }
}
