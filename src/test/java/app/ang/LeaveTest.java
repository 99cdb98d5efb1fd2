/*
 * Robolectric tests of the employee side of leave: the request form's checks and submission, a
 * session that goes stale between opening the confirm popup and confirming it, and the history
 * list's status colours and panels. `openLeaveRequest`, `pickDate` and `confirm` drive the form
 * step by step. Seeded leaves go straight into `server.store`, and assertions read that store back
 * to see what the server kept.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import hrserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaveTest extends AppTest {

    /** Dashboard leave tile -> LeaveRequest with the leave types loaded (through Volley) into the spinner. */
    private LeaveRequest openLeaveRequest() {
        // EMP101's requests go to approver "100", as the first test asserts on the stored leave.
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.leave_request);
        LeaveRequest screen = next(dashboard, LeaveRequest.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Waits for the leave types to load into the spinner. Position 0 is the prompt entry, so
        // real types start at position 1.
        await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        assertEquals("Select Leave Type", spinner.getItemAtPosition(0));
        return screen;
    }

    /** Taps a date field and sets the picker it opens to today + days; returns the text the field should show. */
    private static String pickDate(LeaveRequest screen, int field, int days) {
        click(screen, field);
        // The click opens the picker synchronously, so the latest dialog is that picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // `Calendar.add` carries over into the next month or year, so an offset near a month's end
        // still yields a valid date.
        c.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button only posts the date callback. Idling the main looper runs it, so the
        // field already shows the date when this method returns.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // `Locale.US` keeps the digits ASCII whatever the default locale is, so the returned text
        // can match the field exactly.
        return new SimpleDateFormat("dd/MM/yy", Locale.US).format(c.getTime());
    }

    private static void confirm() {
        // Assumes the last alert dialog shown is the confirm popup opened by the submit click.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
    }

    @Test
    public void leaveRequestIsStoredPendingForTheManagerAndHistoryOpens() {
        LeaveRequest screen = openLeaveRequest();
        String from = pickDate(screen, R.id.from, 1);
        // The "to" date is three days ahead and the "from" date one day ahead, giving a forward
        // range.
        String to = pickDate(screen, R.id.to, 3);
        assertEquals(from, text(screen, R.id.from));
        assertEquals(to, text(screen, R.id.to));
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(2);
        type(screen, R.id.edtInput, "Family function");
        click(screen, R.id.submit);
        confirm();
        // A confirmed submission moves on to the history screen, and the form's fields are
        // cleared.
        next(screen, ViewHistory.class);
        assertEquals("Leave request sent successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.from));
        assertEquals(1, server.store.leaves.size());
        Store.Leave l = server.store.leaves.get(0);
        assertEquals("101", l.empId);
        assertEquals("100", l.approverId);
        assertEquals("Pending", l.status);
        assertEquals("Sick Leave", l.type);
        // The three values are joined into one string so that a single assertion checks both dates
        // and the remark.
        assertEquals(from + " " + to + " Family function", l.from + " " + l.to + " " + l.remarks);
    }

    @Test
    public void submitChecksFieldsInOrderAndAStaleTokenIsDenied() {
        LeaveRequest screen = openLeaveRequest();
        // Each submit below fails on the first empty field in order: From Date, To Date, Leave
        // Type, then Remark.
        click(screen, R.id.submit);
        assertEquals("Please select From Date", ShadowToast.getTextOfLatestToast());
        pickDate(screen, R.id.from, 1);
        click(screen, R.id.submit);
        assertEquals("Please select To Date", ShadowToast.getTextOfLatestToast());
        // Both dates are one day ahead, so a same-day range passes the date checks and the type
        // check is reached.
        pickDate(screen, R.id.to, 1);
        click(screen, R.id.submit);
        assertEquals("Please select Leave Type", ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        click(screen, R.id.submit);
        assertEquals("Please Enter Remark", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edtInput, "Fever");
        // All set: the confirm popup opens; meanwhile the session was taken over on another device.
        click(screen, R.id.submit);
        // The token changes after the popup opens but before it is confirmed. The request
        // therefore goes out with the old session, and the server answers with the denied screen.
        server.store.employeeById("101").token = "stale";
        confirm();
        AccessDeniedActivity denied = next(screen, AccessDeniedActivity.class);
        assertTrue(text(denied, R.id.msg).startsWith("Your session is no longer valid."));
        // The denied request stored nothing.
        assertTrue(server.store.leaves.isEmpty());
    }

    @Test
    public void historyShowsEachStatusInItsColourOrTheNoDataPanel() {
        LeaveRequest screen = openLeaveRequest();
        click(screen, R.id.history);
        ViewHistory empty = next(screen, ViewHistory.class);
        View noData = empty.findViewById(R.id.inc_layout_no_data);
        await(() -> noData.getVisibility() == View.VISIBLE);
        // With no leaves, the list view is hidden and only the no-data panel shows.
        assertEquals(View.GONE, empty.findViewById(R.id.listview).getVisibility());

        leave("Approved", "", "");
        leave("Rejected", "Project deadline", "Meera Iyer");
        // History lists newest first, so this pending leave, seeded last, becomes row 0 and the
        // approved leave row 2.
        leave("Pending", "", "");
        click(screen, R.id.history);
        ViewHistory history = next(screen, ViewHistory.class);
        ListView list = history.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        View pending = list.getAdapter().getView(0, null, list);
        assertEquals(color(R.color.yellow), status(pending).getCurrentTextColor());
        // A pending row shows who it is pending at, namely the approver's name, and hides the
        // rejected-by line.
        assertShown(pending, R.id.pending_at, "Meera Iyer");
        assertEquals(View.GONE, pending.findViewById(R.id.rejected_by).getVisibility());

        View rejected = list.getAdapter().getView(1, null, list);
        assertEquals("Rejected", status(rejected).getText().toString());
        assertEquals(color(R.color.red), status(rejected).getCurrentTextColor());
        assertShown(rejected, R.id.rejected_remarks, "Rejected Remarks: Project deadline");
        assertShown(rejected, R.id.rejected_by, "Rejected By: Meera Iyer");
        assertEquals(View.GONE, rejected.findViewById(R.id.pending_at).getVisibility());

        View approved = list.getAdapter().getView(2, null, list);
        assertEquals(color(R.color.green), status(approved).getCurrentTextColor());
        assertEquals("Leave Type : Casual Leave", ((TextView) approved.findViewById(R.id.leave_type)).getText().toString());
    }

    /** A leave of EMP101 in the given state, as the manager's decision leaves it in the store. */
    private void leave(String status, String remarks, String rejectedBy) {
        Store.Leave l = new Store.Leave();
        l.id = server.store.nextId++;
        l.empId = "101";
        l.approverId = "100";
        l.from = "10/03/25";
        l.to = "12/03/25";
        l.type = "Casual Leave";
        l.remarks = "Trip";
        l.entryDate = "01/03/25";
        l.status = status;
        l.approverRemarks = remarks;
        l.rejectedBy = rejectedBy;
        server.store.leaves.add(l);
    }

    private int color(int id) {
        // Resolves a colour resource id to its ARGB int, so it can be compared with
        // `getCurrentTextColor`.
        return ContextCompat.getColor(app, id);
    }

    private static TextView status(View row) {
        return row.findViewById(R.id.status);
    }

    private static void assertShown(View row, int id, String text) {
        // Both the visibility and the text are checked, because a hidden view can still hold text.
        TextView v = row.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(text, v.getText().toString());
    }
}
