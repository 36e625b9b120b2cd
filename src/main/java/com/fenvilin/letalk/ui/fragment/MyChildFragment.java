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
import com.fenvilin.letalk.datebase.entity.UserChildInfo;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.ApiResponse2;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.ParentChildActivity;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import g.ac;
import g.p;

import i.b_2;
import i.d_2;
import i.l;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的家长、孩子界面
 */
public class MyChildFragment extends BaseDataBindingFragment<FragmentMyParentBinding> {
    private ParentChildActivity parentActivity;
    private ChildAdapter childAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_parent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        initToolbar();
        initView();
    }

    /**
     * 显示加载进度
     */
    private void showLoading() {
        binding.titleBar.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭加载进度
     */
    private void hideLoading() {
        binding.titleBar.progressBar.setVisibility(View.GONE);
    }

    private void initToolbar() {
        ImageLoaderUtils.setupToolbar(getActivity(), binding.titleBar.toolbar);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            binding.emptyView.setVisibility(View.GONE);
            binding.refreshLayout.setRefreshing(true);
            loadChildren();
        } else {
            binding.refreshLayout.setEnabled(false);
            binding.emptyView.setEmptyImage(R.drawable.network_no);
            binding.emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            binding.emptyView.setVisibility(View.VISIBLE);

        }
        childAdapter = new ChildAdapter(getActivity());
        binding.listView.setAdapter(childAdapter);
        //下拉刷新
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    binding.emptyView.setVisibility(View.GONE);
                    binding.refreshLayout.setRefreshing(true);
                    loadChildren();
                } else {
                    binding.refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 查询我的孩子列表
     */
    private void loadChildren() {
        if (null == IMServiceManager.getInstance().getService() || null == IMServiceManager.getInstance().getService().getLoginUser()) {
            binding.refreshLayout.setRefreshing(false);
            return;
        }
        showLoading();
        Map<String, Object> param = new HashMap<>();
        param.put("ticket", LoginManager.getInstance().getTicket());
        param.put("_s", "user");
        param.put("_m", "findMyChildren");
        param.put("type", "w");
        param.put("device", "android");
        param.put("vercode", LoginManager.getInstance().getVersionCode());
        HashMap<String, Object> map = new HashMap<>();
        p.a_2 formBuilder = new p.a_2();
        formBuilder.a("data", JsonUtils.toJson(map));
        p requestBody = formBuilder.a();
        ApiClient.getInstance().retrofit.a(ApiService.class)
                .invoke("https://api.service.example/api/w/invoke.htm", param, requestBody)
                .a(new d_2<ac>() {
                    @Override
                    public void a(b_2<ac> call,
                                  l<ac> response) {
                        if (!isAdded() || getActivity().isFinishing() ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        hideLoading();
                        binding.refreshLayout.setRefreshing(false);
                        if (response.a()) {
                            ApiResponse2 apiBody = null;
                            try {
                                apiBody = JsonUtils.fromJson(
                                        new String(response.b().e(), Charset.defaultCharset()),
                                        ApiResponse2.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (null == apiBody) {
                                return;
                            }
                            if (apiBody.success) {
                                parentActivity.childList.clear();
                                if (null == apiBody.data || apiBody.data.size() == 0) {
                                    binding.listView.setVisibility(View.GONE);
                                    binding.emptyView.setEmptyImage(R.drawable.ic_role_empty);
                                    binding.emptyView.setEmptyTitle(R.string.empty_no_parent_or_child);
                                    binding.emptyView.setLineSpace(DensityUtils.dp2px(getActivity(), 24.0F), 1.0F);
                                    binding.emptyView.setGravity(Gravity.CENTER);
                                    binding.emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    binding.listView.setVisibility(View.VISIBLE);
                                    parentActivity.childList = apiBody.data;
                                }
                                childAdapter.setChildren(parentActivity.childList);
                            } else {
                                if (TextUtils.isEmpty(apiBody.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), apiBody.message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void a(b_2<ac> call, Throwable t) {
                        binding.refreshLayout.setRefreshing(false);
                        hideLoading();
                        if (!isAdded() || getActivity().isFinishing() ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }

                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initTitle() {
        setTitle(getString(R.string.my_info_kids));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ParentChildActivity) {
            parentActivity = (ParentChildActivity) context;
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
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_more:
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new RelatedChildrenSearchFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                result = true;
                break;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private class ChildAdapter extends BaseAdapter {
        private Context context;
        private List<UserChildInfo> children;
        private LayoutInflater inflater = null;
        private DialogBuilder confirmDialog;

        public ChildAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setChildren(List<UserChildInfo> children) {
            this.children = children;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_child_list, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.userId = (TextView) convertView.findViewById(R.id.tv_userId);
                holder.school = (TextView) convertView.findViewById(R.id.tv_school);
                holder.className = (TextView) convertView.findViewById(R.id.tv_class);
                holder.relationship = (TextView) convertView.findViewById(R.id.tv_relationship);
                holder.buttonOne = (TextView) convertView.findViewById(R.id.tv_button_one);
                holder.buttonTwo = (TextView) convertView.findViewById(R.id.tv_button_two);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设置姓名
            holder.name.setText("姓名：" + children.get(position).userName);
            //设置乐号
            holder.userId.setText("乐号：" + children.get(position).lekeId);
            //设置学校
            if (children.get(position).schoolName == null) {
                holder.school.setText("学校：");
            } else {
                holder.school.setText("学校：" + children.get(position).schoolName);
            }
            //设置班级
            if (children.get(position).className == null) {
                holder.className.setText("班级：");
            } else {
                holder.className.setText("班级：" + children.get(position).className);
            }
            holder.buttonOne.setVisibility(View.VISIBLE);
            holder.buttonTwo.setVisibility(View.VISIBLE);
            //设置状态：0关联待确认，1已关联，2解除关联待确认
            switch ((int) children.get(position).status.longValue()) {
                case 0:
                    holder.relationship.setText("状态：关联待确认");
                    //判断用户是否是创建者
                    if (parentActivity.userId == children.get(position).createdBy) {
                        holder.buttonOne.setVisibility(View.GONE);
                        holder.buttonTwo.setVisibility(View.GONE);
                    } else {
                        holder.buttonOne.setText(getString(R.string.associated_confirm_associate));
                        holder.buttonTwo.setText(getString(R.string.associated_refuse_associate));
                    }
                    break;
                case 1:
                    holder.buttonOne.setVisibility(View.GONE);
                    holder.buttonTwo.setText(getString(R.string.associated_dissociate));
                    holder.relationship.setText("状态：已关联");
                    break;
                case 2:
                    holder.relationship.setText("状态：解除关联待确认");
                    //判断用户是否是创建者
                    if (parentActivity.userId == children.get(position).createdBy) {
                        holder.buttonOne.setVisibility(View.GONE);
                        holder.buttonTwo.setVisibility(View.GONE);
                    } else {
                        holder.buttonOne.setVisibility(View.GONE);
                        holder.buttonTwo.setText(getString(R.string.associated_confirm_dissociate));
                    }
                    break;
                case 3:
                    break;
            }
            holder.buttonOne.setTag(children.get(position));
            holder.buttonTwo.setTag(children.get(position));
            //点击第一个按钮事件
            holder.buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserChildInfo userChildInfo = (UserChildInfo) view.getTag();
                    if (userChildInfo != null) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            binding.loadingLayout.setVisibility(View.VISIBLE);
                            updateChildStatus(userChildInfo.userId, 1);
                        } else {
                            ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            holder.buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserChildInfo userChildInfo = (UserChildInfo) view.getTag();
                    switch ((int) userChildInfo.status.longValue()) {
                        case 0:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showConfirmDialog(getString(R.string.associated_confirm_reject_apply), 4, userChildInfo);
                            } else {
                                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showConfirmDialog(getString(R.string.associated_confirm_disconnection), 2, userChildInfo);
                            } else {
                                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                showConfirmDialog(getString(R.string.associated_confirm_unbind_parents_and_children), 3, userChildInfo);
                            } else {
                                ToastUtils.makeText(getActivity(), R.string.network_check, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            break;
                    }
                }
            });
            return convertView;
        }

        /**
         * 提示用户确认信息弹窗
         */
        public void showConfirmDialog(String message, final int status, final UserChildInfo userChildInfo) {
            confirmDialog = new DialogBuilder(context, R.style.LeTalk_Dialog);
            confirmDialog.setTitleColor(R.color.color_ff333333)
                    .setMaskColor("#11000000")
                    .setTitle(message)
                    .setMessage(null)
                    .setMessageColor(R.color.color_ff5a5a5a)
                    .setBackgroundColor("#FFFFFF")
                    .setCancelable(true)
                    .setDuration(300)
                    .setAnimationType(AnimationType.Fadein)
                    .setNegativeText(getString(R.string.tt_cancel))
                    .setPositiveText(getString(R.string.tt_ok))
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    })
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                            binding.loadingLayout.setVisibility(View.VISIBLE);
                            updateChildStatus(userChildInfo.userId, status);
                        }
                    }).show();
        }

        class ViewHolder { //自定义控件集合
            TextView name;
            TextView userId;
            TextView school;
            TextView className;
            TextView relationship;
            TextView buttonOne;
            TextView buttonTwo;
        }
    }


    /**
     * 修改孩子的状态
     */
    private void updateChildStatus(long childId, final int status) {
        if (null == IMServiceManager.getInstance().getService() || null == IMServiceManager.getInstance().getService().getLoginUser()) {
            binding.loadingLayout.setVisibility(View.GONE);
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("ticket", LoginManager.getInstance().getTicket());
        param.put("_s", "user");
        param.put("_m", "updateMyChildStatus");
        param.put("type", "w");
        param.put("device", "android");
        param.put("vercode", LoginManager.getInstance().getVersionCode());

        Map<String, Object> innerParam = new HashMap<>();
        innerParam.put("childId", childId);
        innerParam.put("status", status);
        p.a_2 formBuilder = new p.a_2();
        formBuilder.a("data", JsonUtils.toJson(innerParam));
        p requestBody = formBuilder.a();

        ApiClient.getInstance().retrofit.a(ApiService.class)
                .invoke("https://api.service.example/api/w/invoke.htm", param, requestBody)
                .a(new d_2<ac>() {
                    @Override
                    public void a(b_2<ac> call,
                                  l<ac> response) {
                        if (!isAdded() || getActivity().isFinishing() ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        binding.loadingLayout.setVisibility(View.GONE);
                        if (response.a()) {
                            ApiResponse2 apiBody = null;
                            try {
                                apiBody = JsonUtils.fromJson(
                                        new String(response.b().e(), Charset.defaultCharset()),
                                        ApiResponse2.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (null == apiBody) {
                                return;
                            }
                            if (apiBody.success) {
                                loadChildren();
                            } else {
                                if (TextUtils.isEmpty(apiBody.message)) {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), apiBody.message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void a(b_2<ac> call, Throwable t) {
                        binding.loadingLayout.setVisibility(View.GONE);
                        if (!isAdded() || getActivity().isFinishing() ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }

                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
