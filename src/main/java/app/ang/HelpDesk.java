/*
 * Screen that loads the helpdesk phone number and email from the server, opens other screens from
 * its buttons, and runs the logout flow. On logout, GetRecord counts the trips stored in the local
 * database. If there are any, the user is offered an upload. GetAllData then copies every stored
 * row into the shared jsonArray, and SendNetworkActiveDaoData posts that array and deletes each
 * row whose id the server sends back. With no stored trips, or if the user declines, LogoutPopup
 * clears the login flag and restarts at Login with the task cleared.
 */
package app.ang;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ang.Room.Db;
import app.ang.Room.MyData;
import app.ang.constant.SnacBarConnection;

import dmax.dialog.SpotsDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpDesk extends AppCompatActivity {
    /**
     * Preference store opened in onCreate; the logout paths write IS_LOGIN through it, so it must
     * be set before either popup or LogoutTask finishes.
     */
    private SharedPreferences sp;
    /**
     * Shared upload payload: written by GetAllData.doInBackground and read by
     * SendNetworkActiveDaoData.doInBackground, which only starts after GetAllData has finished.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_desk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);

        new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
        // Runs on every onCreate, so the contact lines are refetched each time the screen is
        // created; until the response arrives the views keep their layout text.
        new HelpDetailTask().execute();

        findViewById(R.id.message_help_desk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MessageHelpDesk.class));
            }
        });
        findViewById(R.id.change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChangePassword.class));
            }
        });
        findViewById(R.id.travel_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), TravelPolicy.class));
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout does not sign out directly; GetRecord first checks for unsent local trips
                // and chooses between the upload popup and the logout confirmation.
                new GetRecord(HelpDesk.this).execute();

            }
        });
        findViewById(R.id.intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Web_Help.class)
                        .putExtra("type", "help");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Posts the same token, employee id and device fields to the logout endpoint; on success it
     * clears the login flag and restarts at Login exactly as LogoutPopup does, otherwise it toasts
     * the server message.
     */
    class LogoutTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(HelpDesk.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // Missing preference keys fall back to empty strings, so the request is still sent
                // with blank values rather than failing here.
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "logout";
            String data = "" + json.toString();

            HttpManager mngr = new HttpManager();
            // Returns the raw response body; all parsing happens in onPostExecute on the main
            // thread.
            return mngr.makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pdlg.dismiss();
            try {
                JSONObject json = new JSONObject(s);
                if (json.getInt("success") == 1) {
                    // commit() writes synchronously, so the logged-out flag is stored before Login
                    // starts and this activity finishes.
                    sp.edit().putBoolean(Constants.IS_LOGIN, false).commit();
                    Intent i = new Intent(getApplicationContext(), Login.class);
                    // NEW_TASK is required because the intent is started from the application
                    // context; CLEAR_TASK removes this screen and its predecessors, so Back from
                    // Login cannot return into the signed-in screens.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches helpdesk contact details with the stored credentials and fills the mobile and email
     * views, or redirects to the access-denied screen.
     */
    class HelpDetailTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(HelpDesk.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "helpdesk_details";
            String data = "" + json.toString();

            HttpManager mngr = new HttpManager();
            return mngr.makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pdlg.dismiss();

            try {
                JSONObject json = new JSONObject(s);
                // The access-denied check comes before the success flag, so a denial is recognised
                // whatever success holds; a response without a message key throws here and is only
                // logged, leaving the views untouched.
                if (json.getString("message").equals("Access Denied.")) {
                    Intent i = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    i.putExtra("msg", json.getString("reason"));
                    startActivity(i);

                } else if (json.getInt("success") == 1) {
                    // Both fields must be present in help_details; if either is missing the
                    // JSONException skips the rest of the update.
                    JSONObject object = json.getJSONObject("help_details");
                    ((TextView) findViewById(R.id.mobile)).setText("Helpline : " + object.getString("helpline_phone"));
                    ((TextView) findViewById(R.id.email)).setText("Email ID : " + object.getString("helpline_email"));
                } else
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Counts the locally stored trip rows off the main thread and picks the next popup from that
     * count.
     */
    class GetRecord extends AsyncTask<String, Void, Integer> {
        private WeakReference<Context> contextRef;
        private MyData userData;

        public GetRecord(Context context) {
            // The context is held weakly so the running task does not keep the activity alive.
            contextRef = new WeakReference<>(context);

            this.userData = userData;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            Db db = Db.getAppDatabase(contextRef.get());
            db.userDao().getLastStatus();

            db.userDao().getAllUsersDesc();

            // This count is the number shown in the upload popup text.
            return db.userDao().Count_Row();


        }

        @Override
        protected void onPostExecute(Integer data) {
            super.onPostExecute(data);
            // For example, a count of 3 opens the popup reading "You have 3 Trips in Local Trip…",
            // while 0 goes straight to the logout confirmation.
            if (data > 0) {
                // show alert dialog
                ShowUploadPopup(String.valueOf(data));


            } else {
                LogoutPopup();
            }

        }
    }


    /**
     * Offers to upload the stored trips before logout; count is only inserted into the message
     * text.
     */
    private void ShowUploadPopup(final String count) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(HelpDesk.this);
        View v = getLayoutInflater().inflate(R.layout.upload_popup, null);
        builder.setView(v);

        // Not cancelable, so the user has to press yes or no; tapping outside or pressing Back
        // does not dismiss it.
        builder.setCancelable(false);


        final TextView no_of_row = v.findViewById(R.id.no_of_row);
        no_of_row.setText("You have " + count + " Trips in Local Trip. Click on upload button to upload trip data to server.");


        final AlertDialog alertDialog = builder.create();
        v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hit api to upload data
                if (CheckConnection.isNetworkConnected(getApplicationContext())) {
                    // The dialog closes only when a network is available; offline, it stays open
                    // with a toast so the user can retry.
                    alertDialog.cancel();
                    new GetAllData(HelpDesk.this).execute();
                } else {
                    Toast.makeText(HelpDesk.this, "Please Check Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.cancel();
                // Declining the upload moves on to the logout confirmation, and the local rows
                // stay in the database.
                LogoutPopup();
            }
        });

        alertDialog.show();

    }

    /**
     * Confirmation dialog: yes clears the login flag and restarts at Login with the task cleared;
     * no simply closes the dialog.
     */
    private void LogoutPopup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(HelpDesk.this);
        View v = getLayoutInflater().inflate(R.layout.logoutpopup, null);
        builder.setView(v);

        final AlertDialog alertDialog = builder.create();
        v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sp.edit().putBoolean(Constants.IS_LOGIN, false).commit();
                Intent i = new Intent(getApplicationContext(), Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();


            }
        });
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.cancel();

            }
        });

        alertDialog.show();
    }


    /**
     * Reads every stored trip row and serialises each one into jsonArray, then starts the upload
     * only if the table is non-empty.
     */
    class GetAllData extends AsyncTask<Void, Void, MyData> {

        Db database;
        Boolean flag1 = false;
        private int userId;
        private WeakReference<Context> contextRef;


        public GetAllData(Context context) {
            contextRef = new WeakReference<>(context);

            this.userId = userId;
        }

        @Override
        protected MyData doInBackground(Void... voids) {
            database = Db.getAppDatabase(contextRef.get());
            // flag1 stays false when emptyCk returns 0, and onPostExecute then sends nothing.
            int emptycheck = database.userDao().emptyCk();
            if (emptycheck > 0) {
                flag1 = true;
            }
            MyData myDataModel = database.userDao().getUser(userId);
            List<MyData> users = database.userDao().getAllUsers();
            // A fresh array on each run means repeated uploads never resend entries from an
            // earlier run.
            jsonArray = new JSONArray();
            getSharedPreferences(Constants.PREF, MODE_PRIVATE);
            // Each row becomes one JSON object; some server keys differ from the getter names,
            // e.g. getConv_mode goes out as "conveyance_mode" and getArial_dist as
            // "aerial_distance".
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
                int unId = users.get(i).getId();

                // ye data upload krna h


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
                    // The local row id is sent so the server can return it in its unique_id array,
                    // which drives the deletions after a successful upload.
                    jsonObject.put("unique_id", unId);


                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            return myDataModel;
        }

        @Override
        protected void onPostExecute(MyData myDataModel) {
            super.onPostExecute(myDataModel);
            if (flag1) {
                // Starting the sender here, after doInBackground has returned, is what guarantees
                // jsonArray is fully built before it is read.
                new SendNetworkActiveDaoData().execute();

            }


        }

    }




    /**
     * Posts the collected trips as offline_data and, on success, deletes the local rows the server
     * acknowledges.
     */
    class SendNetworkActiveDaoData extends AsyncTask<String, Void, String> {
        SpotsDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new SpotsDialog(HelpDesk.this, R.style.Custom);
            // A failure to show the progress dialog is swallowed, so the upload still goes ahead.
            try {
                pdlg.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // If jsonArray is empty, the request still goes out with an empty offline_data
                // array.
                json.put("offline_data", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "local_trip_offline";
            String data = "" + json.toString();
            Log.d("datadata", "" + jsonArray);

            HttpManager mngr = new HttpManager();
            return mngr.makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("resultEnd", ">>" + s);
            pdlg.dismiss();
            try {
                JSONObject json = new JSONObject(s);
                if (json.getInt("success") == 1) {

                    // The deletions run on a background executor, not the main thread. The toast
                    // below therefore appears before they finish.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            WeakReference<Context> contextRef = new WeakReference<>(getApplicationContext());

                            final Db db = Db.getAppDatabase(contextRef.get());



                            MyData md = new MyData();

                            try {
                                // A single MyData is reused, and only its id changes per delete.
                                // For example, unique_id [5, 9] deletes row 5, then row 9.
                                for (int i = 0; i < json.getJSONArray("unique_id").length(); i++) {
                                    // Each element must be a JSON integer for this cast; anything
                                    // else throws out of the loop and stops the remaining
                                    // deletions.
                                    md.setId((Integer) json.getJSONArray("unique_id").get(i));
                                    db.userDao().delete(md);

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();


                } else
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                // On an unparseable response the dialog is already dismissed, nothing is deleted,
                // and the stored trips remain for a later upload.
                e.printStackTrace();
            }
        }
    }


}
