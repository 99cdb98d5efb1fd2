/*
 * Lists leave requests that await the signed-in user's decision, and lets the user approve or
 * reject each one with a remark. When the view is created it flags a missing connection and starts
 * ApprovalRequestTask. That task posts the stored token, employee id and device info to the leave
 * list endpoint, refills list, and sets a fresh TravelListAdapter. Both dialogs in the adapter
 * start UpdateStatusTask with the leave id, "Approve" or "Reject", and the typed remark. A reply
 * that parses as JSON then triggers a reload. All changes to list happen in onPostExecute on the
 * main thread.
 */
package app.ang;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ang.Models.ApprovalRequestModelLeave;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovelLeaveRequest extends Fragment {
    ListView listView;
    /**
     * Written only by ApprovalRequestTask.onPostExecute and read by row position in
     * TravelListAdapter.
     */
    ArrayList<ApprovalRequestModelLeave> list = new ArrayList<>();
    /**
     * Shown in place of the list when the server answers "No Data Found.".
     */
    FrameLayout inc_layout_no_data;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approvel_leave_request, null);
        listView = (ListView) view.findViewById(R.id.listview);
        inc_layout_no_data = (FrameLayout) view.findViewById(R.id.inc_layout_no_data);

        // With no network the list is hidden and the no-connection panel is shown, yet the load
        // below still starts.
        if (!CheckConnection.isNetworkConnected(getActivity())) {
            listView.setVisibility(View.GONE);
            FrameLayout inc_layout_no_connection = (FrameLayout) view.findViewById(R.id.inc_layout_no_connection);
            inc_layout_no_connection.setVisibility(View.VISIBLE);
        }
        // The retry button only opens the system wireless settings. A new load happens only when
        // the view is created again.
        view.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        // Runs on every view creation, so returning to this fragment fetches the list again.
        new ApprovalRequestTask().execute();
        return view;
    }

    /**
     * Fetches and binds the leave list. It is started on view creation and again after each update
     * that gets a JSON reply.
     */
    class ApprovalRequestTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(getActivity());
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A preference key that is missing is sent as an empty string, and the server's
                // reply decides the outcome.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                jsonObject.put("token_id", "" + sharedPreferences.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + sharedPreferences.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // Only page 0 is requested.
                jsonObject.put("page_no", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String link = Constants.BASEURL + "leave_approval_request_list";
            String data = "" + jsonObject.toString();
            return new HttpManager().makeHttpRequest(link, data, getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            // Back or rotation may have taken the screen away meanwhile; its dialog and views are
            // then gone, so nothing is shown.
            if (!isAdded()) {
                return;
            }
            pdlg.dismiss();
            try {
                // A body that is not JSON, or one without message or success, throws JSONException
                // and shows the generic toast below.
                JSONObject jsonObject = new JSONObject(result);
                // Access Denied is tested first, so that reply opens AccessDeniedActivity with the
                // server's reason whatever its success value.
                if (jsonObject.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getActivity(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);
                } else if (jsonObject.getInt("success") == 1) {
                    String message = jsonObject.getString("message");
                    // On "No Data Found." the list is hidden, but requests_list must still be
                    // present (even empty), or the generic toast follows.
                    if (message.equals("No Data Found.")) {
                        listView.setVisibility(View.GONE);
                        inc_layout_no_data.setVisibility(View.VISIBLE);
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("requests_list");
                    // Cleared before refilling, so a reload replaces the rows instead of appending
                    // to them.
                    list.clear();
                    for (int lp = 0; lp < jsonArray.length(); lp++) {
                        JSONObject jsonObjectTemp = jsonArray.getJSONObject(lp);
                        ApprovalRequestModelLeave model = new ApprovalRequestModelLeave();
                        // Each item must carry all six keys. A missing leave_remarks, for example,
                        // throws and stops the loop before the new adapter is set.
                        model.setLeaveId(jsonObjectTemp.getString("leave_id"));
                        model.setEmpName(jsonObjectTemp.getString("emp_name"));
                        model.setLeaveType(jsonObjectTemp.getString("leave_type"));
                        model.setLeaveFrom(jsonObjectTemp.getString("leave_from"));
                        model.setEntryDate(jsonObjectTemp.getString("entry_date"));
                        model.setLeaveRemarks(jsonObjectTemp.getString("leave_remarks"));
                        list.add(model);
                    }
                    // A fresh adapter on each load makes the ListView draw the refilled list.
                    listView.setAdapter(new TravelListAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one leave decision. execute takes the leave id, the status word and the remark, in
     * that order, as params[0] to params[2].
     */
    class UpdateStatusTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;
        // Taken before the background part starts, so a decision still goes out when the screen
        // turns or closes meanwhile.
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = getActivity().getApplicationContext();
            pdlg = new ProgressDialog(getActivity());
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                jsonObject.put("token_id", "" + sharedPreferences.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + sharedPreferences.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // Three params are needed. Fewer would throw ArrayIndexOutOfBoundsException, which
                // the JSONException catch does not handle.
                jsonObject.put("leave_id", params[0]);
                jsonObject.put("approve_status", params[1]);
                jsonObject.put("remarks", params[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String link = Constants.BASEURL + "leave_approval_update";
            String data = "" + jsonObject.toString();
            return new HttpManager().makeHttpRequest(link, data, context);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            // Back or rotation may have taken the screen away meanwhile; its dialog and views are
            // then gone, so nothing is shown.
            if (!isAdded()) {
                return;
            }
            pdlg.dismiss();
            try {
                // The server's message is shown whatever success says, and then the list reloads.
                // A reply without JSON or without message is only logged, with no toast and no
                // reload.
                JSONObject jsonObject = new JSONObject(result);
                Toast.makeText(getActivity().getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                new ApprovalRequestTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds list to rows by position. getItem and getItemId return fixed values, so row data comes
     * only from list.get in getView.
     */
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
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call and the view passed in for reuse is replaced.
            // Reject and approve keep the layout's own visibility, because no status is checked
            // here.
            view = inflater.inflate(R.layout.approval_leave_list_item, null);
            TextView leave_id = (TextView) view.findViewById(R.id.leave_id);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView leave_type = (TextView) view.findViewById(R.id.leave_type);
            TextView leave_from_to = (TextView) view.findViewById(R.id.leave_from_to);
            TextView req_date = (TextView) view.findViewById(R.id.req_date);
            TextView remark = (TextView) view.findViewById(R.id.remark);

            // Captured by the click listeners below, so each dialog acts on its own row's leave
            // id.
            ApprovalRequestModelLeave model = list.get(i);
            leave_id.setText("Leave ID: " + model.getLeaveId());
            name.setText("Name: " + model.getEmpName());
            leave_type.setText("Leave Type: " + model.getLeaveType());
            // Only the start date is shown, since the model holds no end date here.
            leave_from_to.setText("Leave From " + model.getLeaveFrom());
            req_date.setText("Req. Date: " + model.getEntryDate());
            remark.setText("Remarks: " + model.getLeaveRemarks());

            // Rejecting needs a remark. The dialog stays open with a toast while the field is
            // empty, then sends the status "Reject".
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    View popupView = getLayoutInflater().inflate(R.layout.reject_popup, null);
                    final EditText remark = (EditText) popupView.findViewById(R.id.remark);
                    alert.setView(popupView);
                    final AlertDialog alertDialog = alert.create();
                    popupView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str_remark = remark.getText().toString();
                            // Only the exact empty string is refused, so a remark of one space
                            // passes and is sent.
                            if (str_remark.equals("")) {
                                Toast.makeText(getActivity().getApplicationContext(), "Please enter remarks", Toast.LENGTH_SHORT).show();
                            } else {
                                alertDialog.cancel();
                                new UpdateStatusTask().execute(model.getLeaveId(), "Reject", str_remark);
                            }
                        }
                    });
                    popupView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });
                    alertDialog.show();
                }
            });

            // Unlike rejection, approval here also requires a remark and sends the capitalised
            // status "Approve" together with the typed text.
            view.findViewById(R.id.approve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    View popupView = getLayoutInflater().inflate(R.layout.approve_popup_leave, null);
                    final EditText remark = (EditText) popupView.findViewById(R.id.remark);
                    alert.setView(popupView);
                    final AlertDialog alertDialog = alert.create();
                    popupView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str_remark = remark.getText().toString();
                            // The same empty-only check applies here, so a remark made only of
                            // whitespace is accepted.
                            if (str_remark.equals("")) {
                                Toast.makeText(getActivity().getApplicationContext(), "Please enter remarks", Toast.LENGTH_SHORT).show();
                            } else {
                                alertDialog.cancel();
                                new UpdateStatusTask().execute(model.getLeaveId(), "Approve", str_remark);
                            }
                        }
                    });
                    popupView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });
                    alertDialog.show();
                }
            });
            return view;
        }
    }
}
