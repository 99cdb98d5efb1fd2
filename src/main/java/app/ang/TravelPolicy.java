/*
 * Lists travel policies fetched from the server and opens a detail screen for the chosen one.
 * onCreate shows a no-connection panel when offline, wires the try-again button to the wireless
 * settings, and always starts GetTravelPolicyTask. The task posts stored session values to
 * travel_policy_list. onPostExecute then either fills the shared list and attaches
 * TravelListAdapter, or shows the server's message in the no-data panel. Each row's view-details
 * button passes its TravelPolicyModel to TravelPolicyDetails.
 */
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

import app.ang.Models.TravelPolicyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelPolicy extends AppCompatActivity {

    ListView listView;
    /**
     * Only onPostExecute fills this list, and the adapter reads rows from it by position.
     */
    ArrayList<TravelPolicyModel> list = new ArrayList<>();

    FrameLayout inc_layout_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_policy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = (ListView) findViewById(R.id.listview);

        inc_layout_no_data  = (FrameLayout) findViewById(R.id.inc_layout_no_data);

        // Being offline only swaps the visible panel; the request below is still started.
        if(!CheckConnection.isNetworkConnected(getApplicationContext()))
        {
            listView.setVisibility(View.GONE);
            ((FrameLayout)findViewById(R.id.inc_layout_no_connection)).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again opens the system wireless settings and does not retry the request.
                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        new GetTravelPolicyTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();

        return true;
    }

    /**
     * getItem returns null and getItemId returns 0, so rows are reached only through list.
     */
    class TravelListAdapter extends BaseAdapter {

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


            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row view is inflated on every call, and convertView is not reused.
            View item  =inflater.inflate(R.layout.travel_policy_item, null);
            TextView textView = (TextView) item.findViewById(R.id.textView);
            TextView textView2 = (TextView) item.findViewById(R.id.textView2);
            // The model is final so the click listener below keeps this row's model.
            final TravelPolicyModel model = list.get(position);
            textView.setText("Subject : " + model.getPolicy_subject());
            textView2.setText("Effective from " + model.getEffective_date());
            item.findViewById(R.id.view_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model travels as an extra, which TravelPolicyDetails reads back with
                    // getSerializableExtra.
                    startActivity(new Intent(getApplicationContext(), TravelPolicyDetails.class)
                            .putExtra("item", model));
                }
            });
            return item;
        }
    }

    class GetTravelPolicyTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(TravelPolicy.this);
            pdlg.setMessage("Please wait...");
            // Unlike the detail screens, this dialog stays cancelable, so Back can close it while
            // the request runs.
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = "error";
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                obj.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "travel_policy_list";
            String data = "" + obj.toString();
            HttpManager httpManager = new HttpManager();
            ret = httpManager.makeHttpRequest(url, data, getApplicationContext());
            return ret;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);

            // Back or rotation may have destroyed this activity meanwhile; its dialog and list are
            // then gone, so nothing is shown.
            if (isDestroyed()) {
                return;
            }
            pdlg.dismiss();
            try {

                JSONObject jsonObject = new JSONObject(result);

                // A missing or non-integer "success" throws a JSONException, which is caught
                // below.
                if(jsonObject.getInt("success") == 1)
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("policy_list");
                    // A policy_list of three objects adds three models, and each object needs
                    // policy_id, policy_subject and effective_date strings.
                    for (int i = 0; i< jsonArray.length(); i++)
                    {
                        JSONObject policy = jsonArray.getJSONObject(i);
                        TravelPolicyModel model = new TravelPolicyModel();
                        model.setPolicy_id(policy.getString("policy_id"));
                        model.setPolicy_subject(policy.getString("policy_subject"));
                        model.setEffective_date(policy.getString("effective_date"));
                        // Rows are appended and the list is never cleared, which holds up because
                        // the task runs once per onCreate.
                        list.add(model);
                    }
                    // The adapter is attached only after every row is parsed, so a parse error
                    // partway through leaves the list unshown.
                    listView.setAdapter(new TravelListAdapter());
                }
                else
                {
                    // Any success value other than 1 hides the list and shows the server's
                    // "message" in the no-data panel.
                    listView.setVisibility(View.GONE);
                    inc_layout_no_data.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.data_not_found_msg)).setText(jsonObject.getString("message"));
                }


            } catch (JSONException e) {
                // On malformed JSON the dialog is already gone, the list stays empty and no
                // message appears.
                e.printStackTrace();
            }

        }
    }
}
