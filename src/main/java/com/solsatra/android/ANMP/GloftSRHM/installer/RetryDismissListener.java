/*
 * Dialog click listener that removes its dialog and retries licensing, choosing the retry path by
 * dialog id.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} that removes the dialog and retries
 * the license check.
 * 
 */
final class RetryDismissListener implements DialogInterface.OnClickListener {

    private GameInstaller installer;

    private int dialogId;

    RetryDismissListener(GameInstaller installerClass, int ident) {
        this.installer = installerClass;
        this.dialogId = ident;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // removeDialog discards the managed dialog, so the next showDialog with this id builds it
        // again.
        installer.removeDialog(dialogId);
        // Dialog id 5 calls checkLicense directly, and every other id goes through
        // startLicenseCheck.
        if (dialogId == 5) {
            installer.checkLicense();
        } else {
            installer.startLicenseCheck();
        }
    }

}
