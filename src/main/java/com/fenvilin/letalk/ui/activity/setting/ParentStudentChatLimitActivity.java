/*
 * Lets the signed-in user choose which of their classes block chat between parents and students,
 * and saves that choice. initViews builds the grid adapter, then loadCurrentUser requests the
 * class rules under key 16402, and onResult fills the grid or shows an empty or error state.
 * Toggling a class calls onChanged, which enables confirm and marks unsaved changes, so back and
 * up then ask before leaving. Confirm collects classes with status 1 into a deny list and submits
 * it under key 16403; either outcome shows a toast and closes the screen.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ParentStudentChatLimitBinding;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.LimitClassEntity;
import com.fenvilin.letalk.http.entity.lesson.ParentStudentChatLimitClass;
import com.fenvilin.letalk.http.response.ChatLimitClassResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.ParentStudentChatLimitAdapter;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.animation.DialogAnimation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentStudentChatLimitActivity extends BaseDataBindingActivity<ParentStudentChatLimitBinding>
        implements View.OnClickListener, HttpManager2.ResultCallback, ParentStudentChatLimitAdapter.OnLimitChangedListener {

    private ParentStudentChatLimitAdapter adapter;
    /**
     * Set by onChanged and never reset; while true, leaving by back or up shows the
     * unsaved-changes dialog.
     */
    private boolean chatLimitChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_student_chat_limit;
    }

    /**
     * Setup happens in initViews, so both data callbacks do nothing.
     */
    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {

    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        setToolbarTitle(getString(R.string.parent_student_chat_limit), false);
        // The adapter must exist before loadCurrentUser, because the class-list response is added
        // to it.
        setupList();
        loadCurrentUser();
    }

    @Override
    public void onResult(HttpManager2.KeyedItem keyedItem, ApiResponse apiResponse) {
        // The saving progress is hidden whichever response arrives.
        hideSaving();
        if (keyedItem.key == 16402) {
            JsonObject json = apiResponse.datas;
            // Missing data is shown the same way as a network failure.
            if (json == null) {
                showNetworkError();
                return;
            }
            ChatLimitClassResponse response = new ChatLimitClassResponse();
            response.parseJson(json);
            List<ParentStudentChatLimitClass> classList = response.getClasses();
            if (classList == null || classList.isEmpty()) {
                showEmpty();
                return;
            }

            showContent();
            // Items are added, not replaced; the list is requested once from initViews.
            adapter.addItems(classList);
        } else if (keyedItem.key == 16403) {
            ToastUtils.makeText(this,R.string.parent_student_chat_limit_update_success,Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem keyedItem, String volleyError) {
        hideSaving();
        if (keyedItem.key == 16402) {
            showNetworkError();
        } else if (keyedItem.key == 16403) {
            ToastUtils.makeText(this,R.string.parent_student_chat_limit_update_failed,Toast.LENGTH_LONG).show();
            // A failed save also closes the screen after the toast, so the chosen limits are not
            // kept.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only classes with status 1 go into the deny list, each with its id and name; an empty
        // list is still submitted. Example: statuses [1, 0, 1] send the first and third classes.
        List<ParentStudentChatLimitClass> classList = adapter.getItems();

        List<LimitClassEntity> denyList = new ArrayList<>();
        for (ParentStudentChatLimitClass limitClass : classList) {
            if (limitClass.getStatus() == 1) {
                LimitClassEntity entity = new LimitClassEntity();
                entity.setClassId(limitClass.getClassId());
                entity.setClassName(limitClass.getClassName());
                denyList.add(entity);
            }
        }
        showSaving();
        ParentStudentChatLimitClass.ChatLimitClassUpdate updateModel = new ParentStudentChatLimitClass.ChatLimitClassUpdate();
        updateModel.setClassList(denyList);
        submitChatRules(updateModel);
    }

    @Override
    public void onChanged() {
        chatLimitChanged = true;
        // setupList starts the button disabled, so only a first change enables it.
        binding.confirmButton.setEnabled(true);
        binding.confirmButton.setBackgroundResource(R.drawable.bg_register_no);
        // An analytics event is reported on every change, not only the first.
        StatisticsUtils.reportEvent(this,"Leke_ParentStudentChatLimit_update");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (chatLimitChanged) {
                    showUnsavedDialog();
                } else {
                    finish();
                }
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same unsaved-changes rule as the up arrow.
        if (chatLimitChanged) {
            showUnsavedDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void setupList() {
        adapter = new ParentStudentChatLimitAdapter(this);
        adapter.setListener(this);
        binding.classGridView.setAdapter(adapter);
        binding.confirmButton.setOnClickListener(this);
        binding.confirmButton.setEnabled(false);
    }

    /**
     * Leaves the empty view untouched, so callers set its content themselves.
     */
    private void hideContent() {
        binding.classGridView.setVisibility(View.GONE);
        binding.confirmButton.setVisibility(View.GONE);
        binding.instructionText.setVisibility(View.GONE);
        binding.chooseClassText.setVisibility(View.GONE);
    }

    private void showContent() {
        binding.emptyView.hide();
        binding.classGridView.setVisibility(View.VISIBLE);
        binding.confirmButton.setVisibility(View.VISIBLE);
        binding.instructionText.setVisibility(View.VISIBLE);
        binding.chooseClassText.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        hideContent();
        // With a network present the failure is shown as a timeout; otherwise as no network.
        if (NetworkUtils.isNetworkAvailable(this)) {
            binding.emptyView.setContent(R.drawable.ic_no_network, R.string.network_timeout);
        } else {
            binding.emptyView.setContent(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

    /**
     * Unlike hideContent, this keeps the instruction and choose-class text visible above the empty
     * message.
     */
    private void showEmpty() {
        binding.classGridView.setVisibility(View.GONE);
        binding.confirmButton.setVisibility(View.GONE);
        binding.instructionText.setVisibility(View.VISIBLE);
        binding.chooseClassText.setVisibility(View.VISIBLE);
        binding.emptyView.setContent(R.drawable.ic_empty_error, R.string.parent_student_chat_limit_no_class);
    }

    private void loadCurrentUser() {
        // The user detail is read from login prefs by the IM peer id; without it no request is
        // sent.
        UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        if (userDetail == null) {
            showNetworkError();
            return;
        }
        // Loading is shown in the empty view while the content stays hidden until a response
        // arrives.
        showLoading();
        hideContent();
        requestChatRules(String.valueOf(userDetail.userId));
    }

    private void requestChatRules(String userId) {
        // SystemConfig is initialized on demand so that WEB_URL can be read.
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(getApplicationContext());
        }
        Map<String, String> params = new HashMap<>();
        // Rules are looked up by the creator's user id, sent as a string.
        params.put("createdBy", userId);
        String requestBody = JsonParser.toJson(params);
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16402, null);
        String token = IMProxy.getInstance().getIMService().getUserInfoManager().getToken();

        String apiUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);

        try {
            HttpManager2.getInstance().requestParsed(apiUrl, token,
                    "user", "findClassLeadChatRule", requestBody, keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure shows the error state, since no response will arrive.
            showNetworkError();
        }
    }

    /**
     * Sends the deny list to the user module under key 16403; the result arrives in onResult or
     * onResultError.
     */
    private void submitChatRules(ParentStudentChatLimitClass.ChatLimitClassUpdate updateModel) {
        if (!SystemConfig.getInstance().isInitialized()) {
            SystemConfig.getInstance().init(getApplicationContext());
        }
        String requestBody = JsonParser.toJson(updateModel);
        HttpManager2.KeyedItem keyedItem = new HttpManager2.KeyedItem(16403, null);
        String token = IMProxy.getInstance().getIMService().getUserInfoManager().getToken();
        String apiUrl = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);

        try {
            HttpManager2.getInstance().requestParsed(apiUrl, token,
                    "user", "updateStudentParentChatRule", requestBody, keyedItem, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        binding.emptyView.showLoading();
    }

    private void showSaving() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideSaving(){
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Cancel keeps the user on the screen; OK drops the changes and closes it.
     */
    private void showUnsavedDialog(){
        final DialogBuilder dialog=new DialogBuilder(this,R.style.LeTalk_Dialog);
        dialog.setTitleColor(R.color.color_ff333333).setTitle(getString(R.string.common_dialog_title_prompt))
                .setBackground("#11000000")
                .setMessage(getString(R.string.parent_student_chat_limit_no_save_operation)).setMessageColor(R.color.color_ff5a5a5a)
                .setButtonTextColor("#FFFFFF")
                .setCancelable(true)
                .setDuration(100)
                .setAnimation(DialogAnimation.Fadein)
                .setNegativeText(getString(R.string.tt_cancel)).setPositiveText(getString(R.string.tt_ok))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                })
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
