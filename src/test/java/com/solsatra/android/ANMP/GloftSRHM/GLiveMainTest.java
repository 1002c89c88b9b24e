/*
 * Drives GLiveMain, the web screen Game opens, through its menu buttons, dialogs, page client and
 * the JavaScript interface named "GLive", checking the static views and flags it keeps. open
 * builds a Game, calls Game.launchGLLive and builds GLiveMain from the intent that call started,
 * so every test passes through the real launch. GLiveMain and Game keep their state in static
 * fields, so reset clears those flags before each test. The helpers send touch events straight to
 * views and then idle the main looper, so posted work such as showing a dialog has run before the
 * assertions.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GLiveMainTest {
	private ActivityController<GLiveMain> controller;
	private GLiveMain main;
	private GLiveMain.GLiveJavaScriptInterface js;
	private Game game;

	@Before
	public void reset() {
		// These statics outlive a test, so each test starts from cleared flags.
		GLiveMain.launched = GLiveMain.callHandled = GLiveMain.isTwitter = GLiveMain.isFacebook = false;
		GLiveMain.titleUpdated = GLiveMain.friendsRequested = false;
		GLiveMain.pageState = 0;
		Game.resumeAfterCall = Game.isInForeground = false;
		Game.callState = 0;
	}

	// Goes through the game's launch: the intent it starts is the one the screen is built from.
	private void open(int lang) {
		// The game is only built, not set up; GameRenderer.context points at it before
		// launchGLLive is called.
		game = Robolectric.buildActivity(Game.class).get();
		GameRenderer.context = game;
		Game.launchGLLive(lang);
		assertTrue(GLiveMain.launched);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(GLiveMain.class.getName(), intent.getComponent().getClassName());
		// setup takes GLiveMain through create, start and resume, as a real launch would.
		controller = Robolectric.buildActivity(GLiveMain.class, intent).setup();
		main = controller.get();
		// Fetched from the shared static webView by the name the page's scripts use.
		js = (GLiveMain.GLiveJavaScriptInterface) shadowOf(GLiveMain.webView).getJavascriptInterface("GLive");
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are 0; recycle hands the event back to the pool
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A down and an up at the same point inside the view count as a press; idling the main looper
	 * lets dialogs posted by the release appear.
	 */
	private static void press(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String url(WebView v) {
		return shadowOf(v).getLastLoadedUrl();
	}

	/**
	 * Drawables are compared by the resource id they were made from.
	 */
	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * The interact dialog's items depend on the user's flags, so user "u42" is set with them
	 * before the press.
	 */
	private static AlertDialog interact(String product, String model, String platform) {
		GLiveMain.GLiveJavaScriptInterface j = (GLiveMain.GLiveJavaScriptInterface) shadowOf(GLiveMain.webView).getJavascriptInterface("GLive");
		j.setUser("u42", product, model, platform);
		press(GLiveMain.interactMenuButton);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String[] items(AlertDialog d) {
		CharSequence[] items = shadowOf(d).getItems();
		String[] s = new String[items.length];
		for (int i = 0; i < s.length; i++) s[i] = items[i].toString();
		return s;
	}

	@Test
	public void launchShowsPageTitleBarAndButtonsLaidOutForScreen() {
		open(2);
		assertEquals(2, GLiveMain.selectedIndex);
		assertTrue(GLiveMain.callHandled);
		assertEquals(GLiveMain.baseUrl + "?ggi=51086&lang=SP", url(GLiveMain.webView));
		assertSame(GLiveMain.rootLayout, GLiveMain.webView.getParent());
		assertSame(GLiveMain.rootLayout, GLiveMain.titleView.getParent());
		View[] buttons = { GLiveMain.inboxMenuButton, GLiveMain.interactMenuButton, GLiveMain.recommendMenuButton };
		int[] ids = { R.drawable.inbox_new_msg, R.drawable.interact_new, R.drawable.recommend };
		for (int i = 0; i < 3; i++) {
			assertSame(GLiveMain.rootLayout, buttons[i].getParent());
			assertEquals(ids[i], bg(buttons[i]));
			AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) buttons[i].getLayoutParams();
			assertEquals((int) ((650 + 50 * i) * GLiveMain.scaleX), p.x);
			assertEquals((int) (46 * GLiveMain.scaleY), p.height);
		}
		assertEquals(main.getWindowManager().getDefaultDisplay().getWidth() / 800.0F, GLiveMain.scaleX, 1e-6);
	}

	@Test
	public void pageReportsTitleAndSocialPagesComeFirst() {
		open(2);
		js.setPage(2);
		assertEquals("Perfil", GLiveMain.titleView.getText().toString());
		assertTrue(GLiveMain.titleUpdated);
		assertEquals(2, GLiveMain.pageState);
		android.webkit.WebViewClient client = shadowOf(GLiveMain.webView).getWebViewClient();
		client.onPageStarted(GLiveMain.webView, GLiveMain.baseUrl + "recommend/twitter/", null);
		assertEquals("Twitter", GLiveMain.titleView.getText().toString());
		client.onPageStarted(GLiveMain.webView, GLiveMain.baseUrl + "recommend/facebook/", null);
		assertEquals("Facebook", GLiveMain.titleView.getText().toString());
		client.onPageStarted(GLiveMain.webView, GLiveMain.baseUrl, null);
		assertEquals("Perfil", GLiveMain.titleView.getText().toString());
		js.setPage(0);
		assertEquals("", GLiveMain.titleView.getText().toString());
		// the login the page reports is the one the game's getters give
		js.setLogin("player", "pw");
		assertEquals("player", Game.getGLLiveUserName());
		assertEquals("pw", Game.getGLLivePassword());
		js.setLogin(null, null);
	}

	@Test
	public void inboxSwapsPageForOverlayAndCloseBringsItBack() {
		open(0);
		View inbox = GLiveMain.inboxMenuButton;
		touch(inbox, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(R.drawable.inbox_new_msg_on, bg(inbox));
		// a release outside changes nothing
		touch(inbox, MotionEvent.ACTION_UP, inbox.getWidth() + 5, 1);
		assertSame(GLiveMain.rootLayout, GLiveMain.webView.getParent());
		assertNull(GLiveMain.overlayView.getParent());
		touch(inbox, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(R.drawable.inbox_new_msg, bg(inbox));
		assertNull(GLiveMain.webView.getParent());
		assertNull(GLiveMain.interactMenuButton.getParent());
		assertSame(GLiveMain.rootLayout, GLiveMain.overlayView.getParent());
		assertEquals(40, GLiveMain.overlayOffsetY);
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) GLiveMain.inboxButton.getLayoutParams();
		assertEquals(GLiveMain.layoutWidth - (int) (50 * GLiveMain.scaleX), p.x);
		assertEquals((int) (25 * GLiveMain.scaleY), p.y);

		// Closing the overlay through its first child must clear the search text, hide the
		// keyboard and restore the page and menu buttons with pageState 1.
		InputMethodManager imm = (InputMethodManager) main.getSystemService("input_method");
		GLiveMain.searchField.setText("bob");
		imm.showSoftInput(GLiveMain.searchField, 0);
		GLiveMain.overlayLayout.getChildAt(0).performClick();
		assertEquals("", GLiveMain.searchField.getText().toString());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertNull(GLiveMain.overlayView.getParent());
		assertSame(GLiveMain.rootLayout, GLiveMain.webView.getParent());
		assertSame(GLiveMain.rootLayout, GLiveMain.recommendMenuButton.getParent());
		assertEquals(1, GLiveMain.pageState);
	}

	@Test
	public void inboxOffsetIsLargerForGermanAndKorean() {
		open(7);
		press(GLiveMain.inboxMenuButton);
		assertEquals(55, GLiveMain.overlayOffsetY);
	}

	@Test
	public void interactAnswersFriendRequest() {
		open(0);
		js.setFriendRequest("f7", GLiveMain.baseUrl + "friends/answer/FRIEND_ID/");
		AlertDialog d = interact("1", "1", "0");
		assertEquals("Interact", shadowOf(d).getTitle().toString());
		assertArrayEquals(new String[] { "View profile", "Compare games", "Friend request" }, items(d));
		// a release while the dialog is open opens no other
		press(GLiveMain.interactMenuButton);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		// Choosing an item clears inputDialogOpen before the answer dialog shows.
		shadowOf(d).clickOnItem(2);
		assertFalse(GLiveMain.inputDialogOpen);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new String[] { "Accept", "Refuse" }, items(answer));
		shadowOf(answer).clickOnItem(0);
		assertEquals(GLiveMain.baseUrl + "friends/answer/f7/1", url(GLiveMain.webView));
		shadowOf(answer).clickOnItem(1);
		assertEquals(GLiveMain.baseUrl + "friends/answer/f7/0", url(GLiveMain.webView));
	}

	@Test
	public void interactListsFollowFlagsAndEachChoiceDoesItsJob() {
		open(0);
		AlertDialog d = interact("1", "0", "0");
		assertArrayEquals(new String[] { "View profile", "Compare games" }, items(d));
		shadowOf(d).clickOnItem(1);
		assertEquals("http://live.example/glive/games/compare/uid/u42", url(GLiveMain.webView));

		d = interact("0", "0", "1");
		assertArrayEquals(new String[] { "View profile", "Compare games", "Add friend" }, items(d));
		shadowOf(d).clickOnItem(2);
		assertEquals("http://live.example/glive/account/add-friend/uid/u42", url(GLiveMain.webView));

		// cancel lets the button open the dialog again
		d = interact("0", "0", "0");
		d.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GLiveMain.inputDialogOpen);
		d = interact("0", "0", "0");
		assertNotNull(d);
		assertTrue(d.isShowing());
		shadowOf(d).clickOnItem(0);
		// View profile loads the profile in a new web view, currentView, at index 2 of the
		// overlay, while the page leaves the root layout.
		assertSame(GLiveMain.rootLayout, GLiveMain.overlayView.getParent());
		assertNull(GLiveMain.webView.getParent());
		assertSame(GLiveMain.overlayLayout, GLiveMain.currentView.getParent());
		assertEquals(2, GLiveMain.overlayLayout.indexOfChild(GLiveMain.currentView));
		assertEquals(GLiveMain.baseUrl + "account/profile/uid/u42", url((WebView) GLiveMain.currentView));
		// closing takes the entry out of the overlay again
		GLiveMain.overlayLayout.getChildAt(0).performClick();
		assertNull(GLiveMain.currentView.getParent());
		assertSame(GLiveMain.rootLayout, GLiveMain.webView.getParent());
	}

	@Test
	public void recommendChoicesAndCancel() {
		open(0);
		press(GLiveMain.recommendMenuButton);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Recommend", shadowOf(d).getTitle().toString());
		assertArrayEquals(new String[] { "Facebook", "Twitter", "E-mail" }, items(d));
		shadowOf(d).clickOnItem(0);
		assertFalse(GLiveMain.recommendOpen);
		assertTrue(url(GLiveMain.webView).startsWith(GLiveMain.baseUrl + "recommend/facebook/"));
		press(GLiveMain.recommendMenuButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(url(GLiveMain.webView).startsWith(GLiveMain.baseUrl + "recommend/twitter/"));
		press(GLiveMain.recommendMenuButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());

		// Cancelling instead of choosing also clears recommendOpen.
		press(GLiveMain.recommendMenuButton);
		assertTrue(GLiveMain.recommendOpen);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GLiveMain.recommendOpen);
	}

	@Test
	public void recommendLeavesFacebookOutWhereNeeded() {
		// Language 8 drops the first recommend choice, so item 0 now loads the page item 1 loads
		// in language 0.
		open(8);
		assertTrue(GLiveMain.needToRemoveFacebook());
		press(GLiveMain.recommendMenuButton);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, items(d).length);
		assertEquals("Twitter", items(d)[0]);
		shadowOf(d).clickOnItem(0);
		assertTrue(url(GLiveMain.webView).startsWith(GLiveMain.baseUrl + "recommend/twitter/"));
	}

	@Test
	public void friendsButtonShowsFriendPicker() {
		open(0);
		press(GLiveMain.inboxMenuButton);
		// The overlay's fourth child swaps the overlay for the friend picker view and sets
		// friendsRequested.
		GLiveMain.overlayLayout.getChildAt(3).performClick();
		assertNull(GLiveMain.overlayView.getParent());
		assertSame(GLiveMain.rootLayout, GLiveMain.friendsView.getParent());
		assertEquals("http://live.example/glive/friends/?select=yes", url(GLiveMain.friendsView));
		assertTrue(GLiveMain.friendsRequested);
	}

	@Test
	public void callEndingWhileGLiveIsInFrontLeavesGameAlone() {
		open(0);
		Game.activityInstance = game;
		CallStateListener calls = new CallStateListener(game);
		Game.isInForeground = true;
		calls.onCallStateChanged(1, "555");
		calls.onCallStateChanged(0, "");
		assertNull(shadowOf(game).getNextStartedActivity());

		// once GL Live is closed the game comes back after a call
		controller.pause().stop().destroy();
		assertFalse(GLiveMain.callHandled);
		calls.onCallStateChanged(1, "555");
		calls.onCallStateChanged(0, "");
		assertEquals(Game.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
