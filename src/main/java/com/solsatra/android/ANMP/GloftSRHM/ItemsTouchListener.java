/*
 * Drives the interact button and, on a release inside it, opens the item dialog for the current
 * GLiveMain.selectedIndex. The item table and click listener used depend on productFlag, then on
 * modelFlag or platformFlag, each compared with the string "1". GLiveMain.inputDialogOpen keeps a
 * second dialog from opening; the item click listeners and DialogCancelListener clear it.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class ItemsTouchListener implements View.OnTouchListener
{
    /**
     * Package access so that the item click listeners can call main.openMenuEntry through this
     * listener.
     */
    final GLiveMain main;
    
    final CharSequence[][] answerItems;
    private CharSequence[][] friendRequestItems;
    private CharSequence[][] friendItems;
    private CharSequence[][] addFriendItems;
    private CharSequence[][] profileOrCompareItems;
    
	/**
	 * The first two parameters come in the order friendRequestItems, answerItems. All five share
	 * one type, so a swap still compiles and shows the wrong items.
	 */
	ItemsTouchListener(GLiveMain main, CharSequence[][] friendRequestItems, CharSequence[][] answerItems, final CharSequence[][] friendItems, final CharSequence[][] addFriendItems, final CharSequence[][] profileOrCompareItems) 
    {
        this.main = main;
		this.friendRequestItems = friendRequestItems;
        this.answerItems = answerItems;
        this.friendItems = friendItems;
        this.addFriendItems = addFriendItems;
        this.profileOrCompareItems = profileOrCompareItems;
	}
	

    @Override
    public final boolean onTouch(View v, MotionEvent event) 
	{
		// Only down, up and move set this to true; other actions return false.
		boolean handled = false;

        final float eventX = event.getX();
        final float eventY = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
                ((ImageButton) v).setBackgroundResource(R.drawable.interact_new_on);
			
                handled = true;
                break;
			case MotionEvent.ACTION_UP:
                ((ImageButton) v).setBackgroundResource(R.drawable.interact_new);

                // The image resets on any release, but the dialog opens only for a release inside
                // the button while no dialog is open.
                if (eventX < 0 ||
                    eventX > v.getWidth() ||
                    eventY < 0 ||
                    eventY > v.getHeight() ||
                    GLiveMain.inputDialogOpen);
                else
                {
                    GLiveMain.inputDialogOpen = true;
                    
        		    final AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.main.context);
                    // selectedIndex must be a valid index into titleIds and into whichever item
                    // table is chosen below.
                    localBuilder.setTitle(this.main.getString(GLiveMain.titleIds[GLiveMain.selectedIndex], this));

                    // compareTo returns 0 only for equal strings; the flags must be non-null.
                    if (GLiveMain.productFlag.compareTo("1") == 0)
                    {
                        if (GLiveMain.modelFlag.compareTo("1") == 0)
                            localBuilder.setItems(this.friendRequestItems[GLiveMain.selectedIndex], new FriendRequestItemClickListener(this));
                        else
                            localBuilder.setItems(this.friendItems[GLiveMain.selectedIndex], new FriendItemClickListener(this));
                    }
                    else
                    {
                        if (GLiveMain.platformFlag.compareTo("1") == 0)
                            localBuilder.setItems(this.addFriendItems[GLiveMain.selectedIndex], new AddFriendItemClickListener(this));
                        else
                            localBuilder.setItems(this.profileOrCompareItems[GLiveMain.selectedIndex], new ProfileOrCompareItemClickListener(this));
                    }
                                
                    localBuilder.setOnCancelListener(new DialogCancelListener(this));
                    // Kept in GLiveMain.activeDialog, which RecommendTouchListener also writes, so
                    // the field holds whichever dialog was shown last.
                    GLiveMain.activeDialog = localBuilder.create();
                    GLiveMain.activeDialog.show();
                }
                
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (eventX < 0 ||
                    eventX > v.getWidth() ||
                    eventY < 0 ||
                    eventY > v.getHeight())
                    ((ImageButton) v).setBackgroundResource(R.drawable.interact_new);
                else
                    ((ImageButton) v).setBackgroundResource(R.drawable.interact_new_on);
                
                handled = true;
                break;
		}
		
		return handled;
	}
}
