/*
 * Passes the render thread's callbacks on to static native entry points. Sizes are always stored
 * in landscape order, larger value first: the constructor reads them from the display and
 * onSurfaceChanged from the surface. The fields are static, so every instance shares them.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Context;
import android.util.Log;
import android.view.Display;

/**
 * onSurfaceCreated initialises native code for each new surface, onSurfaceChanged resizes, and
 * onDrawFrame draws one frame.
 */
public class GameRenderer implements RenderLifecycleCallbacks{
    private static int viewWidth;
    private static int viewHeight;
    public GameRenderer(Context context) {
        Log.i("GAME", "GameRenderer");
        GameRenderer.context = context;
        Display display = Game.activityInstance.getWindowManager().getDefaultDisplay();
        // Example: a 720x1280 display gives viewWidth 1280 and viewHeight 720.
        if (display.getWidth() > display.getHeight()) {
            viewWidth = display.getWidth();
            viewHeight = display.getHeight();
        } else {
            viewWidth = display.getHeight();
            viewHeight = display.getWidth();
        }
    }
    public static Context context = null;
    public static native void nativeDestroy();
    private static native void nativeInit(int manufacture, int width, int height, String versionName);
    private static native void nativeRender();
    private static native void nativeResize(int width, int height);
    @Override
    public final void onSurfaceCreated() {
        Log.i("GAME", "GameRenderer onSurfaceCreated");
        // Blocks the GL thread with no timeout, checking every 50 ms until
        // GameGLSurfaceView.surfaceWidth and surfaceHeight are both no longer -1.
        while (true) {
            if ((GameGLSurfaceView.surfaceWidth != -1) && (GameGLSurfaceView.surfaceHeight != -1)) {
                break;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Game.GetPhoneInfo();
        Game.nativeInit();
        // Uses the landscape size saved by the constructor, or by an earlier onSurfaceChanged.
        nativeInit(Game.getManufacture(), viewWidth, viewHeight, Game.versionName);
    }
    @Override
    public final void onSurfaceChanged(int width, int height) {
        Log.i("GAME", "GameRenderer onSurfaceChanged");
        // Example: 1080x1920 is swapped to 1920x1080 before it is stored and passed to
        // nativeResize.
        if (width < height) {
            int larger = height;
            height = width;
            width = larger;
        }
        viewWidth = width;
        viewHeight = height;
        nativeResize(width, height);
    }


    @Override
    public final void onResume() {
    }
    @Override
    public final void onDrawFrame() {
        nativeRender();
    }
}
