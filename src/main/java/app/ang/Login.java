/*
 * Runs the sign-in screen: it checks that an employee id and a password were typed, then posts
 * them with device details to the "login" endpoint on a background task. On success it stores the
 * returned employee details, token, a login flag and the app's version code in the shared
 * preferences file, then opens Dashboard. On a later start, a stored login flag skips the form and
 * goes straight to Dashboard.
 */
package app.ang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Preferences file under Constants.PREF, shared with other screens. It is read in onCreate for
     * the login flag and written by LoginTask on success.
     */
    SharedPreferences sp;
    /**
     * Version code of the installed package, read in onCreate. It stays 0 if the lookup throws,
     * and is saved as last_version after a successful login.
     */
    int mCurrentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        sp = getSharedPreferences(Constants.PREF, MODE_PRIVATE);

        try {
            mCurrentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // finish() does not return, so the rest of onCreate still runs after Dashboard is started.
        if (sp.getBoolean(Constants.IS_LOGIN, false)) {
            startActivity(new Intent(getApplicationContext(), Dashboard.class));
            finish();
        }

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String EmpId = ((EditText) findViewById(R.id.emp_id)).getText().toString();
                String EmpPassword = ((EditText) findViewById(R.id.emp_pass)).getText().toString();

                // The id is checked before the password, so only one toast shows when both are
                // empty.
                if (EmpId.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Employee Id ", Toast.LENGTH_SHORT).show();
                } else if (EmpPassword.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    // The id and password arrive in doInBackground as params[0] and params[1].
                    new LoginTask().execute(EmpId, EmpPassword);
                }
            }
        });

        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgotPassword.class));
            }
        });

    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the network call in
     * doInBackground, so the dialog is shown and dismissed there.
     */
    class LoginTask extends AsyncTask<String, Void, String> {

        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(Login.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("emp_code", params[0] + "");
                obj.put("emp_pass", params[1] + "");
                // Five Build fields joined by '#', in the order brand, device, manufacturer,
                // model, serial.
                obj.put("device_info", Build.BRAND + "#" + Build.DEVICE + "#" + Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.SERIAL);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "login";
            String data = obj.toString() + "";
            String result = new HttpManager().makeHttpRequest(url, data, Login.this.getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes on success, on a server refusal
            // and on a parse failure alike.
            pdlg.dismiss();
            try {
                // A result that is not JSON, or that lacks success, message or an emp_details
                // field, lands in the catch and shows the generic toast.
                JSONObject jobjects = new JSONObject(result);
                if (jobjects.getInt("success") == 1) {
                    Toast.makeText(getApplicationContext(), "" + jobjects.getString("message"), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = sp.edit();
                    // If any emp_details field is missing, getString throws before commit, so
                    // nothing is saved and IS_LOGIN stays false.
                    JSONObject jobj = jobjects.getJSONObject("emp_details");
                    editor.putString(Constants.EMP_ID, "" + jobj.getString("emp_id"));
                    editor.putString(Constants.EMP_CODE, "" + jobj.getString("emp_code"));
                    editor.putString(Constants.EMP_NAME, "" + jobj.getString("emp_name"));
                    editor.putString(Constants.TOKEN_ID, "" + jobj.getString("token_id"));
                    editor.putBoolean(Constants.IS_LOGIN, true);
                    editor.putInt("last_version", mCurrentVersion);
                    // commit writes synchronously, so Dashboard can read these values as soon as
                    // it starts.
                    editor.commit();
                    Intent intent1 = new Intent(getApplicationContext(), Dashboard.class);
                    intent1.putExtra("type", "splash");
                    startActivity(intent1);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobjects.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
