/*
 * When the dialog is cancelled, stops the web view's loading, tells the dialog's own listener
 * through onCancel, and only then dismisses the dialog.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private FbDialog dialog;

    DialogCancelListener(FbDialog fbDialog) {
        this.dialog = fbDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.dialog.webView.stopLoading();
        this.dialog.listener.onCancel();
        this.dialog.dismiss();
    }
}
