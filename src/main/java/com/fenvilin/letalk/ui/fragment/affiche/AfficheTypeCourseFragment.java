/*
 * Lets the user pick one course group, tick courses in it and tick roles, then hands the chosen
 * range back to the calling activity. Setup calls loadRangeGroups, which fetches the groups for
 * the selected notice type, builds the wheel tags and loads the first page of lessons through
 * loadCourseLessons. Picking another group in the wheel dialog comes back through onItemScrolled
 * and reloads the lessons. All selection state lives on the host activity (noticeTypes,
 * selectedIndex, affiche, checkedRangeGroups, courseDetails, teacherFlag), and the ranges of
 * affiche's first group are kept index-aligned with courseDetails. The confirm button packs the
 * ticked roles and courses into a new AfficheEntity and finishes the activity with RESULT_OK.
 */
package com.fenvilin.letalk.ui.fragment.affiche;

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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.affiche.NoticeTypeAndPeople;
import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.contact.Role;
import com.fenvilin.letalk.http.entity.lesson.CourseDetailEntity;
import com.fenvilin.letalk.http.entity.setting.Range;
import com.fenvilin.letalk.http.rsp.affiche.RangeGroupResponse;
import com.fenvilin.letalk.http.rsp.lesson.NoticeLessonResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.affiche.AfficheReleaseRangeActivity;
import com.fenvilin.letalk.ui.entity.affiche.AfficheEntity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.CodeWheelDialog;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.MaxListView;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.ui.widget.TagCloudView;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the wheel listener so that the group picker dialog opened from typeLayout reports its
 * choice back through onItemScrolled, and its scroll start and end through onScrollStart and
 * onScrollEnd.
 */
public class AfficheTypeCourseFragment extends BaseFragment implements CodeWheelView.WheelScrollListener {
    /**
     * Set in onAttach only when the host is the release-range activity. Most methods use it
     * without a null check, so the fragment expects to be attached to that activity.
     */
    private AfficheReleaseRangeActivity releaseActivity;
    /**
     * Covers the whole page; showEmptyState hides allLayout and the confirm button before showing
     * it.
     */
    private LeTalkEmptyView emptyView;
    /**
     * Covers only the lesson area; showEmptyStateByType hides lessonLayout and the confirm button
     * before showing it.
     */
    private LeTalkEmptyView emptyViewNotAll;
    private SwipeRefreshLoadLayout refreshLayout;
    private MaxListView courseListView;
    private CourseAdapter courseAdapter;
    private GridView roleGridView;
    private RoleTagAdapter tagAdapter;
    private TextView typeText;
    private LinearLayout typeLayout;
    private LinearLayout allLayout;
    private Button checkButton;
    /**
     * Footer added to courseListView in setupFooterAndButtons. It stays hidden until a load finds
     * that no further page exists.
     */
    private View footerView;
    /**
     * Footer label that shows either the no-more-data text or the loading text, depending on the
     * size of the last page.
     */
    private TextView titleView;
    /**
     * One tag per entry of checkedRangeGroups, in the same order, with the group id as the tag id.
     * These tags feed the wheel dialog.
     */
    private List<TagCloudView.Tag> tagItems = new ArrayList<>();
    /**
     * Holds the group id and name currently shown. The confirm button attaches the ticked courses
     * to this same object and sends it back.
     */
    private RangeGroup rangeGroup = new RangeGroup();
    private View lessonLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other hosts leave releaseActivity null.
        if(context instanceof AfficheReleaseRangeActivity){
            releaseActivity = (AfficheReleaseRangeActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_course_class,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(getString(R.string.announcement_course_theme));

        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        emptyViewNotAll = (LeTalkEmptyView) view.findViewById(R.id.emptyViewNotAll);

        typeLayout = (LinearLayout) view.findViewById(R.id.ll_type);
        typeText = (TextView) view.findViewById(R.id.tv_type);
        lessonLayout = view.findViewById(R.id.ll_lesson);
        checkButton = (Button) view.findViewById(R.id.bt_check);
        refreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.srl_view);

        courseListView = (MaxListView) view.findViewById(R.id.lv_class);
        roleGridView = (GridView) view.findViewById(R.id.Gv_role);
        allLayout = (LinearLayout) view.findViewById(R.id.all);
        // This must run after every findViewById above, because it starts the first network load
        // and its callbacks touch these views.
        setupFooterAndButtons();
    }

    /**
     * Posts a findRange request for the notice type at releaseActivity.selectedIndex. On success
     * it stores the groups on the activity, makes sure affiche.rangeGroups has a first entry,
     * rebuilds the wheel tags, wires the group picker and loads the first lesson page for that
     * group.
     */
    private void loadRangeGroups() {

        // The loading state stays until the success path calls emptyViewNotAll.hide(), or an error
        // shows an empty state instead.
        emptyViewNotAll.showLoading();
        Map<String,Object> params = new HashMap<>();
        // These query parameters name the service and method on the shared invoke endpoint and
        // carry the login ticket. The request arguments themselves go as JSON in the "data" form
        // field.
        params.put("ticket",IMLoginManager.getInstance().getToken());
        params.put("_s", "notice");
        params.put("_m", "findRange");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getVersion2());

        // A raw Map is used so that values of mixed types can be serialized together by
        // JsonParser.toJson.
        Map dataMap = new HashMap();

        // Requires selectedIndex to be a valid index into noticeTypes; otherwise get throws
        // IndexOutOfBoundsException.
        dataMap.put("afficheTypeId", releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).afficheTypeId);

        FormBody.Builder builder = new FormBody.Builder();

        builder.add("data", JsonParser.toJson(dataMap));
        FormBody requestBody = builder.build();

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://api.service.example/api/w/invoke.htm", params, requestBody)
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // The callback can arrive after the fragment has been detached or the
                        // activity has started finishing. Activity.isDestroyed exists only from
                        // API 17 (JELLY_BEAN_MR1), so that check is guarded by the SDK version.
                        if (!(isAdded()) || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            RangeGroupResponse noticeResponse;
                            try {
                                // The body is read fully and decoded with the platform default
                                // charset. An IOException while reading shows the generic error
                                // toast and stops handling here.
                                noticeResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), RangeGroupResponse.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // An unparsable result shows the whole-page empty state, which also
                            // hides the confirm button.
                            if (noticeResponse == null) {
                                showEmptyState(emptyView, R.string.empty_no_data, R.drawable.ic_empty_content);
                            } else if (!noticeResponse.isSuccess) {
                                // The server's message is shown when it is non-empty; otherwise
                                // the generic server error text is used.
                                if (noticeResponse.message != null && !noticeResponse.message.equals("")) {
                                    ToastUtils.makeText(getActivity(), noticeResponse.message, Toast.LENGTH_LONG).show();
                                } else {
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Only a non-empty group list moves on to selection. A null or
                                // empty list falls through to the whole-page empty state below.
                                if (noticeResponse.rangeGroups != null && !noticeResponse.rangeGroups.isEmpty()) {
                                    releaseActivity.checkedRangeGroups = noticeResponse.rangeGroups;

                                // With no group chosen yet, the first returned group becomes the
                                // selection. Otherwise each returned group whose id equals the
                                // existing first entry's id is appended, and entry 0 itself is not
                                // replaced. Example: the existing entry has groupId 2 and the
                                // returned ids are [0, 1, 2]; only i = 2 matches, so that group
                                // becomes entry 1, and the code below still reads entry 0.
                                if(releaseActivity.affiche.rangeGroups.isEmpty()){
                                    releaseActivity.affiche.rangeGroups.add(noticeResponse.rangeGroups.get(0));
                                }else {
                                    for(int i=0;i<releaseActivity.checkedRangeGroups.size();i++){
                                        if(releaseActivity.affiche.rangeGroups.get(0).groupId == releaseActivity.checkedRangeGroups.get(i).groupId){
                                            releaseActivity.affiche.rangeGroups.add(noticeResponse.rangeGroups.get(i));
                                        }
                                    }
                                }
                                    // Copies the shown group into the fragment's own rangeGroup,
                                    // which is what the confirm button sends.
                                    rangeGroup.groupId = releaseActivity.affiche.rangeGroups.get(0).groupId;
                                    rangeGroup.groupName = releaseActivity.affiche.rangeGroups.get(0).groupName;

                                    typeText.setText(releaseActivity.affiche.rangeGroups.get(0).groupName);
                                    // Cleared first so that repeated loads do not add the same
                                    // groups twice to the wheel.
                                    tagItems.clear();
                                    for(int i=0;i<releaseActivity.checkedRangeGroups.size();i++){
                                        TagCloudView.Tag tagItem = new TagCloudView.Tag();
                                        tagItem.id = releaseActivity.checkedRangeGroups.get(i).groupId;
                                        tagItem.text = releaseActivity.checkedRangeGroups.get(i).groupName;
                                        tagItems.add(tagItem);
                                    }

                                    typeLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(isAdded()) {
                                                // Starts at -1 and is incremented before each
                                                // comparison, so it ends at the position of the
                                                // matching tag. Example: tag ids [0, 1, 2] with
                                                // selected id 1 give 0 (no match), then 1 (match),
                                                // so index is 1. With no match it ends on the last
                                                // position, and with no tags it stays -1.
                                                int index=-1;

                                                if(releaseActivity.affiche.rangeGroups != null && !releaseActivity.affiche.rangeGroups.isEmpty()) {
                                                    int selectedTypeId = releaseActivity.affiche.rangeGroups.get(0).groupId;
                                                    if (tagItems != null && !tagItems.isEmpty()) {
                                                        for (TagCloudView.Tag item : tagItems) {
                                                            index++;
                                                            if (selectedTypeId == item.id) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // Dims the page while the wheel is open.
                                                    // onItemScrolled, onScrollStart and onScrollEnd
                                                    // restore alpha 1.0.
                                                    setWindowAlpha(0.6f);
                                                    // Passes this fragment as the wheel listener and
                                                    // index as the position the wheel opens on.
                                                    CodeWheelDialog.showCodeDialogWithOffset(null, getActivity(), AfficheTypeCourseFragment.this, true
                                                            , typeLayout, tagItems, R.string.common_select_course, 2, index);

                                                }
                                            }
                                        }
                                    });
                                        // Without a network the lesson area shows the unavailable
                                        // text. Type 5 is not one of the group cases, so
                                        // showEmptyStateByType falls to its default branch and
                                        // uses the passed string.
                                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                            if (releaseActivity.affiche.rangeGroups != null && !releaseActivity.affiche.rangeGroups.isEmpty()) {

                                                // loadType 1 loads the first page and replaces the
                                                // list. A flag of 0 means the request carries no
                                                // paging flag.
                                                loadCourseLessons(releaseActivity.affiche.rangeGroups.get(0).groupId, 1, 0);
                                                lessonLayout.setVisibility(View.VISIBLE);
                                                checkButton.setVisibility(View.VISIBLE);
                                                emptyViewNotAll.hide();

                                            }
                                        } else {
                                            showEmptyStateByType(emptyViewNotAll, R.string.network_unavailable, R.drawable.ic_empty_content, 5);
                                        }
                                    } else {
                                        showEmptyState(emptyView, R.string.empty_no_data, R.drawable.ic_empty_content);
                                    }

                                }
                            } else {
                                ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                            }
                        }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                    });
    }

    /**
     * Posts findCourseLesson for groupId with a page size of 30. loadType 1 replaces the course
     * list, rebuilds both adapters and restores earlier ticks. Any other loadType (2 comes from
     * load-more) appends the page to the existing list. flag is the courseId the next page should
     * follow; 0 is used for the first page.
     */
    private void loadCourseLessons(final int groupId, final int loadType, long flag) {

        Map<String,Object> params = new HashMap<>();
        params.put("ticket",IMLoginManager.getInstance().getToken());
        params.put("_s", "notice");
        params.put("_m", "findCourseLesson");
        params.put("type", "w");
        params.put("device", "android");
        params.put("vercode", IMLoginManager.getInstance().getVersion2());

        Map dataMap = new HashMap();

        dataMap.put("groupId", groupId);
        // A zero flag is put as a null value instead of the number 0.
        if(flag == 0){
            dataMap.put("flag", null);
        }else {
            dataMap.put("flag", flag);
        }
        // Keep this in step with the "< 30" checks in the callback, which treat a shorter page as
        // the last one.
        dataMap.put("pageSize",30);

        FormBody.Builder builder = new FormBody.Builder();

        builder.add("data", JsonParser.toJson(dataMap));
        FormBody requestBody = builder.build();

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).postBody("https://api.service.example/api/w/invoke.htm", params, requestBody)
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        if (!(isAdded()) || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // The first-page branch. Every failure here replaces the lesson area
                            // with an empty state, because there is no earlier list to keep.
                            if(loadType == 1) {
                                NoticeLessonResponse lessonResponse;
                                try {
                                    lessonResponse = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), NoticeLessonResponse.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    // A read failure is handled like an unparsable response: after
                                    // the toast, the null check below shows the empty state.
                                    lessonResponse = null;
                                }
                                if (lessonResponse == null) {
                                    // groupId is passed as the empty-state type, so groups 0, 1
                                    // and 2 get their own text and other ids get empty_no_data.
                                    showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                    return;
                                } else if (!lessonResponse.isSuccess) {
                                    if (lessonResponse.message != null && !lessonResponse.message.equals("")) {
                                        ToastUtils.makeText(getActivity(), lessonResponse.message, Toast.LENGTH_LONG).show();
                                    } else {
                                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    }
                                    showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                    return;
                                } else {
                                    if (lessonResponse.lesson == null) {
                                        showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                        return;
                                    } else {
                                        if (lessonResponse.lesson.courses == null || lessonResponse.lesson.courses.isEmpty()) {
                                            showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                            return;
                                        } else {
                                            List<CourseDetailEntity> courseDetails = lessonResponse.lesson.courses;

                                            // Shows the lesson area before the affiche check
                                            // below, which can still replace it with an empty
                                            // state.
                                            lessonLayout.setVisibility(View.VISIBLE);
                                            checkButton.setVisibility(View.VISIBLE);
                                            emptyViewNotAll.hide();

                                            if (releaseActivity.affiche == null) {
                                                showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                                return;
                                            }else {
                                                List<RangeGroup> rangeGroups = releaseActivity.affiche.rangeGroups;
                                                if (rangeGroups != null && !rangeGroups.isEmpty()) {
                                                    // This local rangeGroup is the affiche's first entry
                                                    // and shadows the field. Every checked range whose
                                                    // id equals a courseId marks that course selected,
                                                    // so ticks survive a reload. Example: checked range
                                                    // ids [7] with course ids [5, 7] select only course
                                                    // 7.
                                                    RangeGroup rangeGroup = rangeGroups.get(0);
                                                    if (rangeGroup.ranges != null && !rangeGroup.ranges.isEmpty()) {
                                                        for (int i = 0; i < rangeGroup.ranges.size(); i++) {
                                                            if (rangeGroup.ranges.get(i).checked) {
                                                                for (int j = 0; j < courseDetails.size(); j++) {
                                                                    if (courseDetails.get(j).courseId == rangeGroup.ranges.get(i).id) {
                                                                        courseDetails.get(j).selected = true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // From here on, courseDetails and the ranges of
                                                // affiche entry 0 are kept index-aligned. The ranges
                                                // are cleared and rebuilt as one Range per course in
                                                // the same order. The row click handler depends on
                                                // this, because it writes to both lists using the
                                                // same position.
                                                releaseActivity.courseDetails = courseDetails;
                                                if (rangeGroups != null && !rangeGroups.isEmpty()) {
                                                    if (rangeGroups.get(0).ranges == null) {
                                                        rangeGroups.get(0).ranges = new ArrayList<>();
                                                    }
                                                    rangeGroups.get(0).ranges.clear();
                                                }
                                                for (int i = 0; i < courseDetails.size(); i++) {
                                                    Range range = new Range(releaseActivity.courseDetails.get(i).courseId, releaseActivity.courseDetails.get(i).courseName);
                                                    range.checked = releaseActivity.courseDetails.get(i).selected;
                                                    rangeGroups.get(0).ranges.add(range);
                                                }

                                                // A page shorter than 30 means the server has no
                                                // further data, so the footer shows the no-more
                                                // text. Example: 12 courses count as the last page,
                                                // while exactly 30 leave the footer text set to
                                                // loading.
                                                if (releaseActivity.courseDetails == null || releaseActivity.courseDetails.isEmpty() || releaseActivity.courseDetails.size() < 30) {
                                                    footerView.setVisibility(View.VISIBLE);
                                                    refreshLayout.setLoadMore(true);
                                                    titleView.setText(getString(R.string.common_no_more_data));
                                                    titleView.setClickable(false);
                                                    titleView.setOnClickListener(null);
                                                } else {
                                                    refreshLayout.setLoadMore(false);
                                                    titleView.setText(getString(R.string.common_is_loading));
                                                    titleView.setClickable(false);
                                                    titleView.setOnClickListener(null);
                                                }

                                                // Sets the confirm button's enabled state from the
                                                // current roles and courses before the lists are
                                                // shown.
                                                updateConfirmButton(releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList, releaseActivity.courseDetails);
                                                // Both adapters are recreated on every first-page
                                                // load. RoleTagAdapter receives the whole
                                                // noticeTypes list and reads the entry at
                                                // selectedIndex.
                                                courseAdapter = new CourseAdapter(getActivity(), releaseActivity.courseDetails);
                                                courseListView.setAdapter(courseAdapter);
                                                tagAdapter = new RoleTagAdapter(getActivity(), releaseActivity.noticeTypes);
                                                roleGridView.setAdapter(tagAdapter);
                                                // Re-registers refresh and load-more so that they
                                                // target the group just loaded.
                                                setupRefreshListeners(groupId);
                                                if (courseAdapter.getCount() <= 0) {
                                                    refreshLayout.setVisibility(View.GONE);
                                                } else {
                                                    emptyView.hide();
                                                    refreshLayout.setVisibility(View.VISIBLE);
                                                }
                                            }

                                        }
                                    }

                                }
                            }else{
                                // The load-more branch appends to the list that is already shown.
                                NoticeLessonResponse lessonResponses;
                                try {
                                    lessonResponses = JsonParser.parseResult(new String(response.body().bytes(), Charset.defaultCharset()), NoticeLessonResponse.class);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                    return;
                                }
                                // A missing result or a missing lesson on a later page only ends
                                // paging. The courses already shown stay in place.
                                if (lessonResponses == null) {
                                    footerView.setVisibility(View.VISIBLE);
                                    refreshLayout.setLoadMore(true);
                                    titleView.setText(getString(R.string.common_no_more_data));
                                    titleView.setClickable(false);
                                    titleView.setOnClickListener(null);
                                    return;
                                } else if (!lessonResponses.isSuccess) {
                                    if (lessonResponses.message != null && !lessonResponses.message.equals("")) {
                                        ToastUtils.makeText(getActivity(), lessonResponses.message, Toast.LENGTH_LONG).show();
                                    } else {
                                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                                    }
                                    // A server-side failure during load-more still replaces the
                                    // lesson area with an empty state.
                                    showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                                    return;
                                } else {
                                    if (lessonResponses.lesson == null) {
                                        footerView.setVisibility(View.VISIBLE);
                                        refreshLayout.setLoadMore(true);
                                        titleView.setText(getString(R.string.common_no_more_data));
                                        titleView.setClickable(false);
                                        titleView.setOnClickListener(null);
                                        return;
                                    } else {
                                        List<CourseDetailEntity> courses = lessonResponses.lesson.courses;
                                        // Uses the same 30-item rule as the first page to decide
                                        // whether another page may follow.
                                        if (courses == null || courses.isEmpty() || courses.size() < 30) {
                                            footerView.setVisibility(View.VISIBLE);
                                            refreshLayout.setLoadMore(true);
                                            titleView.setText(getString(R.string.common_no_more_data));
                                            titleView.setClickable(false);
                                            titleView.setOnClickListener(null);
                                        } else {
                                            refreshLayout.setLoadMore(false);
                                            titleView.setText(getString(R.string.common_is_loading));
                                            titleView.setClickable(false);
                                            titleView.setOnClickListener(null);
                                        }
                                        if (courses != null) {
                                            // Drops incoming courses that are equal, according to
                                            // CourseDetailEntity.equals, to ones already listed,
                                            // so items repeated across pages are not added twice.
                                            courses.removeAll(releaseActivity.courseDetails);
                                        }

                                        if (courses != null) {
                                            // Appends at the end and adds one Range per appended
                                            // course to entry 0 in the same order. This keeps the
                                            // index alignment with courseDetails.
                                            releaseActivity.courseDetails.addAll(releaseActivity.courseDetails.size(), courses);
                                                for (int i = 0; i < courses.size(); i++) {
                                                    Range range = new Range(courses.get(i).courseId, courses.get(i).courseName);
                                                    range.checked = courses.get(i).selected;
                                                    releaseActivity.affiche.rangeGroups.get(0).ranges.add(range);
                                                }

                                            courseAdapter.setCourses(releaseActivity.courseDetails);

                                        }
                                    }
                                    setupRefreshListeners(groupId);
                                    if (courseAdapter.getCount() <= 0) {
                                        refreshLayout.setVisibility(View.GONE);
                                    } else {
                                        emptyView.hide();
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Runs after every successful HTTP response, so that visible rows
                            // redraw their checkbox state.
                            if(isAdded()) {
                                courseListView.invalidateViews();
                            }
                        } else {
                            // A non-2xx status shows the error toast and replaces the lesson area
                            // with an empty state.
                            ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();

                            showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        if (!isAdded() || getActivity().isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                            return;
                        }
                        showEmptyStateByType(emptyViewNotAll, R.string.empty_no_data, R.drawable.ic_empty_content, groupId);
                        ToastUtils.makeText(getActivity(), getString(R.string.common_server_internal_error), Toast.LENGTH_LONG).show();
                    }
                });

    }


    /**
     * Both listeners capture groupId, so they must be registered again whenever another group is
     * loaded, as loadCourseLessons does.
     */
    private void setupRefreshListeners(final int groupId) {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Replaces the list with an empty one and shows it at once, before the first-page
                // request is sent.
                releaseActivity.courseDetails = new ArrayList<>();
                courseAdapter.setCourses(releaseActivity.courseDetails);
                refreshLayout.setLoadMore(true);
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadCourseLessons(groupId, 1, 0);
                    lessonLayout.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    emptyViewNotAll.hide();

                } else {
                    showEmptyStateByType(emptyViewNotAll, R.string.network_unavailable, R.drawable.ic_empty_content, 5);
                }

                // The spinner is stopped as soon as the request is sent, not when its response
                // arrives.
                refreshLayout.setRefreshing(false);
            }
        });

        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Sends the courseId chosen by getRecentCourse as the paging flag. loadType 2
                    // appends the result.
                    loadCourseLessons(groupId, 2, courseAdapter.getRecentCourse().courseId);
                    lessonLayout.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    emptyViewNotAll.hide();
                } else {
                    showEmptyStateByType(emptyViewNotAll, R.string.network_unavailable, R.drawable.ic_empty_content, 5);
                }
            }
        });
    }
    /**
     * Runs once from onViewCreated. It starts the range-group load when a network is available,
     * adds the list footer and wires the confirm button.
     */
    private void setupFooterAndButtons() {
        courseListView.setDivider(null);

        // Without a network, the whole-page empty state is shown and no load starts from here.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            allLayout.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            emptyView.hide();
            loadRangeGroups();
        } else {
            showEmptyState(emptyView, R.string.network_unavailable, R.drawable.ic_empty_content);
        }


        // The footer is added here, before any adapter is set in the lesson callback, as older
        // ListView versions require. Passing false makes the footer row unselectable.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        courseListView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
        titleView = (TextView) footerView.findViewById(R.id.tv_loading);


        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only when selectedIndex points at an existing notice type.
                if(isAdded() && releaseActivity.noticeTypes != null && !releaseActivity.noticeTypes.isEmpty() && releaseActivity.noticeTypes.size() > releaseActivity.selectedIndex) {
                    // A fresh AfficheEntity replaces the activity's one, so only the roles and
                    // courses ticked now are returned.
                    releaseActivity.affiche = new AfficheEntity();

                    List<Role> selectedTypes = new ArrayList<>();
                    // defaultRole is the flag that RoleTagAdapter toggles, so the roles with true
                    // are the ticked ones.
                    for(Role role : releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList){
                        if(role.defaultRole == true){
                            selectedTypes.add(role);
                        }
                    }

                    // Each ticked course becomes a checked Range with its id and name. Unticked
                    // courses are left out.
                    List<Range> selectedCourses = new ArrayList<>();
                    for(int i=0;i<releaseActivity.courseDetails.size();i++){
                        if(releaseActivity.courseDetails.get(i).selected == true){
                            Range range = new Range(releaseActivity.courseDetails.get(i).courseId,releaseActivity.courseDetails.get(i).courseName);
                            range.checked = true;
                            selectedCourses.add(range);
                        }
                    }

                    List<RangeGroup> rangeGroups = new ArrayList<>();

                    // The fragment's rangeGroup carries the group id and name from the last range
                    // load or wheel pick.
                    rangeGroup.ranges = selectedCourses;
                    rangeGroups.add(rangeGroup);

                    releaseActivity.affiche.rangeGroups = rangeGroups;
                    releaseActivity.affiche.roles.addAll(selectedTypes);

                    releaseActivity.affiche.status = 6;
                    Intent intent = new Intent();
                    // The caller of the activity reads the result affiche under this key.
                    intent.putExtra("KEY_ANNOUNCEMENT_RANGE", releaseActivity.affiche);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

    }
    /**
     * Hides all page content and the confirm button, then shows the given empty view.
     */
    private void showEmptyState(LeTalkEmptyView emptyView, int stringId, int drawableId) {
        allLayout.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        emptyView.showEmpty(drawableId, stringId);
    }

    /**
     * Hides only the lesson area and the confirm button. type is either a group id, passed from
     * loadCourseLessons, or 5 for the network case. Example: 5 reaches the default branch and
     * shows network_unavailable, while group 1 shows empty_no_live_lesson whatever stringId was
     * passed.
     */
    private void showEmptyStateByType(LeTalkEmptyView emptyView, int stringId, int drawableId, int type) {
        lessonLayout.setVisibility(View.GONE);
        checkButton.setVisibility(View.GONE);
        // group types 0 to 2 have their own empty texts
        switch (type) {

            case 0:
                emptyView.showEmpty(drawableId, R.string.empty_no_class_lesson);
                break;

            case 1:
                emptyView.showEmpty(drawableId, R.string.empty_no_live_lesson);
                break;

            case 2:
                emptyView.showEmpty(drawableId, R.string.empty_no_see_more_time_lesson);
                break;

            // Any other type shows the caller's string.
            default:
                emptyView.showEmpty(drawableId, stringId);
                break;

        }
    }


    @Override
    public void onItemScrolled(TagCloudView.Tag tag) {
        if (isAdded()) {
            setWindowAlpha(1.0f);
        }
        // A tag with empty text is ignored, and the current group stays as it is.
        if (!TextUtils.isEmpty(tag.text)) {

            typeText.setText(tag.text);

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if(releaseActivity.courseDetails != null) {
                    // Cleared in place because the adapter holds this same list object, so the
                    // rows disappear until the new page arrives.
                    releaseActivity.courseDetails.clear();
                    if (courseAdapter != null) {
                        courseAdapter.notifyDataSetChanged();
                    }
                }

                // Loads the first page of the picked group. The tag id is the group id set when
                // the tags were built.
                loadCourseLessons((int) tag.id, 1, 0);
                lessonLayout.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.VISIBLE);
                emptyViewNotAll.hide();
            } else {
                showEmptyStateByType(emptyViewNotAll, R.string.network_unavailable, R.drawable.ic_empty_content, 5);
            }
            // Records the pick on affiche entry 0 and on the fragment's rangeGroup. The adapter's
            // groupId == 0 check and the confirm button read these values.
            if (releaseActivity.affiche.rangeGroups != null && !releaseActivity.affiche.rangeGroups.isEmpty()) {
                releaseActivity.affiche.rangeGroups.get(0).groupId = (int) tag.id;
                releaseActivity.affiche.rangeGroups.get(0).groupName = tag.text;
            }
            rangeGroup.groupId = (int) tag.id;
            rangeGroup.groupName = tag.text;
        }

    }

    @Override
    public void onScrollStart() {
        if (isAdded()) {
            setWindowAlpha(1.0f);
        }
    }

    @Override
    public void onScrollEnd() {
        if (isAdded()) {
            setWindowAlpha(1.0f);
        }
    }

    /**
     * Shows one row per course with a checkbox. A tap flips the course's selected flag, mirrors it
     * into releaseActivity.courseDetails and the entry-0 range at the same position, then updates
     * the confirm button.
     */
    private class CourseAdapter extends BaseAdapter {
        private List<CourseDetailEntity> courses;
        private LayoutInflater inflater = null;
        private Drawable teacherDrawable;
        private Drawable schoolDrawable;

        /**
         * Bounds are set once here because setCompoundDrawables draws nothing for a drawable
         * without bounds.
         */
        private CourseAdapter(Context context, List<CourseDetailEntity> courses) {
            this.courses = courses;
            this.inflater = LayoutInflater.from(context);
            teacherDrawable = getResources().getDrawable(R.drawable.course_teacher_name_black);
            teacherDrawable.setBounds(0, 0, teacherDrawable.getMinimumWidth(), teacherDrawable.getMinimumHeight());
            schoolDrawable = getResources().getDrawable(R.drawable.school_black);
            schoolDrawable.setBounds(0, 0, schoolDrawable.getMinimumWidth(), schoolDrawable.getMinimumHeight());
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseViewHolder viewHolder;
            // Rows are inflated once, and recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                viewHolder = new CourseViewHolder();

                convertView = inflater.inflate(R.layout.item_notice_course, null);
                viewHolder.courseNameView = (TextView) convertView.findViewById(R.id.tv_course_name);
                viewHolder.teacherNameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
                viewHolder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
                viewHolder.timetableLayout = (LinearLayout) convertView.findViewById(R.id.ll_timetable);
                viewHolder.checkView = (ImageView) convertView.findViewById(R.id.scb_Choice);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CourseViewHolder) convertView.getTag();
            }

            viewHolder.courseNameView.setText(courses.get(position).courseName);
            // Rows of group 0 show the start time and then the teacher name when teacherFlag is 1,
            // or the school name otherwise. Rows of other groups hide the start time and show the
            // name only when schoolName is non-null and the chosen text is non-null.
            if(releaseActivity.affiche.rangeGroups.get(0).groupId == 0) {
                // startTime is formatted by DateHelper.formatTimestamp with a pattern built from
                // the MM, dd and HH:mm fields.
                viewHolder.startTimeView.setText(DateHelper.formatTimestamp(courses.get(position).startTime, "MM\u6708dd\u65e5HH:mm"));
                if (releaseActivity.teacherFlag == 1) {
                    viewHolder.teacherNameView.setCompoundDrawables(teacherDrawable, null, null, null);
                    viewHolder.teacherNameView.setText(courses.get(position).teacherName);
                } else {
                    viewHolder.teacherNameView.setCompoundDrawables(schoolDrawable, null, null, null);
                    viewHolder.teacherNameView.setText(courses.get(position).schoolName);
                }
            }else{
                viewHolder.startTimeView.setVisibility(View.GONE);
                if(courses.get(position).schoolName != null){
                    Drawable drawable;
                    String content;
                    if (releaseActivity.teacherFlag == 1) {
                        content = courses.get(position).teacherName;
                        drawable = teacherDrawable;
                    } else {
                        content = courses.get(position).schoolName;
                        drawable = schoolDrawable;
                    }

                    if(content == null){
                        viewHolder.teacherNameView.setVisibility(View.GONE);
                    }else {
                        viewHolder.teacherNameView.setVisibility(View.VISIBLE);
                        viewHolder.teacherNameView.setCompoundDrawables(drawable, null, null, null);
                        viewHolder.teacherNameView.setText(content);
                    }
                }else{
                    viewHolder.teacherNameView.setVisibility(View.GONE);
                }
            }
            // The tag holds the row's entity, so the click handler flips the selected flag on that
            // same object.
            viewHolder.timetableLayout.setTag(courses.get(position));
            if(courses.get(position).selected == true) {
                viewHolder.checkView.setBackground(getResources().getDrawable(R.drawable.ic_checkbox_selected));
            }else {
                viewHolder.checkView.setBackground(getResources().getDrawable(R.drawable.ic_checkbox_unselected));
            }
            final CourseViewHolder holder= viewHolder;
            viewHolder.timetableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAdded()) {
                        CourseDetailEntity courseDetail = (CourseDetailEntity) v.getTag();
                        courseDetail.selected = !courseDetail.selected;

                        holder.checkView.setBackground(getResources().getDrawable(courseDetail.selected ?
                                R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox_unselected));

                        // Also writes to the activity's list at this position. That list is
                        // normally the same list this adapter shows.
                        releaseActivity.courseDetails.get(position).selected = courseDetail.selected;

                        if(releaseActivity.affiche.rangeGroups != null && !releaseActivity.affiche.rangeGroups.isEmpty()) {
                            // Relies on the entry-0 ranges being index-aligned with the courses,
                            // which loadCourseLessons keeps.
                            releaseActivity.affiche.rangeGroups.get(0).ranges.get(position).checked = courseDetail.selected;
                        }

                        // Updates the button only while selectedIndex still points at an existing
                        // notice type.
                        if (releaseActivity.noticeTypes .size() > releaseActivity.selectedIndex) {

                            updateConfirmButton(releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList, releaseActivity.courseDetails);
                        }
                    }
                }
            });

            return convertView;
        }


        // course whose id is sent as the paging flag of the next request
        private CourseDetailEntity getRecentCourse() {
            // Returns null for an empty list. With five or fewer courses it returns the first
            // course, and otherwise the sixth from last. Example: 30 courses give index 24, and 5
            // courses give index 0.
            CourseDetailEntity item = null;
            if (courses != null && !courses.isEmpty()) {
                if (courses.size() <= 5) {
                    item = courses.get(0);
                } else {
                    item = courses.get(courses.size() - 6);
                }
            }
            return item;
        }

        /**
         * Swaps in the given list reference and redraws. Later changes to that list show after the
         * next notify or invalidate.
         */
        public void setCourses(List<CourseDetailEntity> courses) {
            this.courses = courses;
            notifyDataSetChanged();
        }

        private class CourseViewHolder {
            TextView courseNameView;
            TextView teacherNameView;
            TextView startTimeView;
            LinearLayout timetableLayout;
            ImageView checkView;
        }
    }

    /**
     * Shows the roles of the notice type at selectedIndex as toggleable tags. Count and items are
     * read from releaseActivity.noticeTypes rather than the constructor list.
     */
    private class RoleTagAdapter extends BaseAdapter {

        private List<NoticeTypeAndPeople> roles;
        private LayoutInflater inflater = null;

        private RoleTagAdapter(Context context, List<NoticeTypeAndPeople> roles) {
            this.roles = roles;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TagViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new TagViewHolder();

                convertView = inflater.inflate(R.layout.item_tag3, null);
                viewHolder.tagView = (TextView) convertView.findViewById(R.id.tag);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TagViewHolder) convertView.getTag();
            }

            // roles is the noticeTypes list passed in, so the entry at selectedIndex matches the
            // one getItem reads.
            viewHolder.tagView.setText(roles.get(releaseActivity.selectedIndex).roleList.get(position).roleName);
            if (releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList.get(position).defaultRole == false) {
                viewHolder.tagView.setSelected(false);
            } else {
                viewHolder.tagView.setSelected(true);
            }

            Role item = (Role) getItem(position);
            viewHolder.tagView.setTag(item);
            viewHolder.tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        Role role = (Role) v.getTag();
                        // Flips the role in place, then sets every role with the same roleId to
                        // the same value. Example: two entries with roleId 4 both become ticked
                        // when either one is tapped.
                        role.defaultRole = !role.defaultRole;
                        boolean selected = role.defaultRole;
                        if (releaseActivity.selectedIndex < releaseActivity.noticeTypes.size() && releaseActivity.noticeTypes.get(releaseActivity.selectedIndex) != null) {
                            List<Role> tempRoles = releaseActivity.noticeTypes.get(releaseActivity.selectedIndex).roleList;
                            if (tempRoles != null && !tempRoles.isEmpty()) {

                                for (int i = 0; i < tempRoles.size(); i++) {
                                    if (role.roleId == tempRoles.get(i).roleId) {
                                        tempRoles.get(i).defaultRole = selected;
                                    }
                                }

                                viewHolder.tagView.setSelected(selected);
                                // Redraws all tags so that duplicates of the toggled role show the
                                // new state as well.
                                notifyDataSetChanged();
                                updateConfirmButton(tempRoles, releaseActivity.courseDetails);
                            }
                        }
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
     * Enables the button only when at least one role has defaultRole true and at least one course
     * is selected. Example: roles [false, true] with no course selected leave it disabled. The
     * enabled state uses the bg_register_no background.
     */
    private void updateConfirmButton(List<Role> roles, List<CourseDetailEntity> courses) {
        boolean hasCheckedRole = false;
        for (Role role : roles) {
            if (role.defaultRole == true) {
                hasCheckedRole = true;
                break;
            }
        }

        boolean hasCheckedCourse = false;
        for (CourseDetailEntity course : courses) {
            if (course.selected == true) {
                hasCheckedCourse = true;
                break;
            }
        }

        if (hasCheckedRole && hasCheckedCourse) {
            checkButton.setEnabled(true);
            checkButton.setBackgroundResource(R.drawable.bg_register_no);
        } else {
            checkButton.setEnabled(false);
            checkButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    /**
     * Alpha 1 is fully opaque; 0.6 dims the page behind the wheel dialog.
     */
    private void setWindowAlpha(float alpha) {
        // Reads the current window attributes, changes only alpha and writes them back. This needs
        // an attached activity, which is why callers check isAdded first.
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }
}
