/*
 * Handles a choice in the profile-or-compare variant of the interact dialog. Option 0 swaps the
 * main web view and menu buttons for the overlay and opens a one-entry menu holding
 * GLiveMain.currentView and userId. Option 1 loads the compare page for userId into
 * GLiveMain.webView, and any other index only clears the dialog flag.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;
import android.widget.AbsoluteLayout;

final class ProfileOrCompareItemClickListener implements android.content.DialogInterface.OnClickListener
{
    private ItemsTouchListener p_itemsTouchListener;
    
	ProfileOrCompareItemClickListener(final ItemsTouchListener p_itemsTouchListener) 
    {
		this.p_itemsTouchListener = p_itemsTouchListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption) 
	{
		GLiveMain.inputDialogOpen = false;
		
		if (selectedOption == 0)
		{
			GLiveMain.rootLayout.removeView(GLiveMain.inboxMenuButton);
			GLiveMain.rootLayout.removeView(GLiveMain.interactMenuButton);
			GLiveMain.rootLayout.removeView(GLiveMain.recommendMenuButton);
			GLiveMain.rootLayout.removeView(GLiveMain.webView);
			GLiveMain.overlayOffsetY = 40;
			GLiveMain.overlayOffsetX = 8;
			// menuCount becomes 1 with slot 0 filled, so menuViews[menuCount - 1] below is this
			// currentView.
			GLiveMain.menuCount = 0;
			GLiveMain.menuViews[GLiveMain.menuCount] = GLiveMain.currentView;
			GLiveMain.menuIds[GLiveMain.menuCount] = GLiveMain.userId;
			GLiveMain.menuCount += 1;
			AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(GLiveMain.layoutWidth, GLiveMain.layoutHeight, 0, 0);
			GLiveMain.overlayView.clearFocus();
			// overlayView must not already be attached here, since addView rejects a view that
			// already has a parent.
			GLiveMain.rootLayout.addView(GLiveMain.overlayView, localLayoutParams);
			GLiveMain.overlayView.requestFocus();

            p_itemsTouchListener.main.openMenuEntry(GLiveMain.menuViews[GLiveMain.menuCount - 1]);
		}
		
		if (selectedOption == 1)
        	GLiveMain.webView.loadUrl(new StringBuilder().append("http://live.example/glive/games/compare/uid/").append(GLiveMain.userId).toString());
	}
}
