/*
 * Small stand-in for the Facebook Android SDK class FbDialog, which this project does not ship:
 * a dialog that shows the service's page in a WebView and turns the page's redirect into the
 * listener's onComplete (with the redirect's values), onCancel, onFacebookError or onDialogError.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FbDialog extends Dialog {
    WebView webView;
    DialogListener listener;
    private final String url;

    public FbDialog(Context context, String url, DialogListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnCancelListener(new DialogCancelListener(this));
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(Facebook.REDIRECT_URI)) {
                    Facebook.deliver(Facebook.parseUrl(url), listener);
                } else if (url.startsWith(Facebook.CANCEL_URI)) {
                    listener.onCancel();
                } else {
                    // Other pages stay in this WebView, whereas the SDK's FbDialog opens them in
                    // the browser.
                    return false;
                }
                dismiss();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onDialogError(new FacebookDialogError(description, errorCode, failingUrl));
                dismiss();
            }
        });
        webView.loadUrl(url);
        setContentView(webView);
    }
}
