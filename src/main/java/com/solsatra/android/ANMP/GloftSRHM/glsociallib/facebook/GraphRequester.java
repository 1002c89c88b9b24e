/*
 * Starts asynchronous requests against one shared Facebook object: every request overload funnels
 * into executeAsync, which starts a new GraphRequestThread for each call, and the logout overloads
 * start a LogoutThread. Calls return at once and results arrive later through the given
 * RequestListener on the new thread. Overloads without a path pass null, those without parameters
 * pass an empty Bundle, and all request overloads use GET.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.content.Context;
import android.os.Bundle;

public final class GraphRequester {
    /**
     * Package-private so the worker threads can reach it through their owner reference.
     */
    Facebook facebook;

    public GraphRequester(Facebook facebook) {
        this.facebook = facebook;
    }

    private void request(String graphPath, RequestListener listener) {
        executeAsync(graphPath, new Bundle(), "GET", listener, null);
    }

    private void request(String graphPath, Bundle parameters, RequestListener listener) {
        executeAsync(graphPath, parameters, "GET", listener, null);
    }

    // The state object is not forwarded to the request thread.
    public final void request(String graphPath, Bundle parameters, RequestListener listener, Object state) {
        executeAsync(graphPath, parameters, "GET", listener, null);
    }

    private void request(Bundle parameters, RequestListener listener) {
        executeAsync(null, parameters, "GET", listener, null);
    }

    private void logout(Context context, RequestListener listener) {
        new LogoutThread(this, context, listener, null).start();
    }

    private void logout(Context context, RequestListener listener, Object state) {
        new LogoutThread(this, context, listener, null).start();
    }

    private void request(String graphPath, RequestListener listener, Object state) {
        executeAsync(graphPath, new Bundle(), "GET", listener, state);
    }

    public final void request(Bundle parameters, RequestListener listener, Object state) {
        executeAsync(null, parameters, "GET", listener, null);
    }

    /**
     * There is no queue or limit: each call creates and starts its own thread, so three calls run
     * three requests at once and their listeners may fire in any order.
     */
    public final void executeAsync(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
        new GraphRequestThread(this, graphPath, parameters, httpMethod, listener, state).start();
    }
}
