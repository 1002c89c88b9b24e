/*
 * A Throwable for errors reported by the service, holding a message and optionally an error type
 * and code. With the one-argument constructor the code stays 0 and the type null.
 */
package com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook;

public final class FacebookError extends Throwable {
    private static final long serialVersionUID = 1;
    private int errorCode = 0;
    private String errorType;

    public FacebookError(String message) {
        super(message);
    }

    /**
     * Unlike FacebookDialogError's constructor, the type comes before the code here.
     */
    public FacebookError(String message, String errorType, int errorCode) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    private int getErrorCode() {
        return this.errorCode;
    }

    private String getErrorType() {
        return this.errorType;
    }
}
