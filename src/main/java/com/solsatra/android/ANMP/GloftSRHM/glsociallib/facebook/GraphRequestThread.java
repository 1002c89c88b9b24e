/*
 * Runs one request off the calling thread: run asks the owner's Facebook object for the given
 * path, parameters and method, and hands the returned text to the listener's onResponse. Each of
 * the three I/O failures is mapped to its own listener callback.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class GraphRequestThread extends Thread {
    private GraphRequester owner;
    private Bundle parameters;
    private String httpMethod;
    private String graphPath;
    private RequestListener listener;
    private Object state;

    GraphRequestThread(GraphRequester graphRequester, String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
        this.owner = graphRequester;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.listener = listener;
        this.state = state;
    }

    @Override
    public final void run() {
        try {
            // A runtime exception from the request or from onResponse is not caught here and ends
            // the thread.
            this.listener.onResponse(this.owner.facebook.request(this.graphPath, this.parameters, this.httpMethod));
        } catch (FileNotFoundException e) {
            this.listener.onFileNotFound();
        } catch (MalformedURLException e) {
            this.listener.onMalformedUrl();
        } catch (IOException e) {
            this.listener.onIoException();
        }
    }
}
