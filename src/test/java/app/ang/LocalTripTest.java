/*
 * Robolectric tests of the local trip life cycle across two stores. A running trip is one row in
 * the app's Room table, reached through `dao`; ending it uploads a requisition to `server.store`
 * and deletes that row. The dashboard's local travel tile opens `LocalTravel` when no row exists
 * and opens `LocalTrip` when a running row is present. Positions come from `setLocation`, and the
 * last test checks that `LocalTrip` drops its location listeners when destroyed.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import app.ang.Room.MyData;
import hrserver.Store;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starting and ending a local trip, and LocalTravel's checks. */
public class LocalTripTest extends AppTest {

    @Test
    public void startingATripStoresARunningRowAndShowsIt() {
        setLocation(12.5, 77.25);
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.local_travel);
        LocalTravel travel = next(dashboard, LocalTravel.class);
        ((Spinner) travel.findViewById(R.id.conveyance_mode)).setSelection(2);
        type(travel, R.id.purpose, "Client visit");
        click(travel, R.id.start_trip);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        LocalTrip trip = next(travel, LocalTrip.class);
        assertEquals("Trip Started successfully!", ShadowToast.getTextOfLatestToast());
        // Starting a trip closes `LocalTravel` and opens `LocalTrip`.
        assertTrue(travel.isFinishing());
        String shown = text(trip, R.id.check_in);
        // The start time is the current clock, so a pattern matches its `yyyy/MM/dd HH:mm:ss`
        // shape, while the coordinates and mode must match exactly.
        assertTrue(shown, shown.matches("\nTrip Started on  \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d At Latitude: 12.5 and Longitude: 77.25, With:Car"));
        assertEquals(1, (int) dao(d -> d.Count_Row()));
        MyData row = dao(d -> d.getLastStatus());
        // A trip status of "0" marks the trip as running, and the end time stays "N/A" until the
        // trip ends.
        assertEquals("0", row.getTrip_status());
        assertEquals("Car|Client visit|12.5|77.25|N/A|101", row.getConv_mode() + "|" + row.getPurpose() + "|" + row.getStart_lat()
                + "|" + row.getStart_lng() + "|" + row.getEnd_time() + "|" + row.getEmp_id());
    }

    @Test
    public void endingTheRunningTripUploadsItAndDeletesTheRow() {
        // Inserting a running row before login makes the dashboard tile go straight to
        // `LocalTrip`.
        MyData running = new MyData();
        running.setConv_mode("Bike");
        running.setPurpose("Site survey");
        running.setStart_time("2026/08/01 09:30:00");
        running.setStart_lat("12.5");
        running.setStart_lng("77.25");
        running.setTrip_status("0");
        running.setEmp_id("101");
        dao(d -> d.insert(running));
        setLocation(12.5, 77.25);
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.local_travel);
        LocalTrip trip = next(dashboard, LocalTrip.class);
        // The screen shows the stored start time, not the time it was opened.
        assertEquals("\nTrip Started on  2026/08/01 09:30:00 At Latitude: 12.5 and Longitude: 77.25, With: Bike", text(trip, R.id.check_in));

        // The new position becomes the trip's end coordinates, 12.75 and 77.5, in the uploaded
        // requisition.
        setLocation(12.75, 77.5);
        click(trip, R.id.end_trip);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.km_travelled)).setText("14");
        ((EditText) popup.findViewById(R.id.editText)).setText("Reached site");
        popup.findViewById(R.id.yes).performClick();
        awaitToast("Trip End successfully!");
        assertTrue(trip.isFinishing());
        assertEquals(1, server.store.localRequisitions.size());
        Store.LocalRequisition r = server.store.localRequisitions.get(0);
        assertEquals("101|Bike|Site survey|2026/08/01 09:30:00|12.75|77.5|14|Reached site|Trip Completed|0", r.empId + "|" + r.conveyanceMode + "|"
                + r.purpose + "|" + r.startTime + "|" + r.endLat + "|" + r.endLng + "|" + r.custTravel + "|" + r.custRemarks + "|" + r.status + "|" + r.claimedAmount);
        // The Room row is deleted once the upload succeeds.
        assertEquals(0, (int) dao(d -> d.Count_Row()));
    }

    @Test
    public void startNeedsAModeThenAPurpose() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.local_travel);
        LocalTravel travel = next(dashboard, LocalTravel.class);
        // The latest dialog is captured before any clicks. `assertSame` below then proves that
        // neither failed start opened a confirm popup.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(travel, R.id.start_trip);
        assertEquals("Please select Preferred Travel Mode", ShadowToast.getTextOfLatestToast());
        ((Spinner) travel.findViewById(R.id.conveyance_mode)).setSelection(1);
        click(travel, R.id.start_trip);
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, (int) dao(d -> d.Count_Row()));
    }

    @Test
    public void closingTheTripScreenReleasesItsLocationUpdates() {
        setLocation(12.5, 77.25);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // `setup()` runs create, start and resume with empty extras, which is enough for the
        // screen to register location updates.
        ActivityController<LocalTrip> screen = Robolectric.buildActivity(LocalTrip.class, new Intent(app, LocalTrip.class)
                .putExtra("checkin_details", "").putExtra("start_details", "")).setup();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // After the screen is paused, stopped and destroyed, no listener may remain registered.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
