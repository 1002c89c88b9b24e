/*
 * Declares one method through which an implementer supplies a GL object.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import javax.microedition.khronos.opengles.GL;

public interface GlProvider {
    GL getGl();
}
