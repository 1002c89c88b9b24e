/*
 * Holds the package-scoped C2D_MESSAGE permission name in a private static string.
 */
package com.solsatra.android.ANMP.GloftSRHM;

public final class MessagingPermissions
{
    private static String messagePermission = "com.solsatra.android.ANMP.GloftSRHM.permission.C2D_MESSAGE";
}
