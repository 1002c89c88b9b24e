/*
 * Callbacks for the four ways a dialog can end: completion with a result bundle, cancel, dialog
 * error or service error.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

import android.os.Bundle;

public interface DialogListener {
    void onCancel();

    void onComplete(Bundle bundle);

    void onDialogError(FacebookDialogError dialogError);

    void onFacebookError(FacebookError facebookError);
}
