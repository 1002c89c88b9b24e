/*
 * Drives the game activity through Robolectric and checks it from outside. Lifecycle steps, static
 * entry points on Game, key and sensor events and the intents the activity starts are each
 * compared against its views, the shadow system services and the text the native calls leave in
 * EngineLog. Many checks read static fields of Game such as glView, inputField and isInForeground,
 * so each test builds a fresh activity in setUp and tears it down afterwards. Work that Game
 * queues on the main looper runs only when a test idles it, so checks that follow such calls come
 * after idle().
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solsatra.android.ANMP.GloftSRHM.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game screen, begun behind the installer as a test would. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Owns the lifecycle of the activity under test; the browser test swaps it for a new one, and
	 * tearDown acts on whichever is current.
	 */
	private ActivityController<Game> controller;
	private Game game;
	private SensorManager sensors;
	/**
	 * Set by a test that has already destroyed the activity itself, so tearDown does not pause,
	 * stop and destroy it a second time.
	 */
	private boolean destroyed;

	@Before
	public void setUp() {
		// The static flag is set before the activity is built, so Game's create already sees it
		// set.
		GameInstaller.sbStarted = true;
		controller = Robolectric.buildActivity(Game.class).create();
		game = controller.get();
		sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added after create but before start and resume, so it exists when
		// the lifecycle test expects exactly one listener after resume.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// postCreate gets a null saved state, as on a first launch.
		controller.start().postCreate(null).resume().visible();
	}

	@After
	public void tearDown() {
		if (!destroyed) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Runs the tasks already queued on the main looper, which otherwise wait; Game's static UI
	 * calls are followed by this before their effect is checked.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True when any receiver registered on the application is an OurBroadcastReceiver; the
	 * lifecycle test uses it to watch registration follow resume and pause.
	 */
	private boolean receiverRegistered() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof OurBroadcastReceiver);
	}

	/**
	 * The log is cleared first and the looper idled after the broadcast, so only this broadcast's
	 * effect is counted; a pause in the log proves the receiver is live.
	 */
	private boolean batteryLowPausesEngine() throws Exception {
		EngineLog.clear();
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		idle();
		return EngineLog.read().contains("engine: GameGLSurfaceView.nativePause()");
	}

	@Test
	public void lifecycleRunsViewThreadSensorsListenersAndReceiver() throws Exception {
		GLSurfaceView view = Game.glView;
		// After setUp's resume the view is attached, the input field is hidden, the render thread
		// runs, one sensor listener and a phone listener are present, and the receiver answers a
		// broadcast.
		assertTrue(view instanceof GameGLSurfaceView);
		assertTrue(view.isAttachedToWindow());
		assertEquals(View.GONE, Game.inputField.getVisibility());
		assertTrue(view.glThread.isAlive());
		assertTrue(Game.isInForeground);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		assertTrue(receiverRegistered());
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		assertNotNull(shadowOf(phone).getListener());
		assertTrue(batteryLowPausesEngine());

		// Pause alone is checked for the interrupt call, the foreground flag and the receiver; the
		// sensor listeners are only checked after stop.
		controller.pause();
		assertTrue(EngineLog.read().contains("engine: Game.nativeCanInterrupt()"));
		assertFalse(Game.isInForeground);
		assertFalse(receiverRegistered());
		controller.stop();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Resume follows stop directly; the count stays at one, so coming back adds no second
		// listener, and the battery check passes again because the receiver is registered anew.
		controller.resume();
		assertTrue(Game.isInForeground);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		assertTrue(batteryLowPausesEngine());
		controller.pause().stop().destroy();
		// tearDown must not run the lifecycle again on a destroyed activity.
		destroyed = true;
		// The join is bounded at five seconds, so a render thread that does not end fails the test
		// instead of hanging it.
		view.glThread.join(5000);
		assertFalse(view.glThread.isAlive());
	}

	@Test
	public void textEntryOpensFiltersAndHandsBack() throws Exception {
		// A first argument of 0 leaves the field hidden.
		Game.OpenInput(0, 0);
		idle();
		assertEquals(View.GONE, Game.inputField.getVisibility());

		// With 6 and 1 the field shows as a password field; a second argument of 0 gives plain
		// text later on, and the first argument acts as the length limit.
		Game.OpenInput(6, 1);
		idle();
		assertEquals(View.VISIBLE, Game.inputField.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, Game.inputField.getInputType());
		Game.SetInputText("ab 12");
		idle();
		assertEquals("ab 12", Game.inputField.getText().toString());
		// "ab 12" fits in 6 and is kept; "a-b" is refused for its hyphen although it is short
		// enough, and a refused text empties the field instead of keeping "ab 12".
		Game.SetInputText("a-b");
		idle();
		assertEquals("", Game.inputField.getText().toString());
		// Seven characters exceed the limit of 6 and are refused the same way.
		Game.SetInputText("abcdefg");
		idle();
		assertEquals("", Game.inputField.getText().toString());

		// The limit counts the text after the edit: an insertion past it is refused, a replacement fits.
		Game.OpenInput(8, 0);
		idle();
		Game.SetInputText("abcdefg");
		idle();
		Editable text = Game.inputField.getText();
		// 7 + 2 = 9 exceeds 8, so the insertion is dropped.
		text.insert(3, "XY");
		assertEquals("abcdefg", text.toString());
		// Appending gives 8 characters, which fits; replacing the two characters "ab" with one
		// gives 7.
		text.append("h");
		text.replace(0, 2, "Z");
		assertEquals("Zcdefgh", text.toString());

		Game.HideInput();
		idle();
		assertEquals(View.GONE, Game.inputField.getVisibility());

		Game.OpenInput(6, 0);
		idle();
		assertEquals(InputType.TYPE_CLASS_TEXT, Game.inputField.getInputType());
		Game.SetInputText("abc");
		idle();
		EngineLog.clear();
		// Done closes the field and hands its current text to the engine.
		Game.inputField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals(View.GONE, Game.inputField.getVisibility());
		assertTrue(EngineLog.read().contains("engine: Game.nativeOnEditorEnd(\"abc\")"));

		// Reopening keeps the text "abc", which the back key then hands to the engine just as Done
		// did.
		Game.OpenInput(6, 0);
		idle();
		EngineLog.clear();
		Game.inputField.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.GONE, Game.inputField.getVisibility());
		assertTrue(EngineLog.read().contains("engine: Game.nativeOnEditorEnd(\"abc\")"));
	}

	@Test
	public void alertShowsTextAndEachButtonClosesIt() {
		Game.triggerAlert("Title", "Message", "OK", "Cancel");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		Game.triggerAlert("", "No title", "OK", null);
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keysGoToEngineExceptVolumeAndCamera() throws Exception {
		EngineLog.clear();
		// The scan code 305 is the eighth constructor argument; the engine receives 1004 for this
		// back key, while A arrives as its Android key code 29.
		KeyEvent back305 = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 305);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back305));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, back305));
		KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_A, a));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_A, a));
		String log = EngineLog.read();
		// Each expected call doubles as the assertion message, so a failure names the missing
		// call.
		for (String call : new String[] {"Down(1004)", "Up(1004)", "Down(29)", "Up(29)"}) {
			assertTrue(call, log.contains("engine: Game.nativeOnKey" + call));
		}

		EngineLog.clear();
		// The flag is static, so it is cleared first and the check below sees this event set it.
		Game.volumeKeyPressed = false;
		// Returning false leaves the volume key to the system; the press is only noted in the
		// flag.
		assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(Game.volumeKeyPressed);
		KeyEvent camera = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
		// The camera key returns false on down and up, and neither it nor the volume key reaches
		// the engine.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_CAMERA, camera));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_CAMERA, camera));
		assertFalse(EngineLog.read().contains("nativeOnKey"));
	}

	@Test
	public void sensorSampleRunsOnRenderThread() throws Exception {
		Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		EngineLog.clear();
		// The registered listener is called directly with the sample 1, 2, 3 instead of going
		// through the sensor manager.
		shadowOf(sensors).getListeners().get(0).onSensorChanged(
				SensorEventBuilder.newBuilder(accel, new float[] {1f, 2f, 3f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
		// Events run in order on the render thread, so the marker runs after the sample.
		CountDownLatch done = new CountDownLatch(1);
		// A one-element array lets the lambda on the render thread pass its thread name back; the
		// latch orders that write before the test reads it.
		String[] thread = new String[1];
		GameGLSurfaceView.staticQueueEvent(() -> {
			thread[0] = Thread.currentThread().getName();
			done.countDown();
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(thread[0].startsWith("GLThread"));
		assertTrue(EngineLog.read().contains("engine: GameSensorMgr.nativeAccelerator(1, 2, 3)"));
		assertTrue(Game.glView.glThread.isAlive());
	}

	@Test
	public void callRingingInFrontBringsGameBackWhenItEnds() {
		GLiveMain.callHandled = false; // GL Live is not up (static, other tests may leave it set)
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing arrives while the game is in front; the pause that follows is the call taking
		// over, and the idle state afterwards starts Game again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		controller.pause();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(Game.class.getName(), back.getComponent().getClassName());

		// Ringing while the game is behind brings nothing back.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertNull(shadowOf(game).getNextStartedActivity());
		// Resumed so tearDown's pause, stop and destroy run from a resumed state.
		controller.resume();
	}

	@Test
	public void browserPauseBackgroundAndExitStartTheirIntents() {
		// The address goes out unchanged as the data of a VIEW intent.
		Game.openBrowser("http://example.com/page");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());
		// Pause starts a home-category intent, while sendAppToBackground moves the task back
		// instead.
		Game.Pause();
		assertTrue(shadowOf(game).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		Game.sendAppToBackground();
		assertTrue(shadowOf(game).isTaskMovedToBack());

		// A code-5 maker goes home by intent instead; Exit(true) drops the view on the way.
		ShadowBuild.setManufacturer("Sharp");
		// The first activity is destroyed and a new one built with setup, so the new instance is
		// created with the manufacturer set above.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		// Kept to show that the same view object returns after the restart.
		GLSurfaceView glView = Game.glView;
		Game.Exit(true);
		assertNull(Game.glView);
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// Back from the background the game takes its view up again and registers its receiver.
		controller.pause().stop().restart().start().resume();
		assertSame(glView, Game.glView);
		assertTrue(receiverRegistered());
	}

	@Test
	public void splashHandsOverToGameAfterItsWaitUnlessClosed() {
		// setup runs create, start and resume; nothing is started until the wait has run.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the clock five seconds runs the delayed hand-over, which starts Game and
		// finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Game.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Finishing the splash before its wait ends leaves nothing started once the clock passes
		// it.
		splash.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
