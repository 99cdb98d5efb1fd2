// Stand-in for Google Play services location (com.google.android.gms.location). The real library
// needs the on-device Play services app, which Robolectric does not have; this one hands on to
// android.location.LocationManager. Only the members the app calls; Task objects come from the
// served play-services-tasks.
package com.google.android.gms.location;

/**
 * How often location updates are wanted. The stand-in's update source (LocationManager) uses the
 * interval; priority and fastest interval are only recorded.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000;
    private long fastestInterval = 600000;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
