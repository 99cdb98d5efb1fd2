/*
 * Mutable holder for one bill in the outstation flow, carrying the same bill fields as the plain
 * bill holder plus the approver's name and the name and remarks of whoever rejected or reverted
 * it. Each value is stored and returned as given through a getter and setter pair with no
 * validation, so every text field starts as null and no field is linked to another.
 */
package app.ang.Models;

public class BillModel_Outstation {

    /**
     * The rejection pair and the revert pair are independent strings: setting one does not clear
     * the other, so a caller reading state must decide which pair applies.
     */
    String bill_id, request_id, bill_date, bill_amount, bill_type, bill_place, bill_remarks, bill_attachment, approver_name, rejected_by, rejected_remarks, revert_remarks, revert_by;
    /**
     * Starts at 0 until set; like every other field it is only stored here, never interpreted.
     */
    int bill_flag;

    /**
     * Accessors are not in field order: the rejection and revert pairs come first and
     * approver_name comes last.
     */
    public String getRejected_remarks() {
        return rejected_remarks;
    }

    public void setRejected_remarks(String rejected_remarks) {
        this.rejected_remarks = rejected_remarks;
    }

    public String getRejected_by() {
        return rejected_by;
    }

    public void setRejected_by(String rejected_by) {
        this.rejected_by = rejected_by;
    }

    public String getRevert_remarks() {
        return revert_remarks;
    }

    public void setRevert_remarks(String revert_remarks) {
        this.revert_remarks = revert_remarks;
    }

    public String getRevert_by() {
        return revert_by;
    }

    public void setRevert_by(String revert_by) {
        this.revert_by = revert_by;
    }

    public String getBill_id() {
        return bill_id;
    }

    public void setBill_id(String bill_id) {
        this.bill_id = bill_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }

    public String getBill_amount() {
        return bill_amount;
    }

    public void setBill_amount(String bill_amount) {
        this.bill_amount = bill_amount;
    }

    public String getBill_type() {
        return bill_type;
    }

    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public String getBill_place() {
        return bill_place;
    }

    public void setBill_place(String bill_place) {
        this.bill_place = bill_place;
    }

    public String getBill_remarks() {
        return bill_remarks;
    }

    public void setBill_remarks(String bill_remarks) {
        this.bill_remarks = bill_remarks;
    }

    public String getBill_attachment() {
        return bill_attachment;
    }

    public void setBill_attachment(String bill_attachment) {
        this.bill_attachment = bill_attachment;
    }

    public int getBill_flag() {
        return bill_flag;
    }

    public void setBill_flag(int bill_flag) {
        this.bill_flag = bill_flag;
    }

    public String getApprover_name() {
        return approver_name;
    }

    public void setApprover_name(String approver_name) {
        this.approver_name = approver_name;
    }
}
