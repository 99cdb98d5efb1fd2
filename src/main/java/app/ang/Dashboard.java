/*
 * Shows the main menu: on creation it may send the user back to Login when the stored version
 * marker differs from the installed version code, asks for runtime permissions, uploads locally
 * stored trips when online and checks the server's app version. The menu buttons open other
 * screens, and several of them first require every entry in PERMISSIONS on API 23 and above.
 * Network work runs in inner AsyncTasks that post token, employee id and device info from the
 * shared preferences and pick the next screen from the reply's "message" and "success" fields.
 * Offline trips go from the local database through GetAllData into the shared jsonArray, then to
 * SendNetworkActiveDaoData, which deletes the rows the server confirms. A separate Play in-app
 * update path (checkUpdate, requestUpdate, listener, resume, notifyUser) shares appUpdateManager,
 * which checkUpdate must create before the others use it.
 */
package app.ang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.ang.Room.DAO;
import app.ang.Room.Db;
import app.ang.Room.MyData;
import app.ang.constant.SnacBarConnection;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    /**
     * Its only job is to tie startUpdateFlowForResult to its result, so it must not clash with any
     * other request code this activity uses.
     */
    private static final int MY_REQUEST_CODE = 17326;
    /**
     * Opened on the Constants.PREF file in onCreate and opened again inside clearData; every
     * background task here opens its own handle to the same file instead of using this field.
     */
    SharedPreferences sp;
    /**
     * Static, so the value outlives any single Dashboard instance; onCreate runs call() only when
     * it is 1 and then resets it to 0, so one set to 1 triggers at most one trip check.
     */
    static int flag = 0;
    int PERMISSION_ALL = 1;
    /**
     * hasPermissions needs every entry granted, so a single denied entry keeps the gated buttons
     * on the permission prompt.
     */
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    };
    /**
     * Shared between tasks: GetAllData rebuilds it on a background thread and
     * SendNetworkActiveDaoData reads it, and the send is only started from GetAllData's
     * onPostExecute, after the array is complete.
     */
    JSONArray jsonArray;
    String TableData;
    private SqliteDBcheckIn mydbckin;
    private AppUpdateManager appUpdateManager;
    private SqliteDBEndTrip mydbend;
    private SqliteDBCancleTrip mydbcancel;
    /**
     * Assigned from the background runnable of the local travel button; it is not set before that
     * button is tapped.
     */
    DAO dao;
    /**
     * The same listener is passed to every permission request on this screen.
     */
    PermissionListener permissionlistener;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashbord_new);
        mydbckin = new SqliteDBcheckIn(Dashboard.this);
        mydbend = new SqliteDBEndTrip(Dashboard.this);
        mydbcancel = new SqliteDBCancleTrip(Dashboard.this);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        // clearData may start Login and call finish(), but finish() does not return from onCreate,
        // so the setup below still runs in that case.
        clearData();
        // Both callbacks are empty, so granting permissions does not continue any action; after a
        // grant the user taps the button again.
        permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };
        // Asks for PERMISSIONS each time the screen is created, before any button is used.
        checkpermission(permissionlistener);
        SnacBarConnection snacBarConnection = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
        // The offline upload is only tried when connected; without a connection the stored rows
        // stay in the database for a later onCreate.
        boolean isInternet = CheckConnection.isNetworkConnected(getApplicationContext());
        if (isInternet) {
            GetAllData getAllData = new GetAllData(Dashboard.this);
            getAllData.execute();
        }
        // The version check is started whether or not the connectivity check passed.
        new CheckVersionTask().execute();
        TextView name = (TextView) findViewById(R.id.title);
        // Shows the stored employee name, or an empty title when none is stored.
        name.setText(sp.getString(Constants.EMP_NAME, ""));
        // Reset right after the call so recreating the screen does not start the trip check again.
        if (flag == 1) {
            call();
            flag = 0;
        }
        findViewById(R.id.create_requisition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CreateRequisition.class));
            }
        });
        findViewById(R.id.check_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK_INT above 22 means API 23 or later, where permissions are granted at run
                // time; older versions skip the check and open the screen directly.
                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasPermissions(Dashboard.this, PERMISSIONS)) {
                        checkpermission(permissionlistener);
                    } else {
                        // MyRequisition receives "type" = "checkstatus" to select what it shows.
                        startActivity(new Intent(getApplicationContext(), MyRequisition.class).putExtra("type", "checkstatus"));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), MyRequisition.class).putExtra("type", "checkstatus"));
                }
            }
        });
        findViewById(R.id.settlement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens HelpDesk.
                startActivity(new Intent(getApplicationContext(), HelpDesk.class));
            }
        });
        findViewById(R.id.approval_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ApprovalRequestsTab.class));
            }
        });
        findViewById(R.id.leave_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LeaveRequest.class));
            }
        });
        findViewById(R.id.outstation_expancess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasPermissions(Dashboard.this, PERMISSIONS)) {
                        checkpermission(permissionlistener);
                    } else {
                        // Any exception from starting the screen is dropped, so a failure leaves
                        // the user on the dashboard with no message.
                        try {
                            startActivity(new Intent(getApplicationContext(), OnSiteExpenses.class));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        startActivity(new Intent(getApplicationContext(), OnSiteExpenses.class));
                    } catch (Exception e) {
                    }
                }
            }
        });
        findViewById(R.id.local_travel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasPermissions(Dashboard.this, PERMISSIONS)) {
                        checkpermission(permissionlistener);
                    } else {
                        try {
                            // The database is read on a background thread; the choice between
                            // LocalTravel and GetStatus is made there.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    final Db appDatabase = Db.getAppDatabase(new WeakReference<Context>(getApplicationContext()).get());
                                    MyData userStatus = appDatabase.userDao().getLastStatus();
                                    dao = appDatabase.userDao();
                                    // When empty() returns 0, LocalTravel opens directly;
                                    // otherwise GetStatus picks the screen from the stored rows.
                                    if (dao.empty() == 0) {
                                        startActivity(new Intent(getApplicationContext(), LocalTravel.class));
                                    } else {
                                        GetStatus getStatus = new GetStatus(Dashboard.this);
                                        getStatus.execute();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Same database path as above, for API 22 and below, with no permission check.
                    try {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                final Db appDatabase = Db.getAppDatabase(new WeakReference<Context>(getApplicationContext()).get());
                                MyData userStatus = appDatabase.userDao().getLastStatus();
                                dao = appDatabase.userDao();
                                if (dao.empty() == 0) {
                                    startActivity(new Intent(getApplicationContext(), LocalTravel.class));
                                } else {
                                    GetStatus getStatus = new GetStatus(Dashboard.this);
                                    getStatus.execute();
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Despite the view id, this handler checks attendance: on API 23+ it first needs every
        // permission, then both CommonUtilities checks.
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasPermissions(Dashboard.this, PERMISSIONS)) {
                        checkpermission(permissionlistener);
                    } else {
                        SnacBarConnection snacBarConnection = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
                        // Both CommonUtilities checks must return true; if either fails, nothing
                        // else happens here.
                        if (new CommonUtilities(Dashboard.this).checkLocation()) {
                            if (new CommonUtilities(Dashboard.this).CheckMockLocation()) {
                                CheckAttandance checkAttandance = new CheckAttandance();
                                // CheckAttandance picks the start or end attendance screen from
                                // the server reply.
                                checkAttandance.execute();
                            }
                        }
                    }
                } else {
                    SnacBarConnection snacBarConnection = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
                    if (new CommonUtilities(Dashboard.this).checkLocation()) {
                        if (new CommonUtilities(Dashboard.this).CheckMockLocation()) {
                            CheckAttandance checkAttandance = new CheckAttandance();
                            checkAttandance.execute();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands PERMISSIONS to TedPermission; the denied message text tells the user where to enable
     * them, and the outcome goes to the given listener.
     */
    private void checkpermission(PermissionListener mPermissionlistener) {
        TedPermission.with(this)
                .setPermissionListener(mPermissionlistener)
                .setDeniedMessage("Please turn on permissions at [Setting] > [Permission]")
                .setPermissions(PERMISSIONS)
                .check();
    }


    /**
     * Runs the running-trip check behind the same two CommonUtilities checks as the attendance
     * button; if either fails, no request is made.
     */
    public void call() {
        if (new CommonUtilities(Dashboard.this).checkLocation()) {
            if (new CommonUtilities(Dashboard.this).CheckMockLocation()) {
                CheckTripTask checkTripTask = new CheckTripTask();
                checkTripTask.execute();
            }
        }
    }


    /**
     * Returns false when the server version (first argument) is higher and true otherwise.
     * Example: server "2.0" and installed "2" pad to 2.0 and 2.0, equal, so true; server "2.9" and
     * installed "3.0" first differ at 2 and 3, so true.
     */
    public static boolean checkForUpdate(String new_version, String old_version) {

        // An empty string on either side returns false, which CheckVersionTask handles the same
        // way as a newer server version.
        if (new_version.isEmpty() || old_version.isEmpty()) {

            return false;
        }

        // The parts between the dots are compared as numbers, left to right, and a missing part
        // counts as 0. Example: server "1.10" and installed "1.9" first differ at 10 and 9; 9 < 10,
        // so the result is false.
        String[] new_parts = new_version.split("\\.");
        String[] old_parts = old_version.split("\\.");
        int o_version = 0;
        int n_version = 0;
        // Each part must be all digits and fit an int. Otherwise Integer.parseInt throws
        // NumberFormatException.
        for (int i = 0; i < Math.max(new_parts.length, old_parts.length) && o_version == n_version; i++) {
            o_version = i < old_parts.length ? Integer.parseInt(old_parts[i]) : 0;
            n_version = i < new_parts.length ? Integer.parseInt(new_parts[i]) : 0;
        }

        // Only the first differing part decides. Example: server "2.3" and installed "2.1.5": part
        // 0 is 2 and 2, part 1 is 3 and 1, the loop stops, and 1 < 3 gives false.
        if (o_version < n_version) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows a dismissable dialog; Cancel does nothing, and any exception while building or showing
     * the dialog is dropped.
     */
    private void showUpdatePopup(String msg) {
        try {
            new AlertDialog.Builder(Dashboard.this)
                    .setTitle("Update")
                    .setMessage(msg)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // Tries the Play Store app through the market: scheme first and
                                // falls back to the web store page when no activity handles that
                                // scheme.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server whether a local trip is already running and opens LocalTrip for it, or
     * LocalTravel when there is none.
     */
    class CheckTripTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the main thread before the request and dismissed in
            // onPostExecute.
            pdlg = new ProgressDialog(Dashboard.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpManager httpManager = new HttpManager();
            String url = Constants.BASEURL + "check_running_local_trip";
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            String result = null;
            JSONObject jsonObject = new JSONObject();
            try {
                // The "" prefix is kept, so the body always holds strings; a missing preference is
                // sent as an empty string.
                jsonObject.put("token_id", "" + sharedPreferences.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + sharedPreferences.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = "" + jsonObject.toString();
            // Sends the JSON text to check_running_local_trip and returns the raw reply text that
            // onPostExecute parses.
            result = httpManager.makeHttpRequest(url, data, getApplicationContext());

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("resultAjit", ">>" + result);
            // Dismissed before parsing so the dialog closes even when the reply is not valid JSON.
            pdlg.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The "Access Denied." message is checked before "success"; a reply without a
                // "message" key throws JSONException, which is only logged, and no screen opens.
                if (jsonObject.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);
                } else if (jsonObject.getInt("success") == 1) {
                    // checkin_details joins three reply fields. Example: start_date "S",
                    // start_address "A", conveyance_mode "Bike" gives "S A, With:Bike";
                    // start_details is sent empty.
                    startActivity(new Intent(getApplicationContext(), LocalTrip.class).putExtra("trip_id", jsonObject.getString("trip_id")).putExtra("checkin_details", jsonObject.getString("start_date") + " " + jsonObject.getString("start_address") + ", With:" + jsonObject.getString("conveyance_mode")).putExtra("start_details", ""));

                } else {
                    // Any other success value means no running trip, so a new one can be started.
                    startActivity(new Intent(getApplicationContext(), LocalTravel.class));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks the server whether attendance is running and opens the end or start attendance screen.
     */
    class CheckAttandance extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(Dashboard.this);
            pdlg.setMessage("Please wait...");
            // Not cancelable, so the user cannot leave the dialog while the request runs; it
            // closes only in onPostExecute.
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpManager httpManager = new HttpManager();
            String url = Constants.BASEURL + "check_attendence_running";
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            String result = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token_id", "" + sharedPreferences.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + sharedPreferences.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = "" + jsonObject.toString();
            Log.d("resultAttandance", ">>" + data);
            result = httpManager.makeHttpRequest(url, data, getApplicationContext());

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("resultAttandance", ">>" + result);
            try {
                // Dismissed inside the try, before parsing, so a bad reply still closes the
                // dialog.
                pdlg.dismiss();
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);
                } else if (jsonObject.getInt("success") == 1) {
                    SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // apply() updates the in-memory preferences at once, so the next screen can
                    // read "attendence_id" even before the disk write finishes.
                    editor.putInt("attendence_id", jsonObject.getInt("attendence_id"));
                    editor.apply();
                    startActivity(new Intent(getApplicationContext(), AttandanceActivity_End.class));
                } else if (jsonObject.getInt("success") == 2) {
                    // success 2 opens the start screen.
                    startActivity(new Intent(getApplicationContext(), AttandanceActivity_Start.class));
                } else {
                    // Any other success value shows the server's message as a long toast.
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the server's required app version with the single-argument request, which sends no
     * token or employee data, and compares it with the installed versionName.
     */
    class CheckVersionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpManager httpManager = new HttpManager();
            String url = Constants.BASEURL + "app_version";

            return httpManager.makeHttpRequest(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a reply with success 1 is acted on; any other reply is ignored.
                if (jsonObject.getInt("success") == 1) {
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String versionName = pinfo.versionName;
                        // A false result from checkForUpdate means the server version is higher,
                        // so the update path runs.
                        if (!checkForUpdate(jsonObject.getString("app_version"), versionName)) {
                            // IsMandatory is compared as the string "true". A mandatory update
                            // replaces this screen with UpdateAppScreen; otherwise a dismissable
                            // dialog is shown.
                            if (jsonObject.getString("IsMandatory").equals("true")) {
                                Intent intent = new Intent(Dashboard.this, UpdateAppScreen.class);
                                intent.putExtra("msg", jsonObject.getString("app_msg"));
                                startActivity(intent);
                                // finish() removes the dashboard, so Back from the update screen
                                // does not return here.
                                finish();
                            } else {
                                showUpdatePopup(jsonObject.getString("app_msg"));
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the offline trip rows in jsonArray to local_trip_offline and deletes the rows the
     * server lists back.
     */
    class SendNetworkActiveDaoData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                json.put("token_id", "" + sharedPreferences.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sharedPreferences.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // jsonArray is the array GetAllData built just before starting this task.
                json.put("offline_data", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "local_trip_offline";
            HttpManager httpManager = new HttpManager();
            String data = "" + json.toString();
            Log.d("datadata", "" + data);
            result = httpManager.makeHttpRequest(url, data, getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("resultEnd", ">>" + result);
            try {
                final JSONObject jsonObject = new JSONObject(result);
                // Rows are deleted only when success is 1; on any other reply they stay for a
                // later upload.
                if (jsonObject.getInt("success") == 1) {
                    // The delete runs on a background thread because it touches the database.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Db appDatabase = Db.getAppDatabase(new WeakReference<Context>(getApplicationContext()).get());
                            MyData myData = new MyData();
                            try {
                                // Each element of the reply's "unique_id" array is cast to int, so
                                // it must be a JSON integer that fits an Integer.
                                for (int i = 0; i < jsonObject.getJSONArray("unique_id").length(); i++) {
                                    // One MyData object is reused; only its id is set before each
                                    // delete.
                                    myData.setId((int) jsonObject.getJSONArray("unique_id").get(i));
                                    appDatabase.userDao().delete(myData);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every stored trip row, turns each into a JSON object in jsonArray, and starts the
     * upload when emptyCk() reports rows.
     */
    class GetAllData extends AsyncTask<Void, Void, MyData> {
        private WeakReference<Context> contextRef;
        Db database;
        /**
         * This is the task's own field and does not touch Dashboard's static flag.
         */
        Boolean flag = false;

        private int id;

        public GetAllData(Context context) {
            contextRef = new WeakReference<>(context);
            this.id = id;
        }

        @Override
        protected MyData doInBackground(Void... voids) {
            database = Db.getAppDatabase(contextRef.get());

            // A count above zero marks that there is something to upload; zero leaves flag false,
            // so no request is made.
            int emptycheck = database.userDao().emptyCk();
            if (emptycheck > 0) {
                flag = true;
            }
            MyData data = database.userDao().getUser(this.id);
            List<MyData> user = database.userDao().getAllUsers();
            // A new array is made on each run, replacing whatever an earlier run left in the
            // field.
            jsonArray = new JSONArray();
            SharedPreferences sharedPreferences = Dashboard.this.getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            int i = 0;
            // Each stored row becomes one JSON object, in the order getAllUsers() returns them.
            while (i < user.size()) {
                String conv_mode = user.get(i).getConv_mode();
                String purpose = user.get(i).getPurpose();
                String start_time = user.get(i).getStart_time();
                String start_lat = user.get(i).getStart_lat();
                String start_lng = user.get(i).getStart_lng();
                String trip_status = user.get(i).getTrip_status();
                String end_time = user.get(i).getEnd_time();
                String end_lat = user.get(i).getEnd_lat();
                String end_lng = user.get(i).getEnd_lng();
                String cust_travel = user.get(i).getCust_travel();
                String cust_remarks = user.get(i).getCust_remarks();
                String arial_dist = user.get(i).getArial_dist();
                String emp_id = user.get(i).getEmp_id();
                int uniqueId = user.get(i).getId();

                JSONObject json = new JSONObject();
                try {
                    json.put("emp_id", emp_id);
                    json.put("conveyance_mode", conv_mode);
                    json.put("purpose", purpose);
                    json.put("start_time", start_time);
                    json.put("start_lat", start_lat);
                    json.put("start_lng", start_lng);
                    json.put("trip_status", trip_status);
                    json.put("end_time", end_time);
                    json.put("end_lat", end_lat);
                    json.put("end_lng", end_lng);
                    json.put("cust_travel", cust_travel);
                    json.put("cust_remarks", cust_remarks);
                    // The server keys differ from the getter names: conv_mode goes out as
                    // "conveyance_mode" and arial_dist as "aerial_distance".
                    json.put("aerial_distance", arial_dist);
                    // The local id is sent so the server can return it in "unique_id", which
                    // SendNetworkActiveDaoData uses to delete the row.
                    json.put("unique_id", uniqueId);
                    // When any put fails, the catch skips this row, so it is not uploaded on this
                    // run.
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                i++;
            }

            // onPostExecute ignores the returned row and only reads flag.
            return data;
        }

        @Override
        protected void onPostExecute(MyData user) {
            super.onPostExecute(user);
            // The upload starts only after doInBackground has finished filling jsonArray.
            if (flag) {
                SendNetworkActiveDaoData sendNetworkActiveDaoData = new SendNetworkActiveDaoData();
                sendNetworkActiveDaoData.execute();
            }
        }
    }

    /**
     * Picks the local travel screen from the stored trip rows, starting the activity from the
     * background thread.
     */
    class GetStatus extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> contextRef;
        private MyData user;

        public GetStatus(Context context) {
            contextRef = new WeakReference<>(context);
            this.user = user;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final Db appDatabase = Db.getAppDatabase(contextRef.get());
            MyData userStatus = appDatabase.userDao().getLastStatus();
            // Expects at least one stored row: both the last status and the first element of this
            // list are used below.
            List<MyData> user1 = appDatabase.userDao().getAllUsersDesc();

            // A trip_status of the string "1" opens LocalTravel; any other value opens LocalTrip
            // with details taken from the first row of getAllUsersDesc().
            if (userStatus.getTrip_status().equals("1")) {
                startActivity(new Intent(getApplicationContext(), LocalTravel.class));
            } else {
                // Example: start_time "T", start_lat "1.5", start_lng "2.5", conv_mode "Car" give
                // start_details "T At Latitude: 1.5 and Longitude: 2.5, With: Car";
                // checkin_details holds only the conveyance mode.
                startActivity(new Intent(getApplicationContext(), LocalTrip.class).putExtra("checkin_details", user1.get(0).getConv_mode()).putExtra("start_details", user1.get(0).getStart_time() + " At Latitude: " + user1.get(0).getStart_lat() + " and Longitude: " + user1.get(0).getStart_lng() + ", With: " + user1.get(0).getConv_mode()));

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void user) {
            super.onPostExecute(user);


        }
    }

    /**
     * Returns false as soon as one permission is not granted; a null context, a null array or an
     * empty array all return true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Play in-app update check.
     */
    private void checkUpdate() {
        // Creates the shared manager, so this must run before requestUpdate, resume, or the
        // RESTART action in notifyUser.
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        // Registered so that a finished download reaches listener and shows the restart prompt.
        this.appUpdateManager.registerListener(this.listener);
        this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                StringBuilder sb = new StringBuilder();
                sb.append("packageName :");
                sb.append(appUpdateInfo.packageName());
                sb.append(", availableVersionCode :");
                sb.append(appUpdateInfo.availableVersionCode());
                sb.append(", updateAvailability :");
                sb.append(appUpdateInfo.updateAvailability());
                sb.append(", installStatus :");
                sb.append(appUpdateInfo.installStatus());
                Log.d("appUpdateInfo :", sb.toString());
                // An update is requested only when one is available and the IMMEDIATE type is
                // allowed.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    Dashboard.this.requestUpdate(appUpdateInfo);
                    Log.d("UpdateAvailable", "update is there ");
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    Log.d("Update", "3");
                    Dashboard.this.notifyUser();
                } else {
                    // Every other availability state shows a short "No Update Available" toast.
                    Toast.makeText(Dashboard.this, "No Update Available", Toast.LENGTH_SHORT).show();
                    Log.d("NoUpdateAvailable", "update is not there ");
                }
            }
        });
    }

    /**
     * Starts the Play update flow; if the intent cannot be sent, the exception is only logged.
     */
    private void requestUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The result comes back in onActivityResult with MY_REQUEST_CODE.
            this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, MY_REQUEST_CODE);
            // Checks right away whether an update has already downloaded so the restart prompt can
            // appear without waiting for listener.
            resume();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with MY_REQUEST_CODE are looked at; others only reach super.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                if (resultCode != RESULT_CANCELED) {
                    if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED && resultCode != ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                        Toast.makeText(this, "RESULT_IN_APP_UPDATE_FAILED" + resultCode, Toast.LENGTH_LONG).show();
                        Log.d("RESULT_IN_APP_FAILED:", "" + resultCode);
                    }
                } else if (resultCode != RESULT_CANCELED) {

                    Toast.makeText(this, "RESULT_CANCELED" + resultCode, Toast.LENGTH_LONG).show();
                    Log.d("RESULT_CANCELED  :", "" + resultCode);
                }
            } else if (resultCode != RESULT_OK) {

                Toast.makeText(this, "RESULT_OK" + resultCode, Toast.LENGTH_LONG).show();
                Log.d("RESULT_OK  :", "" + resultCode);
            }
        }
    }

    /**
     * Called by appUpdateManager for each install state change once checkUpdate has registered it.
     */
    InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
        public void onStateUpdate(InstallState installState) {
            // Once downloaded, the user is offered a restart to install.
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                Log.d("InstallDownloded", "InstallStatus sucsses");
                Dashboard.this.notifyUser();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Only the default teardown runs here.
        super.onDestroy();
    }

    private void notifyUser() {
        // R.id.top_view must exist in the dashbord_new layout; LENGTH_INDEFINITE keeps the bar
        // shown until the user acts on it or it is dismissed.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.top_view), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers the completion of the update of the app for the flexible flow.
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * If an update already finished downloading, the restart prompt is shown again.
     */
    private void resume() {
        // Asks the manager again for the current update info; only a DOWNLOADED install status
        // brings up the prompt.
        this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    Dashboard.this.notifyUser();
                }
            }
        });
    }

    /**
     * Sends the user to Login when the "last_version" value stored in preferences differs from the
     * installed versionCode.
     */
    public void clearData() {

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pinfo.versionCode;
            sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            sp.edit().apply();
            // A missing "last_version" reads as -1, which differs from any positive version code,
            // so the Login path runs.
            int lastVersion = sp.getInt("last_version", -1);
            if (lastVersion != versionCode) {

                // commit() writes synchronously, so the logged-out state is stored before Login
                // starts.
                sp.edit().putBoolean(Constants.IS_LOGIN, false).commit();

                Intent i = new Intent(getApplicationContext(), Login.class);
                // NEW_TASK with CLEAR_TASK removes the activities already in the task, so Back
                // from Login does not return to this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                // Closes the dashboard; the rest of onCreate still finishes running after this
                // returns.
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }
}
