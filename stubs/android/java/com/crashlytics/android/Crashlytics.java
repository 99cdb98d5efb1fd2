// Stand-in for Crashlytics (com.crashlytics.android), the legacy crash-reporting kit for Fabric,
// which no registry here serves. Only the constructor the app calls; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
