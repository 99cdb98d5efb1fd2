/*
 * Lists travel requests that await the signed-in user's decision, and lets the user approve or
 * reject each one. When the view is created it flags a missing connection and then starts
 * ApprovalRequestTask. That task posts the stored token, employee id and device info, refills
 * list, and sets a fresh TravelListAdapter on the ListView. The adapter's approve and reject
 * dialogs start UpdateStatusTask, which posts the decision and, once the reply parses, starts
 * ApprovalRequestTask again so that the row shows its new status. Result handling runs on the main
 * thread through AsyncTask, and that is where list is changed and read.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ang.Models.ApprovalRequestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalRequest extends Fragment {
    ListView listView;
    /**
     * Shared by the load task and the adapter. Only ApprovalRequestTask.onPostExecute writes it,
     * and TravelListAdapter reads it by row position.
     */
    ArrayList<ApprovalRequestModel> list = new ArrayList<>();
    /**
     * Shown in place of the list when the server answers "No Data Found.".
     */
    FrameLayout inc_layout_no_data;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.approval_request, null);
        listView = (ListView) view.findViewById(R.id.listview);
        inc_layout_no_data = (FrameLayout) view.findViewById(R.id.inc_layout_no_data);

        // With no network the list is hidden and the no-connection panel is shown, but the load
        // below is still started and its reply still decides what follows.
        if (!CheckConnection.isNetworkConnected(getActivity())) {
            listView.setVisibility(View.GONE);
            FrameLayout inc_layout_no_connection = (FrameLayout) view.findViewById(R.id.inc_layout_no_connection);
            inc_layout_no_connection.setVisibility(View.VISIBLE);
        }
        // The retry button only opens the system wireless settings. It does not start a new load
        // itself, so the list reloads only when the view is created again.
        view.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
        // Runs on every view creation, so coming back to this fragment fetches the list again.
        new ApprovalRequestTask().execute();
        return view;
    }

    /**
     * Fetches and binds the list. It is started on view creation and again after every status
     * update that gets a JSON reply.
     */
    class ApprovalRequestTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the activity and dismissed only in onPostExecute, once the fragment is
            // known to be still added.
            pdlg = new ProgressDialog(getActivity());
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Credentials come from the app's private preferences. A missing key is sent as an
                // empty string, so the request still goes out and the server's reply decides the
                // outcome.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                jsonObject.put("token_id", "" + sharedPreferences.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + sharedPreferences.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + sharedPreferences.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // Only page 0 is requested, and no later page is fetched.
                jsonObject.put("page_no", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String link = Constants.BASEURL + "approval_request_list";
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
                // A body that is not JSON, or one without a message or success key, throws
                // JSONException and ends in the generic toast below.
                JSONObject jsonObject = new JSONObject(result);
                // Access Denied is checked before success, so that reply opens
                // AccessDeniedActivity with the server's reason whatever its success value.
                if (jsonObject.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getActivity(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);
                } else if (jsonObject.getInt("success") == 1) {
                    String message = jsonObject.getString("message");
                    // On "No Data Found." the list is hidden, but requests_list is still read, so
                    // the reply must carry the array (even an empty one) or the generic toast
                    // appears.
                    if (message.equals("No Data Found.")) {
                        listView.setVisibility(View.GONE);
                        inc_layout_no_data.setVisibility(View.VISIBLE);
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("requests_list");
                    // Cleared before refilling, so a reload replaces the rows instead of appending
                    // to them, and the new adapter sees exactly this reply's items.
                    list.clear();
                    for (int lp = 0; lp < jsonArray.length(); lp++) {
                        JSONObject jsonObjectTemp = jsonArray.getJSONObject(lp);
                        ApprovalRequestModel model = new ApprovalRequestModel();
                        // Every field is read with getString. One item lacking a key, say
                        // request_status, throws and stops the loop, so the new adapter is never
                        // set.
                        model.setId(jsonObjectTemp.getString("request_id"));
                        model.setEmployee_id(jsonObjectTemp.getString("employee_id"));
                        model.setEmployee_name(jsonObjectTemp.getString("employee_name"));
                        model.setAdvance_amt(jsonObjectTemp.getString("advance_amt"));
                        model.setDeparture_city(jsonObjectTemp.getString("departure_city"));
                        model.setDestination_city(jsonObjectTemp.getString("destination_city"));
                        model.setDeparture_date(jsonObjectTemp.getString("departure_date"));
                        model.setRequest_status(jsonObjectTemp.getString("request_status"));
                        list.add(model);
                    }
                    // A new adapter on each load makes the ListView draw the refilled list from
                    // the start.
                    listView.setAdapter(new TravelListAdapter());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one decision. execute takes the request id, the status word and the remarks, in that
     * order, as params[0] to params[2].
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
                // Three params are needed. Fewer than three would throw
                // ArrayIndexOutOfBoundsException here, which the JSONException catch does not
                // handle.
                jsonObject.put("request_id", params[0]);
                jsonObject.put("approve_status", params[1]);
                jsonObject.put("remarks", params[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String link = Constants.BASEURL + "approval_request_update";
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
                // A reply that is not JSON, or that lacks message, is only logged, with no toast
                // and no reload.
                JSONObject jsonObject = new JSONObject(result);
                Toast.makeText(getActivity().getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                new ApprovalRequestTask().execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds list to rows by position. getItem and getItemId return fixed values, so each row's
     * data is reached only through list.get in getView.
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
            // A new row is inflated on each call, and the view passed in for reuse is replaced.
            // Each row therefore starts from the layout's default visibility.
            view = inflater.inflate(R.layout.travel_list_item1, null);
            TextView req_id = (TextView) view.findViewById(R.id.req_id);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView city = (TextView) view.findViewById(R.id.city);
            TextView amount = (TextView) view.findViewById(R.id.amount);
            TextView status = (TextView) view.findViewById(R.id.status);

            // Captured by the click listeners below, so each dialog acts on the request shown in
            // its own row.
            ApprovalRequestModel model = list.get(i);
            req_id.setText("Req. ID: " + model.getId());
            name.setText("Name: " + model.getEmployee_name());
            city.setText("From " + model.getDeparture_city() + " To " + model.getDestination_city());
            // The amount view holds the departure date text, and the model's advance amount is not
            // displayed.
            amount.setText("Dep. Date: " + model.getDeparture_date());
            status.setText(model.getRequest_status());

            // Only an exact "Pending" gets red text and makes the reject and approve buttons
            // visible. Any other status, for example "Approved", is green and leaves those buttons
            // at the layout's own visibility.
            if (model.getRequest_status().equals("Pending")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                view.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                view.findViewById(R.id.approve).setVisibility(View.VISIBLE);
            } else {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
            }

            view.findViewById(R.id.view_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TravelDetails receives the request id and a "from" extra naming this screen.
                    startActivity(new Intent(getActivity().getApplicationContext(), TravelDetails.class).putExtra("id", model.getId()).putExtra("from", "ApprovalRequest"));
                }
            });

            // Rejecting needs a remark. The dialog stays open with a toast while the field is
            // empty, and only then sends the status "reject".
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
                            // Only the exact empty string is refused, so a remark of a single
                            // space passes and is sent.
                            if (str_remark.equals("")) {
                                Toast.makeText(getActivity().getApplicationContext(), "Please enter remark", Toast.LENGTH_SHORT).show();
                            } else {
                                alertDialog.cancel();
                                new UpdateStatusTask().execute(model.getId(), "reject", str_remark);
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

            // Approving only asks for confirmation and sends the lowercase status "approve" with
            // an empty remark.
            view.findViewById(R.id.approve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    View popupView = getLayoutInflater().inflate(R.layout.approve_popup, null);
                    alert.setView(popupView);
                    final AlertDialog alertDialog = alert.create();
                    popupView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                            new UpdateStatusTask().execute(model.getId(), "approve", "");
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
