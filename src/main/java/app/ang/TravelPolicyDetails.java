/*
 * Shows one travel policy. The subject and effective date come straight from the TravelPolicyModel
 * passed as the "item" extra, and GetTravelPolicyDetailsTask fetches the full policy text. The
 * task posts stored session values plus the policy id to travel_policy_details. It then writes
 * policy_text into the description view on success, or shows the server message as a toast
 * otherwise.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ang.Models.TravelPolicyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelPolicyDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_policy_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The "item" extra is required; without it, item is null and the next line throws.
        TravelPolicyModel item = (TravelPolicyModel) getIntent().getSerializableExtra("item");

        ((TextView)findViewById(R.id.textView)).setText("Subject : " + item.getPolicy_subject());
        ((TextView)findViewById(R.id.textView2)).setText("Effective from " + item.getEffective_date());

        // The policy id is the task's only parameter and arrives as params[0].
        new GetTravelPolicyDetailsTask().execute(item.getPolicy_id());
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();

        return true;
    }

    class GetTravelPolicyDetailsTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(TravelPolicyDetails.this);
            pdlg.setMessage("Please wait...");
            // The dialog blocks input until onPostExecute dismisses it.
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = "error";
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // Missing preferences are sent as empty strings.
                obj.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // If params[0] is null, JSONObject.put removes the key, so no policy_id is sent.
                obj.put("policy_id", params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "travel_policy_details";
            String data = "" + obj.toString();
            HttpManager httpManager = new HttpManager();
            // This request runs on the background thread.
            ret = httpManager.makeHttpRequest(url, data, getApplicationContext());
            return ret;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before parsing, so it closes alike on success, on a server
            // error and on malformed JSON.
            pdlg.dismiss();
            try {

                JSONObject jsonObject = new JSONObject(result);

                // success must be 1; a missing key throws a JSONException and leaves the
                // description unchanged.
                if(jsonObject.getInt("success") == 1)
                {
                    // policy_details must be an object holding a policy_text string, or the
                    // JSONException path is taken.
                    JSONObject details = jsonObject.getJSONObject("policy_details");

                    ((TextView)findViewById(R.id.description)).setText(details.getString("policy_text"));
                }
                else {

                    // Any other success value shows the server's message as a short toast.
                    Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }



            } catch (JSONException e) {
                // A malformed response leaves only the subject and date on screen.
                e.printStackTrace();
            }

        }
    }
}
