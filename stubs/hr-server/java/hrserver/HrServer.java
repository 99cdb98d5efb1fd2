/*
 * Stand-in for the company's HR server, which can't be had here. It answers the app's endpoints
 * (POST BASEURL + "<endpoint>") with the keys and literals the app reads, on in-memory data seeded
 * from /hr-data.json. Start it with HrServer.start(port) in a test, or run main (port 18080
 * unless given).
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HrServer {

    private interface Endpoint {
        Object call(Body b, Store.Employee me);
    }

    private static final Set<String> OPEN = Set.of("login", "app_version", "forgot_password");
    private static final Set<String> HTML = Set.of("approval_request_details", "my_requisition_details", "local_requisition_details");
    private static final String REASON = "Your session is no longer valid. You may have logged in on another device. Please log in again.";
    private static final int PAGE = 10;

    public final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private HrServer(int port) throws IOException {
        store = Store.load();
        endpoints.put("login", this::login);
        endpoints.put("app_version", this::appVersion);
        endpoints.put("forgot_password", this::forgotPassword);
        endpoints.put("change_password", this::changePassword);
        endpoints.put("book_by_company", this::bookByCompany);
        endpoints.put("travel_mode_list", this::travelModeList);
        endpoints.put("city_list", this::cityList);
        endpoints.put("create_requisition", this::createRequisition);
        endpoints.put("create_requisition_multicity", this::createRequisitionMulticity);
        endpoints.put("approval_request_list", this::approvalRequestList);
        endpoints.put("approval_request_update", this::approvalRequestUpdate);
        endpoints.put("cancel_my_requisition", this::cancelMyRequisition);
        endpoints.put("my_requisition_list", this::myRequisitionList);
        endpoints.put("new_ticket_booking", this::newTicketBooking);
        endpoints.put("approval_request_details", this::approvalRequestDetails);
        endpoints.put("my_requisition_details", this::myRequisitionDetails);
        endpoints.put("local_requisition_details", this::localRequisitionDetails);
        endpoints.put("nature_of_expense", this::natureOfExpense);
        endpoints.put("outstation_expense_types", this::outstationExpenseTypes);
        endpoints.put("add_settle_bill", this::addSettleBill);
        endpoints.put("settle_bill_list", this::settleBillList);
        endpoints.put("local_trip_offline", this::localTripOffline);
        endpoints.put("my_local_requisition_list", this::myLocalRequisitionList);
        endpoints.put("local_conveyance_types", this::localConveyanceTypes);
        endpoints.put("add_local_settle_bill", this::addLocalSettleBill);
        endpoints.put("local_settle_bill_list", this::localSettleBillList);
        endpoints.put("leave_types", this::leaveTypes);
        endpoints.put("leave_request", this::leaveRequest);
        endpoints.put("load_leave_requests", this::loadLeaveRequests);
        endpoints.put("leave_approval_request_list", this::leaveApprovalRequestList);
        endpoints.put("leave_approval_update", this::leaveApprovalUpdate);
        endpoints.put("check_attendence_running", this::checkAttendenceRunning);
        endpoints.put("start_attendence", this::startAttendence);
        endpoints.put("end_attendence", this::endAttendence);
        endpoints.put("helpdesk_details", this::helpdeskDetails);
        endpoints.put("send_msg_to_traveldesk", this::sendMsgToTraveldesk);
        endpoints.put("traveldesk_msg_history", this::traveldeskMsgHistory);
        endpoints.put("unread_msg_traveldesk", this::unreadMsgTraveldesk);
        endpoints.put("travel_policy_list", this::travelPolicyList);
        endpoints.put("travel_policy_details", this::travelPolicyDetails);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static HrServer start(int port) {
        try {
            return new HrServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("HR server can't listen on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A help-desk answer to the employee (there is no help-desk person here). */
    public synchronized void addHelpDeskReply(String empId, String text) {
        addMessage(empId, "receive", text);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("HR server stand-in listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/");
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] raw = ex.getRequestBody().readAllBytes();
        Object reply;
        int code = 200;
        try {
            synchronized (this) {
                Endpoint e = endpoints.get(name);
                if (e == null) {
                    code = 404;
                    reply = result(0, "Unknown endpoint.");
                } else {
                    Body b = Body.parse(ex.getRequestHeaders().get("Content-Type"), raw);
                    Store.Employee me = OPEN.contains(name) ? null : authorised(b);
                    if (!OPEN.contains(name) && me == null) {
                        reply = HTML.contains(name) ? page("Access Denied.", "<p>" + esc(REASON) + "</p>") : denied();
                    } else {
                        reply = e.call(b, me);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = result(0, "Server error: " + e);
        }
        String type = reply instanceof String ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8";
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Store.Employee authorised(Body b) {
        Store.Employee e = store.employeeById(b.get("emp_id"));
        return e != null && e.token != null && e.token.equals(b.get("token_id")) ? e : null;
    }

    private static JsonObject result(int success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject denied() {
        JsonObject o = result(0, "Access Denied.");
        o.addProperty("reason", REASON);
        return o;
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    private static int pageNo(Body b) {
        try {
            return Math.max(1, Integer.parseInt(b.get("page_no").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean known(List<Store.Item> items, String id) {
        for (Store.Item i : items) if (i.id.equals(id)) return true;
        return false;
    }

    // ---------------------------------------------------------------- account

    private Object login(Body b, Store.Employee none) {
        Store.Employee e = store.employeeByCode(b.get("emp_code"));
        if (e == null || !e.password.equals(b.get("emp_pass"))) return result(0, "Invalid Employee Id or Password.");
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte x : t) token.append(String.format("%02x", x));
        e.token = token.toString();
        JsonObject r = result(1, "Login successful.");
        r.add("emp_details", obj("emp_id", e.id, "emp_code", e.code, "emp_name", e.name, "token_id", e.token));
        return r;
    }

    private Object appVersion(Body b, Store.Employee none) {
        JsonObject r = result(1, "Success.");
        r.addProperty("app_version", store.appVersion.version);
        r.addProperty("IsMandatory", store.appVersion.isMandatory);
        r.addProperty("app_msg", store.appVersion.message);
        return r;
    }

    private Object forgotPassword(Body b, Store.Employee none) {
        Store.Employee e = store.employeeByCode(b.get("emp_code"));
        if (e == null) return result(0, "Employee code not found.");
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < 8; i++) p.append(chars.charAt(random.nextInt(chars.length())));
        e.password = p.toString();
        System.out.println("[hr-server] temporary password for " + e.code + " (would be e-mailed to " + e.email + "): " + e.password);
        return result(1, "A temporary password has been sent to your registered e-mail.");
    }

    private Object changePassword(Body b, Store.Employee me) {
        if (!me.password.equals(b.get("old_password"))) return result(0, "Old password is incorrect.");
        if (b.get("new_password").isEmpty()) return result(0, "Please enter new password");
        me.password = b.get("new_password");
        return result(1, "Password changed successfully.");
    }

    // ---------------------------------------------------------------- outstation requisitions

    private Object bookByCompany(Body b, Store.Employee me) {
        JsonObject r = result(1, "Success.");
        r.addProperty("eligible_status", me.bookByCompany);
        return r;
    }

    private Object travelModeList(Body b, Store.Employee me) {
        JsonArray a = new JsonArray();
        for (Store.Item i : store.travelModes) a.add(obj("travel_mode_id", i.id, "travel_mode_name", i.name));
        JsonObject r = result(1, "Success.");
        r.add("travel_mode_list", a);
        return r;
    }

    private Object cityList(Body b, Store.Employee me) {
        JsonArray a = new JsonArray();
        for (Store.Item i : store.cities) a.add(obj("city_id", i.id, "city_name", i.name));
        JsonObject r = result(1, "Success.");
        r.add("city_list", a);
        return r;
    }

    private Store.Requisition newRequisition(Body b, Store.Employee me) {
        Store.Requisition r = new Store.Requisition();
        r.id = store.nextId++;
        r.empId = me.id;
        r.approverId = me.managerId;
        r.reqDate = now("dd MMM yyyy");
        r.tripWay = b.get("trip_way");
        r.tripType = b.get("trip_type");
        r.bookingMode = b.get("booking_mode");
        r.travelMode = b.get("travel_mode");
        r.advanceAmount = b.get("advance_amount").isEmpty() ? "0" : b.get("advance_amount");
        r.tripDetails = b.get("trip_details");
        return r;
    }

    private static Store.Leg leg(String from, String to, String at) {
        Store.Leg l = new Store.Leg();
        l.departureCity = from;
        l.destinationCity = to;
        l.departureDatetime = at;
        return l;
    }

    private static Store.Hotel hotel(String city, String in, String out) {
        Store.Hotel h = new Store.Hotel();
        h.hotelCity = city;
        h.checkInDatetime = in;
        h.checkOutDatetime = out;
        return h;
    }

    /** Legs of a travel_details array: empty rows are skipped, half-filled rows are an error (null). */
    private static List<Store.Leg> legs(JsonArray rows) {
        List<Store.Leg> out = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            Store.Leg l = leg(str(o, "departure_city"), str(o, "destination_city"), str(o, "departure_datetime"));
            boolean none = l.departureCity.isEmpty() && l.destinationCity.isEmpty() && l.departureDatetime.isEmpty();
            boolean all = !l.departureCity.isEmpty() && !l.destinationCity.isEmpty() && !l.departureDatetime.isEmpty();
            if (!none && !all) return null;
            if (all) out.add(l);
        }
        return out;
    }

    private static List<Store.Hotel> hotels(JsonArray rows) {
        List<Store.Hotel> out = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "hotel_city").isEmpty()) out.add(hotel(str(o, "hotel_city"), str(o, "check_in_datetime"), str(o, "check_out_datetime")));
        }
        return out;
    }

    private Object createRequisition(Body b, Store.Employee me) {
        if (!known(store.travelModes, b.get("travel_mode"))) return result(0, "Please select preferred travel mode");
        String from = b.get("departure_city"), to = b.get("destination_city"), at = b.get("departure_datetime");
        if (from.isEmpty()) return result(0, "Please select departure city");
        if (to.isEmpty()) return result(0, "Please select destination city");
        if (at.isEmpty()) return result(0, "Please enter departure date & time");
        Store.Requisition r = newRequisition(b, me);
        r.legs.add(leg(from, to, at));
        if ("Round Trip".equals(r.tripWay)) {
            if (b.get("return_datetime").isEmpty()) return result(0, "Please enter return date & time");
            r.legs.add(leg(to, from, b.get("return_datetime")));
        }
        if (!b.get("hotel_city").isEmpty()) r.hotels.add(hotel(b.get("hotel_city"), b.get("check_in_datetime"), b.get("check_out_datetime")));
        store.requisitions.add(r);
        return result(1, "Requisition created successfully.");
    }

    private Object createRequisitionMulticity(Body b, Store.Employee me) {
        if (!known(store.travelModes, b.get("travel_mode"))) return result(0, "Please select preferred travel mode");
        List<Store.Leg> legs = legs(b.array("travel_details"));
        if (legs == null) return result(0, "Please select all travel details");
        if (legs.size() < 2) return result(0, "Please add at least two travel details");
        Store.Requisition r = newRequisition(b, me);
        r.legs = legs;
        r.hotels = hotels(b.array("hotel_details"));
        store.requisitions.add(r);
        return result(1, "Requisition created successfully.");
    }

    private Store.Leg firstLeg(Store.Requisition r) {
        return r.legs.isEmpty() ? leg("", "", "") : r.legs.get(0);
    }

    private Object approvalRequestList(Body b, Store.Employee me) {
        JsonArray a = new JsonArray();
        for (Store.Requisition r : newestFirst(store.requisitions)) {
            if (!me.id.equals(r.approverId)) continue;
            Store.Leg l = firstLeg(r);
            a.add(obj("request_id", "" + r.id, "employee_id", r.empId, "employee_name", store.employeeName(r.empId),
                    "advance_amt", r.advanceAmount, "departure_city", store.cityName(l.departureCity),
                    "destination_city", store.cityName(l.destinationCity), "departure_date", l.departureDatetime,
                    "request_status", r.status));
        }
        JsonObject res = result(1, a.size() == 0 ? "No Data Found." : "Data Found.");
        res.add("requests_list", a);
        return res;
    }

    private Object approvalRequestUpdate(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.approverId)) return result(0, "Request not found.");
        if (!"Pending".equals(r.status)) return result(0, "Request is already " + r.status + ".");
        switch (b.get("approve_status")) {
            case "approve":
                r.status = "Approved";
                r.remarks = b.get("remarks");
                return result(1, "Request approved successfully.");
            case "reject":
                if (b.get("remarks").isEmpty()) return result(0, "Please enter remark");
                r.status = "Rejected";
                r.remarks = b.get("remarks");
                return result(1, "Request rejected successfully.");
            default:
                return result(0, "Invalid approve status.");
        }
    }

    private Object cancelMyRequisition(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId)) return result(0, "Request not found.");
        if (!"Pending".equals(r.status) && !"Approved".equals(r.status)) return result(0, "Request is already " + r.status + ".");
        r.status = "Cancelled";
        r.remarks = b.get("cancel_remarks");
        return result(1, "Request cancelled successfully.");
    }

    private Object myRequisitionList(Body b, Store.Employee me) {
        List<Store.Requisition> mine = new ArrayList<>();
        for (Store.Requisition r : newestFirst(store.requisitions)) if (me.id.equals(r.empId)) mine.add(r);
        int from = (pageNo(b) - 1) * PAGE;
        if (from >= mine.size()) return result(0, "No Data Found.");
        JsonArray a = new JsonArray();
        for (Store.Requisition r : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
            Store.Leg l = firstLeg(r);
            a.add(obj("request_id", "" + r.id, "emp_id", r.empId, "booking_mode", r.bookingMode,
                    "departure_city", store.cityName(l.departureCity), "destination_city", store.cityName(l.destinationCity),
                    "departure_datetime", l.departureDatetime, "advance_amount", r.advanceAmount,
                    "request_status", r.status, "approver_name", store.employeeName(r.approverId)));
        }
        JsonObject res = result(1, "Data Found.");
        res.add("requisition_list", a);
        return res;
    }

    private Object newTicketBooking(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId)) return result(0, "Request not found.");
        if (!"Approved".equals(r.status)) return result(0, "Only an approved request can be changed.");
        List<Store.Leg> legs = legs(b.array("travel_details"));
        if (legs == null) return result(0, "Please select all travel details");
        List<Store.Hotel> hotels = hotels(b.array("hotel_details"));
        if (legs.isEmpty() && hotels.isEmpty()) return result(0, "Please select either travel details or hotel detail");
        if (!legs.isEmpty() && !known(store.travelModes, b.get("travel_mode"))) return result(0, "Please select preferred travel mode");
        r.bookingMode = b.get("booking_mode");
        if (!legs.isEmpty()) {
            r.travelMode = b.get("travel_mode");
            r.legs = legs;
        }
        if (!hotels.isEmpty()) r.hotels = hotels;
        r.status = "Pending";
        r.remarks = "";
        return result(1, "New booking sent for approval.");
    }

    // ---------------------------------------------------------------- details pages (HTML)

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>body{font-family:sans-serif;font-size:14px}table{border-collapse:collapse;width:100%;margin-bottom:12px}"
                + "td,th{border:1px solid #ccc;padding:4px;text-align:left}</style></head><body><h3>" + esc(title) + "</h3>"
                + body + "</body></html>";
    }

    /** A two-column table of label, value pairs. */
    private static String fields(String... labelValues) {
        StringBuilder h = new StringBuilder("<table>");
        for (int i = 0; i < labelValues.length; i += 2) {
            h.append("<tr><th>").append(esc(labelValues[i])).append("</th><td>").append(esc(labelValues[i + 1])).append("</td></tr>");
        }
        return h.append("</table>").toString();
    }

    /** A titled grid: heads, then the cells row by row. */
    private static String grid(String title, String[] heads, List<String[]> rows) {
        if (rows.isEmpty()) return "";
        StringBuilder h = new StringBuilder("<h4>").append(esc(title)).append("</h4><table><tr>");
        for (String s : heads) h.append("<th>").append(esc(s)).append("</th>");
        h.append("</tr>");
        for (String[] row : rows) {
            h.append("<tr>");
            for (String s : row) h.append("<td>").append(esc(s)).append("</td>");
            h.append("</tr>");
        }
        return h.append("</table>").toString();
    }

    private String billGrid(List<Store.Bill> bills, boolean outstation) {
        List<String[]> rows = new ArrayList<>();
        for (Store.Bill x : bills) {
            rows.add(new String[]{x.date, outstation ? Store.itemName(store.expenseNatures, x.type) : x.type, x.place, x.amount, x.remarks});
        }
        return grid("Bills", new String[]{"Date", "Type", "Place", "Amount", "Remarks"}, rows);
    }

    private String requisitionPage(Store.Requisition r) {
        List<String[]> legs = new ArrayList<>();
        for (Store.Leg l : r.legs) legs.add(new String[]{store.cityName(l.departureCity), store.cityName(l.destinationCity), l.departureDatetime});
        List<String[]> hotels = new ArrayList<>();
        for (Store.Hotel h : r.hotels) hotels.add(new String[]{store.cityName(h.hotelCity), h.checkInDatetime, h.checkOutDatetime});
        return page("Request ID: " + r.id,
                fields("Employee", store.employeeName(r.empId), "Request Date", r.reqDate, "Status", r.status,
                        "Trip", r.tripWay + " / " + r.tripType, "Booking Mode", r.bookingMode,
                        "Travel Mode", known(store.travelModes, r.travelMode) ? Store.itemName(store.travelModes, r.travelMode) : "", "Advance Amount", r.advanceAmount,
                        "Trip Details", r.tripDetails, "Approver", store.employeeName(r.approverId), "Remarks", r.remarks)
                        + grid("Travel", new String[]{"From", "To", "Departure"}, legs)
                        + grid("Hotel", new String[]{"City", "Check-in", "Check-out"}, hotels)
                        + billGrid(r.bills, true));
    }

    private Object approvalRequestDetails(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !(me.id.equals(r.approverId) || me.id.equals(r.empId))) return page("Request not found.", "");
        return requisitionPage(r);
    }

    private Object myRequisitionDetails(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId)) return page("Request not found.", "");
        return requisitionPage(r);
    }

    private Object localRequisitionDetails(Body b, Store.Employee me) {
        Store.LocalRequisition r = store.localRequisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId)) return page("Request not found.", "");
        return page("Request ID: " + r.id,
                fields("Employee", store.employeeName(r.empId), "Request Date", r.reqDate, "Status", r.status,
                        "Conveyance Mode", r.conveyanceMode, "Purpose", r.purpose,
                        "Start", r.startTime + " (" + r.startLat + ", " + r.startLng + ")",
                        "End", r.endTime + " (" + r.endLat + ", " + r.endLng + ")",
                        "Distance Travelled (km)", r.custTravel, "Aerial Distance", r.aerialDistance, "Remarks", r.custRemarks,
                        "Claimed Amount", r.claimedAmount, "Approver", r.approverName)
                        + billGrid(r.bills, false));
    }

    // ---------------------------------------------------------------- bills

    private Object natureOfExpense(Body b, Store.Employee me) {
        JsonArray a = new JsonArray();
        for (Store.Item i : store.expenseNatures) a.add(obj("expense_id", i.id, "expense_name", i.name));
        JsonObject r = result(1, "Success.");
        r.add("expense_list", a);
        return r;
    }

    private Object outstationExpenseTypes(Body b, Store.Employee me) {
        List<String> names = new ArrayList<>();
        for (Store.Item i : store.expenseNatures) names.add(i.name);
        JsonObject r = result(1, "Success.");
        r.add("list", strings(names));
        return r;
    }

    private Store.Bill newBill(int requestId, Body b, String fileField) {
        Store.Bill x = new Store.Bill();
        x.id = store.nextId++;
        x.requestId = requestId;
        x.amount = b.get("bill_amount").trim();
        x.type = b.get("bill_type");
        x.remarks = b.get("bill_remarks");
        Body.FilePart f = b.files.get(fileField);
        if (f != null) {
            x.attachmentName = f.filename;
            x.attachment = f.bytes;
        }
        return x;
    }

    private Object addSettleBill(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId)) return result(0, "Request not found.");
        if (!"Approved".equals(r.status) && !"Claim Draft".equals(r.status)) return result(0, "Bills can be added only to an approved request.");
        if (amount(b.get("bill_amount")) == null) return result(0, "Please enter Bill Amount");
        Store.Bill x = newBill(r.id, b, "bill_attachment");
        x.date = b.get("bill_date");
        x.place = b.get("bill_place");
        r.bills.add(x);
        r.status = "Claim Draft";
        return result(1, "Bill added successfully.");
    }

    private Object settleBillList(Body b, Store.Employee me) {
        Store.Requisition r = store.requisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId) || r.bills.isEmpty()) return result(0, "No Bill Found.");
        JsonArray a = new JsonArray();
        for (Store.Bill x : r.bills) {
            a.add(obj("bill_id", "" + x.id, "request_id", "" + x.requestId, "bill_date", x.date, "bill_amount", x.amount,
                    "bill_type", Store.itemName(store.expenseNatures, x.type), "bill_place", x.place, "bill_remarks", x.remarks,
                    "bill_attachment", x.attachmentName, "approver_name", store.employeeName(r.approverId),
                    "rejected_by", "", "rejected_remarks", "", "revert_remarks", "", "revert_by", ""));
        }
        JsonObject res = result(1, "Bill Found.");
        res.add("bill_list", a);
        return res;
    }

    // ---------------------------------------------------------------- local travel

    private Object localTripOffline(Body b, Store.Employee me) {
        JsonArray accepted = new JsonArray();
        for (JsonElement e : b.array("offline_data")) {
            JsonObject o = e.getAsJsonObject();
            if (!"1".equals(str(o, "trip_status"))) continue;   // only ended trips; a running one comes again when ended
            int uid;
            try {
                uid = o.get("unique_id").getAsInt();
            } catch (RuntimeException ex) {
                continue;
            }
            boolean seen = false;   // sent again because the app missed our answer
            for (Store.LocalRequisition r : store.localRequisitions) {
                seen |= r.empId.equals(me.id) && r.uniqueId == uid && r.startTime.equals(str(o, "start_time"));
            }
            if (!seen) {
                Store.LocalRequisition r = new Store.LocalRequisition();
                r.id = store.nextId++;
                r.uniqueId = uid;
                r.empId = me.id;
                r.conveyanceMode = str(o, "conveyance_mode");
                r.purpose = str(o, "purpose");
                r.startTime = str(o, "start_time");
                r.startLat = str(o, "start_lat");
                r.startLng = str(o, "start_lng");
                r.endTime = str(o, "end_time");
                r.endLat = str(o, "end_lat");
                r.endLng = str(o, "end_lng");
                r.custTravel = str(o, "cust_travel");
                r.custRemarks = str(o, "cust_remarks");
                r.aerialDistance = str(o, "aerial_distance");
                r.reqDate = r.startTime.isEmpty() ? now("yyyy/MM/dd HH:mm:ss") : r.startTime;
                store.localRequisitions.add(r);
            }
            accepted.add(uid);
        }
        JsonObject res = result(1, accepted.size() + " trip(s) uploaded successfully.");
        res.add("unique_id", accepted);
        return res;
    }

    private Object myLocalRequisitionList(Body b, Store.Employee me) {
        List<Store.LocalRequisition> mine = new ArrayList<>();
        for (Store.LocalRequisition r : newestFirst(store.localRequisitions)) if (me.id.equals(r.empId)) mine.add(r);
        int from = (pageNo(b) - 1) * PAGE;
        if (from >= mine.size()) return result(0, "No Data Found.");
        JsonArray a = new JsonArray();
        for (Store.LocalRequisition r : mine.subList(from, Math.min(mine.size(), from + PAGE))) {
            a.add(obj("request_id", "" + r.id, "emp_id", r.empId, "conveyance_mode", r.conveyanceMode, "req_date", r.reqDate,
                    "status", r.status, "claimed_amount", r.claimedAmount, "approver_name", r.approverName));
        }
        JsonObject res = result(1, "Data Found.");
        res.add("requisition_list", a);
        return res;
    }

    private Object localConveyanceTypes(Body b, Store.Employee me) {
        JsonObject r = result(1, "Success.");
        r.add("list", strings(store.localConveyanceTypes));
        return r;
    }

    private Object addLocalSettleBill(Body b, Store.Employee me) {
        Store.LocalRequisition r = store.localRequisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId)) return result(0, "Request not found.");
        if (b.get("bill_type").isEmpty() || b.get("bill_type").equals(store.localConveyanceTypes.get(0))) return result(0, "Please select Preferred Travel Mode");
        BigDecimal amount = amount(b.get("bill_amount"));
        if (amount == null) return result(0, "Please enter bill amount");
        Store.Bill x = newBill(r.id, b, "local_bill_attachment");
        x.date = now("dd MMM yyyy");
        x.place = "";
        r.bills.add(x);
        r.claimedAmount = new BigDecimal(r.claimedAmount).add(amount).stripTrailingZeros().toPlainString();
        r.status = "Approval Pending";
        r.approverName = store.employeeName(me.managerId);
        return result(1, "Bill added successfully.");
    }

    private Object localSettleBillList(Body b, Store.Employee me) {
        Store.LocalRequisition r = store.localRequisition(b.get("request_id"));
        if (r == null || !me.id.equals(r.empId) || r.bills.isEmpty()) return result(0, "No Bill Found.");
        JsonArray a = new JsonArray();
        for (Store.Bill x : r.bills) {
            a.add(obj("bill_id", "" + x.id, "request_id", "" + x.requestId, "bill_date", x.date, "bill_amount", x.amount,
                    "bill_type", x.type, "bill_place", x.place, "bill_remarks", x.remarks, "bill_attachment", x.attachmentName));
        }
        JsonObject res = result(1, "Bill Found.");
        res.add("bill_list", a);
        return res;
    }

    // ---------------------------------------------------------------- leave

    private Object leaveTypes(Body b, Store.Employee me) {
        JsonObject r = result(1, "Success.");
        r.add("list", strings(store.leaveTypes));
        return r;
    }

    private Object leaveRequest(Body b, Store.Employee me) {
        if (b.get("leave_from").isEmpty()) return result(0, "Please select From Date");
        if (b.get("leave_to").isEmpty()) return result(0, "Please select To Date");
        int type = store.leaveTypes.indexOf(b.get("leave_type"));
        if (type < 1) return result(0, "Please select Leave Type");
        if (b.get("leave_remarks").isEmpty()) return result(0, "Please Enter Remark");
        Store.Leave l = new Store.Leave();
        l.id = store.nextId++;
        l.empId = me.id;
        l.approverId = me.managerId;
        l.from = b.get("leave_from");
        l.to = b.get("leave_to");
        l.type = b.get("leave_type");
        l.remarks = b.get("leave_remarks");
        l.entryDate = now("dd/MM/yy");
        store.leaves.add(l);
        return result(1, "Leave request sent successfully.");
    }

    private Object loadLeaveRequests(Body b, Store.Employee me) {
        JsonArray a = new JsonArray();
        for (Store.Leave l : newestFirst(store.leaves)) {
            if (!me.id.equals(l.empId)) continue;
            boolean rejected = "Rejected".equals(l.status);
            a.add(obj("emp_id", l.empId, "leave_id", "" + l.id, "leave_from", l.from, "leave_to", l.to, "leave_type", l.type,
                    "leave_remarks", l.remarks, "leave_status", l.status, "entry_date", l.entryDate,
                    "approver_name", store.employeeName(l.approverId),
                    "rejected_remarks", rejected ? l.approverRemarks : "", "rejected_by", l.rejectedBy));
        }
        if (a.size() == 0) return result(0, "No Request Found.");
        JsonObject res = result(1, "Data Found.");
        res.add("leave_requests", a);
        return res;
    }

    private Object leaveApprovalRequestList(Body b, Store.Employee me) {
        JsonArray a = new JsonArray();
        for (Store.Leave l : newestFirst(store.leaves)) {
            if (!me.id.equals(l.approverId) || !"Pending".equals(l.status)) continue;
            a.add(obj("leave_id", "" + l.id, "emp_name", store.employeeName(l.empId), "leave_type", l.type,
                    "leave_from", l.from, "entry_date", l.entryDate, "leave_remarks", l.remarks));
        }
        JsonObject res = result(1, a.size() == 0 ? "No Data Found." : "Data Found.");
        res.add("requests_list", a);
        return res;
    }

    private Object leaveApprovalUpdate(Body b, Store.Employee me) {
        Store.Leave l = store.leave(b.get("leave_id"));
        if (l == null || !me.id.equals(l.approverId)) return result(0, "Leave request not found.");
        if (!"Pending".equals(l.status)) return result(0, "Leave request is already " + l.status + ".");
        switch (b.get("approve_status")) {
            case "Approve":
                l.status = "Approved";
                l.approverRemarks = b.get("remarks");
                return result(1, "Leave approved successfully.");
            case "Reject":
                if (b.get("remarks").isEmpty()) return result(0, "Please enter remarks");
                l.status = "Rejected";
                l.approverRemarks = b.get("remarks");
                l.rejectedBy = me.name;
                return result(1, "Leave rejected successfully.");
            default:
                return result(0, "Invalid approve status.");
        }
    }

    // ---------------------------------------------------------------- attendance

    private Object checkAttendenceRunning(Body b, Store.Employee me) {
        Store.Attendance a = store.openAttendance(me.id);
        if (a == null) return result(2, "No attendance is running.");
        JsonObject r = result(1, "Attendance is running since " + a.startTime + ".");
        r.addProperty("attendence_id", a.id);
        return r;
    }

    private Object startAttendence(Body b, Store.Employee me) {
        if (store.openAttendance(me.id) != null) return result(0, "Attendance is already running.");
        Store.Attendance a = new Store.Attendance();
        a.id = store.nextAttendanceId++;
        a.empId = me.id;
        a.startTime = now("dd MMM yyyy hh:mm a");
        a.startLat = b.get("loc_lat");
        a.startLng = b.get("loc_lng");
        store.attendances.add(a);
        JsonObject r = result(1, "Attendance started successfully.");
        r.addProperty("attendence_id", a.id);
        return r;
    }

    private Object endAttendence(Body b, Store.Employee me) {
        Store.Attendance a = store.openAttendance(me.id);
        if (a == null || !String.valueOf(a.id).equals(b.get("attendence_id").trim())) return result(0, "Attendance not found.");
        a.endTime = now("dd MMM yyyy hh:mm a");
        a.endLat = b.get("loc_lat");
        a.endLng = b.get("loc_lng");
        return result(1, "Attendance ended successfully.");
    }

    // ---------------------------------------------------------------- help desk

    private Object helpdeskDetails(Body b, Store.Employee me) {
        JsonObject r = result(1, "Success.");
        r.add("help_details", obj("helpline_phone", store.helpDesk.phone, "helpline_email", store.helpDesk.email));
        return r;
    }

    private Store.Message addMessage(String empId, String type, String text) {
        Store.Message m = new Store.Message();
        m.id = "" + store.nextMessageId++;
        m.empId = empId;
        m.type = type;
        m.text = text;
        m.date = now("dd MMM yyyy hh:mm a");
        store.messages.add(m);
        return m;
    }

    private static JsonArray messageList(List<Store.Message> list) {
        JsonArray a = new JsonArray();
        for (Store.Message m : list) a.add(obj("msg_id", m.id, "msg_type", m.type, "msg_txt", m.text, "msg_date", m.date));
        return a;
    }

    private Object sendMsgToTraveldesk(Body b, Store.Employee me) {
        if (b.get("msg_text").isEmpty()) return result(0, "Please enter message");
        JsonObject r = result(1, "Message sent.");
        r.add("msg_list", messageList(List.of(addMessage(me.id, "send", b.get("msg_text")))));
        return r;
    }

    private Object traveldeskMsgHistory(Body b, Store.Employee me) {
        List<Store.Message> mine = store.messagesOf(me.id);
        int end = mine.size() - (pageNo(b) - 1) * PAGE;
        if (end <= 0) return result(0, mine.isEmpty() ? "No Message Found." : "No more messages.");
        JsonObject r = result(1, "Data Found.");
        r.add("msg_list", messageList(mine.subList(Math.max(0, end - PAGE), end)));
        return r;
    }

    private Object unreadMsgTraveldesk(Body b, Store.Employee me) {
        long last;
        try {
            last = Long.parseLong(b.get("last_msg_id").trim());
        } catch (NumberFormatException e) {
            last = 0;
        }
        List<Store.Message> newer = new ArrayList<>();
        for (Store.Message m : store.messagesOf(me.id)) if (Long.parseLong(m.id) > last) newer.add(m);
        JsonObject r = result(1, newer.isEmpty() ? "No Message Found." : "Data Found.");
        r.add("msg_list", messageList(newer));
        return r;
    }

    // ---------------------------------------------------------------- travel policy

    private Object travelPolicyList(Body b, Store.Employee me) {
        if (store.policies.isEmpty()) return result(0, "No Policy Found.");
        JsonArray a = new JsonArray();
        for (Store.Policy p : store.policies) a.add(obj("policy_id", p.id, "policy_subject", p.subject, "effective_date", p.effectiveDate));
        JsonObject r = result(1, "Data Found.");
        r.add("policy_list", a);
        return r;
    }

    private Object travelPolicyDetails(Body b, Store.Employee me) {
        for (Store.Policy p : store.policies) {
            if (p.id.equals(b.get("policy_id"))) {
                JsonObject r = result(1, "Data Found.");
                r.add("policy_details", obj("policy_id", p.id, "policy_subject", p.subject, "effective_date", p.effectiveDate, "policy_text", p.text));
                return r;
            }
        }
        return result(0, "Policy not found.");
    }
}
