/*
 * Shows a child's details, passed in as a parcelable, and lets a parent pick what the child calls
 * them before binding the child to the account. onViewCreated restores childInfo from saved state
 * and then lets fragment arguments override it. bindChildInfo fills the text fields and builds the
 * choices from two parallel resource arrays. The picker callbacks record the chosen item and its
 * index and toggle the Next menu item, which starts disabled. Next checks the network, and
 * submitBind posts the child id and chosen code with login details, popping two back-stack entries
 * on success.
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
import com.fenvilin.letalk.databinding.FragmentRelatedChildBindBinding;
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
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;

import g.ac;
import g.p;

import i.b_2;
import i.d_2;
import i.l;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:关联宝宝绑定（选择称呼）
 */
public class RelatedChildrenBindFragment extends BaseDataBindingFragment<FragmentRelatedChildBindBinding> implements CodeWheelView.CodeWheelListener {
    // Activity
    private ParentChildActivity parentActivity;
    // 关联宝宝信息
    private UserChildInfo childInfo;

    // 称呼
    private List<TagCloudView.TagCloudItem> callTags = new ArrayList<>();
    /**
     * Null until the picker reports a choice and reset to null on clear. submitBind reads its
     * code, so Next must stay disabled while it is null.
     */
    private TagCloudView.TagCloudItem selectedTag;
    /**
     * Preselected position handed to the picker. It starts at 3, and after each selection it holds
     * the index of the matching code in callTags.
     */
    private int selectedTagIndex = 3;

    // 下一步按钮
    private MenuItem nextMenuItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_related_child_bind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentChildActivity) {
            parentActivity = (ParentChildActivity) context;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read after saved state, so when both carry BIND_INFO the arguments win.
        // bindChildInfo dereferences childInfo, so one of the two must supply it.
        if (savedInstanceState != null && savedInstanceState.containsKey("BIND_INFO")) {
            childInfo = savedInstanceState.getParcelable("BIND_INFO");
        }

        Bundle args = getArguments();
        if (args != null && args.containsKey("BIND_INFO")) {
            childInfo = args.getParcelable("BIND_INFO");
        }
        setTitleText();
        bindChildInfo();
    }

    private void setTitleText() {
        setTitle(getString(R.string.associated_children));
    }

    private void bindChildInfo() {
        // 设置数据到界面
        binding.nameText.setText(FileUtils.joinLabel(getString(R.string.teacher_info_user_name_colon), childInfo.userName));
        // accountId is concatenated with an empty string to turn the number into its digits.
        binding.accountIdText.setText(FileUtils.joinLabel(getString(R.string.common_letalk_comma), childInfo.accountId + ""));
        // A null school or class leaves that line blank instead of showing a bare label.
        if (childInfo.schoolName == null) {
            binding.schoolText.setText("");
        } else {
            binding.schoolText.setText(FileUtils.joinLabel(getString(R.string.common_school_comma), childInfo.schoolName));
        }
        if (childInfo.className == null) {
            binding.classText.setText("");
        } else {
            binding.classText.setText(FileUtils.joinLabel(getString(R.string.common_class_comma), childInfo.className));
        }
        binding.callTagText.setText("");

        String[] callName = getResources().getStringArray(R.array.ch_name);
        int[] callCode = getResources().getIntArray(R.array.ch_code);
        // Names and codes are paired by position. If the arrays differ in length, no choices are
        // built and callTags keeps its previous contents, which are empty on the first bind.
        if (callName.length == callCode.length) {
            callTags.clear();
            for (int i = 0; i < callName.length; i++) {
                TagCloudView.TagCloudItem tagCloudItem = new TagCloudView.TagCloudItem();
                tagCloudItem.name = callName[i];
                tagCloudItem.code = callCode[i];
                callTags.add(tagCloudItem);
            }
        }

        // Passes selectedTagIndex, so the picker opens on the last chosen entry, or on position 3
        // before any choice.
        binding.callTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundAlpha(0.6f);
                CallSelector.showPickerWithSelection(binding.callTagText, getActivity(), RelatedChildrenBindFragment.this,
                        true, binding.callTagLayout,
                        callTags, R.string.common_select_call_me, 2, selectedTagIndex);
            }
        });
    }

    @Override
    public void onTagSelected(TagCloudView.TagCloudItem item) {
        binding.callTagText.setText(item.name);
        nextMenuItem.setEnabled(true);
        selectedTag = item;
        // The search starts at -1 and increments before each comparison, so it stops on the first
        // tag with a matching code; a match at the third tag leaves 2. With no match it ends at
        // callTags.size() - 1, and with an empty list it stays -1.
        selectedTagIndex = -1;
        if (callTags != null && !callTags.isEmpty()) {
            for (TagCloudView.TagCloudItem callTag : callTags) {
                selectedTagIndex += 1;
                if (selectedTag.code == callTag.code) {
                    break;
                }
            }
        }
        setBackgroundAlpha(1.0f);

    }

    @Override
    public void onTagCleared() {
        binding.callTagText.setText("");
        // Disabling Next together with clearing selectedTag keeps submitBind from running without
        // a chosen code.
        nextMenuItem.setEnabled(false);
        selectedTag = null;
        setBackgroundAlpha(1.0f);

    }

    @Override
    public void onPickerDismissed() {
        setBackgroundAlpha(1.0f);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared before inflating, so only this fragment's items show. nextMenuItem
        // is captured here for the picker callbacks to toggle.
        menu.clear();
        inflater.inflate(R.menu.menu_bind, menu);
        nextMenuItem = menu.findItem(R.id.menu_next);
        nextMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Any other item, or Next while the fragment is detached, falls through to the superclass.
        if (item.getItemId() == R.id.menu_next && isAdded()) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // 提交绑定
                submitBind();
            } else {
                //网络不可用
                ToastUtils.makeTextFromResource(getActivity(), R.string.network_check, Toast.LENGTH_LONG).show();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void submitBind() {
        // Nothing is sent, and no message is shown, unless the IM service exists and holds login
        // info.
        if (IMServiceManager.getInstance().getService() != null && IMServiceManager.getInstance().getService().getLoginInfo() != null) {
            Map<String, Object> request = new HashMap<>();
            // The request map carries the ticket and version code from LoginManager plus fixed
            // routing fields. The child id and chosen code travel separately as a JSON string
            // under the form field "data".
            request.put("ticket", LoginManager.getInstance().getTicket());
            request.put("_s", "user");
            request.put("_m", "appendMyChild");
            request.put("type", "w");
            request.put("device", "android");
            request.put("vercode", LoginManager.getInstance().getVersionCode());

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("childId", childInfo.userId);
            data.put("call", selectedTag.code);
            p.a_2 formBuilder = new p.a_2();
            formBuilder.a("data", JsonUtils.toJson(data));
            p requestBody = formBuilder.a();
            b_2<ac> call = ApiClient.getInstance().retrofit.a(ApiService.class)
                    .invoke("https://api.example/api/w/invoke.htm", request, requestBody);
            call.a(new d_2<ac>() {
                @Override
                public void a(b_2<ac> call, l<ac> response) {
                    // Both callbacks skip all UI work when the fragment is detached or its
                    // activity is finishing or destroyed. isDestroyed exists only from API 17, so
                    // older devices check only the first two conditions.
                    if (isAdded() && !getActivity().isFinishing() &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                        if (response.a()) {
                            ApiResponse2 apiResponse2 = null;
                            try {
                                // The byte array obtained from the response is decoded with the
                                // platform default charset and parsed as ApiResponse2. An
                                // IOException shows a server error toast and leaves apiResponse2
                                // null, so nothing further happens.
                                apiResponse2 = JsonUtils.fromJson(new String(response.b().e(), Charset.defaultCharset()), ApiResponse2.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            }
                            if (apiResponse2 != null) {
                                if (apiResponse2.success) {
                                    // 绑定成功
                                    ToastUtils.makeText(getActivity(), getString(R.string.associate_with_child_success), Toast.LENGTH_LONG).show();
                                    // Two pops are queued, so this fragment's entry and the one
                                    // before it are both removed.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else {
                                    // 服务端返回错误
                                    if (TextUtils.isEmpty(apiResponse2.message)) {
                                        // An unsuccessful response with an empty message falls
                                        // back to the generic server error text.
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
                }

                @Override
                public void a(b_2<ac> call, Throwable t) {
                    if (isAdded() && !getActivity().isFinishing() &&
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onViewCreated checks, so a recreated fragment gets childInfo back
        // even if its arguments lack BIND_INFO.
        outState.putParcelable("BIND_INFO", childInfo);
    }
}
