package com.solsatra.android.ANMP.GloftSRHM;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {
  	// Hides the text input when the editor reports an action
	private Game game;
  	
  	EditorActionHandler(Game game) {
   		this.game = game;
  	}

  	@Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
  		Game.HideInput();
    	return true; // action handled
  	}

}
