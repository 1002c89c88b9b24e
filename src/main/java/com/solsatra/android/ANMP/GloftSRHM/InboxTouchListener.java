/*
 * Drives the inbox button. Pressing shows the highlighted image, and moving toggles it by whether
 * the finger is inside the button. Releasing inside hides the main web view and menu buttons and
 * shows the full-size overlay. The release also resets the overlay offsets and menuCount for a new
 * menu and, while pageState is below 4, moves GLiveMain.inboxButton in overlayLayout to a scaled
 * top-right spot.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

final class InboxTouchListener implements View.OnTouchListener
{
    private GLiveMain main;
    
	InboxTouchListener(GLiveMain main) 
    {
		this.main = main;
	}
    
	@Override
	public final boolean onTouch(View view, MotionEvent event) 
	{
		// Down, up and move are consumed; only other actions return false.
		boolean handled = true;

        final float eventX = event.getX();
        final float eventY = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
                ((ImageButton) view).setBackgroundResource(R.drawable.inbox_new_msg_on);
			
                break;
			case MotionEvent.ACTION_UP:
                // The empty then-branch makes a release outside the button do nothing. Edges count
                // as inside: 0 to width and 0 to height.
                if (eventX < 0 ||
                    eventX > view.getWidth() ||
                    eventY < 0 ||
                    eventY > view.getHeight());
                else
                {
                    ((ImageButton) view).setBackgroundResource(R.drawable.inbox_new_msg);
                
                    GLiveMain.rootLayout.removeView(GLiveMain.inboxMenuButton);
                    GLiveMain.rootLayout.removeView(GLiveMain.interactMenuButton);
                    GLiveMain.rootLayout.removeView(GLiveMain.recommendMenuButton);
                    GLiveMain.rootLayout.removeView(GLiveMain.webView);
                    AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(GLiveMain.layoutWidth, GLiveMain.layoutHeight, 0, 0);
                    GLiveMain.overlayView.clearFocus();
                    GLiveMain.rootLayout.addView(GLiveMain.overlayView, localLayoutParams);
                    GLiveMain.overlayView.requestFocus();
                    GLiveMain.webView.requestFocus();
                        
                    // Selected index 4 or 7 moves the overlay 15 pixels lower than the default of
                    // 40.
                    if (GLiveMain.selectedIndex == 4 ||
                        GLiveMain.selectedIndex == 7)
                        GLiveMain.overlayOffsetY = 55;
                    else
                        GLiveMain.overlayOffsetY = 40;
                        
                    GLiveMain.overlayOffsetX = 8;
                    GLiveMain.menuCount = 0;

                    if (GLiveMain.pageState < 4)
                    {
                        // Sizes and offsets scale by scaleX and scaleY, each truncated to int.
                        // With both at 1.5 and layoutWidth 720, the button is 67 by 69 at x 645, y
                        // 37.
                        localLayoutParams = new AbsoluteLayout.LayoutParams((int)(45 * GLiveMain.scaleX), (int)(46 * GLiveMain.scaleY), GLiveMain.layoutWidth - (int)(50 * GLiveMain.scaleX), (int)(25 * GLiveMain.scaleY));
                        GLiveMain.overlayLayout.updateViewLayout(GLiveMain.inboxButton, localLayoutParams);
                    }
                }
                break;
			case MotionEvent.ACTION_MOVE:
                if (eventX < 0 ||
                    eventX > view.getWidth() ||
                    eventY < 0 ||
                    eventY > view.getHeight())
                    ((ImageButton) view).setBackgroundResource(R.drawable.inbox_new_msg);
                else
                    ((ImageButton) view).setBackgroundResource(R.drawable.inbox_new_msg_on);
                
                break;
            default:
                handled = false;
                break;
		}
		
		return handled;
	}
}
