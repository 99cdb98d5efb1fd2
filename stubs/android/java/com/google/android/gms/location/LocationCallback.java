// Stand-in for Google Play services location (com.google.android.gms.location). The real library
// needs the on-device Play services app, which Robolectric does not have; this one hands on to
// android.location.LocationManager. Only the members the app calls; Task objects come from the
// served play-services-tasks.
package com.google.android.gms.location;

/**
 * Receives the fixes asked for with FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    // The listener that requestLocationUpdates registered for this callback.
    android.location.LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
