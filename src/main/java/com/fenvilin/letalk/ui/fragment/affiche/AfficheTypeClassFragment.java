/*
 * Lets the user pick publication ranges, grouped by range group, and roles for the notice type at
 * the host activity's selectedIndex. It shares all state through fields of
 * AfficheReleaseRangeActivity: noticeTypes, selectedIndex, rangeGroups and affiche. When the view
 * is created online, it either fetches the range groups from the server or reuses ones the
 * activity already holds. Fetched groups are pre-checked from the ranges in the activity's current
 * affiche. A list shows one row per range group plus a final roles row, each a grid of toggle
 * labels that change the shared model objects in place and re-check the confirm button. Confirming
 * packs the chosen roles and ranges into a new AfficheEntity, returns it as the activity result
 * and finishes the activity.
 */
package com.fenvilin.letalk.ui.fragment.affiche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.contact.Role;
import com.fenvilin.letalk.http.entity.setting.Range;
import com.fenvilin.letalk.http.rsp.affiche.RangeGroupResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.affiche.AfficheReleaseRangeActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AfficheTypeClassFragment extends BaseFragment {

    private LeTalkEmptyView emptyView;
    private ListView listView;
    private Button checkButton;

    /**
     * Set only in onAttach, and only when the host is AfficheReleaseRangeActivity. Every later use
     * dereferences it without a null check, so the fragment depends on being hosted by that
     * activity.
     */
    private AfficheReleaseRangeActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AfficheReleaseRangeActivity) {
            activity = (AfficheReleaseRangeActivity)context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_affiche_type_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(R.id.lv_class);
        checkButton = (Button) view.findViewById(R.id.bt_check);
        setupTitle();
        setupListeners();
        // The network check gates both branches. When offline, the list and button are hidden even
        // if range groups are already cached on the activity.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // A null rangeGroups means no fetch has finished yet. Once fetchRanges stores the
            // server groups, a recreated view takes the else branch and rebinds the same objects,
            // so checked flags and role toggles the user already made are kept.
            if (activity.rangeGroups == null) {
                emptyView.showLoading();
                fetchRanges();
            } else {
                //有结果可以直接显示
                updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList, activity.rangeGroups);
                listView.setAdapter(new GroupAdapter(getActivity(), activity.noticeTypes, activity.rangeGroups));
            }
        } else {
            listView.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_no_network, R.string.network_unavailable);
        }
    }

    /**
     * Builds a query map from the login token, the app version code and fixed routing values, then
     * posts a form with a single "data" field holding JSON. The reply is handled asynchronously in
     * the callback below, which fills activity.rangeGroups and binds the list.
     */
    private void fetchRanges() {
        String method = "notice";
        String invokMethod = "findRange";
        //获取请求token
        String ticket = IMLoginManager.getInstance().getToken();
        String type = "w";
        String deviceType = "android";
        String versionCode = IMLoginManager.getInstance().getVersionCode();
        Map<String, Object> paramsUrl = new HashMap<>();
        paramsUrl.put("ticket", ticket);
        paramsUrl.put("_s", method);
        paramsUrl.put("_m", invokMethod);
        paramsUrl.put("type", type);
        paramsUrl.put("device", deviceType);
        paramsUrl.put("vercode", versionCode);

        Map<String, Object> bodyMap = new HashMap<>();
        // The request is scoped to the notice type at selectedIndex, so the groups cached on the
        // activity belong to that type.
        bodyMap.put("afficheTypeId", activity.noticeTypes.get(activity.selectedIndex).afficheTypeId);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonParser.toJson(bodyMap));
        FormBody body = builder.build();
        HttpManager.getInstance().retrofit.create(HttpApi.class)
                .postBody("https://api.school.example/api/w/invoke.htm", paramsUrl, body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The response can arrive after the fragment is detached or its activity
                        // is finishing, and then views, getString and getActivity cannot be used.
                        // isDestroyed exists only from API 17, so it is checked only on those
                        // versions.
                        if (!AfficheTypeClassFragment.this.isAdded() || AfficheTypeClassFragment.this.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AfficheTypeClassFragment.this.getActivity().isDestroyed())) {
                            return;
                        }
                        RangeGroupResponse result = null;
                        if (response.isSuccessful()) {
                            String jsonStr = null;

                            try {
                                // If reading the body throws, result stays null. The code then
                                // shows a toast here and also falls into the not-successful branch
                                // below, which shows the empty view.
                                jsonStr = new String(response.body().bytes(), Charset.defaultCharset());
                                result = JsonParser.parseResult(jsonStr, RangeGroupResponse.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(AfficheTypeClassFragment.this.getActivity(), AfficheTypeClassFragment.this.getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            }

                            // Success needs both a parsed result and its isSuccess flag. A
                            // non-null unsuccessful result shows its own message when it is not
                            // empty, and the generic server error otherwise.
                            if (result != null && result.isSuccess) {
                                if (result.rangeGroups != null && result.rangeGroups.size() > 0) {
                                    emptyView.hide();
                                    // Caching the groups on the activity lets onViewCreated skip
                                    // the fetch the next time the view is created.
                                    activity.rangeGroups = result.rangeGroups;
                                    // Collects the ids of every range in the affiche's earlier
                                    // selection. For example, if that selection held ranges with
                                    // ids 3 and 7, only ranges with id 3 or 7 in the fresh groups
                                    // end up checked.
                                    Set<Object> oldRanges = new HashSet<Object>();
                                    List<RangeGroup> ranges = activity.affiche.rangeGroups;
                                    if (ranges != null && !ranges.isEmpty()) {
                                        for (RangeGroup rangeGroup : ranges) {
                                            if (rangeGroup.ranges != null && !rangeGroup.ranges.isEmpty()) {
                                                for (Range range : rangeGroup.ranges) {
                                                    oldRanges.add(range.id);
                                                }
                                            }
                                        }
                                    }
                                    // Every range's checked flag is overwritten here, so whatever
                                    // value the server sent is replaced by membership in
                                    // oldRanges.
                                    for (RangeGroup rangeGroup : activity.rangeGroups) {
                                        if (rangeGroup.ranges != null && !rangeGroup.ranges.isEmpty()) {
                                            for (Range range : rangeGroup.ranges) {
                                                if (oldRanges.contains(range.id)) {
                                                    range.checked = true;
                                                } else {
                                                    range.checked = false;
                                                }
                                            }
                                        }
                                    }
                                    //用户默认选项处理
                                    List<Role> roles = activity.affiche.roles;
                                    // Status 4 is the value the confirm click writes, so only an
                                    // affiche already confirmed here gets its roles restored.
                                    // Roles whose roleId appears in the saved list are set to
                                    // true. Others keep their current flag, because nothing here
                                    // clears it.
                                    switch (activity.affiche.status) {
                                        case 4:
                                            if (roles != null && !roles.isEmpty()) {
                                                for (int i = 0; i < roles.size(); i++) {
                                                    for (int j = 0; j < activity.noticeTypes.get(activity.selectedIndex).roleList.size(); j++) {
                                                        if (activity.noticeTypes.get(activity.selectedIndex).roleList.get(j).roleId == roles.get(i).roleId) {
                                                            activity.noticeTypes.get(activity.selectedIndex).roleList.get(j).defaultRole = true;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // The button state is computed before binding the list, so it
                                    // matches the restored selections from the first frame.
                                    updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList, activity.rangeGroups);
                                    listView.setAdapter(new GroupAdapter(getActivity(), activity.noticeTypes, activity.rangeGroups));
                                } else {
                                    // A successful reply with no groups is shown as empty content,
                                    // and the confirm button is hidden.
                                    listView.setVisibility(View.GONE);
                                    checkButton.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                                }
                            } else {
                                // A null result here also covers an IOException while reading. In
                                // that case no second toast is shown, but the empty view still
                                // replaces the list.
                                if (result != null) {
                                    if (result.message != null
                                            && !result.message.equals("")
                                            ) {
                                        ToastUtils.makeText(AfficheTypeClassFragment.this.getActivity(), result.message, Toast.LENGTH_LONG).show();
                                    } else {
                                        ToastUtils.makeText(AfficheTypeClassFragment.this.getActivity(), AfficheTypeClassFragment.this.getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                                //没有获取到最后的那个列表
                                listView.setVisibility(View.GONE);
                                checkButton.setVisibility(View.GONE);
                                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                            }
                        } else {
                            // A non-2xx HTTP status is handled like a server error: no roles or
                            // ranges are offered.
                            ToastUtils.makeText(AfficheTypeClassFragment.this.getActivity(), AfficheTypeClassFragment.this.getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            //默认没有任何的角色和范围
                            listView.setVisibility(View.GONE);
                            checkButton.setVisibility(View.GONE);
                            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Same lifecycle guard as onResponse, because a network failure can also
                        // be reported after the fragment has left the screen.
                        if(!AfficheTypeClassFragment.this.isAdded() || AfficheTypeClassFragment.this.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AfficheTypeClassFragment.this.getActivity().isDestroyed())) {
                            return;
                        } else {
                            listView.setVisibility(View.GONE);
                            checkButton.setVisibility(View.GONE);
                            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
                            ToastUtils.makeText(AfficheTypeClassFragment.this.getActivity(), AfficheTypeClassFragment.this.getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                        }
                        }
                });
    }


    private void setupTitle() {
        setTitle(getString(R.string.announcement_class_theme));
    }

    /**
     * Removing the divider leaves separation between rows to each row's own divider view, which
     * GroupAdapter shows only on the roles row.
     */
    private void setupListeners() {
        listView.setDivider(null);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到发布通知界面
                activity.affiche = new AfficheEntity();
                List<Role> selectRole = new ArrayList<>();
                for (Role r : activity.noticeTypes.get(activity.selectedIndex).roleList) {
                    if (r.defaultRole) {
                        selectRole.add(r);
                    }
                }
                // Copies only checked ranges into new Range objects, keeping id and name, and
                // drops groups with nothing checked. For example, group A with a1 checked and a2
                // unchecked plus group B with nothing checked gives one group A holding a copy of
                // a1.
                List<RangeGroup> selectRangeGroups = new ArrayList<RangeGroup>();
                for (int i = 0; i < activity.rangeGroups.size(); i++) {
                    //过滤出里面值选中的元素
                    List<Range> ranges = new ArrayList<Range>();
                    // The null test in the loop condition treats a group with a null ranges list
                    // as empty.
                    for (int j = 0; activity.rangeGroups.get(i).ranges != null && j < activity.rangeGroups.get(i).ranges.size(); j++) {
                        if (activity.rangeGroups.get(i).ranges.get(j).checked) {
                            ranges.add(new Range(activity.rangeGroups.get(i).ranges.get(j).id,
                                    activity.rangeGroups.get(i).ranges.get(j).name));
                        }
                    }
                    if (ranges.size() > 0) {
                        RangeGroup rangeGroup = new RangeGroup();
                        rangeGroup.groupId = activity.rangeGroups.get(i).groupId;
                        rangeGroup.groupName = activity.rangeGroups.get(i).groupName;
                        rangeGroup.ranges = ranges;
                        selectRangeGroups.add(rangeGroup);
                    }
                }
                activity.affiche.roles = new ArrayList<>();
                activity.affiche.roles.addAll(selectRole);
                activity.affiche.rangeGroups = new ArrayList<>();
                activity.affiche.rangeGroups.addAll(selectRangeGroups);
                // Marks the entity so that a later fetchRanges on a new instance restores its
                // roles.
                activity.affiche.status = 4;
                Intent intent = new Intent();
                // The entity travels through the Intent extra, so it has to be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("KEY_ANNOUNCEMENT_RANGE", activity.affiche);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * 至少选中一个范围和一个人员时,按钮高亮并可点击
     */
    private void updateConfirmButton(List<Role> roleList, List<RangeGroup> rangeGroups) {
        boolean isRoleChecked = false;
        for(int i = 0; i < roleList.size(); i++) {
            if (roleList.get(i).defaultRole) {
                isRoleChecked = true;
                break;
            }
        }
        boolean isRangeChecked = false;
        for (int i = 0; i < rangeGroups.size(); i++) {
            for (int j = 0; rangeGroups.get(i).ranges != null && j < rangeGroups.get(i).ranges.size(); j++) {
                if (rangeGroups.get(i).ranges.get(j).checked) {
                    //只要有一个选中了，就跳出循环
                    isRangeChecked = true;
                    break;
                }
            }
        }
        if (isRoleChecked && isRangeChecked) {
            checkButton.setEnabled(true);
            checkButton.setBackgroundResource(R.drawable.bg_register_no);
        } else {
            checkButton.setEnabled(false);
            checkButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    /**
     * Shows one row per range group plus one extra last row for roles. For example, with 3 groups
     * getCount returns 4: positions 0 to 2 are groups and position 3 is the roles row.
     */
    private class GroupAdapter extends BaseAdapter {

        private List<RangeGroup> groups;

        private List<NoticeTypeAndPeople> noticeTypes;

        private RoleAdapter roleAdapter;

        private GroupAdapter(Context context, List<NoticeTypeAndPeople> noticeTypes, List<RangeGroup> groups) {
            this.noticeTypes = noticeTypes;
            this.groups = groups;
            // A single RoleAdapter is built once and reused every time the roles row is bound.
            roleAdapter = new RoleAdapter(context, noticeTypes.get(activity.selectedIndex).roleList);
        }

        @Override
        public int getCount() {
            return groups.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns a RangeGroup for group positions but a List of Role for the last position,
            // so callers must check the position before casting.
            return position < groups.size() ? groups.get(position) : noticeTypes.get(activity.selectedIndex).roleList;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            // Recycled rows can switch between group rows and the roles row. For that reason both
            // branches below reset the title, divider, column count and grid adapter.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_common_notice_one, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.divider = convertView.findViewById(R.id.view);
                groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                groupViewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_data);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder)convertView.getTag();
            }
            if (position == groups.size()) {
                groupViewHolder.titleView.setText("人员");
                groupViewHolder.divider.setVisibility(View.VISIBLE);
                groupViewHolder.gridView.setNumColumns(4);
                groupViewHolder.gridView.setAdapter(roleAdapter);
            } else {
                groupViewHolder.titleView.setText(groups.get(position).groupName);
                groupViewHolder.divider.setVisibility(View.GONE);
                groupViewHolder.gridView.setNumColumns(3);
                RangeGroup rangeGroup = groups.get(position);
                // A new RangeAdapter is made on every bind, and the row position is passed as
                // groupIndex. RangeAdapter uses that index into activity.rangeGroups, which
                // matches here because both callers pass activity.rangeGroups as groups.
                RangeAdapter rangeAdapter = new RangeAdapter(rangeGroup.ranges, position);
                groupViewHolder.gridView.setAdapter(rangeAdapter);
            }
            return convertView;
        }

        public class GroupViewHolder {
            public View divider;

            public TextView titleView;

            public GridView gridView;
        }
    }

    /**
     * Count, items and selection state come from the activity's current role list, while label
     * text comes from the list captured in the constructor. The two are the same list as long as
     * selectedIndex does not change.
     */
    private class RoleAdapter extends BaseAdapter {

        private List<Role> roles;

        private LayoutInflater inflater = null;


        private RoleAdapter(Context context, List<Role> roleList) {
            roles = roleList;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return activity.noticeTypes.get(activity.selectedIndex).roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.noticeTypes.get(activity.selectedIndex).roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RoleViewHolder holder;
            if (convertView == null) {
                holder = new RoleViewHolder();
                convertView = inflater.inflate(R.layout.item_tag3, null);
                holder.label = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (RoleViewHolder) convertView.getTag();
            }
            holder.label.setText(roles.get(position).roleName);
            // The selected state mirrors defaultRole, so a recycled label always shows the current
            // model value.
            if (!activity.noticeTypes.get(activity.selectedIndex).roleList.get(position).defaultRole) {
                holder.label.setSelected(false);
            } else {
                holder.label.setSelected(true);
            }
            Role role = (Role) getItem(position);
            holder.label.setTag(role);
            // The Role is read from the view's tag rather than the captured position, so the
            // listener acts on the object bound most recently to this label.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Role clickedRole = (Role) v.getTag();
                    // After flipping the clicked role, every entry with the same roleId is given
                    // the same flag, so duplicate entries stay in step. The button is then
                    // re-evaluated.
                    clickedRole.defaultRole = !clickedRole.defaultRole;
                    //根据操作符进行处理
                    if (clickedRole.defaultRole) {
                        for(int i = 0; i < activity.noticeTypes.get(activity.selectedIndex).roleList.size(); i++) {
                            if (clickedRole.roleId == activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).roleId) {
                                activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).defaultRole = true;
                            }
                        }
                        holder.label.setSelected(true);
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList, activity.rangeGroups);
                    } else {
                        for (int i = 0; i < activity.noticeTypes.get(activity.selectedIndex).roleList.size(); i++) {
                            if (clickedRole.roleId == activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).roleId) {
                                activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).defaultRole = false;
                            }
                        }
                        holder.label.setSelected(false);
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList, activity.rangeGroups);
                    }
                    // Rebinding the grid redraws any other labels that share the clicked roleId.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class RoleViewHolder {
            TextView label;
        }
    }

    /**
     * Grid adapter for the ranges of one group. A null ranges list gives a count of 0, so the grid
     * is empty.
     */
    private class RangeAdapter extends BaseAdapter {

        private List<Range> ranges;

        private int groupIndex;

        private RangeAdapter(List<Range> ranges, int groupIndex) {
            this.ranges = ranges;
            this.groupIndex = groupIndex;

        }

        @Override
        public int getCount() {
            return ranges == null ? 0 : ranges.size();
        }

        @Override
        public Object getItem(int position) {
            return ranges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RangeViewHolder rangeViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag3, null);
                rangeViewHolder = new RangeViewHolder();
                rangeViewHolder.label = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(rangeViewHolder);
            } else {
                rangeViewHolder = (RangeViewHolder)convertView.getTag();
            }
            Range range = (Range)getItem(position);
            rangeViewHolder.label.setText(range.name);
            rangeViewHolder.label.setTag(range);
            // Selection is read from activity.rangeGroups at groupIndex, which points to the same
            // Range objects as the ranges field when GroupAdapter was given activity.rangeGroups.
            if (activity.rangeGroups.get(groupIndex).ranges.get(position).checked) {
                rangeViewHolder.label.setSelected(true);
            } else {
                rangeViewHolder.label.setSelected(false);
            }
            final RangeViewHolder holder = rangeViewHolder;
            rangeViewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Range clickedRange = (Range) v.getTag();
                    // Flips the clicked range, then gives every range in this group with the same
                    // id the same flag, and re-evaluates the button. No notifyDataSetChanged
                    // follows, so only the clicked label is redrawn straight away.
                    clickedRange.checked = !clickedRange.checked;
                    //根据操作符进行处理
                    if (clickedRange.checked) {  //选中
                        for(int i = 0; i < ranges.size(); i++) {
                            if (clickedRange.id == ranges.get(i).id) {
                                activity.rangeGroups.get(groupIndex).ranges.get(i).checked = true;
                            }
                        }
                        holder.label.setSelected(true);
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList, activity.rangeGroups);
                    } else {
                        for (int i = 0; i < ranges.size(); i++) {
                            if (clickedRange.id == ranges.get(i).id) {
                                activity.rangeGroups.get(groupIndex).ranges.get(i).checked = false;
                            }
                        }
                        holder.label.setSelected(false);
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList, activity.rangeGroups);
                    }
                }
            });
            return convertView;
        }

        private class RangeViewHolder {
            TextView label;
        }
    }
}
