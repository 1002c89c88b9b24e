package com.solsatra.android.ANMP.GloftSRHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An interface for managing EGLSurfaces.
 * <p>
 * A surface factory creates and destroys EGLSurfaces.
 */
public interface EglSurfaceFactory {
    /**
     * Makes a surface for nativeWindow on display, using eglConfig.
     */
    EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig eglConfig,
            Object nativeWindow);
    /**
     * Must be given the same egl and display that created the surface.
     */
    void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface);
}
