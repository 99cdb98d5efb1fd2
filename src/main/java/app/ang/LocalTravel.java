/*
 * Lets a user start a local trip and upload stored trips. The user picks a conveyance mode and a
 * purpose and confirms. The device's last known location is then saved as a new trip row in the
 * local Room database, and LocalTrip opens with the fixed trip id "1". On creation, GetRecord
 * counts the stored rows; if there are any, an upload popup runs GetAllData, which copies every
 * row into the shared jsonArray field and then starts SendNetworkActiveDaoData. That task posts
 * the array to "local_trip_offline" and, on success, deletes the rows whose ids the server
 * returns. StartTripTask posts a single trip start to "start_local_trip" and opens LocalTrip with
 * the trip id the server assigns.
 */
package app.ang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.ang.Room.DAO;
import app.ang.Room.Db;
import app.ang.Room.MyData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import dmax.dialog.SpotsDialog;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalTravel extends AppCompatActivity {
    /**
     * Static, so the last chosen mode outlives this instance; set on each Start tap and read by
     * AddUser.onPostExecute to build the start_details text.
     */
    public static String conveyance_mode;
    public static int selected_position;
    /**
     * Formatted start time written by InsertInDb and read later by AddUser.onPostExecute, so
     * InsertInDb must run before that task finishes.
     */
    String starttime;
    SharedPreferences spd;
    Spinner sp;
    /**
     * Filled by GetAllData.doInBackground and read by SendNetworkActiveDaoData.doInBackground;
     * GetAllData starts that task only from its onPostExecute, so the array is ready before it is
     * read.
     */
    JSONArray jsonArray;
    /**
     * Start coordinates as decimal strings, kept by InsertInDb for the message AddUser shows after
     * the insert.
     */
    String Lat1, Lng1;
    private SqliteDBStartTrip mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_travel);

        //Setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mydb = new SqliteDBStartTrip(this);
        spd = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

        // Counts the trips already stored locally as soon as the screen opens; GetRecord shows the
        // upload popup only when the count is above zero.
        new GetRecord(this).execute();

        findViewById(R.id.start_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText purpose = findViewById(R.id.purpose);
                String purposeText = purpose.getText().toString();


                sp = findViewById(R.id.conveyance_mode);
                conveyance_mode = ((Spinner) findViewById(R.id.conveyance_mode)).getSelectedItem().toString();
                selected_position = sp.getSelectedItemPosition();
                // The spinner position is saved under "position" before validation, so it is
                // stored even when a check below rejects the input.
                final SharedPreferences spp = LocalTravel.this.getSharedPreferences("SPPINNER", Context.MODE_PRIVATE);
                SharedPreferences.Editor prev1 = spp.edit();
                prev1.putInt("position", selected_position);
                prev1.apply();

                // "Preferred Travel Mode" is compared as exact text, so the placeholder entry is
                // refused whatever its position in the spinner.
                if (conveyance_mode.equals("Preferred Travel Mode")) {
                    Toast.makeText(getApplicationContext(), "Please select Preferred Travel Mode", Toast.LENGTH_SHORT).show();
                } else if (purposeText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter message", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is stored yet; the trip row is written only after the user confirms
                    // in the popup and a location arrives.
                    ShowConfirmPopup(conveyance_mode, purposeText);
                }


                // The ENDTRIP and CANCELTRIP flags are set to 1 on every tap, whichever branch
                // above ran.
                SharedPreferences sp = getSharedPreferences("ENDTRIP", MODE_PRIVATE);
                SharedPreferences.Editor pref = sp.edit();

                pref.putInt("flag", 1);
                pref.apply();

                SharedPreferences spp2 = getSharedPreferences("CANCELTRIP", MODE_PRIVATE);
                SharedPreferences.Editor pre = spp2.edit();
                pre.putInt("flag", 1);
                pre.apply();


            }
        });

    }

    /**
     * c is the row count already turned into text, e.g. 3 gives "You have 3 Trips in Local
     * Trip...".
     */
    private void ShowUploadPopup(final String c) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.upload_popup, null);
        builder.setView(view);
        // Not cancelable, so only the yes or no button closes this popup.
        builder.setCancelable(false);
        TextView tv = view.findViewById(R.id.no_of_row);

        tv.setText("You have " + c + " Trips in Local Trip. Click on upload button to upload trip data to server.");

        final AlertDialog alertDialog = builder.create();

        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {

                // With no network the popup stays open and only a toast appears, so the user can
                // retry; otherwise it closes and the read-then-upload chain starts.
                if (CheckConnection.isNetworkConnected(getApplicationContext())) {
                    alertDialog.cancel();
                    new GetAllData(LocalTravel.this).execute();

                } else {
                    Toast.makeText(LocalTravel.this, "Please Check Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        });

        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        //Shows Alert Dialog
        alertDialog.show();
    }


    /**
     * Asks the user to confirm the start; on yes it starts the service, checks location access,
     * and hands the last known location to InsertInDb.
     */
    private void ShowConfirmPopup(final String conveyance_mode, final String purpose) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.start_trip_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();


                // The service is started before the location checks, so it runs even when the
                // checks below stop the trip from being stored.
                Intent intent = new Intent(LocalTravel.this, SendLocationTimer.class);
                startService(intent);
                // Both CommonUtilities checks must return true; if either fails, nothing more
                // happens and no message is shown.
                if (new CommonUtilities(LocalTravel.this).checkLocation() && new CommonUtilities(LocalTravel.this).CheckMockLocation()) {
                    FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(LocalTravel.this);
                    // Either fine or coarse permission is enough; only when both are missing does
                    // the handler return without storing a trip.
                    if (ActivityCompat.checkSelfPermission(LocalTravel.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LocalTravel.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // No location permission granted
                        return;
                    }
                    // Binding the listener to this activity removes it when the activity stops;
                    // getLastLocation can succeed with a null result when no fix is cached.
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(LocalTravel.this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                // Coordinates are turned into strings by concatenation, e.g. 12.5
                                // becomes "12.5", because the Room row stores them as text.
                                InsertInDb(conveyance_mode, purpose, location.getLatitude() + "", location.getLongitude() + "");

                            } else {
                                Toast.makeText(LocalTravel.this.getApplicationContext(), "Please Check GPS!", Toast.LENGTH_LONG).show();
                            }

                        }

                    });

                }


            }
        });

        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        //Shows Alert Dialog
        alertDialog.show();
    }

    /**
     * Builds a new trip row from the confirmed inputs and inserts it off the main thread through
     * AddUser; the start time and coordinates are also kept in fields for AddUser's follow-up
     * screen.
     */
    public void InsertInDb(String conveyance_mode, String purpose, String lat, String lng) {

        // Get Current Date Time start
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The pattern gives year/month/day with a 24-hour clock in the device's default time zone,
        // and the same text goes to the log and to starttime.
        Date today = new Date();
        System.out.println(df.format(today));
        starttime = df.format(today);
        Lat1 = lat;
        Lng1 = lng;

        MyData user = new MyData();
        user.setConv_mode(conveyance_mode);
        user.setPurpose(purpose);
        user.setStart_time(starttime);
        user.setStart_lat(lat);
        user.setStart_lng(lng);
        // Status "0" and the "N/A" placeholders fill the end fields, whose values are not known
        // when a trip starts.
        user.setTrip_status("0");
        user.setEnd_time("N/A");
        user.setEnd_lat("N/A");
        user.setEnd_lng("N/A");
        user.setCust_travel("N/A");
        user.setCust_remarks("N/A");
        user.setArial_dist("N/A");

        // Falls back to an empty string when no employee id was saved, so the row is still
        // inserted with a blank emp_id.
        String EmpID = spd.getString(Constants.EMP_ID, "");

        user.setEmp_id(EmpID);

        //we have created a async task class to perform database operations
        new AddUser(this, user).execute();

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sends a trip start to the server. It expects four strings in order: conveyance mode,
     * purpose, latitude and longitude. The rest of the body comes from saved preferences.
     */
    class StartTripTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(LocalTravel.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject = new JSONObject();
            try {
                SharedPreferences prefrs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                String TOKEN_ID = prefrs.getString(Constants.TOKEN_ID, "");
                String EmpID = prefrs.getString(Constants.EMP_ID, "");
                String DEVICE_INFO = prefrs.getString(Constants.DEVICE_INFO_DEVICE, "");
                // Prefixing with "" turns a null value into the text "null" rather than leaving
                // the key out.
                jsonObject.put("token_id", "" + TOKEN_ID);
                jsonObject.put("emp_id", "" + EmpID);
                jsonObject.put("device_info", "" + DEVICE_INFO);
                jsonObject.put("conveyance_mode", strings[0]);
                jsonObject.put("purpose", strings[1]);
                jsonObject.put("loc_lat", strings[2]);
                jsonObject.put("loc_lng", strings[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "start_local_trip";
            String param = "" + jsonObject.toString();
            Log.d("data", "" + param);
            // Returns the raw response text, which onPostExecute parses as JSON.
            return new HttpManager().makeHttpRequest(url, param, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("result1222", ">>" + s);
            pdlg.dismiss();
            try {

                JSONObject jsonObject = new JSONObject(s);

                // The access-denied message is checked before success, so that case opens
                // AccessDeniedActivity with the server's "reason"; a missing key throws a
                // JSONException that the catch below logs.
                if (jsonObject.getString("message").equals("Access Denied.")) {

                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);


                } else if (jsonObject.getInt("success") == 1) {

                    Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    // On success the response must hold a trip_details object with trip_id,
                    // start_date and conveyance_mode, and all three feed the LocalTrip extras.
                    JSONObject resultObject = jsonObject.getJSONObject("trip_details");
                    startActivity(new Intent(getApplicationContext(), LocalTrip.class)
                            .putExtra("trip_id", resultObject.getString("trip_id"))
                            .putExtra("checkin_details", "")
                            .putExtra("start_details", resultObject.getString("start_date") + " , With:" + resultObject.getString("conveyance_mode")));

                    //saving the trip id in sp
                    SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                    SharedPreferences.Editor pref = sp.edit();
                    // The server's trip id is kept under "trip_id" in the main preferences before
                    // this screen closes.
                    pref.putString("trip_id", resultObject.getString("trip_id"));
                    pref.apply();
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts one trip row on a background thread, then on the main thread shows a toast, opens
     * LocalTrip and closes this activity.
     */
    @SuppressLint("StaticFieldLeak")
    class AddUser extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference, so the task does not keep the activity alive by itself while the
         * insert runs.
         */
        private WeakReference<Context> c;
        private MyData u;

        public AddUser(Context c, MyData u) {
            this.c = new WeakReference<Context>(c);
            this.u = u;
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // Room refuses queries on the main thread by default, which is why the insert runs in
            // doInBackground.
            Db.getAppDatabase(c.get()).userDao().insert(u);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(c.get(), "Trip Started successfully!", Toast.LENGTH_SHORT).show();

            // Local trips always carry id "1". The start details read fields set by InsertInDb,
            // e.g. "<starttime> At Latitude: 12.5 and Longitude: 77.1, With:Bike".
            startActivity(new Intent(getApplicationContext(), LocalTrip.class)
                    .putExtra("trip_id", "1")
                    .putExtra("checkin_details", "")
                    .putExtra("start_details", starttime + " At Latitude: " + Lat1 + " and Longitude: " + Lng1 + ", With:" + conveyance_mode));

            SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            SharedPreferences.Editor pref = sp.edit();
            // Stores the same "1" as the current trip id so it matches the extra passed to
            // LocalTrip.
            pref.putString("trip_id", "1");
            pref.apply();

            ((Activity) c.get()).finish();

        }
    }

    /**
     * Counts the stored trip rows in the background and offers the upload popup on the main thread
     * when any exist.
     */
    @SuppressLint("StaticFieldLeak")
    class GetRecord extends AsyncTask<String, Void, Integer> {
        private WeakReference<Context> c;
        private MyData u;

        public GetRecord(Context c) {
            this.c = new WeakReference<Context>(c);
            this.u = u;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            Db ud = Db.getAppDatabase(c.get());
            ud.userDao().getLastStatus();
            DAO userDatabase = ud.userDao();
            userDatabase.getAllUsersDesc();
            // Count_Row gives the number that decides whether the upload popup appears.
            Integer count = userDatabase.Count_Row();
            return count;
        }

        @Override
        protected void onPostExecute(Integer c) {
            super.onPostExecute(c);

            // The parameter c is the row count and hides the context field of the same name; a
            // count of zero shows nothing.
            if (c > 0) {
                ShowUploadPopup(String.valueOf(c));

            }

        }
    }

    /**
     * Posts the rows collected in jsonArray to the offline endpoint and deletes from the local
     * database the rows the server lists back as received.
     */
    class SendNetworkActiveDaoData extends AsyncTask<String, Void, String> {
        SpotsDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new SpotsDialog(LocalTravel.this, R.style.Custom);
            // A failure to show the dialog is ignored, so the upload goes ahead without a progress
            // indicator.
            try {
                pdlg.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject = new JSONObject();
            try {
                SharedPreferences prefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                String TOKEN_ID = prefs.getString(Constants.TOKEN_ID, "");
                String EmpID = prefs.getString(Constants.EMP_ID, "");
                String DEVICE_INFO = prefs.getString(Constants.DEVICE_INFO_DEVICE, "");

                jsonObject.put("token_id", "" + TOKEN_ID);
                jsonObject.put("emp_id", "" + EmpID);
                jsonObject.put("device_info", "" + DEVICE_INFO);
                // jsonArray must already be filled by GetAllData; each entry carries its own
                // unique_id so the server can echo it back.
                jsonObject.put("offline_data", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "local_trip_offline";
            String param = "" + jsonObject.toString();
            Log.d("datadata", "" + param);
            return new HttpManager().makeHttpRequest(url, param, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("resultEnd", ">>" + s);
            pdlg.dismiss();
            try {

                JSONObject jsonObject = new JSONObject(s);


                // Only a success of 1 triggers deletion; any other value just shows the server's
                // message and keeps every row.
                if (jsonObject.getInt("success") == 1) {

                    // Delete the uploaded rows from the local database
                    AsyncTask.execute(new Runnable() {
                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void run() {
                            // Deletion runs on AsyncTask's background executor, as Room queries
                            // need, using the application context rather than the activity.
                            WeakReference<Context> c = new WeakReference<Context>(getApplicationContext());
                            Db db = Db.getAppDatabase(c.get());
                            // One MyData object is reused for each delete with only its id set,
                            // since Room's delete matches the entity by primary key.
                            MyData model = new MyData();
                            try {
                                // Each id in the server's "unique_id" array removes one local row,
                                // e.g. [4, 7] deletes rows 4 and 7; a missing array ends the loop
                                // through the logged JSONException.
                                for (int i = 0; i < jsonObject.getJSONArray("unique_id").length(); i++) {
                                    model.setId((Integer) jsonObject.getJSONArray("unique_id").get(i));

                                    db.userDao().delete(model);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // This toast appears right away on the main thread, possibly before the
                    // background deletions have finished.
                    Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                // Also reached when the response is not valid JSON, e.g. an error page, and in
                // that case no rows are deleted.
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every stored trip row in the background and copies it into jsonArray; afterwards it
     * starts the upload only when the table is not empty.
     */
    @SuppressLint("StaticFieldLeak")
    class GetAllData extends AsyncTask<Void, Void, MyData> {
        /**
         * Set only when emptyCk() is positive; onPostExecute uses it to decide whether to upload.
         */
        Boolean flag1 = false;
        private int id;
        private WeakReference<Context> c;
        Db ud;

        public GetAllData(Context c) {
            this.c = new WeakReference<Context>(c);
            this.id = id;
        }

        @Override
        protected MyData doInBackground(Void... voids) {

            ud = Db.getAppDatabase(c.get());

            if (ud.userDao().emptyCk() > 0) {

                flag1 = true;
            }

            // onPostExecute ignores the returned row and looks only at flag1.
            MyData user = ud.userDao().getUser(id);
            List<MyData> users = ud.userDao().getAllUsers();
            // A fresh array each run, so a second upload does not send the first run's entries
            // again.
            jsonArray = new JSONArray();

            getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

            // Each row becomes one JSON object whose keys follow the server's names; for example
            // arial_dist is sent as "aerial_distance" and the row id as "unique_id".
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
                int unique_id = users.get(i).getId();

                JSONObject jsonObject = new JSONObject();
                try {


                    jsonObject.put("emp_id", emp_id);
                    jsonObject.put("conveyance_mode", conv_mode);
                    jsonObject.put("purpose", purpose);
                    jsonObject.put("start_time", start_time);
                    jsonObject.put("start_lat", start_lat);
                    jsonObject.put("start_lng", start_lng);
                    jsonObject.put("trip_status", trip_status);
                    jsonObject.put("end_time", end_time);
                    jsonObject.put("end_lat", end_lat);
                    jsonObject.put("end_lng", end_lng);
                    jsonObject.put("cust_travel", cust_travel);
                    jsonObject.put("cust_remarks", cust_remarks);
                    jsonObject.put("aerial_distance", arial_dist);
                    // The local row id goes to the server so its success response can name the
                    // rows to delete.
                    jsonObject.put("unique_id", unique_id);
                    jsonArray.put(jsonObject);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return user;
        }

        @Override
        protected void onPostExecute(MyData user) {
            super.onPostExecute(user);


            // Without any stored rows no request is made and no dialog appears.
            if (flag1)
                new SendNetworkActiveDaoData().execute();

        }
    }

}
