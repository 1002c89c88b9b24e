/*
 * Holds five private static int storage and install error codes, consecutive from 550 to 554.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/** Storage error codes. */
public final class StorageErrorCodes {

    private static int INSTALLER_ERROR_NOSDCARD_FOR_EXPANSION = 550;

    private static int INSTALLER_ERROR_ON_OPEN_DST = 551;

    private static int INSTALLER_ERROR_ON_BREAK = 552;

    private static int INSTALLER_ERROR_ON_OPEN_SRC = 553;

    private static int INSTALLER_ERROR_ON_INSTALL = 554;

}
