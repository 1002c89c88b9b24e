/*
 * Opens the IGP screen from a running game and checks what it shows and where its links lead.
 * launch() takes the intent that Game.launchIGP starts and builds IGPFreemiumActivity from it,
 * setting the phone's device id in between so creation reads it. Checks then go through static
 * fields of IGPFreemiumActivity and the shadow web view. Each way out ends in assertBackToGame:
 * Game is started again, the screen finishes and its active flag drops.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import com.solsatra.android.ANMP.GloftSRHM.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** launchIGP from the game, and the IGP screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class IgpTest {
	private ActivityController<Game> gameController;
	private IGPFreemiumActivity igp;

	@Before
	public void setUp() {
		GameInstaller.sbStarted = true;
		gameController = Robolectric.buildActivity(Game.class).setup();
		launch("356938035643809");
	}

	private void launch(String deviceId) {
		Game.launchIGP(1);
		Intent intent = shadowOf(gameController.get()).getNextStartedActivity();
		assertEquals(IGPFreemiumActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<IGPFreemiumActivity> controller = Robolectric.buildActivity(IGPFreemiumActivity.class, intent);
		// The instance is taken before setup so its telephony shadow holds the device id before
		// onCreate builds the page address.
		igp = controller.get();
		shadowOf((TelephonyManager) igp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		controller.setup();
	}

	@After
	public void tearDown() {
		// Only the game is torn down; the IGP activity stays as each test left it.
		gameController.pause().stop().destroy();
	}

	private void assertBackToGame() {
		assertEquals(Game.class.getName(), shadowOf(igp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(igp.isFinishing());
		assertFalse(IGPFreemiumActivity.active);
	}

	@Test
	public void showsBackgroundPageForLanguageAndCloses() {
		assertTrue(IGPFreemiumActivity.active);
		// Under the language in effect here the French background resource is used, and lg=FR and
		// the udid from setUp both appear in the loaded address.
		assertEquals(R.drawable.window_fr, shadowOf(IGPFreemiumActivity.imageContainer.getBackground()).getCreatedFromResId());
		String url = shadowOf(IGPFreemiumActivity.webView).getLastLoadedUrl();
		assertTrue(url, url.contains("from=SRHM") && url.contains("lg=FR") && url.contains("udid=356938035643809") && url.endsWith("&type=GOOGLEMP"));
		assertSame(IGPFreemiumActivity.rootLayout, IGPFreemiumActivity.closeButton.getParent());

		// A down then an up touch on the close button ends the screen, and the button is taken off
		// its parent.
		IGPFreemiumActivity.closeButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		IGPFreemiumActivity.closeButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertBackToGame();
		assertNull(IGPFreemiumActivity.closeButton.getParent());
	}

	@Test
	public void deviceWithoutPhoneShowsPageWithEmptyUdid() {
		// Launched a second time with no device id; the udid parameter is then present but empty.
		launch(null);
		String url = shadowOf(IGPFreemiumActivity.webView).getLastLoadedUrl();
		assertTrue(url, url.contains("&udid=&"));
	}

	@Test
	public void linksGoToMarketYoutubeBrowserOrBack() {
		WebViewClient client = shadowOf(IGPFreemiumActivity.webView).getWebViewClient();
		// market and vnd.youtube addresses are taken by the client, which starts a web address
		// built from their id instead.
		assertTrue(client.shouldOverrideUrlLoading(IGPFreemiumActivity.webView, "market://details?id=game.x"));
		assertEquals("http://market.android.com/details?id=game.x", shadowOf(igp).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(IGPFreemiumActivity.webView, "vnd.youtube:abc123"));
		assertEquals("http://www.youtube.com/watch?v=abc123", shadowOf(igp).getNextStartedActivity().getDataString());
		String info = IGPFreemiumActivity.infoUrl + "&game=X";
		// An address under infoUrl is also taken and opened in an outside browser as a VIEW
		// intent, unchanged.
		assertTrue(client.shouldOverrideUrlLoading(IGPFreemiumActivity.webView, info));
		Intent browser = shadowOf(igp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(info, browser.getDataString());
		// Any other address returns false, so the web view loads it itself and no activity starts.
		assertFalse(client.shouldOverrideUrlLoading(IGPFreemiumActivity.webView, "http://other.example/page"));
		assertNull(shadowOf(igp).getNextStartedActivity());
		// An address under signalBackUrl ends the screen.
		assertTrue(client.shouldOverrideUrlLoading(IGPFreemiumActivity.webView, IGPFreemiumActivity.signalBackUrl + "/?done"));
		assertBackToGame();
	}

	@Test
	public void backKeyGoesBackInPageThenCloses() {
		WebViewClient client = shadowOf(IGPFreemiumActivity.webView).getWebViewClient();
		shadowOf(IGPFreemiumActivity.webView).setCanGoBack(true);
		// onPageFinished is called after each canGoBack change, as a page load would.
		client.onPageFinished(IGPFreemiumActivity.webView, "http://other.example/page");
		// With history to go back to, Back steps back once in the page and the screen stays open;
		// without it, Back closes the screen.
		igp.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(IGPFreemiumActivity.webView).getGoBackInvocations());
		assertFalse(igp.isFinishing());

		shadowOf(IGPFreemiumActivity.webView).setCanGoBack(false);
		client.onPageFinished(IGPFreemiumActivity.webView, "http://other.example/first");
		igp.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertBackToGame();
	}
}
