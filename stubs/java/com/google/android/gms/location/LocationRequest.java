/*
 * Stand-in for Google Play Services' LocationRequest, which no registry serves as a jar: how many
 * fixes a request wants.
 */
package com.google.android.gms.location;

public class LocationRequest {

    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setNumUpdates(int numUpdates) {
        // Values of zero or less aren't rejected, unlike Play Services.
        this.numUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }
}
