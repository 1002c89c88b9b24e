/*
 * Carries out three message codes from Game on the handler's thread: opening the text input,
 * hiding it and showing an alert. Opening sets Game.inputField to password or plain text, limits
 * it with AlphanumericInputFilter, places it and forces the keyboard. Hiding passes the entered
 * text to Game.nativeOnEditorEnd. Other codes are ignored.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

final class MessageHandler extends Handler
{
	private Game game;
	MessageHandler(Game game) 
    {
		super();
		this.game = game;
	}

	@Override
	public final void handleMessage(Message msg) 
	{
		if (msg.what == Game.openInputMessage)
		{
			Game.glView.setBackgroundColor(-1879048192);

			if (Game.inputPassword)
				Game.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else
				Game.inputField.setInputType(InputType.TYPE_CLASS_TEXT);

			// A single-element array, so any filters set before are replaced.
			InputFilter[] filters = new InputFilter[1];

			AlphanumericInputFilter filter = new AlphanumericInputFilter(Game.inputMaxLength);
			filters[0] = filter;
			
			Game.inputField.setFilters(filters);

			// x centres a 278-pixel span on the screen; with screenWidth 800, x is 261 and the
			// 268-wide field ends at 529.
			int x = (GameGLSurfaceView.screenWidth - 278) / 2;
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(268, 62, x, 102);
					
			Game.inputField.setLayoutParams(layoutParams);
			Game.inputField.setVisibility(View.VISIBLE);
			Game.inputField.requestFocus();
			
			Game.inputMethodManager.showSoftInput(Game.inputField, InputMethodManager.SHOW_FORCED);
			
		}
		else if (msg.what == Game.hideInputMessage && Game.inputField.getVisibility() == View.VISIBLE)
		{
			// Runs only while the field is visible, so a repeated hide message does not call
			// nativeOnEditorEnd twice.
			Game.inputField.setVisibility(View.GONE);
			Game.inputMethodManager.hideSoftInputFromWindow(Game.inputField.getWindowToken(), 0);
			
			Game.nativeOnEditorEnd(Game.inputField.getText().toString());
			
			Game.glView.setBackgroundColor(0);
		}
		else if (msg.what == Game.triggerAlertMessage)
		{
			Log.i("GAME", "MSG_CODE_SHOW_ALERT");
			
			Game.dialog = SimpleAlert.Create(Game.activityInstance, Game.activityInstance, Game.alertTitle, Game.alertMessage, Game.alertButton1, Game.alertButton2);
			Game.dialog.show();
		}
	}
}
