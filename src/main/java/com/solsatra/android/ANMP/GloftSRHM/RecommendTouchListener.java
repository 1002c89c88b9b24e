/*
 * Drives the recommend button with the same press, move and release handling as the interact
 * button. A release inside it opens the recommend dialog for GLiveMain.selectedIndex, and
 * GLiveMain.recommendOpen stops a second dialog while one is open. The dialog's title comes from
 * recommendTitleIds and its rows from one of the two item tables passed in;
 * RecommendCancelListener receives this listener for cancels.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class RecommendTouchListener implements View.OnTouchListener
{
	private GLiveMain main;
    private CharSequence[][] noFacebookItems;
	private CharSequence[][] allItems;
	
	RecommendTouchListener(GLiveMain main, CharSequence[][] noFacebookItems, CharSequence[][] allItems)
	{
		this.main = main;
        this.noFacebookItems = noFacebookItems;
		this.allItems = allItems;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) 
	{
		// Stays false only for actions other than down, up and move.
		boolean handled = false;

        final float eventX = event.getX();
        final float eventY = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
                ((ImageButton) view).setBackgroundResource(R.drawable.recommend_on);
                
                handled = true;
                break;
			case MotionEvent.ACTION_UP:
                ((ImageButton) view).setBackgroundResource(R.drawable.recommend);

                // The button image resets on every release. The dialog needs a release within 0 to
                // width and 0 to height while recommendOpen is false.
                if (eventX < 0 ||
                    eventX > view.getWidth() ||
                    eventY < 0 ||
                    eventY > view.getHeight() ||
                    GLiveMain.recommendOpen);
                else
                {
                    // Set before the dialog is built; nothing in this class clears it.
                    GLiveMain.recommendOpen = true;
                    
		            AlertDialog.Builder localBuilder = new AlertDialog.Builder(main.context);
                    localBuilder.setTitle(main.getString(GLiveMain.recommendTitleIds[GLiveMain.selectedIndex], this));
		        
                    // When needToRemoveFacebook() is true the noFacebookItems list is shown,
                    // otherwise allItems, each indexed by selectedIndex.
                    if (GLiveMain.needToRemoveFacebook())
                        localBuilder.setItems(noFacebookItems[GLiveMain.selectedIndex], new TwitterOrMailItemClickListener(this));
                    else
                        localBuilder.setItems(allItems[GLiveMain.selectedIndex], new RecommendItemClickListener(this));
			        
                    localBuilder.setOnCancelListener(new RecommendCancelListener(this));
                    // Shares GLiveMain.activeDialog with ItemsTouchListener, so the field refers
                    // to whichever of the two dialogs opened last.
                    GLiveMain.activeDialog = localBuilder.create();
                    GLiveMain.activeDialog.show();
                }
                
                handled = true;
                break;
			case MotionEvent.ACTION_MOVE:
                if (eventX < 0 ||
                    eventX > view.getWidth() ||
                    eventY < 0 ||
                    eventY > view.getHeight())
                    ((ImageButton) view).setBackgroundResource(R.drawable.recommend);
                else
                    ((ImageButton) view).setBackgroundResource(R.drawable.recommend_on);
                
                handled = true;
                break;
		}
		
		return handled;
	}
}
