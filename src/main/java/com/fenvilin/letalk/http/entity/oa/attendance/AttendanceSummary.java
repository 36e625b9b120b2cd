/*
 * Plain value holder with no Gson annotations, filled through setters and read through getters, so
 * any Gson use of it would go by the field names themselves. status and state are separate ints
 * with their own accessors; setting one does not change the other.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

public class AttendanceSummary {

    private int status;
    private String time;
    private String address;
    private String photo;
    /**
     * distance is an int, so a fractional distance must be rounded or truncated by whoever calls
     * setDistance.
     */
    private int distance;
    private String name;
    private int state;
    private String remark;

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public int getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
