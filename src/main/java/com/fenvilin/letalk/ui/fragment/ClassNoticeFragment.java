/*
 * Lets the user choose which range entries and which roles an announcement targets, for the notice
 * type picked in the host NoticeContentActivity. All shared state lives on that activity:
 * noticeTypes, selectedIndex, rangeGroups and announcement. The adapters flip the selected and
 * defaultRole flags directly on those objects, so the fragment keeps no copy of its own. Range
 * groups are reused from the activity when present, or else fetched from the server and pre-marked
 * from the existing announcement. Each toggle re-checks whether the confirm button is enabled, and
 * confirming packs the flagged items into a new announcement of type 4 that is returned as the
 * activity result.
 */
package com.fenvilin.letalk.ui.fragment;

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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FragmentNoticeClassBinding;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.AnnouncementEntity;
import com.fenvilin.letalk.http.entity.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.Range;
import com.fenvilin.letalk.http.entity.RangeGroup;
import com.fenvilin.letalk.http.entity.Role;
import com.fenvilin.letalk.http.response.NoticeRangeResponse;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.NoticeContentActivity;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The layout is inflated and bound by BaseDataBindingFragment from getLayoutId, and the generated
 * binding is reached through the inherited binding field.
 */
public class ClassNoticeFragment extends BaseDataBindingFragment<FragmentNoticeClassBinding> {

    /**
     * Set only when the attached context is a NoticeContentActivity; every later method
     * dereferences it without a null check, so the fragment must be hosted by that activity.
     */
    private NoticeContentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NoticeContentActivity) {
            activity = (NoticeContentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_class;
    }

    /**
     * The title and the confirm listener are set up before the network check, so they exist in
     * both the online and offline branches.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        setupConfirmButton();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            binding.emptyView.setVisibility(View.GONE);
            // rangeGroups on the activity acts as a cache: when it is already filled, the request
            // is skipped and the list is rebuilt from the same objects, keeping the user's current
            // toggles.
            if (null == activity.rangeGroups) {
                loadNoticeRanges();
            } else {
                updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList,
                        activity.rangeGroups);
                binding.listView.setAdapter(new NoticeGroupAdapter(getActivity(), activity.noticeTypes, activity.rangeGroups));
            }
        } else {
            // Offline, the list and the button are hidden and only the empty view with the network
            // image and message is shown; no request is made.
            binding.listView.setVisibility(View.GONE);
            binding.confirmButton.setVisibility(View.GONE);
            binding.emptyView.setEmptyImage(R.drawable.network_no);
            binding.emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routing and session values go in the query map, while the form field "data" carries JSON
     * holding only the afficheTypeId of the selected notice type. The request runs asynchronously
     * through enqueue, and Retrofit delivers the callback on the main thread on Android, which is
     * why the view can be touched inside it.
     */
    private void loadNoticeRanges() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ticket", LoginManager.getInstance().getTicket());
        paramsMap.put("_s", "notice");
        paramsMap.put("_m", "findRange");
        paramsMap.put("type", "w");
        paramsMap.put("device", "android");
        paramsMap.put("vercode", LoginManager.getInstance().getVersionCode());
        Map<String, Object> map = new HashMap<>();
        map.put("afficheTypeId", activity.noticeTypes.get(activity.selectedIndex).afficheTypeId);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", JsonUtils.toJson(map));
        FormBody body = builder.build();
        Call<ResponseBody> call = ApiClient.getInstance().retrofit.create(ApiService.class)
                .post("https://api.school.example/api/w/invoke.htm", paramsMap, body);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response may arrive after the fragment is detached or the activity is
                // closing, so nothing is shown in that case. Activity.isDestroyed exists only from
                // API 17, so older versions skip that part of the check.
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed()) {
                        if (response.isSuccessful()) {
                            NoticeRangeResponse rangeResponse = null;
                            // The body is read fully as bytes and decoded with the platform
                            // default charset. On IOException a toast is shown and rangeResponse
                            // stays null, so the branches below do nothing.
                            try {
                                rangeResponse = JsonUtils.fromJson(new String(response.body().bytes(),
                                        Charset.defaultCharset()), NoticeRangeResponse.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            }
                            if (rangeResponse != null) {
                                if (rangeResponse.success) {
                                    // A null or empty group list shows the "no data" empty view in
                                    // place of the list and the confirm button.
                                    if (rangeResponse.rangeGroups != null && !rangeResponse.rangeGroups.isEmpty()) {
                                        // Storing the groups on the activity lets a later
                                        // onViewCreated take the cached branch.
                                        activity.rangeGroups = rangeResponse.rangeGroups;
                                        //加入已有的信息
                                        Set ranges = new HashSet<>();
                                        List<RangeGroup> oldRangeGroupList = activity.announcement.rangeGroupList;
                                        if (oldRangeGroupList != null && !oldRangeGroupList.isEmpty()) {
                                            for (RangeGroup group : oldRangeGroupList) {
                                                if (group.ranges != null && !group.ranges.isEmpty()) {
                                                    for (Range range : group.ranges) {
                                                        ranges.add(range.rangeId);
                                                    }
                                                }
                                            }
                                        }


                                        // Every range is set explicitly to true or false, so no
                                        // stale flag from the parsed data survives. Groups with
                                        // null or empty ranges are skipped.
                                        for (RangeGroup group : activity.rangeGroups) {
                                            if (group.ranges != null && !group.ranges.isEmpty()) {
                                                for (Range range : group.ranges) {
                                                    if (ranges.contains(range.rangeId)) {
                                                        range.selected = true;
                                                    } else {
                                                        range.selected = false;
                                                    }
                                                }
                                            }
                                        }

                                        //加入已有的信息
                                        List<Role> roles = activity.announcement.roleList;
                                        // Roles are restored only when the saved announcement has
                                        // type 4, the type written by the confirm button. A
                                        // matching roleId sets defaultRole to true, while roles
                                        // without a match keep the flag they already had.
                                        switch (activity.announcement.type) {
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
                                        }

                                        // The button state is computed before the adapter is
                                        // attached, so it matches the restored selection on first
                                        // display.
                                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList,
                                                activity.rangeGroups);
                                        binding.listView.setAdapter(new NoticeGroupAdapter(getActivity(), activity.noticeTypes, activity.rangeGroups));
                                    } else {
                                        binding.listView.setVisibility(View.GONE);
                                        binding.confirmButton.setVisibility(View.GONE);
                                        binding.emptyView.setEmptyImage(R.drawable.ic_role_empty);
                                        binding.emptyView.setEmptyTitle(R.string.empty_no_data);
                                        binding.emptyView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // When success is false, the server's own message is shown if
                                    // it is non-empty; otherwise the generic server error is
                                    // shown.
                                    if (rangeResponse.message != null && !rangeResponse.message.equals("")) {
                                        ToastUtils.makeText(getActivity(), rangeResponse.message, Toast.LENGTH_LONG).show();
                                    } else {
                                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            // A non-2xx HTTP status shows the generic error and leaves the list
                            // unset.
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }

            // Transport failures get the same lifecycle guards as a response, then show the
            // generic error.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                if (isAdded() && !getActivity().isFinishing()) {
                    if (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed()) {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    private void setupTitle() {
        setTitle(getString(R.string.announcement_class_theme));
    }

    private void setupConfirmButton() {
        // Removing the divider is unrelated to the button but runs once here per created view.
        binding.listView.setDivider(null);
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh entity replaces the previous announcement, so only the fields set below
                // are carried back to the caller.
                activity.announcement = new AnnouncementEntity();
                List<Role> selectedRoles = new ArrayList<>();
                for (Role role : activity.noticeTypes.get(activity.selectedIndex).roleList) {

                    if (role.defaultRole) {
                        selectedRoles.add(role);
                    }
                }

                // Each group is copied with only the ranges whose selected flag is set, as new
                // Range objects holding just id and name; groups with no selected range are left
                // out. Example: group A with ranges 1 (selected) and 2 (not), and group B with
                // none, yields one group A holding range 1.
                List<RangeGroup> selectedGroups = new ArrayList<>();
                for (int i = 0; i < activity.rangeGroups.size(); i++) {
                    List<Range> ranges = new ArrayList<>();
                    // The null test sits in the loop condition, so a group with null ranges
                    // contributes nothing instead of throwing.
                    for (int j = 0; activity.rangeGroups.get(i).ranges != null && j < activity.rangeGroups.get(i).ranges.size(); j++) {
                        if (activity.rangeGroups.get(i).ranges.get(j).selected) {
                            ranges.add(new Range(activity.rangeGroups.get(i).ranges.get(j).rangeId, activity.rangeGroups.get(i).ranges.get(j).rangeName));
                        }
                    }
                    if (!ranges.isEmpty()) {
                        RangeGroup group = new RangeGroup();
                        group.groupId = activity.rangeGroups.get(i).groupId;
                        group.groupName = activity.rangeGroups.get(i).groupName;
                        group.ranges = ranges;
                        selectedGroups.add(group);
                    }
                }

                activity.announcement.roleList = new ArrayList<>();
                activity.announcement.roleList.addAll(selectedRoles);
                activity.announcement.rangeGroupList = new ArrayList<>();
                activity.announcement.rangeGroupList.addAll(selectedGroups);
                // Type 4 is the value loadNoticeRanges checks when it restores roles, so reopening
                // this screen shows the same roles again.
                activity.announcement.type = 4;

                Intent intent = new Intent();
                intent.putExtra("KEY_ANNOUNCEMENT_RANGE", activity.announcement);
                // The caller receives the announcement under KEY_ANNOUNCEMENT_RANGE with
                // RESULT_OK, and the host activity is closed.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Shows the tags of one range group. NoticeGroupAdapter passes group.ranges taken from
     * activity.rangeGroups, so ranges and activity.rangeGroups.get(groupIndex).ranges are the same
     * list, and groupIndex is the group's position in it.
     */
    public class RangeTagAdapter extends BaseAdapter {

        private class RangeTagHolder {
            TextView textView;
        }

        private List<Range> ranges;
        private int groupIndex;

        public RangeTagAdapter(List<Range> ranges, int groupIndex) {
            this.ranges = ranges;
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            // A group whose ranges are null shows an empty grid.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored as the view tag, so every call must
            // reset both the text and the selected state for the current position.
            RangeTagHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag3, null);
                holder = new RangeTagHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (RangeTagHolder) convertView.getTag();
            }
            Range range = (Range) getItem(position);
            holder.textView.setText(range.rangeName);
            // The Range is stored on the TextView so the click handler acts on the item currently
            // bound to a recycled view, not on the one it was first created for.
            holder.textView.setTag(range);
            if (activity.rangeGroups.get(groupIndex).ranges.get(position).selected) {
                holder.textView.setSelected(true);
            } else {
                holder.textView.setSelected(false);
            }

            final RangeTagHolder finalHolder = holder;
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the tapped Range, then writes the same value to every entry in the
                    // group with the same rangeId, which includes the tapped item itself.
                    // Duplicates by id therefore stay in step. The confirm button is re-evaluated
                    // after either outcome.
                    Range range = (Range) view.getTag();
                    range.selected = !range.selected;
                    if (range.selected) {
                        for (int i = 0; i < ranges.size(); i++) {
                            if (range.rangeId == ranges.get(i).rangeId) {
                                activity.rangeGroups.get(groupIndex).ranges.get(i).selected = true;
                            }
                        }
                        finalHolder.textView.setSelected(true);
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList,
                                activity.rangeGroups);
                        return;
                    }
                    for (int i = 0; i < ranges.size(); i++) {
                        if (range.rangeId == ranges.get(i).rangeId) {
                            activity.rangeGroups.get(groupIndex).ranges.get(i).selected = false;
                        }
                    }
                    finalHolder.textView.setSelected(false);
                    updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList,
                            activity.rangeGroups);
                }
            });

            return convertView;
        }
    }

    /**
     * Shows the roles of the selected notice type. Count and items are read from the activity,
     * while names come from the constructor list, which NoticeGroupAdapter takes from that same
     * roleList.
     */
    private class RoleTagAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private class RoleTagHolder {
            TextView textView;
        }

        private List<Role> roles;

        public RoleTagAdapter(Context context, List<Role> roles) {
            this.roles = roles;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleTagHolder holder;
            if (convertView == null) {
                holder = new RoleTagHolder();
                convertView = inflater.inflate(R.layout.item_tag3, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (RoleTagHolder) convertView.getTag();
            }
            holder.textView.setText(roles.get(position).roleName);
            //初始化条目状态
            if (!activity.noticeTypes.get(activity.selectedIndex).roleList.get(position).defaultRole) {
                holder.textView.setSelected(false);
            } else {
                holder.textView.setSelected(true);
            }
            Role role = (Role) getItem(position);
            holder.textView.setTag(role);

            final RoleTagHolder finalHolder = holder;
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles defaultRole on the tagged Role and copies the new value to every
                    // role with the same roleId. notifyDataSetChanged redraws the grid so
                    // duplicate tags show the change, and the confirm button is then re-evaluated.
                    Role role = (Role) view.getTag();
                    role.defaultRole = !role.defaultRole;
                    if (role.defaultRole) {
                        for (int i = 0; i < activity.noticeTypes.get(activity.selectedIndex).roleList.size(); i++) {
                            if (role.roleId == activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).roleId) {
                                activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).defaultRole = true;
                            }
                        }
                        notifyDataSetChanged();
                        finalHolder.textView.setSelected(true);
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList,
                                activity.rangeGroups);
                        return;
                    }
                    for (int i = 0; i < activity.noticeTypes.get(activity.selectedIndex).roleList.size(); i++) {
                        if (role.roleId == activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).roleId) {
                            activity.noticeTypes.get(activity.selectedIndex).roleList.get(i).defaultRole = false;
                        }
                    }
                    finalHolder.textView.setSelected(false);
                    notifyDataSetChanged();
                    updateConfirmButton(activity.noticeTypes.get(activity.selectedIndex).roleList,
                            activity.rangeGroups);
                }
            });


            return convertView;
        }
    }

    /**
     * The button is enabled only when at least one role has defaultRole set and at least one range
     * in any group is selected. Example: two roles both unset and one selected range leave it
     * disabled. The inner break leaves only the inner loop, but the flag is already true by then.
     * Groups with null ranges are skipped by the loop condition.
     */
    private void updateConfirmButton(List<Role> roles, List<RangeGroup> rangeGroups) {
        boolean roleSelected = false;
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).defaultRole) {
                roleSelected = true;
                break;
            }
        }

        boolean weekSelected = false;
        for (int i = 0; i < rangeGroups.size(); i++) {
            for (int j = 0; rangeGroups.get(i).ranges != null && j < rangeGroups.get(i).ranges.size(); j++) {
                if (rangeGroups.get(i).ranges.get(j).selected) {
                    weekSelected = true;
                    break;
                }
            }
        }

        // Each state gets its own background drawable, so the look follows the enabled state after
        // every toggle.
        if (roleSelected && weekSelected) {
            binding.confirmButton.setEnabled(true);
            binding.confirmButton.setBackgroundResource(R.drawable.bg_register_no);
        } else {
            binding.confirmButton.setEnabled(false);
            binding.confirmButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    /**
     * Builds one row per range group plus a final row for roles, each row holding a grid of tags.
     * Example: two range groups give three rows, where positions 0 and 1 show ranges in three
     * columns and position 2 shows roles in four.
     */
    private class NoticeGroupAdapter extends BaseAdapter {

        private RoleTagAdapter roleAdapter;

        private List<RangeGroup> rangeGroups;
        private List<NoticeTypeAndPeople> noticeTypes;

        public NoticeGroupAdapter(Context context, List<NoticeTypeAndPeople> noticeTypes, List<RangeGroup> rangeGroups) {
            this.noticeTypes = noticeTypes;
            this.rangeGroups = rangeGroups;
            // One role adapter is created per list adapter and reattached to the last row on every
            // bind, while range rows get a new RangeTagAdapter each time.
            roleAdapter = new RoleTagAdapter(getActivity(), noticeTypes.get(activity.selectedIndex).roleList);
        }

        @Override
        public int getCount() {
            return rangeGroups.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns a RangeGroup for range rows and the role list for the last row, so callers
            // must check the position before casting.
            return position < rangeGroups.size() ? rangeGroups.get(position) : noticeTypes.get(activity.selectedIndex).roleList;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_common_notice_one, null);
                holder = new GroupHolder();
                holder.divider = convertView.findViewById(R.id.view);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.gridView = (GridView) convertView.findViewById(R.id.gv_data);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            // The role row uses a fixed title and is the only row that shows the divider; every
            // other row hides it again, because recycled views may carry the earlier state.
            if (position == rangeGroups.size()) {
                holder.titleView.setText("人员");
                holder.divider.setVisibility(View.VISIBLE);
                holder.gridView.setNumColumns(4);
                holder.gridView.setAdapter(roleAdapter);
            } else {
                holder.titleView.setText(rangeGroups.get(position).groupName);
                holder.divider.setVisibility(View.GONE);
                holder.gridView.setNumColumns(3);
                RangeGroup group = rangeGroups.get(position);
                holder.gridView.setAdapter(new RangeTagAdapter(group.ranges, position));
            }

            return convertView;
        }

        /**
         * Caches the title, divider and grid of a row layout so recycled rows skip findViewById.
         */
        public class GroupHolder {
            public TextView titleView;
            public View divider;
            public GridView gridView;
        }
    }
}
