/*
 * Callbacks for one location lookup: start, stop, a raw fix, its address text, and errors.
 */
package uk.org.pelvemex.dental.utils.location;

import android.location.Location;

public interface LocationListener {

    public void onLocationNameUpdate(String location);

    public void onLocationUpdate(Location location);

    public void onLocationError(Exception e);

    public void onStart();

    public void onStop();

}
