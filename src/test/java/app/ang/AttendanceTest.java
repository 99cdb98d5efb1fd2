/*
 * Checks the attendance tile. With a GPS fix set, the first press opens the start screen and
 * submitting it records one attendance with the start coordinates. The second press opens the end
 * screen, which finds the record's id under "attendence_id" in the shared preferences. Submitting
 * that screen completes the same record with the end coordinates and an end time.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import hrserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Dashboard's attendance tile (id logout) starts an attendance, then ends it. */
public class AttendanceTest extends AppTest {

    @Test
    public void theTileStartsThenEndsAnAttendance() {
        // The fix is set before login so it is available when the start screen reads the location.
        setLocation(12.5, 77.25);
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.logout);
        AttandanceActivity_Start start = next(dashboard, AttandanceActivity_Start.class);
        click(start, R.id.submit);
        awaitToast("Attendance started successfully.");
        assertTrue(start.isFinishing());
        // Exactly one record, with the start coordinates and no end time yet.
        assertEquals(1, server.store.attendances.size());
        Store.Attendance a = server.store.attendances.get(0);
        assertEquals("101|12.5|77.25", a.empId + "|" + a.startLat + "|" + a.startLng);
        assertNull(a.endTime);

        // A new fix, so that the end coordinates differ from the start ones.
        setLocation(12.75, 77.5);
        click(dashboard, R.id.logout);
        AttandanceActivity_End end = next(dashboard, AttandanceActivity_End.class);
        // The default of 0 would fail the comparison, so the id must have been saved when the
        // attendance started.
        assertEquals(a.id, app.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).getInt("attendence_id", 0));
        click(end, R.id.submit);
        awaitToast("Attendance ended successfully.");
        assertTrue(end.isFinishing());
        // Ending updates the same record instead of adding a second one.
        assertEquals(1, server.store.attendances.size());
        assertEquals("12.75|77.5", a.endLat + "|" + a.endLng);
        assertNotNull(a.endTime);
    }

    @Test
    public void withLocationOffTheTileAsksToTurnItOn() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.logout);
        // The check's own progress dialog would be the latest one had the request been sent.
        assertEquals("Location is off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
