/*
 * Stand-in for Google Play Services' client callbacks, which no registry serves as a jar.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares no connect or disconnect methods, unlike Play Services.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
