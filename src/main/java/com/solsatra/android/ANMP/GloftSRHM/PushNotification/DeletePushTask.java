/*
 * On a new thread, copies the bundle's "j_push_id" into "pn_push_id" and reports the delete to the
 * utils with the bundle: 0 when the server call returns 1, and -1 for any other value.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.os.Bundle;

/**
 * Request 3: deletes a push from the server, off the UI thread.
 */
class DeletePushTask
{
    private final C2DMAndroidUtils utils;

    DeletePushTask(C2DMAndroidUtils utils)
    {
        this.utils = utils;
    }

    void start(final Bundle bundle)
    {
        new Thread()
        {
            public void run()
            {
                String pushId = bundle.getString("j_push_id");
                bundle.putString("pn_push_id", pushId);
                utils.onRequestResult(C2DMAndroidUtils.requestTypeDeletePush, C2DMAndroidUtils.deletePushFromServer(pushId) == 1 ? 0 : -1, bundle);
            }
        }.start();
    }
}
