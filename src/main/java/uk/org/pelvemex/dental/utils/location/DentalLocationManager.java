/*
 * Fetches one device location through a Play services LocationClient and reverse-geocodes it into
 * a short address line, reporting each step to a caller-supplied listener. init must run on the UI
 * thread first and starts the connection. start stores the listener and launches a worker that
 * waits on mConnectionMonitor until ConnectionListener reports success or failure, then asks for a
 * single update on the UI thread. A fix goes to the listener and to a geocoding thread. Results
 * from every thread are reposted through mHandler, and stop disconnects on that same handler.
 */
package uk.org.pelvemex.dental.utils.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;

public class DentalLocationManager implements LocationListener {

    private Context mContext;
    private boolean mInited;
    /**
     * Written by the connection callbacks and read by the waiting worker thread, hence volatile.
     */
    private volatile boolean mConnected;
    private boolean mServicesAvailable;
    private Handler mUIHandler;
    private LocationClient mLocationClient;
    private Handler mHandler;
    private uk.org.pelvemex.dental.utils.location.LocationListener mListener;
    private ConnectionListener mConnectionListener = new ConnectionListener();
    /**
     * Lock and wait/notify object shared by ConnectionListener and LocationConnecterThread.
     */
    private final Object mConnectionMonitor = new Object();
    private volatile Exception mConnectionError;

    public DentalLocationManager() {
        // A no-argument Handler binds to the constructing thread's Looper, so every listener
        // callback below runs on that thread; the constructor throws on a thread without a Looper.
        mHandler = new Handler();
    }

    public void init(Context context) {
        mContext = context;
        mUIHandler = new Handler();
        // The new Handler is bound to the calling thread's Looper, so comparing it with the main
        // Looper checks which thread called init.
        if (mUIHandler.getLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("init method should be called from UI thread");
        }
        // Only the first init creates the client; later calls replace the context, and connect
        // it again when stop or a failure left it disconnected.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(context, mConnectionListener, mConnectionListener);
            mInited = true;
            mServicesAvailable = true;
        }
        if (!mConnected) {
            // Clears a failure left over from an earlier attempt, so the next waiting worker does
            // not report it again.
            mConnectionError = null;
            mLocationClient.connect();
        }
    }

    public void start(uk.org.pelvemex.dental.utils.location.LocationListener listener) {
        Log.e("TAG", "Start finding location");
        mListener = listener;
        if (!mInited) {
            throw new IllegalStateException("You should call DentalLocationManager.init() method");
        }
        if (!mServicesAvailable) {
            mListener.onLocationError(new IllegalStateException("Google play services are unavailable"));
        } else {
            mListener.onStart();
            LocationRequest request = new LocationRequest();
            request.setNumUpdates(1);
            (new LocationConnecterThread()).start();
        }
    }

    public void stop() {
        onStop();
    }

    /**
     * Called from the geocoding thread; reposting moves delivery onto mHandler's thread.
     */
    @Override
    public void onLocationNameUpdate(final String location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onLocationNameUpdate(location);
            }
        });
    }

    @Override
    public void onLocationUpdate(final Location location) {
        // The raw fix is queued before geocoding starts, and mHandler runs posts in order, so the
        // listener gets the coordinates before the address text.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onLocationUpdate(location);
            }
        });
        (new LocationConverterThread(location)).start();
    }

    @Override
    public void onLocationError(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onLocationError(e);
            }
        });
    }

    @Override
    public void onStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
            }
        });
    }

    @Override
    public void onStop() {
        // stop returns at once; the disconnect, the cleared flag and the listener's onStop all
        // happen later on mHandler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLocationClient.disconnect();
                mConnected = false;
                mListener.onStop();
            }
        });
    }

    private class ConnectionListener
            implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {


        @Override
        public void onConnected(Bundle bundle) {
            // Set before notifying, so a woken worker sees the connection when it rechecks the
            // flag.
            mConnected = true;
            synchronized (mConnectionMonitor) {
                mConnectionMonitor.notifyAll();
            }
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            mConnectionError = new IllegalStateException("Service connection error");
            // Wake up a thread waiting for the connection so it can report the error
            synchronized (mConnectionMonitor) {
                mConnectionMonitor.notifyAll();
            }
        }
    }

    /**
     * Geocoder lookups block on I/O, so each fix is converted on its own thread, not on the UI
     * thread.
     */
    private class LocationConverterThread extends Thread {

        private Location mLocation;

        private LocationConverterThread(Location location) {
            mLocation = location;
        }

        public void run() {
            LocationConverter converter = new LocationConverter(mLocation);
            List<Address> names;
            try {
                names = converter.getNames(mContext);
            } catch (IOException e) {
                onLocationError(e);
                return;
            }
            // A lookup that succeeds but finds nothing is reported as an IOException, like a
            // failed one.
            if (names == null || names.size() == 0) {
                onLocationError(new IOException("Connection not found"));
            } else {
                // Only the first of up to MAX_RESULTS candidates is used, giving "<first address
                // line>, <locality>, <country code>"; a missing part appears as "null" through
                // string concatenation.
                Address address = names.get(0);
                String result = address.getAddressLine(0) + ", " +
                                address.getLocality() + ", " +
                                address.getCountryCode();
                onLocationNameUpdate(result);
            }
        }
    }

    private class LocationConnecterThread extends Thread {

        public void run() {
            // Checked under the monitor, so a connection or failure that arrives before the wait is
            // not missed.
            synchronized (mConnectionMonitor) {
                // Skips the wait when the connection already succeeded or failed before this
                // thread ran.
                if (!mConnected && mConnectionError == null) {
                    try {
                        mConnectionMonitor.wait();
                    } catch (InterruptedException e) {
                        onLocationError(e);
                    }
                }
            }
            if (mConnectionError != null) {
                onLocationError(mConnectionError);
            } else {
                final LocationRequest request = new LocationRequest();
                // A single update means the client removes the request after delivering one fix.
                request.setNumUpdates(1);
                // requestLocationUpdates without a Looper argument needs a thread with a Looper,
                // which this worker lacks, so the call is made on the UI thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLocationClient.requestLocationUpdates(request,
                                new com.google.android.gms.location.LocationListener() {

                            @Override
                            public void onLocationChanged(Location location) {
                                onLocationUpdate(location);
                            }
                        });
                    }
                });
            }
        }
    }
}
