/*
 * Tracks phone call states in Game's static fields and, once a call ends, restarts the Game
 * activity if it was in the foreground when the phone rang. RINGING arms Game.resumeAfterCall, and
 * IDLE consumes it unless GLiveMain.callHandled is set.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

final class CallStateListener extends PhoneStateListener
{
	private Game game;
   	
	CallStateListener(Game game) 
    {
		super();
		this.game = game;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) 
	{
		String stateName = "UNKNOWN";
		switch (state)
		{
			case TelephonyManager.CALL_STATE_IDLE:
				stateName = "IDLE";
				
				if (!GLiveMain.callHandled && Game.resumeAfterCall)
				{
					// Disarmed before restarting so that a later IDLE does not start the activity
					// again.
					Game.resumeAfterCall = false;
					
	    	    	// bring the game back only when the call was ringing or off hook before
	    	    	if (Game.callState == TelephonyManager.CALL_STATE_RINGING ||
	    	    		Game.callState == TelephonyManager.CALL_STATE_OFFHOOK)
	    	    	{
	    	    		Intent intent = new Intent(Game.activityInstance, Game.class);
	    	    		game.startActivity(intent);
	    	    	}
				}

				break;
				
			case TelephonyManager.CALL_STATE_RINGING:
				stateName = "Ringing (" + incomingNumber + ")";
				Game.resumeAfterCall = Game.isInForeground;
				
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stateName = "Offhook";
				break;
		}
		
		// Stored after the switch, so the IDLE branch above still sees the previous state.
		Game.callState = state;
		
		Log.i("GAME", "****************onCallStateChanged(), state = " + stateName);

		super.onCallStateChanged(state, incomingNumber);
	}
}
