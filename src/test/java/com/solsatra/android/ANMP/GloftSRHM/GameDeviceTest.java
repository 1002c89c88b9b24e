/*
 * Checks the static device queries Game answers for the engine: language and maker codes,
 * connectivity, free space, ids, the SD folder, URL downloads, and the trophy and login files.
 * setUp builds and sets up a Game with GameInstaller.sbStarted true and tearDown destroys it, so
 * each test queries a live activity. Tests that need files point the SD folder at a temporary one
 * through the installer's preferences.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solsatra.android.ANMP.GloftSRHM.installer.GameInstaller;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device facts, files and downloads the engine asks Game for. */
@RunWith(RobolectricTestRunner.class)
public class GameDeviceTest {
	/**
	 * JUnit deletes this folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<Game> controller;
	private Game game;

	@Before
	public void setUp() {
		// Set as finishInstall sets it after an install, before Game is built.
		GameInstaller.sbStarted = true;
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/** The installer keeps the SD folder in its preferences; here it is a temporary one. */
	private File sdFolder() throws Exception {
		File folder = tmp.newFolder("sd");
		// Same preferences name and key finishInstall writes; commit stores it before
		// Game.getSDFolder reads it.
		game.getSharedPreferences(GameInstaller.mPreferencesName, 0).edit().putString("SDFolder", folder.getPath()).commit();
		return folder;
	}

	@Test
	public void phoneLanguagePerLocale() {
		Locale saved = Locale.getDefault();
		try {
			Locale[] locales = {Locale.US, Locale.FRANCE, new Locale("es", "ES"), Locale.ITALY, Locale.GERMANY, new Locale("pt", "BR"),
					Locale.JAPAN, Locale.KOREA, Locale.CHINA, new Locale("ru", "RU"), new Locale("pt", "PT"), Locale.TAIWAN, new Locale("nl", "NL")};
			// Ten locales map to 0 through 9 and the rest to -1; pt_BR gives 5 but pt_PT -1, so
			// the country counts too. The default is restored in finally because it is JVM-wide.
			int[] expected = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, -1, -1, -1};
			for (int i = 0; i < locales.length; i++) {
				Locale.setDefault(locales[i]);
				assertEquals(locales[i].toString(), expected[i], Game.GetPhoneLanguage());
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void manufacturePerMakeAndModel() {
		// Each row is manufacturer, model, product and expected code; the last row, the default
		// build values, gives 0.
		String[][] devices = {{"motorola", "DROID2", "x", "7"}, {"motorola", "MB525", "x", "8"}, {"motorola", "Milestone", "x", "1"},
				{"samsung", "GT-I9000", "x", "2"}, {"HTC", "T-Mobile G2", "htc_vision", "6"}, {"HTC", "Desire", "x", "3"},
				{"Sony Ericsson", "R800i", "x", "4"}, {"SHARP", "IS03", "x", "5"}, {"unknown", "robolectric", "x", "0"}};
		for (String[] device : devices) {
			// The running Game is destroyed and a new one set up after the build values change,
			// before the code is read.
			controller.pause().stop().destroy();
			ShadowBuild.setManufacturer(device[0]);
			ShadowBuild.setModel(device[1]);
			ShadowBuild.setProduct(device[2]);
			controller = Robolectric.buildActivity(Game.class).setup();
			assertEquals(device[0] + " " + device[1], Integer.parseInt(device[3]), Game.getManufacture());
		}
	}

	@Test
	public void connectivityWifiAndMac() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(1, Game.HasConnectivity());
		// Robolectric starts with an active network, so 1; clearing it gives 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Game.HasConnectivity());

		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		assertEquals(1, Game.isWifiEnabled());
		wifi.setWifiEnabled(false);
		assertEquals(0, Game.isWifiEnabled());
		assertEquals(wifi.getConnectionInfo().getMacAddress(), Game.getMac());
		// Once stopped the game has no wifi manager: the all-zero placeholder.
		controller.pause().stop();
		assertEquals("00:00:00:00:00:00", Game.getMac());
		assertEquals(0, Game.isWifiEnabled());
		controller.start().resume();
	}

	@Test
	public void freeSpaceUniqueIdAndSdFolder() throws Exception {
		// 1000 blocks, 600 free and 500 available at 4096 bytes each: the expected 2000 KB is 500
		// × 4096 / 1024, so available blocks count, not free ones.
		ShadowStatFs.registerStats(game.getFilesDir(), 1000, 600, 500);
		assertEquals(500 * 4096 / 1024, Game.getFreeSpaceInKBytes());

		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", Game.getUniqueId());

		// With no stored folder the default under Android/data/<package> is given; once stored,
		// the stored path.
		assertEquals("/sdcard/Android/data/com.solsatra.android.ANMP.GloftSRHM", Game.getSDFolder());
		assertEquals(sdFolder().getPath(), Game.getSDFolder());
	}

	@Test
	public void dataFromUrlGivesBodyOrNull() throws Exception {
		// Port 0 lets the system pick a free port, read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "engine data".getBytes(StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			int status = path.equals("/missing") ? 404 : 200;
			// "/chunked" sends no content length, "/short" ends before the length it gives.
			exchange.sendResponseHeaders(status, path.equals("/chunked") ? 0 : path.equals("/short") ? body.length + 5 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("engine data", new String(Game.GetDataFromURL(base + "/data"), StandardCharsets.UTF_8));
			assertEquals("engine data", new String(Game.GetDataFromURL(base + "/chunked"), StandardCharsets.UTF_8));
			assertNull(Game.GetDataFromURL(base + "/missing"));
			assertNull(Game.GetDataFromURL(base + "/short"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void trophiesAreKeptLinePerTrophy() throws Exception {
		File file = new File(sdFolder(), "androidTrophy.dat");
		Game.notifyTrophy(3);
		List<String> lines = waitForLine(file, 3);
		assertEquals(GLiveMain.trophies.length, lines.size());
		assertEquals("127", lines.get(0));
		Game.notifyTrophy(5);
		lines = waitForLine(file, 5);
		assertEquals("1", lines.get(3));
		assertEquals("127", lines.get(4));
	}

	/**
	 * Polls up to 100 times at 50 ms, five seconds, until the line at index reads "1".
	 */
	private static List<String> waitForLine(File file, int index) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (file.length() > 0) {
				List<String> lines = Files.readAllLines(file.toPath());
				if (lines.size() > index && lines.get(index).equals("1")) {
					return lines;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("trophy " + index + " not written");
	}

	@Test
	public void glLiveLoginFallsBackToUserDat() throws Exception {
		File folder = sdFolder();
		assertEquals("", Game.getGLLiveUserName());
		assertEquals("", Game.getGLLivePassword());
		Files.write(new File(folder, "user.dat").toPath(), "player\nsecret\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("player", Game.getGLLiveUserName());
		assertEquals("secret", Game.getGLLivePassword());
	}
}
