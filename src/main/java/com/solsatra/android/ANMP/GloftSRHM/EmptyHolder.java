/*
 * Declares a final class with no state, plus a package-private constructor that does nothing.
 */
package com.solsatra.android.ANMP.GloftSRHM;

final class EmptyHolder {
    EmptyHolder() {}
}
