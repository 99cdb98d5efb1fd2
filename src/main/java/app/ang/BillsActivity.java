/*
 * Lists the bills of one requisition, and leaves each subclass to decide the type of a bill and
 * how it is parsed and drawn. onCreate reads the model extra, writes the request header through
 * showRequest, attaches an adapter over list and starts BillListTask; a non-null add screen also
 * shows the add button. BillListTask posts the auth fields with the request id. On success 1 it
 * replaces list with one parsed element per entry of bill_list and refreshes the adapter; any
 * other success value shows the server's message in the empty-state view instead.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ang.Models.ApprovalRequestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of the bill screens: the requisition of extra "model" and its bills from the
 * subclass's endpoint. With an add screen, "Add Bill" opens it for the request, the list reloads
 * when it returns, and the list behind gets RESULT_OK with data however this screen is left.
 */
abstract class BillsActivity<T> extends AppCompatActivity {

    private final int layout;
    private final String endpoint;
    /**
     * Null hides the add button and leaves the result unset, so the list can only be read.
     */
    private final Class<?> addScreen;
    ApprovalRequestModel model;
    ListView listView;
    FrameLayout inc_layout_no_data;
    /**
     * Filled only in onPostExecute on the main thread, and read by the adapter.
     */
    ArrayList<T> list = new ArrayList<>();
    BillListAdapter adapter;

    BillsActivity(int layout, String endpoint, Class<?> addScreen) {
        this.layout = layout;
        this.endpoint = endpoint;
        this.addScreen = addScreen;
    }

    /**
     * Fills the request's lines under "Req. ID".
     */
    abstract void showRequest();

    /**
     * Called once for each element of bill_list, in order, on the main thread.
     */
    abstract T parse(JSONObject obj) throws JSONException;

    /**
     * getView passes no recycled view, so every row is built afresh.
     */
    abstract View row(T bill);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extra must be an ApprovalRequestModel; its id feeds both the header and the
        // request_id sent to the server.
        model = (ApprovalRequestModel) getIntent().getSerializableExtra("model");
        ((TextView) findViewById(R.id.req_id)).setText("Req. ID " + model.getId());
        // Called after model is set, since the request lines come from it.
        showRequest();

        listView = findViewById(R.id.listview);
        inc_layout_no_data = findViewById(R.id.inc_layout_no_data);
        adapter = new BillListAdapter();
        listView.setAdapter(adapter);

        if (addScreen != null) {
            // Adding bills changes the request's status and claimed amount, so the list behind
            // reloads however this screen is left.
            setResult(RESULT_OK, new Intent());
            View add_bill = findViewById(R.id.add_bill);
            add_bill.setVisibility(View.VISIBLE);
            add_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is the one onActivityResult checks; the add screen gets the
                    // request id under "id".
                    startActivityForResult(new Intent(getApplicationContext(), addScreen).putExtra("id", model.getId()), 1);
                }
            });
        }

        // The first load runs on every creation, including a re-creation after a configuration
        // change.
        new BillListTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add screens finish without a result, so the list reloads whenever one returns.
        if (requestCode == 1) {
            // Each reload is a fresh BillListTask with its own progress dialog.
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
            pdlg = new ProgressDialog(BillsActivity.this);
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
                // Prefixing "" sends the id as a string whatever its type.
                json.put("request_id", "" + model.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + endpoint;
            String data = "" + json.toString();
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Logs the raw reply before parsing, including the "" of a failed request.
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
                    // Clearing first makes a reload replace the rows: two bills reloaded after one
                    // more is added give three rows, not five.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(parse(jsonArray.getJSONObject(i)));
                    }
                    // Without this the ListView keeps the old row count.
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    // The list and the empty-state view are shown one at a time.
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
            // position comes from the ListView and stays within list.size().
            return row(list.get(position));
        }
    }
}
