package app.ang;

import android.content.Context;

/**
 * Network availability for one context.
 */
public class ServiceManager {

    private final Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetworkAvailable() {
        return CheckConnection.isNetworkConnected(context);
    }
}
