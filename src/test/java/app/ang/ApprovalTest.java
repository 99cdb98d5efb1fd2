/*
 * Drives manager MGR100's travel tab. Each test seeds pending requisitions straight into the
 * server store and opens ApprovalRequestsTab. It then reads the ApprovalRequest fragment under the
 * tag "tab0", which TabsActivity gives the first tab, and checks that fragment's list, its rows,
 * the approve and reject dialogs, and the resulting state of the store objects.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hrserver.Store;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The manager's travel tab of ApprovalRequestsTab. */
public class ApprovalTest extends AppTest {

    @Test
    public void theManagerApprovesOneTeamRequestAndRejectsAnotherWithARemark() {
        // Two requests by employees 101 and 102, both waiting for approver 100.
        Store.Requisition arjun = seed("101");
        Store.Requisition priya = seed("102");
        ApprovalRequest tab = openTravelTab();
        // The list fills from the server in the background, so its size is awaited.
        await(() -> tab.list.size() == 2);
        View arjunRow = row(tab, arjun);
        assertEquals("Name: Arjun Rao", text(arjunRow, R.id.name));
        assertEquals("From Mumbai To Delhi", text(arjunRow, R.id.city));
        assertEquals("Pending", text(arjunRow, R.id.status));
        assertEquals(View.VISIBLE, arjunRow.findViewById(R.id.approve).getVisibility());

        // Approving asks for confirmation first. The server then changes the seeded object itself,
        // so its status can be read here.
        arjunRow.findViewById(R.id.approve).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        awaitToast("Request approved successfully.");
        assertEquals("Approved", arjun.status);

        // The list is awaited again after the approval before the second request's row is built
        // from it.
        await(() -> tab.list.size() == 2);
        row(tab, priya).findViewById(R.id.cancel).performClick();
        AlertDialog reject = ShadowAlertDialog.getLatestAlertDialog();
        // An empty remark is refused locally and the dialog stays open, so the same dialog takes
        // the remark and is confirmed again.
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
        // With nothing seeded, the no-data panel replaces the list view.
        await(() -> tab.inc_layout_no_data.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.listView.getVisibility());
    }

    @Test
    public void aSlowNetworkShowsTheListAndTurningTheScreenDuringADecisionKeepsTheAppRunning() {
        Store.Requisition arjun = seed("101");
        // Logging in stores the session; the tab screen is then built directly, without the
        // Dashboard.
        logIn("MGR100", "pass100");
        // Connected, but on a slow network (EDGE); the screen then turns while the
        // decision is on its way.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_MOBILE with the EDGE subtype, still connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        ActivityController<ApprovalRequestsTab> screen = Robolectric.buildActivity(ApprovalRequestsTab.class).setup();
        ApprovalRequest tab = (ApprovalRequest) screen.get().getSupportFragmentManager().findFragmentByTag("tab0");
        await(() -> tab.list.size() == 1);
        assertEquals(View.VISIBLE, tab.listView.getVisibility());

        row(tab, arjun).findViewById(R.id.approve).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        // recreate destroys and rebuilds the activity while the approval is in flight. The old
        // fragment is gone, so the tab is looked up again by its tag.
        screen.recreate();
        ApprovalRequest again = (ApprovalRequest) screen.get().getSupportFragmentManager().findFragmentByTag("tab0");
        // The rebuilt tab loading the request as Approved shows the decision reached the server.
        await(() -> again.list.size() == 1 && text(row(again, arjun), R.id.status).equals("Approved"));
    }

    private ApprovalRequest openTravelTab() {
        Dashboard dashboard = logIn("MGR100", "pass100");
        click(dashboard, R.id.approval_status);
        return (ApprovalRequest) next(dashboard, ApprovalRequestsTab.class).getSupportFragmentManager().findFragmentByTag("tab0");
    }

    /** The row the travel list shows for this request. */
    private static View row(ApprovalRequest tab, Store.Requisition r) {
        for (int i = 0; i < tab.list.size(); i++) {
            // Rows are matched by request id as a string. A null convertView makes the adapter
            // build a new row.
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
