package com.solsatra.android.ANMP.GloftSRHM;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

/**
 * Tracks which GL thread holds the surface and wakes waiters whenever that changes.
 */
final class GLThreadManager
{
	GLThreadManager()
	{
	}

	public final synchronized void threadExited(GLThread paramGLThread)
	{
		Log.i("GAME", "exiting tid=" + paramGLThread.getId());
		paramGLThread.exited = true;
		
		if (currentThread == paramGLThread)
		{
			currentThread = null;
		}
		
		notifyAll();
	}

	/**
	 * Runs at most once; later calls do nothing.
	 */
	public final synchronized void releaseGl(GL10 paramGL10)
	{
		if (!glReleased)
		{
			markStarted();
			
			// counter is 0 after markStarted, so this branch always runs.
			if (counter < MAX_COUNT)
			{
				// queries GL_RENDERER
				paramGL10.glGetString(7937);
				limitReached = false;
				notifyAll();
			}
			
			glReleased = true;
		}
	}

	/**
	 * Returns true when the caller already holds the slot, or takes it when it is free; otherwise
	 * it succeeds only if limitReached is set.
	 */
	public final boolean tryAcquire(GLThread paramGLThread)
	{
		// Not synchronized, yet it calls notifyAll, so callers must hold this object's monitor.
		if ((currentThread != paramGLThread)
				&& (currentThread != null)) 
		{
			markStarted();
			if (!limitReached) 
			{
				return false;
			}
		}
		else
		{
			currentThread = paramGLThread;
			notifyAll();
		}
		return true;
	}

	/**
	 * Also calls notifyAll and needs the monitor held.
	 */
	public final void releaseThread(GLThread paramGLThread)
	{
		if (currentThread == paramGLThread)
			currentThread = null;
		notifyAll();
	}

	/**
	 * Sets the initial state once; with counter reset to 0, limitReached stays false.
	 */
	private void markStarted()
	{
		if (!started) 
		{
			counter = 0;
			if (counter >= MAX_COUNT) 
			{
				limitReached = true;
			}

			started = true;
		}
	}
	
	private int counter;
	private boolean started;
	private boolean limitReached;
	private boolean glReleased;
	@SuppressWarnings("unused")
	private int sequence;
	
	private GLThread currentThread;
	private static final int MAX_COUNT = 131072;

}
