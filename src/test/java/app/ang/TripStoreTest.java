/*
 * Exercises the Room DAO for local trips through AppTest's dao helper. It also covers the upload
 * of ended trips from LocalTravel and at Dashboard start, and the SQLite helpers for start trip,
 * end trip and check-ins. trip() builds a row that is ended when status is 1, with its end fields
 * set, or running, with N/A in every end field. purposes() flattens the server's localRequisitions
 * into purpose|endLat|status strings. Local row counts before and after an upload show which rows
 * were sent and removed.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ang.Room.MyData;
import hrserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Upload of trips stored in Room, and the DAO queries the local-trip screens rest on. */
public class TripStoreTest extends AppTest {

    private static MyData trip(String purpose, String status) {
        MyData t = new MyData();
        t.setConv_mode("Car");
        t.setPurpose(purpose);
        t.setStart_time("2026/08/01 09:00:00");
        t.setStart_lat("12.5");
        t.setStart_lng("77.25");
        t.setTrip_status(status);
        // Status 1 marks an ended trip, and only ended trips get real end values.
        boolean ended = status.equals("1");
        t.setEnd_time(ended ? "2026/08/01 11:00:00" : "N/A");
        t.setEnd_lat(ended ? "12.75" : "N/A");
        t.setEnd_lng(ended ? "77.5" : "N/A");
        t.setCust_travel(ended ? "9" : "N/A");
        t.setCust_remarks(ended ? "done" : "N/A");
        t.setArial_dist(ended ? "0.0" : "N/A");
        t.setEmp_id("101");
        return t;
    }

    private List<String> purposes() {
        List<String> p = new ArrayList<>();
        // endLat is included so the asserts prove the end coordinates, such as 12.75, were
        // uploaded.
        for (Store.LocalRequisition r : server.store.localRequisitions) p.add(r.purpose + "|" + r.endLat + "|" + r.status);
        return p;
    }

    @Test
    public void localTravelOffersAndUploadsStoredTrips() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        dao(d -> d.insert(trip("Bank", "1")));
        dao(d -> d.insert(trip("Vendor", "1")));
        click(dashboard, R.id.local_travel);
        LocalTravel travel = next(dashboard, LocalTravel.class);
        // The popup is awaited until it has its no_of_row view, which carries the count of stored
        // trips.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no_of_row) != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have 2 Trips in Local Trip. Click on upload button to upload trip data to server.",
                ((TextView) popup.findViewById(R.id.no_of_row)).getText().toString());
        popup.findViewById(R.id.yes).performClick();
        awaitToast("2 trip(s) uploaded successfully.");
        // Both trips arrive as Trip Completed in insert order, and the local table is then empty.
        assertEquals(List.of("Bank|12.75|Trip Completed", "Vendor|12.75|Trip Completed"), purposes());
        assertEquals(0, (int) dao(d -> d.Count_Row()));
    }

    @Test
    public void dashboardStartUploadsOnlyEndedTrips() {
        dao(d -> d.insert(trip("Bank", "1")));
        dao(d -> d.insert(trip("Running", "0")));
        logIn("EMP101", "pass101");
        // Logging in alone starts the upload. Only the ended trip reaches the server, and the
        // running one stays behind as the newest row.
        await(() -> server.store.localRequisitions.size() == 1);
        assertEquals(List.of("Bank|12.75|Trip Completed"), purposes());
        await(() -> dao(d -> d.Count_Row()) == 1);
        assertEquals("Running", dao(d -> d.getLastStatus()).getPurpose());
    }

    @Test
    public void queriesCountAndCloseTripsAsTheScreensUseThem() {
        // On an empty table getLastStatus gives null and empty() gives 0.
        assertNull(dao(d -> d.getLastStatus()));
        assertEquals(0, (int) dao(d -> d.empty()));
        dao(d -> d.insert(trip("A", "1")));
        dao(d -> d.insert(trip("B", "0")));
        dao(d -> d.insert(trip("C", "1")));
        dao(d -> d.insert(trip("D", "0")));
        // Only ended trips are counted for upload and uploaded, oldest first.
        assertEquals(2, (int) dao(d -> d.emptyCk()));
        List<String> ended = new ArrayList<>();
        for (MyData m : dao(d -> d.getAllUsers())) ended.add(m.getId() + m.getPurpose());
        // Ids are assigned in insert order, so A and C, the ended rows, come back as 1A and 3C.
        assertEquals(List.of("1A", "3C"), ended);
        // Every row counts for the screens' row checks; the newest row decides the tile's screen.
        assertEquals(4, (int) dao(d -> d.Count_Row()));
        assertEquals(4, (int) dao(d -> d.empty()));
        assertEquals("D", dao(d -> d.getLastStatus()).getPurpose());
        // Ending a trip closes the row with the highest id, even after an older row is gone.
        dao(d -> { d.deleteUser(1); return null; });
        // The first argument is the new trip_status. The row closed is D, id 4, even though row 1
        // is gone and three rows remain.
        dao(d -> { d.update("1", "2026/08/01 10:00:00", "13.0", "78.0", "5", "ok", "0.0", d.getCount()); return null; });
        MyData closed = dao(d -> d.getLastStatus());
        assertEquals("4|D|Car|1|2026/08/01 10:00:00|13.0|78.0|5|ok", closed.getId() + "|" + closed.getPurpose() + "|" + closed.getConv_mode() + "|"
                + closed.getTrip_status() + "|" + closed.getEnd_time() + "|" + closed.getEnd_lat() + "|" + closed.getEnd_lng() + "|"
                + closed.getCust_travel() + "|" + closed.getCust_remarks());
        assertEquals("0", dao(d -> d.getUser(2)).getTrip_status());
        assertEquals(3, (int) dao(d -> d.Count_Row()));
        // A is deleted and D is now ended, so C and D make the two ended rows.
        assertEquals(2, (int) dao(d -> d.emptyCk()));
    }

    @Test
    public void aStoredEndTripStaysUntilTheServerTakesIt() {
        // LocalTrip is launched with both extras present.
        LocalTrip trip = launch(LocalTrip.class, new Intent(app, LocalTrip.class).putExtra("checkin_details", "").putExtra("start_details", ""));
        SqliteDBEndTrip ended = new SqliteDBEndTrip(app);
        ended.insertContact("1", "12.75", "77.5", "2026/08/01 11:00:00", "9", "done");
        // Reads the stored end-trip rows and sends them to the server.
        trip.getalldataEndTrip(trip);
        // The stand-in serves no end_local_trip, so it refuses the upload.
        awaitToast("Unknown endpoint.");
        // The refused row is still in the table.
        Cursor c = ended.getAllData();
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void sqliteHelpersReadBackWhatTheyStore() {
        SqliteDBStartTrip start = new SqliteDBStartTrip(app);
        start.insertContact("7", "12.5", "77.25", "Car");
        Cursor c = start.getAllData();
        assertTrue(c.moveToFirst());
        // The four stored values are read back from columns 1 to 4, in the order they were
        // inserted.
        assertEquals("7|12.5|77.25|Car", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        c.close();
        SqliteDBcheckIn checkIn = new SqliteDBcheckIn(app);
        SqliteDBAutoCheckIn autoCheckIn = new SqliteDBAutoCheckIn(app);
        for (String dt : new String[]{"09:00", "10:00"}) {
            checkIn.insertContact("7", "12.5", "77.25", "in", dt);
            autoCheckIn.insertContact("7", "12.5", "77.25", "in", dt);
        }
        // getAppCategoryDetail joins the stored date-time values with no separator, in insert
        // order, so two rows give 09:0010:00.
        assertEquals("09:0010:00", checkIn.getAppCategoryDetail());
        assertEquals("09:0010:00", autoCheckIn.getAppCategoryDetail());
    }
}
