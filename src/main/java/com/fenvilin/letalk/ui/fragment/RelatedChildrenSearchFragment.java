/*
 * Shows a search page where the user enters a number, asks the server for a matching user, and
 * displays the found record with its avatar and association status. The record lives in childInfo,
 * which is shared by the views, the search callback, showChildInfo and the saved instance state.
 * onViewCreated restores it before setupViews runs, so a recreated page shows the same result
 * again. Tapping a result whose status permits it opens RelatedChildrenBindFragment with the
 * record in its arguments.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.RelatedChildSearchBinding;
import com.fenvilin.letalk.datebase.entity.UserChildInfo;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.UserSearchResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.ParentChildActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 亲子关联-查找学生
 */
public class RelatedChildrenSearchFragment extends BaseDataBindingFragment<RelatedChildSearchBinding> {

    /**
     * Set only when the host activity is a ParentChildActivity; its targetRoleId is sent with
     * every search.
     */
    private ParentChildActivity parentActivity;
    /**
     * Null until a search returns a record, and set back to null when a new search starts;
     * showChildInfo displays it, the result row hands it on, and it is saved under "BIND_INFO".
     */
    private UserChildInfo childInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_related_child_search;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentChildActivity) {
            parentActivity = (ParentChildActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring before setupViews makes setupViews take its second branch, which re-shows the
        // result and refills the number field.
        if (savedInstanceState != null && savedInstanceState.containsKey("BIND_INFO")) {
            childInfo = savedInstanceState.getParcelable("BIND_INFO");
        }
        setupTitle();
        setupViews();
    }

    /**
     * 设置标题
     */
    private void setupTitle() {
        setPageTitle(getString(R.string.associated_children));
    }

    /**
     * 设置视图
     */
    private void setupViews() {
        // With no record the button starts grey and disabled; the watcher below enables it once at
        // least six characters are present.
        if (childInfo == null) {
            binding.layoutResult.setVisibility(View.GONE);
            binding.viewResultHeader.setVisibility(View.GONE);
            binding.btnSearch.setTextColor(getResources().getColor(R.color.color_cccccc));
            binding.btnSearch.setEnabled(false);
        } else {
            binding.layoutResult.setVisibility(View.VISIBLE);
            binding.viewResultHeader.setVisibility(View.VISIBLE);
            // The text is set before the watcher is added, so refilling the field here does not
            // run the watcher branch that would hide the restored result.
            binding.etSearchNumber.setText("" + childInfo.lekeId);
            binding.btnSearch.setTextColor(getResources().getColor(R.color.color_4ea375));
            binding.btnSearch.setClickable(true);
            showChildInfo();
        }

        // Search is offered only for six or more characters: typing "12345" greys and disables the
        // button and hides any shown result, while "123456" turns it green and enables it. Editing
        // to another six-character value keeps the old result on screen, and childInfo is not
        // changed.
        binding.etSearchNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops updates once the fragment is detached or its activity is ending;
                // Activity.isDestroyed exists only from API 17, hence the version check.
                if (!isAdded() || getActivity().isFinishing()) return;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (getActivity().isDestroyed()) {
                        return;
                    }
                }

                String codes = s.toString();
                if (codes.length() >= 6) {
                    binding.btnSearch.setTextColor(getResources().getColor(R.color.color_4ea375));
                    binding.btnSearch.setEnabled(true);
                } else if (codes.length() >= 0) {
                    binding.btnSearch.setTextColor(getResources().getColor(R.color.color_cccccc));
                    binding.btnSearch.setEnabled(false);
                    binding.layoutResult.setVisibility(View.GONE);
                    binding.viewResultHeader.setVisibility(View.GONE);
                } else {
                    binding.btnSearch.setTextColor(getResources().getColor(R.color.color_cccccc));
                    binding.btnSearch.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(binding.btnSearch);
                // Offline, the previous result stays visible and only a toast appears; online, the
                // result views are hidden first, so a failed search leaves nothing displayed.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    binding.layoutResult.setVisibility(View.GONE);
                    binding.viewResultHeader.setVisibility(View.GONE);
                    // Clears the old record before the request. It is replaced again only by a
                    // non-null result, so after a failed search the state saved in
                    // onSaveInstanceState holds no record.
                    childInfo = null;
                    // The number is trimmed before sending, while the watcher's length check
                    // counts spaces as well.
                    searchChildByNumber(binding.etSearchNumber.getText().toString().trim());
                } else {
                    ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The listener stays attached, but showChildInfo sets the row non-clickable for statuses
        // 0, 1 and 2, so only other or missing statuses reach this handler.
        binding.layoutResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    hideSoftKeyboard(binding.btnSearch);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    RelatedChildrenBindFragment childrenBindFragment = new RelatedChildrenBindFragment();
                    Bundle bundle = new Bundle();
                    // replace plus addToBackStack lets Back return to this search page, with the
                    // record passed under "BIND_INFO".
                    bundle.putParcelable("BIND_INFO", childInfo);
                    childrenBindFragment.setArguments(bundle);
                    ft.replace(R.id.fragment_container, childrenBindFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
    }

    /**
     * 查找学生信息
     *
     * @param number
     */
    private void searchChildByNumber(String number) {
        // Without the IM service or its login manager the request is skipped silently; because the
        // click handler already hid the result and cleared childInfo, the page is then left empty
        // with no message.
        if (IMServiceManager.getInstance().getIMService() != null
                && IMServiceManager.getInstance().getIMService().getLoginManager() != null) {
            // Call parameters go in reqMap: the login ticket and version code from LoginManager,
            // and "_s"/"_m" naming the user search method; the searched number and role go as JSON
            // in the form field "data".
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("ticket", LoginManager.getInstance().getTicket());
            reqMap.put("_s", "user");
            reqMap.put("_m", "searchUserByNumber");
            reqMap.put("type", "w");
            reqMap.put("device", "android");
            reqMap.put("vercode", LoginManager.getInstance().getVersionCode());

            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("number", number);
            dataMap.put("roleId", parentActivity.targetRoleId);

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("data", JsonUtils.toJson(dataMap));
            FormBody requestBody = builder.build();
            ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.service.example/api/w/invoke.htm", reqMap, requestBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The same lifecycle guard as in the watcher: a reply that arrives after the
                    // page has gone is ignored.
                    if (!isAdded() || getActivity().isFinishing()) return;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (getActivity().isDestroyed()) {
                            return;
                        }
                    }
                    if (response.isSuccessful()) {
                        UserSearchResponse userSearchResponse = null;
                        try {
                            // The body is decoded with the platform default charset. On a read
                            // error an error toast is shown and userSearchResponse stays null, so
                            // none of the checks below adds a second message.
                            userSearchResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), UserSearchResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                        }
                        if (userSearchResponse != null) {
                            if (userSearchResponse.success) {
                                // A successful reply with null data means no match: a short toast,
                                // and the result views stay hidden.
                                if (userSearchResponse.data == null) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.search_result_is_empty), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only a non-null result replaces childInfo and makes the
                                    // result views visible again.
                                    childInfo = userSearchResponse.data;
                                    binding.layoutResult.setVisibility(View.VISIBLE);
                                    binding.viewResultHeader.setVisibility(View.VISIBLE);
                                    showChildInfo();
                                }
                            } else {
                                // Failures reported by the server show its message, falling back
                                // to the generic error text when the message is empty.
                                if (TextUtils.isEmpty(userSearchResponse.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), userSearchResponse.message, Toast.LENGTH_LONG).show();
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

    /**
     * 绑定视图数据
     */
    private void showChildInfo() {
        // Needs a non-null childInfo; both callers call it only after setting one.
        binding.tvName.setText(childInfo.userName);
        binding.tvNumber.setText("" + childInfo.lekeId);

        // With no picture a default avatar chosen by sex is shown; otherwise the URL is built for
        // a 50dp size converted to pixels.
        if (childInfo.picture == null) {
            binding.ivAvatar.setImageResource(DisplayNameUtils.getDefaultAvatarRes(childInfo.sex));
        } else {
            AvatarLoader.loadAvatar(getActivity(), binding.ivAvatar, GroupNavigator.getAvatarUrl(DensityUtils.dp2px(getContext(), 50.0f), childInfo.picture), childInfo.sex);
        }

        // A missing status becomes 100 and falls to the default branch: the row is clickable, with
        // an arrow and no label. Status 1 or 2 shows associated_has and status 0 shows
        // associated_will_confirmed, and both lock the row.
        int status = childInfo.status == null ? 100 : childInfo.status;
        switch (status) {
            case 1:
            case 2:
                binding.layoutResult.setClickable(false);
                binding.tvStatus.setText(getString(R.string.associated_has));
                binding.tvStatus.setVisibility(View.VISIBLE);
                binding.ivArrow.setVisibility(View.GONE);
                break;
            case 0:
                binding.layoutResult.setClickable(false);
                binding.tvStatus.setText(getString(R.string.associated_will_confirmed));
                binding.tvStatus.setVisibility(View.VISIBLE);
                binding.ivArrow.setVisibility(View.GONE);
                break;
            default:
                binding.layoutResult.setClickable(true);
                binding.tvStatus.setText("");
                binding.tvStatus.setVisibility(View.GONE);
                binding.ivArrow.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null after a failed search, and onViewCreated then restores no record.
        outState.putParcelable("BIND_INFO", childInfo);
    }
}
