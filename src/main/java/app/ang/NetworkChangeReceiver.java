/*
 * On each broadcast, replaces the LocalTrip field with a new instance; checkInternet reports
 * whether a ServiceManager built on the given context finds a network.
 */
package app.ang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    LocalTrip localTrip;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        localTrip =new LocalTrip();

    }

    boolean checkInternet(Context context) {
        ServiceManager serviceManager = new ServiceManager(context);
        if (serviceManager.isNetworkAvailable()) {
            return true;
        } else {
            return false;
        }
    }
}
