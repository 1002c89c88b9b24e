/*
 * Holds four private static int dialog identifiers for download outcomes, with consecutive values
 * 220 through 223.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/** Download dialog identifiers. */
public final class DownloadDialogIds {

    private static int DIALOG_SHOW_DOWNLOAD_SERVER_PAUSED = 220;

    private static int DIALOG_SHOW_DOWNLOAD_SUCCESSFUL = 221;

    private static int DIALOG_SHOW_DOWNLOAD_CORRUPT_FILE = 222;

    private static int DIALOG_SHOW_DOWNLOAD_CANNOT_RESUME = 223;

}
