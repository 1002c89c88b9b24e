/*
 * A render thread that owns one EGL context and window surface, steered by flags that UI-thread
 * calls change while holding GLSurfaceView.threadManager. runEglLoop waits on that monitor until
 * it has a queued Runnable or a state it can draw in. Drawing needs no pause, a surface, a nonzero
 * size, and either a pending request or render mode 1. It then releases the lock and runs the
 * event, or creates the surface, reports the size, draws and swaps. Every setter calls notifyAll
 * so the loop checks again. setSize, onSurfaceDestroyed and requestExitAndWait also wait until the
 * loop answers through sizeChangeDone, surfaceReleased or exited.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {

        /**
         * Runnables guarded by threadManager, taken first in first out, one per loop pass, and
         * always ahead of drawing.
         */
        private ArrayList eventQueue;
                private boolean shouldExit;
          /**
           * Package-visible and not assigned in this class. Once it is true, the waits in setSize,
           * onSurfaceDestroyed and requestExitAndWait end.
           */
          boolean exited;
                private boolean paused;
                private boolean windowFocused;
                private boolean hasSurface;
                /**
                 * Set by the loop after it has seen hasSurface go false and released its EGL
                 * surface; onSurfaceDestroyed waits for it.
                 */
                private boolean surfaceReleased;
                /**
                 * True after eglHelper.start() succeeds, until eglHelper.finish(). The context can
                 * outlive the EGL surface, so it is reused after a pause.
                 */
                private boolean eglContextValid;
                /**
                 * Becomes true under the lock when the loop decides to create a surface, before
                 * createSurface runs outside the lock. stopEglSurface uses it to decide whether
                 * anything must be torn down.
                 */
                private boolean hasEglSurface;
                private boolean safeMode;
                /**
                 * Handshake flag: setSize clears it, and the loop sets it once a frame at the new
                 * size has been drawn.
                 */
                private boolean sizeChangeDone;
          private EglHelper eglHelper;
                 private GLSurfaceView view;
                 private int width;
                 private int height;
                 /**
                  * Only 0 or 1. In mode 1 the loop draws on every pass; in mode 0 it draws only
                  * while renderRequested is set.
                  */
                 private int renderMode;
                private boolean renderRequested;
                 /**
                  * Package-visible; the context check in runEglLoop reads it back through
                  * view.glThread.gl.
                  */
                 GL10 gl;
                 private RenderLifecycleCallbacks renderer;

        public GLThread(GLSurfaceView view, RenderLifecycleCallbacks renderer) {
                super();
                this.eventQueue = new ArrayList();
                safeMode = false;
                width = 0;
                height = 0;
                // Starts true so the first frame is drawn even when the render mode is 0.
                renderRequested = true;
                renderMode = 1;
                this.view = view;
                this.renderer = renderer;
        }

        /**
         * Runs only while hasEglSurface is true, so a second call does nothing. releaseThread is
         * called even when eglSurface is already null or EGL_NO_SURFACE.
         */
        private void stopEglSurface() {
                if (hasEglSurface) {
                        hasEglSurface = false;
                        if (eglHelper.eglSurface != null && eglHelper.eglSurface != EGL10.EGL_NO_SURFACE) {
                                // Unbinds the surface and context from this thread first, so the
                                // surface is no longer current when the factory destroys it.
                                eglHelper.egl.eglMakeCurrent(eglHelper.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                                eglHelper.glSurfaceView.eglWindowSurfaceFactory.destroySurface(eglHelper.egl, eglHelper.eglDisplay, eglHelper.eglSurface);
                                eglHelper.eglSurface = null;
                        }
                        GLSurfaceView.threadManager.releaseThread(this);
                }
        }

        private void runEglLoop() throws java.lang.InterruptedException {
                eglHelper = new EglHelper(view);
                eglContextValid = false;
                hasEglSurface = false;
                // Two-step size handshake. The pass that latches a new size sets
                // sizeChangePending. After that frame, notifySizeChangeDone is set. The next
                // locked pass publishes sizeChangeDone, so setSize returns only after
                // onSurfaceChanged and one frame at the new size.
                boolean sizeChangePending = false;
                boolean notifySizeChangeDone = false;
                int surfaceWidth = 0;
                int surfaceHeight = 0;
                try {
                        // These locals survive across passes: work decided under the lock is
                        // carried out after the lock is released.
                        Runnable runnable = null;
                        boolean sizeChanged = false;
                        boolean createEglSurface = false;
                        int frameCount = 0;
                        while (true) {
                                synchronized (GLSurfaceView.threadManager) {
                                        while (true) {
                                                // Checked before anything else, so an exit request
                                                // wins over queued events. The return goes through
                                                // the finally block's teardown.
                                                if (shouldExit)
                                                        return;
                                                // The Runnable is taken under the lock but run after
                                                // the synchronized block ends.
                                                if (!eventQueue.isEmpty()) {
                                                        runnable = (Runnable) eventQueue.remove(0);
                                                        break;
                                                }
                                                // Pausing drops the EGL surface but keeps the
                                                // context, which the check below reuses on resume.
                                                if (hasEglSurface && paused)
                                                        stopEglSurface();
                                                // The window surface is gone: drop any EGL surface,
                                                // then set surfaceReleased and notify to unblock
                                                // onSurfaceDestroyed.
                                                if (!hasSurface && !surfaceReleased) {
                                                        if (hasEglSurface)
                                                                stopEglSurface();
                                                        surfaceReleased = true;
                                                        GLSurfaceView.threadManager.notifyAll();
                                                }
                                                // The surface came back, so surfaceReleased is
                                                // cleared and the next onSurfaceDestroyed waits
                                                // again.
                                                if (hasSurface && surfaceReleased) {
                                                        surfaceReleased = false;
                                                        GLSurfaceView.threadManager.notifyAll();
                                                }
                                                // Publishes the frame finished on the previous pass
                                                // and wakes a setSize caller.
                                                if (notifySizeChangeDone) {
                                                        sizeChangePending = false;
                                                        sizeChangeDone = true;
                                                        GLSurfaceView.threadManager.notifyAll();
                                                        notifySizeChangeDone = false;
                                                }
                                                // Example: unpaused, with a surface of 1080x1920, in
                                                // mode 0 with renderRequested false. No branch is
                                                // taken and the loop reaches wait().
                                                if (!paused && hasSurface && width > 0 && height > 0 && (renderRequested || renderMode == 1)) {
                                                        // A context kept from an earlier EGL surface is
                                                        // probed before reuse.
                                                        if (eglContextValid && !hasEglSurface) {
                                                                // Check whether the existing context is still usable
                                                                eglHelper.egl.eglGetCurrentContext();
                                                                // An EGL_CONTEXT_LOST error after
                                                                // eglGetCurrentContext marks the kept context as
                                                                // gone.
                                                                boolean contextAlive = eglHelper.egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
                                                                if (contextAlive) {
                                                                        // Clears any pending error, so the next eglGetError
                                                                        // reflects only the GL call that follows.
                                                                        eglHelper.egl.eglGetError();
                                                                        eglHelper.glSurfaceView.glThread.gl.glEnable(1);
                                                                        contextAlive = eglHelper.egl.eglGetError() == EGL10.EGL_SUCCESS;
                                                                }
                                                                // The context failed the probe: it is finished and
                                                                // marked invalid, so the next step tries to acquire
                                                                // a new one.
                                                                if (!contextAlive) {
                                                                        eglHelper.finish();
                                                                        eglContextValid = false;
                                                                }
                                                        }
                                                        // A new context is started only when
                                                        // tryAcquire(this) returns true. Otherwise nothing
                                                        // below runs, and the loop waits and tries again
                                                        // after the next notifyAll.
                                                        if (!eglContextValid && GLSurfaceView.threadManager.tryAcquire(this)) {
                                                                eglContextValid = true;
                                                                eglHelper.start();
                                                                GLSurfaceView.threadManager.notifyAll();
                                                        }
                                                        if (eglContextValid && !hasEglSurface) {
                                                                hasEglSurface = true;
                                                                // A new EGL surface always gets an onSurfaceChanged
                                                                // call, even if the size itself did not change.
                                                                sizeChanged = true;
                                                                createEglSurface = true;
                                                        }
                                                        if (hasEglSurface) {
                                                                // Width and height are copied into locals under the
                                                                // lock for use outside it. renderRequested stays set
                                                                // here, so in mode 0 one more frame follows the
                                                                // resize frame.
                                                                if (view.needsSizeUpdate) {
                                                                        sizeChanged = true;
                                                                        surfaceWidth = width;
                                                                        surfaceHeight = height;
                                                                        sizeChangePending = true;
                                                                        view.needsSizeUpdate = false;
                                                                } else {
                                                                        // This frame satisfies the pending request, so mode
                                                                        // 0 waits after it until requestRender, setSize or
                                                                        // onResume.
                                                                        renderRequested = false;
                                                                }
                                                                GLSurfaceView.threadManager.notifyAll();
                                                                break;
                                                        }
                                                }
                                                Log.i("GAME", "waiting tid=" + getId());
                                                // wait() releases the monitor; each setter's
                                                // notifyAll wakes the loop to check every condition
                                                // again.
                                                GLSurfaceView.threadManager.wait();
                                        }
                                }
                                // The event runs on this thread without the monitor held; continue
                                // skips drawing on this pass.
                                if (runnable != null) {
                                        runnable.run();
                                        runnable = null;
                                        continue;
                                }
                                // Without window focus nothing is created or drawn.
                                // createEglSurface and sizeChanged stay set and take effect on the
                                // first focused pass.
                                if (windowFocused) {
                                        if (createEglSurface) {
                                                // renderer.onSurfaceCreated is called once per new
                                                // EGL surface. frameCount restarts so that safe mode
                                                // counts from this surface.
                                                GL10 gl2 = (GL10) eglHelper.createSurface(view.getHolder());
                                                // The driver check runs on the new GL object before
                                                // it is published in the gl field.
                                                GLSurfaceView.threadManager.checkGlDriver(gl2);
                                                Log.w("GAME", "onSurfaceCreated");
                                                gl = gl2;
                                                renderer.onSurfaceCreated();
                                                frameCount = 0;
                                                createEglSurface = false;
                                        }
                                        // On the first surface, needsSizeUpdate starts true, so
                                        // the sizes have already been copied from width and
                                        // height.
                                        if (sizeChanged) {
                                                Log.w("GAME", "onSurfaceChanged(" + surfaceWidth + ", " + surfaceHeight + ")");
                                                renderer.onSurfaceChanged(surfaceWidth, surfaceHeight);
                                                sizeChanged = false;
                                        }
                                        // In safe mode frames 0 and 1 only swap;
                                        // renderer.onDrawFrame runs from frame 2 on.
                                        if (frameCount <= 1 && safeMode)
                                                Log.w("GAME", "Safe Mode Wait...");
                                        else
                                                renderer.onDrawFrame();
                                        frameCount++;
                                        // Buffers are swapped after every focused pass, including
                                        // safe-mode passes that skipped onDrawFrame.
                                        eglHelper.egl.eglSwapBuffers(eglHelper.eglDisplay, eglHelper.eglSurface);
                                        // When the context is lost at swap time, only the surface
                                        // is dropped. eglContextValid stays true, so the probe
                                        // above catches the lost context before the next surface
                                        // is created.
                                        if (eglHelper.egl.eglGetError() == EGL11.EGL_CONTEXT_LOST)
                                                stopEglSurface();
                                }
                                // Deferred to the next locked pass, because sizeChangeDone may
                                // only be written and notified under threadManager.
                                if (sizeChangePending)
                                        notifySizeChangeDone = true;
                        }

                } finally {
                        // Runs on the shouldExit return or on an exception thrown from the loop.
                        // It tears down the surface, then the context, under the monitor.
                        gl = null;
                        synchronized (GLSurfaceView.threadManager) {
                                stopEglSurface();
                                eglHelper.finish();
                        }
                }
        }

        public final int getRenderMode() {
                synchronized (GLSurfaceView.threadManager) {
                        return renderMode;
                }
        }

        /**
         * Values other than 0 and 1 are rejected before the lock is taken.
         */
        public final void setRenderMode(int mode) {
                if (mode < 0 || mode > 1)
                {
                        throw new IllegalArgumentException("renderMode");
                }
                synchronized (GLSurfaceView.threadManager) {
                        renderMode = mode;
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        /**
         * Blocks the caller until the loop acknowledges the size or the thread is paused or has
         * exited; the pause check keeps a paused thread from holding up the caller. On interrupt,
         * the interrupt status is set again and the wait continues.
         */
        public final void setSize(int newWidth, int newHeight) {
                synchronized (GLSurfaceView.threadManager) {
                        width = newWidth;
                        height = newHeight;
                        view.needsSizeUpdate = true;
                        renderRequested = true;
                        sizeChangeDone = false;
                        GLSurfaceView.threadManager.notifyAll();
                        do {
                                if (exited || paused || sizeChangeDone)
                                        break;
                                try {
                                        GLSurfaceView.threadManager.wait();
                                } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                }
                        } while (true);
                }
        }

        /**
         * Null is rejected; events run in the order they were queued, ahead of any drawing.
         */
        public final void queueEvent(Runnable runnable) {
                if (runnable == null) {
                        throw new IllegalArgumentException("r must not be null");
                }
                synchronized (GLSurfaceView.threadManager) {
                        eventQueue.add(runnable);
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        public final void setWindowFocused(boolean flag) {
                synchronized (GLSurfaceView.threadManager) {
                        windowFocused = flag;
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        public final void requestRender() {
                synchronized (GLSurfaceView.threadManager) {
                        renderRequested = true;
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        /**
         * Written without the monitor; the loop reads it on each frame.
         */
        public final void setSafeMode(boolean flag) {
                safeMode = flag;
        }

        public final void onSurfaceCreated() {
                synchronized (GLSurfaceView.threadManager) {
                        Log.i("GAME", "surfaceCreated tid=" + getId());
                        hasSurface = true;
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        /**
         * Waits until the loop has released the EGL surface (surfaceReleased) or the thread has
         * exited.
         */
        public final void onSurfaceDestroyed() {
                synchronized (GLSurfaceView.threadManager) {
                        Log.i("GAME", "surfaceDestroyed tid=" + getId());
                        hasSurface = false;
                        GLSurfaceView.threadManager.notifyAll();
                        do {
                                if (surfaceReleased || exited)
                                        break;
                                try {
                                        GLSurfaceView.threadManager.wait();
                                } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                }
                        } while (true);
                }
        }

        /**
         * Does not wait. The loop drops the EGL surface on its next locked pass.
         */
        public final void onPause() {
                synchronized (GLSurfaceView.threadManager) {
                        paused = true;
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        public final void onResume() {
                synchronized (GLSurfaceView.threadManager) {
                        paused = false;
                        // Setting renderRequested makes mode 0 draw one frame after resuming.
                        renderRequested = true;
                        GLSurfaceView.threadManager.notifyAll();
                }
        }

        /**
         * Blocks until exited is true; an interrupt is recorded again and the wait continues.
         */
        public final void requestExitAndWait() {
                synchronized (GLSurfaceView.threadManager) {
                        shouldExit = true;
                        GLSurfaceView.threadManager.notifyAll();
                        while (!exited) {
                                try {
                                        GLSurfaceView.threadManager.wait();
                                } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                }
                        }
                }
        }

        /**
         * An InterruptedException from the loop's wait ends the thread without logging;
         * threadExited runs on every exit path.
         */
        @Override
        public void run() {
                setName("GLThread " + getId());
                Log.i("GAME", "starting tid=" + getId());
                try {
                        runEglLoop();
                } catch (InterruptedException e) {
                } finally {
                        GLSurfaceView.threadManager.threadExited(this);
                }
        }

}
