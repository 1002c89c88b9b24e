/*
 * Closes the overlay and returns to the main screen. It clears the search field, re-adds the web
 * view and the three menu buttons, hides the keyboard for both fields and sets pageState to 1.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class CloseInputClickListener implements View.OnClickListener
{
    private GLiveMain main;
    
    CloseInputClickListener(GLiveMain main)
    {
        this.main = main;
    }
    
    @Override
    public final void onClick(View v) 
	{
		GLiveMain.searchField.setText("");
		GLiveMain.rootLayout.addView(GLiveMain.webView);
		GLiveMain.rootLayout.addView(GLiveMain.inboxMenuButton);
		GLiveMain.rootLayout.addView(GLiveMain.interactMenuButton);
		GLiveMain.rootLayout.addView(GLiveMain.recommendMenuButton);
		((InputMethodManager)main.getSystemService( "input_method")).hideSoftInputFromWindow(GLiveMain.searchField.getWindowToken(), 0);
		((InputMethodManager)main.getSystemService( "input_method")).hideSoftInputFromWindow(GLiveMain.secondField.getWindowToken(), 0);
        GLiveMain.rootLayout.removeView(GLiveMain.overlayView);
		// Keeps the first two overlay children and drops the menuCount children after them; with
		// menuCount 3, children 2 to 4 go.
		GLiveMain.overlayLayout.removeViews(2, GLiveMain.menuCount);
		GLiveMain.webView.requestFocus();
		GLiveMain.pageState = 1;
	}
}
