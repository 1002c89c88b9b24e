/*
 * Runs the first-start install as an Android activity. It checks for a network and asks the
 * licence server on a worker thread, then reads the server's file list on another worker thread.
 * From what is already on disk, the free space and the network type it picks a screen state.
 * setLayout records each state and posts UiStateUpdater, so both worker and UI threads call it,
 * and onClick acts on dialogState for the pressed button. startDownload hands the list to a fresh
 * Downloader thread that ends in state 21 or 8. finishInstall then stores the SD folder and starts
 * Game. fileList, the byte counters and downloadedKb are shared with that thread.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;

import com.solsatra.android.ANMP.GloftSRHM.Game;
import com.solsatra.android.ANMP.GloftSRHM.R;
import com.solsatra.android.ANMP.GloftSRHM.PushNotification.C2DMAndroidUtils;
import com.solsatra.licensing.LicenseServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * First-start installer: checks the licence, then downloads the game's data files into the SD
 * folder and hands over to Game.
 * 
 * The data server is named by the System property "installer.serverUrl"; it serves the file
 * list at serverUrl + "/filelist.txt", one "name size" line per file, and each file at
 * serverUrl + "/" + name.
 */
public class GameInstaller extends Activity implements View.OnClickListener {

    /**
     * Set true by finishInstall just before Game starts; GameDeviceTest sets it before building
     * Game directly.
     */
    public static boolean sbStarted = false;

    /**
     * Preferences file in which finishInstall stores the SD folder under the key "SDFolder".
     */
    public static final String mPreferencesName = "GameInstallerPrefs";

    /** Bytes that are still to be downloaded. */
    static long m_iRealRequiredSize;

    /**
     * Used when the licence server refuses; onCreateDialog gives every id other than
     * DIALOG_NO_CONNECTION the refusal dialog.
     */
    static final int DIALOG_LICENSE = 1;

    static final int DIALOG_NO_CONNECTION = 5;

    /**
     * Latest created instance, so the static Exit can reach it; null until onCreate runs.
     */
    private static GameInstaller mThis;

    /**
     * A new Downloader for each startDownload, since a finished Thread cannot be started again;
     * null before the first download.
     */
    Downloader m_pDownloader;

    int currentLayout;

    /**
     * Written by the Downloader thread as bytes arrive and zeroed by prepareDownload, so a retry
     * counts from zero.
     */
    int downloadedKb;

    /**
     * Listed bytes already on disk at the right length; Downloader adds them to the progress text,
     * so the counter starts from what is present.
     */
    long skippedBytes;

    long totalRequiredBytes;

    /**
     * Remaining megabytes rounded up: 3,500,000 bytes >> 20 is 3, plus 1 gives 4; it is at least 1
     * even when nothing remains.
     */
    int requiredMb;

    int freeSpaceMb;

    /** Files of the server's list, each {name, size}. */
    ArrayList<String[]> fileList = new ArrayList<String[]>();

    /**
     * From the System property of that name, default 0; on mobile data 0 leads to state 3 and any
     * other value to state 1.
     */
    int downloadMode = Integer.getInteger("installer.downloadMode", 0);

    /** 0 for wifi, 1 for mobile data. */
    int downloadNetwork;

    boolean isUpdating;

    /** String id of the message that state 13 shows. */
    int messageId;

    String serverUrl = System.getProperty("installer.serverUrl", "http://127.0.0.1:8080/data");

    String sdFolder;

    int layoutId;

    /**
     * onClick switches on this; -1 and any unlisted state fall to Exit.
     */
    int dialogState = -1;

    int dialogPrevState = -1;

    /** Bit n set means check n failed; check 0 is the SD folder. */
    int checks;

    View.OnClickListener buttonListener = this;

    private ArrayList<Button> pendingList = new ArrayList<Button>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mThis and sdFolder are set before the licence check because Exit and prepareDownload
        // read them later.
        mThis = this;
        sdFolder = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + getPackageName()).getPath();
        C2DMAndroidUtils.InstallerInit(this);
        C2DMAndroidUtils.InstallerOnCreate(getIntent());
        startLicenseCheck();
    }

    /**
     * Only raises the downloader's stop flag before finishing, without waiting for its thread;
     * does nothing if no instance was created.
     */
    public static void Exit() {
        if (mThis != null) {
            mThis.closeStreams();
            mThis.finish();
        }
    }

    void startLicenseCheck() {
        runOnUiThread(new MainLayoutSetter(this));
        checkLicense();
    }

    /** Asks the licence server off the UI thread; a refusal shows the licence dialog. */
    void checkLicense() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no connected network the licence server is not asked and the dialog offers retry or
        // exit.
        if (info == null || !info.isConnected()) {
            showDialog(DIALOG_NO_CONNECTION);
            return;
        }
        // isLicensed may block on the network, so it runs off the UI thread and only its outcome
        // is posted back.
        new Thread() {
            public void run() {
                final boolean licensed = LicenseServer.isLicensed(GameInstaller.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (licensed) {
                            onLicenseGranted();
                        } else {
                            showDialog(DIALOG_LICENSE);
                        }
                    }
                });
            }
        }.start();
    }

    /** What follows a granted licence: the file list is read and the download offered. */
    void onLicenseGranted() {
        // State 0 shows while the list is fetched on a separate thread, since prepareDownload
        // opens a connection.
        setLayout(0);
        new Thread() {
            public void run() {
                prepareDownload();
            }
        }.start();
    }

    /**
     * Worked case: lines "a 100" and "b 200" with a already 100 bytes long give total 300, skipped
     * 100, m_iRealRequiredSize 200, requiredMb 1 and complete false.
     */
    void prepareDownload() {
        // A new list each time, so a retry does not append to the entries the Downloader walks.
        fileList = new ArrayList<String[]>();
        totalRequiredBytes = 0;
        skippedBytes = 0;
        downloadedKb = 0;
        boolean complete = true;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(Downloader.open(serverUrl
                    + "/filelist.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] entry = line.trim().split("\\s+");
                // Lines that do not split into exactly two tokens, such as blank ones, are
                // skipped; a size that is not a number throws and ends in state 8.
                if (entry.length == 2) {
                    long size = Long.parseLong(entry[1]);
                    fileList.add(entry);
                    totalRequiredBytes += size;
                    File file = new File(sdFolder, entry[0]);
                    // Only a regular file of exactly the listed length counts as present; a file
                    // of any other length is fetched again.
                    if (file.isFile() && file.length() == size) {
                        skippedBytes += size;
                    } else {
                        complete = false;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // Any failure to fetch or parse the list shows state 8, whose yes button restarts from
            // onLicenseGranted.
            setLayout(8);
            return;
        }
        m_iRealRequiredSize = totalRequiredBytes - skippedBytes;
        requiredMb = (int) (m_iRealRequiredSize >> 20) + 1;
        File dir = new File(sdFolder);
        dir.mkdirs();
        // checks is rebuilt here with only bit 0: 1 when the folder could not be made, and StatFs
        // is then not asked.
        checks = dir.isDirectory() ? 0 : 1;
        freeSpaceMb = isCheckSet(0) ? 0 : (int) (new StatFs(sdFolder).getAvailableBytes() >> 20);
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Any network other than wifi, and no network at all, count as mobile.
        downloadNetwork = info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
        // A complete install skips the space check, and storage problems (state 18) come before
        // any download prompt.
        if (complete) {
            setLayout(21);
        } else if (isCheckSet(0) || freeSpaceMb < requiredMb) {
            setLayout(18);
        } else if (downloadNetwork == 0) {
            setLayout(10);
        } else {
            setLayout(downloadMode == 0 ? 3 : 1);
        }
    }

    void startDownload() {
        // State 5 is set before the thread starts, so the progress screen is up before the first
        // progress post.
        setLayout(5);
        m_pDownloader = new Downloader(this);
        m_pDownloader.start();
    }

    /** OK on the success screen: the SD folder is saved and Game starts. */
    void finishInstall() {
        // commit writes synchronously, so the folder is stored before Game starts.
        getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE).edit()
                .putString("SDFolder", sdFolder).commit();
        sbStarted = true;
        C2DMAndroidUtils.InstallerOnFinish();
        startActivity(new Intent(this, Game.class));
        finish();
    }

    public void onClick(View v) {
        // In 1 and 10 yes downloads; in 3 yes re-reads the list and no downloads; in 8 yes
        // retries; any other button in these goes to state 4, while in 5 any button opens the
        // cancel prompt.
        int id = v.getId();
        switch (dialogState) {
            case 1:
            case 10:
                if (id == R.id.data_downloader_yes) {
                    startDownload();
                } else {
                    setLayout(4);
                }
                break;
            case 3:
                if (id == R.id.data_downloader_yes) {
                    onLicenseGranted();
                } else if (id == R.id.data_downloader_no) {
                    startDownload();
                } else {
                    setLayout(4);
                }
                break;
            case 5:
                setLayout(7);
                break;
            case 7:
                if (id == R.id.data_downloader_yes) {
                    new DownloaderStopThread(this).start();
                    setLayout(4);
                } else {
                    setLayout(dialogPrevState);
                }
                break;
            case 8:
                if (id == R.id.data_downloader_yes) {
                    onLicenseGranted();
                } else {
                    setLayout(4);
                }
                break;
            case 21:
                finishInstall();
                break;
            default:
                Exit();
                break;
        }
    }

    /**
     * Callable from worker threads: currentLayout and pendingList change at once, the screen
     * change is posted.
     */
    void setLayout(int state) {
        currentLayout = state;
        pendingList = new ArrayList<Button>();
        runOnUiThread(new UiStateUpdater(this, R.layout.data_downloader, state, this));
    }

    ArrayList<Button> getPendingList() {
        return pendingList;
    }

    /** Shows or hides the frame around a button. */
    void showLayout(int id, boolean visible) {
        new ButtonParentVisibility(this, id, visible).run();
    }

    /** Shows or hides a view itself, on the UI thread. */
    void showLayoutOnUi(final int id, final boolean visible) {
        runOnUiThread(new Runnable() {
            public void run() {
                View view = findViewById(id);
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /** The string with {GAME_NAME} filled and token (the size placeholder if null) set to value. */
    String getFormattedString(int id, String token, String value) {
        // With token null and value "120", every "{SIZE}" becomes "120" after every "{GAME_NAME}"
        // becomes the app name.
        return getString(id).replace("{GAME_NAME}", getString(R.string.app_name)).replace(
                token == null ? "{SIZE}" : token, value);
    }

    boolean isCheckSet(int n) {
        return (checks & (1 << n)) != 0;
    }

    /** Whether a connection to url opens; asked off the UI thread and waited for. */
    boolean checkReachable(final String url) {
        // A one-element array lets the inner thread hand back its result; it stays false on any
        // exception.
        final boolean[] reachable = new boolean[1];
        Thread thread = new Thread() {
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(3000);
                    connection.connect();
                    reachable[0] = true;
                } catch (Exception ignored) {
                }
            }
        };
        thread.start();
        try {
            // The caller waits at most 4 seconds, one more than the connect timeout; a thread
            // still connecting then yields false.
            thread.join(4000);
        } catch (InterruptedException ignored) {
        }
        return reachable[0];
    }

    void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Stops the downloader without waiting: its thread closes its streams when its read returns. */
    void closeStreams() {
        if (m_pDownloader != null) {
            // Downloader checks this before each read, so it stops once the current read returns.
            m_pDownloader.stopped = true;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Not cancelable, so the dialog closes only through its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setCancelable(false);
        if (id == DIALOG_NO_CONNECTION) {
            return builder.setMessage(R.string.LICENSE_NO_CONNECTION)
                    .setPositiveButton(R.string.RETRY, new RetryDismissListener(this, id))
                    .setNegativeButton(R.string.EXIT, new DismissAndExitAltListener(this, id))
                    .create();
        }
        return builder.setMessage(R.string.LICENSE_REFUSED)
                .setPositiveButton(R.string.BUY, new MarketRedirectListener(this, id))
                .setNegativeButton(R.string.EXIT, new DismissAndExitListener(this, id)).create();
    }

}
