/*
 * Mutable holder for one bill's details, filled and read through paired getters and setters with
 * no checks or conversion, so every value, amount and date included, is stored exactly as the
 * String it was given.
 */
package app.ang.Models;

public class BillModel {

    /**
     * All fields are package-private and start as null until set; bill_amount and bill_date are
     * text, so callers must parse them before any arithmetic or date comparison.
     */
    String bill_id, request_id, bill_date, bill_amount, bill_type, bill_place, bill_remarks, bill_attachment;
    /**
     * Starts at 0 until setBill_flag is called; the class itself attaches no meaning to its
     * values.
     */
    int bill_flag;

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
}
