package app.ang;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Measures the distance of a running local trip. Started when a trip starts (LocalTravel), it
 * takes successive location fixes and adds the straight-line distance between each fix and the
 * one before into sum (km); result holds sum as text and is stored as the trip's aerial distance
 * when the trip ends (LocalTrip). The tracking is shared and static, so StopTask() on any
 * instance, even a fresh one, stops it.
 */
public class SendLocationTimer extends Service {

    /**
     * Distance travelled so far, in km.
     */
    public static double sum = 0.0;
    /**
     * sum as text.
     */
    public static String result = "0.0";

    /**
     * Fixes are requested about every 10 s.
     */
    private static final long MIN_TIME_MS = 10000;

    private static LocationManager locationManager;
    private static LocationListener listener;
    private static Location lastFix;

    public SendLocationTimer() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTracking(getApplicationContext());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        StopTask();
        super.onDestroy();
    }

    /**
     * Stops taking fixes. sum and result keep their values for the trip's end.
     */
    public void StopTask() {
        synchronized (SendLocationTimer.class) {
            if (locationManager != null && listener != null) {
                locationManager.removeUpdates(listener);
            }
            locationManager = null;
            listener = null;
            lastFix = null;
        }
    }

    /**
     * A new trip starts from 0 km. A second start while tracking runs changes nothing.
     */
    private static void startTracking(Context context) {
        synchronized (SendLocationTimer.class) {
            if (listener != null) {
                return;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            sum = 0.0;
            result = "0.0";
            lastFix = null;
            // GPS gives the finer track; the network provider is used when GPS is off.
            String provider = LocationManager.GPS_PROVIDER;
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            LocationListener l = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    addFix(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            try {
                lm.requestLocationUpdates(provider, MIN_TIME_MS, 0, l, Looper.getMainLooper());
            } catch (SecurityException e) {
                // No location permission: the distance stays 0.
                Log.e("SendLocationTimer", "" + e);
                return;
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
                Log.e("SendLocationTimer", "" + e);
                return;
            }
            locationManager = lm;
            listener = l;
        }
    }

    private static void addFix(Location location) {
        synchronized (SendLocationTimer.class) {
            if (location == null || listener == null) {
                return;
            }
            if (lastFix != null) {
                sum += lastFix.distanceTo(location) / 1000.0;
                result = String.valueOf(sum);
            }
            lastFix = location;
        }
    }
}
