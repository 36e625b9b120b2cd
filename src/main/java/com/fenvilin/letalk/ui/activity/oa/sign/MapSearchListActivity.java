/*
 * Lists points of interest for picking a location. At start, and whenever the search text is
 * empty, it runs a nearby search within 500 m of the passed "longitude,latitude"; otherwise it
 * runs a keyword search in the current `city`. Each text change restarts at page 1, and every
 * search gets a sequence number so that only the newest answer updates the list. Tapping a row
 * returns its PoiItem under "search_adress_info" with result code 201 and closes the screen;
 * cancel closes it with no result.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.PoiListAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.util.List;

/**
 * Description: 地址搜索列表
 */
public class MapSearchListActivity extends BaseActivity {

    private SearchEditText searchEdit;
    private TextView cancelView;

    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;
    private LeTalkEmptyView emptyView;


    private String locationString = "";
    private double latitude;
    private double longitude;

    /**
     * Next page to request. It is reset to 1 by text changes and refresh, and advanced by
     * onPoiSearched after a non-empty page.
     */
    private int pageNum=1;
    /**
     * Number of the most recently started search; only its answer is applied.
     */
    private int searchSeq;
    private PoiListAdapter adapter;
    private LatLonPoint centerPoint;

    /**
     * 关键字搜索的城市，默认杭州，搜索后更新为结果所在城市
     */
    private String city = "杭州";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before initData, because initData attaches listeners to `refreshLayout`
        // and reads `searchEdit`.
        initViews(savedInstanceState);
        initData();
    }

    private void initData() {

        if (getIntent().hasExtra("KEY_SIGN_LO_LA__STR")){
            locationString = getIntent().getStringExtra("KEY_SIGN_LO_LA__STR");
        }

        String[] sec = locationString.split(",");
        // For "120.15,30.28", sec[1] = 30.28 becomes latitude and sec[0] = 120.15 becomes
        // longitude.
        latitude = Double.parseDouble(sec[1]);
        longitude = Double.parseDouble(sec[0]);
        centerPoint = new LatLonPoint(latitude,longitude);


        // Load-more continues whichever search matches the current text: nearby when it is empty,
        // keyword otherwise.
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(searchEdit.getText().toString())){
                    searchNearby(centerPoint,pageNum);
                }else {
                    searchKeyword(searchEdit.getText().toString(),pageNum);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                pageNum = 1;
                if (TextUtils.isEmpty(searchEdit.getText().toString())){
                    searchNearby(centerPoint,pageNum);
                }else {
                    searchKeyword(searchEdit.getText().toString(),pageNum);
                }
            }
        });

        //查询周边地址
        searchNearby(centerPoint,pageNum);
    }

    private void initViews(Bundle savedInstanceState) {

        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        searchEdit = (SearchEditText) findViewById(R.id.map_list_edit);
        //检测到按键事件
        searchEdit.setOnTextChange(new SearchEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                //关键字查找
                pageNum = 1;
                searchKeyword(((SearchEditText) view).getText().toString(),pageNum);
            }
        });
        cancelView = (TextView) findViewById(R.id.tv_map_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapSearchListActivity.this.finish();
            }
        });


        refreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_view);
        listView = (ListView) findViewById(R.id.lv_map_list);

        if (adapter == null){
            adapter = new PoiListAdapter(this);
        }

        adapter.setShowCheck(false);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout.setLoadMore(false);
    }


    /**
     * 搜索周边地址列表
     *
     * @param latLonPoint  以当前地点为中心点
     * @param pageNum 起始页
     */
    private void searchNearby(LatLonPoint latLonPoint, int pageNum) {
        // Each call builds its own query and PoiSearch with a fresh sequence-numbered listener, so
        // overlapping searches do not share state.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        //每页数量
        query.setPageSize(40);
        //是否按照距离排序
        query.setDistanceSort(true);
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(latestOnlyListener());
        //搜索半径
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 500, true));
        poiSearch.searchPOIAsyn();
    }


    /**
     * 通过关键字搜索
     * @param keyword 查找关键字
     * @param pageNum 第几页
     */
    private void searchKeyword(String keyword,int pageNum) {
        // Every caller passes the `pageNum` field, so using this.pageNum for the nearby fallback
        // asks for the same page.
        if (!TextUtils.isEmpty(keyword)) {
            //在当前城市内按关键字搜索
            PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
            query.setPageSize(40);//设置每页最多返回多少条poiItem
            query.setPageNum(pageNum);// 设置查询页码
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(latestOnlyListener());
            poiSearch.searchPOIAsyn();
        }else {
            //搜索关键字为空，就查询附近
            searchNearby(centerPoint,this.pageNum);
        }
    }

    /**
     * Applies only the newest search's answer. `error` stays true only when the result code is not
     * 1000; a successful search with no items counts as "no data". The first result's city becomes
     * `city` for later keyword searches.
     */
    private void onPoiSearched(PoiResult poiResult, int resultCode) {
        if (pageNum==1){
            adapter.clear();
        }

        boolean error = true;
        if (resultCode == 1000) {
            if (poiResult != null && poiResult.getPois().size()>0) {
                error = false;
                List<PoiItem> poiItems = poiResult.getPois();
                if (poiItems.size()>0){
                    pageNum++;
                    city = poiItems.get(0).getCityName();
                    adapter.addItems(poiItems);
                    refreshLayout.setLoadMore(false);
                }else{
                    //返回没有数据情况
                    refreshLayout.setLoadMore(true);
                }
            }else {
                //无结果
                refreshLayout.setLoadMore(true);
                error = false;
            }
        }else {
            //返回错误信息
            refreshLayout.setLoadMore(false);
        }
        updateEmptyView(error);
    }

    /**
     * Each call raises searchSeq and captures the new value. For example, if typing "a" starts
     * search 3 and "ab" starts search 4, a late answer for search 3 finds 3 != 4 and is dropped.
     */
    private PoiSearch.OnPoiSearchListener latestOnlyListener() {
        final int seq = ++searchSeq;
        return new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int resultCode) {
                if (seq == searchSeq) {
                    MapSearchListActivity.this.onPoiSearched(poiResult, resultCode);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        };
    }

    ListView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            PoiItem poiItem = (PoiItem) adapter.getItem(position);

            //选择的地址信息
            Intent intent = new Intent();
            // Result code 201 matches what GaoDeFineTuningActivity checks in onActivityResult for
            // request 200.
            intent.putExtra("search_adress_info",poiItem);
            setResult(201,intent);
            finish();
        }
    };



    /**
     * With an empty list: an error shows the timeout message; no error with a network shows "no
     * data"; no error without a network shows "network unavailable".
     */
    private void updateEmptyView(boolean error) {
        emptyView.hideLoading();
        if (adapter == null || adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            if (NetworkUtils.isNetworkAvailable(MapSearchListActivity.this)) {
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
}
