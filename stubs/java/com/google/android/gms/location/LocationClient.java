/*
 * Stand-in for Google Play Services' LocationClient, which no registry serves as a jar. It hands
 * on to the platform's LocationManager: connecting always succeeds, and each fix of an enabled
 * provider goes to the listener until the request's number of updates is reached.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> platformListeners =
            new ArrayList<android.location.LocationListener>();

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // failedListener is ignored; Play Services would call it when connecting fails.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectionCallbacks = callbacks;
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        for (android.location.LocationListener listener : platformListeners) {
            locationManager.removeUpdates(listener);
        }
        platformListeners.clear();
    }

    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (count < request.getNumUpdates()) {
                    count++;
                    listener.onLocationChanged(location);
                }
                if (count >= request.getNumUpdates()) {
                    locationManager.removeUpdates(this);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        platformListeners.add(platformListener);
        // Asks every enabled provider at zero interval and distance, not the fused provider at the
        // request's interval, and makes no connected check, unlike Play Services, which throws.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
        }
    }
}
