/*
 * Fills CreateRequisition and NewTicketBooking the way a user would, then checks what the server
 * stored. Each city is picked through a real SelectCity activity, and each date and time through
 * the platform picker dialogs. The helpers build on each other: fillLeg uses pickCity twice and
 * pickDateTime once for one leg row, and pickCity hands SelectCity's result back with
 * receiveResult. Stored legs hold city ids and yyyy-MM-dd HH:mm timestamps. The asserts tie the
 * names chosen on screen to the ids the server's city list gives them: Mumbai 1, Delhi 2,
 * Bengaluru 3, Chennai 4, Kolkata 5.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import hrserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CreateRequisition (one-way, round trip, multicity), SelectCity and NewTicketBooking (change plan). */
public class RequisitionTest extends AppTest {

    @Test
    public void roundTripIsStoredPendingForTheManagerAndListed() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        CreateRequisition form = openForm(dashboard);
        click(form, R.id.round_trip);
        // book_comapny is only enabled for an employee allowed to book by company, which openForm
        // waits for. It is stored as the booking mode Booking By Company.
        click(form, R.id.book_comapny);
        // Index 0 of the travel-mode spinner is the placeholder, so index 2 is stored as travel
        // mode 2.
        form.mode.setSelection(2);
        pickCity(form, form.findViewById(R.id.departure_city), "Mumbai");
        pickCity(form, form.findViewById(R.id.destination_city), "Delhi");
        // The month is zero-based, so 4 is stored as 05, with 9 and 30 going through the time
        // picker to give 09:30.
        pickDateTime(form.findViewById(R.id.departure_date_time), 2030, 4, 10, 9, 30);
        pickDateTime(form.findViewById(R.id.return_date_time), 2030, 4, 14, 18, 0);
        type(form, R.id.amount, "5000");
        click(form, R.id.submit);
        awaitToast("Requisition created successfully.");
        Dashboard back = next(form, Dashboard.class);

        assertEquals(1, server.store.requisitions.size());
        Store.Requisition r = server.store.requisitions.get(0);
        assertEquals("Pending", r.status);
        assertEquals("100", r.approverId);
        assertEquals("Round Trip", r.tripWay);
        assertEquals("Booking By Company", r.bookingMode);
        assertEquals("2", r.travelMode);
        assertEquals("5000", r.advanceAmount);
        assertLeg(r.legs.get(0), "1", "2", "2030-05-10 09:30");
        // A round trip is stored as two legs. The second reverses the cities and leaves at the
        // return time.
        assertLeg(r.legs.get(1), "2", "1", "2030-05-14 18:00");

        click(back, R.id.check_status);
        // The tab is read from the MyRequisition that the Dashboard tap starts, found by its tag.
        MyRequisitionOutstation tab = (MyRequisitionOutstation) next(back, MyRequisition.class)
                .getSupportFragmentManager().findFragmentByTag("tab0");
        await(() -> tab.list.size() == 1);
        View row = tab.adapter.getView(0, null, tab.listView);
        assertEquals("Req. ID " + r.id, text(row, R.id.id));
        assertEquals("From Mumbai To Delhi", text(row, R.id.city));
        assertEquals("Pending", text(row, R.id.status));
    }

    @Test
    public void multicityIsStoredWithItsLegsAndHotel() {
        CreateRequisition form = openForm(logIn("EMP101", "pass101"));
        click(form, R.id.multicity);
        form.mode.setSelection(1);
        // from_to_layout holds one row per leg; multicity gives two rows, children 0 and 1.
        ViewGroup legs = form.findViewById(R.id.from_to_layout);
        // fillLeg fixes June, passed as month 5, and 08:00, so day 12 is stored with month 06 at
        // 08:00.
        fillLeg(form, legs.getChildAt(0), "Mumbai", "Delhi", 12);
        fillLeg(form, legs.getChildAt(1), "Delhi", "Chennai", 15);
        View hotel = ((ViewGroup) form.findViewById(R.id.checkin_layout)).getChildAt(0);
        pickCity(form, hotel.findViewById(R.id.city), "Delhi");
        pickDateTime(hotel.findViewById(R.id.checkin_date), 2030, 5, 12, 14, 0);
        pickDateTime(hotel.findViewById(R.id.checkout_date), 2030, 5, 15, 10, 0);
        click(form, R.id.submit);
        awaitToast("Requisition created successfully.");
        next(form, Dashboard.class);

        Store.Requisition r = server.store.requisitions.get(0);
        assertEquals("Multicity", r.tripWay);
        assertEquals("Pending", r.status);
        assertEquals(2, r.legs.size());
        assertLeg(r.legs.get(0), "1", "2", "2030-06-12 08:00");
        assertLeg(r.legs.get(1), "2", "4", "2030-06-15 08:00");
        // A single hotel row was filled, so exactly one hotel is stored, with city id 2 for Delhi.
        assertEquals(1, r.hotels.size());
        assertEquals("2", r.hotels.get(0).hotelCity);
        assertEquals("2030-06-12 14:00", r.hotels.get(0).checkInDatetime);
        assertEquals("2030-06-15 10:00", r.hotels.get(0).checkOutDatetime);
    }

    @Test
    public void selectCityListsTheCitiesAndReturnsTheTappedOne() {
        CreateRequisition form = openForm(logIn("EMP101", "pass101"));
        TextView field = form.findViewById(R.id.hotel_city);
        // SelectCity returns the tapped city in the extras city_name and city_id. The form puts
        // the name in the field's text and the id, 3 for Bengaluru, in its tag.
        SelectCity select = pickCity(form, field, "Bengaluru");
        // The adapter has one row per Store city, with no header or placeholder row.
        assertEquals(server.store.cities.size(), select.listView.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("Bengaluru", shadowOf(select).getResultIntent().getStringExtra("city_name"));
        assertEquals("3", shadowOf(select).getResultIntent().getStringExtra("city_id"));
        assertEquals("Bengaluru", field.getText().toString());
        assertEquals("3", field.getTag());
    }

    @Test
    public void submitNamesTheFirstMissingFieldInOrder() {
        CreateRequisition form = openForm(logIn("EMP101", "pass101"));
        // Each submit with a gap shows one toast naming the first missing field in form order.
        // Filling that field moves the message on to the next one.
        submitExpecting(form, "Please select preferred travel mode");
        form.mode.setSelection(1);
        submitExpecting(form, "Please select departure city");
        // Typing sets only the text, with no id tag, yet the check passes, so the presence checks
        // rely on text alone.
        type(form, R.id.departure_city, "Mumbai");
        submitExpecting(form, "Please select destination city");
        type(form, R.id.destination_city, "Delhi");
        submitExpecting(form, "Please enter departure date & time");
        type(form, R.id.departure_date_time, "10/05/30 09:30");
        // Switching to a round trip adds the return date-time to the fields that are checked.
        click(form, R.id.round_trip);
        submitExpecting(form, "Please enter return date & time");

        click(form, R.id.multicity);
        ViewGroup legs = form.findViewById(R.id.from_to_layout);
        String[] toasts = {"Please select First From-City", "Please select First To-City", "Please select First Date & Time",
                "Please select Second From City", "Please select Second To City", "Please select Second Date & Time"};
        int[] fields = {R.id.from, R.id.to, R.id.date_time};
        // i / 3 picks the leg row and i % 3 the field in it. For i = 4, after the Second To City
        // message, the second row's to field is filled.
        for (int i = 0; i < toasts.length; i++) {
            submitExpecting(form, toasts[i]);
            ((TextView) legs.getChildAt(i / 3).findViewById(fields[i % 3])).setText("x");
        }
        // None of the refused submits reached the server.
        assertTrue(server.store.requisitions.isEmpty());
    }

    @Test
    public void changePlanReplacesTheLegsOfAnApprovedRequestAndSendsItBack() {
        Store.Requisition r = new Store.Requisition();
        r.id = server.store.nextId++;
        r.empId = "101";
        r.approverId = "100";
        r.status = "Approved";
        r.legs.add(leg("1", "2", "2030-05-10 09:30"));
        server.store.requisitions.add(r);

        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.check_status);
        MyRequisition mine = next(dashboard, MyRequisition.class);
        MyRequisitionOutstation tab = (MyRequisitionOutstation) mine.getSupportFragmentManager().findFragmentByTag("tab0");
        await(() -> tab.list.size() == 1);
        // change_plan is shown on an Approved request, and tapping it opens NewTicketBooking for
        // that id.
        View changePlan = tab.adapter.getView(0, null, tab.listView).findViewById(R.id.change_plan);
        assertEquals(View.VISIBLE, changePlan.getVisibility());
        changePlan.performClick();
        NewTicketBooking booking = next(mine, NewTicketBooking.class);
        // The id travels as a string extra, so it is compared with the id turned to text.
        assertEquals("" + r.id, booking.getIntent().getStringExtra("id"));

        // The travel modes, a placeholder and four modes, must load before a mode is chosen.
        await(() -> booking.mode.getCount() == 5);
        booking.mode.setSelection(2);
        ViewGroup legs = booking.findViewById(R.id.from_to_layout);
        fillLeg(booking, legs.getChildAt(0), "Chennai", "Kolkata", 20);
        fillLeg(booking, legs.getChildAt(1), "Kolkata", "Chennai", 22);
        View hotel = ((ViewGroup) booking.findViewById(R.id.checkin_layout)).getChildAt(0);
        pickCity(booking, hotel.findViewById(R.id.city), "Kolkata");
        pickDateTime(hotel.findViewById(R.id.checkin_date), 2030, 5, 20, 14, 0);
        pickDateTime(hotel.findViewById(R.id.checkout_date), 2030, 5, 22, 10, 0);
        click(booking, R.id.submit);
        awaitToast("New booking sent for approval.");
        next(booking, Dashboard.class);

        // The legs are replaced, not added to: the one original leg becomes these two, and the
        // request goes back to Pending.
        assertEquals("Pending", r.status);
        assertEquals("2", r.travelMode);
        assertEquals(2, r.legs.size());
        assertLeg(r.legs.get(0), "4", "5", "2030-06-20 08:00");
        assertLeg(r.legs.get(1), "5", "4", "2030-06-22 08:00");
        assertEquals("5", r.hotels.get(0).hotelCity);

        // Approved again, a hotel-only change keeps the journey and its travel mode.
        r.status = "Approved";
        // Launching with the first booking's intent reuses its id extra, so the same request is
        // changed.
        NewTicketBooking hotelOnly = launch(NewTicketBooking.class, booking.getIntent());
        await(() -> hotelOnly.mode.getCount() == 5);
        View stay = ((ViewGroup) hotelOnly.findViewById(R.id.checkin_layout)).getChildAt(0);
        pickCity(hotelOnly, stay.findViewById(R.id.city), "Chennai");
        pickDateTime(stay.findViewById(R.id.checkin_date), 2030, 5, 21, 14, 0);
        pickDateTime(stay.findViewById(R.id.checkout_date), 2030, 5, 22, 9, 0);
        click(hotelOnly, R.id.submit);
        await(() -> "Pending".equals(r.status));
        // Three checks in one: travel mode still 2, still two legs, and the hotel city now 4 for
        // Chennai.
        assertEquals("2|2|4", r.travelMode + "|" + r.legs.size() + "|" + r.hotels.get(0).hotelCity);

        // Approved again, a one-leg change leaves the second travel row empty.
        r.status = "Approved";
        NewTicketBooking oneLeg = launch(NewTicketBooking.class, booking.getIntent());
        await(() -> oneLeg.mode.getCount() == 5);
        // Mode index 3 is stored as travel mode 3. Only the filled row becomes a leg, so the
        // request ends with a single leg.
        oneLeg.mode.setSelection(3);
        fillLeg(oneLeg, ((ViewGroup) oneLeg.findViewById(R.id.from_to_layout)).getChildAt(0), "Chennai", "Mumbai", 25);
        click(oneLeg, R.id.submit);
        await(() -> "Pending".equals(r.status));
        assertEquals("3|1", r.travelMode + "|" + r.legs.size());
        assertLeg(r.legs.get(0), "4", "1", "2030-06-25 08:00");
    }

    @Test
    public void formsWhoseTravelModesFailedToLoadDoNotCrashOnSubmit() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        // Stopping the server after login makes every load the forms start fail.
        server.stop();   // the connection drops as the forms open
        click(dashboard, R.id.create_requisition);
        CreateRequisition form = next(dashboard, CreateRequisition.class);
        // Waits until the latest dialog is no longer showing, which is how the failed load ends.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(form, R.id.departure_city, "Mumbai");
        type(form, R.id.destination_city, "Delhi");
        type(form, R.id.departure_date_time, "10/05/30 09:30");
        // Cities and departure are filled, so the travel-mode check is the one reached; with no
        // modes loaded it refuses the submit.
        submitExpecting(form, "Please select preferred travel mode");

        // A hotel-only change plan is sent without a travel mode.
        NewTicketBooking booking = launch(NewTicketBooking.class, new Intent(app, NewTicketBooking.class).putExtra("id", "1"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        View stay = ((ViewGroup) booking.findViewById(R.id.checkin_layout)).getChildAt(0);
        // Filling the three hotel fields in the first stay row is enough for a hotel-only change,
        // so it is sent without any leg or mode.
        for (int id : new int[] {R.id.city, R.id.checkin_date, R.id.checkout_date}) ((TextView) stay.findViewById(id)).setText("x");
        click(booking, R.id.submit);
        // The submit's request fails against the stopped server. The test passes once its dialog
        // is gone and nothing has thrown.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private CreateRequisition openForm(Dashboard dashboard) {
        click(dashboard, R.id.create_requisition);
        CreateRequisition form = next(dashboard, CreateRequisition.class);
        // Travel modes (placeholder + 4) load, and EMP101 may book by company.
        await(() -> form.mode.getCount() == 5 && form.findViewById(R.id.book_comapny).isEnabled());
        return form;
    }

    /** Taps the city field, taps the named row in the SelectCity it starts and hands its result back. */
    private SelectCity pickCity(Activity form, View field, String name) {
        field.performClick();
        SelectCity select = next(form, SelectCity.class);
        // SelectCity fills its list from the server, so the adapter only appears after that load.
        await(() -> select.listView.getAdapter() != null);
        ListAdapter cities = select.listView.getAdapter();
        int position = 0;
        while (!name.equals(cities.getItem(position))) position++;
        // The position also serves as the row id in the item click.
        select.listView.performItemClick(cities.getView(position, null, select.listView), position, position);
        assertTrue(select.isFinishing());
        // The result SelectCity set is delivered by hand to the activity that started it, which
        // writes it into the field.
        shadowOf(form).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Idling runs anything the result handler posted before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        return select;
    }

    /** Taps the field, then sets the date and time in the pickers it opens (month zero-based). */
    private static void pickDateTime(View field, int year, int month, int day, int hour, int minute) {
        field.performClick();
        // Idling lets the date dialog show, so it is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, which then becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One leg row: from, to, and 08:00 on the given day of June 2030. */
    private void fillLeg(Activity form, View row, String from, String to, int day) {
        pickCity(form, row.findViewById(R.id.from), from);
        pickCity(form, row.findViewById(R.id.to), to);
        // Month 5 is zero-based June, and the time is fixed at 08:00.
        pickDateTime(row.findViewById(R.id.date_time), 2030, 5, day, 8, 0);
    }

    /**
     * The toast is read right after the click, so this only suits checks that toast before any
     * server call.
     */
    private static void submitExpecting(Activity form, String toast) {
        click(form, R.id.submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void assertLeg(Store.Leg leg, String from, String to, String at) {
        assertEquals(from, leg.departureCity);
        assertEquals(to, leg.destinationCity);
        assertEquals(at, leg.departureDatetime);
    }

    private static Store.Leg leg(String from, String to, String at) {
        Store.Leg l = new Store.Leg();
        l.departureCity = from;
        l.destinationCity = to;
        l.departureDatetime = at;
        return l;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
