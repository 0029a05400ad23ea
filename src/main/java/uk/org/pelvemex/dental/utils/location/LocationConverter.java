/*
 * Reverse-geocodes one stored Location into at most MAX_RESULTS address candidates through the
 * platform Geocoder, using the UK locale.
 */
package uk.org.pelvemex.dental.utils.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationConverter {

    public static final int MAX_RESULTS = 10;

    private Location mLocation;

    public LocationConverter(Location location) {
        mLocation = location;
    }

    /**
     * Blocking lookup that throws IOException on network or service failure and may return an
     * empty list, so the caller runs it off the UI thread.
     */
    public List<Address> getNames(Context context) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.UK);

        return geocoder.getFromLocation(
                mLocation.getLatitude(), mLocation.getLongitude(), MAX_RESULTS);
    }
}
