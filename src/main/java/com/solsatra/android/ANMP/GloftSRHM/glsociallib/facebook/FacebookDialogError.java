/*
 * A Throwable for dialog failures that carries an error code and type beside its message. Both
 * getters are private, so other classes can read only the Throwable message and stack trace.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

public final class FacebookDialogError extends Throwable {
    private static final long serialVersionUID = 1;
    private int errorCode;
    private String errorType;

    public FacebookDialogError(String message, int errorCode, String errorType) {
        super(message);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    private int getErrorCode() {
        return this.errorCode;
    }

    private String getErrorType() {
        return this.errorType;
    }
}
