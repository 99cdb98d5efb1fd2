package app.ang;

/**
 * ViewBillsLocal with "Add Bill", which opens AddSettlementLocal for the request.
 */
public class SettlementBillsLocal extends ViewBillsLocal {

    public SettlementBillsLocal() {
        super(AddSettlementLocal.class);
    }
}
