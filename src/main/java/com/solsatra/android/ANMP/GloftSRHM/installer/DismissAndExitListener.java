/*
 * Dialog click listener that dismisses its stored dialog id and then calls GameInstaller.Exit; the
 * button index passed to onClick is ignored.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnClickListener} for dismissing a dialog and exiting
 * the application.
 * 
 */
final class DismissAndExitListener implements DialogInterface.OnClickListener {

    private GameInstaller installer;

    private int dialogId;

    DismissAndExitListener(GameInstaller installer, int dialogId) {
        this.installer = installer;
        this.dialogId = dialogId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Dismissal comes first, so the dialog is already closed when Exit runs.
        installer.dismissDialog(dialogId);
        GameInstaller.Exit();
    }

}
