/*
 * Stand-in for the licence server, which is not here. It replaces the server's answer to the
 * installer's licence check and ALWAYS refuses: no key, setting, date or start passes it.
 */
package com.solsatra.licensing;

import android.content.Context;

public final class LicenseServer {

    private LicenseServer() {
    }

    /** Whether the app in context is licensed on this device: never. */
    public static boolean isLicensed(Context context) {
        return false;
    }

}
