/*
 * Stand-in for the company's HR server, which can't be had here: the in-memory data of
 * HrServer. The seed part is read from /hr-data.json; what the app creates lives only in memory.
 * Fields are public so tests can look at what was stored.
 */
package hrserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the HR data in plain lists that are read and changed directly, with linear lookup methods
 * over them. load builds the whole object from /hr-data.json with Gson, mapping snake_case keys
 * such as manager_id onto camelCase fields; keys missing from the JSON keep their field
 * initialisers. Numeric ids are matched by comparing String.valueOf(id) with the string given, and
 * misses return null. itemName falls back to the id itself, so an unknown city id "C9" is shown as
 * "C9".
 */
public class Store {

    public static class Employee {
        public String id, code, password, name, email, managerId;
        public boolean bookByCompany;
        public String token;          // current login token; null until the first login
    }

    public static class Item {        // cities, travel modes, expense natures
        public String id, name;
    }

    public static class HelpDesk {
        public String phone, email;
    }

    public static class Policy {
        public String id, subject, effectiveDate, text;
    }

    public static class AppVersion {
        public String version, isMandatory, message;
    }

    public static class Leg {
        public String departureCity, destinationCity, departureDatetime;
    }

    public static class Hotel {
        public String hotelCity, checkInDatetime, checkOutDatetime;
    }

    public static class Bill {
        public int id;
        public int requestId;
        public String date, amount, type, place, remarks;
        public String attachmentName = "";
        public byte[] attachment;
    }

    public static class Requisition {
        public int id;
        public String empId, approverId, reqDate;
        public String tripWay, tripType, bookingMode, travelMode, advanceAmount, tripDetails;
        public String status = "Pending";
        public String remarks = "";   // the approver's reject remark or the employee's cancel remark
        public List<Leg> legs = new ArrayList<>();
        public List<Hotel> hotels = new ArrayList<>();
        public List<Bill> bills = new ArrayList<>();
    }

    public static class LocalRequisition {
        public int id;
        public int uniqueId;          // the app's Room id of the trip
        public String empId, reqDate, conveyanceMode, purpose;
        public String startTime, startLat, startLng, endTime, endLat, endLng;
        public String custTravel, custRemarks, aerialDistance;
        public String status = "Trip Completed";
        public String claimedAmount = "0";
        public String approverName = "";
        public List<Bill> bills = new ArrayList<>();
    }

    public static class Leave {
        public int id;
        public String empId, approverId, from, to, type, remarks, entryDate;
        public String status = "Pending";
        public String approverRemarks = "";
        public String rejectedBy = "";
    }

    public static class Attendance {
        public int id;
        public String empId, startTime, startLat, startLng;
        public String endTime, endLat, endLng;   // null while open
    }

    public static class Message {
        public String id;             // fixed width, so the app's substring test can't mix ids up
        public String empId, type, text, date;
    }

    // Seed data (hr-data.json)
    public List<Employee> employees = new ArrayList<>();
    public List<Item> cities = new ArrayList<>();
    public List<Item> travelModes = new ArrayList<>();
    public List<String> leaveTypes = new ArrayList<>();
    public List<Item> expenseNatures = new ArrayList<>();
    public List<String> localConveyanceTypes = new ArrayList<>();
    public HelpDesk helpDesk = new HelpDesk();
    public List<Policy> policies = new ArrayList<>();
    public AppVersion appVersion = new AppVersion();

    // Created by the app
    public List<Requisition> requisitions = new ArrayList<>();
    public List<LocalRequisition> localRequisitions = new ArrayList<>();
    public List<Leave> leaves = new ArrayList<>();
    public List<Attendance> attendances = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public int nextId = 1001;         // requisitions, local requisitions, bills, leaves
    public int nextAttendanceId = 1;
    public int nextMessageId = 100001;

    public static Store load() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/hr-data.json"), StandardCharsets.UTF_8)) {
            return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(r, Store.class);
        } catch (Exception e) {
            throw new IllegalStateException("can't read /hr-data.json", e);
        }
    }

    public Employee employeeById(String id) {
        for (Employee e : employees) if (e.id.equals(id)) return e;
        return null;
    }

    public Employee employeeByCode(String code) {
        for (Employee e : employees) if (e.code.equalsIgnoreCase(code.trim())) return e;
        return null;
    }

    public String employeeName(String id) {
        Employee e = id == null ? null : employeeById(id);
        return e == null ? "" : e.name;
    }

    public String cityName(String id) {
        return itemName(cities, id);
    }

    static String itemName(List<Item> items, String id) {
        for (Item i : items) if (i.id.equals(id)) return i.name;
        return id == null ? "" : id;
    }

    public Requisition requisition(String id) {
        for (Requisition r : requisitions) if (String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    public LocalRequisition localRequisition(String id) {
        for (LocalRequisition r : localRequisitions) if (String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    public Leave leave(String id) {
        for (Leave l : leaves) if (String.valueOf(l.id).equals(id)) return l;
        return null;
    }

    public Attendance openAttendance(String empId) {
        for (Attendance a : attendances) if (a.empId.equals(empId) && a.endTime == null) return a;
        return null;
    }

    public List<Message> messagesOf(String empId) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) if (m.empId.equals(empId)) out.add(m);
        return out;
    }
}
