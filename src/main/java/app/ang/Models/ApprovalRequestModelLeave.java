/*
 * Holds one pending leave request as six text fields, set and read through plain accessors with no
 * parsing or validation.
 */
package app.ang.Models;

/**
 * One leave request waiting for the approver. Its leaveId is what the approve and reject calls
 * send back.
 */
public class ApprovalRequestModelLeave {

    /**
     * The fields are package-private Strings, and any field left unset reads as null. Dates such
     * as leaveFrom and entryDate stay text, so sorting or comparing them needs parsing first.
     */
    String leaveId, empName, leaveType, leaveFrom, entryDate, leaveRemarks;

    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveFrom() {
        return leaveFrom;
    }

    public void setLeaveFrom(String leaveFrom) {
        this.leaveFrom = leaveFrom;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getLeaveRemarks() {
        return leaveRemarks;
    }

    public void setLeaveRemarks(String leaveRemarks) {
        this.leaveRemarks = leaveRemarks;
    }
}
