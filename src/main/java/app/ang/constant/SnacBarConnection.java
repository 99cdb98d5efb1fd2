package app.ang.constant;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.ang.CheckConnection;

/**
 * Tells the user on the given view when the device is offline. The connection is checked once,
 * when the object is created.
 */
public class SnacBarConnection {

    public SnacBarConnection(Context context, View view) {
        if (!CheckConnection.isNetworkConnected(context) && view != null) {
            Snackbar.make(view, "No internet connection", Snackbar.LENGTH_LONG).show();
        }
    }
}
