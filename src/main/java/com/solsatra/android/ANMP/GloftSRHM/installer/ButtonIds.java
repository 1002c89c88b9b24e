/*
 * Holds four private static int button identifiers with consecutive values 110 through 113.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/** Button identifiers. */
public final class ButtonIds {

    private static int BUTTON_TEST_SYNCHRONIZATION_BUTTON = 110;

    private static int BUTTON_USE_CARRIER_BUTTON = 111;

    private static int BUTTON_RETRY_WIFI_BUTTON = 112;

    private static int BUTTON_USE_DATA_BUTTON = 113;

}
