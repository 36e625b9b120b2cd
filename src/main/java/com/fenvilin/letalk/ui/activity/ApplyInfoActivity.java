/*
 * Shows the logged-in user's application records for a school in a list, fetching them from the
 * server when an IM login event arrives or after the branch-change screen returns OK. initData
 * restores the list and school id, builds the adapter over that same list, then gets the IM
 * service and either finishes or caches the login id and registers for EventBus events. Both
 * server calls report back to this activity as the HttpCallback: the info reply rebuilds the
 * shared list in place and hands it to the adapter, and a cancel reply triggers a fresh info
 * request.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ActivityBinding;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ApplyInfo;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.IMEvent;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.link.DeepLinkOpener;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.ApplyInfoAdapter;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApplyInfoActivity  extends BaseDataBindingActivity<ActivityBinding> implements ApiClient.HttpCallback {

    private Toolbar toolbar;
    private ListView listView;
    private ApplyInfoAdapter adapter;
    /**
     * Shared with the adapter, so onRequestSuccess clears and refills this same instance rather
     * than replacing it.
     */
    private ArrayList<ApplyInfo> applyInfos = new ArrayList<>();
    private IMService imService;
    /**
     * Set only when the IM service exists; requestApplyCancel sends this cached value, while
     * requestApplyInfo reads the login id again on each call.
     */
    private long userId;
    private int schoolId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must run before initViews, because the adapter is built over whatever list instance
        // applyInfos holds at that moment.
        restoreState(savedInstanceState);
        initViews();
        setupToolbar();
        imService = IMServiceManager.getInstance().getService();
        // Without a service there is no login id to send, so the screen closes and never registers
        // with EventBus.
        if (imService == null) {
            finish();
        } else {
            userId = imService.getLoginManager().getLoginId();
            EventBus.getDefault().register(this);
        }
    }

    private void restoreState(Bundle savedInstanceState){
        // Saved state is read first and intent extras after, so when both carry a value the
        // intent's value wins.
        if (savedInstanceState != null && savedInstanceState.containsKey("applyInfo")) {
            applyInfos = savedInstanceState.getParcelableArrayList("applyInfo");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("schoolId")) {
            schoolId = savedInstanceState.getInt("schoolId", 0);
        }
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("applyInfo")){
            applyInfos = getIntent().getParcelableArrayListExtra("applyInfo");
        }
        if(intent != null && intent.hasExtra("schoolId")) {
            // The extra is read as a long and cast to int, which keeps only its low 32 bits.
            schoolId = (int) getIntent().getLongExtra("schoolId", 0);
        }
    }

    @Override
    protected void onPostInit(Bundle saveInstanceState) {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            finish();
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("applyInfo", applyInfos);
        outState.putInt("schoolId", schoolId);
    }


    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.lv_apply_info);

        adapter = new ApplyInfoAdapter(this, applyInfos);
        listView.setAdapter(adapter);
        RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
        // The help bar starts hidden, yet keeps its click handler, which opens the help page
        // through a deep link.
        bottom.setVisibility(View.GONE);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkOpener opener = new DeepLinkOpener("lthtml://app.service.example?data={\"url\":\"https://static.service.example/pages/mobile/help/index.html\"}");
                opener.open(ApplyInfoActivity.this);
            }
        });
    }

    private void setupToolbar() {
        bindToolbar();
        setToolbarTitle(getResources().getString(R.string.my_info_apply), false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openModifyBranch(){
        Intent intent = new Intent(this, ModifyBranchActivity.class);
        intent.putExtra("schoolId", schoolId);
        // Request code 1001 is matched in onActivityResult, which refetches the list when the
        // result is RESULT_OK.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 && resultCode == RESULT_OK){
            // Re-reads the school id from the launching intent before refetching.
            schoolId = (int) getIntent().getLongExtra("schoolId", 0);
            requestApplyInfo();
        }
    }


    /**
     * Builds the request from the current login id and school id; tag code 16385 routes the reply
     * to the parsing branch of onRequestSuccess. If JSON encoding throws, the exception is
     * dropped, nothing is sent and the list stays as it was.
     */
    public void requestApplyInfo(){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", imService.getLoginManager().getLoginId());
        params.put("schoolId", schoolId);
        ApiClient.RequestTag requestTag = new ApiClient.RequestTag(16385L, null);
        try {
            ApiClient.getInstance().request("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "user_apply_info", JsonUtils.toJson(params), requestTag, this);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_info;
    }

    @Override
    public void onRequestSuccess(ApiClient.RequestTag requestTag, HttpResponse response) {
        if(requestTag != null){
            // Replies are dispatched by the tag code chosen when the request was sent: 16385 for
            // info, 16387 for cancel.
            if(16385L == requestTag.code){
                o jobj = response.body;
                // The list is emptied first so each reply replaces the records instead of
                // appending; the "now" record is added before the "apply" record, with status 1
                // and 2 respectively.
                applyInfos.clear();
                if(jobj.a("now")) {
                    ApplyInfo apply = JsonUtils.fromJson(jobj.b("now"), ApplyInfo.class);
                    apply.status = 1;
                    applyInfos.add(apply);
                }
                if(jobj.a("apply")){
                    ApplyInfo apply = JsonUtils.fromJson(jobj.b("apply"), ApplyInfo.class);
                    apply.status = 2;
                    applyInfos.add(apply);
                }
                // With both records present, e.g. [now, apply], index 0 is the "now" record and
                // gets active set to false.
                if(applyInfos.size() >= 2){
                    applyInfos.get(0).active = false;
                }
                adapter.setData(applyInfos);
            }else if(16387L == requestTag.code){
                // A successful cancel is followed by a fresh info request so the list matches the
                // server again.
                requestApplyInfo();
            }
        }
    }

    @Override
    public void onRequestFailed(ApiClient.RequestTag requestTag, String err) {
        // Both request codes share this handler; a null error falls back to the generic network
        // message, and the list is left unchanged.
        if(err == null){
            ToastUtils.makeText(this, this.getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        }else{
            ToastUtils.makeText(this, err, Toast.LENGTH_SHORT).show();
        }
    }


    public void requestApplyCancel(){
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);

        ApiClient.RequestTag requestTag = new ApiClient.RequestTag(16387L, null);
        try {
            ApiClient.getInstance().request("https://api.service.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "user_apply_cancel", JsonUtils.toJson(params), requestTag, this);
        } catch (UnsupportedEncodingException e){

        }
    }

    /**
     * EventBus delivers these on the main thread; either login event starts a fetch, so the first
     * load waits for one of them.
     */
    public void onEventMainThread(IMEvent event) {
        switch (event) {
            case LOCAL_LOGIN_MSG_SERVICE:
            case LOGIN_OK:
                requestApplyInfo();
                break;
        }
    }
}
