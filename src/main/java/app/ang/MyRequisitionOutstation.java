/*
 * Shows the signed-in employee's travel requisitions as a paged list fetched from the server, with
 * row actions to cancel, change plans, settle bills or view details. onCreateView wires the list
 * to TravelListAdapter and starts MyRequisitionTask for page 1. Scrolling to the end advances
 * PageNo and fetches the next page, whose rows are appended to the shared list the adapter reads.
 * Each request posts JSON carrying the token, employee id and device info from shared preferences.
 * A cancel via CancelTask, or a RESULT_OK return from the settlement screen, clears the list,
 * resets PageNo to 1 and fetches again.
 */
package app.ang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.ang.Models.ApprovalRequestModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequisitionOutstation extends Fragment {

    /**
     * Shared by every SelectDateTime call: it keeps the last picked date and time, so the next
     * picker opens on that value.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Built in two steps: onDateSet writes the date part and onTimeSet appends the time before the
     * text is shown.
     */
    String DateTime = "";

    ListView listView;
    FrameLayout inc_layout_no_data;

    TravelListAdapter adapter;
    /**
     * Backing rows for the adapter. Each successful page is appended here, and a reload clears it
     * first.
     */
    ArrayList<ApprovalRequestModel> list = new ArrayList<>();

    /**
     * Set by the scroll listener before a next-page fetch and cleared only by a page reply with
     * success 1. onPostExecute also reads it to decide whether an unsuccessful reply shows the
     * no-data view.
     */
    boolean FLAG_LOADING = false;

    /**
     * The page sent as page_no. Scrolling advances it before the next page is requested.
     */
    int PageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_requisition_fragment, null);

        listView = (ListView) root.findViewById(R.id.listview);
        inc_layout_no_data = (FrameLayout) root.findViewById(R.id.inc_layout_no_data);

        // Without a connection the list is hidden and the retry view is shown, but the first
        // fetch below is still started.
        if (!CheckConnection.isNetworkConnected(getActivity())) {
            listView.setVisibility(View.GONE);
            FrameLayout inc_layout_no_connection = (FrameLayout) root.findViewById(R.id.inc_layout_no_connection);
            inc_layout_no_connection.setVisibility(View.VISIBLE);
        }

        root.findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button opens the system wireless settings; it does not fetch again
                // itself.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        adapter = new TravelListAdapter();
        listView.setAdapter(adapter);

        // Fetches page 1. Unlike the scroll-triggered loads, this call leaves FLAG_LOADING false.
        new MyRequisitionTask().execute();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen; for example, first visible 3 plus 7 visible
                // equals 10 total. The non-zero check stops an empty list, before any page
                // arrives, from triggering a load.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (!FLAG_LOADING) {
                        // The flag is set before the page number advances, so repeated scroll
                        // callbacks while the task runs start no second request. For example,
                        // PageNo goes from 1 to 2 and page 2 is requested.
                        FLAG_LOADING = true;
                        PageNo++;
                        new MyRequisitionTask().execute();
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used when the settle-bills screen is opened. A reload needs
        // both RESULT_OK and a non-null result intent.
        if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                // The list is cleared before PageNo resets so the new page-1 rows are not appended
                // after the old ones.
                list.clear();
                adapter.notifyDataSetChanged();
                PageNo = 1;
                new MyRequisitionTask().execute();
            }
        }
    }

    /**
     * Fetches the page currently in PageNo and appends its rows to list.
     */
    class MyRequisitionTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the background request and dismissed
            // first thing in onPostExecute.
            pdlg = new ProgressDialog(getActivity());
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = new JSONObject();
            // If building the body throws, the error is only printed and the request is still sent
            // with whatever fields were added.
            try {
                SharedPreferences pref = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

                // Each preference defaults to an empty string when its key is absent.
                json.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // PageNo is read when the task runs, so it holds whatever the scroll listener or a
                // reload set just before execute.
                json.put("page_no", PageNo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "my_requisition_list";
            String content = "" + json.toString();

            HttpManager http = new HttpManager();
            return http.makeHttpRequest(url, content, getActivity());
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            pdlg.dismiss();
            try {
                // Text that is not JSON, or lacks success or requisition_list, lands in the catch
                // below, which only prints; FLAG_LOADING then keeps its value.
                JSONObject job = new JSONObject(strJson);
                if (job.getInt("success") == 1) {

                    JSONArray jarry = job.getJSONArray("requisition_list");

                    // Every field is read with getString, so a missing key throws and abandons the
                    // rest of the page. Rows already added stay in list but are not shown until
                    // the next notify.
                    for (int i = 0; i < jarry.length(); i++) {

                        JSONObject obj = jarry.getJSONObject(i);

                        ApprovalRequestModel model = new ApprovalRequestModel();
                        model.setId(obj.getString("request_id"));
                        model.setEmployee_id(obj.getString("emp_id"));
                        model.setBooking_mode(obj.getString("booking_mode"));
                        model.setDeparture_city(obj.getString("departure_city"));
                        model.setDestination_city(obj.getString("destination_city"));
                        // departure_datetime is stored as the departure date, and approver_name
                        // below is stored as pending_at.
                        model.setDeparture_date(obj.getString("departure_datetime"));
                        model.setAdvance_amt(obj.getString("advance_amount"));
                        model.setRequest_status(obj.getString("request_status"));
                        model.setPending_at(obj.getString("approver_name"));
                        list.add(model);
                    }

                    // Notified once after the loop, so the list redraws once per page.
                    adapter.notifyDataSetChanged();
                    // Clearing the flag here lets the next scroll to the bottom request the
                    // following page.
                    FLAG_LOADING = false;

                } else {
                    // With the flag false, as on the first page or a reload, an unsuccessful reply
                    // swaps the list for the no-data view. With it true, as on a scroll page, the
                    // list stays and the flag stays set, so scrolling requests no further pages.
                    if (!FLAG_LOADING) {
                        listView.setVisibility(View.GONE);
                        inc_layout_no_data.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Renders entries of list, inflating a new row view on every getView call.
     */
    class TravelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the shared list, so notifyDataSetChanged picks up both appends and
            // clears.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.my_requisition_item_out, null);

            TextView id = (TextView) view.findViewById(R.id.id);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView city = (TextView) view.findViewById(R.id.city);
            TextView amount = (TextView) view.findViewById(R.id.amount);
            TextView status = (TextView) view.findViewById(R.id.status);
            TextView view_details = (TextView) view.findViewById(R.id.view_details);
            TextView cancel = (TextView) view.findViewById(R.id.cancel);
            TextView request_return = (TextView) view.findViewById(R.id.request_return);
            TextView change_plan = (TextView) view.findViewById(R.id.change_plan);
            TextView settle_bills = (TextView) view.findViewById(R.id.settle_bills);
            TextView pending_at = (TextView) view.findViewById(R.id.pending_at);

            // Final so the click listeners below act on this row's own requisition.
            final ApprovalRequestModel model = list.get(position);

            id.setText("Req. ID " + model.getId());
            // The name view shows the approver stored through setPending_at, while the pending_at
            // view shows the booking mode.
            name.setText(model.getPending_at());
            city.setText("From " + model.getDeparture_city() + " To " + model.getDestination_city());
            // The amount view carries the departure date, not an amount.
            amount.setText("Dep. Date " + model.getDeparture_date());
            status.setText(model.getRequest_status());
            pending_at.setText(model.getBooking_mode());

            // The status string picks the colour and which action buttons become visible; buttons
            // not set here keep the row layout's visibility. For example, "Approved" gives green
            // with cancel, change plan and settle bills, "Claim Draft" gives yellow with settle
            // bills only, and any unmatched status gives yellow with no buttons.
            if (model.getRequest_status().equals("Pending")) {
                status.setText("Pending");
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                cancel.setVisibility(View.VISIBLE);

            } else if (model.getRequest_status().equals("Approved")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                cancel.setVisibility(View.VISIBLE);
                change_plan.setVisibility(View.VISIBLE);
                settle_bills.setVisibility(View.VISIBLE);

            } else if (model.getRequest_status().equals("Cancelled")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else if (model.getRequest_status().equals("Claim Draft")) {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
                settle_bills.setVisibility(View.VISIBLE);
            } else {
                status.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow));
            }

            change_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The change-plan screen gets only the request id.
                    startActivity(new Intent(getActivity(), NewTicketBooking.class).putExtra("id", model.getId()));
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.cancel_popup, null);
                    final EditText remark = (EditText) dialogView.findViewById(R.id.remark);
                    builder.setView(dialogView);
                    // The dialog is created before its buttons are wired so their listeners can
                    // close it.
                    final AlertDialog alertDialog = builder.create();

                    dialogView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String remarks = remark.getText().toString();
                            // An empty remark shows a toast and keeps the dialog open;
                            // whitespace-only text counts as a remark.
                            if (remarks.equals("")) {
                                Toast.makeText(getActivity(), "Please enter remark", Toast.LENGTH_SHORT).show();
                            } else {
                                alertDialog.cancel();
                                // The argument order, id then remark, matches the params indexes
                                // read in CancelTask.doInBackground.
                                new CancelTask().execute(model.getId(), remarks);
                            }
                        }
                    });

                    dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });

                    alertDialog.show();
                }
            });

            request_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.return_popup, null);

                    final TextView return_date = (TextView) dialogView.findViewById(R.id.return_date);
                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();

                    dialogView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });

                    dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });

                    return_date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picked date and time are written into the dialog's return_date
                            // view.
                            SelectDateTime(return_date);
                        }
                    });

                    alertDialog.show();
                }
            });

            settle_bills.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 ties this launch to the reload in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), SettlementBills.class)
                            .putExtra("model", model), 1);
                }
            });

            view_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the request id and the fixed string "MyRequisitionOutstation" as
                    // "from".
                    startActivity(new Intent(getActivity(), TravelDetails.class)
                            .putExtra("id", model.getId())
                            .putExtra("from", "MyRequisitionOutstation")
                    );

                }
            });

            return view;
        }
    }

    /**
     * Chains a date picker into a time picker and writes the result to ETxt as "dd MMM yyyy hh:mm
     * aa". For example, hour 14 and minute 5 give a time part of "02:05 PM". Dismissing the time
     * picker leaves ETxt unchanged.
     */
    private void SelectDateTime(final TextView ETxt) {
        DatePickerDialog datePicker;
        datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                calendar.set(Calendar.YEAR, year);
                // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
                // without adjustment.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Locale.US keeps month names and the AM/PM marker in English whatever the device
                // locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                DateTime = dateFormat.format(calendar.getTime());

                TimePickerDialog timePickerDialog;
                timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
                        // Appends to the date part saved in onDateSet, so the date picker must
                        // have run first in this same call.
                        DateTime = DateTime + " " + timeFormat.format(calendar.getTime());
                        ETxt.setText(DateTime);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The pickers open on the shared calendar's values, so each new pick starts from the
        // previous one.
        datePicker.show();
    }

    class ReturnTask extends AsyncTask<String, Void, String> {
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
            JSONObject json = new JSONObject();
            try {
                SharedPreferences pref = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

                json.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                json.put("request_id", params[0]);
                json.put("approve_status", params[1]);
                json.put("remarks", params[2]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "approval_request_update";
            String content = "" + json.toString();

            HttpManager http = new HttpManager();
            return http.makeHttpRequest(url, content, getActivity());
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            pdlg.dismiss();
            try {
                // only checks that the response parses as JSON
                new JSONObject(strJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sends a cancellation with the request id and remark, then reloads the list from page 1.
     */
    class CancelTask extends AsyncTask<String, Void, String> {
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
            JSONObject json = new JSONObject();
            try {
                SharedPreferences pref = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

                json.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                json.put("request_id", params[0]);
                // params[0] is the request id and params[1] the remark, as passed from the cancel
                // dialog.
                json.put("cancel_remarks", params[1]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "cancel_my_requisition";
            String content = "" + json.toString();

            HttpManager http = new HttpManager();
            return http.makeHttpRequest(url, content, getActivity());
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            // Dismissed before parsing so the dialog closes even when the reply is unusable.
            pdlg.dismiss();
            try {
                // reload the list only if the response parses as JSON
                new JSONObject(strJson);

                // Any reply that parses as JSON, including one reporting failure, triggers the
                // full reload; only unparsable text reaches the toast.
                list.clear();
                adapter.notifyDataSetChanged();
                PageNo = 1;
                new MyRequisitionTask().execute();

            } catch (JSONException e) {
                Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }
}
