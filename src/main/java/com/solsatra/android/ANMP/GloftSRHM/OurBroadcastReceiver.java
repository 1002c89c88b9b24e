/*
 * Handles the screen-off and battery broadcasts that Game registers in onResume. Screen off tells
 * the GL view it has lost window focus, and low battery pauses the native game.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

public class OurBroadcastReceiver extends BroadcastReceiver
{
  private Game game;

  public OurBroadcastReceiver(Game game)
  {
    this.game = game;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.i("GAME", "onReceive");
    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
    {
      Log.i("GAME", "onReceive ACTION_SCREEN_OFF");
      Game.glView.onWindowFocusChanged(false);
    }
    if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW))
    {
      Log.i("GAME", "onReceive ACTION_BATTERY_LOW");
      // nativePause is static on GameGLSurfaceView, so pausing native code needs no view
      // reference.
      GameGLSurfaceView.nativePause();
    }
    else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY))
    {
      int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
      // BATTERY_OKAY pauses native code only when the battery is full; with no extra, 0 is used and
      // nothing happens.
      if (status == BatteryManager.BATTERY_STATUS_FULL)
      {
	Log.i("GAME", "onReceive BATTERY_STATUS_FULL");
	GameGLSurfaceView.nativePause();
      }
    }
  }
}
