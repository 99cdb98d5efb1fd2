/*
 * Holds one travel request row as plain text fields. Setters store each value exactly as given and
 * getters return it unchanged, with no parsing or checking, so a field that was never set reads as
 * null.
 */
package app.ang.Models;

import java.io.Serializable;

/**
 * One travel request row, outstation or local, as the lists show it. It is Serializable because
 * the row travels to the bill screens as the intent extra "model".
 */
public class ApprovalRequestModel implements Serializable {

    /**
     * Every field is a String, and String is itself Serializable, so the whole row can be put into
     * an intent extra and read back with no custom serialization code. The fields are
     * package-private, so other classes in app.ang.Models can reach them without the accessors.
     * Amounts such as advance_amt and claimed_amt are kept as text, so any arithmetic must parse
     * them first and handle null.
     */
    String id, employee_id, employee_name, advance_amt, departure_city, destination_city, departure_date, request_status, booking_mode, claimed_amt, approver_name, pending_at;

    /**
     * Returns the id exactly as stored, or null until setId is called.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setAdvance_amt(String advance_amt) {
        this.advance_amt = advance_amt;
    }

    public String getDeparture_city() {
        return departure_city;
    }

    public void setDeparture_city(String departure_city) {
        this.departure_city = departure_city;
    }

    public String getDestination_city() {
        return destination_city;
    }

    public void setDestination_city(String destination_city) {
        this.destination_city = destination_city;
    }

    public String getDeparture_date() {
        return departure_date;
    }

    public void setDeparture_date(String departure_date) {
        this.departure_date = departure_date;
    }

    public String getRequest_status() {
        return request_status;
    }

    public void setRequest_status(String request_status) {
        this.request_status = request_status;
    }

    public String getBooking_mode() {
        return booking_mode;
    }

    public void setBooking_mode(String booking_mode) {
        this.booking_mode = booking_mode;
    }

    public String getClaimed_amt() {
        return claimed_amt;
    }

    public void setClaimed_amt(String claimed_amt) {
        this.claimed_amt = claimed_amt;
    }

    public String getApprover_name() {
        return approver_name;
    }

    public void setApprover_name(String approver_name) {
        this.approver_name = approver_name;
    }

    public String getPending_at() {
        return pending_at;
    }

    public void setPending_at(String pending_at) {
        this.pending_at = pending_at;
    }
}
