/*
 * Robolectric tests of a manager deciding on leave requests. Leaves are seeded straight into the
 * test server's store, the manager opens the approval screen's second tab, and each decision goes
 * through a popup whose remark field must be filled first. The assertions read the same
 * `Store.Leave` objects that were seeded, so they pass only when the server updates those records
 * in place. The second test puts the shadow connectivity on a slow mobile network and recreates
 * the activity while a decision is still in flight.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import hrserver.Store;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LeaveApprovalTest extends AppTest {

    @Test
    public void managerApprovesAndRejectsLeaveWithRemarks() {
        // Both seeded leaves carry approver id "100", which is why the manager MGR100 sees exactly
        // these two rows.
        Store.Leave arjun = leave("101", "Casual Leave");
        Store.Leave second = leave("102", "Sick Leave");
        Dashboard dashboard = logIn("MGR100", "pass100");
        click(dashboard, R.id.approval_status);
        ApprovalRequestsTab tabs = next(dashboard, ApprovalRequestsTab.class);
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // Tab index 1 is the fragment tagged "tab1". That fragment is attached asynchronously, so
        // the await must run before the lookup on the next line.
        tabLayout.getTabAt(1).select();
        await(() -> tabs.getSupportFragmentManager().findFragmentByTag("tab1") != null);
        ListView list = tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.listview);
        // Requiring a count of 2, and not just a non-null adapter, makes sure both seeded leaves
        // have loaded before rows are rendered.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Newest first: row 0 is EMP102's request.
        View row = list.getAdapter().getView(1, null, list);
        // The expected id comes from the store object, so this checks that the row and the seeded
        // record are the same leave.
        assertEquals("Leave ID: " + arjun.id, ((TextView) row.findViewById(R.id.leave_id)).getText().toString());
        assertEquals("Name: Arjun Rao", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Approving needs a remark too.
        AlertDialog popup = open(row, R.id.approve);
        // With the remark still empty, this first click must be refused by a toast and leave the
        // popup open for the second click.
        popup.findViewById(R.id.yes).performClick();
        assertEquals("Please enter remarks", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.remark)).setText("Enjoy");
        popup.findViewById(R.id.yes).performClick();
        awaitToast("Leave approved successfully.");
        // These fields are read from the seeded object itself, so they reflect what the server
        // wrote into its store.
        assertEquals("Approved", arjun.status);
        assertEquals("Enjoy", arjun.approverRemarks);
        // Once approved, the leave drops out of the pending list, leaving only the second request.
        await(() -> list.getAdapter().getCount() == 1);

        // The cancel button is the reject action. Row 0 is now the only remaining leave, the
        // second one seeded.
        popup = open(list.getAdapter().getView(0, null, list), R.id.cancel);
        popup.findViewById(R.id.yes).performClick();
        assertEquals("Please enter remarks", ShadowToast.getTextOfLatestToast());
        // Still "Pending" after the refused click, which shows that nothing was sent without a
        // remark.
        assertEquals("Pending", second.status);
        ((EditText) popup.findViewById(R.id.remark)).setText("Release week");
        popup.findViewById(R.id.yes).performClick();
        awaitToast("Leave rejected successfully.");
        assertEquals("Rejected", second.status);
        // The rejecting manager's name is recorded by the server; the seeding helper never sets
        // `rejectedBy`.
        assertEquals("Meera Iyer", second.rejectedBy);
        assertEquals("Release week", second.approverRemarks);
        // With no pending leaves left, the fragment shows its no-data panel instead of the list.
        View noData = tabs.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.inc_layout_no_data);
        await(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSlowNetworkShowsTheListAndTurningTheScreenDuringADecisionKeepsTheAppRunning() {
        Store.Leave arjun = leave("101", "Casual Leave");
        logIn("MGR100", "pass100");
        // Connected, but on a slow network (EDGE); the screen then turns while the
        // decision is on its way.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is connected over mobile with `NETWORK_TYPE_EDGE`, so the screen's network
        // check sees a slow link rather than no link. The list must still become visible.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        // The screen is built through an `ActivityController` instead of from the dashboard, so
        // that `recreate()` can be called on it later.
        ActivityController<ApprovalRequestsTab> screen = Robolectric.buildActivity(ApprovalRequestsTab.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("tab1") != null);
        ApprovelLeaveRequest tab = (ApprovelLeaveRequest) screen.get().getSupportFragmentManager().findFragmentByTag("tab1");
        // `tab.list` holds the loaded rows; a size of 1 means the single seeded leave has arrived.
        await(() -> tab.list.size() == 1);
        assertEquals(View.VISIBLE, tab.listView.getVisibility());

        AlertDialog popup = open(tab.listView.getAdapter().getView(0, null, tab.listView), R.id.approve);
        ((EditText) popup.findViewById(R.id.remark)).setText("Enjoy");
        // The approval request is sent here, and `recreate()` then destroys and rebuilds the
        // activity before the response is handled.
        popup.findViewById(R.id.yes).performClick();
        screen.recreate();
        // After recreation the tag resolves to a new fragment instance, so the old `tab` reference
        // would no longer be the one on screen.
        ApprovelLeaveRequest again = (ApprovelLeaveRequest) screen.get().getSupportFragmentManager().findFragmentByTag("tab1");
        await(() -> again.inc_layout_no_data.getVisibility() == View.VISIBLE);
        // The approval still reached the store even though the activity was rebuilt mid-request.
        assertEquals("Approved", arjun.status);
    }

    /**
     * Clicks the given button inside a rendered row and returns the alert dialog that the click
     * opened. This relies on the dialog being shown synchronously by the click.
     */
    private static AlertDialog open(View row, int button) {
        row.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A pending leave request of the given employee, as LeaveRequest leaves it in the store. */
    private Store.Leave leave(String empId, String type) {
        Store.Leave l = new Store.Leave();
        // `nextId++` hands out the current value and then advances it. Each seeded leave therefore
        // gets a distinct id, and a later call gets a larger one, which is what the newest-first
        // order follows.
        l.id = server.store.nextId++;
        l.empId = empId;
        l.approverId = "100";
        l.from = "10/03/25";
        l.to = "12/03/25";
        l.type = type;
        l.remarks = "Family function";
        l.entryDate = "01/03/25";
        server.store.leaves.add(l);
        return l;
    }
}
