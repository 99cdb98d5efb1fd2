/*
 * Shows a form for an outstation settlement bill and uploads it, tied to the request id passed in
 * the intent extra "id". At start it sends two requests that may both set the nature_expense
 * spinner: a Volley POST to outstation_expense_types, and a GetNatureOfExpenseTask post to
 * nature_of_expense. The second one fills the parallel lists ExpenseId and ExpenceName. The date
 * picker writes into the shared calendar and the bill_date view, and onActivityResult stores the
 * picked image in uploadFile. On submit the fields are checked in order, then AddBillsTask sends a
 * multipart form with the optional compressed image, and a reply with success 1 closes the screen.
 */
package app.ang;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSettlement extends AppCompatActivity {
    /**
     * Shows the picked date; submit reads its text, and empty text stops the submit.
     */
    TextView bill_date;
    /**
     * Holds the last picked date, starting at the current time, so the picker reopens where the
     * user left it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Parallel to ExpenceName: index i holds the id of name i, and submit picks the id by spinner
     * position.
     */
    ArrayList<String> ExpenseId = new ArrayList<String>();
    ArrayList<String> ExpenceName = new ArrayList<String>();
    /**
     * Names from outstation_expense_types, created in onCreate before the request that appends to
     * it.
     */
    ArrayList<String> ExpenceType;
    Spinner nature_expense;
    /**
     * Parallel to CityName: index i is the id of city i, both filled by GetCityTask.
     */
    ArrayList<String> CityId = new ArrayList<String>();
    ArrayList<String> CityName = new ArrayList<String>();

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear is zero-based, as Calendar.MONTH expects. "dd MMM yyyy" with Locale.US gives
        // a two-digit day, an English month abbreviation and a four-digit year, whatever the
        // device language.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            bill_date.setText(dateFormat.format(calendar.getTime()));
        }
    };

    /**
     * Request code matched in onActivityResult to recognise the image pick.
     */
    public static final int PICK_IMAGE = 1;
    /**
     * Null until an image is picked; only a non-null value adds an attachment to the upload.
     */
    File uploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_settlement_form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));

        nature_expense = (Spinner) findViewById(R.id.nature_expense);
        ExpenceType = new ArrayList<String>();
        String url = Constants.BASEURL + "outstation_expense_types";
        loadSpinnerData(url);
        // On success this task replaces the spinner adapter with ExpenceName, so spinner positions
        // then index ExpenseId.
        new GetNatureOfExpenseTask().execute();

        bill_date = (TextView) findViewById(R.id.bill_date);
        bill_date.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens at the calendar's current fields, so reopening starts at the last chosen
                // date.
                new DatePickerDialog(AddSettlement.this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        findViewById(R.id.attach_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                // The chooser wraps the gallery pick, and its result comes back to
                // onActivityResult under PICK_IMAGE.
                Intent chooserIntent = Intent.createChooser(pickIntent, "Select Image");

                startActivityForResult(chooserIntent, PICK_IMAGE);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the views at click time; this local shadows the bill_date
                // field.
                String bill_date = ((TextView) findViewById(R.id.bill_date)).getText().toString();
                String bill_amount = ((EditText) findViewById(R.id.bill_amount)).getText().toString();
                String place = ((EditText) findViewById(R.id.city)).getText().toString();
                String remarks = ((EditText) findViewById(R.id.remarks)).getText().toString();

                // Checks run in order, and the first empty field shows its toast and stops. Amount
                // text is not parsed, so any non-empty text passes.
                if (bill_date.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Bill Date", Toast.LENGTH_SHORT).show();
                } else if (bill_amount.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Bill Amount", Toast.LENGTH_SHORT).show();
                } else if (place.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Place", Toast.LENGTH_SHORT).show();
                } else if (ExpenseId.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select Nature of Expense", Toast.LENGTH_SHORT).show();
                } else {
                    // Argument order must match params[0..4] in AddBillsTask: date, amount,
                    // expense id, place, remarks.
                    new AddBillsTask().execute(bill_date, bill_amount, ExpenseId.get(nature_expense.getSelectedItemPosition()), place, remarks);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no image URI, leaves any earlier attachment and its label
        // unchanged.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // getPath never returns null; a failed lookup comes back as "Not found".
                String selectedImagePath = getPath(data.getData());
                Log.d("Picture Path", selectedImagePath);

                if (!selectedImagePath.equals("Not found")) {
                    uploadFile = new File(selectedImagePath);

                    // The label is the last path segment: "/x/y/bill.jpg" splits to ["", "x", "y",
                    // "bill.jpg"], and index length - 1 = 3 gives "bill.jpg".
                    String[] filePathNamesplit = selectedImagePath.split("/");
                    int length = filePathNamesplit.length;
                    String filename = filePathNamesplit[length - 1];
                    ((TextView) findViewById(R.id.attach_image)).setText("" + filename);
                }
            }
        }
    }

    /**
     * Returns "Not found" when the query gives no cursor, no row, no DATA column or a null DATA
     * value. The cursor is closed whenever one was returned.
     */
    public String getPath(Uri uri) {
        // look up the file path of the picked image in the media store
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the column is absent, which is mapped to null here.
                int column_index = cursor.getColumnIndex(projection[0]);
                path = column_index < 0 ? null : cursor.getString(column_index);
            }
            cursor.close();
        }
        return path == null ? "Not found" : path;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen on the toolbar up arrow and reports the event as handled.
        finish();
        return true;
    }

    /**
     * Adds the strings of the reply's "list" array to ExpenceType and binds them to
     * nature_expense while ExpenseId is empty, so a nature_of_expense list that came first keeps
     * the spinner paired with ExpenseId. Items are appended without clearing, so a second call
     * would repeat entries. The adapter is set even when success is not 1, which leaves whatever
     * the list already held.
     */
    private void loadSpinnerData(String url) {

        // Each call builds its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    Log.v("RESP", response);
                    // A missing "success" key throws JSONException, which skips the adapter step
                    // below.
                    if (obj.getInt("success") == 1) {
                        JSONArray types = obj.getJSONArray("list");
                        for (int i = 0; i < types.length(); i++) {
                            String name = types.getString(i);
                            ExpenceType.add(name);
                        }
                    }
                    if (ExpenseId.isEmpty()) {
                        nature_expense.setAdapter(new ArrayAdapter(AddSettlement.this, android.R.layout.simple_spinner_dropdown_item, ExpenceType));
                    }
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
                // Volley calls this when it builds the POST body, so the stored token and employee
                // id are read at send time; missing preferences give empty strings.
                SharedPreferences prefs = getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("token_id", prefs.getString(Constants.TOKEN_ID, ""));
                params.put("emp_id", prefs.getString(Constants.EMP_ID, ""));

                return params;
            }
        };

        // Timeout is 30 * 1000 = 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Posts the token, employee id and device info as JSON to nature_of_expense, then fills
     * ExpenseId and ExpenceName in reply order and binds the names to the spinner.
     */
    class GetNatureOfExpenseTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(AddSettlement.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Any JSONException while building the body is only logged, and the request still goes
            // out with whatever keys were set.
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences prefs = AddSettlement.this.getSharedPreferences(Constants.PREF,
                        Context.MODE_PRIVATE);
                obj.put("token_id", "" + prefs.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + prefs.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + prefs.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String url = Constants.BASEURL + "nature_of_expense";

            String json = "" + obj.toString();

            HttpManager httpManager = new HttpManager();
            String result = httpManager.makeHttpRequest(url, json, AddSettlement.this.getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Log.d("result", ">>" + str);

            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // parsed.
            pdlg.dismiss();
            try {
                JSONObject obj = new JSONObject(str);

                if (obj.getInt("success") == 1) {
                    JSONArray ExpenseListArray = obj.getJSONArray("expense_list");
                    // Both lists are cleared first so they mirror this reply exactly and stay
                    // index-aligned.
                    ExpenseId.clear();
                    ExpenceName.clear();
                    for (int i = 0; i < ExpenseListArray.length(); i++) {
                        JSONObject ExpenseList = ExpenseListArray
                                .getJSONObject(i);
                        ExpenseId.add("" + ExpenseList.getString("expense_id"));
                        ExpenceName.add("" + ExpenseList.getString("expense_name"));
                    }
                    // simple_spinner_item lays out the closed spinner, and the dropdown resource
                    // lays out the open list.
                    ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(AddSettlement.this, android.R.layout.simple_spinner_item, ExpenceName);
                    itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    nature_expense.setAdapter(itemsAdapter);
                } else {
                    // When success is not 1 the server's message is shown and both lists keep
                    // their earlier contents.
                    Toast.makeText(getApplicationContext(), "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the same token, employee and device body to city_list and refills CityId and CityName
     * in reply order.
     */
    class GetCityTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(AddSettlement.this);
            pdlg.setMessage("Please wait...");
            // Not cancelable, so the back key cannot dismiss the dialog while the request runs.
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject obj = new JSONObject();
            try {
                SharedPreferences prefs = AddSettlement.this.getSharedPreferences(Constants.PREF,
                        Context.MODE_PRIVATE);
                obj.put("token_id", "" + prefs.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + prefs.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + prefs.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String url = Constants.BASEURL + "city_list";

            String json = "" + obj.toString();

            HttpManager httpManager = new HttpManager();
            String result = httpManager.makeHttpRequest(url, json, AddSettlement.this.getApplicationContext());
            return result;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Log.d("result", ">>" + str);

            pdlg.dismiss();
            try {
                JSONObject obj = new JSONObject(str);

                if (obj.getInt("success") == 1) {
                    JSONArray cityListArray = obj.getJSONArray("city_list");
                    // Cleared together so the two lists stay index-aligned with the reply.
                    CityId.clear();
                    CityName.clear();

                    for (int i = 0; i < cityListArray.length(); i++) {
                        JSONObject cityList = cityListArray
                                .getJSONObject(i);
                        CityId.add("" + cityList.getString("city_id"));
                        CityName.add("" + cityList.getString("city_name"));
                    }

                    ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(AddSettlement.this, android.R.layout.simple_spinner_item, CityName);
                    itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                } else {
                    Toast.makeText(getApplicationContext(), "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads one bill as a multipart form; params must be date, amount, expense id, place and
     * remarks, in that order.
     */
    class AddBillsTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(AddSettlement.this);
            pdlg.setMessage("Please wait...");
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                String url = Constants.BASEURL + "add_settle_bill";

                MultipartUtility multipart;
                // Fields are collected on this object, and finish() sends the request and returns
                // the reply text.
                multipart = new MultipartUtility(url, "UTF-8");

                multipart.addHeaderField("Content-Type", "application/x-www-form-urlencoded");


                SharedPreferences prefs = AddSettlement.this.getSharedPreferences(Constants.PREF,
                        Context.MODE_PRIVATE);

                multipart.addFormField("token_id", prefs.getString(Constants.TOKEN_ID, ""));
                multipart.addFormField("emp_id", prefs.getString(Constants.EMP_ID, ""));

                // Ties the bill to the request whose id was passed in the "id" extra when this
                // activity was started.
                multipart.addFormField("request_id", getIntent().getStringExtra("id"));
                multipart.addFormField("bill_date", params[0]);
                multipart.addFormField("bill_amount", params[1]);
                multipart.addFormField("bill_type", params[2]);
                multipart.addFormField("bill_place", params[3]);
                multipart.addFormField("bill_remarks", params[4]);

                // The attachment is optional. The compressed copy is sent; uploadFile stays the
                // picked file, so a later submit compresses the original again.
                if (uploadFile != null) {

                    // Compressor writes a compressed copy of the picked image, and that copy is
                    // the part that gets uploaded.
                    File compressed = new Compressor(AddSettlement.this).compressToFile(uploadFile);
                    multipart.addFilePart("bill_attachment", compressed);
                }

                String response = multipart.finish();
                return response;

            } catch (IOException ex) {
                System.err.println(ex);
            }
            // On an IOException the empty string fails to parse in onPostExecute, so a "Something
            // went wrong!" toast shows and the form stays open.
            return "";
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Log.d("result", ">>" + str);

            pdlg.dismiss();
            try {
                JSONObject obj = new JSONObject(str);

                // Success closes the form after a toast; any other value shows the server message
                // and keeps the form open so the user can submit again.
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
