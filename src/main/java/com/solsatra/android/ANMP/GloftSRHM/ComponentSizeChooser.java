/*
 * Picks one EGL configuration from a candidate array. Depth and stencil sizes act as minimums, and
 * the colour and alpha sizes act as targets. The constructor hands the same six sizes to the base
 * chooser as an EGL_NONE-terminated attribute list. selectConfig then re-reads each candidate's
 * sizes through getConfigAttrib, which writes into a one-element buffer held by the instance.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Choose the configuration whose r,g,b,a sizes are closest to the specified ones,
 * among those with at least the specified depth and stencil sizes.
 */
class ComponentSizeChooser extends BaseEglConfigChooser {

    private GLSurfaceView glSurfaceView;
    private int[] attribValue;
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    private int alphaSize;
    private int depthSize;
    private int stencilSize;

    /**
     * Attributes go to the base class as key/value pairs. The trailing EGL_NONE ends the list, so
     * it must stay last.
     */
    public ComponentSizeChooser(GLSurfaceView glsurfaceview, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        super(glsurfaceview, new int[]{
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE
        });
        
        // A single output slot that every getConfigAttrib call overwrites, so each value must be
        // read before the next query.
        attribValue = new int[1];
        
        this.glSurfaceView = glsurfaceview;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    /**
     * Yields the queried value when eglGetConfigAttrib reports success, and 0 when it fails.
     */
    private int getConfigAttrib(EGL10 egl10, EGLDisplay egldisplay, EGLConfig eglconfig, int attribute, int defaultValue)
    {
        return egl10.eglGetConfigAttrib(egldisplay, eglconfig, attribute, attribValue) ? attribValue[0] : 0;
    }

    @Override
    public final EGLConfig selectConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig configs[]) {
        
        EGLConfig eglconfig = null;
        
        // Starting score. A candidate is taken only if its summed difference is below this, so a
        // difference of 1000 or more never wins.
        int bestDistance = 1000;
        
        for (EGLConfig curConfigSel : configs)
        {
            int depth = getConfigAttrib(egl10, egldisplay, curConfigSel, EGL10.EGL_DEPTH_SIZE, 0);
            
            int stencil = getConfigAttrib(egl10, egldisplay, curConfigSel, EGL10.EGL_STENCIL_SIZE, 0);
            
            // Depth and stencil are hard floors, and only candidates meeting both are scored. For
            // example, with a requested depth of 16, a 24-bit-depth config passes and a 0-depth
            // config is skipped.
            if(depth >= depthSize && stencil >= stencilSize)
            {
                int red = getConfigAttrib(egl10, egldisplay, curConfigSel, EGL10.EGL_RED_SIZE, 0);
                
                int green = getConfigAttrib(egl10, egldisplay, curConfigSel, EGL10.EGL_GREEN_SIZE, 0);
                
                int blue = getConfigAttrib(egl10, egldisplay, curConfigSel, EGL10.EGL_BLUE_SIZE, 0);
                
                int alpha = getConfigAttrib(egl10, egldisplay, curConfigSel, EGL10.EGL_ALPHA_SIZE, 0);
                
                // Sum of absolute differences. For a request of 8,8,8 with alpha 0 and a candidate
                // of 5,6,5 with alpha 0, this is 3+2+3 = 8, and alpha adds 0.
                int colorDistance = Math.abs(red - this.redSize) + Math.abs(green - greenSize) + Math.abs(blue - blueSize);
                int distance = Math.abs(alpha - alphaSize);
                
                
                distance += colorDistance;
                
                // Strict comparison, so on equal scores the earliest candidate in array order is
                // kept.
                if(distance < bestDistance)
                {
                    bestDistance = distance;
                    eglconfig = curConfigSel;
                }
            }
            
        }

        // Null when no candidate passes the depth and stencil floors, or when every score is 1000
        // or more; the same happens for an empty array.
        return eglconfig;
    }
}
