/*
 * Holds one leave request of the employee as text fields. Setters store values as given and
 * getters return them unchanged, with nothing validated or converted.
 */
package app.ang.Models;

/**
 * One of the employee's own leave requests, as the leave history lists it.
 */
public class VIewHistoryModel {

    /**
     * empId and leaveId have setters but no getters here, so code outside this package can write
     * them but not read them back. Each field reads as null until it is set, so display code must
     * handle a null in pending_at, rejected_remarks or rejected_by.
     */
    String empId, leaveId, leaveFrom, leaveTo, leaveType, leaveRemarks, leaveStatus, entryDate, pending_at, rejected_remarks, rejected_by;

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public String getLeaveFrom() {
        return leaveFrom;
    }

    public void setLeaveFrom(String leaveFrom) {
        this.leaveFrom = leaveFrom;
    }

    public String getLeaveTo() {
        return leaveTo;
    }

    public void setLeaveTo(String leaveTo) {
        this.leaveTo = leaveTo;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveRemarks() {
        return leaveRemarks;
    }

    public void setLeaveRemarks(String leaveRemarks) {
        this.leaveRemarks = leaveRemarks;
    }

    /**
     * Returns the status text as stored. No fixed set of status values is enforced here, so
     * whatever string was set comes back.
     */
    public String getLeaveStatus() {
        return leaveStatus;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getPending_at() {
        return pending_at;
    }

    public void setPending_at(String pending_at) {
        this.pending_at = pending_at;
    }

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
}
