package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentMyParentBinding;
import com.fenvilin.letalk.datebase.entity.UserParentInfo;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.ApiResponse2;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.ParentChildActivity;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的家长列表，通过 findMyParents 接口加载数据
 */

public class MyParentFragment extends BaseDataBindingFragment<FragmentMyParentBinding> {

    private ParentChildActivity activity;
    private ParentListAdapter adapter;
    private DialogBuilder confirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        setupToolbar();
        initViews();
    }

    /**
     * 展示进度框
     */

    private void showProgress() {
        binding.titleBar.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度框
     */
    private void hideProgress() {
        binding.titleBar.progressBar.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        ImageLoaderUtils.initToolbar(getActivity(), binding.titleBar.toolbar);
    }


    private void initViews() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            binding.emptyView.setVisibility(View.GONE);
            binding.refreshLayout.setRefreshing(true);
            loadParentList();
        } else {
            binding.refreshLayout.setEnabled(false);
            binding.emptyView.setEmptyImage(R.drawable.network_no);
            binding.emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new ParentListAdapter(getActivity());
        binding.listView.setAdapter(adapter);

        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    binding.emptyView.setVisibility(View.GONE);
                    binding.refreshLayout.setRefreshing(true);
                    loadParentList();
                } else {
                    binding.refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private class ParentListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater = null;
        private List<UserParentInfo> items;

        public void setData(List<UserParentInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public ParentListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        private class ViewHolder {
            TextView nameText;
            TextView userIdText;
            TextView callText;
            TextView relationText;
            TextView firstButton;
            TextView secondButton;

        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_parent_list, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.userIdText = (TextView) view.findViewById(R.id.tv_userId);
                viewHolder.callText = (TextView) view.findViewById(R.id.tv_call);
                viewHolder.relationText = (TextView) view.findViewById(R.id.tv_relationship);
                viewHolder.firstButton = (TextView) view.findViewById(R.id.tv_button_one);
                viewHolder.secondButton = (TextView) view.findViewById(R.id.tv_button_two);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameText.setText("" + items.get(i).userName);
            viewHolder.userIdText.setText("" + items.get(i).lekeId);
            viewHolder.callText.setText(FileUtils.getRoleName(items.get(i).role));
            viewHolder.firstButton.setVisibility(View.VISIBLE);
            viewHolder.secondButton.setVisibility(View.VISIBLE);
            switch ((int) items.get(i).status) {
                case 0: {
                    viewHolder.relationText.setText("");
                    if (activity.userId == items.get(i).createdBy) {
                        //自己发起的关联，对方未确认，隐藏操作按钮
                        viewHolder.firstButton.setVisibility(View.GONE);
                        viewHolder.secondButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.firstButton.setText(getString(R.string.associated_confirm_associate));
                        viewHolder.secondButton.setText(getString(R.string.associated_refuse_associate));
                    }
                    break;
                }
                case 1:
                    viewHolder.firstButton.setVisibility(View.GONE);
                    viewHolder.secondButton.setText(getString(R.string.associated_dissociate));
                    viewHolder.relationText.setText("状态：已关联");
                    break;
                case 2: {
                    viewHolder.relationText.setText("");
                    if (activity.userId == items.get(i).createdBy) {
                        //自己发起的解除关联，隐藏操作按钮
                        viewHolder.firstButton.setVisibility(View.GONE);
                        viewHolder.secondButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.firstButton.setVisibility(View.GONE);
                        viewHolder.secondButton.setText(getString(R.string.associated_confirm_dissociate));
                    }
                    break;
                }
                default:
                    break;
            }

            viewHolder.firstButton.setTag(items.get(i));
            viewHolder.secondButton.setTag(items.get(i));


            viewHolder.firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserParentInfo info = (UserParentInfo) v.getTag();
                    if (info != null) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            binding.loadingView.setVisibility(View.VISIBLE);
                            updateParentStatus(info.userId, 1);
                        } else {
                            ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            viewHolder.secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserParentInfo info = (UserParentInfo) v.getTag();
                    switch ((int) info.status) {
                        case 0:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showConfirmDialog("确定要拒绝对方关联申请吗？", 4, info);
                            } else {
                                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showConfirmDialog("确定要发起解除关联申请吗？", 2, info);
                            } else {
                                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showConfirmDialog("确定要解除家长子女绑定吗？", 3, info);
                            } else {
                                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            return view;
        }

        public void showConfirmDialog(String text, int type, UserParentInfo info) {
            confirmDialog = new DialogBuilder(context, R.style.LeTalk_Dialog);
            confirmDialog.withTitleColor(R.color.color_ff333333)
                    .withTitle("")
                    .withMessage(text)
                    .withSubTitle(null)
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withHint("")
                    .withCancelable(true)
                    .withDuration(300)
                    .withEffect(AnimationType.Fadein)
                    .withCancelText(getString(R.string.tt_cancel))
                    .withConfirmText(getString(R.string.tt_ok))
                    .setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    })
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            //loading
                            binding.loadingView.setVisibility(View.VISIBLE);
                            updateParentStatus(info.userId, type);
                        }
                    }).show();
        }
    }

    private void loadParentList() {
        if (IMServiceManager.getInstance().getImService() == null || IMServiceManager.getInstance().getImService().getLoginInfo() == null) {
            return;
        }
        showProgress();
        Map<String, Object> route = new HashMap<>();
        route.put("ticket", LoginManager.getInstance().getTicket());
        route.put("", "user");
        route.put("", "findMyParents");
        route.put("type", "");
        route.put("device", "android");
        route.put("vercode", LoginManager.getInstance().getVersionCode());
        Map<String, Object> data = new HashMap<>();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.a("data", JsonUtils.toJson(data)); //填入data
        FormBody formBody = formBuilder.build();
        Call<ResponseBody> call = ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.service.example/api/w/invoke.htm", route, formBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()) {
                        return;
                    }
                    hideProgress();
                    binding.refreshLayout.setRefreshing(false);
                    if (response.a()) {
                        ApiResponse2 apiResponse = null;
                        try {
                            apiResponse = JsonUtils.fromJson(new String(response.b().e(), Charset.defaultCharset()), ApiResponse2.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            //系统繁忙
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (apiResponse.success) {
                            activity.parentList.clear();
                            if (apiResponse.data == null || apiResponse.data.size() == 0) {
                                binding.listView.setVisibility(View.GONE);
                                binding.emptyView.setEmptyImage(R.drawable.ic_role_empty);
                                binding.emptyView.setEmptyTitle(R.string.empty_no_parent_or_child);
                                binding.emptyView.setLineSpace(DensityUtils.dp2px(getActivity(), 24.0F), 1.0f);
                                binding.emptyView.setGravity(Gravity.CENTER);
                                binding.emptyView.setVisibility(View.VISIBLE);
                            } else {
                                binding.listView.setVisibility(View.VISIBLE);
                                activity.parentList = apiResponse.data;
                            }
                            adapter.setData(activity.parentList);
                        } else {
                            if (TextUtils.isEmpty(apiResponse.message)) {
                                //系统错误
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            } else {
                                ToastUtils.makeText(getActivity(), apiResponse.message, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        //系统错误
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                binding.refreshLayout.setRefreshing(false);
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()) {
                        return;
                    }
                    hideProgress();
                    //系统繁忙
                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initTitle() {
        setTitle(getString(R.string.common_parent));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentChildActivity) {
            this.activity = (ParentChildActivity) context;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_more, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_more:
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new RelatedParentSearchFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void updateParentStatus(long userId, int status) {
        if (IMServiceManager.getInstance().getImService() == null || IMServiceManager.getInstance().getImService().getLoginInfo() == null) {
            return;
        }
        Map<String, Object> route = new HashMap<>();
        route.put("ticket", LoginManager.getInstance().getTicket());
        route.put("", "user");
        route.put("", "updateMyParentStatus");
        route.put("type", "");
        route.put("device", "android");
        route.put("vercode", LoginManager.getInstance().getVersionCode());
        Map<String, Object> data = new HashMap<>();
        data.put("parentId", userId);
        data.put("status", status);
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.a("data", JsonUtils.toJson(data)); //填入data
        FormBody formBody = formBuilder.build();
        Call<ResponseBody> call = ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.service.example/api/w/invoke.htm", route, formBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()) {
                        return;
                    }
                    binding.loadingView.setVisibility(View.GONE);
                    if (response.a()) {
                        ApiResponse2 apiResponse = null;
                        try {
                            apiResponse = JsonUtils.fromJson(new String(response.b().e(), Charset.defaultCharset()), ApiResponse2.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            //系统繁忙
                            ToastUtils.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
                        }
                        if (apiResponse != null) {
                            if (apiResponse.success) {
                                loadParentList();
                            } else {
                                if (TextUtils.isEmpty(apiResponse.message)) {
                                    ToastUtils.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), apiResponse.message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                binding.loadingView.setVisibility(View.GONE);
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT >= 17 && getActivity().isDestroyed()) {
                        return;
                    }
                    ToastUtils.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
