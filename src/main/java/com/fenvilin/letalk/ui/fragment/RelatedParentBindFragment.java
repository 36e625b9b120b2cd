/*
 * Lets the user pick how they address the found person and then sends an appendMyParent request
 * that links them. The record arrives in the arguments under "BIND_INFO". showParentInfo fills in
 * the name and number and builds the options from two resource arrays. CallSelector reports the
 * pick through the CodeWheelListener callbacks, which update selectedCall, selectedIndex and
 * whether the next menu item is enabled. Choosing next while online calls submitBind, which sends
 * the record's userId and the chosen code, and on success pops two back-stack entries.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.RelatedParentBindBinding;
import com.fenvilin.letalk.datebase.entity.UserChildInfo;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.ApiResponse2;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.ParentChildActivity;
import com.fenvilin.letalk.ui.helper.CallSelector;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.TagCloudView;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请家长绑定亲子关联
 */
public class RelatedParentBindFragment extends BaseDataBindingFragment<RelatedParentBindBinding> implements CodeWheelView.CodeWheelListener {
    private ParentChildActivity parentActivity;
    /**
     * showParentInfo and submitBind read its fields without a null check, so a record must come
     * from the arguments or the saved state.
     */
    private UserChildInfo childInfo;
    /**
     * Null until onCreateOptionsMenu runs; onCallSelected and onCallCleared toggle it.
     */
    private MenuItem menuNext;
    /**
     * Null until a call is picked and again after onCallCleared; submitBind reads its code, and
     * menuNext is enabled only while one is set.
     */
    private TagCloudView.TagCloudItem selectedCall;
    //称呼列表数据
    private List<TagCloudView.TagCloudItem> callOptions = new ArrayList<>();
    //已经选中称呼的index
    private int selectedIndex = 3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentChildActivity) {
            parentActivity = (ParentChildActivity) context;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_related_parent_bind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("BIND_INFO")) {
            childInfo = savedInstanceState.getParcelable("BIND_INFO");
        }
        Bundle args = this.getArguments();
        // Arguments are read after the saved state, so when both hold "BIND_INFO" the argument
        // record wins.
        if (args != null && args.containsKey("BIND_INFO")) {
            childInfo = args.getParcelable("BIND_INFO");
        }
        setTitle();
        showParentInfo();
    }

    /**
     * 设置标题
     */
    private void setTitle() {
        setPageTitle(getString(R.string.associated_parent));
    }

    /**
     * 加载家长信息
     */
    private void showParentInfo() {
        binding.tvInfoTitle.setText(getString(R.string.associate_info_of_parents));
        binding.tvCallTitle.setText(getString(R.string.associate_my_call));
        binding.tvName.setText("姓名: " + childInfo.userName);
        binding.tvNumber.setText("乐号: " + childInfo.lekeId);
        binding.tvCall.setText("");
        //绑定称呼数据
        String[] values = getResources().getStringArray(R.array.ch_name);
        int[] codes = getResources().getIntArray(R.array.ch_code);
        if (values.length == codes.length) {
            // Clearing first keeps repeated calls from duplicating the options.
            callOptions.clear();
            TagCloudView.TagCloudItem item;
            for (int i = 0; i < values.length; i++) {
                item = new TagCloudView.TagCloudItem();
                item.name = values[i];
                item.code = codes[i];
                callOptions.add(item);
            }
        }
        binding.layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the background while the selector is open; each of the three listener
                // callbacks below restores alpha 1.0.
                setBackgroundAlpha(0.6f);
                // Passes this fragment as the listener and selectedIndex as the starting position,
                // which is 3 before any pick.
                CallSelector.show(binding.tvCall, getActivity(), RelatedParentBindFragment.this, true, binding.layoutCall, callOptions,
                        R.string.common_select_call_me, 2, selectedIndex);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes items added earlier, so only menu_bind's items show, with next disabled
        // until a call is picked.
        menu.clear();
        inflater.inflate(R.menu.menu_bind, menu);
        menuNext = menu.findItem(R.id.menu_next);
        menuNext.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the next item whether or not a request is sent; other items go to the
        // superclass.
        if (item.getItemId() == R.id.menu_next && isAdded()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                submitBind();
            } else {
                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_LONG).show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCallSelected(TagCloudView.TagCloudItem selectedCall) {
        binding.tvCall.setText(selectedCall.name);
        menuNext.setEnabled(true);
        this.selectedCall = selectedCall;
        // The index is found by counting from -1 until the codes match: with option codes 10, 20,
        // 30 and a pick with code 20, it becomes 0 and then 1, stopping at 1.
        this.selectedIndex = -1;
        if (callOptions != null && !callOptions.isEmpty()) {
            for (TagCloudView.TagCloudItem optionItem : callOptions) {
                this.selectedIndex++;
                if (this.selectedCall.code == optionItem.code) {
                    break;
                }
            }
        }
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void onCallCleared() {
        binding.tvCall.setText("");
        menuNext.setEnabled(false);
        this.selectedCall = null;
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void onCallDismissed() {
        setBackgroundAlpha(1.0f);
    }

    /**
     * 发送绑定请求
     */
    private void submitBind() {
        if (IMServiceManager.getInstance().getIMService() != null
                && IMServiceManager.getInstance().getIMService().getLoginManager() != null) {
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("ticket", LoginManager.getInstance().getTicket());
            reqMap.put("_s", "user");
            reqMap.put("_m", "appendMyParent");
            reqMap.put("type", "w");
            reqMap.put("device", "android");
            reqMap.put("vercode", LoginManager.getInstance().getVersionCode());

            Map<String, Object> dataMap = new HashMap<>();
            // The found record's userId is sent as parentId, together with the numeric code of the
            // chosen call.
            dataMap.put("parentId", childInfo.userId);
            dataMap.put("call", selectedCall.code);

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("data", JsonUtils.toJson(dataMap));
            FormBody requestBody = builder.build();
            ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.service.example/api/w/invoke.htm", reqMap, requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!isAdded() || getActivity().isFinishing()) return;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (getActivity().isDestroyed()) {
                            return;
                        }
                    }

                    if (response.isSuccessful()) {
                        ApiResponse2 apiResponse2 = null;
                        try {
                            // A read error shows an error toast and leaves apiResponse2 null, so
                            // no second message follows.
                            apiResponse2 = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), ApiResponse2.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                        }

                        if (apiResponse2 != null) {
                            if (apiResponse2.success) {
                                ToastUtils.makeText(getActivity(), getString(R.string.associate_with_parents_success), Toast.LENGTH_LONG).show();
                                // Two popBackStack calls remove two back-stack entries, taking the
                                // user back past this page and the one below it.
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                // Server failures show the server's message, or the generic error
                                // text when the message is empty.
                                if (TextUtils.isEmpty(apiResponse2.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), apiResponse2.message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!isAdded() || getActivity().isFinishing()) return;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (getActivity().isDestroyed()) {
                            return;
                        }
                    }
                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the record so onViewCreated can restore it if the arguments do not provide one.
        outState.putParcelable("BIND_INFO", childInfo);
    }
}
