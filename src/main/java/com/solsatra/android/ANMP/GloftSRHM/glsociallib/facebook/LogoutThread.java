/*
 * Performs a logout off the calling thread for GraphRequester and turns the result into a single
 * listener callback. A non-empty reply other than "false" goes to onResponse, an empty or "false"
 * reply becomes a FacebookError passed to onFacebookError, and each I/O failure has its own
 * callback.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class LogoutThread extends Thread {
    private GraphRequester owner;
    private Context context;
    private RequestListener listener;
    private Object state;

    LogoutThread(GraphRequester graphRequester, Context context, RequestListener listener, Object state) {
        this.owner = graphRequester;
        this.context = context;
        this.listener = listener;
        this.state = state;
    }

    @Override
    public final void run() {
        try {
            String logout = this.owner.facebook.logout(this.context);
            // An empty or "false" reply means the session was not expired.
            if (logout.length() == 0 || logout.equals("false")) {
                this.listener.onFacebookError(new FacebookError("auth.expireSession failed"));
            } else {
                this.listener.onResponse(logout);
            }
        } catch (FileNotFoundException e) {
            this.listener.onFileNotFound();
        } catch (MalformedURLException e) {
            this.listener.onMalformedUrl();
        } catch (IOException e) {
            this.listener.onIoException();
        }
    }
}
