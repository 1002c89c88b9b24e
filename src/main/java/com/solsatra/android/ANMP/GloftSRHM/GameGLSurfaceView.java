package com.solsatra.android.ANMP.GloftSRHM;

import android.view.SurfaceHolder;

/**
 * The game's GL view: a 5-6-5 colour config with an optional depth buffer, the given GL ES
 * client version, and GameRenderer on its render thread. surfaceWidth and surfaceHeight stay -1
 * until the surface has a size; GameRenderer waits for them.
 */
public class GameGLSurfaceView extends GLSurfaceView
{
	/**
	 * -1 means the surface has no size yet. surfaceChanged sets both values before the render
	 * thread is told.
	 */
	public static int surfaceWidth = -1;
	public static int surfaceHeight = -1;
	public static int screenWidth = 0;
	/**
	 * This is the last view constructed. staticQueueEvent throws NullPointerException until one
	 * exists.
	 */
	private static GameGLSurfaceView instance;

	static {
		System.loadLibrary("game");
	}

	public static native void nativePause();

	public GameGLSurfaceView(Game game, boolean depthBuffer, int depthSize, int clientVersion)
	{
		super(game);
		instance = this;
		screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
		eglContextClientVersion = clientVersion;
		// Red 5, green 6, blue 5, with no alpha or stencil. Depth is depthSize only when
		// depthBuffer is true, otherwise 0.
		setConfigChooser(new ComponentSizeChooser(this, 5, 6, 5, 0, depthBuffer ? depthSize : 0, 0));
		setRenderer(new GameRenderer(game));
	}

	/**
	 * Runs the event on the render thread of the last view made.
	 */
	public static void staticQueueEvent(Runnable event)
	{
		instance.queueEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Set before the render thread is told, since it may wait on them.
		surfaceWidth = width;
		surfaceHeight = height;
		super.surfaceChanged(holder, format, width, height);
	}
}
