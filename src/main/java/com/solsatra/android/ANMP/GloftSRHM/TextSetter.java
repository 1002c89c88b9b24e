/*
 * When run, replaces Game.inputField's text with the string captured at construction.
 */
package com.solsatra.android.ANMP.GloftSRHM;

final class TextSetter implements Runnable
{
	private String text;
	
	TextSetter(String text) 
    {
		this.text = text;
	}

	@Override
	public final void run() 
	{
		Game.inputField.setText(text);
	}
}
