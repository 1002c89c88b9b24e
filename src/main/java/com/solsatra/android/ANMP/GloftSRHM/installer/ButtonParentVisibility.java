/*
 * Runnable that shows or hides the layout wrapping one installer button, using VISIBLE or GONE so
 * a hidden frame also gives up its layout space.
 */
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

    ButtonParentVisibility(GameInstaller installer, int buttonId, boolean visible) {
        this.installer = installer;
        this.buttonId = buttonId;
        this.visible = visible;
    }

    public final void run() {
        // The casts assume the id names a Button whose direct parent is a FrameLayout; a null
        // lookup or another parent type throws, and the catch leaves the visibility unchanged.
        try {
            ((FrameLayout) ((Button) installer.findViewById(this.buttonId)).getParent())
                    .setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (final Exception ignored) {
        }
    }

}
