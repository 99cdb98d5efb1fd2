/*
 * Lists the bills of one local requisition. The constructors decide whether an add screen is
 * passed to BillsActivity, and the overrides give the header, the JSON-to-BillModel mapping and
 * the row for each bill.
 */
package app.ang;

import android.view.View;
import android.widget.TextView;

import app.ang.Models.BillModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bills of one local requisition (extra "model"), from "local_settle_bill_list", read only.
 * SettlementBillsLocal is this screen with "Add Bill".
 */
public class ViewBillsLocal extends BillsActivity<BillModel> {

    public ViewBillsLocal() {
        // Passes null as the add screen. Android creates the activity through this public
        // no-argument constructor.
        this(null);
    }

    /**
     * Package-private so that a subclass in this package, such as SettlementBillsLocal, can supply
     * its own add screen.
     */
    ViewBillsLocal(Class<?> addScreen) {
        super(R.layout.view_bills_local, "local_settle_bill_list", addScreen);
    }

    @Override
    void showRequest() {
        ((TextView) findViewById(R.id.mode)).setText("Con. Mode : " + model.getBooking_mode());
        ((TextView) findViewById(R.id.date)).setText("Req. Date " + model.getDeparture_date());
    }

    /**
     * Reads only the eight basic bill keys, with no approver, rejection or revert fields. Each key
     * must be present, since getString throws on a missing one.
     */
    @Override
    BillModel parse(JSONObject obj) throws JSONException {
        BillModel bill = new BillModel();
        bill.setBill_id(obj.getString("bill_id"));
        bill.setRequest_id(obj.getString("request_id"));
        bill.setBill_date(obj.getString("bill_date"));
        bill.setBill_amount(obj.getString("bill_amount"));
        bill.setBill_type(obj.getString("bill_type"));
        bill.setBill_place(obj.getString("bill_place"));
        bill.setBill_remarks(obj.getString("bill_remarks"));
        bill.setBill_attachment(obj.getString("bill_attachment"));
        return bill;
    }

    /**
     * Unlike the outstation row, this row shows no place line and no conditional lines.
     */
    @Override
    View row(BillModel bill) {
        View view = getLayoutInflater().inflate(R.layout.view_bills_local_item, null);
        ((TextView) view.findViewById(R.id.bill_date)).setText("Bill Date : " + bill.getBill_date());
        ((TextView) view.findViewById(R.id.bill_amount)).setText("Amount : " + bill.getBill_amount());
        ((TextView) view.findViewById(R.id.bill_type)).setText("Type : " + bill.getBill_type());
        ((TextView) view.findViewById(R.id.bill_remarks)).setText("Remarks : " + bill.getBill_remarks());
        return view;
    }
}
