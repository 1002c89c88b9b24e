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

	public final synchronized void threadExited(GLThread thread)
	{
		Log.i("GAME", "exiting tid=" + thread.getId());
		thread.exited = true;
		
		if (currentThread == thread)
		{
			currentThread = null;
		}
		
		notifyAll();
	}

	/**
	 * Runs at most once; later calls do nothing.
	 */
	public final synchronized void checkGlDriver(GL10 gl)
	{
		if (!glDriverChecked)
		{
			checkGlesVersion();
			
			// glesVersion is 0 after checkGlesVersion, so this branch always runs.
			if (glesVersion < GLES_20)
			{
				gl.glGetString(GL10.GL_RENDERER);
				multipleContextsAllowed = false;
				notifyAll();
			}
			
			glDriverChecked = true;
		}
	}

	/**
	 * Returns true when the caller already holds the slot, or takes it when it is free; otherwise
	 * it succeeds only if multipleContextsAllowed is set.
	 */
	public final boolean tryAcquire(GLThread thread)
	{
		// Not synchronized, yet it calls notifyAll, so callers must hold this object's monitor.
		if ((currentThread != thread)
				&& (currentThread != null)) 
		{
			checkGlesVersion();
			if (!multipleContextsAllowed) 
			{
				return false;
			}
		}
		else
		{
			currentThread = thread;
			notifyAll();
		}
		return true;
	}

	/**
	 * Also calls notifyAll and needs the monitor held.
	 */
	public final void releaseThread(GLThread thread)
	{
		if (currentThread == thread)
			currentThread = null;
		notifyAll();
	}

	/**
	 * Sets the initial state once; with glesVersion set to 0, multipleContextsAllowed stays false.
	 */
	private void checkGlesVersion()
	{
		if (!glesVersionChecked) 
		{
			glesVersion = 0;
			if (glesVersion >= GLES_20) 
			{
				multipleContextsAllowed = true;
			}

			glesVersionChecked = true;
		}
	}
	
	private int glesVersion;
	private boolean glesVersionChecked;
	private boolean multipleContextsAllowed;
	private boolean glDriverChecked;
	@SuppressWarnings("unused")
	private int sequence;
	
	private GLThread currentThread;
	private static final int GLES_20 = 131072;

}
