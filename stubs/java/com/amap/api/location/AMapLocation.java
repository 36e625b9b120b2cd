// Stand-in for the AMap location SDK (not served): a located point, filled from Android's own location providers.
package com.amap.api.location;

public class AMapLocation {
    /** Error code of the SDK: 0 located, 12 no location permission or no provider fix. */
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String poiName;
    private final String city;

    public AMapLocation(int errorCode, double latitude, double longitude, String address, String poiName, String city) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.poiName = poiName;
        this.city = city;
    }

    public int getErrorCode() { return errorCode; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getAddress() { return address; }
    public String getPoiName() { return poiName; }
    public String getCity() { return city; }
}
