/*
 * Declares one method that picks an EGLConfig for a given EGL10 instance and display.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract interface EglConfigChooser
{
    public abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
