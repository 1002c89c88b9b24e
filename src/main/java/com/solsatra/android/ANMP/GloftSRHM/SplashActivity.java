package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.savegame.SavesRestoringPortable;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {

        // This runs before super.onCreate and before every other step here.
        SavesRestoringPortable.DoSmth(this);

	super.onCreate(icicle);

	try {
	    // Blocks the thread running onCreate for 5000 ms. An interrupt ends the wait early and is
	    // swallowed.
	    Thread.currentThread().sleep(5000); // 5 sec
	} catch(Exception x){}
        
	Intent x = new Intent(this,Game.class);
	startActivity(x);
	// Removes the splash, so going back from Game does not return here.
	finish();
    }
}
