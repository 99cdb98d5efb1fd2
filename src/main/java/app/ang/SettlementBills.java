package app.ang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.ang.Models.ApprovalRequestModel;
import app.ang.Models.BillModel_Outstation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bills of one outstation requisition (extra "model"), from "settle_bill_list". "Add Bill" opens
 * AddSettlement for the request and the list reloads when it returns.
 */
public class SettlementBills extends AppCompatActivity {

    ApprovalRequestModel model;
    ListView listView;
    FrameLayout inc_layout_no_data;
    ArrayList<BillModel_Outstation> list = new ArrayList<>();
    BillListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settlement_bills);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        model = (ApprovalRequestModel) getIntent().getSerializableExtra("model");
        ((TextView) findViewById(R.id.req_id)).setText("Req. ID " + model.getId());
        ((TextView) findViewById(R.id.city)).setText("From " + model.getDeparture_city() + " To " + model.getDestination_city());
        ((TextView) findViewById(R.id.date)).setText("Dep. Date " + model.getDeparture_date());

        listView = findViewById(R.id.listview);
        inc_layout_no_data = findViewById(R.id.inc_layout_no_data);
        adapter = new BillListAdapter();
        listView.setAdapter(adapter);

        // However this screen is left, MyRequisitionOutstation gets RESULT_OK with data and reloads,
        // since adding bills changes the request's status.
        setResult(RESULT_OK, new Intent());

        findViewById(R.id.add_bill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), AddSettlement.class)
                        .putExtra("id", model.getId()), 1);
            }
        });

        new BillListTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddSettlement finishes without a result, so the list reloads whenever it returns.
        if (requestCode == 1) {
            new BillListTask().execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    class BillListTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(SettlementBills.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                json.put("request_id", "" + model.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "settle_bill_list";
            String data = "" + json.toString();
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            pdlg.dismiss();
            try {
                JSONObject json = new JSONObject(result);
                if (json.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", json.getString("reason"));
                    startActivity(intent);
                } else if (json.getInt("success") == 1) {
                    JSONArray jsonArray = json.getJSONArray("bill_list");
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        BillModel_Outstation bill = new BillModel_Outstation();
                        bill.setBill_id(obj.getString("bill_id"));
                        bill.setRequest_id(obj.getString("request_id"));
                        bill.setBill_date(obj.getString("bill_date"));
                        bill.setBill_amount(obj.getString("bill_amount"));
                        bill.setBill_type(obj.getString("bill_type"));
                        bill.setBill_place(obj.getString("bill_place"));
                        bill.setBill_remarks(obj.getString("bill_remarks"));
                        bill.setBill_attachment(obj.getString("bill_attachment"));
                        bill.setApprover_name(obj.getString("approver_name"));
                        bill.setRejected_by(obj.getString("rejected_by"));
                        bill.setRejected_remarks(obj.getString("rejected_remarks"));
                        bill.setRevert_remarks(obj.getString("revert_remarks"));
                        bill.setRevert_by(obj.getString("revert_by"));
                        list.add(bill);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    inc_layout_no_data.setVisibility(View.GONE);
                } else {
                    // "No Bill Found." when the request has none yet.
                    listView.setVisibility(View.GONE);
                    inc_layout_no_data.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.data_not_found_msg)).setText(json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class BillListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.settlement_bills_item, null);
            BillModel_Outstation bill = list.get(position);

            ((TextView) view.findViewById(R.id.bill_date)).setText("Bill Date : " + bill.getBill_date());
            ((TextView) view.findViewById(R.id.bill_amount)).setText("Amount : " + bill.getBill_amount());
            ((TextView) view.findViewById(R.id.bill_type)).setText("Type : " + bill.getBill_type());
            ((TextView) view.findViewById(R.id.bill_place)).setText("Place : " + bill.getBill_place());
            ((TextView) view.findViewById(R.id.bill_remarks)).setText("Remarks : " + bill.getBill_remarks());
            // These lines are gone in the layout and shown only when the server filled them.
            showIfSet((TextView) view.findViewById(R.id.approver_name), "Approver : ", bill.getApprover_name());
            showIfSet((TextView) view.findViewById(R.id.rejected_by), "Rejected By : ", bill.getRejected_by());
            showIfSet((TextView) view.findViewById(R.id.rejected_remarks), "Rejected Remarks : ", bill.getRejected_remarks());
            showIfSet((TextView) view.findViewById(R.id.revert_by), "Reverted By : ", bill.getRevert_by());
            showIfSet((TextView) view.findViewById(R.id.revert_remarks), "Revert Remarks : ", bill.getRevert_remarks());
            return view;
        }

        private void showIfSet(TextView textView, String label, String value) {
            // getString turns a JSON null into the text "null".
            if (!value.equals("") && !value.equals("null")) {
                textView.setText(label + value);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
