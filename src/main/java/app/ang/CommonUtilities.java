package app.ang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Location checks made before a trip or attendance is recorded.
 */
public class CommonUtilities {

    private final Context context;

    /**
     * context is the calling Activity, so the turn-on dialog can be shown on it.
     */
    public CommonUtilities(Context context) {
        this.context = context;
    }

    /**
     * True when the GPS or the network location provider is on. Otherwise asks the user to turn
     * location on (the button opens the location settings) and returns false.
     */
    public boolean checkLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = false;
        if (lm != null) {
            enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (!enabled) {
            new AlertDialog.Builder(context)
                    .setTitle("Location is off")
                    .setMessage("Please turn on location to continue.")
                    .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        return enabled;
    }

    /**
     * False, with a message, when the last known location of any provider comes from a mock
     * location app; otherwise true. Without location permission nothing can be read, which counts
     * as no mock.
     */
    public boolean CheckMockLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return true;
        }
        try {
            for (String provider : lm.getAllProviders()) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && location.isFromMockProvider()) {
                    Toast.makeText(context, "Mock location detected. Please turn off mock locations to continue.", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } catch (SecurityException e) {
            return true;
        }
        return true;
    }
}
