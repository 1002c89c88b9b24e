/*
 * EditText that calls Game.HideInput while it is visible, when the back key reaches it before the
 * IME or when it receives one specific IME hide command; both handlers return false so normal
 * handling continues.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class HideInputEditText extends EditText
{
	public HideInputEditText(Context context)
	{
		super(context);
	}
	
	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Returning false still lets the event reach the IME.
		if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == View.VISIBLE)
		{
			// The key action is not checked, so this runs on both the back key's down and up
			// events.
			Game.HideInput();
		}
		return false;
	}
	
	@Override
	public final boolean onPrivateIMECommand(String action, Bundle data)
	{
		if (action.equals("com.lge.android.hime.privateIMECommand.hideSoftInputView") && getVisibility() == View.VISIBLE )
		{
			Game.HideInput();
		}
		return false;
	}
}
