/*
 * Builds and releases EGL contexts. Each new context asks for the client version currently stored
 * on the owning view, and it shares no objects with other contexts.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates EGL contexts using the client version requested by the GLSurfaceView.
 */
final class EglContextFactoryImpl implements EglContextFactory
{
    private GLSurfaceView glSurfaceView;
    /**
     * Attribute key sent ahead of the version number in the attribute list.
     */
    private int clientVersionAttribute;

    EglContextFactoryImpl(GLSurfaceView glsurfaceview)
    {
        // Delegates to the private constructor; the byte value is passed only to select that
        // overload.
        this(glsurfaceview, (byte)0);
    }

    private EglContextFactoryImpl(GLSurfaceView glsurfaceview, byte byte0)
    {
        glSurfaceView = glsurfaceview;
        this.clientVersionAttribute = EGL14.EGL_CONTEXT_CLIENT_VERSION;
    }

    @Override
    public final EGLContext createContext(EGL10 egl10, 
        EGLDisplay egldisplay, EGLConfig eglconfig)
    {
        // Pairs EGL_CONTEXT_CLIENT_VERSION with the view's requested version.
        int eglContextAttrib[] = {
            this.clientVersionAttribute, 
            this.glSurfaceView.eglContextClientVersion, 
            EGL10.EGL_NONE };

        // The version is read at call time, so later changes on the view affect the next context.
        // A version of 0 sends a null attribute list, which leaves the version to EGL's default.
        return egl10.eglCreateContext(egldisplay, 
            eglconfig, EGL10.EGL_NO_CONTEXT, 
            (glSurfaceView.eglContextClientVersion == 0) ? null : eglContextAttrib);
    }

    @Override
    public final void destroyContext(EGL10 egl10, EGLDisplay egldisplay, 
        EGLContext eglcontext)
    {
        // Releases the context on the display it was created for.
        egl10.eglDestroyContext(egldisplay, eglcontext);
    }
}
