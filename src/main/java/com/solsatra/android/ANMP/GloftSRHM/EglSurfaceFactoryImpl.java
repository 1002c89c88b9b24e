/*
 * Creates and destroys EGL window surfaces by passing straight through to EGL10; a surface must be
 * destroyed on the same display it was created on.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class EglSurfaceFactoryImpl implements EglSurfaceFactory
{
	@Override
	public final EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) 
	{
		// A null attribute list requests the default surface attributes.
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	}

	@Override
	public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) 
	{
		egl.eglDestroySurface(display, surface);
	}
}
