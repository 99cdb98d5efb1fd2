// Stand-in for Google Play services location (com.google.android.gms.location). The real library
// needs the on-device Play services app, which Robolectric does not have; this one hands on to
// android.location.LocationManager. Only the members the app calls; Task objects come from the
// served play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Location from the enabled providers of LocationManager.
 */
public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last-known fix among the enabled providers; the task's result is null when there
     * is none (for example with location switched off). Without location permission the task
     * fails with the SecurityException.
     */
    public Task<Location> getLastLocation() {
        LocationManager lm = locationManager();
        if (lm == null) {
            return Tasks.forResult(null);
        }
        try {
            Location newest = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Delivers each fix of the enabled GPS and network providers to callback on looper (the
     * calling thread's looper when null), at about the request's interval.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager lm = locationManager();
        if (lm == null) {
            return Tasks.forException(new IllegalStateException("No location service"));
        }
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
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
        callback.listener = listener;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, request.getInterval(), 0, listener, looper);
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /**
     * Stops the fixes that requestLocationUpdates delivers to callback.
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationManager lm = locationManager();
        if (lm != null && callback.listener != null) {
            lm.removeUpdates(callback.listener);
        }
        return Tasks.forResult(null);
    }
}
