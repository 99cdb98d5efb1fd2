/*
 * Shows the signed-in employee's leave requests in a list, fetched on a background task each time
 * the screen is created. onCreate sets up the toolbar and the offline placeholder, then starts
 * LoadHistoryTask, which reads the token, employee id and device info from shared preferences,
 * posts them as JSON and turns the reply into VIewHistoryModel rows in the shared list. The task
 * then opens the access-denied screen, attaches TravelListAdapter to show the rows, or swaps the
 * list for the no-data layout. The adapter reads the same list by position and styles each row by
 * its leave status.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ang.Models.VIewHistoryModel;
import app.ang.constant.SnacBarConnection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHistory extends AppCompatActivity {

    /**
     * Filled only in LoadHistoryTask.onPostExecute on the main thread and read by
     * TravelListAdapter by position; it is cleared before each refill so rows are not duplicated.
     */
    ArrayList<VIewHistoryModel> list = new ArrayList<>();
    ListView listView;
    /**
     * Shown in place of the list when the server reports no requests.
     */
    FrameLayout inc_layout_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = findViewById(R.id.listview);


        SnacBarConnection snacBarConnection = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
        inc_layout_no_data = findViewById(R.id.inc_layout_no_data);
        // Being offline only hides the list and shows the no-connection layout; the request below
        // is still started and its result handled the same way.
        if (!CheckConnection.isNetworkConnected(getApplicationContext())) {
            listView.setVisibility(View.GONE);
            FrameLayout layout = findViewById(R.id.inc_layout_no_connection);
            layout.setVisibility(View.VISIBLE);
        }
        // The retry button opens the system wireless settings instead of reloading; the history is
        // fetched again only when this activity is created anew.
        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        new LoadHistoryTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Runs the HTTP call off the main thread; the String arguments to execute are not read, and
     * the raw response body is handed to onPostExecute.
     */
    class LoadHistoryTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it stays up for the whole
         * request.
         */
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(ViewHistory.this);
            pdlg.setMessage("Please wait...");

            pdlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONObject obj = new JSONObject();
            try {
                // Missing preferences fall back to the default value, so the request is still
                // sent.
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                obj.put("token_id", sharedPreferences.getString(Constants.TOKEN_ID, "") + "");
                obj.put("emp_id", sharedPreferences.getString(Constants.EMP_ID, "") + "");
                obj.put("device_info", sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, "") + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "load_leave_requests";
            String data = "" + obj.toString();

            HttpManager manager = new HttpManager();
            // The return value of makeHttpRequest goes unchanged to onPostExecute as its argument.
            return manager.makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("result1", ">>" + s);
            // Back or rotation may have destroyed this activity meanwhile; its dialog and list are
            // then gone, so nothing is shown.
            if (isDestroyed()) {
                return;
            }
            pdlg.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // An "Access Denied." message is checked before success: its reason text goes to
                // AccessDeniedActivity, the list is left untouched, and this activity stays open
                // underneath.
                if (jsonObject.getString("message").equals("Access Denied.")) {
                    Intent i = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    i.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(i);
                } else {

                    // getString and getInt throw JSONException when a key is missing, and the
                    // catch at the end absorbs it; for example, if the third of five entries lacks
                    // rejected_by, the first two are already in the list but setAdapter is never
                    // reached, so nothing is shown.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray ja = jsonObject.getJSONArray("leave_requests");
                        list.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject obj = ja.getJSONObject(i);
                            VIewHistoryModel md = new VIewHistoryModel();
                            md.setEmpId(obj.getString("emp_id"));
                            md.setLeaveId(obj.getString("leave_id"));
                            md.setLeaveFrom(obj.getString("leave_from"));
                            md.setLeaveTo(obj.getString("leave_to"));
                            md.setLeaveType(obj.getString("leave_type"));
                            md.setLeaveRemarks(obj.getString("leave_remarks"));
                            md.setLeaveStatus(obj.getString("leave_status"));
                            md.setEntryDate(obj.getString("entry_date"));
                            // The server's approver_name is stored as pending_at, which the row
                            // shows for pending requests.
                            md.setPending_at(obj.getString("approver_name"));
                            md.setRejected_remarks(obj.getString("rejected_remarks"));
                            md.setRejected_by(obj.getString("rejected_by"));

                            list.add(md);
                        }
                        listView.setAdapter(new TravelListAdapter());
                    } else {
                        // Any other failure message leaves the list visible and empty; only this
                        // exact text switches to the no-data layout.
                        if (jsonObject.getString("message").equals("No Request Found.")) {
                            listView.setVisibility(View.GONE);
                            inc_layout_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class TravelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row from view_history_item, replacing the view passed in.
            view = ((LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.view_history_item, null);
            TextView lbl_leave_type = view.findViewById(R.id.leave_type);
            TextView lbl_req_date = view.findViewById(R.id.req_date);
            TextView lbl_leave_from = view.findViewById(R.id.from);
            TextView lbl_leave_status = view.findViewById(R.id.status);
            TextView lbl_leave_to = view.findViewById(R.id.to);
            TextView lbl_leave_remarks = view.findViewById(R.id.remarks);
            TextView lbl_pending_at = view.findViewById(R.id.pending_at);
            TextView lbl_rejected_remarks = view.findViewById(R.id.rejected_remarks);
            TextView lbl_rejected_by = view.findViewById(R.id.rejected_by);


            VIewHistoryModel list_pos = list.get(i);
            lbl_leave_type.setText("Leave Type : " + list_pos.getLeaveType());
            lbl_req_date.setText("Req. Date : " + list_pos.getEntryDate()+"");
            lbl_leave_from.setText("Leave From : " + list_pos.getLeaveFrom()+"");
            // The status is shown without a label prefix, unlike the other fields.
            lbl_leave_status.setText(list_pos.getLeaveStatus());
            lbl_leave_to.setText("Leave To : " + list_pos.getLeaveTo()+"");
            lbl_leave_remarks.setText("Remarks : " + list_pos.getLeaveRemarks()+"");
            lbl_pending_at.setText(list_pos.getPending_at());
            lbl_rejected_remarks.setText("Rejected Remarks: " + list_pos.getRejected_remarks()+"");
            lbl_rejected_by.setText("Rejected By: " + list_pos.getRejected_by()+"");


            // The status checks are exact, case-sensitive and independent: Pending turns the
            // status yellow and shows the approver, Approved turns it green, Rejected makes the
            // rejection remarks and name visible, and any other value keeps the layout's defaults.
            if (list_pos.getLeaveStatus().equals("Pending")) {
                lbl_leave_status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.yellow));
                lbl_pending_at.setVisibility(View.VISIBLE);
            }
            if (list_pos.getLeaveStatus().equals("Approved")) {
                lbl_leave_status.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
            }
            if (list_pos.getLeaveStatus().equals("Rejected")) {
                lbl_rejected_remarks.setVisibility(View.VISIBLE);
                lbl_rejected_by.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
