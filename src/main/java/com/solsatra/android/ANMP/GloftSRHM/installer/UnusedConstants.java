/*
 * Declares an empty final class with no members.
 */
package com.solsatra.android.ANMP.GloftSRHM.installer;

public final class UnusedConstants {
}
