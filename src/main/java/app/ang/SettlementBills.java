/*
 * Displays the bills filed against one outstation requisition. The constructor gives BillsActivity
 * the layout, the list name and the add screen. The overrides supply what differs per requisition
 * type: the header lines taken from the requisition in model, the mapping of each JSON bill to a
 * BillModel_Outstation, and one row view per bill. In that row the approval, rejection and revert
 * lines appear only when the server sent text for them.
 */
package app.ang;

import android.view.View;
import android.widget.TextView;

import app.ang.Models.BillModel_Outstation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bills of one outstation requisition (extra "model"), from "settle_bill_list"; "Add Bill" opens
 * AddSettlement for the request.
 */
public class SettlementBills extends BillsActivity<BillModel_Outstation> {

    public SettlementBills() {
        // Android creates activities through a public no-argument constructor, so the screen's
        // settings are fixed here rather than passed in.
        super(R.layout.settlement_bills, "settle_bill_list", AddSettlement.class);
    }

    @Override
    void showRequest() {
        ((TextView) findViewById(R.id.city)).setText("From " + model.getDeparture_city() + " To " + model.getDestination_city());
        ((TextView) findViewById(R.id.date)).setText("Dep. Date " + model.getDeparture_date());
    }

    /**
     * JSONObject.getString throws when a key is absent, so a bill missing any of these thirteen
     * keys ends the parse with a JSONException instead of yielding a half-filled bill.
     */
    @Override
    BillModel_Outstation parse(JSONObject obj) throws JSONException {
        BillModel_Outstation bill = new BillModel_Outstation();
        bill.setBill_id(obj.getString("bill_id"));
        bill.setRequest_id(obj.getString("request_id"));
        bill.setBill_date(obj.getString("bill_date"));
        bill.setBill_amount(obj.getString("bill_amount"));
        bill.setBill_type(obj.getString("bill_type"));
        bill.setBill_place(obj.getString("bill_place"));
        bill.setBill_remarks(obj.getString("bill_remarks"));
        bill.setBill_attachment(obj.getString("bill_attachment"));
        bill.setApprover_name(obj.getString("approver_name"));
        bill.setRejected_by(obj.getString("rejected_by"));
        bill.setRejected_remarks(obj.getString("rejected_remarks"));
        bill.setRevert_remarks(obj.getString("revert_remarks"));
        bill.setRevert_by(obj.getString("revert_by"));
        return bill;
    }

    @Override
    View row(BillModel_Outstation bill) {
        // A new row is inflated for every bill, so each row starts from the layout's hidden lines
        // and nothing shown for one bill carries over into another.
        View view = getLayoutInflater().inflate(R.layout.settlement_bills_item, null);
        ((TextView) view.findViewById(R.id.bill_date)).setText("Bill Date : " + bill.getBill_date());
        ((TextView) view.findViewById(R.id.bill_amount)).setText("Amount : " + bill.getBill_amount());
        ((TextView) view.findViewById(R.id.bill_type)).setText("Type : " + bill.getBill_type());
        ((TextView) view.findViewById(R.id.bill_place)).setText("Place : " + bill.getBill_place());
        ((TextView) view.findViewById(R.id.bill_remarks)).setText("Remarks : " + bill.getBill_remarks());
        // These lines are gone in the layout and shown only when the server filled them.
        showIfSet((TextView) view.findViewById(R.id.approver_name), "Approver : ", bill.getApprover_name());
        showIfSet((TextView) view.findViewById(R.id.rejected_by), "Rejected By : ", bill.getRejected_by());
        showIfSet((TextView) view.findViewById(R.id.rejected_remarks), "Rejected Remarks : ", bill.getRejected_remarks());
        showIfSet((TextView) view.findViewById(R.id.revert_by), "Reverted By : ", bill.getRevert_by());
        showIfSet((TextView) view.findViewById(R.id.revert_remarks), "Revert Remarks : ", bill.getRevert_remarks());
        return view;
    }

    /**
     * This only ever turns a line visible, never hides one. For example, rejected_by of "" or
     * "null" leaves its line hidden, while "Over budget" as rejected_remarks shows "Rejected
     * Remarks : Over budget".
     */
    private void showIfSet(TextView textView, String label, String value) {
        // getString turns a JSON null into the text "null".
        if (!value.equals("") && !value.equals("null")) {
            textView.setText(label + value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
