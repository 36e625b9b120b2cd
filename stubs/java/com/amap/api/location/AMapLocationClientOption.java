// Stand-in for the AMap location SDK (not served): options of a location request.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { SignIn, Transport, Sport }
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationPurpose purpose;
    private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean needAddress = true;

    /**
     * Only stores the purpose, while the SDK's setLocationPurpose also presets other location
     * options to suit that purpose.
     */
    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) { this.purpose = purpose; return this; }
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { this.mode = mode; return this; }
    public AMapLocationClientOption setOnceLocation(boolean once) { this.onceLocation = once; return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { this.onceLocationLatest = latest; return this; }
    public AMapLocationClientOption setNeedAddress(boolean needAddress) { this.needAddress = needAddress; return this; }

    public AMapLocationMode getLocationMode() { return mode; }
    public boolean isNeedAddress() { return needAddress; }
}
