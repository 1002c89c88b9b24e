/*
 * Handles a choice in the add-friend variant of the interact dialog built by ItemsTouchListener.
 * Option 0 hides the main web view and menu buttons, shows the overlay and opens a one-entry menu
 * for GLiveMain.userId. Options 1 and 2 load a page for that user into GLiveMain.webView.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;
import android.widget.AbsoluteLayout;

/**
 * Same flow as ProfileOrCompareItemClickListener, with a third option, 2, that loads the add-friend
 * page for the user.
 */
final class AddFriendItemClickListener implements android.content.DialogInterface.OnClickListener
{
	private ItemsTouchListener p_itemsTouchListener;
	
	AddFriendItemClickListener(final ItemsTouchListener p_itemsTouchListener) 
    {
		this.p_itemsTouchListener = p_itemsTouchListener;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption) 
	{
		// Cleared first, for every option, so that ItemsTouchListener can open a dialog again on
		// the next tap.
		GLiveMain.inputDialogOpen = false;
		
		if (selectedOption == 0)
		{
			GLiveMain.rootLayout.removeView(GLiveMain.inboxMenuButton);
			GLiveMain.rootLayout.removeView(GLiveMain.interactMenuButton);
			GLiveMain.rootLayout.removeView(GLiveMain.recommendMenuButton);
			GLiveMain.rootLayout.removeView(GLiveMain.webView);
			GLiveMain.overlayOffsetY = 40;
			GLiveMain.overlayOffsetX = 8;
			// Restarts the menu stack: slot 0 gets the current view and the user id, which leaves
			// menuCount at 1.
			GLiveMain.menuCount = 0;
			GLiveMain.menuViews[GLiveMain.menuCount] = GLiveMain.currentView;
			GLiveMain.menuIds[GLiveMain.menuCount] = GLiveMain.userId;
			GLiveMain.menuCount += 1;
			AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(GLiveMain.layoutWidth, GLiveMain.layoutHeight, 0, 0);
			GLiveMain.overlayView.clearFocus();
			GLiveMain.rootLayout.addView(GLiveMain.overlayView, localLayoutParams);
			GLiveMain.overlayView.requestFocus();

            // menuCount - 1 is 0 here, so the entry opened is the currentView stored just above.
            p_itemsTouchListener.main.openMenuEntry(GLiveMain.menuViews[GLiveMain.menuCount - 1]);
		}
		
		if (selectedOption == 1)
			GLiveMain.webView.loadUrl(new StringBuilder().append("http://live.example/glive/games/compare/uid/").append(GLiveMain.userId).toString());
		
		if (selectedOption == 2)
			GLiveMain.webView.loadUrl(new StringBuilder().append("http://live.example/glive/account/add-friend/uid/").append(GLiveMain.userId).toString());
	}
}
