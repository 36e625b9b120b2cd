package com.fenvilin.letalk.ui.entity.setting;

/**
 * The last position the map located for a web page: "lat,lon", the address and the locator's
 * result code.
 */
public class LocationInfo {

    private String latLon;
    private String address;
    private String code;

    public String getLatLon() {
        return latLon;
    }

    public void setLatLon(String latLon) {
        this.latLon = latLon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
