// Stand-in for Fabric (io.fabric.sdk.android), the legacy crash-reporting SDK, which no registry
// here serves. Only the member the app calls; it starts no service and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Would start the given kits (the app passes a Crashlytics); here it does nothing.
     */
    public static void with(Context context, Object... kits) {
    }
}
