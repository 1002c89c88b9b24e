/*
 * Holds five private static int installer error codes, consecutive from 180 to 184, for license
 * verification, movie location, config writing and free space.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

/** Installation error codes. */
public final class InstallErrorCodes {

    private static int INSTALLER_ERROR_LICENSE_VERIFICATION_FAILED = 180;

    private static int INSTALLER_ERROR_LICENSE_VERIFICATION_DEVICE_INVALID = 181;

    private static int INSTALLER_ERROR_GET_MOVIE_LOCATION = 182;

    private static int INSTALLER_ERROR_CONFIG_FILE_WRITE = 183;

    private static int INSTALLER_ERROR_NOT_ENOUGH_SPACE = 184;

}
