/*
 * Stand-in for Google Play Services' ConnectionResult, which no registry serves as a jar: the
 * outcome of a failed client connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
