package com.solsatra.android.ANMP.GloftSRHM;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Holds the EGL display, config, context and window surface for one GL thread, made through the
 * view's chooser and factories. The thread destroys the surface itself.
 */
final class EglHelper
{
	EGL10 egl;
	EGLDisplay eglDisplay;
	EGLSurface eglSurface;
	EGLConfig eglConfig;
	EGLContext eglContext;
	GLSurfaceView glSurfaceView;

	EglHelper(GLSurfaceView view)
	{
		glSurfaceView = view;
	}

	/**
	 * Opens the default display and makes a context for the chosen config; no surface yet.
	 */
	public final void start()
	{
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// eglInitialize needs a two-slot array for the major and minor version; neither value is
		// read afterwards.
		egl.eglInitialize(eglDisplay, new int[2]);
		eglConfig = glSurfaceView.configChooser.chooseConfig(egl, eglDisplay);
		eglContext = glSurfaceView.contextFactory.createContext(egl, eglDisplay, eglConfig);
		// A missing context throws with the EGL error code in the message, so no surface is ever
		// made without one.
		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			throw new RuntimeException("createContext failed: " + egl.eglGetError());
		}
		// No surface exists until createSurface runs.
		eglSurface = null;
	}

	/**
	 * Makes a window surface for the holder, makes it current and returns the context's GL, or
	 * the view's wrapper's GL when one is set.
	 */
	public final GL createSurface(SurfaceHolder holder)
	{
		// A surface from an earlier call is unbound from the context before it is destroyed, so a
		// surface is never destroyed while still current.
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			glSurfaceView.eglWindowSurfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
		}
		eglSurface = glSurfaceView.eglWindowSurfaceFactory.createSurface(egl, eglDisplay, eglConfig, holder);
		if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
			throw new RuntimeException("createWindowSurface failed: " + egl.eglGetError());
		}
		// The context is bound to the new surface for both drawing and reading.
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("eglMakeCurrent failed: " + egl.eglGetError());
		}
		GL gl = eglContext.getGL();
		// The context's GL is always fetched, and the wrapper's GL replaces it when a wrapper is
		// set.
		if (glSurfaceView.glWrapper != null) {
			gl = glSurfaceView.glWrapper.getGl();
		}
		return gl;
	}

	/**
	 * Destroys the context and ends the display; safe when start never ran.
	 */
	public final void finish()
	{
		// The context is destroyed before the display is ended, and each field is nulled, so a
		// second call does nothing.
		if (eglContext != null) {
			glSurfaceView.contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
}
