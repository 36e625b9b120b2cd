// Stand-in for the AMap search SDK (not served): reverse geocoding through Android's Geocoder, answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The SDK does the lookup off the main thread, but here the posted Runnable makes the blocking
     * Geocoder call on the main thread and asks for up to 20 addresses.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                if (!Geocoder.isPresent()) {
                    code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                } else {
                    try {
                        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(
                                query.getPoint().getLatitude(), query.getPoint().getLongitude(), 20);
                        List<PoiItem> pois = new ArrayList<>();
                        String formatAddress = null;
                        if (found != null) {
                            for (Address a : found) {
                                if (formatAddress == null && a.getMaxAddressLineIndex() >= 0) {
                                    formatAddress = a.getAddressLine(0);
                                }
                                pois.add(PoiItem.fromAddress(a));
                            }
                        }
                        result = new RegeocodeResult(query, new RegeocodeAddress(formatAddress, pois));
                        code = AMapException.CODE_AMAP_SUCCESS;
                    } catch (Exception e) {
                        code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
                    }
                }
                if (listener != null) listener.onRegeocodeSearched(result, code);
            }
        });
    }
}
