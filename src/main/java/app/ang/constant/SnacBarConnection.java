package app.ang.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Tells the user on the given view when the device is offline. The connection is checked once,
 * when the object is created.
 */
public class SnacBarConnection {

    public SnacBarConnection(Context context, View view) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && view != null) {
            Snackbar.make(view, "No internet connection", Snackbar.LENGTH_LONG).show();
        }
    }
}
