package app.ang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * ViewBillsLocal with "Add Bill", which opens AddSettlementLocal for the request; the list reloads
 * when it returns.
 */
public class SettlementBillsLocal extends ViewBillsLocal {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // However this screen is left, MyRequisitionLocal gets RESULT_OK and reloads, since a bill
        // changes the claimed amount and status.
        setResult(RESULT_OK, new Intent());

        View add_bill = findViewById(R.id.add_bill);
        add_bill.setVisibility(View.VISIBLE);
        add_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), AddSettlementLocal.class)
                        .putExtra("id", model.getId()), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddSettlementLocal finishes without a result, so the list reloads whenever it returns.
        if (requestCode == 1) {
            new BillListTask().execute();
        }
    }
}
