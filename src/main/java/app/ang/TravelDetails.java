/*
 * Loads a server-rendered detail page for one request and shows it as HTML in a WebView. onCreate
 * sets up the toolbar and the WebView, then starts DetailTask. The task shows a blocking progress
 * dialog, posts a JSON body built from stored session values and the "id" extra, and loads the
 * response into the WebView. The "from" extra picks the endpoint.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetails extends AppCompatActivity {

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        webview = (WebView)findViewById(R.id.webview);
        // The layout background shows behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Scripts inside the returned HTML run only because JavaScript is enabled here.
        webview.getSettings().setJavaScriptEnabled(true);
        new DetailTask().execute();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();

        return true;
    }

    class DetailTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(TravelDetails.this);
            pdlg.setMessage("Please wait...");
            // Because the dialog is not cancelable, it stays up until onPostExecute dismisses it.
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String ret = "error";
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // Missing preferences fall back to "", so these keys are sent with empty values.
                obj.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id",   "" + pref.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // The "" + concatenation turns a missing "id" extra into the text "null".
                obj.put("request_id", "" + getIntent().getStringExtra("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "approval_request_details";

            // "MyRequisitionOutstation" selects my_requisition_details, "MyRequisitionLocal"
            // selects local_requisition_details, and any other value keeps
            // approval_request_details; a null "from" extra throws here.
            if(getIntent().getStringExtra("from").equals("MyRequisitionOutstation"))
                url = Constants.BASEURL + "my_requisition_details";
            else if(getIntent().getStringExtra("from").equals("MyRequisitionLocal"))
                url = Constants.BASEURL + "local_requisition_details";

            String data = "" + obj.toString();
            HttpManager httpManager = new HttpManager();
            // This network call runs on the background thread.
            ret = httpManager.makeHttpRequest(url, data, getApplicationContext());
            return ret;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);

            // The dialog closes before the page is loaded, so a failure while loading does not
            // leave it showing.
            pdlg.dismiss();
            try {
                // The response is rendered as HTML with an empty base URL.
                webview.loadDataWithBaseURL("", result, "text/html", "UTF-8", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
