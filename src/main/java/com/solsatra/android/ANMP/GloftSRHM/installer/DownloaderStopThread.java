/*
 * Thread that, when run, asks the installer's current downloader to stop, and does nothing when
 * m_pDownloader is null.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/**
 * Stops the active downloader on a separate thread.
 */
final class DownloaderStopThread extends Thread {

    private GameInstaller installer;

    DownloaderStopThread(GameInstaller installer) {
        this.installer = installer;
    }

    public final void run() {
        if (installer.m_pDownloader != null) {
            installer.m_pDownloader.stopDownload();
        }
    }

}
