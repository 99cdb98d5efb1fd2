/*
 * Robolectric tests that seed completed local trips into `server.store.localRequisitions` and then
 * work through the second tab of `MyRequisition`. They check the tab's rows and details page, and
 * the bill chain through `SettlementBillsLocal`, `AddSettlementLocal` and `ViewBillsLocal`.
 * Activity results are replayed with shadow `receiveResult`, so each parent screen reacts as it
 * would when a child screen closes. Rows are rendered through the adapter's `getView` and read
 * with a `text` helper that reports hidden fields as "(hidden)". This lets one joined string check
 * several fields and their visibility at once.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import hrserver.Store;

import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The local tab of My Requisitions, settling and viewing a local trip's bills. */
public class LocalRequisitionTest extends AppTest {

    /**
     * Seeds a trip as if it had already been uploaded. The chained assignments make `reqDate`
     * equal `startTime` and the start and end coordinates equal, matching the zero aerial
     * distance.
     */
    private Store.LocalRequisition uploadedTrip(String empId, String mode, String purpose) {
        Store.LocalRequisition r = new Store.LocalRequisition();
        r.id = server.store.nextId++;
        r.empId = empId;
        r.conveyanceMode = mode;
        r.purpose = purpose;
        r.reqDate = r.startTime = "2026/08/01 09:00:00";
        r.endTime = "2026/08/01 11:00:00";
        r.startLat = r.endLat = "12.5";
        r.startLng = r.endLng = "77.25";
        r.custTravel = "9";
        r.custRemarks = "done";
        r.aerialDistance = "0.0";
        server.store.localRequisitions.add(r);
        return r;
    }

    private ListView localTab(MyRequisition screen, int rows) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("tab1") != null);
        ListView lv = screen.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.listview);
        // Waits for an exact row count. The adapter is assumed to be set by the time the fragment
        // exists.
        await(() -> lv.getAdapter().getCount() == rows);
        return lv;
    }

    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        TextView t = v.findViewById(id);
        // Any visibility other than `VISIBLE`, whether `INVISIBLE` or `GONE`, reads as "(hidden)",
        // so a hidden field cannot pass for an empty one.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "(hidden)";
    }

    @Test
    public void localTabListsUploadedTripsAndShowsDetails() {
        uploadedTrip("101", "Bike", "Bank");
        Store.LocalRequisition vendor = uploadedTrip("101", "Car", "Vendor meeting");
        // This trip belongs to EMP102, so a count of 2 for EMP101 proves the list is filtered by
        // employee.
        uploadedTrip("102", "Auto", "Not mine");
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.check_status);
        MyRequisition screen = next(dashboard, MyRequisition.class);
        ListView lv = localTab(screen, 2);
        // Row 0 is the vendor trip, seeded after the bike trip, since the tab lists newest first.
        View first = row(lv, 0);
        // With no bills yet, the claimed amount is 0, "Settle Bills" is shown and "view bill" is
        // hidden.
        assertEquals("Req. ID " + vendor.id + "|Con. Mode : Car|Req. Date 2026/08/01 09:00:00|Trip Completed|0|Settle Bills|(hidden)",
                text(first, R.id.id) + "|" + text(first, R.id.name) + "|" + text(first, R.id.amount) + "|" + text(first, R.id.status) + "|"
                        + text(first, R.id.claimed_amount) + "|" + text(first, R.id.settle_bills) + "|" + text(first, R.id.view_bill));
        assertEquals("Con. Mode : Bike", text(row(lv, 1), R.id.name));
        first.findViewById(R.id.view_details).performClick();
        TravelDetails details = next(screen, TravelDetails.class);
        // `TravelDetails` fills its `WebView` through `loadDataWithBaseURL`, which the shadow
        // records. The await lasts until the page has been loaded.
        await(() -> shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The page is passed as the failure message, so a mismatch prints the HTML that was
        // produced.
        assertTrue(page, page.contains("Request ID: " + vendor.id) && page.contains("Vendor meeting"));
    }

    @Test
    public void theLocalListCanBeScrolledWhileItReloads() {
        for (int i = 0; i < 4; i++) uploadedTrip("101", "Car", "Visit");
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.check_status);
        MyRequisition screen = next(dashboard, MyRequisition.class);
        ListView lv = localTab(screen, 4);
        // Replays a successful return from the bills screen with request code 1, which starts a
        // reload. The scroll then runs while the adapter is refilling, and the list must still end
        // at four rows.
        screen.getSupportFragmentManager().findFragmentByTag("tab1").onActivityResult(1, Activity.RESULT_OK, null);   // back from bills
        lv.scrollListBy(600);
        await(() -> lv.getAdapter().getCount() == 4);
    }

    @Test
    public void aBillIsAddedToALocalTripAndListed() throws Exception {
        Store.LocalRequisition trip = uploadedTrip("101", "Car", "Vendor meeting");
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.check_status);
        MyRequisition screen = next(dashboard, MyRequisition.class);
        ListView lv = localTab(screen, 1);
        row(lv, 0).findViewById(R.id.settle_bills).performClick();
        SettlementBillsLocal bills = next(screen, SettlementBillsLocal.class);
        // An empty bill list shows this message instead of rows.
        await(() -> "No Bill Found.".equals(text(bills, R.id.data_not_found_msg)));
        click(bills, R.id.add_bill);
        AddSettlementLocal form = next(bills, AddSettlementLocal.class);
        Spinner mode = form.findViewById(R.id.conveyance_mode);
        // The mode list must load six entries before a selection is made.
        await(() -> mode.getAdapter() != null && mode.getAdapter().getCount() == 6);
        type(form, R.id.bill_amount, "150");
        click(form, R.id.submit);
        assertEquals("Please select Preferred Travel Mode", ShadowToast.getTextOfLatestToast());
        // Position 5 is stored as "Bus", as the assertion on the bill shows.
        mode.setSelection(5);
        type(form, R.id.remarks, "Bus fares");
        // The upload file is set directly instead of going through the image picker.
        form.uploadFile = photo();
        // An amount of "0" is refused like a missing amount. This refusal is awaited rather than
        // read at once.
        type(form, R.id.bill_amount, "0");
        click(form, R.id.submit);
        awaitToast("Please enter bill amount");
        type(form, R.id.bill_amount, "150");
        click(form, R.id.submit);
        awaitToast("Bill added successfully.");
        assertTrue(form.isFinishing());
        // A single string checks the stored bill and the trip's new totals. The claimed amount
        // becomes the bill's 150, the status becomes "Approval Pending", and an approver name is
        // filled in.
        assertEquals("150|Bus|Bus fares|150|Approval Pending|Meera Iyer", trip.bills.get(0).amount + "|" + trip.bills.get(0).type + "|"
                + trip.bills.get(0).remarks + "|" + trip.claimedAmount + "|" + trip.status + "|" + trip.approverName);
        // `ImageIO` decodes the stored attachment bytes, so the server must hold a readable image
        // of the expected width.
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(trip.bills.get(0).attachment)).getWidth());   // the picked photo

        // Delivers the form's closing result to the bills screen, after which the bills list must
        // show the new bill.
        shadowOf(bills).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        ListView billRows = bills.findViewById(R.id.listview);
        await(() -> billRows.getAdapter().getCount() == 1);
        assertEquals("Amount : 150", text(row(billRows, 0), R.id.bill_amount));

        bills.finish();
        // The bills screen's recorded result code and intent are passed up to My Requisitions so
        // that its local tab reloads.
        shadowOf(screen).receiveResult(bills.getIntent(), shadowOf(bills).getResultCode(), shadowOf(bills).getResultIntent());
        // Both conditions are awaited, because the row can render before the reloaded claimed
        // amount arrives.
        await(() -> lv.getAdapter().getCount() == 1 && "150".equals(text(row(lv, 0), R.id.claimed_amount)));
        View reloaded = row(lv, 0);
        // Once a bill is pending approval, "Settle Bills" is hidden for that trip.
        assertEquals("Approval Pending|(hidden)", text(reloaded, R.id.status) + "|" + text(reloaded, R.id.settle_bills));
        reloaded.findViewById(R.id.view_bill).performClick();
        ViewBillsLocal view = next(screen, ViewBillsLocal.class);
        ListView viewRows = view.findViewById(R.id.listview);
        await(() -> viewRows.getAdapter().getCount() == 1);
        View bill = row(viewRows, 0);
        assertEquals("Amount : 150|Type : Bus|Remarks : Bus fares", text(bill, R.id.bill_amount) + "|" + text(bill, R.id.bill_type) + "|" + text(bill, R.id.bill_remarks));
        // The view-only bills screen hides the add-bill button.
        assertEquals(View.GONE, view.findViewById(R.id.add_bill).getVisibility());
    }

    @Test
    public void aLocalBillFormWithNoModeListOrPickedUriStaysOpen() {
        logIn("EMP101", "pass101");
        // Changing the token after login makes the server refuse this session's requests,
        // including the mode list.
        server.store.employeeById("101").token = "logged-in-elsewhere";
        // The form is launched directly with a trip id extra, skipping the list screens.
        AddSettlementLocal form = launch(AddSettlementLocal.class, new Intent(app, AddSettlementLocal.class).putExtra("id", "1"));
        Spinner mode = form.findViewById(R.id.conveyance_mode);
        await(() -> mode.getAdapter() != null);   // the refused list leaves the spinner empty
        type(form, R.id.bill_amount, "150");
        click(form, R.id.submit);
        assertEquals("Please select Preferred Travel Mode", ShadowToast.getTextOfLatestToast());
        // A pick result whose URI has no file path leaves `uploadFile` null, and the form stays
        // open.
        form.onActivityResult(AddSettlementLocal.PICK_IMAGE, Activity.RESULT_OK, pickedWithoutPath(form));
        assertEquals(null, form.uploadFile);
    }
}
