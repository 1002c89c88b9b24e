/*
 * Drives an image button on the IGP freemium screen. Touching down, or dragging inside, darkens it
 * with a translucent black filter, and leaving or cancelling clears the filter. A release inside
 * starts the Game activity and closes this activity. It relies on IGPFreemiumActivity's static
 * views and casts the touched view to ImageButton, so rootLayout and its children must be set and
 * the view must be an ImageButton.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

final class GameButtonTouchListener implements View.OnTouchListener
{
    private IGPFreemiumActivity activity;

	GameButtonTouchListener(IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// Every action except the four handled ones reports the event as unhandled.
		boolean handled = true;
		// Coordinates are relative to the view, so the inside range is 0 to width and 0 to height
		// inclusive: on a 200-wide button, x=200 is inside and x=201 is outside.
		float x = event.getX();
		float y = event.getY();
	    switch (event.getAction())
	    {
	        // A 100-alpha black filter shows the pressed state.
	        case MotionEvent.ACTION_DOWN:
	         ( (ImageButton) view ).setColorFilter(Color.argb(100, 0, 0, 0));
	         break;
	        case MotionEvent.ACTION_UP:
	    		// A release outside the view bounds only clears the filter and does nothing else.
	    		if( x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight() )
	            {
	    			( (ImageButton) view ).setColorFilter( Color.argb(0, 0, 0, 0 ) );
	                break;
	            }
	            
	    		// Marks the IGP screen inactive, launches Game, finishes this activity, then
	    		// detaches the close button, web view and image container from the shared static
	    		// root layout.
	    		IGPFreemiumActivity.active = false;
	            Intent intent = new Intent(activity, Game.class);
	            activity.startActivity(intent);
	            activity.finish();
	            IGPFreemiumActivity.rootLayout.removeView(IGPFreemiumActivity.closeButton);
	            IGPFreemiumActivity.rootLayout.removeView(IGPFreemiumActivity.webView);
	            IGPFreemiumActivity.rootLayout.removeView(IGPFreemiumActivity.imageContainer);
	        break;
	        
	        // The tint follows whether the finger is still inside the view.
	        case MotionEvent.ACTION_MOVE:
	            if( x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight() )
	            {
	                ( (ImageButton) view ).setColorFilter( Color.argb( 0, 0, 0, 0 ) );
	                break;
	            }

	            ( (ImageButton) view ).setColorFilter( Color.argb( 100, 0, 0, 0 ) );
	            break;

	        // The gesture ended elsewhere, so the tint is cleared.
	        case MotionEvent.ACTION_CANCEL:
	            ( (ImageButton) view ).setColorFilter( Color.argb( 0, 0, 0, 0 ) );
	            break;

	        default:
	            handled = false;
	            break;
	    }
	    
	    return handled;
	}
	
}
