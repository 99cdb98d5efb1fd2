/*
 * Shows a form for a local conveyance bill and uploads it for the request id passed in the intent
 * extra "id". onCreate fills the conveyance_mode spinner from a Volley POST to
 * local_conveyance_types. onActivityResult stores a picked image in uploadFile. On submit, a real
 * mode and a non-empty amount are required; the remarks are kept in the Remarks field.
 * AddBillsTask then posts a multipart form to add_local_settle_bill, and a reply with success 1
 * closes the screen.
 */
package app.ang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ang.constant.SnacBarConnection;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSettlementLocal extends AppCompatActivity {
    /**
     * Mode names from the server; the spinner shows this list itself, so the selected string is
     * sent as bill_type.
     */
    ArrayList<String> ExpenceType;
    Spinner conveyance_mode, nature_expense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_settlement_form_local);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        conveyance_mode = (Spinner) findViewById(R.id.conveyance_mode);
        // Created before loadSpinnerData so the reply has a list to append to.
        ExpenceType = new ArrayList<String>();
        new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
        String url = Constants.BASEURL + "local_conveyance_types";
        loadSpinnerData(url);

        findViewById(R.id.attach_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(pickIntent, "Select Image");
                startActivityForResult(chooserIntent, PICK_IMAGE);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at click time; getSelectedItem gives null when the adapter is empty or not
                // yet set.
                Object selectedMode = ((Spinner) findViewById(R.id.conveyance_mode)).getSelectedItem();
                // An empty mode list (nothing selected) counts as no choice made, like the placeholder.
                String conveyance_mode = selectedMode == null ? "Preferred Travel Mode" : selectedMode.toString();
                String bill_amount = ((EditText) findViewById(R.id.bill_amount)).getText().toString();
                EditText remarksEdittext = findViewById(R.id.remarks);
                Remarks = remarksEdittext.getText().toString();
                // The placeholder text is refused, so a server mode with exactly this name could
                // not be submitted.
                if (conveyance_mode.equals("Preferred Travel Mode")) {
                    Toast.makeText(getApplicationContext(), "Please select Preferred Travel Mode", Toast.LENGTH_SHORT).show();
                } else if (bill_amount.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter bill amount", Toast.LENGTH_SHORT).show();
                } else {
                    // Argument order must match params[0..2] in AddBillsTask: amount, mode,
                    // remarks.
                    new AddBillsTask().execute(bill_amount, conveyance_mode, Remarks);
                }
            }
        });
    }

    /**
     * Request code matched in onActivityResult to recognise the image pick.
     */
    public static final int PICK_IMAGE = 1;
    /**
     * Null until an image is picked; only a non-null value adds an attachment.
     */
    File uploadFile;

    /**
     * Overwritten from the remarks box on every submit click, valid or not.
     */
    String Remarks = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // getPath catches any exception from the lookup, so a URI that cannot be queried
                // gives "Not found" and leaves the earlier attachment unchanged.
                String selectedImagePath = getPath(data.getData());

                if (!selectedImagePath.equals("Not found")) {
                    uploadFile = new File(selectedImagePath);

                    // The label is the part after the last '/': "/x/y/bill.jpg" gives "bill.jpg".
                    String[] filePathNamesplit = selectedImagePath.split("/");
                    int length = filePathNamesplit.length;
                    String filename = filePathNamesplit[length - 1];
                    ((TextView) findViewById(R.id.attach_image)).setText("" + filename);
                }
            }
        }
    }

    /**
     * Returns the MediaStore DATA path, or "Not found" when the query gives no row or a null
     * value or throws. Exceptions are swallowed here.
     */
    public String getPath(Uri uri) {
        String result = "Not found";
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                String path = null;
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                        // absent, and the outer catch turns that into "Not found".
                        int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                        path = cursor.getString(column_index);
                    }
                } finally {
                    // The finally block closes the cursor even when reading the row throws.
                    cursor.close();
                }
                result = path;
            }
            // Without a row, path stays null, which maps to "Not found".
            if (result == null) {
                result = "Not found";
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Closes this screen on the toolbar up arrow and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void loadSpinnerData(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.v("RESP", response);
                    // A missing "success" key throws JSONException, which skips binding the
                    // adapter.
                    if (obj.getInt("success") == 1) {
                        JSONArray types = obj.getJSONArray("list");
                        for (int i = 0; i < types.length(); i++) {
                            String name = types.getString(i);
                            ExpenceType.add(name);
                        }
                    }
                    // The adapter is set even when success is not 1, and names are appended
                    // without clearing, so the spinner shows whatever the list holds.
                    conveyance_mode.setAdapter(new ArrayAdapter(AddSettlementLocal.this, android.R.layout.simple_spinner_dropdown_item, ExpenceType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                SharedPreferences prefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("token_id", prefs.getString(Constants.TOKEN_ID, ""));
                params.put("emp_id", prefs.getString(Constants.EMP_ID, ""));
                // Same "id" extra that the upload sends as request_id.
                params.put("req_id", getIntent().getStringExtra("id"));

                return params;
            }
        };

        // Timeout is 30 * 1000 = 30000 ms, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Uploads one local bill as a multipart form; params must be amount, mode and remarks, in that
     * order.
     */
    class AddBillsTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(AddSettlementLocal.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String url = Constants.BASEURL + "add_local_settle_bill";
                MultipartUtility multipart;
                // Fields are collected on this object, and finish() sends the request and returns
                // the reply text.
                multipart = new MultipartUtility(url, "UTF-8");
                multipart.addHeaderField("Content-Type", "application/x-www-form-urlencoded");
                SharedPreferences prefs = AddSettlementLocal.this.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                multipart.addFormField("token_id", prefs.getString(Constants.TOKEN_ID, ""));
                multipart.addFormField("emp_id", prefs.getString(Constants.EMP_ID, ""));
                multipart.addFormField("request_id", getIntent().getStringExtra("id"));
                multipart.addFormField("bill_amount", params[0]);
                multipart.addFormField("bill_type", params[1]);
                multipart.addFormField("bill_remarks", params[2]);

                Log.d("resultIMG1", ">>" + prefs.getString(Constants.EMP_ID, "") + " " + getIntent().getStringExtra("id") + " " + params[0] + " " + params[1] + " " + params[2]);

                // A compressed copy of uploadFile goes out under the part name
                // local_bill_attachment.
                if (uploadFile != null) {
                    File compressed = new Compressor(AddSettlementLocal.this).compressToFile(uploadFile);
                    multipart.addFilePart("local_bill_attachment", compressed);
                }
                String response = multipart.finish();
                return response;

            } catch (Exception ex) {

                // Any exception, not only I/O, becomes an empty reply. Parsing then fails in
                // onPostExecute, a "Something went wrong!" toast shows and the form stays open.
                System.err.println(ex);
                return "";
            }
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            Log.d("resultIMG", ">>" + str);

            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // parsed.
            pdlg.dismiss();
            try {
                JSONObject obj = new JSONObject(str);
                // Success closes the form after a toast; any other value shows the server message
                // and keeps the form open for another try.
                if (obj.getInt("success") == 1) {
                    Toast.makeText(getApplicationContext(), "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
