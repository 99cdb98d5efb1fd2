// Stand-in for Google Play services location (com.google.android.gms.location). The real library
// needs the on-device Play services app, which Robolectric does not have; this one hands on to
// android.location.LocationManager. Only the members the app calls; Task objects come from the
// served play-services-tasks.
package com.google.android.gms.location;

import android.app.Activity;

/**
 * Entry point to the location clients.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
