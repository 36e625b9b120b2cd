/*
 * Shows the detail of one notice. onCreate reads the notice id, read flag and type, then requests
 * the detail through ApiClient, with this activity as the callback. The request tag id tells the
 * two calls apart: 16391 is the detail fetch from loadDetail, and 16392 is the mark-as-read call
 * from markAsRead. The mark-as-read call is sent only after a detail response for a notice that
 * arrived unread. A detail response adds AnnounceDetailFragment with a flag saying whether parsing
 * succeeded, and getAnnounceDetail exposes the parsed detail. Leaving through home or back returns
 * RESULT_OK with the notice id, and onDestroy tracks how long the screen stayed open.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.prefs.ConfigManager;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.AfficheDetail;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.fragment.AnnounceDetailFragment;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.letalk.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnounceDetailActivity extends BaseActivity implements ApiClient.HttpCallback {

    public AfficheDetail announceDetail;
    /**
     * Defaults to true, so when the intent carries no notice id no mark-as-read request is ever
     * sent.
     */
    private Boolean readFlag = true;
    private String noticeId;
    public int announceType;
    private long startTime;
    private EmptyView emptyView;
    private IMService imService;

    public boolean forceRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("NOTICE_DETAIL_ID")) {
            noticeId = intent.getStringExtra("NOTICE_DETAIL_ID");
            readFlag = intent.getBooleanExtra("EXTRA_NOTICE_READ_FLAG", true);
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_TYPE")) {
            announceType = intent.getIntExtra("KEY_ANNOUCE_TYPE", 0);
        }

        this.imService = IMServiceManager.getInstance().getIMService();
        // Without an IM service the activity finishes at once, because both requests need its
        // session id.
        if (imService == null) {
            finish();
        } else {
            emptyView = (EmptyView) findViewById(R.id.emptyview);
            // A detail restored from saved state is still fetched again when the network is
            // available, since loadDetail runs either way.
            if (savedInstanceState != null && savedInstanceState.containsKey("detail_announcement")) {
                announceDetail = savedInstanceState.getParcelable("detail_announcement");
            }
            if (NetworkUtils.isNetworkAvailable(AnnounceDetailActivity.this)) {
                loadDetail();
            } else {
                // Starting offline shows the empty view and sends no request.
                emptyView.setEmptyImage(R.drawable.network_no);
                emptyView.setEmptyTitle(R.string.network_err_oh_dear);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("NOTICE_DETAIL_ID", noticeId);
                setResult(Activity.RESULT_OK, intent);
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void showDetailFragment(boolean flag) {
        if (isFragmentTransactionAllowed()) {
            Fragment fragment = new AnnounceDetailFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_GET_ANNNOUNCE_DETAIL_RESULT", flag);
            fragment.setArguments(bundle);
            ft.add(R.id.fragment_limit, fragment);
            // Because the fragment goes on the back stack, a single detail fragment gives a stack
            // count of 1, so onBackPressed finishes the activity rather than popping it.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void markAsRead() {
        if (!ConfigManager.getInstance().isInitialized()) {
            ConfigManager.getInstance().init(getApplication());
        }
        String serviceName = "notice";
        String methodName = "readAffiche";

        // 获得参数
        Map<String, Object> params = new HashMap<>();
        // The notice id is sent as a one-element "list" array, e.g. {"list":["42"]}.
        List<String> listParams = new ArrayList<>();
        listParams.add(noticeId);
        params.put("list", listParams);
        String reqParam = JsonUtils.toJson(params);
        // 网络请求用户id
        String loginId = imService.getLoginManager().getSessionId();

        ApiClient.RequestTag tag = new ApiClient.RequestTag(16392L, null);
        String serviceUrl = ConfigManager.getInstance().getString(ConfigManager.ConfigKey.WEB_URL);
        try {
            ApiClient.getInstance().request(serviceUrl, loginId, serviceName, methodName, reqParam, tag, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            Intent intent = new Intent();
            intent.putExtra("NOTICE_DETAIL_ID", noticeId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public AfficheDetail getAnnounceDetail() {
        return announceDetail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        long time = System.currentTimeMillis();
        // remainTime is the milliseconds between onCreate and onDestroy, e.g. 5000 for five
        // seconds, and it is sent as a string.
        long remainTime = time - startTime;
        Map<String, String> eventValue = new HashMap();
        eventValue.put("remainTime", String.valueOf(remainTime));
        EventTracker.trackEvent(this, "Leke_NoticeDetail_RemainTime", eventValue);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_annunciate_detail;
    }

    private void loadDetail() {
        if (!ConfigManager.getInstance().isInitialized()) {
            ConfigManager.getInstance().init(getApplication());
        }
        String serviceName = "notice";
        String methodName = "getAffiche";

        // 获得参数
        Map<String, Object> params = new HashMap<>();
        // The request body becomes, for example, {"id":"42"}.
        params.put("id", noticeId);
        String reqParam = JsonUtils.toJson(params);

        // 网络请求用户id
        String loginId = imService.getLoginManager().getSessionId();
        ApiClient.RequestTag tag = new ApiClient.RequestTag(16391L, null);
        String serviceUrl = ConfigManager.getInstance().getString(ConfigManager.ConfigKey.WEB_URL);
        try {
            ApiClient.getInstance().request(serviceUrl, loginId, serviceName, methodName, reqParam, tag, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestSuccess(ApiClient.RequestTag tag, HttpResponse response) {
        // Responses that arrive after the activity is no longer alive are dropped.
        if (!isAlive()) {
            return;
        }
        if (tag != null && tag.id == 16391L) {
            JsonObject jsonObject = response.json;
            // A missing, null or non-object "affiche" clears the detail and still shows the
            // fragment, passing false, rather than the empty view.
            if (jsonObject == null || !jsonObject.has("affiche") || !jsonObject.get("affiche").isJsonObject()) {
                announceDetail = null;
                showDetailFragment(false);
            } else {
                announceDetail = JsonUtils.fromJson(jsonObject.get("affiche"), AfficheDetail.class);
                showDetailFragment(true);
            }

            // Mark-as-read follows the detail response whether or not parsing succeeded.
            if (!readFlag) {
                markAsRead();
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestTag tag, String err) {
        if (!isAlive()) {
            return;
        }
        // Failures of the read request are ignored. Any other failure, including the detail fetch,
        // shows the empty view with the server message or a fallback string.
        if (tag != null && tag.id == 16392L) {
            return;
        }

        if (TextUtils.isEmpty(err)) {
            err = getText(R.string.announcement_get_fail).toString();
        }
        emptyView.setEmptyImage(R.drawable.network_no);
        emptyView.setEmptyTitle(err);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The detail, which may be null, is saved so onCreate can restore it after recreation.
        bundle.putParcelable("detail_announcement", announceDetail);
    }
}
