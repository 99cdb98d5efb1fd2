/*
 * Shows a started local trip and ends it, locally and on the server. onCreate reads the start
 * details from the launching intent, shows them, saves them in the "enddata" preferences and
 * starts fused location updates. The End Trip button checks location, asks for kilometres and a
 * remark, stops SendLocationTimer and takes the last known location. It then runs a chain of
 * tasks: UpdateData and UpdateUser write the end fields into a Room row, GetAllData turns every
 * row into jsonArray, and SendNetworkActiveDaoData uploads that array and deletes the rows the
 * server confirms. getalldataEndTrip and getalldataEnd separately resend end-trip data held in
 * SQLite rows or in preferences.
 */
package app.ang;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ang.Room.Db;
import app.ang.Room.MyData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalTrip extends AppCompatActivity {
    /**
     * Request code sent with the fine-location request that checkPermissions makes from the
     * location callback; Allowpermission uses the literal 1 instead.
     */
    private static final int REQUEST_FINE_LOCATION = 12;
    /**
     * spd holds the Constants.PREF preferences, from which UpdateData reads the employee id stored
     * in each Room row.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 102;Criteria criteria;Handler handler;Geocoder geocoder;SharedPreferences spd;private SqliteDBcheckIn mydb;private SqliteDBStartTrip mydbStrttrp;
    /**
     * GetAllData.doInBackground rebuilds this array with one object per Room row, and
     * SendNetworkActiveDaoData sends it. GetAllData.onPostExecute starts that upload, so the array
     * is always complete before it is read.
     */
    JSONArray jsonArray;
    /**
     * pd is replaced on each End Trip click, and SendNetworkActiveDaoData dismisses whichever
     * dialog is current. sqliteendtrip is opened in getalldataEndTrip and later used by
     * StopTripTask to delete each row the server accepts.
     */
    public static boolean flag;public ProgressDialog pd;private SqliteDBEndTrip sqliteendtrip;
    private SqliteDBCancleTrip sqlitecancletrip;    Context conOff;private SqliteDBAutoCheckIn sqliteautocheckin;
    /**
     * editor1 edits the "enddata" preferences; onCreate stores the start message and a true flag
     * through it.
     */
    private SqliteDBcheckIn mydb1;String CheckIn1 = "";SharedPreferences.Editor editor1;
    /**
     * Location requests ask for a fix every 10000 ms (10 s); FASTEST_INTERVAL below lets fixes
     * arrive as often as every 2000 ms (2 s).
     */
    private LocationRequest mLocationRequest; private long UPDATE_INTERVAL = 10000;
    // The callback startLocationUpdates registers, released in onDestroy.
    private LocationCallback mLocationCallback;
    private long FASTEST_INTERVAL = 2000;int count=1; String CheckIn = "";
    /**
     * The newest fix from onLocationChanged; both stay 0 until the first callback arrives. The End
     * Trip flow reads getLastLocation, not these fields.
     */
    double lat =0, lon =0;
    /**
     * Sets up the toolbar and location updates, then writes the trip start text taken from the
     * intent extras into the header and the "enddata" preferences before wiring the End Trip
     * button.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_trip);
        SharedPreferences sharedPreferences;
        // StopTripTaskLocal clears this same file after a successful upload, which also removes
        // the "msgg" and "flag" values written below.
        sharedPreferences = this.getSharedPreferences("enddata", Context.MODE_PRIVATE);
        editor1 = sharedPreferences.edit();
        spd = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        Toolbar toolbarAppCompact = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarAppCompact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The permission request is asynchronous. On a first launch, startLocationUpdates runs
        // straight after it, finds no permission and returns without registering a callback.
        Allowpermission();
        startLocationUpdates();
        geocoder = new Geocoder(getBaseContext());
        LocationManager locationManager = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        if (CheckConnection.isNetworkConnected(getApplicationContext())) {
            Log.v("rrrr", "1");
        }
        // Both extras are dereferenced below, so each must be present. An empty value skips its
        // branch.
        String stringLocalTrip = getIntent().getStringExtra("checkin_details");
        String startLocalTrip = getIntent().getStringExtra("start_details");
        if (!stringLocalTrip.equals("")) {
            Log.d("checkin_details", "" + stringLocalTrip);
            try {
                CheckIn = "\n" + "Trip Started on  " + "" + stringLocalTrip;
                ((TextView) findViewById(R.id.check_in)).setText(CheckIn);
                editor1.putString("msgg", stringLocalTrip);
                editor1.putBoolean("flag", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This branch runs after the check-in branch. When both extras are non-empty, the
        // start_details text replaces the header text and the stored "msgg" value.
        if (!startLocalTrip.equals("")) {
            CheckIn1 = "\n" + "Trip Started on  " + "" + startLocalTrip;
            ((TextView) findViewById(R.id.check_in)).setText(CheckIn1);
            editor1.putString("msgg", startLocalTrip);
            editor1.putBoolean("flag", true);
        }
        // A single apply saves whichever of the two branches ran; it writes asynchronously.
        editor1.apply();
        findViewById(R.id.end_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This progress dialog is shown before the location checks. The No button, failed
                // checks and SendNetworkActiveDaoData dismiss it.
                pd = new ProgressDialog(LocalTrip.this);
                pd.setMessage("Please wait...");
                pd.show();
                // Both checks must pass before the confirmation popup appears; otherwise the else
                // branch dismisses the dialog at once.
                if (new CommonUtilities(LocalTrip.this).checkLocation() && new CommonUtilities(LocalTrip.this).CheckMockLocation()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(LocalTrip.this);
                    View mView = getLayoutInflater().inflate(R.layout.endtrip_popup, null);
                    alert.setView(mView);
                    final AlertDialog alertDialog = alert.create();
                    // Yes handler: reads the popup fields, stops the location timer and service,
                    // then takes the last known location and hands everything to UpdateData.
                    mView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The fields are read when Yes is pressed, so empty input arrives as
                            // empty strings; UpdateData stores them unchanged.
                            final EditText Et_Km_Travelled = mView.findViewById(R.id.km_travelled);
                            final EditText Et_Remark = mView.findViewById(R.id.editText);
                            final String Remark_S = Et_Remark.getText().toString();
                            final String Km_Entered = Et_Km_Travelled.getText().toString();
                            flag = true;
                            final String TripId = getIntent().getStringExtra("trip_id");
                            alertDialog.cancel();
                            // The timer is stopped before the final location is read. UpdateData
                            // then copies SendLocationTimer.result as the row's aerial distance.
                            new SendLocationTimer().StopTask();
                            Intent serviceIntent = new Intent(getApplicationContext(), SendLocationTimer.class);
                            getApplicationContext().stopService(serviceIntent);
                            // Only coarse permission is checked here. Without it the handler
                            // returns before any location is requested or data written.
                            if ((ContextCompat.checkSelfPermission(LocalTrip.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(LocalTrip.this);
                            // Passing the activity scopes the listener to it, so the listener is
                            // removed once the activity stops.
                            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(LocalTrip.this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // GPS location can be null if GPS is switched off
                                    if (location != null) {
                                        // Coordinates become strings through concatenation, for
                                        // example 12.5 becomes "12.5". The DateTIme value is
                                        // passed in, but UpdateData stamps its own end time.
                                        UpdateData(TripId, "" + location.getLatitude(), "" + location.getLongitude(), DateTIme(), Km_Entered, Remark_S);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please Check GPS!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                        }
                    });
                    mView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            pd.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    pd.dismiss();
                }
            }});

        CheckConnection.isNetworkConnected(getApplicationContext());

    }

    /**
     * Builds a MyData holding only the end-of-trip fields and hands it to UpdateUser. The DateTIme
     * argument is not read; the end time comes from a fresh "yyyy/MM/dd HH:mm:ss" stamp with
     * slashes, not DateTIme's dashes.
     */
    public void UpdateData( String TripId, String lat, String lon, String DateTIme, String Km_Entered, String Remark_S)
    {
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        System.out.println(formatter.format(date));
        final String CurrentDateTime = formatter.format(date);
        MyData users = new MyData();
        // UpdateUser never reads this id; it passes userDao().getCount() as the last update
        // argument instead.
        users.setId(1);
        // Status "1" later goes to the server unchanged as trip_status from GetAllData.
        users.setTrip_status("1");
        users.setEnd_time(CurrentDateTime);
        users.setEnd_lat(lat);
        users.setEnd_lng(lon);
        users.setCust_travel(Km_Entered);
        users.setCust_remarks(Remark_S);
        // The aerial distance is taken as it stands at this moment. The stop tasks reset it to
        // "0.0" after a successful upload.
        users.setArial_dist(SendLocationTimer.result);
        users.setEmp_id(spd.getString(Constants.EMP_ID, ""));
        // UpdateUser's onPostExecute continues the chain toward the server upload or the offline
        // finish.
        new UpdateUser(this, users).execute();
    }

    /**
     * Dash-separated timestamp of the current moment in device local time, passed to UpdateData.
     */
    public String DateTIme(){
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }



    /**
     * Up navigation simply closes the activity.
     */
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sends one StopTripTask per stored end-trip row. Each row is deleted only when the server
     * replies with success.
     */
    public void getalldataEndTrip( Context con )
    {
        // The context is kept, and the helper is stored in a field so each StopTripTask can delete
        // its own row when it completes.
        conOff = con;
        try {
            sqliteendtrip = new SqliteDBEndTrip(con);
            final Cursor res = sqliteendtrip.getAllData();
            // Each row gets its own task, with its row id captured in the task. AsyncTask.execute
            // runs them one after another, so the posts are sent in cursor order.
            while (res.moveToNext())
            {
                StopTripTask stopTripTask = new StopTripTask();
                stopTripTask.rowId = res.getInt(res.getColumnIndex("id"));
                stopTripTask.execute(res.getString(res.getColumnIndex("trip_id")), "" + res.getString(res.getColumnIndex("loc_lat")), "" + res.getString(res.getColumnIndex("loc_lng")), res.getString(res.getColumnIndex("dt")), res.getString(res.getColumnIndex("km")), res.getString(res.getColumnIndex("remark")));
                // Writes the same value, 0, to the "ENDTRIP" preferences once per row.
                SharedPreferences.Editor editor = getSharedPreferences("ENDTRIP", Context.MODE_PRIVATE).edit();
                editor.putInt("flag", 0);
                editor.apply();
            }
            // The tasks received their column values as strings when they started, so closing the
            // cursor here does not affect them.
            res.close();
        } catch (Exception e) {
            Log.v("JIVILOG", e.getMessage().toString());
        }
    }

    /**
     * Resends an end-trip request only when the "enddata" preferences hold a TripId. The values
     * are read under the keys as they stand, including "Kw_ENtered".
     */
    public void getalldataEnd( )
    {Log.v("rrrr", "2");
        SharedPreferences sharedPreferences = getSharedPreferences("enddata", Context.MODE_PRIVATE);
        // The null default tells a missing key apart from a stored empty string; an empty TripId
        // still triggers a send.
        if(sharedPreferences.getString("TripId",null) != null)
        {Log.v("rrrr", "3");
            String TripId = sharedPreferences.getString("TripId","");
            String lat = sharedPreferences.getString("lat","");
            String lon = sharedPreferences.getString("lon","");
            String dt = sharedPreferences.getString("dt","");
            String Km_Entered = sharedPreferences.getString("Kw_ENtered","");
            String Remark_S = sharedPreferences.getString("Remark_S","");
            new StopTripTaskLocal().execute(TripId, lat, lon, dt, Km_Entered, Remark_S);
        }
        else{
            Log.v("rrrr", "4");
        }
    }

    /**
     * Asks only for fine location with request code 1; the result arrives asynchronously.
     */
    private void Allowpermission() {
        ActivityCompat.requestPermissions(LocalTrip.this, new String[]
                {
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                }, 1);
    }


    /**
     * Builds a high-accuracy request and registers a callback for it. The callback is registered
     * only when fine or coarse permission is already granted.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(LocalTrip.this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        // Returns only when both permissions are missing; either one alone is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The callback is kept in a field so onDestroy can unregister it. Looper.myLooper() on the
        // main thread delivers results there.
        LocationServices.getFusedLocationProviderClient(LocalTrip.this).requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Without fine or coarse permission, the fix is dropped and fine permission is
                // requested.
                if(checkPermissions()) onLocationChanged(locationResult.getLastLocation());
            }
        }, Looper.myLooper());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
        }
    }
    /**
     * Replaces lat and lon with the newest fix; earlier fixes are not kept.
     */
    public void onLocationChanged(Location location) {
        // New location has now been determined
        lat = location.getLatitude();
        lon = location.getLongitude();
    }
    /**
     * Returns true when either fine or coarse permission is granted. Otherwise it asks for fine
     * permission and returns false, so that fix is skipped.
     */
    private boolean checkPermissions() {
        int permissionState1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState1 == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions();
        return false;
    }
    private void requestPermissions() {
        ActivityCompat.requestPermissions(LocalTrip.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_FINE_LOCATION);
    }

    /**
     * Posts one stored end-trip row to the end_local_trip endpoint and deletes that row on
     * success. The params order is trip id, latitude, longitude, date, km and remark.
     */
    class StopTripTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;
        // The stored end-trip row this task sends, deleted only when the server accepts it.
        int rowId;
        /**
         * Each task shows its own dialog, so several queued rows produce several dialogs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(LocalTrip.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                SharedPreferences tokenDetails = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                jsonObject.put("token_id", "" + tokenDetails.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + tokenDetails.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + tokenDetails.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jsonObject.put("trip_id", params[0]);
                jsonObject.put("loc_lat", params[1]);
                jsonObject.put("loc_lng", params[2]);
                jsonObject.put("date", params[3]);
                // The aerial distance is read from the static value at send time, not from the
                // stored row.
                jsonObject.put("aerial_distance",SendLocationTimer.result);
                String Km_S = params[4];
                // matches("") is true only for the empty string: "" is sent as "0", but " " is
                // sent unchanged. Remarks follow the same rule, with "--" as the default.
                if (Km_S.matches("")) {
                    Km_S = "0";
                }
                String Remak_S = params[5];
                if (Remak_S.matches("")) {
                    Remak_S = "--";
                }
                jsonObject.put("cust_travel", Km_S);
                jsonObject.put("cust_remarks", Remak_S);

                Log.v("paramsf", params[0].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON exception above leaves a partly filled object, which is still posted.
            String url = Constants.BASEURL + "end_local_trip";
            String data = "" + jsonObject.toString();
            HttpManager jsonParser = new HttpManager();
            String jsonStr = jsonParser.makeHttpRequest(url, data, getApplicationContext());

            return jsonStr;
        }
        /**
         * Dismisses the dialog first, then reads the server's "success" flag and "message".
         */
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            Log.d("resultEnd", ">>" + jsonStr);
            pdlg.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // On success the row is removed, both distance accumulators are reset and the
                // activity finishes, even if other queued tasks are still pending.
                if (jsonObj.getInt("success") == 1) {

                    Toast.makeText(getApplicationContext(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    sqliteendtrip.deleteContact(rowId);
                    SendLocationTimer.result = "0.0";
                    SendLocationTimer.sum = 0.0;
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sends the same payload as StopTripTask, but the data comes from the "enddata" preferences
     * instead of a SQLite row.
     */
    class StopTripTaskLocal extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(LocalTrip.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                Log.v("rrrr", "5");
                SharedPreferences tokenDetails = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                jsonObject.put("token_id", "" + tokenDetails.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + tokenDetails.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + tokenDetails.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jsonObject.put("trip_id", params[0]);
                jsonObject.put("loc_lat", params[1]);
                jsonObject.put("loc_lng", params[2]);
                jsonObject.put("date", params[3]);
                jsonObject.put("aerial_distance",SendLocationTimer.result);
                String Km_S = params[4];
                if (Km_S.matches("")) {
                    Km_S = "0";
                }
                String Remak_S = params[5];
                if (Remak_S.matches("")) {
                    Remak_S = "--";
                }
                jsonObject.put("cust_travel", Km_S);
                jsonObject.put("cust_remarks", Remak_S);

                Log.v("paramsf", params[0].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "end_local_trip";
            String data = "" + jsonObject.toString();
            HttpManager jsonParser = new HttpManager();
            String jsonStr = jsonParser.makeHttpRequest(url, data, getApplicationContext());

            return jsonStr;
        }
        /**
         * On success commit clears "enddata" synchronously before finish, so a later getalldataEnd
         * finds no TripId and sends nothing.
         */
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            Log.d("resultEnd", ">>" + jsonStr);
            pdlg.dismiss();
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.getInt("success") == 1) {

                    Toast.makeText(getApplicationContext(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                    SendLocationTimer.result = "0.0";
                    SendLocationTimer.sum = 0.0;
                    SharedPreferences sharedPreferences = getSharedPreferences("enddata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences.edit();
                    editor2.clear();
                    editor2.commit();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uploads the rows that GetAllData put into jsonArray to local_trip_offline. It must only
     * start after GetAllData has filled that array.
     */
    class SendNetworkActiveDaoData extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                SharedPreferences tokenDetails = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                jsonObject.put("token_id", "" + tokenDetails.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + tokenDetails.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + tokenDetails.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jsonObject.put("offline_data", jsonArray);
                Log.v("datadata1", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "local_trip_offline";
            String data = "" + jsonObject.toString();
            HttpManager jsonParser = new HttpManager();
            String jsonStr = jsonParser.makeHttpRequest(url, data, getApplicationContext());
            return jsonStr;
        }
        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            Log.d("resultEnd", ">>" + jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // The server returns the ids it accepted in "unique_id"; only those rows are
                // deleted.
                if (jsonObj.getInt("success") == 1) {
                    // The deletes run off the main thread because Room queries cannot run there.
                    AsyncTask.execute(new Runnable(){
                        public void run(){
                            final Context context = getApplicationContext();
                            final WeakReference<Context> contextRef = new WeakReference<>(context);
                            Db ud = Db.getAppDatabase(contextRef.get());
                           MyData users = new MyData();
                            try {
                                // A single MyData is reused with only its id changed before each
                                // delete. The cast needs each entry to be a JSON integer, for
                                // example 7 rather than "7".
                                for (int i=0; i< jsonObj.getJSONArray("unique_id").length(); i++) {
                                    users.setId((Integer) jsonObj.getJSONArray("unique_id").get(i));
                                    ud.userDao().delete(users);
                                    Log.v("dddd", i + "s");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }});
                    // The dialog, toast and finish run at once, without waiting for the background
                    // deletes to complete.
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "Trip End successfully!", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "" + jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed still dismisses the dialog and shows a generic
                // message.
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads every Room row on a background thread, rebuilds jsonArray from them and starts the
     * upload only when emptyCk() reports rows.
     */
    class GetAllData extends AsyncTask<Void, Void, MyData> {
        private int id;
        Db ud; Boolean flag = false;
        public GetAllData(Context ct)
        {
            contextRef = new WeakReference<>(ct);
            this.id = id;
        }
        private WeakReference<Context> contextRef;
        @Override
        protected MyData doInBackground(Void... voids) {
            ud = Db.getAppDatabase(contextRef.get());
            if (ud.userDao().emptyCk() > 0){
                flag = true;
            }
            MyData user = ud.userDao().getUser(id);
            List<MyData> users = ud.userDao().getAllUsers();
            // A fresh array replaces the field on each run, so rows from an earlier run are never
            // sent twice.
            jsonArray = new JSONArray();
            SharedPreferences tokenDetails = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
            for (int i = 0; i < users.size(); i++) {
                String conv_mode = users.get(i).getConv_mode();
                String purpose = users.get(i).getPurpose();
                String start_time = users.get(i).getStart_time();
                String start_lat = users.get(i).getStart_lat();
                String start_lng = users.get(i).getStart_lng();
                String trip_status = users.get(i).getTrip_status();
                String end_time = users.get(i).getEnd_time();
                String end_lat = users.get(i).getEnd_lat();
                String end_lng = users.get(i).getEnd_lng();
                String cust_travel = users.get(i).getCust_travel();
                String cust_remarks = users.get(i).getCust_remarks();
                String arial_dist = users.get(i).getArial_dist();
                String emp_id = users.get(i).getEmp_id();
                // unique_id is the Room key the server echoes back, which SendNetworkActiveDaoData
                // uses to delete the rows.
                int unique_id = users.get(i).getId();

                JSONObject mObj = new JSONObject();
                try {
                    mObj.put("emp_id", emp_id);
                    mObj.put("conveyance_mode", conv_mode);
                    mObj.put("purpose", purpose);
                    mObj.put("start_time", start_time);
                    mObj.put("start_lat", start_lat);
                    mObj.put("start_lng", start_lng);
                    mObj.put("trip_status", trip_status);
                    mObj.put("end_time", end_time);
                    mObj.put("end_lat", end_lat);
                    mObj.put("end_lng", end_lng);
                    mObj.put("cust_travel", cust_travel);
                    mObj.put("cust_remarks", cust_remarks);
                    mObj.put("aerial_distance", arial_dist);
                    mObj.put("unique_id", unique_id);
                    jsonArray.put(mObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return user;
        }
        @Override
        protected void onPostExecute(MyData user) {
            super.onPostExecute(user);
            // flag was set in doInBackground; when emptyCk() returned 0, no upload starts.
            if (flag) {
                new SendNetworkActiveDaoData().execute();
            }
        }
    }
    /**
     * Writes the end-trip fields into Room on a background thread, then either uploads or finishes
     * offline.
     */
    class UpdateUser extends AsyncTask<Void, Void, Void> {
        private MyData data;
        private WeakReference<Context> contextRef;
        public UpdateUser(Context ct, MyData data) {
            contextRef = new WeakReference<>(ct);
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Db db = Db.getAppDatabase(contextRef.get());
            // The final argument is the current row count, for example 3 when the table holds
            // three rows.
            db.userDao().update(data.getTrip_status(), data.getEnd_time(), data.getEnd_lat(), data.getEnd_lng(), data.getCust_travel(), data.getCust_remarks(), data.getArial_dist(), db.userDao().getCount());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When online, the chain continues to GetAllData. When offline, the updated row stays
            // in Room, and the activity reports success and closes.
            if (CheckConnection.isNetworkConnected(getApplicationContext())) {
                new GetAllData(LocalTrip.this).execute();
            }else
            {
                Toast.makeText(contextRef.get(), "Trip End successfully!", Toast.LENGTH_SHORT).show();
                    finish();
            }
        }
    }
}
