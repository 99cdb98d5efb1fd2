/*
 * Covers the outstation tab of MyRequisition, and OnSiteExpenses, against the test server's Store.
 * Each test seeds requisitions straight into server.store, logs in as EMP101, and waits with await
 * until the list fragment has loaded. It then reads rows built fresh from the fragment's adapter.
 * From a row the tests follow the details, cancel and settle-bills actions into TravelDetails, the
 * cancel popup, SettlementBills and AddSettlement. They check both the screen and the Store
 * records the server changed. Results between activities are delivered by hand with receiveResult,
 * and this is how the reloads on return are reached.
 */
package app.ang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hrserver.Store;

import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** My Requisitions' outstation tab (list, details, cancel, settle bills) and OnSiteExpenses. */
public class MyRequisitionTest extends AppTest {

    @Test
    public void myRequisitionsShowDetailsAndCancelWithARemark() {
        // Only r belongs to employee 101, the one EMP101 logs in as. The second requisition is
        // employee 102's, so a list of size 1 shows the tab keeps to the logged-in employee.
        Store.Requisition r = seed("101", "Pending");
        seed("102", "Pending");
        MyRequisition mine = openMyRequisitions();
        // The outstation tab is found by the tag tab0 it is added under.
        MyRequisitionOutstation tab = (MyRequisitionOutstation) mine.getSupportFragmentManager().findFragmentByTag("tab0");
        await(() -> tab.list.size() == 1);
        // A null convertView makes the adapter inflate a new row with its own click listeners, so
        // the clicks below act on the row.
        View row = tab.adapter.getView(0, null, tab.listView);
        assertEquals("Req. ID " + r.id, text(row, R.id.id));
        assertEquals("From Mumbai To Delhi", text(row, R.id.city));
        assertEquals("Meera Iyer", text(row, R.id.name));
        assertEquals("Pending", text(row, R.id.status));

        row.findViewById(R.id.view_details).performClick();
        TravelDetails details = next(mine, TravelDetails.class);
        // The WebView's shadow records the last loadDataWithBaseURL call, so the test can wait for
        // TravelDetails' HTML and search it.
        ShadowWebView web = shadowOf((android.webkit.WebView) details.findViewById(R.id.webview));
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Request ID: " + r.id));

        row.findViewById(R.id.cancel).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty remark, yes only toasts and leaves the popup open, so the same popup is
        // used again after the remark is typed.
        popup.findViewById(R.id.yes).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.remark)).setText("Trip postponed");
        popup.findViewById(R.id.yes).performClick();
        // The wait needs the reloaded row to read Cancelled, because right after the click the
        // list still holds the Pending row.
        await(() -> tab.list.size() == 1 && tab.list.get(0).getRequest_status().equals("Cancelled"));
        // r is the object held in the Store's list, so the server's change shows here without
        // fetching anything.
        assertEquals("Cancelled", r.status);
        assertEquals("Trip postponed", r.remarks);
    }

    @Test
    public void aBillAddedToAnApprovedRequestIsStoredAndListed() throws Exception {
        Store.Requisition r = seed("101", "Approved");
        MyRequisition mine = openMyRequisitions();
        MyRequisitionOutstation tab = (MyRequisitionOutstation) mine.getSupportFragmentManager().findFragmentByTag("tab0");
        await(() -> tab.list.size() == 1);
        tab.adapter.getView(0, null, tab.listView).findViewById(R.id.settle_bills).performClick();
        SettlementBills bills = next(mine, SettlementBills.class);
        // The request has no bills yet, so once its load returns SettlementBills shows the no-data
        // panel.
        await(() -> bills.inc_layout_no_data.getVisibility() == View.VISIBLE);

        click(bills, R.id.add_bill);
        AddSettlement form = next(bills, AddSettlement.class);
        // All three lists must hold the five expense types before a selection is made. Index 2
        // then maps through ExpenseId to the id stored as bill.type, which the asserts below read
        // as 3, shown as Food.
        await(() -> form.ExpenseId.size() == 5 && form.ExpenceType.size() == 5 && form.nature_expense.getCount() == 5);
        form.nature_expense.setSelection(2);
        click(form, R.id.bill_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 4 comes out as May in bill.date.
        date.updateDate(2030, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, which writes the chosen date into the bill_date field.
        shadowOf(Looper.getMainLooper()).idle();
        // uploadFile is assigned directly instead of coming from a picker result.
        form.uploadFile = photo();
        // An amount of 0 is refused with the bill-amount message, even though every other field is
        // valid.
        type(form, R.id.bill_amount, "0");
        type(form, R.id.city, "Delhi");
        type(form, R.id.remarks, "Dinner");
        click(form, R.id.submit);
        awaitToast("Please enter Bill Amount");
        // The refused form stays open; the retry sends the picked photo again.
        type(form, R.id.bill_amount, "450");
        click(form, R.id.submit);
        awaitToast("Bill added successfully.");
        assertTrue(form.isFinishing());

        assertEquals("Claim Draft", r.status);
        Store.Bill bill = r.bills.get(0);
        assertEquals("12 May 2030", bill.date);
        assertEquals("450", bill.amount);
        assertEquals("3", bill.type);
        assertEquals("Delhi", bill.place);
        assertEquals("Dinner", bill.remarks);
        assertEquals("bill.jpg", bill.attachmentName);
        // Decoding the stored bytes as a 64-pixel-wide image shows the photo's content was
        // uploaded, not only its name.
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(bill.attachment)).getWidth());   // the picked photo

        // Back on SettlementBills the list reloads with the bill.
        shadowOf(bills).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        await(() -> bills.list.size() == 1);
        View row = bills.adapter.getView(0, null, bills.listView);
        assertEquals("Amount : 450", text(row, R.id.bill_amount));
        assertEquals("Type : Food", text(row, R.id.bill_type));
        // Leaving it reloads the requisitions behind, now a claim draft.
        shadowOf(mine).receiveResult(bills.getIntent(), shadowOf(bills).getResultCode(), shadowOf(bills).getResultIntent());
        await(() -> tab.list.size() == 1 && tab.list.get(0).getRequest_status().equals("Claim Draft"));
    }

    @Test
    public void aBillFormWithNoExpenseListOrPickedUriStaysOpen() {
        logIn("EMP101", "pass101");
        // After this token change the server refuses this session's requests, so the form's
        // expense-type load fails with Access Denied.
        server.store.employeeById("101").token = "logged-in-elsewhere";
        AddSettlement form = launch(AddSettlement.class, new Intent(app, AddSettlement.class).putExtra("id", "1"));
        // Waiting for the denial and for an adapter on the spinner means the submit below runs
        // with no expense types loaded.
        await(() -> "Access Denied.".equals(ShadowToast.getTextOfLatestToast()) && form.nature_expense.getAdapter() != null);
        type(form, R.id.bill_date, "12 May 2030");
        type(form, R.id.bill_amount, "450");
        type(form, R.id.city, "Delhi");
        click(form, R.id.submit);
        // With date, amount and city filled, the nature-of-expense check is the one that stops the
        // submit.
        assertEquals("Please select Nature of Expense", ShadowToast.getTextOfLatestToast());
        // The picked result carries a URI from which no file path is resolved; uploadFile stays
        // null and the form stays open.
        form.onActivityResult(AddSettlement.PICK_IMAGE, Activity.RESULT_OK, pickedWithoutPath(form));
        assertEquals(null, form.uploadFile);
    }

    @Test
    public void onSiteExpensesLeadFromAnApprovedRequestToItsBills() {
        Store.Requisition r = seed("101", "Approved");
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.outstation_expancess);
        OnSiteExpenses expenses = next(dashboard, OnSiteExpenses.class);
        // OnSiteExpenses hosts the same fragment class in its container instead of as a tab, so it
        // is found by container id.
        MyRequisitionOutstation list = (MyRequisitionOutstation) expenses.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> list.list.size() == 1);
        View settle = list.adapter.getView(0, null, list.listView).findViewById(R.id.settle_bills);
        // On an Approved request the settle_bills action is visible, which this path depends on.
        assertEquals(View.VISIBLE, settle.getVisibility());
        settle.performClick();
        SettlementBills bills = next(expenses, SettlementBills.class);
        assertEquals("Req. ID " + r.id, text(bills, R.id.req_id));
        await(() -> text(bills, R.id.data_not_found_msg).equals("No Bill Found."));
    }

    @Test
    public void noRequisitionsShowTheNoDataPanel() {
        MyRequisition mine = openMyRequisitions();
        MyRequisitionOutstation tab = (MyRequisitionOutstation) mine.getSupportFragmentManager().findFragmentByTag("tab0");
        // With no requisitions the fragment shows the no-data panel and hides the list.
        await(() -> tab.inc_layout_no_data.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.listView.getVisibility());
    }

    @Test
    public void theListCanBeScrolledWhileItReloads() {
        for (int i = 0; i < 4; i++) seed("101", "Approved");
        MyRequisitionOutstation tab = (MyRequisitionOutstation) openMyRequisitions().getSupportFragmentManager().findFragmentByTag("tab0");
        await(() -> tab.list.size() == 4);
        // Request code 1 with RESULT_OK, as after settling bills, starts a reload. Scrolling
        // during it must not throw, and the list must come back to four rows, not more.
        tab.onActivityResult(1, Activity.RESULT_OK, new Intent());   // back from settling bills
        tab.listView.scrollListBy(600);
        await(() -> tab.list.size() == 4);
    }

    private MyRequisition openMyRequisitions() {
        Dashboard dashboard = logIn("EMP101", "pass101");
        click(dashboard, R.id.check_status);
        return next(dashboard, MyRequisition.class);
    }

    /** A Mumbai-Delhi requisition of the employee, as create_requisition (and the manager) would leave it. */
    private Store.Requisition seed(String empId, String status) {
        Store.Requisition r = new Store.Requisition();
        // The id is drawn from the Store's nextId counter, which this step also advances.
        r.id = server.store.nextId++;
        r.empId = empId;
        r.approverId = "100";
        r.status = status;
        r.tripWay = "Oneway";
        r.bookingMode = "Self Booking";
        r.advanceAmount = "0";
        Store.Leg leg = new Store.Leg();
        // Cities are stored by id, and 1 and 2 are the ids the list shows as Mumbai and Delhi.
        leg.departureCity = "1";
        leg.destinationCity = "2";
        leg.departureDatetime = "2030-05-10 09:30";
        r.legs.add(leg);
        server.store.requisitions.add(r);
        return r;
    }

    /**
     * Works on any view, whether an adapter row or a dialog, by searching its subtree for the id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
