/*
 * Runnable that replaces the installer activity's content view with the gi_main layout resource
 * and ignores any exception that setContentView throws.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

import com.solsatra.android.ANMP.GloftSRHM.R;

/**
 * Reverts the application layout to the main layout.
 * 
 */
final class MainLayoutSetter implements Runnable {

    private GameInstaller installer;

    MainLayoutSetter(GameInstaller installer) {
        this.installer = installer;
    }

    public final void run() {
        try {
            installer.setContentView(R.layout.gi_main);
        } catch (final Exception ignored) {
        }
    }

}
