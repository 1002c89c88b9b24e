/*
 * Dialog click listener that dismisses the dialog id it was built with and then calls the static
 * GameInstaller.Exit, whichever button was pressed.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for dismissing a dialog and exiting
 * the application.
 * 
 */
final class DismissAndExitAltListener implements DialogInterface.OnClickListener {

    private GameInstaller installer;
    
    private int dialogId;

    DismissAndExitAltListener(GameInstaller installer, int dialogId) {
        this.installer = installer;
        this.dialogId = dialogId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the managed dialog is closed before the exit call runs.
        installer.dismissDialog(dialogId);
        GameInstaller.Exit();
    }

}
