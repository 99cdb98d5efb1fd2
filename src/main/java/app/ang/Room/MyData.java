package app.ang.Room;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One local trip, stored on the device until it is uploaded (local_trip_offline). A started trip
 * has trip_status "0" and "N/A" in the end fields; ending it writes trip_status "1" and the end
 * point. Every value but the id is kept as text. The table is created by Db_Impl and read and
 * written by DAO_Impl, whose column names these fields match.
 */
@Entity(tableName = "MyData")
public class MyData {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String conv_mode, purpose, start_time, start_lat, start_lng, trip_status, end_time, end_lat, end_lng, cust_travel, cust_remarks, arial_dist, emp_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getConv_mode() {
        return conv_mode;
    }

    public void setConv_mode(String conv_mode) {
        this.conv_mode = conv_mode;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(String start_lat) {
        this.start_lat = start_lat;
    }

    public String getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(String start_lng) {
        this.start_lng = start_lng;
    }

    public String getTrip_status() {
        return trip_status;
    }

    public void setTrip_status(String trip_status) {
        this.trip_status = trip_status;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(String end_lat) {
        this.end_lat = end_lat;
    }

    public String getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(String end_lng) {
        this.end_lng = end_lng;
    }

    public String getCust_travel() {
        return cust_travel;
    }

    public void setCust_travel(String cust_travel) {
        this.cust_travel = cust_travel;
    }

    public String getCust_remarks() {
        return cust_remarks;
    }

    public void setCust_remarks(String cust_remarks) {
        this.cust_remarks = cust_remarks;
    }

    public String getArial_dist() {
        return arial_dist;
    }

    public void setArial_dist(String arial_dist) {
        this.arial_dist = arial_dist;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }
}
