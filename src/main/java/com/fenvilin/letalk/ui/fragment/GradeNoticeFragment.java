/*
 * Lets the user pick which range entries and which roles an announcement targets, then hands those
 * picks back to the hosting NoticeContentActivity. When the view is created, the fragment either
 * reuses the activity's cached rangeGroups or fetches them from the server, marking entries
 * already saved in the activity's announcement as selected. GroupAdapter shows one grid row per
 * range group, each backed by a RangeAdapter, plus a final row of roles backed by a RoleAdapter.
 * Both adapters flip the selected and defaultRole flags directly on the activity's shared lists
 * and call updateSubmitState after each toggle. The submit button copies the flagged items into a
 * fresh AnnouncementEntity, returns it as the activity result and finishes the activity.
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
 * The binding comes from BaseDataBindingFragment via getLayoutId. All selection state lives on the
 * attached activity, so a later visit picks up whatever flags an earlier one left in
 * activity.rangeGroups and the role list.
 */
public class GradeNoticeFragment extends BaseDataBindingFragment<FragmentNoticeClassBinding> {

    /**
     * Set only when the host is a NoticeContentActivity. Later code dereferences it without a null
     * check, so this fragment must be hosted by that activity.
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        setupSubmitButton();
        // When offline, the list and the button are both hidden and only the network error empty
        // state shows. Nothing in this method retries once the network comes back.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            binding.emptyView.setVisibility(View.GONE);
            // A non-null cache means ranges were already loaded, and the user's flags on them are
            // kept. The list is rebuilt from memory without re-applying the saved announcement's
            // defaults.
            if (activity.rangeGroups == null) {
                fetchRanges();
            } else {
                updateSubmitState(activity.noticeTypes.get(activity.typeIndex).roleList, activity.rangeGroups);
                binding.listView.setAdapter(new GroupAdapter(getActivity(), activity.noticeTypes, activity.rangeGroups));
            }
        } else {
            binding.listView.setVisibility(View.GONE);
            binding.btnSubmit.setVisibility(View.GONE);
            binding.emptyView.setEmptyImage(R.drawable.network_no);
            binding.emptyView.setEmptyTitle(R.string.network_err_oh_dear);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a findRange request for the currently selected notice type. Routing and session values
     * go in businessMap, while the type id is sent as JSON in the form field named data, e.g.
     * {"afficheTypeId": 12}.
     */
    private void fetchRanges() {
        Map<String, Object> businessMap = new HashMap<>();
        businessMap.put("ticket", LoginManager.getInstance().getTicket());
        businessMap.put("_s", "notice");
        businessMap.put("_m", "findRange");
        businessMap.put("type", "w");
        businessMap.put("device", "android");
        businessMap.put("vercode", LoginManager.getInstance().getVersionCode());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("afficheTypeId", activity.noticeTypes.get(activity.typeIndex).typeId);
        FormBody.Builder requestBuilder = new FormBody.Builder();
        requestBuilder.add("data", JsonUtils.toJson(dataMap));
        FormBody body = requestBuilder.build();
        ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.school.example/api/w/invoke.htm", businessMap,
                body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The callback may arrive after the fragment was removed or the activity began
                // finishing, and the result is dropped in that case. isDestroyed exists only from
                // API 17, so the version test short-circuits before calling it on older devices.
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    if (response.isSuccessful()) {
                        NoticeRangeResponse rangeResponse = null;
                        try {
                            // The body is decoded with the platform default charset. If reading
                            // fails, rangeResponse stays null and a toast is shown. The null check
                            // below then skips all further handling, so the list is never set up.
                            rangeResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()),
                                    NoticeRangeResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                        }
                        if (rangeResponse != null) {
                            if (rangeResponse.success) {
                                // A successful reply with no groups shows the no-data empty state
                                // instead of an empty list, and hides the submit button.
                                if (rangeResponse.data == null || rangeResponse.data.isEmpty()) {
                                    binding.listView.setVisibility(View.GONE);
                                    binding.btnSubmit.setVisibility(View.GONE);
                                    binding.emptyView.setEmptyImage(R.drawable.ic_role_empty);
                                    binding.emptyView.setEmptyTitle(R.string.empty_no_data);
                                    binding.emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    // Caching the groups on the activity is what lets
                                    // onViewCreated skip the network on the next visit.
                                    activity.rangeGroups = rangeResponse.data;
                                    // Pre-select the ranges that were chosen before
                                    Set<Object> defaultRangeIds = new HashSet<>();
                                    // Ids are pooled across all saved groups, so a saved id
                                    // selects a matching id in any fetched group. Example: if the
                                    // saved groups hold ids {3, 7}, a fetched group with ids 3, 4
                                    // and 7 ends with 3 and 7 selected and 4 cleared.
                                    List<RangeGroup> defaultRangeGroups = activity.announcement.rangeGroups;
                                    if (defaultRangeGroups != null && !defaultRangeGroups.isEmpty()) {
                                        for (RangeGroup rangeGroup : defaultRangeGroups) {
                                            if (rangeGroup.ranges != null && !rangeGroup.ranges.isEmpty()) {
                                                for (Range range : rangeGroup.ranges) {
                                                    defaultRangeIds.add(range.id);
                                                }
                                            }
                                        }
                                    }
                                    // Every fetched range gets its flag assigned here, so any
                                    // selected value sent by the server is overwritten. Groups
                                    // with null or empty ranges are skipped.
                                    for (RangeGroup rangeGroup : activity.rangeGroups) {
                                        if (rangeGroup.ranges == null || rangeGroup.ranges.isEmpty()) {
                                            continue;
                                        }
                                        for (Range range : rangeGroup.ranges) {
                                            if (defaultRangeIds.contains(range.id)) {
                                                range.selected = true;
                                            } else {
                                                range.selected = false;
                                            }
                                        }
                                    }
                                    // Roles are restored only when the saved announcement has type
                                    // 5, which is the value submit writes. Roles are matched by
                                    // roleId against the current type's roleList. This loop only
                                    // sets flags and never clears ones that are already set.
                                    List<Role> defaultRoles = activity.announcement.roles;
                                    switch (activity.announcement.type) {
                                        case 5:
                                            if (defaultRoles != null && !defaultRoles.isEmpty()) {
                                                for (int i = 0; i < defaultRoles.size(); i++) {
                                                    for (int j = 0; j < activity.noticeTypes.get(activity.typeIndex).roleList.size(); j++) {
                                                        if (activity.noticeTypes.get(activity.typeIndex).roleList.get(j).roleId ==
                                                                defaultRoles.get(i).roleId) {
                                                            activity.noticeTypes.get(activity.typeIndex).roleList.get(j).defaultRole = true;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // The submit state must be computed after the defaults are
                                    // applied; otherwise a restored selection would leave the
                                    // button disabled until the first tap.
                                    updateSubmitState(activity.noticeTypes.get(activity.typeIndex).roleList, activity.rangeGroups);
                                    binding.listView.setAdapter(new GroupAdapter(getActivity(), activity.noticeTypes, activity.rangeGroups));
                                }
                            } else {
                                // A server-supplied message is preferred; a null or empty message
                                // falls back to the generic error text.
                                if (rangeResponse.message != null && !rangeResponse.message.equals("")) {
                                    ToastUtils.makeText(getActivity(), rangeResponse.message, 1).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                                }
                            }
                        }
                    } else {
                        // A non-2xx HTTP status gets the same generic error toast, and the list
                        // stays unset.
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded() && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                }
            }
        });
    }

    private void initTitle() {
        setTitle(getString(R.string.announcement_grade_theme));
    }

    private void setupSubmitButton() {
        // Removes the list dividers as well. It runs before any adapter is attached.
        binding.listView.setDivider(null);
        binding.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the announcement outright, so it ends up holding only the roles, the
                // range groups and the type set below. Chosen Role objects are the same instances
                // as in roleList, while each chosen Range is rebuilt from only its id and name.
                activity.announcement = new AnnouncementEntity();
                List<Role> roleList = new ArrayList<>();
                for (Role role : activity.noticeTypes.get(activity.typeIndex).roleList) {
                    if (role.defaultRole) {
                        roleList.add(role);
                    }
                }
                // Groups with no selected range are left out. Example: group A holds ranges 1 and
                // 2 with only 2 selected, and group B has nothing selected; the result is a single
                // group A holding range 2, carrying A's id and name.
                int size = activity.rangeGroups.size();
                List<RangeGroup> rangeGroupList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    List<Range> rangeList = new ArrayList<>();
                    // Testing for null inside the loop condition makes a group with null ranges
                    // contribute nothing instead of throwing.
                    for (int j = 0; activity.rangeGroups.get(i).ranges != null && j < activity.rangeGroups.get(i).ranges.size(); j++) {
                        if (activity.rangeGroups.get(i).ranges.get(j).selected) {
                            rangeList.add(new Range(activity.rangeGroups.get(i).ranges.get(j).id,
                                    activity.rangeGroups.get(i).ranges.get(j).name));
                        }
                    }
                    if (!rangeList.isEmpty()) {
                        RangeGroup rangeGroup = new RangeGroup();
                        rangeGroup.id = activity.rangeGroups.get(i).id;
                        rangeGroup.name = activity.rangeGroups.get(i).name;
                        rangeGroup.ranges = rangeList;
                        rangeGroupList.add(rangeGroup);
                    }
                }
                activity.announcement.roles = new ArrayList<>();
                activity.announcement.roles.addAll(roleList);
                activity.announcement.rangeGroups = new ArrayList<>();
                activity.announcement.rangeGroups.addAll(rangeGroupList);
                // Type 5 is also the value fetchRanges checks before restoring roles on a later
                // visit.
                activity.announcement.type = 5;

                Intent intent = new Intent();
                // The caller reads the entity back under KEY_ANNOUNCEMENT_RANGE. putExtra needs
                // AnnouncementEntity to be Serializable or Parcelable.
                intent.putExtra("KEY_ANNOUNCEMENT_RANGE", activity.announcement);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    // The submit button is enabled only when at least one role and one range are selected
    private void updateSubmitState(List<Role> roleList, List<RangeGroup> rangeGroupList) {
        // Each flag search stops at its first hit. The inner break leaves only the current group's
        // loop, so later groups are still walked but cannot change rangeSelected back to false.
        boolean roleSelected = false;
        for (int i = 0; i < roleList.size(); i++) {
            if (roleList.get(i).defaultRole) {
                roleSelected = true;
                break;
            }
        }
        boolean rangeSelected = false;
        for (int i = 0; i < rangeGroupList.size(); i++) {
            for (int j = 0; rangeGroupList.get(i).ranges != null && j < rangeGroupList.get(i).ranges.size(); j++) {
                if (rangeGroupList.get(i).ranges.get(j).selected) {
                    rangeSelected = true;
                    break;
                }
            }
        }

        // The enabled state and the background drawable are set together in both branches, so the
        // look always follows whether both a role and a range are selected.
        if (roleSelected && rangeSelected) {
            binding.btnSubmit.setEnabled(true);
            binding.btnSubmit.setBackgroundResource(R.drawable.bg_register_no);
        } else {
            binding.btnSubmit.setEnabled(false);
            binding.btnSubmit.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }


    /**
     * Grid of range tags for a single group. groupIndex locates the same group inside
     * activity.rangeGroups, so clicks and rendering read and write the shared flags there.
     */
    public class RangeAdapter extends BaseAdapter {

        private int groupIndex;
        private List<Range> ranges;

        public RangeAdapter(List<Range> ranges, int groupIndex) {
            this.ranges = ranges;
            this.groupIndex = groupIndex;
        }

        @Override
        public int getCount() {
            // Null ranges yield zero cells, so getItem and getView are never reached for such a
            // group.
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
            RangeViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag3, null);
                viewHolder = new RangeViewHolder();
                viewHolder.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RangeViewHolder) convertView.getTag();
            }
            final Range range = (Range) getItem(position);
            viewHolder.tagView.setText(range.name);
            // The Range is stored on the tag view so the click listener acts on the item currently
            // bound. With a recycled view, this is not the item the view showed when it was first
            // created.
            viewHolder.tagView.setTag(range);
            // The flag is read through activity.rangeGroups using groupIndex and position.
            // GroupAdapter builds this adapter from that same group's ranges list, so both paths
            // reach the same object.
            if (activity.rangeGroups.get(groupIndex).ranges.get(position).selected) {
                viewHolder.tagView.setSelected(true);
            } else {
                viewHolder.tagView.setSelected(false);
            }
            final RangeViewHolder finalViewHolder = viewHolder;
            viewHolder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Range rangei = (Range) v.getTag();
                    // After flipping the tagged Range, every entry in this group with the same id
                    // is given the same flag, so duplicate ids toggle together. Each branch then
                    // re-evaluates the submit button.
                    rangei.selected = !rangei.selected;
                    if (rangei.selected) {
                        for (int j = 0; j < ranges.size(); j++) {
                            if (rangei.id == ranges.get(j).id) {
                                activity.rangeGroups.get(groupIndex).ranges.get(j).selected = true;
                            }
                        }
                        finalViewHolder.tagView.setSelected(true);
                        updateSubmitState(activity.noticeTypes.get(activity.typeIndex).roleList, activity.rangeGroups);
                    } else {
                        for (int j = 0; j < ranges.size(); j++) {
                            if (rangei.id == ranges.get(j).id) {
                                activity.rangeGroups.get(groupIndex).ranges.get(j).selected = false;
                            }
                        }
                        finalViewHolder.tagView.setSelected(false);
                        updateSubmitState(activity.noticeTypes.get(activity.typeIndex).roleList, activity.rangeGroups);
                    }
                }
            });
            return convertView;
        }

        private class RangeViewHolder {
            TextView tagView;
        }
    }

    /**
     * Labels come from the roles list passed in, while the count, items and flags come from the
     * current type's roleList on the activity. GroupAdapter passes that same roleList, so both
     * index the same items.
     */
    private class RoleAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<Role> roles;

        public RoleAdapter(Context context, List<Role> roles) {
            this.roles = roles;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return activity.noticeTypes.get(activity.typeIndex).roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.noticeTypes.get(activity.typeIndex).roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RoleViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new RoleViewHolder();
                convertView = inflater.inflate(R.layout.item_tag3, null);
                viewHolder.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RoleViewHolder) convertView.getTag();
            }
            viewHolder.tagView.setText(roles.get(position).roleName);
            if (!activity.noticeTypes.get(activity.typeIndex).roleList.get(position).defaultRole) {
                viewHolder.tagView.setSelected(false);
            } else {
                viewHolder.tagView.setSelected(true);
            }
            Role hotTag = (Role) getItem(position);
            viewHolder.tagView.setTag(hotTag);
            final RoleViewHolder finalViewHolder = viewHolder;
            viewHolder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Role rolei = (Role) v.getTag();
                    // The flag is flipped on the tagged Role and then copied to every role with
                    // the same roleId, keeping duplicates in step. The unselect branch also clears
                    // roles.get(j), which is the same list GroupAdapter passed in.
                    rolei.defaultRole = !rolei.defaultRole;
                    if (rolei.defaultRole) {
                        for (int j = 0; j < activity.noticeTypes.get(activity.typeIndex).roleList.size(); j++) {
                            if (rolei.roleId == activity.noticeTypes.get(activity.typeIndex).roleList.get(j).roleId) {
                                activity.noticeTypes.get(activity.typeIndex).roleList.get(j).defaultRole = true;
                            }
                        }
                        finalViewHolder.tagView.setSelected(true);
                        updateSubmitState(activity.noticeTypes.get(activity.typeIndex).roleList, activity.rangeGroups);
                    } else {
                        for (int j = 0; j < activity.noticeTypes.get(activity.typeIndex).roleList.size(); j++) {
                            if (rolei.roleId == activity.noticeTypes.get(activity.typeIndex).roleList.get(j).roleId) {
                                activity.noticeTypes.get(activity.typeIndex).roleList.get(j).defaultRole = false;
                                roles.get(j).defaultRole = false;
                            }
                        }
                        finalViewHolder.tagView.setSelected(false);
                        updateSubmitState(activity.noticeTypes.get(activity.typeIndex).roleList, activity.rangeGroups);
                    }
                    // Redraws every role tag, so duplicates that share a roleId show the new
                    // state. The single setSelected call above only updates the tapped cell.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class RoleViewHolder {
            TextView tagView;
        }
    }

    /**
     * Outer list adapter. Positions 0 to groups.size()-1 are range groups, and the last position
     * is the roles row.
     */
    private class GroupAdapter extends BaseAdapter {
        private List<NoticeTypeAndPeople> types;
        private List<RangeGroup> groups;
        private RoleAdapter roleAdapter;

        public GroupAdapter(Context context, List<NoticeTypeAndPeople> types, List<RangeGroup> groups) {
            this.types = types;
            this.groups = groups;
            // One RoleAdapter is created here and reused whenever the role row is bound. Range
            // rows get a fresh RangeAdapter on every getView call.
            roleAdapter = new RoleAdapter(getActivity(), types.get(activity.typeIndex).roleList);
        }

        // One row per range group plus a trailing row for the roles
        @Override
        public int getCount() {
            return groups.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns two different types: a RangeGroup for a group row and the List of Role for
            // the final row. Callers must check which one they received.
            return position < groups.size() ? groups.get(position) : types.get(activity.typeIndex).roleList;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_common_notice_one, null);
                viewHolder = new GroupViewHolder();
                viewHolder.divider = convertView.findViewById(R.id.view);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.gv_data);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            // position == groups.size() identifies the trailing role row. Example: with 2 groups,
            // positions 0 and 1 show ranges in 3 columns with no divider, and position 2 shows
            // roles in 4 columns with the divider visible.
            if (position == groups.size()) {
                viewHolder.titleView.setText(getString(R.string.teacher_info_person));
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.gridView.setNumColumns(4);
                viewHolder.gridView.setAdapter(roleAdapter);
            } else {
                viewHolder.titleView.setText(groups.get(position).name);
                // Both branches set the divider, the column count and the grid adapter, because a
                // recycled row may previously have shown the other kind of content.
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.gridView.setNumColumns(3);
                final RangeGroup rangeGroup = groups.get(position);
                viewHolder.gridView.setAdapter(new RangeAdapter(rangeGroup.ranges, position));
            }
            return convertView;
        }

        public class GroupViewHolder {
            public View divider;
            public TextView titleView;
            public GridView gridView;
        }
    }

}
