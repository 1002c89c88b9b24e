package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.savegame.SavesRestoringPortable;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {

        // This runs before super.onCreate and before every other step here.
        SavesRestoringPortable.DoSmth(this);

	super.onCreate(icicle);

	final Intent gameIntent = new Intent(this,Game.class);
	// Starts Game 5000 ms later without holding up the UI thread, unless the splash was closed
	// in the meantime.
	new Handler().postDelayed(new Runnable() {
	    public void run() {
		if(!isFinishing()) {
		    startActivity(gameIntent);
		    // Removes the splash, so going back from Game does not return here.
		    finish();
		}
	    }
	}, 5000); // 5 sec
    }
}
