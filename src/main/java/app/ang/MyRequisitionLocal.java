/*
 * Shows a paged list of local requisitions fetched from the server, with actions on each row that
 * depend on its status. onCreateView attaches the adapter and starts the first fetch. The scroll
 * listener bumps PageNo and starts another MyRequisitionTask when the last row comes into view,
 * with FLAG_LOADING guarding against overlapping requests. Each task posts the stored credentials
 * plus PageNo, appends the parsed rows to the shared list and refreshes the adapter. Returning
 * RESULT_OK from the settlement or bill screens (request code 1) clears the list and reloads from
 * page 1.
 */
package app.ang;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ang.Models.ApprovalRequestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequisitionLocal extends Fragment {


    public MyRequisitionLocal() {

    }


    ListView listView;
    TravelListAdapter adapter;
    /**
     * Shared by the adapter and every task: each page is appended here, and the list is only
     * emptied by the refresh in onActivityResult.
     */
    ArrayList<ApprovalRequestModel> list = new ArrayList<>();

    FrameLayout inc_layout_no_data;

    /**
     * Set only by the scroll listener and cleared only after a successful page parse, so the
     * initial and refresh loads run with it false.
     */
    boolean FLAG_LOADING = false;
    /**
     * One-based page index, incremented before a scroll fetch so the task reads the new value when
     * it builds its request.
     */
    int PageNo = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_requisition_fragment, null);

        listView = view.findViewById(R.id.listview);
        inc_layout_no_data = view.findViewById(R.id.inc_layout_no_data);

        // With no connection the list is hidden and the no-connection panel is shown, but the
        // fetch below is still started.
        if (!CheckConnection.isNetworkConnected(getActivity())) {
            listView.setVisibility(View.GONE);
            FrameLayout inc_layout_no_connection = view.findViewById(R.id.inc_layout_no_connection);
            inc_layout_no_connection.setVisibility(View.VISIBLE);
        }

        // The try-again button opens the system wireless settings instead of retrying the request.
        view.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        adapter = new TravelListAdapter();
        listView.setAdapter(adapter);
        // Loads page 1; FLAG_LOADING stays false here, so a failed first load shows the
        // empty-state panel.
        new MyRequisitionTask().execute();


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Log.v("result222", firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " " + PageNo);

                // load the next page once the last row is visible
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    // Without this check, an empty list would trigger a load on its own, because 0
                    // + 0 == 0; with rows, first=5, visible=5 and total=10 gives 10 == 10, which
                    // requests the next page.
                    if (totalItemCount != 0) {
                        // onScroll fires repeatedly while the last row is visible, so the flag
                        // lets only one request start until the page has been parsed.
                        if (!FLAG_LOADING) {
                            FLAG_LOADING = true;
                            PageNo++;
                            new MyRequisitionTask().execute();
                        }

                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches both startActivityForResult calls in the adapter.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The list is cleared before PageNo is reset so the reloaded page 1 does not append to
            // the old rows.
            list.clear();
            adapter.notifyDataSetChanged();
            PageNo = 1;
            new MyRequisitionTask().execute();
            Log.v("IsRefresh", "YESSS");
        }
    }

    /**
     * getItem returns null and every id is 0, so rows are built by reading list directly by
     * position.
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

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and the recycled view is ignored, so the
            // visibility changes below always start from the layout's defaults.
            view = layoutInflater.inflate(R.layout.my_requisition_item, null);

            TextView id = view.findViewById(R.id.id);
            TextView name = view.findViewById(R.id.name);
            TextView city = view.findViewById(R.id.city);
            TextView amount = view.findViewById(R.id.amount);
            TextView status = view.findViewById(R.id.status);
            TextView view_details = view.findViewById(R.id.view_details);
            TextView cancel = view.findViewById(R.id.cancel);
            TextView request_return = view.findViewById(R.id.request_return);
            TextView change_plan = view.findViewById(R.id.change_plan);
            TextView settle_bills = view.findViewById(R.id.settle_bills);
            TextView view_bill = view.findViewById(R.id.view_bill);
            TextView claimed_amount = view.findViewById(R.id.claimed_amount);
            TextView approver_name = view.findViewById(R.id.approver_name);


            ApprovalRequestModel model = list.get(i);

            id.setText("Req. ID " + model.getId());
            // An empty approver name hides the label instead of showing a blank line.
            if (model.getApprover_name().equals("")) {
                approver_name.setVisibility(View.GONE);
            } else {
                approver_name.setText(model.getApprover_name());
            }
            name.setText("Con. Mode : " + model.getBooking_mode());

            city.setVisibility(View.GONE);
            amount.setText("Req. Date " + model.getDeparture_date());
            status.setText(model.getRequest_status());
            claimed_amount.setText(model.getClaimed_amt());

            // The else-if chain sets the colour and first actions, and the separate ifs below
            // adjust some of the same statuses further. For example, "Trip Completed" gets green
            // and a visible settle button here, then view_bill is hidden below. Statuses matched
            // by no branch keep the layout defaults.
            if (model.getRequest_status().equals("Pending")) {
                status.setText("Pending");
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                cancel.setVisibility(View.VISIBLE);

            } else if (model.getRequest_status().equals("Cancelled")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else if (model.getRequest_status().equals("Claim Draft")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                settle_bills.setVisibility(View.VISIBLE);
                view_bill.setVisibility(View.GONE);
            } else if (model.getRequest_status().equals("Trip Completed")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                settle_bills.setVisibility(View.VISIBLE);

            } else if (model.getRequest_status().equals("Revert")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                settle_bills.setVisibility(View.VISIBLE);
            } else if (model.getRequest_status().equals("Approval Pending")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                status.setText("Approval Pending");
            }

            // "Trip Running" is not in the chain above, so it gets its colour here and both
            // view_bill and the claimed amount are hidden.
            if (model.getRequest_status().equals("Trip Running")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                view_bill.setVisibility(View.GONE);
                claimed_amount.setVisibility(View.GONE);
            }
            if (model.getRequest_status().equals("Cancelled")) {

                view_bill.setVisibility(View.GONE);
            }
            if (model.getRequest_status().equals("Trip Completed")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                view_bill.setVisibility(View.GONE);

            }
            if (model.getRequest_status().equals("Revert")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                view_bill.setVisibility(View.GONE);

            }


            // Each listener captures the model for its own row, and a RESULT_OK return from this
            // screen triggers the full reload in onActivityResult.
            settle_bills.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getActivity(), SettlementBillsLocal.class)
                            .putExtra("model", model),1);
                }
            });

            view_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen is started without a result, so coming back from it does
                    // not refresh the list.
                    startActivity(new Intent(getActivity(), TravelDetails.class)
                            .putExtra("id", model.getId())
                            .putExtra("from", "MyRequisitionLocal"));
                }
            });

            view_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getActivity(), ViewBillsLocal.class)
                            .putExtra("model", model),1);
                }
            });


            return view;
        }
    }

    /**
     * A new instance is made for every fetch, and each one shows its own progress dialog while it
     * runs.
     */
    class MyRequisitionTask extends AsyncTask<String, Void, String> {

        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(getActivity());
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            JSONObject jsonObject = new JSONObject();
            try {

                // Missing preferences fall back to empty strings, so the request is still sent
                // with blank credential fields.
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

                jsonObject.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                jsonObject.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                jsonObject.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jsonObject.put("page_no", PageNo);

            } catch (Exception e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "my_local_requisition_list";
            String postData = "" + jsonObject.toString();

            HttpManager httpManager = new HttpManager();
            return httpManager.makeHttpRequest(url, postData, getActivity());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.d("result222", ">>" + s);

            // The dialog is dismissed before parsing so it closes even when the response cannot be
            // parsed.
            if (pdlg != null) {
                if (pdlg.isShowing()) {
                    pdlg.dismiss();
                }
            }
            try {
                JSONObject jsonObject = new JSONObject(s);

                // Access Denied is checked first and opens a separate screen with the server's
                // reason, leaving the list untouched. A response without "message" throws here and
                // falls to the catch below.
                if (jsonObject.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getActivity(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);
                } else if (jsonObject.getInt("success") == 1) {

                    JSONArray jsonArray = jsonObject.getJSONArray("requisition_list");

                    // Server keys are mapped onto model fields: request_id to id, conveyance_mode
                    // to booking mode and req_date to departure date. If a key is missing, the
                    // loop stops with a JSONException, the rows already added stay in list, and
                    // the adapter is not notified.
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject object = jsonArray.getJSONObject(x);
                        ApprovalRequestModel model = new ApprovalRequestModel();
                        model.setId(object.getString("request_id"));
                        model.setEmployee_id(object.getString("emp_id"));
                        model.setBooking_mode(object.getString("conveyance_mode"));
                        model.setDeparture_date(object.getString("req_date"));
                        model.setRequest_status(object.getString("status"));
                        model.setClaimed_amt(object.getString("claimed_amount"));
                        model.setApprover_name(object.getString("approver_name"));
                        list.add(model);
                    }
                    // This is the only place the flag is cleared, so a later page that fails
                    // leaves it set and scrolling requests no more pages.
                    FLAG_LOADING = false;
                    adapter.notifyDataSetChanged();
                } else {
                    // The empty-state panel appears only when the failing request was not
                    // scroll-triggered, so a failed later page keeps the rows already shown.
                    if (!FLAG_LOADING) {
                        listView.setVisibility(View.GONE);
                        inc_layout_no_data.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                // Parse errors are only logged; the dialog has already been dismissed and
                // FLAG_LOADING is left as it was.
                e.printStackTrace();
            }
        }
    }
}
