package app.ang;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hrserver.Store;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The manager's travel tab of ApprovalRequestsTab. */
public class ApprovalTest extends AppTest {

    @Test
    public void theManagerApprovesOneTeamRequestAndRejectsAnotherWithARemark() {
        Store.Requisition arjun = seed("101");
        Store.Requisition priya = seed("102");
        ApprovalRequest tab = openTravelTab();
        await(() -> tab.list.size() == 2);
        View arjunRow = row(tab, arjun);
        assertEquals("Name: Arjun Rao", text(arjunRow, R.id.name));
        assertEquals("From Mumbai To Delhi", text(arjunRow, R.id.city));
        assertEquals("Pending", text(arjunRow, R.id.status));
        assertEquals(View.VISIBLE, arjunRow.findViewById(R.id.approve).getVisibility());

        arjunRow.findViewById(R.id.approve).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        awaitToast("Request approved successfully.");
        assertEquals("Approved", arjun.status);

        await(() -> tab.list.size() == 2);
        row(tab, priya).findViewById(R.id.cancel).performClick();
        AlertDialog reject = ShadowAlertDialog.getLatestAlertDialog();
        reject.findViewById(R.id.yes).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) reject.findViewById(R.id.remark)).setText("Over budget");
        reject.findViewById(R.id.yes).performClick();
        awaitToast("Request rejected successfully.");
        assertEquals("Rejected", priya.status);
        assertEquals("Over budget", priya.remarks);

        // The reloaded list shows both decisions, without action buttons.
        await(() -> tab.list.size() == 2 && text(row(tab, priya), R.id.status).equals("Rejected"));
        assertEquals("Approved", text(row(tab, arjun), R.id.status));
        assertEquals(View.GONE, row(tab, arjun).findViewById(R.id.approve).getVisibility());
    }

    @Test
    public void noTeamRequestsShowTheNoDataPanel() {
        ApprovalRequest tab = openTravelTab();
        await(() -> tab.inc_layout_no_data.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.listView.getVisibility());
    }

    private ApprovalRequest openTravelTab() {
        Dashboard dashboard = logIn("MGR100", "pass100");
        click(dashboard, R.id.approval_status);
        return (ApprovalRequest) next(dashboard, ApprovalRequestsTab.class).getSupportFragmentManager().findFragmentByTag("tab0");
    }

    /** The row the travel list shows for this request. */
    private static View row(ApprovalRequest tab, Store.Requisition r) {
        for (int i = 0; i < tab.list.size(); i++) {
            if (tab.list.get(i).getId().equals("" + r.id)) return tab.listView.getAdapter().getView(i, null, tab.listView);
        }
        throw new AssertionError("no row for request " + r.id);
    }

    /** A pending Mumbai-Delhi requisition of the employee, waiting for the manager MGR100. */
    private Store.Requisition seed(String empId) {
        Store.Requisition r = new Store.Requisition();
        r.id = server.store.nextId++;
        r.empId = empId;
        r.approverId = "100";
        r.advanceAmount = "0";
        Store.Leg leg = new Store.Leg();
        leg.departureCity = "1";
        leg.destinationCity = "2";
        leg.departureDatetime = "2030-05-10 09:30";
        r.legs.add(leg);
        server.store.requisitions.add(r);
        return r;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
