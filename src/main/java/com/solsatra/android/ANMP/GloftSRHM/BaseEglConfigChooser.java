/*
 * Chooses an EGL config in two stages. The constructor fixes the attribute spec, adding the ES2
 * renderable-type requirement when the view's client version is 2. chooseConfig then asks EGL for
 * matching configs and hands them to the subclass's selectConfig. It throws
 * IllegalArgumentException on an EGL failure, on zero matches, or when the subclass returns null.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseEglConfigChooser implements EglConfigChooser 
{
    public BaseEglConfigChooser(GLSurfaceView surfaceView, int[] configSpec) 
    {
        this.surfaceView = surfaceView;
        this.configSpec = surfaceView.eglContextClientVersion == 2?appendRenderableType(configSpec):configSpec;
    }

    // For GLES 2 the terminating EGL_NONE is replaced by EGL_RENDERABLE_TYPE = ES2 bit, followed by a new EGL_NONE
    private int[] appendRenderableType(int[] configSpec) 
    {
        if(surfaceView.eglContextClientVersion == 2)
        {
            // The spec must end with EGL_NONE.
            int length = configSpec.length;
            // A 5-entry spec [a,b,c,d,NONE] becomes 7 entries: a, b, c, d, RENDERABLE_TYPE, ES2
            // bit, NONE.
            int[] newArray = new int[length + 2];
            System.arraycopy(configSpec, 0, newArray, 0, length - 1);
            newArray[length - 1] = EGL10.EGL_RENDERABLE_TYPE;
            newArray[length] = EGL14.EGL_OPENGL_ES2_BIT;
            newArray[length + 1] = EGL10.EGL_NONE;
            return newArray;
        }
        else
        {
            return configSpec;
        }
    }

    /**
     * Subclasses pick one of the matched configs; returning null makes chooseConfig throw.
     */
    abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
    {
        int[] numConfig=new int[1];
        // With a null array and size 0, this call only writes the number of matches into
        // numConfig.
        if(!egl.eglChooseConfig(display, configSpec, null, 0, numConfig)) 
        {
            throw new IllegalArgumentException("eglChooseConfig failed");
        } 
        else 
        {
            int length = numConfig[0];
            if(length <= 0) 
            {
                throw new IllegalArgumentException("No configs match configSpec");
            } 
            else 
            {
                EGLConfig[] configs = new EGLConfig[length];
                // The second call fills configs up to length, the count found by the first call.
                if(!egl.eglChooseConfig(display, configSpec, configs, length, numConfig)) 
                {
                    throw new IllegalArgumentException("eglChooseConfig#2 failed");
                } 
                else 
                {
                    EGLConfig config = this.selectConfig(egl, display, configs);
                    if(config == null) 
                    {
                        throw new IllegalArgumentException("No config chosen");
                    } 
                    else 
                    {
                        return config;
                    }
                }
            }
        }
    }

    private int[] configSpec;
    private GLSurfaceView surfaceView;
}
