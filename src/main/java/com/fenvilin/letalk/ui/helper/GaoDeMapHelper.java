/*
 * Wraps the AMap location and geocoding library in a process-wide singleton. init builds a
 * single-shot, high-accuracy location client; each fix becomes an address, a place name, a
 * "lon,lat" string and a result code, sent to every registered LocationResultCallback. locate
 * checks that GPS is on and, on Android M and later, that fine location is granted before calling
 * startLocation. reverseGeocode turns coordinates into an address for one ReverseGeocodeCallback,
 * and the static isOutOfRange tests a point against attendance places. init must run before
 * startLocation.
 */
package com.fenvilin.letalk.ui.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.oa.attendance.AttendancePlace;
import com.fenvilin.letalk.ui.entity.location.GeoPoint;
import com.fenvilin.letalk.utils.CoordinateConverter;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.view.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class GaoDeMapHelper {

    /**
     * Registered callbacks. Every location result and the GPS-off error go to all of them, in the
     * order they were added.
     */
    private LinkedList<LocationResultCallback> listeners = new LinkedList<>();
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile GaoDeMapHelper instance;

    private GaoDeMapHelper() {
    }

    public static GaoDeMapHelper getInstance() {
        if (instance == null) {
            synchronized (GaoDeMapHelper.class) {
                if (instance == null) {
                    instance = new GaoDeMapHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A second call stops and destroys the previous client first, so only one client delivers
     * results. A null context leaves any previous client in place.
     */
    public void init(Context context) {
        Debugger.d("GaoDeMapHelper", "map init start");
        if (context != null) {
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    Debugger.d("GaoDeMapHelper", "onLocationChanged");
                    // Result codes: 501 when there is no location or the library reports a
                    // non-zero error, 500 when located but the address is empty, 200 when an
                    // address is present. On failure the strings stay empty. Example: longitude
                    // 116.4 and latitude 39.9 give locationStr "116.4,39.9".
                    int resultCode = 501;
                    String locationStr = "";
                    String address = "";
                    String placeName = "";
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            double lon = aMapLocation.getLongitude();
                            double lat = aMapLocation.getLatitude();
                            locationStr = StringUtils.concat(String.valueOf(lon), ",", String.valueOf(lat));
                            address = aMapLocation.getAddress();
                            placeName = aMapLocation.getPoiName();
                            // When there is no POI name, the city stands in as the place name.
                            if (TextUtils.isEmpty(placeName)) {
                                placeName = aMapLocation.getCity();
                            }
                            if (address == null || "".equals(address)) {
                                resultCode = 500;
                            } else {
                                resultCode = 200;
                            }
                        }
                        Debugger.d("GaoDeMapHelper", "initMapApp map location err MAP_code:" + aMapLocation.getErrorCode() + ";code:" + resultCode);
                    }
                    //通知所有的监听者获取地址，不管成功还是失败
                    notifyListeners(address, placeName, locationStr, resultCode);
                }
            });

            // The option is only stored here; startLocation applies it to the client before each
            // start.
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            clientOption.setOnceLocation(true);
            //单次定位时取最新结果
            clientOption.setOnceLocationLatest(true);
            clientOption.setNeedAddress(true);
            Debugger.d("GaoDeMapHelper", "initMapApp init success");
        }

    }

    /**
     * 开始定位，结果通过监听回调
     */
    public void startLocation() {
        if (locationClient == null) {
            Debugger.e("GaoDeMapHelper", "map no init");
        } else {
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(clientOption);
            //启动定位
            locationClient.stopLocation();
            // Stopping before starting makes each call begin a new single-shot request.
            locationClient.startLocation();
            Debugger.d("GaoDeMapHelper", "startLocation");
        }
    }

    /**
     * 开启定位
     *
     * @param context
     */
    public void locate(Activity context) {
        if (context == null || context.isFinishing()) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts the same as GPS being off: the user gets a toast and
        // every listener gets code 999 with empty strings.
        boolean isEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isEnabled) {
            ToastUtils.makeToast(context, context.getString(R.string.common_permission_gps_point), Toast.LENGTH_SHORT).show();
            //通知所有的监听者获取地址，错误信息
            notifyListeners("", "", "", 999);
            return;
        }
        // Runtime permission checks exist only from Android M; on older versions location starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否么有权限
            int locationResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationResult != PackageManager.PERMISSION_GRANTED) {
                // With permission missing, no location is started here. The dialog is given this
                // helper, the fine-location permission and request code 99.
                ChatUiHelper.showPermissionDialog(context, context.getString(R.string.common_dialog_permission_title_location),
                        context.getString(R.string.common_dialog_permission_message_location), this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                startLocation();
            }
        } else {
            startLocation();
        }
    }

    /**
     * 初始化反向地址解析
     */
    private GeocodeSearch createGeocodeSearch(Context context, final ReverseGeocodeCallback reverseGeocodeCallback) {
        // A new search object is built for every reverseGeocode call, so each result goes to that
        // call's own callback.
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            //根据经纬度坐标地址，异步获得RegeocodeResult
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                Debugger.d("GaoDeMapHelper", "initReverseMap onRegeocodeSearched regeocodeResult:" + (regeocodeResult == null ? "null" : regeocodeResult.toString()) + ";code:" + resultCode);
                if (reverseGeocodeCallback != null) {
                    // On a null result the callback gets an empty address and a null point. The
                    // result code is passed through either way.
                    if (regeocodeResult != null) {
                        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                        // The point handed back comes from the query, so after correction it is
                        // the converted coordinate, not the caller's input.
                        reverseGeocodeCallback.onReverseGeocoded(regeocodeAddress.getFormatAddress(), regeocodeResult.getRegeocodeQuery().getPoint(), resultCode);
                    } else {
                        reverseGeocodeCallback.onReverseGeocoded("", null, resultCode);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
            }
        });
        return geocodeSearch;
    }

    /**
     * Listeners must not add or remove callbacks inside onLocationResult, since the for-each over
     * the LinkedList would then throw ConcurrentModificationException.
     */
    private void notifyListeners(String address, String placeName, String latlon, int code) {
        Debugger.d("GaoDeMapHelper", "queryHandleLocationResultListener mOnListenerLink size:" + listeners.size());
        if (listeners.size() > 0) {
            for (LocationResultCallback listener : listeners) {
                listener.onLocationResult(address, placeName, latlon, code);
            }
        }
    }


    /**
     * code is 200, 500 or 501 from a fix, or 999 when GPS is off; latlon is "lon,lat" or empty.
     */
    public interface LocationResultCallback {
        void onLocationResult(String address, String placeName, String latlon, int code);
    }

    /**
     * 添加回调
     *
     * @param listener
     */
    public void addListener(LocationResultCallback listener) {
        // Duplicates are rejected by equals, so a callback added twice is still told only once per
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationResultCallback listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * address is empty and point null when the search returned no result.
     */
    public interface ReverseGeocodeCallback {
        void onReverseGeocoded(String address, LatLonPoint point, int code);
    }

    /**
     * 异步地理反向编码
     *
     * @param context
     * @param lon
     * @param lat
     * @param isCorrect 是否进行坐标修正
     */
    public void reverseGeocode(Context context, double lon, double lat, boolean isCorrect, ReverseGeocodeCallback reverseGeocodeCallback) {
        GeocodeSearch geocodeSearch = createGeocodeSearch(context, reverseGeocodeCallback);
        //有的时候需要进行坐标修正对于gps获得的经纬度传入的lon与lat是wgs84经纬度坐标，需要进行修正
        if (isCorrect) {
            //进行偏移校正
            GeoPoint wgs84Point = new GeoPoint(lat, lon);
            GeoPoint gcj02Point = CoordinateConverter.wgs84ToGcj02(wgs84Point);
            // If the conversion returns null, the original coordinates are queried unchanged.
            if (gcj02Point != null) {
                lon = gcj02Point.getLongitude();
                lat = gcj02Point.getLatitude();
            }
        }
        /**
         * 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
         */
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        // LatLonPoint takes latitude first, while this method takes longitude first. The query
        // uses radius 200 and the library's own coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 是否超出范围
     */
    public static boolean isOutOfRange(List<AttendancePlace> outOfRange, String latitude, String longitude) {
        // A null or empty place list means no restriction, so the point is never out of range.
        if (outOfRange == null || outOfRange.size() == 0)
            return false;

        for (AttendancePlace place : outOfRange) {
            //纬度
            String pLatitude = place.getLatitude();
            //经度
            String pLongitude = place.getLongitude();

            // A place with a blank latitude or longitude is measured from 0 for that value.
            double lat = Double.parseDouble(TextUtils.isEmpty(pLatitude) ? "0" : pLatitude);
            double lng = Double.parseDouble(TextUtils.isEmpty(pLongitude) ? "0" : pLongitude);

            // The current point is parsed inside the loop; a non-numeric value throws
            // NumberFormatException at the first place.
            double currentLng = Double.parseDouble(longitude);
            double currentLat = Double.parseDouble(latitude);
            //计算两点的距离
            LatLng pLatLng = new LatLng(lat, lng);
            LatLng currentLatLng = new LatLng(currentLat, currentLng);
            // calculateLineDistance gives metres. Being within any one place's radius is enough:
            // radius 300 with a distance of 250 returns false at once. Only a point outside every
            // radius reaches true.
            if (AMapUtils.calculateLineDistance(pLatLng, currentLatLng) <= place.getEffectiveRadius()) {
                return false;
            }
        }
        return true;
    }

}
