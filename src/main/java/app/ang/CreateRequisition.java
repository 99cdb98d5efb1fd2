/*
 * Builds a travel requisition form and sends it to a server as JSON. On start it adds two travel
 * rows and one hotel row, then loads the travel modes and asks the server whether company booking
 * is allowed. Tapping a city field opens SelectCity for a result, and every date field goes
 * through one shared date-then-time picker chain. Both write their result into whichever view was
 * stored in current_city or current_date_time just before, so each pick must be started from that
 * view's own click handler. On submit, TripWay chooses between the single-trip check and request
 * and the multicity pair, which reads all added rows from parallel lists.
 */
package app.ang;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ang.constant.SnacBarConnection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields of this activity, and the inner AsyncTask classes read it
 * directly, so TripWay and the row lists must be filled before a request task executes.
 */
public class CreateRequisition extends AppCompatActivity {

    /**
     * The travel mode choice. Its adapter is set only when GetTravelModeTask succeeds, so spinner
     * positions line up with indexes of TravelModeId and TravelModeName.
     */
    Spinner mode;
    /**
     * Fields of the single-trip form. City views hold the city name as text and the city id as
     * tag. Date views hold dd/MM/yy HH:mm as text and yyyy-MM-dd HH:mm as tag, and the requests
     * send the tags.
     */
    TextView departure_city, destination_city, departure_date_time, return_date_time, hotel_city, checkin_date;
    /**
     * The three trip-way buttons, restyled by SelectType so that only the chosen one looks
     * selected.
     */
    TextView checkout_date, one_way, round_trip, multicity;
    /**
     * TripWay selects both the validation path on submit and the trip_way value sent to the
     * server. DateTime and DateTimeTag hold the display and request forms of a value while the
     * date and time pickers run.
     */
    String DateTime = "", DateTimeTag = "", TripWay = "Oneway";
    /**
     * Starts at the current time. Each picker opens on this calendar's values, and onDateSet and
     * onTimeSet overwrite them, so the next picker opens on the last date and time chosen on any
     * field.
     */
    Calendar calendar;
    /**
     * Each AddMore call appends one view to From, To and Date_Time together, so index i in all
     * three lists is the same travel row; the multicity request reads them by that index.
     */
    ArrayList<TextView> From = new ArrayList<>();
    ArrayList<TextView> To = new ArrayList<>();
    ArrayList<TextView> Date_Time = new ArrayList<>();
    /**
     * AddCity appends to City, CheckIn and CheckOut together, so index i in these three lists is
     * one hotel row.
     */
    ArrayList<TextView> City = new ArrayList<>();
    ArrayList<TextView> CheckIn = new ArrayList<>();
    ArrayList<TextView> CheckOut = new ArrayList<>();
    /**
     * Targets of the pending pick. A click handler sets one before starting SelectCity or a
     * picker, and onActivityResult or onTimeSet writes into it, so only the most recently started
     * pick has a target.
     */
    TextView current_city, current_date_time;
    /**
     * Request code for SelectCity. onActivityResult ignores results that carry any other code.
     */
    int SELECT_CITY = 1;
    /**
     * Parallel lists filled by GetTravelModeTask. The spinner position indexes TravelModeId to get
     * the id sent as travel_mode.
     */
    ArrayList<String> TravelModeId = new ArrayList<>();
    ArrayList<String> TravelModeName = new ArrayList<>();

    /**
     * Holds the whole form and is hidden when there is no connection at start.
     */
    LinearLayout linear_layout;

    /**
     * Wires every listener, then adds the first rows and starts both server requests. The
     * connection check only swaps the visible layout; listeners and requests are still set up and
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_requisition);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Snackbar internet check
        SnacBarConnection snacBarConnection = new SnacBarConnection(getApplicationContext(), findViewById(android.R.id.content));

        linear_layout = findViewById(R.id.linear_layout);

        // Without a connection the form is hidden and the no-connection layout is shown
        // instead. The try-again button then opens wireless settings; it does not retry.
        if (!CheckConnection.isNetworkConnected(getApplicationContext())) {
            linear_layout.setVisibility(View.GONE);
            findViewById(R.id.inc_layout_no_connection).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        mode = findViewById(R.id.mode);

        departure_city = findViewById(R.id.departure_city);
        destination_city = findViewById(R.id.destination_city);
        hotel_city = findViewById(R.id.hotel_city);
        return_date_time = findViewById(R.id.return_date_time);
        departure_date_time = findViewById(R.id.departure_date_time);
        checkin_date = findViewById(R.id.checkin_date);
        checkout_date = findViewById(R.id.checkout_date);
        one_way = findViewById(R.id.one_way);
        round_trip = findViewById(R.id.round_trip);
        multicity = findViewById(R.id.multicity);

        // Each trip-way button sets TripWay, which later picks the validation path and the
        // trip_way value, and then shows the layouts that way needs. One way hides the return row,
        // round trip shows it, and multicity swaps the single form for the row lists.
        one_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripWay = "Oneway";
                SelectType(one_way);
                findViewById(R.id.return_date_time_layout).setVisibility(View.GONE);
                findViewById(R.id.simple_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.multicity_layout).setVisibility(View.GONE);
            }
        });

        round_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripWay = "Round Trip";
                SelectType(round_trip);
                findViewById(R.id.return_date_time_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.simple_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.multicity_layout).setVisibility(View.GONE);
            }
        });

        multicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripWay = "Multicity";
                SelectType(multicity);
                findViewById(R.id.simple_layout).setVisibility(View.GONE);
                findViewById(R.id.multicity_layout).setVisibility(View.VISIBLE);
            }
        });

        // All city fields use the same SELECT_CITY code; only current_city tells onActivityResult
        // which view receives the result.
        departure_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_city = departure_city;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });

        destination_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_city = destination_city;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });

        hotel_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_city = hotel_city;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });

        calendar = Calendar.getInstance();

        // Departure may not be earlier than now.
        departure_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_date_time = departure_date_time;

                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
                // The return text is cleared as soon as the departure picker opens, even if that
                // picker is then cancelled, so a return chosen for an earlier departure has to be
                // picked again.
                return_date_time.setText("");
            }
        });

        return_date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current_date_time = return_date_time;

                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The return cannot be earlier than the departure. If the departure text is empty,
                // GetDateFromString falls back to the current time, so the minimum becomes now.
                datePickerDialog.getDatePicker().setMinDate(GetDateFromString(departure_date_time.getText().toString()).getTime());
                datePickerDialog.show();
            }
        });

        checkin_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-in requires a hotel city first. Its minimum is the departure moment, or
                // now when no departure text parses.
                if (hotel_city.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select city first", Toast.LENGTH_SHORT).show();
                } else {
                    current_date_time = checkin_date;

                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(GetDateFromString(departure_date_time.getText().toString()).getTime());
                    datePickerDialog.show();
                }
            }
        });

        checkout_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout requires a check-in first, and its earliest allowed moment is the
                // check-in moment parsed from that field's text.
                if (checkin_date.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select checkin date & time", Toast.LENGTH_SHORT).show();
                } else {
                    current_date_time = checkout_date;

                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(GetDateFromString(checkin_date.getText().toString()).getTime());
                    datePickerDialog.show();
                }
            }
        });


        // Each tap appends one more travel row, and add_city appends one more hotel row. Rows are
        // never removed, and every appended row goes into a multicity request.
        findViewById(R.id.add_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMore();
            }
        });

        findViewById(R.id.add_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCity();
            }
        });

        // A TripWay of Multicity reads the row lists; any other value reads the single-trip
        // fields.
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TripWay.equals("Multicity")) {
                    ValidateMultiCity();
                } else {
                    Validate();
                }
            }
        });

        // Two travel rows are created up front because ValidateMultiCity reads indices 0 and 1 of
        // From, To and Date_Time; with fewer rows those reads would throw. One hotel row is added
        // in the same way.
        AddMore();
        AddMore();
        AddCity();

        // Both requests start together. Until GetTravelModeTask sets the adapter, submit stops at
        // the travel mode check.
        new GetTravelModeTask().execute();
        new CheckBookByCompanyTask().execute();
    }

    /**
     * SelectCity is expected to return city_name and city_id extras. The name becomes the visible
     * text, which validation checks, and the id becomes the tag, which the requests send. A
     * cancelled pick leaves the field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_CITY && resultCode == RESULT_OK) {
            current_city.setText(data.getStringExtra("city_name"));
            current_city.setTag(data.getStringExtra("city_id"));
        }
    }


    /**
     * Checks the single-trip form in a fixed order and shows a toast for the first missing value
     * only. Radio button state chooses trip_type and booking_mode. Hotel fields, amount and trip
     * details are not checked, and the return is required only for a round trip. On success the
     * values go to CreateReqisitionTask positionally, so their order must match the urls indexes
     * in its doInBackground.
     */
    private void Validate() {

        // These are local lookups of the same ids as the fields. An unchecked domestic or
        // self_booking button gives International or Booking By Company.
        RadioButton domestic = findViewById(R.id.domestic);
        RadioButton self_booking = findViewById(R.id.self_booking);
        TextView departure_date_time = findViewById(R.id.departure_date_time);
        TextView return_date_time = findViewById(R.id.return_date_time);
        TextView checkin_date = findViewById(R.id.checkin_date);
        TextView checkout_date = findViewById(R.id.checkout_date);
        EditText amount = findViewById(R.id.amount);
        EditText trip_detail = findViewById(R.id.trip_detail);

        // The checks below always overwrite these starting values.
        String trip_type = "Domestic",
                booking_mode = "Self Booking";

        if (domestic.isChecked()) {
            trip_type = "Domestic";
        } else {
            trip_type = "International";
        }
        if (self_booking.isChecked()) {
            booking_mode = "Self Booking";
        } else {
            booking_mode = "Booking By Company";
        }

        // Position 0 is the "Preferred Travel Mode" placeholder added in GetTravelModeTask, so it
        // counts as no selection, as does -1 while no travel modes are loaded.
        if (mode.getSelectedItemPosition() <= 0) {
            Toast.makeText(getApplicationContext(), "Please select preferred travel mode", Toast.LENGTH_SHORT).show();
        } else if (departure_city.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select departure city", Toast.LENGTH_SHORT).show();
        } else if (destination_city.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select destination city", Toast.LENGTH_SHORT).show();
        } else if (departure_date_time.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter departure date & time", Toast.LENGTH_SHORT).show();
        } else if (return_date_time.getText().toString().equals("") && TripWay.equals("Round Trip")) {
            Toast.makeText(getApplicationContext(), "Please enter return date & time", Toast.LENGTH_SHORT).show();
        } else {
            // Cities and dates are sent as tags, not text. These are therefore the city ids from
            // onActivityResult and the yyyy-MM-dd HH:mm values from onTimeSet.
            new CreateReqisitionTask().execute(trip_type,
                    booking_mode,
                    TravelModeId.get(mode.getSelectedItemPosition()),
                    departure_city.getTag().toString(),
                    destination_city.getTag().toString(),
                    departure_date_time.getTag().toString(),
                    return_date_time.getTag().toString(),
                    hotel_city.getTag().toString(),
                    checkin_date.getTag().toString(),
                    checkout_date.getTag().toString(),
                    amount.getText().toString(),
                    trip_detail.getText().toString()
            );
        }

    }


    /**
     * Parses the display format that onDateSet and onTimeSet write, in the device's default time
     * zone. Any text that does not parse returns the current time, including an empty field, and
     * callers use the result as a picker minimum.
     */
    private Date GetDateFromString(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
        try {
            return sdf.parse(string);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Checks only the first two travel rows, in row order, and stops at the first empty field.
     * Later travel rows and all hotel rows are sent as they are. Only five values go to the task;
     * it reads the row data from the lists inside doInBackground.
     */
    private void ValidateMultiCity() {
        RadioButton domestic = findViewById(R.id.domestic);
        RadioButton self_booking = findViewById(R.id.self_booking);
        EditText amount = findViewById(R.id.amount);
        EditText trip_detail = findViewById(R.id.trip_detail);

        String trip_type = "Domestic",
                booking_mode = "Self Booking";

        if (domestic.isChecked()) {
            trip_type = "Domestic";
        } else {
            trip_type = "International";
        }
        if (self_booking.isChecked()) {
            booking_mode = "Self Booking";
        } else {
            booking_mode = "Booking By Company";
        }

        if (mode.getSelectedItemPosition() <= 0) {
            Toast.makeText(getApplicationContext(), "Please select preferred travel mode", Toast.LENGTH_SHORT).show();
        } else if (From.get(0).getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select First From-City", Toast.LENGTH_SHORT).show();
        } else if (To.get(0).getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select First To-City", Toast.LENGTH_SHORT).show();
        } else if (Date_Time.get(0).getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select First Date & Time", Toast.LENGTH_SHORT).show();
        } else if (From.get(1).getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select Second From City", Toast.LENGTH_SHORT).show();
        } else if (To.get(1).getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select Second To City", Toast.LENGTH_SHORT).show();
        } else if (Date_Time.get(1).getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please select Second Date & Time", Toast.LENGTH_SHORT).show();
        } else {
            new CreateReqisitionMulticityTask().execute(trip_type,
                    booking_mode,
                    TravelModeId.get(mode.getSelectedItemPosition()),
                    amount.getText().toString(),
                    trip_detail.getText().toString()
            );
        }

    }

    /**
     * Inflates one travel row into from_to_layout and registers its three views. Each listener
     * captures its own row's views, so a pick fills only the row that was tapped. Within a row, To
     * requires From and the date requires To.
     */
    private void AddMore() {
        LinearLayout linearLayout = findViewById(R.id.from_to_layout);

        View child = getLayoutInflater().inflate(R.layout.from_to_date_layout, linearLayout, false);

        final TextView date_time = child.findViewById(R.id.date_time);
        final TextView from = child.findViewById(R.id.from);
        final TextView to = child.findViewById(R.id.to);

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                } else {
                    current_city = to;
                    startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
                }
            }
        });

        // Appended together so that index i in all three lists is this row.
        From.add(from);
        To.add(to);
        Date_Time.add(date_time);

        date_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (to.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select To-City", Toast.LENGTH_SHORT).show();
                } else {
                    current_date_time = date_time;

                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // A row's date only has to be later than now; it is not compared with the
                    // other rows.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            }
        });

        linearLayout.addView(child);
    }

    /**
     * Inflates one hotel row into checkin_layout. Check-in requires the row's city, checkout
     * requires its check-in, and checkout's minimum is the row's own check-in moment, or now when
     * that text does not parse.
     */
    private void AddCity() {
        LinearLayout linearLayout = findViewById(R.id.checkin_layout);

        View child = getLayoutInflater().inflate(R.layout.checkin_checkout_layout, linearLayout, false);

        final TextView checkin_date = child.findViewById(R.id.checkin_date);
        final TextView checkout_date = child.findViewById(R.id.checkout_date);
        final TextView city = child.findViewById(R.id.city);

        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_city = city;
                startActivityForResult(new Intent(getApplicationContext(), SelectCity.class), SELECT_CITY);
            }
        });

        // Appended together so that index i in all three lists is this row.
        CheckIn.add(checkin_date);
        CheckOut.add(checkout_date);
        City.add(city);

        checkin_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (city.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select city first", Toast.LENGTH_SHORT).show();
                } else {
                    current_date_time = checkin_date;

                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            }
        });

        checkout_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkin_date.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select checkin date & time", Toast.LENGTH_SHORT).show();
                } else {
                    current_date_time = checkout_date;

                    DatePickerDialog datePickerDialog = new DatePickerDialog(CreateRequisition.this, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(GetDateFromString(checkin_date.getText().toString()).getTime());
                    datePickerDialog.show();
                }
            }
        });


        linearLayout.addView(child);
    }

    /**
     * Shared date listener for every date field on the screen, including the rows added at run
     * time. Every picker passes this field as its callback. It records the chosen date and then
     * opens the time picker. The field only changes once onTimeSet finishes, so cancelling either
     * dialog leaves the target field's text and tag as they were.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Both strings are replaced here, not appended, so a date chosen and then left without
            // a time is dropped by the next onDateSet. Locale.US keeps the digits ASCII whatever
            // the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy", Locale.US);
            DateTime = simpleDateFormat.format(calendar.getTime());
            SimpleDateFormat tagDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateTimeTag = tagDateFormat.format(calendar.getTime());

            // false selects the 12-hour dialog, but onTimeSet still writes 24-hour HH:mm.
            new TimePickerDialog(CreateRequisition.this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }
    };

    /**
     * Completes the value begun in onDateSet. It must run after a date was set, because it appends
     * to DateTime and DateTimeTag rather than replacing them. The result is written to whichever
     * view current_date_time pointed at when its picker was opened.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            // For example, hour 21 and minute 5 append " 21:05" to both strings. The text ends as
            // dd/MM/yy 21:05, which GetDateFromString can parse back, and the tag ends as
            // yyyy-MM-dd 21:05.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
            DateTime += " " + df.format(calendar.getTime());
            DateTimeTag += " " + df.format(calendar.getTime());
            // Text and tag are set together, so the display form and the request form of a view
            // always describe the same moment.
            current_date_time.setText(DateTime);
            current_date_time.setTag(DateTimeTag);
        }
    };

    /**
     * Resets all three trip-way buttons to the outline style and primary text color, then gives
     * only the passed button the filled style and white text.
     */
    private void SelectType(TextView textView) {
        one_way.setBackgroundResource(R.drawable.button_style_holo);
        round_trip.setBackgroundResource(R.drawable.button_style_holo);
        multicity.setBackgroundResource(R.drawable.button_style_holo);

        one_way.setTextColor(ContextCompat.getColor(CreateRequisition.this, R.color.colorPrimary));
        round_trip.setTextColor(ContextCompat.getColor(CreateRequisition.this, R.color.colorPrimary));
        multicity.setTextColor(ContextCompat.getColor(CreateRequisition.this, R.color.colorPrimary));

        textView.setBackgroundResource(R.drawable.button_style);
        textView.setTextColor(ContextCompat.getColor(CreateRequisition.this, R.color.white));
    }


    /**
     * Up navigation closes this screen without sending or keeping the form.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sends a multicity requisition. The params carry trip_type, booking_mode, travel mode id,
     * amount and trip details in that order. The travel and hotel rows are read from the
     * activity's lists on the background thread, and a non-cancelable progress dialog covers the
     * form until onPostExecute.
     */
    class CreateReqisitionMulticityTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(CreateRequisition.this);
            pdlg.setMessage("Please wait...");
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject holder = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // Session values come from shared preferences, and a missing key is sent as an
                // empty string.
                holder.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                holder.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                holder.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                holder.put("trip_way", "" + TripWay);
                holder.put("trip_type", "" + urls[0]);
                holder.put("booking_mode", "" + urls[1]);
                holder.put("travel_mode", "" + urls[2]);
                holder.put("advance_amount", "" + urls[3]);
                holder.put("trip_details", "" + urls[4]);

                // Builds one object per travel row by index from the three parallel lists. Each
                // value is the view's tag, so the cities are ids and the times are yyyy-MM-dd
                // HH:mm.
                final JSONArray Travel_details = new JSONArray();
                for (int i = 0; i < From.size(); i++) {
                    TextView from = From.get(i);
                    TextView to = To.get(i);
                    TextView datetime = Date_Time.get(i);
                    JSONObject child = new JSONObject();
                    try {
                        child.put("departure_city", from.getTag().toString());
                        child.put("destination_city", to.getTag().toString());
                        child.put("departure_datetime", datetime.getTag().toString());
                        Travel_details.put(child);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                holder.put("travel_details", Travel_details);

                // Builds one object per hotel row in the same way, from City, CheckIn and CheckOut
                // by index.
                final JSONArray Hotel_details = new JSONArray();
                for (int i = 0; i < City.size(); i++) {
                    TextView city = City.get(i);
                    TextView checkin = CheckIn.get(i);
                    TextView checkout = CheckOut.get(i);
                    JSONObject child = new JSONObject();
                    try {
                        child.put("hotel_city", city.getTag().toString());
                        child.put("check_in_datetime", checkin.getTag().toString());
                        child.put("check_out_datetime", checkout.getTag().toString());
                        Hotel_details.put(child);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                holder.put("hotel_details", Hotel_details);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON object is the request body, posted to the
            // create_requisition_multicity path under Constants.BASEURL; HttpManager returns the
            // reply as a string.
            String url = Constants.BASEURL + "create_requisition_multicity", data = "" + holder.toString();

            String response = null;
            response = new HttpManager().makeHttpRequest(url, data, getApplicationContext());

            return response;
        }

        /**
         * When success is 1 it shows the server message, opens Dashboard and closes this screen.
         * Any other value shows the message and keeps the form for another try. A reply that is
         * not JSON, or lacks success or message, shows the generic error.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            pdlg.dismiss();
            try {
                JSONObject jobj = new JSONObject(result);
                if (jobj.getInt("success") == 1) {

                    Toast.makeText(getApplicationContext(), "" + jobj.getString("message"), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), Dashboard.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    /**
     * Single-trip counterpart of the multicity request. Its twelve params map by index to fields,
     * so their order must match the execute call in Validate.
     */
    class CreateReqisitionTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(CreateRequisition.this);
            pdlg.setMessage("Please wait...");
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject holder = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                holder.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                holder.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                holder.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));
                // TripWay is read when the request runs, so for this task it is Oneway or Round
                // Trip.
                holder.put("trip_way", "" + TripWay);

                holder.put("trip_type", "" + urls[0]);
                holder.put("booking_mode", "" + urls[1]);
                holder.put("travel_mode", "" + urls[2]);
                holder.put("departure_city", "" + urls[3]);
                holder.put("destination_city", "" + urls[4]);
                holder.put("departure_datetime", "" + urls[5]);
                holder.put("return_datetime", "" + urls[6]);
                holder.put("hotel_city", "" + urls[7]);
                holder.put("check_in_datetime", "" + urls[8]);
                holder.put("check_out_datetime", "" + urls[9]);
                holder.put("advance_amount", "" + urls[10]);
                holder.put("trip_details", "" + urls[11]);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posted as the body to the create_requisition path under Constants.BASEURL.
            String url = Constants.BASEURL + "create_requisition", data = "" + holder.toString();

            String response = null;
            response = new HttpManager().makeHttpRequest(url, data, getApplicationContext());

            return response;
        }

        /**
         * Handles the reply exactly as the multicity request does: success 1 goes to Dashboard,
         * and anything else stays on the form.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            pdlg.dismiss();
            try {
                JSONObject jobj = new JSONObject(result);
                if (jobj.getInt("success") == 1) {

                    Toast.makeText(getApplicationContext(), "" + jobj.getString("message"), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), Dashboard.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the travel modes for the current session and builds the spinner's only adapter from
     * them.
     */
    class GetTravelModeTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(CreateRequisition.this);
            pdlg.setMessage("Please wait...");
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject holder = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                holder.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                holder.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                holder.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "travel_mode_list", data = "" + holder.toString();

            String response = null;
            response = new HttpManager().makeHttpRequest(url, data, getApplicationContext());

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result", ">>" + result);
            pdlg.dismiss();
            try {
                JSONObject jobj = new JSONObject(result);
                if (jobj.getInt("success") == 1) {
                    JSONArray jsonArray = jobj.getJSONArray("travel_mode_list");
                    // Clearing first keeps both lists aligned with the new adapter if this runs
                    // more than once.
                    TravelModeId.clear();
                    TravelModeName.clear();

                    // Index 0 holds the placeholder id and name, so list indexes equal spinner
                    // positions and real modes start at 1.
                    TravelModeId.add("0");
                    TravelModeName.add("Preferred Travel Mode");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        TravelModeId.add(obj.getString("travel_mode_id"));
                        TravelModeName.add(obj.getString("travel_mode_name"));
                    }

                    // The adapter is built on TravelModeName, so position p shows
                    // TravelModeName.get(p) and maps to TravelModeId.get(p).
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateRequisition.this, android.R.layout.simple_spinner_item, TravelModeName);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mode.setAdapter(adapter);
                } else {
                    Toast.makeText(getApplicationContext(), "" + jobj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the book_by_company endpoint whether this employee may choose company booking. The
     * company booking radio button is enabled only here, when success is 1 and eligible_status is
     * true; any other reply leaves it as the layout defines it.
     */
    class CheckBookByCompanyTask extends AsyncTask<String, Void, String> {
        ProgressDialog pdlg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdlg = new ProgressDialog(CreateRequisition.this);
            pdlg.setMessage("Please wait...");
            pdlg.setCancelable(false);
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            JSONObject holder = new JSONObject();
            try {
                SharedPreferences pref = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                holder.put("token_id", "" + pref.getString(Constants.TOKEN_ID, ""));
                holder.put("emp_id", "" + pref.getString(Constants.EMP_ID, ""));
                holder.put("device_info", "" + pref.getString(Constants.DEVICE_INFO_DEVICE, ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = Constants.BASEURL + "book_by_company", data = "" + holder.toString();

            String response = null;
            response = new HttpManager().makeHttpRequest(url, data, getApplicationContext());

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("result09", ">>" + result);
            pdlg.dismiss();
            try {
                JSONObject jobj = new JSONObject(result);

                // The Access Denied message is checked before success. It opens
                // AccessDeniedActivity with the server's reason, and this screen stays open
                // beneath it.
                if (jobj.getString("message").equals("Access Denied.")) {

                    Intent intent = new Intent(getApplicationContext(), AccessDeniedActivity.class);
                    intent.putExtra("msg", jobj.getString("reason"));
                    startActivity(intent);
                } else {

                    if (jobj.getInt("success") == 1) {

                        boolean eligibleStatus = jobj.getBoolean("eligible_status");

                        if (eligibleStatus) {
                            RadioButton btn_book_company = findViewById(R.id.book_comapny);
                            btn_book_company.setEnabled(true);
                        }

                    }
                }

            } catch (JSONException e) {
                // Parse errors in this reply are only logged, with no toast, unlike the other
                // requests.
                e.printStackTrace();
            }
        }
    }
}
