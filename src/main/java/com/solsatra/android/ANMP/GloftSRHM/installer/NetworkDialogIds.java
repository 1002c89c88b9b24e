/*
 * Holds four private static int dialog identifiers for network situations, consecutive from 201 to
 * 204.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/** Network dialog identifiers. */
public final class NetworkDialogIds {

    private static int DIALOG_SHOW_NETWORK_NO_NETWORK_FOUND_DIALOG = 201;

    private static int DIALOG_SHOW_NETWORK_NO_WIFI_FOUND_ASK_DATA_DIALOG = 202;

    private static int DIALOG_SHOW_NETWORK_USE_WIFI_DIALOG = 203;

    private static int DIALOG_SHOW_NETWORK_ERROR_DIALOG = 204;

}
