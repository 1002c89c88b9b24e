/*
 * Holds ten private static int download state codes: verifying, initial download and wifi steps at
 * 560–564, completion at 570, and carrier confirmation and download states at 580–583.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/** State codes for the download process. */
public final class ProgressStateCodes {

    private static int STATE_VERIFYING_FILE = 560;

    private static int STATE_INITIAL_DOWNLOAD = 561;

    private static int STATE_SETUP_WIFI_TIMER = 562;

    private static int STATE_WIFI_VERIFIED = 563;

    private static int STATE_SENDING_WIFI_MULTICAST = 564;

    private static int STATE_COMPLETE = 570;

    private static int STATE_CONFIRM_DOWNLOAD_CARRIER_DATA = 580;

    private static int STATE_DOWNLOADING = 581;

    private static int STATE_DOWNLOAD_PAUSED = 582;

    private static int STATE_DOWNLOAD_STOPPED = 583;

}
