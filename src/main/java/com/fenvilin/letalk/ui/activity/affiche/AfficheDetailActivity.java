/*
 * Shows one notice's detail. onCreate reads the notice id, read flag and type from the intent and,
 * with the IM service and a network present, asks the server for the detail. The reply reaches
 * onResult or onResultError, matched by request key: 16391 for the fetch, 16392 for marking the
 * notice read. onResult stores the parsed detail and adds a fragment flagged with whether parsing
 * succeeded. Back and home both return the notice id with RESULT_OK, and onDestroy reports how
 * long the screen stayed open.
 */
package com.fenvilin.letalk.ui.activity.affiche;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.AfficheDetail;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.affiche.AfficheDetailFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 通告详情
 */

public class AfficheDetailActivity extends BaseActivity implements HttpManager2.ResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy subtracts this start time to get the time on screen.
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent!=null&&intent.hasExtra("NOTICE_DETAIL_ID")){
            noticeId = intent.getStringExtra("NOTICE_DETAIL_ID");
            // Defaults to true when the extra is absent, so only a caller passing false triggers
            // markAsRead.
            readFlag = intent.getBooleanExtra("EXTRA_NOTICE_READ_FLAG", true);
        }
        if (intent!=null&&intent.hasExtra("KEY_ANNOUCE_TYPE")){
            // Stays 0 when the caller sends no type.
            announceType = intent.getIntExtra("KEY_ANNOUCE_TYPE",0);
        }
        imService = IMProxy.getInstance().getIMService();
        // Without the service there is no token for the request, so the screen closes before any
        // view or request is set up.
        if (imService == null) {
            finish();
        } else {
            //初始化视图
            emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);

            //恢复数据
            if(savedInstanceState != null && savedInstanceState.containsKey("detail_announcement")) {
                // A restored detail is still replaced, because the request below runs anyway and
                // onResult overwrites the field.
                detail = savedInstanceState.getParcelable("detail_announcement");
            }
            //请求数据
            if (NetworkUtils.isNetworkAvailable(AfficheDetailActivity.this)){
                requestDetail();//详情
            }else{
                // Offline, no request is sent, so no fragment is added and only the empty view
                // shows.
                emptyView.showState(R.drawable.ic_no_network, R.string.network_unavailable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // Hands the notice id back to the caller, the same way onBackPressed does.
            Intent intent = new Intent();  
            intent.putExtra("NOTICE_DETAIL_ID", noticeId);  
            setResult(RESULT_OK, intent);  
            finish();  
            handled = true;  
        } else {  
            handled = super.onOptionsItemSelected(item);  
        }
        return handled;
    }

    private void showDetailFragment(boolean getResult) {
        // When isVisibleToUser is false the result is dropped and no fragment is added.
        if(!isVisibleToUser()) {
            return;
        }
        //填充fragment
        Fragment newFragment = new AfficheDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Bundle result = new Bundle();
        // The fragment gets only the success flag; the detail itself stays in this activity's
        // detail field.
        result.putBoolean("KEY_GET_ANNNOUNCE_DETAIL_RESULT",getResult);
        newFragment.setArguments(result );

        transaction.add(R.id.fragment_limit, newFragment);
        // Each call adds another fragment and back-stack entry, which onBackPressed counts.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With one entry, for example just the detail fragment, back finishes the activity instead
        // of leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount()>1){
            getSupportFragmentManager().popBackStack();
        }else{
            Intent intent = new Intent();
            intent.putExtra("NOTICE_DETAIL_ID", noticeId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 服务
     */
    private IMService imService;

    /**
     * 加载状态视图
     */
    private LeTalkEmptyView emptyView;

    private String noticeId;//通告主键
    private Boolean readFlag=true;//公告阅读状态，默认已读

    public AfficheDetail detail;
    public int announceType;
    public boolean detailLoaded = false;

    public AfficheDetail getDetail(){
        return detail;
    }

    /**
     * 统计时长
     */
    private long startTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Milliseconds since onCreate; opening at 1000 and closing at 6000 reports "5000".
        long remainTime = System.currentTimeMillis()-startTime;
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("remainTime",String.valueOf(remainTime));
        StatisticsUtils.reportEventWithParams(AfficheDetailActivity.this, "Leke_NoticeDetail_RemainTime",resultMap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_annunciate_detail;
    }

    private void requestDetail() {

        // SystemConfig must be initialised before WEB_URL is read below.
        if(!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(AfficheDetailActivity.this.getApplication());
        }

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("id", noticeId);
        String requestData = JsonParser.toJson(paramMap);
        String token = imService.getUserInfoManager().getToken();
        // onResult uses this key to tell the fetch reply from the mark-read reply.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16391L, null);
        String apihost = SystemConfig.getInstance()
                .getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        try {
            HttpManager2.getInstance().requestParsed(apihost,
                    token,
                    "notice",
                    "getAffiche",
                    requestData,
                    keyedItem,
                    this);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; the screen keeps whatever state it had.
            e.printStackTrace();
        }

    }

    private void markAsRead(){

        if(!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(AfficheDetailActivity.this.getApplication());
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        List<String> ids = new ArrayList<>();
        ids.add(noticeId);
        // The server takes a list of ids; here it always holds just this one notice.
        paramMap.put("list", ids);
        String requestData = JsonParser.toJson(paramMap);
        String token = imService.getUserInfoManager().getToken();
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16392L, null);
        String apihost = SystemConfig.getInstance()
                .getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        try {
            HttpManager2.getInstance().requestParsed(apihost,
                    token,
                    "notice",
                    "readAffiche",
                    requestData,
                    keyedItem,
                    this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse result) {
        // Drops replies once the activity is gone and any reply not keyed 16391, including the
        // mark-read reply, so that reply never adds a fragment.
        if(!isActivityAlive() || keyedItem == null || keyedItem.key != 16391L) {
            //Activity已经隐藏
            return;
        }
        JsonObject datas = result.datas;
        // "affiche" must be a JSON object; a missing key or another type falls to the else branch,
        // clearing detail and flagging failure.
        if (datas != null && datas.has("affiche") && datas.get("affiche").isJsonObject()) {//注意获取数据需要判断类型

            detail = JsonParser.fromJsonElement(datas.get("affiche"), AfficheDetail.class);
            showDetailFragment(true);
        }else {
            detail = null;
            showDetailFragment(false);
        }
        // Runs after both branches, so an unread notice is marked read even when parsing failed.
        if (!readFlag){
            //未读时标记为已读
            markAsRead();
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String err) {

        // Mark-read errors are ignored; fetch errors, or errors with no key, show the
        // network-failure state.
        if(!isActivityAlive() || (keyedItem != null && keyedItem.key == 16392L)) {
            //Activity已经隐藏
            return;
        }
        //错误
        emptyView.showState(R.drawable.ic_no_network, R.string.network_unavailable);//联网失败
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the detail, possibly null, for restoring in onCreate.
        outState.putParcelable("detail_announcement", detail);
    }
}
