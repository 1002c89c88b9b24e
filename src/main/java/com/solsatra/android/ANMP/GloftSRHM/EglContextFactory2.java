package com.solsatra.android.ANMP.GloftSRHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates EGL contexts using the client version requested by the GLSurfaceView.
 */
final class EglContextFactory2 implements EglContextFactory
{
    private GLSurfaceView glSurfaceView;
    private int clientVersion;

    EglContextFactory2(GLSurfaceView glsurfaceview)
    {
        this(glsurfaceview, (byte)0);
    }

    private EglContextFactory2(GLSurfaceView glsurfaceview, byte byte0)
    {
        glSurfaceView = glsurfaceview;
        this.clientVersion = 12440; // EGL_CONTEXT_CLIENT_VERSION
    }

    @Override
    public final EGLContext createContext(EGL10 egl10, 
        EGLDisplay egldisplay, EGLConfig eglconfig)
    {
        // Pairs EGL_CONTEXT_CLIENT_VERSION with the view's requested version. The list ends with
        // 12344, which is EGL_NONE.
        int eglContextAttrib[] = {
            this.clientVersion, 
            this.glSurfaceView.eglContextClientVersion, 
            12344 };

        // A version of 0 passes no attribute list, which leaves EGL's default client version of 1.
        return egl10.eglCreateContext(egldisplay, 
            eglconfig, EGL10.EGL_NO_CONTEXT, 
            (glSurfaceView.eglContextClientVersion == 0) ? null : eglContextAttrib);
    }

    @Override
    public final void destroyContext(EGL10 egl10, EGLDisplay egldisplay, 
        EGLContext eglcontext)
    {
        egl10.eglDestroyContext(egldisplay, eglcontext);
    }
}
