/*
 * Runnable that finds the download progress text view, makes it visible and shows the string given
 * at construction; a missing view is skipped and exceptions are swallowed.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.view.View;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftSRHM.R;

/**
 * Updates the downloading progress text.
 * 
 */
final class ProgressTextUpdater implements Runnable {

    private GameInstaller installer;

    private String text;

    ProgressTextUpdater(GameInstaller installer, String text) {
        this.installer = installer;
        this.text = text;
    }

    public final void run() {
        try {
            TextView textView = (TextView) installer
                    .findViewById(R.id.data_downloader_progress_text);
            if (textView != null) {
                // Visibility is set here because state 5 in UiStateUpdater leaves this view
                // INVISIBLE when the downloading layout is built.
                textView.setVisibility(View.VISIBLE);
                textView.setText(this.text);
            }
        } catch (final Exception ignored) {
        }
    }

}
