package com.solsatra.android.ANMP.GloftSRHM.installer;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows or hides the parent layout of a button.
 * 
 */
final class ButtonParentVisibility implements Runnable {

    private GameInstaller installer;
    
    private int buttonId;

    private boolean visible;

    ButtonParentVisibility(GameInstaller installerClass, int id, boolean visibleFlag) {
        this.installer = installerClass;
        this.buttonId = id;
        this.visible = visibleFlag;
    }

    public final void run() {
        try {
            ((FrameLayout) ((Button) installer.findViewById(this.buttonId)).getParent())
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (final Exception ignored) {
        }
    }

}
