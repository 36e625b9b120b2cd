/*
 * Lets the user pick one course group, any number of its lessons and the recipient roles as the
 * range of an announcement, then returns that range to the calling activity. When the view is
 * created it fetches the groups for the host activity's selected notice type and preselects one.
 * It then pages in that group's lessons thirty at a time: pull-to-refresh restarts from page one,
 * and load-more passes a course id as the paging flag. Nearly all state lives on the host
 * NoticeContentActivity. noticeTypes and selectedTypeIndex pick the role list, the first entry of
 * announcement.rangeGroupList mirrors the chosen group and its per-lesson selections, and
 * courseDetails holds the lessons the list shows. The confirm button packs the selected roles and
 * lessons into a new AnnouncementEntity, sets it as the activity result and finishes the activity.
 */
package com.fenvilin.letalk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.CourseClassBinding;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.LessonListResponse;
import com.fenvilin.letalk.http.response.NoticeRangeResponse;
import com.fenvilin.letalk.http.entity.AnnouncementEntity;
import com.fenvilin.letalk.http.entity.CourseDetailEntity;
import com.fenvilin.letalk.http.entity.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.Range;
import com.fenvilin.letalk.http.entity.RangeGroup;
import com.fenvilin.letalk.http.entity.Role;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.NoticeContentActivity;
import com.fenvilin.letalk.ui.popup.CallSelector;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.EmptyView;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayoutForNotice;
import com.fenvilin.letalk.ui.widget.TagCloudView;
import com.fenvilin.letalk.utils.DateUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;

import g.FormBody;
import g.ResponseBody;

import i.Call;
import i.Callback;
import i.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment passes itself to CallSelector.show as the CodeWheelListener. onTagSelected,
 * onDismiss and onReset each restore full window alpha after the dimming applied before the popup
 * opens.
 */
public class CourseNoticeFragment extends BaseDataBindingFragment<CourseClassBinding> implements CodeWheelView.CodeWheelListener {

    /**
     * Picker entries built from activity.rangeGroups, one per group with its id and name, in the
     * same order. The group-row click handler searches them for the preselected index.
     */
    private List<TagCloudView.TagCloudItem> tagItems = new ArrayList<>();

    /**
     * Grid adapter for the role tags of the selected notice type; it is recreated on every
     * first-page lesson load.
     */
    private TagAdapter tagAdapter;

    /**
     * List adapter over activity.courseDetails. It is created on the first-page load and only
     * updated through setItems on later pages, so load-more expects it to exist already.
     */
    private CourseDetailAdapter courseAdapter;

    /**
     * Host activity, set in onAttach only when the context is a NoticeContentActivity. The rest of
     * the fragment dereferences it without checks, so it must be hosted there.
     */
    private NoticeContentActivity activity;

    /**
     * Footer row appended to the lesson list in initViews. It stays hidden until a page shorter
     * than thirty lessons shows the no-more-data text.
     */
    private View footerView;

    /**
     * Group id and name currently chosen, kept in step with the first range group. The confirm
     * handler attaches the selected lessons to it and puts it in the returned announcement.
     */
    private RangeGroup selectedGroup = new RangeGroup();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NoticeContentActivity) {
            this.activity = (NoticeContentActivity) context;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_class;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set before initViews, which may start the group request at once.
        setupTitle();
        initViews();
    }

    /**
     * 加载数据
     */
    private void loadRanges() {
        // Query parameters sent with every call to the notice endpoint. The _s and _m entries
        // select the service method, here findRange.
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "notice");
        params.put("_m", "findRange");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", LoginManager.getInstance().getVersionCode());
        Map<String, Object> data = new HashMap<>();
        // The groups depend on the notice type the activity has selected, so noticeTypes must hold
        // an entry at selectedTypeIndex before this runs.
        data.put("afficheTypeId", activity.noticeTypes.get(activity.selectedTypeIndex).afficheTypeId);
        FormBody.Builder formBuilder = new FormBody.Builder();
        String dataJson = JsonUtils.toJson(data);
        formBuilder.add("data", dataJson);
        FormBody body = formBuilder.build();
        // Retrofit delivers these callbacks on the main thread, so the handlers may touch views
        // directly once they confirm the fragment is still attached.
        ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.notice-service.example/api/w/invoke.htm", params, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Drops the reply if the fragment was detached or its activity is finishing or
                // destroyed. isDestroyed exists only from API 17, hence the version check.
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                if (response.isSuccessful()) {
                    NoticeRangeResponse noticeRangeResponse = null;
                    try {
                        // The body is read as bytes and decoded with the platform default charset
                        // before JSON parsing. A read failure shows the generic server-error toast
                        // and stops.
                        noticeRangeResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), NoticeRangeResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                        return;
                    }
                    if (noticeRangeResponse == null) {
                        showEmptyState(binding.rangeEmptyView, R.string.empty_no_data, R.drawable.ic_role_empty);
                        return;
                    }
                    // A reply with success false shows the server's message when it is non-empty,
                    // otherwise the generic error, and leaves the screen as it was.
                    if (!noticeRangeResponse.success) {
                        if (noticeRangeResponse.message != null && !noticeRangeResponse.message.equals("")) {
                            ToastUtils.makeText(getActivity(), noticeRangeResponse.message, 1).show();
                        } else {
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                        }
                        return;
                    }
                    // A null or empty group list makes showEmptyState replace the content area
                    // with the range empty view and hide the confirm button.
                    if (noticeRangeResponse.data == null || noticeRangeResponse.data.isEmpty()) {
                        showEmptyState(binding.rangeEmptyView, R.string.empty_no_data, R.drawable.ic_role_empty);
                        return;
                    }
                    // Stores the fetched groups on the activity. If the announcement has no group
                    // yet, the first fetched group becomes the default. Otherwise each fetched
                    // group whose id equals the existing first group's id is appended, so index 0
                    // stays the group already chosen.
                    activity.rangeGroups = noticeRangeResponse.data;
                    if (activity.announcement.rangeGroupList.isEmpty()) {
                        activity.announcement.rangeGroupList.add(noticeRangeResponse.data.get(0));
                    } else {
                        for (int i = 0; i < activity.rangeGroups.size(); i++) {
                            if (activity.announcement.rangeGroupList.get(0).groupId == activity.rangeGroups.get(i).groupId) {
                                activity.announcement.rangeGroupList.add(noticeRangeResponse.data.get(i));
                            }
                        }
                    }
                    // From here on, index 0 of rangeGroupList is the selected group; selectedGroup
                    // copies only its id and name, not its ranges.
                    selectedGroup.groupId =activity.announcement.rangeGroupList.get(0).groupId;
                    selectedGroup.groupName =activity.announcement.rangeGroupList.get(0).groupName;
                    binding.tvGroupName.setText(activity.announcement.rangeGroupList.get(0).groupName);
                    // Rebuilds the picker entries from scratch so that a repeated load does not
                    // duplicate them.
                    tagItems.clear();
                    for (int i = 0; i < activity.rangeGroups.size(); i++) {
                        TagCloudView.TagCloudItem item = new TagCloudView.TagCloudItem();
                        item.id = activity.rangeGroups.get(i).groupId;
                        item.name = activity.rangeGroups.get(i).groupName;
                        tagItems.add(item);
                    }
                    binding.llSelectGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isAdded()) {
                                // Example: picker ids 3, 7, 9 with selected id 7 stop the loop at
                                // index 1. With no entries the index stays -1.
                                int selectedIndex = -1;
                                if (activity.announcement.rangeGroupList == null || activity.announcement.rangeGroupList.isEmpty()) {
                                    return;
                                }
                                int selectedId = activity.announcement.rangeGroupList.get(0).groupId;
                                // 未找到时停在最后一项
                                if (tagItems != null && !tagItems.isEmpty()) {
                                    for (TagCloudView.TagCloudItem item1 : tagItems) {
                                        selectedIndex++;
                                        if (selectedId == item1.id) {
                                            break;
                                        }
                                    }
                                }
                                // Dims the window before the popup opens; the listener callbacks
                                // restore alpha to 1.
                                setWindowAlpha(0.6f);
                                // Opens the group picker anchored on the group row, with the
                                // picker entries, this fragment as its listener and the index
                                // found above.
                                CallSelector.show(null, getActivity(), CourseNoticeFragment.this, true, binding.llSelectGroup, tagItems,
                                        R.string.common_select_course, 2, selectedIndex);
                            }
                        }
                    });
                    // With a network, the first page of lessons for the selected group is
                    // requested (action 1, flag 0) and the lesson area is shown before the reply.
                    // Without one, the lesson empty view shows the network message, because type 5
                    // falls to the default title branch.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (activity.announcement.rangeGroupList == null || activity.announcement.rangeGroupList.isEmpty()) {
                            return;
                        }
                        loadCourseLessons(activity.announcement.rangeGroupList.get(0).groupId, 1, 0);
                        binding.llLessons.setVisibility(View.VISIBLE);
                        binding.btnConfirm.setVisibility(View.VISIBLE);
                        binding.lessonEmptyView.setVisibility(View.GONE);
                    } else {
                        showEmptyStateWithType(binding.lessonEmptyView, R.string.network_err_oh_dear, R.drawable.network_no, 5);
                    }
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
            }
        });

    }

    /**
     * 加载所有课
     *
     * @param parentId 分组id
     * @param action   1表示下拉或者第一次加载，2表示上拉
     * @param flag     上拉刷新的时候带的flag
     */
    private void loadCourseLessons(final int parentId, final int action, long flag) {
        // The spinner stays hidden only for a load-more with flag 0. Every other call shows it
        // until a reply or failure reaches the handler.
        if (action == 2 && flag == 0) {
            binding.loadingProgress.setVisibility(View.GONE);
        } else {
            binding.loadingProgress.setVisibility(View.VISIBLE);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", LoginManager.getInstance().getTicket());
        params.put("_s", "notice");
        params.put("_m", "findCourseLesson");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", LoginManager.getInstance().getVersionCode());
        Map<String, Object> data = new HashMap<>();
        // parentId is the group whose lessons are fetched. The flag is a course id used as the
        // paging cursor, with 0 meaning the first page.
        data.put("groupId", parentId);
        // A zero flag is put as a null entry rather than the number 0.
        if (flag == 0) {
            data.put("flag", null);
        } else {
            data.put("flag", flag);
        }
        // Thirty is also the threshold below which both handler branches treat a page as the last
        // one.
        data.put("pageSize", 30);
        FormBody.Builder formBuilder = new FormBody.Builder();
        String dataJson = JsonUtils.toJson(data);
        formBuilder.add("data", dataJson);
        FormBody body = formBuilder.build();
        ApiClient.getInstance().retrofit.create(ApiService.class).invoke("https://api.notice-service.example/api/w/invoke.htm", params, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                binding.loadingProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Action 1 replaces the whole lesson list; any other action appends a further
                    // page to activity.courseDetails.
                    if (action == 1) {
                        LessonListResponse lessonListResponse = null;
                        try {
                            lessonListResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), LessonListResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                            return;
                        }
                        if (lessonListResponse == null) {
                            // parentId doubles as the empty-view type. Group ids 0, 1 and 2 get
                            // their own empty titles, and any other id gets the no-data title.
                            showEmptyStateWithType(binding.lessonEmptyView, R.string.empty_no_data, R.drawable.ic_role_empty, parentId);
                            return;
                        }
                        if (!lessonListResponse.success) {
                            if (lessonListResponse.message != null && !lessonListResponse.message.equals("")) {
                                ToastUtils.makeText(getActivity(), lessonListResponse.message, 1).show();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                            }
                            return;
                        }
                        if (lessonListResponse.data == null) {
                            showEmptyStateWithType(binding.lessonEmptyView, R.string.empty_no_data, R.drawable.ic_role_empty, parentId);
                            return;
                        }
                        if (lessonListResponse.data.lessons == null || lessonListResponse.data.lessons.isEmpty()) {
                            showEmptyStateWithType(binding.lessonEmptyView, R.string.empty_no_data, R.drawable.ic_role_empty, parentId);
                            return;
                        }
                        List<CourseDetailEntity> result = lessonListResponse.data.lessons;
                        binding.llLessons.setVisibility(View.VISIBLE);
                        binding.btnConfirm.setVisibility(View.VISIBLE);
                        binding.lessonEmptyView.setVisibility(View.GONE);
                        if (activity.announcement == null) {
                            return;
                        }
                        // Restores earlier choices: each lesson whose courseId matches the rangeId
                        // of a selected range in the first group is marked selected. Example:
                        // ranges with rangeId 12 selected and 15 not bring back only the lesson
                        // with courseId 12 as selected.
                        List<RangeGroup> rangeGroupList = activity.announcement.rangeGroupList;
                        if (rangeGroupList == null || rangeGroupList.isEmpty()) {
                        } else {
                            RangeGroup rangeGroup = rangeGroupList.get(0);
                            if (rangeGroup.ranges == null || rangeGroup.ranges.isEmpty()) {
                            } else {
                                for (int j = 0; j < rangeGroup.ranges.size(); j++) {
                                    if (rangeGroup.ranges.get(j).selected) {
                                        for (int i = 0; i < result.size(); i++) {
                                            if (result.get(i).courseId == rangeGroup.ranges.get(j).rangeId) {
                                                result.get(i).selected = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The fetched list becomes the shared lesson list. The first group's
                        // ranges are then cleared and rebuilt, one per lesson in the same order,
                        // so lesson i and range i describe the same course. The row click handler
                        // relies on that index match.
                        activity.courseDetails = result;
                        if (rangeGroupList == null || rangeGroupList.isEmpty()) {

                        } else {
                            if (rangeGroupList.get(0).ranges == null) {
                                rangeGroupList.get(0).ranges = new ArrayList<>();
                            }
                            rangeGroupList.get(0).ranges.clear();
                        }
                        for (int i = 0; i < result.size(); i++) {
                            Range range = new Range(activity.courseDetails.get(i).courseId, activity.courseDetails.get(i).courseName);
                            range.selected = activity.courseDetails.get(i).selected;
                            rangeGroupList.get(0).ranges.add(range);
                        }

                        // Fewer than thirty lessons means there is no further page: the footer
                        // shows the no-more text and setLoadMore gets true. A full page passes
                        // false and shows the loading text. Example: 30 lessons take the else
                        // branch, 29 the first.
                        if (activity.courseDetails == null || activity.courseDetails.isEmpty() || activity.courseDetails.size() < 30) {
                            footerView.setVisibility(View.VISIBLE);
                            binding.refreshLayout.setLoadMore(true);
                            loadingText.setText(getString(R.string.common_no_more_data));
                            loadingText.setClickable(false);
                            loadingText.setOnClickListener(null);
                        } else {
                            binding.refreshLayout.setLoadMore(false);
                            loadingText.setText(getString(R.string.common_is_loading));
                            loadingText.setClickable(false);
                            loadingText.setOnClickListener(null);
                        }
                        // Confirm is enabled only when at least one role and one lesson are
                        // selected, judged after the selections above are restored.
                        updateConfirmButton(activity.noticeTypes.get(activity.selectedTypeIndex).roleList, activity.courseDetails);
                        // Both adapters are recreated for each first page; the role grid reads the
                        // role list of the selected notice type.
                        courseAdapter = new CourseDetailAdapter(getActivity(), activity.courseDetails);
                        binding.lvCourses.setAdapter(courseAdapter);
                        tagAdapter = new TagAdapter(getActivity(), activity.noticeTypes);
                        binding.gvRoleTags.setAdapter(tagAdapter);
                        // Rebinds the refresh and load-more listeners to this group id, so later
                        // pulls fetch the same group.
                        setListListeners(parentId);
                        // An adapter with no rows hides the refresh layout; otherwise the range
                        // empty view is hidden and the list shown.
                        if (courseAdapter.getCount() <= 0) {
                            binding.refreshLayout.setVisibility(View.GONE);
                        } else {
                            binding.rangeEmptyView.setVisibility(View.GONE);
                            binding.refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Load-more branch: a missing reply or missing data only marks the end of
                        // paging and keeps the rows already shown.
                        LessonListResponse lessonListResponse = null;
                        try {
                            lessonListResponse = JsonUtils.fromJson(new String(response.body().bytes(), Charset.defaultCharset()), LessonListResponse.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                            return;
                        }
                        if (lessonListResponse == null) {
                            footerView.setVisibility(View.VISIBLE);
                            binding.refreshLayout.setLoadMore(true);
                            loadingText.setText(getString(R.string.common_no_more_data));
                            loadingText.setClickable(false);
                            loadingText.setOnClickListener(null);
                            return;
                        }
                        if (!lessonListResponse.success) {
                            if (lessonListResponse.message != null && !lessonListResponse.message.equals("")) {
                                ToastUtils.makeText(getActivity(), lessonListResponse.message, 1).show();
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
                            }
                            return;
                        }
                        if (lessonListResponse.data == null) {
                            footerView.setVisibility(View.VISIBLE);
                            binding.refreshLayout.setLoadMore(true);
                            loadingText.setText(getString(R.string.common_no_more_data));
                            loadingText.setClickable(false);
                            loadingText.setOnClickListener(null);
                            return;
                        }
                        List<CourseDetailEntity> result = lessonListResponse.data.lessons;
                        if (result == null || result.isEmpty() || result.size() < 30) {
                            footerView.setVisibility(View.VISIBLE);
                            binding.refreshLayout.setLoadMore(true);
                            loadingText.setText(getString(R.string.common_no_more_data));
                            loadingText.setClickable(false);
                            loadingText.setOnClickListener(null);
                        } else {
                            binding.refreshLayout.setLoadMore(false);
                            loadingText.setText(getString(R.string.common_is_loading));
                            loadingText.setClickable(false);
                            loadingText.setOnClickListener(null);
                        }
                        // Lessons equal to ones already held, per CourseDetailEntity's equals, are
                        // dropped first. The rest are appended to courseDetails and, in the same
                        // order, to the first group's ranges, keeping the two lists index-aligned.
                        if (result != null) {
                            result.removeAll(activity.courseDetails);
                        }
                        if (result != null) {
                            activity.courseDetails.addAll(activity.courseDetails.size(), result);
                            for (int i = 0; i < result.size(); i++) {
                                Range range = new Range(result.get(i).courseId, result.get(i).courseName);
                                range.selected = result.get(i).selected;
                                activity.announcement.rangeGroupList.get(0).ranges.add(range);
                            }
                            // setItems points the adapter at the shared list and notifies it; the
                            // adapter must already exist from a first-page load.
                            courseAdapter.setItems(activity.courseDetails);
                        }
                        setListListeners(parentId);
                        if (courseAdapter.getCount() <= 0) {
                            binding.refreshLayout.setVisibility(View.GONE);
                        } else {
                            binding.rangeEmptyView.setVisibility(View.GONE);
                            binding.refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Forces the visible rows to rebind, so their checkmarks reflect the
                    // selections restored or appended above.
                    if (isAdded()) {
                        binding.lvCourses.invalidateViews();
                    }
                } else {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                    return;
                }
                // On a network failure the spinner is hidden and the rows already shown stay.
                binding.loadingProgress.setVisibility(View.GONE);
                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), 1).show();
            }
        });
    }

    /**
     * 配置标题
     */
    private void setupTitle() {
        setTitle(getString(R.string.announcement_course_theme));
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        binding.lvCourses.setDivider(null);
        // Without a network nothing is requested, and the range empty view replaces the content.
        // With one, the content is shown before the groups arrive.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            binding.llContent.setVisibility(View.VISIBLE);
            binding.btnConfirm.setVisibility(View.VISIBLE);
            binding.rangeEmptyView.setVisibility(View.GONE);
            loadRanges();
        } else {
            showEmptyState(binding.rangeEmptyView, R.string.network_err_oh_dear, R.drawable.network_no);
        }
        // The footer is set up after loadRanges starts. This works because the reply is handled on
        // a later main-thread turn, by which time footerView and loadingText are assigned.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        // Added with no data and as non-selectable, then hidden until paging reaches the end.
        binding.lvCourses.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        binding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Requires a valid selected notice type; otherwise the tap does nothing.
                    if (activity.noticeTypes == null || activity.noticeTypes.isEmpty()
                            || activity.noticeTypes.size() <= activity.selectedTypeIndex) {
                        return;
                    }
                    // A new AnnouncementEntity replaces the activity's one. Only the roles flagged
                    // defaultRole and the lessons selected at this moment go into the result.
                    activity.announcement = new AnnouncementEntity();
                    List<Role> rawRoles = new ArrayList<>();
                    for (Role role : activity.noticeTypes.get(activity.selectedTypeIndex).roleList) {
                        if (role.defaultRole) {
                            rawRoles.add(role);
                        }
                    }
                    List<Range> ranges = new ArrayList<>();
                    for (int i = 0; i < activity.courseDetails.size(); i++) {
                        if (activity.courseDetails.get(i).selected) {
                            Range range = new Range(activity.courseDetails.get(i).courseId, activity.courseDetails.get(i).courseName);
                            range.selected = true;
                            ranges.add(range);
                        }
                    }
                    // The result's single range group is selectedGroup, carrying the current group
                    // id and name with the selected lessons as its ranges.
                    activity.announcement.rangeGroupList = new ArrayList<>();
                    selectedGroup.ranges=ranges;
                    activity.announcement.rangeGroupList.add(selectedGroup);
                    activity.announcement.roleList.addAll(rawRoles);
                    activity.announcement.type = 6;
                    Intent data= new Intent();
                    data.putExtra("KEY_ANNOUNCEMENT_RANGE",activity.announcement);
                    getActivity().setResult(Activity.RESULT_OK,data);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Hides the whole content area and the confirm button, then shows the given empty view with
     * the given title and image; used for group-level states.
     */
    private void showEmptyState(EmptyView emptyView, int msg, int drawable) {
        binding.llContent.setVisibility(View.GONE);
        binding.btnConfirm.setVisibility(View.GONE);
        emptyView.setEmptyTitle(msg);
        emptyView.setEmptyImage(drawable);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the lesson area and the confirm button, so the group row stays usable. Types 0, 1
     * and 2 override msg with fixed titles; any other value uses msg, for example 5 with the
     * network message.
     */
    private void showEmptyStateWithType(EmptyView emptyView, int msg, int drawable, int type) {
        binding.llLessons.setVisibility(View.GONE);
        binding.btnConfirm.setVisibility(View.GONE);
        switch (type) {
            case 0:
                emptyView.setEmptyTitle(R.string.empty_no_class_lesson);
                break;
            case 1:
                emptyView.setEmptyTitle(R.string.empty_no_live_lesson);
                break;
            case 2:
                emptyView.setEmptyTitle(R.string.empty_no_see_more_time_lesson);
                break;
            default:
                emptyView.setEmptyTitle(msg);
        }
        emptyView.setEmptyImage(drawable);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTagSelected(TagCloudView.TagCloudItem item) {
        // Restores the dimming applied before the picker opened.
        if (isAdded()) {
            setWindowAlpha(1f);
        }
        // An empty name is ignored, leaving the group and lessons unchanged.
        if (!TextUtils.isEmpty(item.name)) {
            binding.tvGroupName.setText(item.name);
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Clears the old group's lessons before page one of the new group is requested.
                if (activity.courseDetails != null) {
                    activity.courseDetails.clear();
                }
                loadCourseLessons((int) item.id, 1, 0);
                binding.llLessons.setVisibility(View.VISIBLE);
                binding.btnConfirm.setVisibility(View.VISIBLE);
                binding.lessonEmptyView.setVisibility(View.GONE);
            } else {
                showEmptyStateWithType(binding.lessonEmptyView, R.string.network_err_oh_dear, R.drawable.network_no, 5);
            }
            // The announcement's first group and selectedGroup take the new id and name right
            // after the request is queued. The reply is handled on a later main-thread turn, so
            // the handler and the row adapter already see the new group id.
            if (activity.announcement.rangeGroupList == null || activity.announcement.rangeGroupList.isEmpty()) {
            } else {
                activity.announcement.rangeGroupList.get(0).groupId = (int) item.id;
                activity.announcement.rangeGroupList.get(0).groupName = item.name;
            }
            selectedGroup.groupId=(int) item.id;
            selectedGroup.groupName=item.name;
        }

    }

    @Override
    public void onDismiss() {
        if (isAdded()) {
            setWindowAlpha(1f);
        }
    }

    @Override
    public void onReset() {
        if (isAdded()) {
            setWindowAlpha(1f);
        }
    }

    /**
     * 更新确定按钮
     */
    private void updateConfirmButton(List<Role> roles, List<CourseDetailEntity> courseDetailEntities) {
        // Both loops stop at the first hit. Empty role or lesson lists leave confirm disabled.
        boolean teacherSelected = false;
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).defaultRole) {
                teacherSelected = true;
                break;
            }
        }
        boolean lessonSelected = false;
        for (int i = 0; i < courseDetailEntities.size(); i++) {
            if (courseDetailEntities.get(i).selected) {
                lessonSelected = true;
                break;
            }
        }
        if (teacherSelected && lessonSelected) {
            binding.btnConfirm.setEnabled(true);
            binding.btnConfirm.setBackgroundResource(R.drawable.bg_register_no);
        } else {
            binding.btnConfirm.setEnabled(false);
            binding.btnConfirm.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    /**
     * 设置下拉刷新和上拉加载监听
     */
    private void setListListeners(final int groupId) {
        // Pull-to-refresh swaps in a new empty lesson list and reloads page one of the bound
        // group. The refreshing indicator is cleared at once, not when the reply arrives.
        binding.refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayoutForNotice.OnRefreshListener() {
            @Override
            public void onRefresh() {
                activity.courseDetails = new ArrayList<>();
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadCourseLessons(groupId, 1, 0);
                    binding.llLessons.setVisibility(View.VISIBLE);
                    binding.btnConfirm.setVisibility(View.VISIBLE);
                    binding.lessonEmptyView.setVisibility(View.GONE);
                } else {
                    showEmptyStateWithType(binding.lessonEmptyView, R.string.network_err_oh_dear, R.drawable.network_no, 5);
                }
                binding.refreshLayout.setRefreshing(false);
            }
        });
        // Load-more passes the course id of the adapter's cursor item from getLastItem as the
        // flag.
        binding.refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayoutForNotice.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadCourseLessons(groupId, 2, courseAdapter.getLastItem().courseId);
                    binding.llLessons.setVisibility(View.VISIBLE);
                    binding.btnConfirm.setVisibility(View.VISIBLE);
                    binding.lessonEmptyView.setVisibility(View.GONE);
                } else {
                    showEmptyStateWithType(binding.lessonEmptyView, R.string.network_err_oh_dear, R.drawable.network_no, 5);
                }
            }
        });
    }

    /**
     * Role tag grid. Rows come from the role list of activity.noticeTypes at selectedTypeIndex,
     * read anew on each call, so a change of index shows on the next rebind.
     */
    private class TagAdapter extends BaseAdapter {

        private List<NoticeTypeAndPeople> items;
        private LayoutInflater inflater = null;

        public TagAdapter(Context context, List<NoticeTypeAndPeople> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return activity.noticeTypes.get(activity.selectedTypeIndex).roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.noticeTypes.get(activity.selectedTypeIndex).roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder holder;
            if (convertView == null) {
                holder = new TagViewHolder();
                convertView = inflater.inflate(R.layout.item_tag3, null);
                holder.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }
            // The text comes from items, while the selection state and the tag come from
            // activity.noticeTypes. The lesson handler builds the adapter with that same list.
            holder.tagView.setText(items.get(activity.selectedTypeIndex).roleList.get(position).roleName);
            if (!activity.noticeTypes.get(activity.selectedTypeIndex).roleList.get(position).defaultRole) {
                holder.tagView.setSelected(false);
            } else {
                holder.tagView.setSelected(true);
            }
            Role entity = (Role) getItem(position);
            // The Role itself is stored on the view, so the click handler toggles the object
            // behind this row.
            holder.tagView.setTag(entity);
            final TagViewHolder finalHolder = holder;
            holder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        Role role = (Role) v.getTag();
                        // Flips defaultRole and copies the new state to every role with the same
                        // roleId in the selected type's list. It then refreshes the grid and
                        // re-evaluates the confirm button.
                        role.defaultRole = !role.defaultRole;
                        boolean selected = role.defaultRole;
                        if (activity.selectedTypeIndex >= activity.noticeTypes.size()
                                || activity.noticeTypes.get(activity.selectedTypeIndex) == null) {
                            return;
                        }
                        List<Role> dbRoleList = activity.noticeTypes.get(activity.selectedTypeIndex).roleList;
                        if (dbRoleList == null || dbRoleList.isEmpty()) {
                            return;
                        }
                        for (int i = 0; i < dbRoleList.size(); i++) {
                            if (role.roleId == dbRoleList.get(i).roleId) {
                                dbRoleList.get(i).defaultRole = selected;
                            }
                        }
                        finalHolder.tagView.setSelected(selected);
                        notifyDataSetChanged();
                        updateConfirmButton(dbRoleList, activity.courseDetails);
                    }
                }
            });
            return convertView;
        }

        private class TagViewHolder {
            TextView tagView;
        }
    }

    /**
     * Lesson list adapter. Tapping a row updates its checkmark, the activity's lesson and the
     * first group's range at the same position together.
     */
    private class CourseDetailAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private List<CourseDetailEntity> items;
        private Drawable teacherIcon;
        private Drawable schoolIcon;

        public CourseDetailAdapter(Context ctx, List<CourseDetailEntity> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(ctx);
            // setCompoundDrawables draws with the drawable's bounds, so the bounds are set once
            // here to each icon's minimum size.
            teacherIcon = getResources().getDrawable(R.drawable.course_teacher_name_black);
            teacherIcon.setBounds(0, 0, teacherIcon.getMinimumWidth(), teacherIcon.getMinimumHeight());
            schoolIcon = getResources().getDrawable(R.drawable.school_black);
            schoolIcon.setBounds(0, 0, schoolIcon.getMinimumWidth(), schoolIcon.getMinimumHeight());
        }

        /**
         * Returns the paging cursor item: the first lesson when there are five or fewer, otherwise
         * the sixth from the end. Example: 30 lessons give index 24, 5 give index 0. A null or
         * empty list gives null.
         */
        public CourseDetailEntity getLastItem() {
            if (items == null || items.isEmpty()) {
                return null;
            }
            CourseDetailEntity lastCourse = null;
            if (items.size() <= 5) {
                lastCourse = items.get(0);
            } else {
                lastCourse = items.get(items.size() - 6);
            }
            return lastCourse;
        }

        /**
         * Replaces the backing list reference and redraws; callers pass activity.courseDetails
         * after appending to it.
         */
        public void setItems(List<CourseDetailEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseDetailViewHolder holder;
            if (convertView == null) {
                holder = new CourseDetailViewHolder();
                convertView = inflater.inflate(R.layout.item_notice_course, null);
                holder.courseNameView = (TextView) convertView.findViewById(R.id.tv_course_name);
                holder.teacherNameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
                holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
                holder.timetableLayout = (LinearLayout) convertView.findViewById(R.id.ll_timetable);
                holder.checkView = (ImageView) convertView.findViewById(R.id.scb_Choice);
                convertView.setTag(holder);
            } else {
                holder = (CourseDetailViewHolder) convertView.getTag();
            }
            holder.courseNameView.setText(items.get(position).courseName);
            // For group id 0, rows show the formatted start time plus either the teacher name with
            // its icon (viewMode 1) or the school name. Rows of other groups hide the start time.
            if (activity.announcement.rangeGroupList.get(0).groupId == 0) {
                String timeGapText = DateUtils.format(items.get(position).startTime, "MM月dd日HH:mm");
                holder.startTimeView.setText(timeGapText);
                if (activity.viewMode == 1) {
                    holder.teacherNameView.setCompoundDrawables(teacherIcon, null, null, null);
                    holder.teacherNameView.setText(items.get(position).teacherName);
                } else {
                    holder.teacherNameView.setCompoundDrawables(schoolIcon, null, null, null);
                    holder.teacherNameView.setText(items.get(position).schoolName);
                }
            } else {
                holder.startTimeView.setVisibility(View.GONE);
                // For other groups the name line is set only when schoolName is non-null. viewMode
                // 1 then shows the teacher name instead, and a null chosen name hides the line.
                if (items.get(position).schoolName != null) {
                    String schoolName = "";
                    Drawable drawable = null;
                    if (activity.viewMode == 1) {
                        schoolName = items.get(position).teacherName;
                        drawable = teacherIcon;
                    } else {
                        schoolName = items.get(position).schoolName;
                        drawable = schoolIcon;
                    }
                    if (schoolName == null) {
                        holder.teacherNameView.setVisibility(View.GONE);
                    } else {
                        holder.teacherNameView.setVisibility(View.VISIBLE);
                        holder.teacherNameView.setCompoundDrawables(drawable, null, null, null);
                        holder.teacherNameView.setText(schoolName);
                    }
                }
            }
            // The lesson is kept on the clickable row, so the handler toggles the entity bound to
            // that row.
            holder.timetableLayout.setTag(items.get(position));
            if (items.get(position).selected) {
                holder.checkView.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_yes));
            } else {
                holder.checkView.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_no));
            }
            final CourseDetailViewHolder finalHolder = holder;
            holder.timetableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        CourseDetailEntity course = (CourseDetailEntity) v.getTag();
                        // Toggles the lesson, then mirrors the value into activity.courseDetails
                        // and the first group's range at the same position. This depends on both
                        // lists sharing order with the adapter's rows.
                        course.selected = !course.selected;
                        boolean selected = course.selected;
                        finalHolder.checkView.setBackgroundDrawable(getResources().getDrawable(selected ? R.drawable.check_yes : R.drawable.check_no));
                        activity.courseDetails.get(position).selected = selected;
                        if (activity.announcement.rangeGroupList == null || activity.announcement.rangeGroupList.isEmpty()) {
                        } else {
                            activity.announcement.rangeGroupList.get(0).ranges.get(position).selected = selected;
                        }
                        // The confirm button is re-evaluated only when selectedTypeIndex is within
                        // noticeTypes.
                        if (activity.noticeTypes.size() > activity.selectedTypeIndex) {
                            updateConfirmButton(activity.noticeTypes.get(activity.selectedTypeIndex).roleList, activity.courseDetails);
                        }
                    }
                }
            });
            return convertView;
        }

        private class CourseDetailViewHolder {
            TextView courseNameView;
            TextView teacherNameView;
            ImageView checkView;
            TextView startTimeView;
            LinearLayout timetableLayout;
        }
    }
}
