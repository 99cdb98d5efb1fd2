/*
 * Lets an employee file a leave request by picking a From and To date, choosing a leave type
 * fetched from the server and typing a remark, then confirming in a popup before the request is
 * sent in the background. The two calendars hold the picked dates while the two date fields show
 * them as text, and Validate reads both. The leave-type list is requested in onCreate with Volley,
 * so the spinner stays empty until that response arrives. Submission runs through Validate,
 * ShowConfirmPopup and SendData in that order, and a successful reply clears the form and opens
 * the history screen.
 */
package app.ang;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequest extends AppCompatActivity {
    Spinner spinner;
    EditText edtInput;
    EditText From_date, To_date;
    TextView submit;
    /**
     * Both calendars start at the moment the activity is built and keep that time of day, because
     * the pickers only change year, month and day; Validate depends on this.
     */
    Calendar myCalendarTo = Calendar.getInstance();
    Calendar myCalendarFrom = Calendar.getInstance();
    /**
     * Backs the spinner adapter; filled only from the leave_types response.
     */
    ArrayList<String> LeaveTypes;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_leave_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        From_date = findViewById(R.id.from);
        // With no input type no keyboard appears, so the date fields change only through the
        // picker listeners that call updateLabel_From and updateLabel_To.
        From_date.setInputType(InputType.TYPE_NULL);
        To_date = findViewById(R.id.to);
        To_date.setInputType(InputType.TYPE_NULL);
        spinner = findViewById(R.id.spinner);
        edtInput = findViewById(R.id.edtInput);
        submit = findViewById(R.id.submit);

        SnacBarConnection snacBarConnection = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
        LeaveTypes = new ArrayList<>();
        // Sent once per activity creation; the spinner stays empty until the response sets its
        // adapter.
        loadSpinnerData(Constants.BASEURL + "leave_types");

        findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ViewHistory.class);
                startActivity(intent);
            }
        });

        // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored without
        // adjustment.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarFrom.set(Calendar.YEAR, year);
                myCalendarFrom.set(Calendar.MONTH, monthOfYear);
                myCalendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel_From();
            }

        };


        final DatePickerDialog.OnDateSetListener dateto = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendarTo.set(Calendar.YEAR, year);
                myCalendarTo.set(Calendar.MONTH, monthOfYear);
                myCalendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel_To();
            }

        };

        From_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveRequest.this, date, myCalendarFrom.get(Calendar.YEAR), myCalendarFrom
                        .get(Calendar.MONTH), myCalendarFrom.get(Calendar.DAY_OF_MONTH));
                // The minimum date is the current moment, so past days cannot be picked. Validate,
                // not the picker, refuses a To date before the From date.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                System.out.print(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        To_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveRequest.this, dateto, myCalendarTo.get(Calendar.YEAR), myCalendarTo
                        .get(Calendar.MONTH), myCalendarTo.get(Calendar.DAY_OF_MONTH));
                // Same lower bound as the From picker, so neither date can be earlier than today.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation popup opens only after every check in Validate passes.
                if (Validate()) {
                    ShowConfirmPopup();
                }
            }
        });
        SnacBarConnection Snac = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Finishing the activity returns to whatever screen started it.
        finish();
        return true;
    }

    private void updateLabel_From() {

        // For day 5 and month index 2 this gives "05/03/" followed by the two-digit year; the same
        // pattern is used for the To label.
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        From_date.setText(sdf.format(myCalendarFrom.getTime()));
    }

    private void updateLabel_To() {

        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        To_date.setText(sdf.format(myCalendarTo.getTime()));
    }

    /**
     * Checks run in a fixed order and only the first failing one shows a toast, so an empty From
     * date is reported before any other problem.
     */
    public Boolean Validate() {
        if (From_date.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select From Date", Toast.LENGTH_SHORT).show();
            return false;
        } else if (To_date.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select To Date", Toast.LENGTH_SHORT).show();
            return false;
        } else if (myCalendarTo.before(myCalendarFrom) && !To_date.getText().toString().equals(From_date.getText().toString())) {
            Toast.makeText(getApplicationContext(), "To Date cannot be before From Date", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(getApplicationContext(), "Please select Leave Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtInput.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * The popup view comes from leave_request_popup; its yes and no buttons both cancel the
     * dialog, and only yes starts the upload.
     */
    private void ShowConfirmPopup() {
        AlertDialog.Builder myDialog = new AlertDialog.Builder(LeaveRequest.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.leave_request_popup, null);
        myDialog.setView(dialogView);
        final AlertDialog alertDialog = myDialog.create();
        alertDialog.show();

        dialogView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.cancel();
                try {
                    // The argument order (from, to, type, remark) must match the indexes read in
                    // SendData.doInBackground.
                    new SendData().execute(From_date.getText().toString(), To_date.getText().toString(), spinner.getSelectedItem().toString(), edtInput.getText().toString());
                } catch (NullPointerException e) {
                }
            }
        });
        dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    private void loadSpinnerData(String url) {
        RequestQueue requestQueue = null;
        // A new Volley queue is created for this single request.
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // Sends token_id and emp_id as POST form fields and expects JSON with an integer success
        // and a string array list.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.v("RESP", response);
                            // When success is not 1, no entries are added, but the adapter is
                            // still set below with whatever LeaveTypes already holds.
                            if (obj.getInt("success") == 1) {
                                JSONArray types = obj.getJSONArray("list");
                                // Entries are appended to LeaveTypes without clearing it first.
                                // This relies on the list being loaded only once, from onCreate.
                                for (int i = 0; i < types.length(); i++) {
                                    String type = types.getString(i);
                                    LeaveTypes.add(type);
                                }

                            }
                            // Runs on the main thread in the Volley callback, so the spinner can
                            // be updated directly.
                            spinner.setAdapter(new ArrayAdapter<>(LeaveRequest.this, android.R.layout.simple_spinner_dropdown_item, LeaveTypes));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // Missing preferences are sent as empty strings instead of leaving the keys out.
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                Map<String, String> params = new HashMap<String, String>();
                params.put("token_id", pref.getString(Constants.TOKEN_ID, ""));
                params.put("emp_id", pref.getString(Constants.EMP_ID, ""));


                return params;
            }
        };
        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Shows a progress dialog, posts the request as a JSON body from a background thread, and
     * handles the JSON reply on the main thread.
     */
    class SendData extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(LeaveRequest.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Credentials and device info come from the same preferences that loadSpinnerData
            // uses, while the four leave fields come from the execute arguments.
            JSONObject jo = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                jo.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                jo.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                jo.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                jo.put("leave_from", params[0]);
                jo.put("leave_to", params[1]);
                jo.put("leave_type", params[2]);
                jo.put("leave_remarks", params[3]);
                // If a put throws, the exception is only printed, and the request is still sent
                // with whatever keys were added before it.
                Log.v("paramsf", params[0].toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "leave_request";
            String data = "" + jo.toString();

            Log.d("data", "" + data);
            HttpManager hm = new HttpManager();
            // The string returned by HttpManager.makeHttpRequest becomes the result passed to
            // onPostExecute.
            return hm.makeHttpRequest(url, data, getApplicationContext());

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("resultEnd", ">>" + result);
            // The progress dialog is dismissed before parsing, so it closes even when the reply is
            // not valid JSON.
            pdlg.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                // The message is checked before success, so an "Access Denied." reply opens
                // AccessDeniedActivity with the server's reason whatever its success value.
                if (message.equals("Access Denied.")) {
                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jsonObject.getString("reason"));
                    startActivity(intent);
                } else {
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Only the text fields are cleared; the spinner selection and both
                        // calendars keep their values, but the empty labels make Validate ask for
                        // both dates again.
                        From_date.setText("");
                        To_date.setText("");
                        edtInput.setText("");
                        Intent intent = new Intent(getApplicationContext(), ViewHistory.class);
                        startActivity(intent);
                    } else {
                        // Any success value other than 1 shows the server's message and leaves the
                        // form unchanged so it can be sent again.
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
