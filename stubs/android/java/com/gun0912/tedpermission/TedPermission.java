// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), which no registry here serves.
// Only the builder calls the app makes. check() works out which permissions are not granted yet:
// none -> onPermissionGranted(). Otherwise it asks the platform for them
// (ActivityCompat.requestPermissions, when the context is an Activity), shows the denied message
// as a Toast and reports the missing ones at once with onPermissionDenied. Unlike the library,
// the answer to the platform request is not routed back to the listener: the app re-checks the
// permissions itself on each use.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    /**
     * Request code of the platform permission request made by check().
     */
    private static final int REQ_CODE_REQUEST_PERMISSION = 2000;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> missing = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
                return;
            }
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQ_CODE_REQUEST_PERMISSION);
            }
            if (deniedMessage != null && deniedMessage.length() > 0) {
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            }
            if (listener != null) {
                listener.onPermissionDenied(missing);
            }
        }
    }
}
