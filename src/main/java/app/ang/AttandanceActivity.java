/*
 * Builds an attendance screen from a layout and an endpoint name that each subclass's constructor
 * fixes. A submit tap runs the location-provider and mock checks, then the permission check, then
 * asks the fused provider for its last fix. A fix starts AttandanceTask with latitude and
 * longitude as strings. The task posts the auth fields from prefs, then whatever putFields adds,
 * then the coordinates. Its reply either opens AccessDeniedActivity with the reason or is toasted.
 */
package app.ang;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of AttandanceActivity_Start and AttandanceActivity_End: the "submit" button takes the
 * last location, as LocalTravel does, and posts it with the auth fields to the subclass's
 * endpoint. The server's message is shown; success 1 closes the screen.
 */
abstract class AttandanceActivity extends AppCompatActivity {

    private final int layout;
    /**
     * Appended to Constants.BASEURL, so "start_attendence" posts to BASEURL + "start_attendence".
     */
    private final String endpoint;

    /**
     * Package-private; each concrete screen has a public no-argument constructor that passes its
     * own values here.
     */
    AttandanceActivity(int layout, String endpoint) {
        this.layout = layout;
        this.endpoint = endpoint;
    }

    /**
     * Fields this endpoint sends besides the auth fields and the location.
     */
    void putFields(JSONObject json, SharedPreferences sp) throws JSONException {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless a location provider is on and the last fix is not a mock.
                if (new CommonUtilities(AttandanceActivity.this).checkLocation() && new CommonUtilities(AttandanceActivity.this).CheckMockLocation()) {
                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(AttandanceActivity.this);
                    // Either fine or coarse permission is enough; with neither, the tap ends
                    // silently and no permission is requested here.
                    if (ActivityCompat.checkSelfPermission(AttandanceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AttandanceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // No location permission granted
                        return;
                    }
                    // The last fix is a cached one and may be null; because the listener is bound
                    // to this activity, it is dropped once the activity stops.
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(AttandanceActivity.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                // Concatenating with "" turns each double into text, so 12.5
                                // becomes "12.5" and the JSON gets strings, not numbers.
                                new AttandanceTask().execute(location.getLatitude() + "", location.getLongitude() + "");
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Check GPS!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * params are latitude, then longitude.
     */
    class AttandanceTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(AttandanceActivity.this);
            pdlg.setMessage("Please wait...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // A missing prefs key sends an empty string rather than failing.
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // Runs after the auth fields and before the coordinates, so a subclass key named
                // loc_lat or loc_lng would be overwritten.
                putFields(json, sp);
                json.put("loc_lat", params[0]);
                json.put("loc_lng", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + endpoint;
            String data = "" + json.toString();
            // Runs on the background thread; on an I/O failure the result is "", which the JSON
            // parse in onPostExecute rejects.
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even when the reply is not JSON.
            pdlg.dismiss();
            try {
                // A reply that is not JSON or has no "message" lands in the catch, which leaves
                // only a stack trace and keeps the screen open.
                JSONObject json = new JSONObject(result);
                // A denial is handled first, and success is not read in that case.
                if (json.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", json.getString("reason"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    // Any other success value keeps the screen open so the user can tap submit
                    // again.
                    if (json.getInt("success") == 1) {
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
