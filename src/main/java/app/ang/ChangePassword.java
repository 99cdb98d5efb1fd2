/*
 * Validates the three password fields on the device, then sends the old and new passwords with the
 * login's auth fields through ChangePasswordTask. No request is made until every check passes. A
 * reply whose message is "Access Denied." opens AccessDeniedActivity with the reason, and any
 * other message is toasted.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Opened from HelpDesk. Checks the three fields, then posts the old and new password to
 * "change_password". The server's message is shown; success 1 closes the screen.
 */
public class ChangePassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read unchanged, so a password made only of spaces counts as entered.
                String OldPassword = ((EditText) findViewById(R.id.old_password)).getText().toString();
                String NewPassword = ((EditText) findViewById(R.id.new_password)).getText().toString();
                String ConfirmPassword = ((EditText) findViewById(R.id.confirm_password)).getText().toString();

                // One toast per tap, checked top to bottom.
                if (OldPassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter old password", Toast.LENGTH_SHORT).show();
                } else if (NewPassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter new password", Toast.LENGTH_SHORT).show();
                } else if (ConfirmPassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter confirm password", Toast.LENGTH_SHORT).show();
                } else if (!NewPassword.equals(ConfirmPassword)) {
                    // The comparison is exact and case-sensitive: new "abc" with confirm "ABC"
                    // gets this message and nothing is sent.
                    Toast.makeText(getApplicationContext(), "Password does not match", Toast.LENGTH_SHORT).show();
                } else {
                    // The order matters, because doInBackground reads params[0] as the old
                    // password and params[1] as the new one.
                    new ChangePasswordTask().execute(OldPassword, NewPassword);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * params are the old password, then the new one.
     */
    class ChangePasswordTask extends AsyncTask<String, Void, String> {
        /**
         * Shown in onPreExecute and dismissed first thing in onPostExecute.
         */
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(ChangePassword.this);
            pdlg.setMessage("Please wait...");
            // Back can cancel the dialog, but that only closes it; the request still runs and its
            // reply is still handled.
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json = new JSONObject();
            try {
                SharedPreferences sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // A missing prefs key sends an empty string.
                json.put("token_id", "" + sp.getString(Constants.TOKEN_ID, ""));
                json.put("emp_id", "" + sp.getString(Constants.EMP_ID, ""));
                json.put("device_info", "" + sp.getString(Constants.DEVICE_INFO_DEVICE, ""));
                json.put("old_password", params[0]);
                json.put("new_password", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "change_password";
            String data = "" + json.toString();
            // On an I/O failure this returns "", which makes the JSON parse below throw.
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so it closes even on a bad reply.
            pdlg.dismiss();
            try {
                // A reply that is not JSON or lacks a key ends in the catch with only a stack
                // trace, and the screen stays open.
                JSONObject json = new JSONObject(s);
                if (json.getString("message").equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", json.getString("reason"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    if (json.getInt("success") == 1) {
                        // Only success 1 closes the screen; otherwise the fields keep their text
                        // for another try.
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
