/*
 * Runnable that sets the linear download progress bar to the current progress in KB, doing nothing
 * if the bar is absent and swallowing any exception.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.widget.ProgressBar;

import com.solsatra.android.ANMP.GloftSRHM.R;

/**
 * Updates the progress bar.
 * 
 */
final class ProgressBarUpdater implements Runnable {

    private GameInstaller installer;

    ProgressBarUpdater(GameInstaller installer) {
        this.installer = installer;
    }

    public final void run() {
        try {
            ProgressBar bar = (ProgressBar) installer
                    .findViewById(R.id.data_downloader_linear_progress_bar);
            if (bar != null) {
                // When currentLayout is 20 only downloadedKb counts. Otherwise bytes skipped as
                // already present are added in whole KB, for example 3,145,728 skipped bytes plus
                // 500 KB downloaded gives 3072 + 500 = 3572.
                if (installer.currentLayout == 20) {
                    bar.setProgress(installer.downloadedKb);
                } else {
                    bar.setProgress((int) (installer.skippedBytes / 1024L) + installer.downloadedKb);
                }
            }
        } catch (Exception ignored) {
        }

    }

}
