package com.solsatra.android.ANMP.GloftSRHM.installer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the files of the installer's list that are not complete yet into its SD folder,
 * reporting progress to the installer's screen; ends in state 21, or 8 when a file fails.
 */
final class Downloader extends Thread {

    private GameInstaller installer;

    /** Milliseconds that connecting or a read may stall before the download fails. */
    static int timeout = 15000;

    volatile boolean stopped;

    private InputStream in;

    private OutputStream out;

    Downloader(GameInstaller installer) {
        this.installer = installer;
    }

    /** Opens url for reading; a server that stops answering fails after the timeout. */
    static InputStream open(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection.getInputStream();
    }

    public void run() {
        installer.downloadedKb = 0;
        long done = 0;
        byte[] buffer = new byte[8192];
        try {
            for (String[] entry : installer.fileList) {
                // A size that is not a number throws here and ends the whole run in state 8.
                long size = Long.parseLong(entry[1]);
                File file = new File(installer.sdFolder, entry[0]);
                // This is the same completeness test prepareDownload uses, so the bytes skipped
                // here are the ones it counted in skippedBytes.
                if (file.isFile() && file.length() == size) {
                    continue;
                }
                // Names may contain subfolders, so the file's own parent is created.
                file.getParentFile().mkdirs();
                in = open(installer.serverUrl + "/" + entry[0]);
                out = new FileOutputStream(file);
                long got = 0;
                int n;
                // The loop ends on a stop or at end of stream. A stop leaves got short of size, so
                // the check below throws and the catch ends quietly.
                while (!stopped && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    got += n;
                    done += n;
                    // done counts across all files fetched in this run, so 3 MB fetched gives 3072
                    // KB.
                    installer.downloadedKb = (int) (done / 1024L);
                    installer.runOnUiThread(new ProgressBarUpdater(installer));
                    // Skipped 2000 KB, 500 KB fetched and 4096000 bytes in all show as "2500 /
                    // 4001 KB".
                    installer.runOnUiThread(new ProgressTextUpdater(installer,
                            (installer.skippedBytes / 1024L + installer.downloadedKb) + " / "
                                    + (installer.totalRequiredBytes / 1024L + 1L) + " KB"));
                }
                closeStreams();
                // A short or long file fails the run. Its length then differs from size, so the
                // next run fetches it again.
                if (got != size) {
                    throw new IOException("incomplete " + entry[0]);
                }
            }
        } catch (Exception e) {
            closeStreams();
            // After a stop the screen has already moved on, so no state is set.
            if (!stopped) {
                installer.setLayout(8);
            }
            return;
        }
        if (!stopped) {
            installer.setLayout(21);
        }
    }

    /**
     * Stops the download and waits for its thread to end. The thread closes its own streams:
     * closing a stream that a read is blocked on waits for that read, at most the timeout.
     */
    void stopDownload() {
        // stopped is volatile, so the download thread sees it at its next loop test.
        stopped = true;
        try {
            // If this wait is interrupted, it returns without the thread having ended.
            join();
        } catch (InterruptedException ignored) {
        }
    }

    void closeStreams() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }

}
