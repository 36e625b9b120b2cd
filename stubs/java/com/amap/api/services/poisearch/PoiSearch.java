// Stand-in for the AMap search SDK (not served): place search through Android's Geocoder (by keyword, or around a point), paged, answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean distanceSort = true;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        /**
         * This is only stored, so results keep the Geocoder's order, whereas the SDK sorts them by
         * distance when it is set.
         */
        public void setDistanceSort(boolean distanceSort) { this.distanceSort = distanceSort; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }
    public void setQuery(Query query) { this.query = query; }
    public void setBound(SearchBound bound) { this.bound = bound; }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code;
                if (!Geocoder.isPresent()) {
                    code = AMapException.CODE_AMAP_SERVICE_UNAVAILABLE;
                } else {
                    try {
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        // The Geocoder has no paging: ask for every page up to this one and keep the last.
                        int want = q.pageSize * Math.max(q.pageNum, 1);
                        List<Address> found;
                        // A keyword search uses only the keyword and city and ignores any bound
                        // and the category, while the SDK limits a keyword search to a bound that
                        // has been set.
                        if (!TextUtils.isEmpty(q.keyword)) {
                            String name = TextUtils.isEmpty(q.city) ? q.keyword : q.keyword + " " + q.city;
                            found = geocoder.getFromLocationName(name, want);
                        } else if (b != null) {
                            found = geocoder.getFromLocation(b.center.getLatitude(), b.center.getLongitude(), want);
                        } else {
                            found = null;
                        }
                        ArrayList<PoiItem> page = new ArrayList<>();
                        if (found != null) {
                            // With a page size of 20 and page 3, 60 addresses are asked for and
                            // items 40 to 59 are kept. A page number below 1 counts as 1.
                            int from = q.pageSize * (Math.max(q.pageNum, 1) - 1);
                            for (int i = from; i < found.size() && i < from + q.pageSize; i++) {
                                page.add(PoiItem.fromAddress(found.get(i)));
                            }
                        }
                        result = new PoiResult(page);
                        code = AMapException.CODE_AMAP_SUCCESS;
                    } catch (Exception e) {
                        code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
                    }
                }
                if (listener != null) listener.onPoiSearched(result, code);
            }
        });
    }
}
