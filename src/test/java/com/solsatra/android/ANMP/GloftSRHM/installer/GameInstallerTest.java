/*
 * Drives GameInstaller through its licence check, network choice, free-space check, data download
 * and hand-off to Game, using a local HttpServer under /data. setUp points the installer at the
 * server through the installer.serverUrl system property and registers 100000 free blocks of
 * external storage. The server serves the file list from list and the bytes of a.dat and b.dat.
 * a.dat is written in two halves, with gate and drop governing the second half, so tests can see
 * partial progress, stalls and cut-off transfers. Each test gets past a refused-licence dialog,
 * calls onLicenseGranted and polls dialogState while idling the main looper. tearDown releases any
 * gate and restores the properties and Downloader.timeout.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.solsatra.android.ANMP.GloftSRHM.Game;
import com.solsatra.android.ANMP.GloftSRHM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftSRHM.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Data server: /data/filelist.txt lists a.dat (1.5 MB) and sub/b.dat (5000 B), or the list a test sets. */
@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest {
    /**
     * Saved so tearDown can restore the static timeout that some tests shorten.
     */
    private static final int TIMEOUT = Downloader.timeout;
    /**
     * 1536 * 1024 = 1572864 bytes; together with b's 5000 bytes the list totals 1577864 bytes.
     */
    private final byte[] a = new byte[1536 * 1024];
    private final byte[] b = new byte[5000];
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null means no hold. Volatile because the server's handler thread reads these flags while
     * tests set them.
     */
    private volatile CountDownLatch gate;
    private volatile boolean drop;
    /**
     * One "path size" line per file, sizes in bytes.
     */
    private volatile String list = "a.dat " + a.length + "\nsub/b.dat " + b.length + "\n";
    private HttpServer server;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        // Fixed seeds give the same random content on every run, so written files can be compared
        // byte for byte.
        new Random(1).nextBytes(a);
        new Random(2).nextBytes(b);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // The body is picked by path suffix; any other path gets an empty body.
            byte[] body = path.endsWith("filelist.txt") ? list.getBytes()
                    : path.endsWith("a.dat") ? a : path.endsWith("b.dat") ? b : new byte[0];
            try {
                exchange.sendResponseHeaders(200, body.length);
                // a.dat comes in two halves; a gate holds the second back, drop never sends it
                int half = body == a ? body.length / 2 : body.length;
                exchange.getResponseBody().write(body, 0, half);
                exchange.getResponseBody().flush();
                if (gate != null) {
                    // Blocks the handler thread until the test counts down; once counted down, the
                    // latch lets later requests pass at once.
                    gate.await();
                }
                // With drop set the exchange closes short of the declared length, so the client
                // sees a truncated body.
                if (!drop) {
                    exchange.getResponseBody().write(body, half, body.length - half);
                }
                exchange.close();
            } catch (Exception ignored) {
                exchange.close();
            }
        });
        server.start();
        System.setProperty("installer.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/data");
        // Reset because other tests and Game set this static flag.
        GameInstaller.sbStarted = false;
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        if (gate != null) {
            gate.countDown();
        }
        server.stop(0);
        System.clearProperty("installer.serverUrl");
        System.clearProperty("installer.downloadMode");
        Downloader.timeout = TIMEOUT;
    }

    private void network(int type) {
        // A negative type means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper plus a 10 ms sleep (about 10 s), so UI work
        // posted from background threads runs. Fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitState(GameInstaller gi, int state) throws InterruptedException {
        await(() -> gi.dialogState == state);
    }

    private static String text(GameInstaller gi, int id) {
        return ((TextView) gi.findViewById(id)).getText().toString();
    }

    private static void click(GameInstaller gi, int id) {
        gi.findViewById(id).performClick();
    }

    private static boolean shown(GameInstaller gi, int id) {
        // Reads the visibility of the view's parent, so a button counts as hidden when its
        // container is.
        return ((View) gi.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs any work the button's handler posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog awaitDialog(String message) throws InterruptedException {
        // Waits for a showing AlertDialog whose message is exactly the given text.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A started installer whose licence check has been refused; tests begin behind it. */
    private GameInstaller installer() throws InterruptedException {
        GameInstaller gi = Robolectric.buildActivity(GameInstaller.class).setup().get();
        // Dismissed without pressing a button, so the installer stays open for the test to drive.
        awaitDialog(gi.getString(R.string.LICENSE_REFUSED)).dismiss();
        return gi;
    }

    private File sd(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/" + name);
    }

    @Test
    public void firstStartShowsMainScreenRequestsPushTokenAndRefusesLicence() throws Exception {
        Game game = Robolectric.buildActivity(Game.class).create().get();
        // With sbStarted false, Game must start the installer and finish.
        Intent toInstaller = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getPackageName() + ".installer.GameInstaller", toInstaller.getComponent().getClassName());
        assertTrue(game.isFinishing());

        GameInstaller gi = Robolectric.buildActivity(GameInstaller.class, toInstaller).setup().get();
        assertNotNull(gi.findViewById(R.id.data_downloader_progress_bar));
        // The first screen has a progress bar but no main text view.
        assertNull(gi.findViewById(R.id.data_downloader_main_text));
        // Starting the installer must request a C2DM registration.
        assertEquals("com.google.android.c2dm.intent.REGISTER",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

        AlertDialog dialog = awaitDialog(gi.getString(R.string.LICENSE_REFUSED));
        // The positive button must open the market page for this package and finish the installer.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(gi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=" + gi.getPackageName(), market.getDataString());
        assertTrue(gi.isFinishing());

        GameInstaller second = Robolectric.buildActivity(GameInstaller.class).setup().get();
        // The negative button must finish the installer without starting anything or marking the
        // game started.
        press(awaitDialog(gi.getString(R.string.LICENSE_REFUSED)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(GameInstaller.sbStarted);
    }

    @Test
    public void noNetworkAtLicenceCheckOffersRetryThatChecksAgain() throws Exception {
        network(-1);
        GameInstaller gi = Robolectric.buildActivity(GameInstaller.class).setup().get();
        // With no network the licence check must offer a retry, which, once wifi is back, checks
        // again and reaches the refused dialog.
        AlertDialog retry = awaitDialog(gi.getString(R.string.LICENSE_NO_CONNECTION));
        network(ConnectivityManager.TYPE_WIFI);
        press(retry, DialogInterface.BUTTON_POSITIVE);
        awaitDialog(gi.getString(R.string.LICENSE_REFUSED));
        assertFalse(gi.isFinishing());
    }

    @Test
    public void wifiDownloadShowsProgressWritesFilesAndStartsGame() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        awaitState(gi, 10);
        // The 1577864 listed bytes are shown as "2 MB".
        assertEquals("GloftSRHM needs to download 2 MB of game data. Download now?", text(gi, R.id.data_downloader_main_text));

        // The gate is set before the click so the download stalls after the first half of a.dat.
        gate = new CountDownLatch(1);
        click(gi, R.id.data_downloader_yes);
        assertEquals(5, gi.dialogState);
        assertFalse(shown(gi, R.id.data_downloader_yes));
        ProgressBar bar = (ProgressBar) gi.findViewById(R.id.data_downloader_linear_progress_bar);
        // The bar counts in KB: 1577864 / 1024 = 1540, plus 1, gives a maximum of 1541.
        assertEquals((a.length + b.length) / 1024 + 1, bar.getMax());
        TextView progress = (TextView) gi.findViewById(R.id.data_downloader_progress_text);
        // Halfway through a.dat, progress is 1572864 / 2048 = 768 KB, so the text reads "768 /
        // 1541 KB".
        await(() -> progress.getText().toString().equals(a.length / 2048 + " / " + bar.getMax() + " KB"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(a.length / 2048, bar.getProgress());
        gate.countDown();

        awaitState(gi, 21);
        assertEquals(gi.getString(R.string.DOWNLOAD_SUCCESSFULLY), text(gi, R.id.data_downloader_main_text));
        // Both files must match byte for byte, with sub/ created for b.dat.
        assertArrayEquals(a, Files.readAllBytes(sd("a.dat").toPath()));
        assertArrayEquals(b, Files.readAllBytes(sd("sub/b.dat").toPath()));

        // A registration id is set and the flag is reset, so the check below shows that starting
        // the game registers the push token.
        C2DMessaging.setRegistrationId(gi, "token");
        C2DMAndroidUtils.c2dmRegistered = false;
        click(gi, R.id.data_downloader_yes);
        // Starting the game must save the data folder path under SDFolder.
        assertEquals(sd("").getPath(), gi.getSharedPreferences(GameInstaller.mPreferencesName, 0).getString("SDFolder", null));
        assertTrue(GameInstaller.sbStarted);
        assertTrue(C2DMAndroidUtils.c2dmRegistered);
        assertEquals(Game.class.getName(), shadowOf(gi).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gi.isFinishing());
    }

    @Test
    public void completeFilesAreSkippedAndCountedIntoTheBar() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        sd("sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(sd("sub/b.dat"))) {
            out.write(b);
        }
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        awaitState(gi, 10);
        // An existing b.dat of the full listed size must be skipped and its 5000 bytes counted as
        // already downloaded.
        assertEquals(b.length, gi.skippedBytes);
        // The question still gives the full listed total of 2 MB.
        assertEquals("GloftSRHM needs to download 2 MB of game data. Download now?", text(gi, R.id.data_downloader_main_text));
        gate = new CountDownLatch(1);
        click(gi, R.id.data_downloader_yes);
        ProgressBar bar = (ProgressBar) gi.findViewById(R.id.data_downloader_linear_progress_bar);
        // Skipped bytes are counted into the bar first: 5000 / 1024 = 4 KB, plus 768 KB for half
        // of a.dat, gives 772.
        await(() -> bar.getProgress() == b.length / 1024 + a.length / 2048);
        gate.countDown();
        awaitState(gi, 21);
        // The complete file must never be requested.
        assertFalse(requests.contains("/data/sub/b.dat"));
    }

    @Test
    public void droppedConnectionOrNoServerFailsWithRetry() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        GameInstaller gi = installer();
        drop = true;
        gi.onLicenseGranted();
        awaitState(gi, 10);
        click(gi, R.id.data_downloader_yes);
        // The cut-off body must fail the download and leave a shorter a.dat behind.
        awaitState(gi, 8);
        assertEquals(gi.getString(R.string.DOWNLOAD_FAIL), text(gi, R.id.data_downloader_main_text));
        assertTrue(sd("a.dat").length() < a.length);

        drop = false;
        // After a failure, Yes must go back to the download question.
        click(gi, R.id.data_downloader_yes);
        awaitState(gi, 10);

        // With the server gone, the file list cannot be fetched, so the installer must report no
        // connection and relabel Yes as Retry.
        server.stop(0);
        gi.onLicenseGranted();
        awaitState(gi, 8);
        assertEquals(gi.getString(R.string.NO_INTERNET_CONNECTION_FOUND), text(gi, R.id.data_downloader_main_text));
        assertEquals(gi.getString(R.string.RETRY_CONNECTION), text(gi, R.id.data_downloader_yes));
        click(gi, R.id.data_downloader_no);
        assertEquals(4, gi.dialogState);
    }

    @Test
    public void stalledServerFailsAfterTheTimeoutAndRetryDownloads() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // 500 ms is shorter than the gate's hold on a.dat's second half, so the read times out.
        Downloader.timeout = 500;
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        awaitState(gi, 10);
        gate = new CountDownLatch(1);
        click(gi, R.id.data_downloader_yes);
        awaitState(gi, 8);
        // Releasing the gate lets the retries pass without stalling, and the retry must write a
        // complete a.dat.
        gate.countDown();
        click(gi, R.id.data_downloader_yes);
        awaitState(gi, 10);
        click(gi, R.id.data_downloader_yes);
        awaitState(gi, 21);
        assertArrayEquals(a, Files.readAllBytes(sd("a.dat").toPath()));
    }

    @Test
    public void emptyListedFileIsDownloaded() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // A listed file of size 0 must still be created, with its folder.
        list = "saves/slot.idx 0\n";
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        awaitState(gi, 10);
        click(gi, R.id.data_downloader_yes);
        awaitState(gi, 21);
        assertTrue(sd("saves/slot.idx").isFile());
    }

    @Test
    public void notEnoughSpaceShowsTheShortfall() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Only 256 free blocks, too few for the 1577864 listed bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 256, 256);
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        awaitState(gi, 18);
        assertEquals("Not enough space for the game data. Free 1 MB more and start the game again.",
                text(gi, R.id.data_downloader_main_text));
        // The not-enough-space screen hides No, and Yes closes the installer.
        assertFalse(shown(gi, R.id.data_downloader_no));
        click(gi, R.id.data_downloader_yes);
        assertTrue(gi.isFinishing());
    }

    @Test
    public void cancelDuringDownloadAsksAndYesStopsTheDownloader() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Downloader.timeout = 1000;
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        awaitState(gi, 10);
        gate = new CountDownLatch(1);
        click(gi, R.id.data_downloader_yes);
        // Waiting for downloadedKb > 0 ensures the first half of a.dat has arrived before
        // cancelling.
        await(() -> gi.downloadedKb > 0);
        click(gi, R.id.data_downloader_cancel);
        assertEquals(7, gi.dialogState);
        assertEquals(gi.getString(R.string.DOWNLOAD_FILE_CANCEL_QUESTION), text(gi, R.id.data_downloader_main_text));
        click(gi, R.id.data_downloader_no);
        // No on the cancel question must resume at the downloading state.
        assertEquals(5, gi.dialogState);

        // The server stalls: neither Yes nor the exit that follows waits for its read, which
        // ends by the timeout.
        click(gi, R.id.data_downloader_cancel);
        click(gi, R.id.data_downloader_yes);
        await(() -> gi.m_pDownloader.stopped);
        assertEquals(4, gi.dialogState);
        long start = System.nanoTime();
        click(gi, R.id.data_downloader_yes);
        // Exiting must take under 0.5 s while the server is still holding a.dat.
        assertTrue(System.nanoTime() - start < 500000000L);
        assertTrue(gi.isFinishing());
        // The downloader thread ends only when its 1 s read timeout expires, leaving a partial
        // a.dat and no b.dat.
        await(() -> !gi.m_pDownloader.isAlive());
        assertTrue(sd("a.dat").length() < a.length);
        assertFalse(sd("sub/b.dat").exists());
    }

    @Test
    public void mobileDataOnlyAsksPerDownloadMode() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        GameInstaller gi = installer();
        gi.onLicenseGranted();
        // On mobile data only, the installer must offer Retry Wifi and Carrier.
        awaitState(gi, 3);
        assertEquals(gi.getString(R.string.ERROR_NO_WIFI_DETECTED), text(gi, R.id.data_downloader_main_text));
        assertEquals(gi.getString(R.string.RETRY_WIFI), text(gi, R.id.data_downloader_yes));
        assertEquals(gi.getString(R.string.CARRIER), text(gi, R.id.data_downloader_no));
        network(ConnectivityManager.TYPE_WIFI);
        click(gi, R.id.data_downloader_yes);
        awaitState(gi, 10);

        network(ConnectivityManager.TYPE_MOBILE);
        gi.onLicenseGranted();
        awaitState(gi, 3);
        click(gi, R.id.data_downloader_cancel);
        // Cancel on the no-wifi screen shows the message that the download can be done any time.
        assertEquals(gi.getString(R.string.DOWNLOAD_ANYTIME_MESSAGE), text(gi, R.id.data_downloader_main_text));

        gi.onLicenseGranted();
        awaitState(gi, 3);
        click(gi, R.id.data_downloader_no);
        assertEquals(5, gi.dialogState);
        // Choosing the carrier must start the download with downloadNetwork set to 1 and run it to
        // completion.
        assertEquals(1, gi.downloadNetwork);
        awaitState(gi, 21);

        // With download mode 1 the mobile case must go straight to the carrier question.
        System.setProperty("installer.downloadMode", "1");
        gi = installer();
        // a.dat is deleted so there is data left to download after the earlier runs.
        sd("a.dat").delete();
        gi.onLicenseGranted();
        awaitState(gi, 1);
        click(gi, R.id.data_downloader_yes);
        assertEquals(5, gi.dialogState);
        awaitState(gi, 21);

        sd("a.dat").delete();
        gi.onLicenseGranted();
        awaitState(gi, 1);
        // The question text is the carrier question and the extra text joined by a newline.
        assertEquals(gi.getString(R.string.DOWNLOAD_FILES_THROUGH_CARRIER_QUESTION) + "\n"
                + gi.getString(R.string.DOWNLOAD_FILES_THROUGH_CARRIER_EXTRA), text(gi, R.id.data_downloader_main_text));
        click(gi, R.id.data_downloader_no);
        // Refusing the carrier download must leave the installer at state 4, where Yes closes it.
        assertEquals(4, gi.dialogState);
        click(gi, R.id.data_downloader_yes);
        assertTrue(gi.isFinishing());
    }
}
