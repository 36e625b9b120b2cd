/*
 * Shows an AMap map centred on a location passed in as "longitude,latitude" and lists nearby
 * points of interest within 500 m, sorted by distance, so the user can pick one and return it to
 * the caller. Tapping a row moves the camera and marker there and marks it selected. The toolbar
 * confirm button sends the selected item back. In select mode the search bar is shown, and each
 * finished camera move starts a reverse geocode whose POIs replace the list. The search bar opens
 * MapSearchListActivity, and an item picked there is sent back directly without returning to this
 * screen.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.PoiListAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.util.List;

/**
 * Description: 高德地图位置微调、选择位置
 */
public class GaoDeFineTuningActivity extends BaseActivity implements AMap.OnCameraChangeListener
        ,AMap.OnMarkerDragListener
        ,GeocodeSearch.OnGeocodeSearchListener
        ,PoiSearch.OnPoiSearchListener
{

    /**
     * `aMap` is taken from this view in initMap, so initViews must run first.
     */
    private MapView mapView;
    private AMap aMap;
    private LinearLayout searchLayout;
    private SearchEditText searchEdit;
    private SwipeRefreshLoadLayout refreshLayout;
    private LeTalkEmptyView emptyView;

    /**
     * Page to request next from the nearby search. It starts at 1 and goes up by one after each
     * non-empty page.
     */
    private int pageNum = 1;
    private GeocodeSearch geocodeSearch;
    /**
     * Replaced on every updateMarker call and reused by showAddressMarker to add its marker.
     */
    private MarkerOptions markerOptions;
    private Marker marker;
    /**
     * Target of the last finished camera move, kept so the asynchronous reverse-geocode answer
     * knows where to place the marker.
     */
    private LatLng cameraTarget;

    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiListAdapter adapter;
    /**
     * Starting location as "longitude,latitude", in that order, for example "120.15,30.28".
     */
    private String locationString = "";
    private double latitude;
    private double longitude;

    /**
     * Height in dp subtracted from the screen height before halving it, giving the pixel row where
     * showAddressMarker pins the marker.
     */
    private float offsetDp=272f;
    private int screenDivider = 2;
    /**
     * Centre of the nearby search. It is set once in initMap from the passed location.
     */
    private LatLonPoint centerPoint;


    /**
     * 当前界面的用途：位置微调、选择位置
     * true 选择位置，否则是位置微调
     */
    private boolean selectLocation = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_gao_de_fine_tuning_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("GaoDeFineTuningActivity","onCreate");
        //获取当前的定位点，格式为 "经度,纬度"
        if (getIntent().hasExtra("KEY_SIGN_LO_LA__STR")) {
            locationString = getIntent().getStringExtra("KEY_SIGN_LO_LA__STR");
        }

        if (getIntent().hasExtra("select_location")){
            //选择位置进入该界面
            selectLocation = getIntent().getBooleanExtra("select_location",false);
        }

        setupToolbar();
        setToolbarTitle(getString(R.string.oa_location_fine_tuning),false);
        // initViews has to run before initMap, because initMap reads `mapView`, `emptyView` and
        // `searchLayout`.
        initViews(savedInstanceState);
        initMap();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        getMenuInflater().inflate(R.menu.menu_oa_loaction_fine_tuing, menu);

        // The confirm control is a view inside the "done" menu item's action view, so the click
        // listener goes on that inner view rather than on the item.
        final View mRightMenuView = menu.findItem(R.id.done).getActionView();
        View mConfirmTextView = mRightMenuView.findViewById(R.id.right_text_btn);


        //确认选择当前选项
        mConfirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If nothing is selected, the click is ignored and the screen stays open.
                if (adapter != null) {
                    PoiItem selectItem = adapter.getSelectedItem();
                    if (selectItem == null) {
                        Debugger.d("GaoDeFineTuningActivity", "select PoiItem is null");
                        return;
                    }
                    //当前选择的地址信息
                    LatLonPoint latLonPoint = selectItem.getLatLonPoint();
                    // Full address built from province, city, district and snippet, joined by
                    // StringUtils.concat.
                    String addr = StringUtils.concat(selectItem.getProvinceName(), selectItem.getCityName(), selectItem.getAdName(), selectItem.getSnippet());

                    Intent intent = new Intent();
                    intent.putExtra("fine_tuning_address", addr);
                    intent.putExtra("fine_tuning_brief_address",selectItem.toString());
                    // Longitude comes first, then latitude, the same order as the incoming
                    // location string, for example "120.15,30.28".
                    intent.putExtra("fine_tuning_la_lo", StringUtils.concat(String.valueOf(latLonPoint.getLongitude()), ","
                            , String.valueOf(latLonPoint.getLatitude())));

                    Debugger.d("GaoDeFineTuningActivity", "select address:" + addr + ";toSting:" + selectItem.toString());

                    // Select mode also returns longitude, latitude and district name as separate
                    // strings, with result code 401. Otherwise the result code is 101.
                    if (selectLocation){
                        //回传选择位置
                        intent.putExtra("fine_tuning_longitude",String.valueOf(latLonPoint.getLongitude()));
                        intent.putExtra("fine_tuning_latitude",String.valueOf(latLonPoint.getLatitude()));
                        intent.putExtra("fine_tuning_name",selectItem.getAdName());
                        setResult(401, intent);
                    }else {
                        //位置微调后的位置回传
                        setResult(101, intent);
                    }
                    GaoDeFineTuningActivity.this.finish();
                }
            }
        });
        return true;
    }


    private void initViews(Bundle savedInstanceState) {
        searchLayout = (LinearLayout) findViewById(R.id.rl_search);
        searchEdit = (SearchEditText) findViewById(R.id.map_edit);

        //界面点击的查找按钮, 跳转界面选择地址列表
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GaoDeFineTuningActivity.this, MapSearchListActivity.class);
                intent.putExtra("KEY_SIGN_LO_LA__STR",locationString);
                // Request code 200 is matched in onActivityResult together with result code 201,
                // which MapSearchListActivity sets when a row is tapped.
                startActivityForResult(intent, 200);
            }
        });


        refreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_view);
        ListView listView = (ListView) findViewById(R.id.rv_view);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);


        //加载更多数据
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
               // pageNum has already been advanced by onPoiSearched, so this requests the page
               // after the last one received.
               searchPois(centerPoint,pageNum);
            }
        });
        //下拉刷新数据
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                // Resetting to page 1 makes onPoiSearched clear the list before adding the fresh
                // results.
                pageNum = 1;
                searchPois(centerPoint,pageNum);
            }
        });



        mapView = (MapView) findViewById(R.id.gao_de_map);
        // The AMap MapView needs its lifecycle calls forwarded, starting with onCreate here and
        // continuing in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);


        if (adapter == null) {
            adapter = new PoiListAdapter(this);
        }
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout.setLoadMore(false);
    }


    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // When the map has loaded, the marker is placed at the camera target, which by then is the
        // passed location set by moveCamera below.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LatLng latLng = aMap.getCameraPosition().target;
                updateMarker(latLng);
            }
        });
        // The loading state stays visible until the first search answer reaches updateEmptyView.
        emptyView.showLoading();

        // Without a location there is nothing to centre on or search around, so the activity
        // closes.
        if (TextUtils.isEmpty(locationString)) {
            //当地址信息不存在当情况下，退出微调界面
            GaoDeFineTuningActivity.this.finish();
        } else {
            // For "120.15,30.28", secs[0] = 120.15 becomes longitude and secs[1] = 30.28 becomes
            // latitude.
            String[] secs = locationString.split(",");
            latitude = Double.parseDouble(secs[1]);
            longitude = Double.parseDouble(secs[0]);
            centerPoint = new LatLonPoint(latitude, longitude);
            LatLng latLng = new LatLng(latitude, longitude);
            // Zoom level 16.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            searchPois(centerPoint,pageNum);
            // The camera listener and geocoder are set up only in select mode, so in fine-tuning
            // mode panning the map does not change the list.
            if (selectLocation){
                initGeocodeSearch();
                searchLayout.setVisibility(View.VISIBLE);
            }else {
                //隐藏搜索条件
                searchLayout.setVisibility(View.GONE);
            }
        }
    }


    ListView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already selected does nothing.
            if (position != adapter.getSelectedIndex()) {
                PoiItem poiItem = (PoiItem) adapter.getItem(position);

                latitude = poiItem.getLatLonPoint().getLatitude();
                longitude = poiItem.getLatLonPoint().getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                updateMarker(latLng);
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Adds the marker on the first call only; later calls just move it to `latLng`.
     */
    private void updateMarker(LatLng latLng) {
        markerOptions = new MarkerOptions();
        markerOptions.draggable(true);
        markerOptions.anchor(0.1f, 0.1f);
        if (marker == null) {
            marker = aMap.addMarker(markerOptions);
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_fine_tuing));
        }
        marker.setPosition(latLng);
    }

    /**
     * 搜索周边地址列表
     *
     * @param latLng  以当前地点为中心点
     * @param pageNum 起始页
     */
    private void searchPois(LatLonPoint latLng,int pageNum) {
        Debugger.d("GaoDeFineTuningActivity","doSearchQuery page:"+pageNum);
        if (query == null) {
            query = new PoiSearch.Query("", "", "");
            //每页数量
            query.setPageSize(40);
            //是否按照距离排序
            query.setDistanceSort(true);
        }
        query.setPageNum(pageNum);
        if (poiSearch == null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);

            //搜索半径
            poiSearch.setBound(new PoiSearch.SearchBound(latLng,
                     500, true));
        }else {
            poiSearch.setQuery(query);
        }

        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {

        Debugger.d("GaoDeFineTuningActivity","onPoiSearched resultCode:"+resultCode);

        // Reads the field when the answer arrives. A response while pageNum is 1 (first load or
        // refresh) replaces the list, and later pages append to it.
        if (pageNum==1){
            adapter.clear();
        }

        boolean error = false;
        // 1000 is the success code of the AMap search services.
        if (resultCode == 1000) {
            if (poiResult != null && poiResult.getPois().size()>0) {
                List<PoiItem> poiItems = poiResult.getPois();
                if (poiItems.size()>0){
                    // Advancing here means the next load-more asks for the following page. For
                    // example, after page 1 returns 40 items, pageNum becomes 2.
                    pageNum++;
                    adapter.addItems(poiItems);
                    refreshLayout.setLoadMore(false);
                }else{
                    refreshLayout.setLoadMore(true);
                }
            }else {
                refreshLayout.setLoadMore(true);
            }
        }else {
            refreshLayout.setLoadMore(false);
            // A failed search marks an error, so an empty list shows the timeout message.
            error = true;
        }
        updateEmptyView(error);
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. Every item reports itself handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 初始化搜索
     */
    private void initGeocodeSearch(){
        geocodeSearch = new GeocodeSearch(this);
        aMap.setOnCameraChangeListener(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }



    /**
     * Hides the loading state, then shows either the list or the empty view. With an empty list:
     * an error shows the timeout message whatever the network state; no error with a network shows
     * "no data"; no error without a network shows "network unavailable".
     */
    private void updateEmptyView(boolean error) {
        emptyView.hideLoading();
        if (adapter == null || adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            if (NetworkUtils.isNetworkAvailable(GaoDeFineTuningActivity.this)) {
                if (error) {
                    emptyView.showEmpty(R.drawable.ic_no_network,getString(R.string.network_timeout));
                }else{
                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                }
            } else {
                if (error) {
                    emptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    emptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            }
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

        // Passes the dropped marker's position back through updateMarker.
        LatLng latLng = marker.getPosition();
        updateMarker(latLng);

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {

        // Stores the target before the asynchronous query so that onRegeocodeSearched can place
        // the marker there.
        cameraTarget = position.target;
        reverseGeocode(cameraTarget);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {


        // Only a successful answer with a formatted address updates the screen. Any other answer
        // leaves the marker and list unchanged.
        if (rCode==1000 && regeocodeResult!=null &&
                regeocodeResult.getRegeocodeAddress()!= null &&
                regeocodeResult.getRegeocodeAddress().getFormatAddress() != null){

            String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            showAddressMarker(cameraTarget,null,address);
            // Resetting the page makes a later load-more or refresh ask for page 1 of the nearby
            // search, whose answer clears these geocoder POIs first.
            pageNum = 1;

            if (adapter!= null){
                adapter.clear();
            }else {
                adapter = new PoiListAdapter(this);
            }

            // If the geocoder returns no POI list, the list stays cleared and updateEmptyView
            // shows "no data" or "network unavailable".
            if (regeocodeResult.getRegeocodeAddress().getPois() != null){
                List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                if (poiItems.size()>0){
                    adapter.addItems(poiItems);
                    refreshLayout.setLoadMore(false);
                }else {
                    refreshLayout.setLoadMore(true);
                }
            }
            updateEmptyView(false);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }


    /**
     * 响应逆地理编码
     */
    public void reverseGeocode(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,
                latLng.longitude);
        // Reverse-geocodes within a 500 m radius around the camera target.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500.0F,
                "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }


    /**
     * 显示地址Marker
     * @param latLng 经纬度信息
     * @param title 地址标题
     * @param address 地址文字
     */
    private void showAddressMarker(LatLng latLng, String title, String address) {
        // Drops the previous marker so that only one stays on the map.
        if (marker != null) {
            marker.remove();
        }

        //先获取到Window对象
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        //Display对象
        DisplayMetrics metric=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        int width=metric.widthPixels;      // 屏幕宽度（像素）
        int height=metric.heightPixels;    // 屏幕高度（像素）

        int centerWidth = width/screenDivider;
        // Centre x is half the screen width, for example 540 on a 1080-px-wide screen. If offsetDp
        // comes to 816 px on a 1920-px-tall screen, y = (1920 - 816) / 2 = 552.
        int centerHeight = (height- DensityUtils.dip2px(this,offsetDp))/screenDivider;


        marker = aMap.addMarker(markerOptions);
        marker.setIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_fine_tuing));
        marker.setPosition(latLng);
        // Pins the marker to that pixel point on screen rather than to the coordinate, so it stays
        // put while the map pans.
        marker.setPositionByPixels(centerWidth, centerHeight);


        // The info window opens only when an address is known. The title passed here is always
        // null.
        if (!TextUtils.isEmpty(address)){
            marker.showInfoWindow();
        }

        mapView.invalidate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Debugger.d("GaoDeFineTuningActivity","requestCode:"+requestCode+";resultCode:"+resultCode);

        // Only a row picked in MapSearchListActivity (request 200, result 201) is handled.
        // Cancelling leaves this screen open.
        if (requestCode==200 && resultCode == 201){

            if (data != null && data.hasExtra("search_adress_info")){

                PoiItem selectItem = data.getParcelableExtra("search_adress_info");

                LatLonPoint latLonPoint = selectItem.getLatLonPoint();
                // Builds the same extras as the confirm button, except
                // "fine_tuning_brief_address", then closes this screen too, so the pick goes
                // straight to this activity's caller.
                String addr = StringUtils.concat(selectItem.getProvinceName(), selectItem.getCityName(), selectItem.getAdName(), selectItem.getSnippet());

                Intent intent = new Intent();
                intent.putExtra("fine_tuning_address", addr);
                intent.putExtra("fine_tuning_la_lo", StringUtils.concat(String.valueOf(latLonPoint.getLongitude()), ","
                        , String.valueOf(latLonPoint.getLatitude())));

                Debugger.d("GaoDeFineTuningActivity", "select address:" + addr + ";toSting:" + selectItem.toString());

                if (selectLocation){
                    //回传选择位置
                    intent.putExtra("fine_tuning_longitude",String.valueOf(latLonPoint.getLongitude()));
                    intent.putExtra("fine_tuning_latitude",String.valueOf(latLonPoint.getLatitude()));
                    intent.putExtra("fine_tuning_name",selectItem.getAdName());
                    setResult(401, intent);
                }else {
                    setResult(101, intent);
                }
                GaoDeFineTuningActivity.this.finish();
            }
        }
    }
}
