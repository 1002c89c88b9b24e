/*
 * A SurfaceView that registers itself as its own holder's callback and passes surface, size,
 * focus, pause/resume and detach events to a GLThread. The config chooser, context factory, window
 * surface factory and client version can only be set before setRenderer. setRenderer fills in a
 * default for any factory still null, then starts the thread. Every forwarding method dereferences
 * glThread, so setRenderer must run before the view receives surface or lifecycle calls. All
 * instances and their threads share one static monitor, threadManager.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private static final boolean LOG_FLAG_A     = true;
        private static final boolean LOG_FLAG_B 		= false;
        private static final boolean LOG_FLAG_C 		= true;
        private static final boolean LOG_FLAG_D 		= true;
	
	private static int sLastError;
	
	private static int sModeA               = 1;
	
	private static int sModeB               = 1;
	
	private static int sModeD = 2;
	

        /**
         * Static, so one monitor is shared by every view and GLThread in the process; GLThread
         * synchronizes, waits and notifies on it for all of its state changes.
         */
        static final GLThreadManager threadManager = new GLThreadManager();
              EglConfigChooser configChooser;
              EglSurfaceFactory   eglWindowSurfaceFactory;
              EglContextFactory   contextFactory;
     GLThread glThread;
               int debugFlags;
     GlProvider glWrapper;
             int eglContextClientVersion;
	       /**
	        * Read and cleared by the GL thread's loop and set by GLThread.setSize. It starts true
	        * so that the first EGL surface reports the size the loop has latched.
	        */
	       boolean needsSizeUpdate = true;


        public GLSurfaceView(Context context) {
                super(context);
                init();
        }

        public GLSurfaceView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init();
        }

        private void init() {
                SurfaceHolder holder = getHolder();
                holder.addCallback(this);
                holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        }
      
	    private void setDebugFlags(final int param) {
	        this.debugFlags = param;
	    }
        
	    private void setEGLConfigChooser(final int redSize, final int greenSize, final int blueSize, final int alphaSize, final int depthSize, final int stencilSize) {
	        this.setConfigChooser(new ComponentSizeChooser(this, redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize));
	    }
        
	    private void setEGLWindowSurfaceFactory(final EglSurfaceFactory eglWindowSurfaceFactory) {
	        this.checkRendererNotSet();
	        this.eglWindowSurfaceFactory = eglWindowSurfaceFactory;
	    }
        
	    private void setGLWrapper(final GlProvider param) {
	        this.glWrapper = param;
	    }
        
	    private void setSimpleConfigChooser(final boolean b) {
	        this.setConfigChooser(new SimpleEGLConfigChooser(this, b));
	    }
        
	    private void setEGLContextClientVersion(final int param) {
	        this.checkRendererNotSet();
	        this.eglContextClientVersion = param;
	    }
        
	    /**
	     * Safe mode holds back drawing for the first two frames after each new EGL surface.
	     */
	    private void setSafeMode(final boolean b) {
	        this.glThread.setSafeMode(b);
	    }
        
	    private void setRenderMode(final int renderMode) {
	        this.glThread.setRenderMode(renderMode);
	    }
        
	    private int getDebugFlags() {
	        return this.debugFlags;
	    }
        
	    private int getRenderMode() {
	        return this.glThread.getRenderMode();
	    }
        
	    private void requestRender() {
	        this.glThread.requestRender();
	    }
        
	    /**
	     * glThread becomes non-null only in setRenderer, so this guard freezes the EGL
	     * configuration once the render thread exists; any later setter call throws.
	     */
	    private void checkRendererNotSet() {
	        if (this.glThread != null) {
	            throw new IllegalStateException("setRenderer has already been called for this instance.");
	        }
	    }
        
	    public void onPause() {
	        this.glThread.onPause();
	    }
        
	    public final void setConfigChooser(final EglConfigChooser configChooser) {
	        this.checkRendererNotSet();
	        this.configChooser = configChooser;
	    }
        
	    public final void setContextFactory(final EglContextFactory contextFactory) {
	        this.checkRendererNotSet();
	        this.contextFactory = contextFactory;
	    }
        
	    /**
	     * Can succeed once per instance, because the first call sets glThread and
	     * checkRendererNotSet then rejects any repeat. Factories left unset get defaults here, so
	     * custom ones must be supplied earlier.
	     */
	    public final void setRenderer(final RenderLifecycleCallbacks renderLifecycleCallbacks) {
	        this.checkRendererNotSet();
	        if (this.configChooser == null) {
	            this.configChooser = new SimpleEGLConfigChooser(this, true);
	        }
	        if (this.contextFactory == null) {
	            this.contextFactory = new EglContextFactoryImpl(this);
	        }
	        if (this.eglWindowSurfaceFactory == null) {
	            this.eglWindowSurfaceFactory = new EglSurfaceFactoryImpl();
	        }
	        (this.glThread = new GLThread(this, renderLifecycleCallbacks)).start();
	    }
        
	    public final void queueEvent(final Runnable runnable) {
	        this.glThread.queueEvent(runnable);
	    }
        
	    public void onResume() {
	        this.glThread.onResume();
	    }
        
	    @Override
	    protected void onDetachedFromWindow() {
	        super.onDetachedFromWindow();
	        // Blocks the UI thread until the GL thread reports it has exited, so EGL teardown
	        // finishes before the view leaves the window.
	        this.glThread.requestExitAndWait();
	    }
        
	    @Override
	    public void onWindowFocusChanged(final boolean b) {
	        super.onWindowFocusChanged(b);
	        this.glThread.setWindowFocused(b);
	    }
        
	    @Override
	    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
	        // GLThread.setSize blocks until the render loop has handled the new size, or until the
	        // thread is paused or has exited.
	        this.glThread.setSize(width, height);
	    }
        
	    @Override
	    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
	        this.glThread.onSurfaceCreated();
	    }
        
	    @Override
	    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
	        // Blocks until the render loop has dropped its EGL surface, so the window is not
	        // returned while EGL still draws into it.
	        this.glThread.onSurfaceDestroyed();
	    }
}
