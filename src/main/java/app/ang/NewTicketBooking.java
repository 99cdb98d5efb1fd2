/*
 * Builds a multi-city ticket request from two sets of form rows: travel legs (from city, to city,
 * departure date and time) and hotel stays (city, check-in, check-out), then posts them to the
 * server as JSON. Each new row appends its TextViews to parallel lists at the same index, and
 * submission walks those lists by index. City and date pickers are shared across rows: a click
 * stores the tapped field in current_city or current_date_time, and the result callback writes the
 * visible text plus a tag, where the tag holds the city id or a "yyyy-MM-dd HH:mm" value for the
 * payload. On start, two background requests load the travel-mode list and the company-booking
 * eligibility. Submit runs validation and then the booking request.
 */
package app.ang;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTicketBooking extends AppCompatActivity {

    /**
     * One calendar is shared by every date field, so after the first pick each new picker opens on
     * the date and time last chosen, not on the current moment.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Built in two steps: the date listener sets the date part, and the time listener appends "
     * HH:mm". DateTime is the display text ("dd/MM/yy HH:mm") and DateTimeTag the payload value
     * ("yyyy-MM-dd HH:mm").
     */
    String DateTime = "";
    String DateTimeTag = "";
    Spinner mode;
    /**
     * From, To and Date_Time are parallel: index i in all three belongs to the same travel row.
     * Rows are only ever appended here, so the indexes stay aligned.
     */
    ArrayList<TextView> From = new ArrayList<>();
    ArrayList<TextView> To = new ArrayList<>();
    ArrayList<TextView> Date_Time = new ArrayList<>();
    /**
     * City, CheckIn and CheckOut are parallel in the same way, one index per hotel row.
     */
    ArrayList<TextView> City = new ArrayList<>();
    ArrayList<TextView> CheckIn = new ArrayList<>();
    ArrayList<TextView> CheckOut = new ArrayList<>();
    /**
     * Filled by GetTravelModeTask with a placeholder at index 0, so a spinner position is also an
     * index into TravelModeId.
     */
    ArrayList<String> TravelModeId = new ArrayList<>();
    ArrayList<String> TravelModeName = new ArrayList<>();
    /**
     * Request code used when launching SelectCity and checked again in onActivityResult.
     */
    int SELECT_CITY = 1;
    /**
     * The field that the pending city or date pick will fill. It is set just before each picker
     * opens and read when the result arrives.
     */
    TextView current_city, current_date_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ticket_booking);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mode = findViewById(R.id.mode);

        findViewById(R.id.add_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMore();
            }
        });
        findViewById(R.id.add_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCity();
            }
        });

        // Each task shows its own progress dialog. With execute(), AsyncTask runs them one after
        // another on its default serial executor.
        new GetTravelModeTask().execute();
        new CheckBookByCompanyTask().execute();
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ValidateMultiCity();
            }
        });
        // The form starts with two empty travel rows and one empty hotel row. Fully empty rows are
        // skipped by both validation and the payload.
        AddMore();
        AddMore();
        AddCity();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CITY) {
            if (resultCode == RESULT_OK) {
                // The name is shown to the user, and the id goes into the tag, which the booking
                // payload reads. A cancelled pick leaves the field as it was.
                current_city.setText(data.getStringExtra("city_name"));
                current_city.setTag(data.getStringExtra("city_id"));
            }
        }
    }

    /**
     * A row with any field filled must be complete, or the method stops with a toast. Fully empty
     * rows are ignored, and picked records whether at least one complete travel or hotel row was
     * found.
     */
    private void ValidateMultiCity() {
        RadioButton self_booking = findViewById(R.id.self_booking);
        // The chosen radio label is sent as booking_mode. Any state other than Self Booking
        // checked counts as company booking.
        String radio = "Booking By Company";
        if (self_booking.isChecked())
            radio = "Self Booking";

        boolean picked = false;

        for (int i = 0; i < From.size(); i++) {
            // A travel row counts as started once any of its fields is filled.
            if (!From.get(i).getText().toString().equals("") || !To.get(i).getText().toString().equals("") || !Date_Time.get(i).getText().toString().equals("")) {
                // A started travel row also needs a real mode, not the placeholder at spinner
                // position 0.
                if (mode.getSelectedItemPosition() == 0 || From.get(i).getText().toString().equals("") || To.get(i).getText().toString().equals("") || Date_Time.get(i).getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select all travel details", Toast.LENGTH_SHORT).show();
                    return;
                }
                picked = true;
            }
        }
        for (int i = 0; i < City.size(); i++) {
            if (!City.get(i).getText().toString().equals("") || !CheckIn.get(i).getText().toString().equals("") || !CheckOut.get(i).getText().toString().equals("")) {
                // Logs the index of each hotel row that has any field filled.
                Log.d("i= ", "" + i);
                if (City.get(i).getText().toString().equals("") || CheckIn.get(i).getText().toString().equals("") || CheckOut.get(i).getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select all hotel detail", Toast.LENGTH_SHORT).show();
                    return;
                }
                picked = true;
            }
        }
        // At least one complete travel or hotel row must exist. A hotel-only booking with no mode
        // chosen sends the placeholder id "0" as the travel mode.
        if (picked) {
            // The spinner position indexes TravelModeId directly. This works because both lists
            // share the placeholder at index 0. With no travel modes loaded (position -1) the
            // placeholder id "0" is sent.
            new CreateReqisitionMulticityTask().execute(radio, mode.getSelectedItemPosition() > 0 ? TravelModeId.get(mode.getSelectedItemPosition()) : "0");
        } else {
            Toast.makeText(getApplicationContext(), "Please select either travel details or hotel detail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one travel row. Its fields unlock in order: To needs From, and the date needs To, so a
     * row filled through the UI gets its city tags set before its date.
     */
    private void AddMore() {
        final LinearLayout ll = findViewById(R.id.from_to_layout);
        final View view = getLayoutInflater().inflate(R.layout.from_to_date_layout, ll, false);

        final TextView date_time = view.findViewById(R.id.date_time);
        final TextView from = view.findViewById(R.id.from);
        final TextView to = view.findViewById(R.id.to);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which field the SelectCity result belongs to. onActivityResult writes
                // into whatever current_city points at when the result returns.
                current_city = from;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select From-City", Toast.LENGTH_SHORT).show();
                    to.clearFocus();
                    return;
                }
                current_city = to;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });
        // All three lists get the new row at the same index before the view is attached.
        From.add(from);
        To.add(to);
        Date_Time.add(date_time);
        date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (to.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select To-City", Toast.LENGTH_SHORT).show();
                    return;
                }
                current_date_time = date_time;
                // Opens on the shared calendar's date. The date listener then chains into the time
                // picker, which writes into current_date_time.
                new DatePickerDialog(NewTicketBooking.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // Appended after any existing rows, so on-screen order matches list order.
        ll.addView(view);
    }

    /**
     * Adds one hotel row with the same click-to-pick pattern. The order here is city, then
     * check-in, then check-out.
     */
    private void AddCity() {
        final LinearLayout ll = findViewById(R.id.checkin_layout);
        final View view = getLayoutInflater().inflate(R.layout.checkin_checkout_layout, ll, false);

        final TextView checkin_date = view.findViewById(R.id.checkin_date);
        final TextView checkout_date = view.findViewById(R.id.checkout_date);
        final TextView city = view.findViewById(R.id.city);
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_city = city;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });

        CheckIn.add(checkin_date);
        CheckOut.add(checkout_date);
        City.add(city);
        checkin_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (city.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select city first", Toast.LENGTH_SHORT).show();
                    return;
                }
                current_date_time = checkin_date;
                new DatePickerDialog(NewTicketBooking.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        checkout_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkin_date.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select checkin date & time", Toast.LENGTH_SHORT).show();
                    return;
                }
                current_date_time = checkout_date;
                DatePickerDialog dpd = new DatePickerDialog(NewTicketBooking.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The check-in tag holds "yyyy-MM-dd HH:mm", so this pattern parses it back into a
                // Date. Check-in must be set first, which the text check above enforces.
                String dateStr = checkin_date.getTag().toString();
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date dateObj = curFormater.parse(dateStr);
                    System.out.println(dateObj);
                    // Days before the check-in day are greyed out in the checkout picker. The hour
                    // is not limited here.
                    dpd.getDatePicker().setMinDate(dateObj.getTime());
                    dpd.show();
                } catch (ParseException e) {
                    // If parsing fails, the dialog is never shown and the tap does nothing
                    // visible.
                    e.printStackTrace();
                }

            }
        });

        ll.addView(view);
    }

    /**
     * Shared listener for every date field, travel and hotel alike. It writes the picked day into
     * the shared calendar and opens the time picker, which finishes the value. onDateSet gets a
     * zero-based month, so month = 2 formats as "03". If the time dialog is cancelled, the target
     * field stays as it was, because only onTimeSet writes to it.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Only the date fields change. Hour and minute keep the last picked values, so the
            // time picker opens on the previous time.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat formatData = new SimpleDateFormat("dd/MM/yy", Locale.US);
            DateTime = formatData.format(calendar.getTime());

            SimpleDateFormat tagDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateTimeTag = tagDateFormat.format(calendar.getTime());

            // The last argument false shows a 12-hour clock, but onTimeSet gets a 24-hour
            // hourOfDay. Picking 2:30 PM gives hourOfDay 14 and stores "14:30".
            TimePickerDialog timePickerDialog = new TimePickerDialog(NewTicketBooking.this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            timePickerDialog.show();

        }
    };
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            // Completes both strings started in onDateSet, e.g. display "dd/MM/yy" becomes
            // "dd/MM/yy 14:30".
            DateTime = DateTime + " " + format.format(calendar.getTime());
            DateTimeTag = DateTimeTag + " " + format.format(calendar.getTime());
            // The field is written only at this point, so both its text and its tag hold a full
            // date and time.
            current_date_time.setText(DateTime);
            current_date_time.setTag(DateTimeTag);
        }
    };

    /**
     * Sends the booking. params[0] is the booking mode label and params[1] the travel mode id,
     * both passed in by ValidateMultiCity.
     */
    class CreateReqisitionMulticityTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(NewTicketBooking.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "";
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // Auth fields come from the shared preferences file, with an empty string when a
                // key is missing.
                obj.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                obj.put("booking_mode", "" + params[0]);
                obj.put("travel_mode", "" + params[1]);
                // The request id comes from the launching intent's "id" extra.
                obj.put("request_id", "" + getIntent().getStringExtra("id"));
                JSONArray TravelDetails = new JSONArray();
                for (int i = 0; i < From.size(); i++) {
                    TextView from = From.get(i);
                    TextView to = To.get(i);
                    TextView dateTime = Date_Time.get(i);
                    // A row is included when its From text is set. Validation has already required
                    // that such rows are complete, so every tag read here was set by a picker.
                    if (!from.getText().toString().equals("")) {
                        JSONObject TravelDetailsObj = new JSONObject();
                        try {
                            TravelDetailsObj.put("departure_city", from.getTag().toString());
                            TravelDetailsObj.put("destination_city", to.getTag().toString());
                            TravelDetailsObj.put("departure_datetime", dateTime.getTag().toString());
                            TravelDetails.put(TravelDetailsObj);
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
                // The key is left out entirely when no travel rows qualify, rather than sent as an
                // empty array. Hotel details follow the same rule.
                if (TravelDetails.length() > 0)
                    obj.put("travel_details", TravelDetails);

                JSONArray HotelDetails = new JSONArray();
                for (int i = 0; i < City.size(); i++) {
                    TextView city = City.get(i);
                    TextView CheckInDate = CheckIn.get(i);
                    TextView CheckOutDate = CheckOut.get(i);
                    if (!city.getText().toString().equals("")) {
                        JSONObject HotelDetailsObj = new JSONObject();
                        try {
                            HotelDetailsObj.put("hotel_city", city.getTag().toString());
                            HotelDetailsObj.put("check_in_datetime", CheckInDate.getTag().toString());
                            HotelDetailsObj.put("check_out_datetime", CheckOutDate.getTag().toString());
                            HotelDetails.put(HotelDetailsObj);
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                        }
                    }
                }
                if (HotelDetails.length() > 0)
                    obj.put("hotel_details", HotelDetails);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON string is posted to the booking endpoint through HttpManager, and the raw
            // response string goes to onPostExecute.
            String url = Constants.BASEURL + "new_ticket_booking";
            data += obj.toString();
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // The dialog is dismissed before parsing, so it closes on success, a server error and
            // a parse failure alike.
            pdlg.dismiss();
            try {
                JSONObject object = new JSONObject(json);
                // Only success == 1 leaves the screen for the dashboard. Any other value shows the
                // server message and keeps the form for editing.
                if (object.getInt("success") == 1) {
                    Toast.makeText(getApplicationContext(), "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), Dashboard.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Shown when the response cannot be parsed as JSON or lacks the success or message
                // keys.
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the travel modes for the spinner, with the same auth fields and request pattern as the
     * booking task.
     */
    class GetTravelModeTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(NewTicketBooking.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "";
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                obj.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = Constants.BASEURL + "travel_mode_list";
            data += obj.toString();
            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            Log.d("result", ">>" + json);
            pdlg.dismiss();

            try {
                JSONObject object = new JSONObject(json);
                if (object.getInt("success") == 1) {
                    JSONArray TravelMode = object.getJSONArray("travel_mode_list");
                    // Clearing first keeps a placeholder at index 0 followed by server entries.
                    // For example, two modes from the server give lists of size 3, with the real
                    // modes at positions 1 and 2.
                    TravelModeId.clear();
                    TravelModeName.clear();
                    TravelModeId.add("0");
                    TravelModeName.add("Preferred Travel Mode");
                    for (int i = 0; i < TravelMode.length(); i++) {
                        JSONObject modeObj = TravelMode.getJSONObject(i);
                        TravelModeId.add(modeObj.getString("travel_mode_id"));
                        TravelModeName.add(modeObj.getString("travel_mode_name"));
                    }
                    // The adapter shows TravelModeName, while ValidateMultiCity maps the selected
                    // position back into TravelModeId.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewTicketBooking.this, android.R.layout.simple_spinner_item, TravelModeName);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mode.setAdapter(adapter);

                } else {
                    // On failure the adapter is never set. The spinner then stays empty and
                    // reports no selection.
                    Toast.makeText(getApplicationContext(), "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether this employee may book through the company. The company radio button
     * is only ever enabled here, never disabled.
     */
    class CheckBookByCompanyTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(NewTicketBooking.this);
            pdlg.setMessage("Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "";
            JSONObject obj = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                obj.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                obj.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                obj.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "book_by_company";
            data += obj.toString();

            return new HttpManager().makeHttpRequest(url, data, getApplicationContext());
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            pdlg.dismiss();
            try {
                JSONObject object = new JSONObject(json);
                if (object.getInt("success") == 1) {
                    boolean eligible_status = object.getBoolean("eligible_status");
                    // A false eligible_status leaves the button in whatever state the layout gave
                    // it.
                    if (eligible_status) {
                        RadioButton book_comapny = findViewById(R.id.book_comapny);
                        book_comapny.setEnabled(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Unlike the other tasks, a parse failure here is only logged, with no toast.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow closes this screen and returns to the previous one.
        finish();
        return true;
    }
}
