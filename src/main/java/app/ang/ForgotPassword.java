/*
 * Takes an employee id and posts it to "forgot_password" with no login token, then toasts the
 * server's message whatever the outcome.
 */
package app.ang;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from Login. Sends the employee id to "forgot_password"; the server resets the password and
 * its message is shown. Success 1 closes the screen.
 */
public class ForgotPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read as typed; only a completely empty field is refused.
                String EmpId = ((EditText) findViewById(R.id.emp_id)).getText().toString();
                if (EmpId.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Employee Id ", Toast.LENGTH_SHORT).show();
                } else {
                    // The id becomes params[0] in doInBackground.
                    new ForgotPasswordTask().execute(EmpId);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    class ForgotPasswordTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(ForgotPassword.this);
            pdlg.setMessage("Please wait...");
            // Back can cancel the dialog, which hides it without stopping the request.
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                // The typed id travels under the key emp_code.
                obj.put("emp_code", params[0] + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "forgot_password";
            String data = obj.toString() + "";
            // Returns "" on an I/O failure, which the parse in onPostExecute rejects.
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so it closes even when the reply is bad.
            pdlg.dismiss();
            try {
                // A reply that is not JSON, such as "", or one that lacks "message" ends in the
                // catch with no toast.
                JSONObject jobjects = new JSONObject(result);
                Toast.makeText(getApplicationContext(), "" + jobjects.getString("message"), Toast.LENGTH_SHORT).show();
                // The message is toasted before success is read, so failures are shown too and
                // leave the screen open.
                if (jobjects.getInt("success") == 1) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
