package com.solsatra.android.ANMP.GloftSRHM;

/**
 * Callbacks for surface creation, resize with the new width and height, resume, and per-frame
 * drawing.
 */
public interface RenderLifecycleCallbacks
{
	public abstract void onSurfaceCreated();
	public abstract void onSurfaceChanged(int w, int h);	
	public abstract void onResume();
	public abstract void onDrawFrame();
}
