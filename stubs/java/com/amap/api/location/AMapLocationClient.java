// Stand-in for the AMap location SDK (not served): locates through Android's LocationManager and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    /** Answers once, on the main thread, with the newest fix any provider holds. */
    public void startLocation() {
        started = true;
        // The AMap SDK by default keeps locating at its interval until stopped; this stub posts a
        // single answer whatever the option says, dropped if stopLocation runs first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || listener == null) return;
                listener.onLocationChanged(locate());
            }
        });
    }

    public void stopLocation() { started = false; }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, 0, 0, "", "", "");
        }
        String address = "";
        String poiName = "";
        String city = "";
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                    poiName = a.getFeatureName() == null ? "" : a.getFeatureName();
                    city = a.getLocality() == null ? "" : a.getLocality();
                }
            } catch (Exception e) {
                address = "";
            }
        }
        // The AMap SDK names the place through its own reverse geocoding. Here a missing address
        // becomes the coordinates to five decimals, e.g. "30.12345, 120.54321".
        if (option.isNeedAddress() && (address == null || address.isEmpty())) {
            // no geocoder here: the place is named by its coordinates
            address = String.format(Locale.ROOT, "%.5f, %.5f", best.getLatitude(), best.getLongitude());
        }
        return new AMapLocation(AMapLocation.LOCATION_SUCCESS, best.getLatitude(), best.getLongitude(),
                address, poiName, city);
    }
}
