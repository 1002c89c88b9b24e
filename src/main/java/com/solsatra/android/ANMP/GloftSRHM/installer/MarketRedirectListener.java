/*
 * Dialog click listener that dismisses its dialog and then leaves the installer for the store page
 * of this app.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * {@link DialogInterface.OnClickListener} that dismisses the dialog and opens
 * the game's market page.
 * 
 */
final class MarketRedirectListener implements DialogInterface.OnClickListener {

    private GameInstaller installer;

    private int dialogId;

    MarketRedirectListener(GameInstaller installer, int dialogId) {
        this.installer = installer;
        this.dialogId = dialogId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        installer.dismissDialog(dialogId);
        // The target is the market details page, with the installer's own package name as the id
        // query value.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(""
                + "http://market.android.com/details?id=" + installer.getPackageName()));
        // Streams are closed before the new activity starts and the installer finishes, so nothing
        // stays open once the activity is gone.
        installer.closeStreams();
        installer.startActivity(intent);
        // finish runs after startActivity, so the installer is removed from the back stack while
        // the store page opens.
        installer.finish();
    }

}
