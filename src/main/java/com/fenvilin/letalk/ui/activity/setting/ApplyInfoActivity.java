/*
 * Shows the user's application entries for the current school and reloads them from the server.
 * Arguments come from saved state or the launch intent, the adapter is built on the shared
 * applyInfos list, and the IM service supplies the user id; without the service the screen
 * finishes. Login events, an OK return from the branch screen and a successful cancel all re-run
 * the apply-info request, and onResult rebuilds the list from the reply. Both requests use this
 * activity as their callback and are told apart by the key in their KeyedItem.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.DatabindingContainerBinding;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.ApplyInfo;
import com.fenvilin.letalk.ui.activity.ModifyBranchActivity;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.ApplyInfoAdapter;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApplyInfoActivity extends BaseDataBindingActivity<DatabindingContainerBinding> implements HttpManager2.ResultCallback {

    /**
     * Shared with the adapter: onResult clears and refills this same list before calling
     * updateData, so the adapter must be built on the reference held here.
     */
    private ArrayList<ApplyInfo> applyInfos = new ArrayList<>();
    private ApplyInfoAdapter adapter;
    private IMService imService;
    //用户信息
    private long userId;
    //当前机构id
    private int schoolId;

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        // Arguments must be read before initListView, because the adapter is built on whichever
        // list applyInfos refers to at that point.
        readArguments(savedInstanceState);
        initListView();
        initViews4();

        //注册eventbus
        imService = IMProxy.getInstance().getIMService();
        if (imService != null) {
            userId = imService.getUserInfoManager().getUserId();
            // Registered only when the service exists, so LoginEvent reaches onEventMainThread and
            // reloads the list.
            EventBus.getDefault().register(this);
        } else {
            finish();
        }
    }


    private void readArguments(Bundle instate) {
        // Saved state is read first and the intent second, so when both carry a key the intent
        // value wins; missing keys leave the defaults (empty list, schoolId 0).
        if (instate != null && instate.containsKey("applyInfo")) {
            applyInfos = instate.getParcelableArrayList("applyInfo");
        }

        if (instate != null && instate.containsKey("schoolId")) {
            schoolId = instate.getInt("schoolId", 0);
        }

        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("applyInfo")) {
            applyInfos = getIntent().getParcelableArrayListExtra("applyInfo");
        }

        if (intent != null && intent.hasExtra("schoolId")) {
            schoolId = (int) getIntent().getLongExtra("schoolId", 0);
        }
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone; finish is
        // skipped when the activity is already going away.
        if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_info;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current list and school so readArguments can restore them after recreation.
        outState.putParcelableArrayList("applyInfo", applyInfos);
        outState.putInt("schoolId", schoolId);
    }

    private void initListView() {
        ListView listView = (ListView) this.findViewById(R.id.lv_apply_info);
        adapter = new ApplyInfoAdapter(this, applyInfos);
        listView.setAdapter(adapter);
    }

    private void initViews4() {
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.my_info_apply), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openModifyBranch() {
        Intent intent = new Intent(ApplyInfoActivity.this, ModifyBranchActivity.class);
        intent.putExtra("schoolId", schoolId);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the branch screen refreshes the list; a cancelled return
        // changes nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            schoolId = (int) getIntent().getLongExtra("schoolId", 0);
            requestApplyInfo();
        }
    }

    public void requestApplyInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", imService.getUserInfoManager().getUserId());
        params.put("schoolId", schoolId);
        // Key 16385 tags this request so onResult routes the reply to the list rebuild;
        // cancelApply uses 16387.
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16385L, null);
        try {
            // Parameters are sent as a JSON string; an UnsupportedEncodingException is only
            // printed and the current list stays as it is.
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "user_apply_info",
                    JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse response) {
        if (keyedItem != null) {
            // 16385 is the apply-info reply; 16387 is a successful cancel, which triggers a fresh
            // apply-info request so the list shows the state after cancelling; other keys are
            // ignored.
            if (16385L == keyedItem.key) {
                //数据请求成功
                JsonObject data = response.datas;
                // The list is rebuilt from scratch on each reply: "now" becomes an entry with
                // status 1 and "apply" one with status 2, in that order.
                applyInfos.clear();
                if (data.has("now")) {
                    ApplyInfo applyInfo = JsonParser.parseObject(data.get("now"), ApplyInfo.class);
                    applyInfo.status = 1;
                    applyInfos.add(applyInfo);
                }
                if (data.has("apply")) {
                    ApplyInfo applyInfo = JsonParser.parseObject(data.get("apply"), ApplyInfo.class);
                    applyInfo.status = 2;
                    applyInfos.add(applyInfo);
                }
                // With both present, the first entry is the current one and is marked inactive; a
                // reply with both keys gives [now status 1 inactive, apply status 2].
                if (applyInfos.size() >= 2) {
                    applyInfos.get(0).active = false;
                }
                adapter.updateData(applyInfos);
            } else if (16387L == keyedItem.key) {
                //取消申请成功
                requestApplyInfo();
            }
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String msg) {
        // 请求不成功提示用户
        if (msg == null) {
            // A null message falls back to the generic network-check text; otherwise the message
            // passed in is shown as is.
            ToastUtils.makeText(this, getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        } else {
            ToastUtils.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void cancelApply() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16387L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy", "tutor", "user_apply_cancel",
                    JsonParser.toJson(params), keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //EventBus 事件监听方法
    public void onEventMainThread(LoginEvent event) {
        // LOCAL_LOGIN_MSG_SERVICE falls through to LOGIN_OK, so either one reloads the list; other
        // login events are ignored.
        switch (event) {
            case LOCAL_LOGIN_MSG_SERVICE:
            case LOGIN_OK: {
                requestApplyInfo();
            }
            break;
        }
    }
}
