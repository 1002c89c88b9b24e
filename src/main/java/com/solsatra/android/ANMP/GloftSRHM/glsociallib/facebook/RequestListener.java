/*
 * Callbacks for how a request ends: the response text, a service error, or one of three kinds of
 * I/O failure.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

public interface RequestListener {
    void onFacebookError(FacebookError facebookError);

    void onFileNotFound();

    void onIoException();

    void onMalformedUrl();

    void onResponse(String response);
}
