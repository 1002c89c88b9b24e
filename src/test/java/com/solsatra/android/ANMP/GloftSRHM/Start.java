package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: plays the host's part. It launches SplashActivity under Robolectric,
 * then follows each activity that the app starts, creating each through its lifecycle, and
 * prints which screen is up and the text it shows. It sets nothing that the app would not set.
 */
public class Start {
	public static void main(String[] args) {
		// Runs Host through JUnit, so the Robolectric runner builds the Android sandbox for a
		// plain main.
		Result result = JUnitCore.runClasses(Host.class);
		result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
		// The exit code tells a calling script whether the run got through.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void run() throws Exception {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			show(activity);
			Intent next;
			// Stops when nothing was started, or when the intent names no component, as with a
			// view intent for a link, which has no activity class to build.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, next).setup().get();
				show(activity);
			}
		}

		private static void show(Activity activity) throws InterruptedException {
			// 6 s of the app's time, enough for the splash's 5 s wait.
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				// Real time for the app's background threads, which idling the looper does not
				// advance.
				Thread.sleep(100);
			}
			System.out.println("== screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
			print(activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   dialog: " + shadowOf(dialog).getTitle());
				print(dialog.getWindow().getDecorView());
			}
		}

		private static void print(View view) {
			// A hidden view is skipped along with all its children.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("   text: " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
