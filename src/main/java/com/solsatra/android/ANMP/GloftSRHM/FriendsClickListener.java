/*
 * On click, hides the search keyboard and replaces the overlay with a full-size friends web view.
 * It then loads the friend-selection page into that view and sets GLiveMain.friendsRequested.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

final class FriendsClickListener implements android.view.View.OnClickListener 
{
    private GLiveMain main;
    
	FriendsClickListener(GLiveMain main)
    {
		this.main = main;
	}
	
	@Override
	public final void onClick(View view) 
	{
		((InputMethodManager)main.getSystemService( "input_method")).hideSoftInputFromWindow(GLiveMain.searchField.getWindowToken(), 0);
        // The overlay is removed before friendsView is added at origin (0, 0), sized layoutWidth
        // by layoutHeight, so only one of them covers the screen.
        GLiveMain.rootLayout.removeView(GLiveMain.overlayView);
		AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(GLiveMain.layoutWidth, GLiveMain.layoutHeight, 0, 0);
		GLiveMain.rootLayout.addView(GLiveMain.friendsView, localLayoutParams);
		GLiveMain.friendsView.requestFocus();
		GLiveMain.friendsView.loadUrl("http://live.example/glive/friends/?select=yes");
		GLiveMain.friendsRequested = true;
	}
}
