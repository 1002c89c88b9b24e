/*
 * On a new thread, sends the push described by the bundle's "j_" fields to the server and reports
 * the result with the bundle. A return of "e" reports -1; any other return reports 0, with that
 * value stored under "pn_push_id".
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.os.Bundle;

/**
 * Request 2: sends a push to the server, off the UI thread.
 */
class SendPushTask
{
    private final C2DMAndroidUtils utils;

    SendPushTask(C2DMAndroidUtils utils)
    {
        this.utils = utils;
    }

    void start(final Bundle bundle)
    {
        new Thread()
        {
            public void run()
            {
                String pushId = C2DMAndroidUtils.sendPushToServer(bundle.getString("j_user_id"), bundle.getString("j_label"), bundle.getString("j_body"),
                    bundle.getString("j_delay"), bundle.getString("j_token"), bundle.getString("j_extra"));
                // Set before the branch, so the request id comes back whether the send failed or
                // not.
                bundle.putString("pn_request_id", bundle.getString("j_request"));
                if ("e".equals(pushId))
                {
                    utils.onRequestResult(C2DMAndroidUtils.requestTypeSendPush, -1, bundle);
                }
                else
                {
                    bundle.putString("pn_push_id", pushId);
                    utils.onRequestResult(C2DMAndroidUtils.requestTypeSendPush, 0, bundle);
                }
            }
        }.start();
    }
}
