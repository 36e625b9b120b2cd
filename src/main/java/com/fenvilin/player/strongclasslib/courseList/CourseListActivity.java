/*
 * Shows the courses of the user whose id CmakeGlobalData.getUserId returns, in a pull-to-refresh
 * list. They load from the network when one is available and otherwise from a local cache kept
 * through CourseDao. A load starts in onCreate and on each pull; with a network,
 * courseListCallback goes to ApiClient, and the base class later calls onLoadSucceeded or
 * onLoadFailed, which update courseList, the cache and the adapter. courseList is passed to
 * setCourseItems, so the adapter shows the same object and a position in onItemClick indexes
 * courseList directly.
 */
package com.fenvilin.player.strongclasslib.courseList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.CourseDetailActivity;
import com.fenvilin.player.strongclasslib.course.OfflineDownloadActivity;
import com.fenvilin.player.strongclasslib.course.constants.StatusConstants;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.custom.ListScrollListener;
import com.fenvilin.player.strongclasslib.model.StringValue;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CourseListActivity extends BaseCourseListActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private CourseListAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private TextView openOfflineButton;

    private TextView notFindInfoText;

    private LinearLayout notHaveResPanel;

    private ImageView exitButton;

    /**
     * Marks results coming back from the detail screen in onActivityResult.
     */
    private final int courseDetailRequestCode = 10086;

    /**
     * Keeps only courses whose type equals STATE_PAUSED or STATE_READY and replaces the user's
     * cached courses with them on a background thread. It then shows them, or shows the not_res
     * message when nothing remains.
     */
    @Override
    protected void onLoadSucceeded() {
        super.onLoadSucceeded();
        if (null == courseList || courseList.size() == 0) {
            showListState(false, R.string.courselist_activity_not_res);
        } else {
            final ArrayList<CourseInfo> filteredList = new ArrayList<>();
            for (int i = 0; i < courseList.size(); i++) {
                CourseInfo course = courseList.get(i);
                if (course.type == StatusConstants.STATE_PAUSED || course.type == StatusConstants.STATE_READY) {
                    filteredList.add(course);
                }
            }
            // Filtered in place, so courseList and the list handed to the adapter are the same
            // object. The cache is saved from the separate filtered copy.
            courseList.clear();
            courseList.addAll(filteredList);
            // Delete runs before save, so the cache holds only this response's filtered courses.
            // The delete still runs when the filtered list is empty.
            new Thread() {
                public void run() {
                    super.run();
                    CourseDao.deleteCoursesByUser(CmakeGlobalData.getUserId());
                    CourseDao.saveCourses(filteredList, CmakeGlobalData.getUserId());
                }
            }.start();

            if (null == courseList || courseList.size() == 0) {
                showListState(false, R.string.courselist_activity_not_res);
            } else {
                showListState(true, 0);
                adapter.setCourseItems(courseList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onLoadFailed() {
        super.onLoadFailed();
        courseList = CourseDao.loadCourses(CmakeGlobalData.getUserId(), false);

        if (courseList != null && courseList.size() > 0) {
            adapter.setCourseItems(courseList);
            adapter.notifyDataSetChanged();
            showListState(true, 0);
        } else {
            showListState(false, R.string.courselist_activity_not_res);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_list_view);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_color_m), 0x00, true);
        listView = (ListView) findViewById(R.id.courselist);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_courselist);
        refreshLayout.setOnRefreshListener(this);
        notFindInfoText = (TextView) findViewById(R.id.course_list_not_find_info);
        notHaveResPanel = (LinearLayout) findViewById(R.id.course_list_not_have_res);
        exitButton = (ImageView) findViewById(R.id.btn_course_list_view_excting);
        openOfflineButton = (TextView) findViewById(R.id.btn_open_offlinedown_view);
        listView.setOnItemClickListener(this);
        openOfflineButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        adapter = new CourseListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new
                ListScrollListener());

        // Shows the spinner and loads at once, taking the same path as a pull-to-refresh.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Always stops the refresh spinner. errorMsgId is a string resource shown in the empty-state
     * panel and is ignored when showList is true.
     */
    private void showListState(boolean showList, int errorMsgId) {
        refreshLayout.setRefreshing(false);
        if (showList) {
            listView.setVisibility(View.VISIBLE);
            notHaveResPanel.setVisibility(View.GONE);
            notFindInfoText.setText("");
        } else {
            listView.setVisibility(View.GONE);
            notHaveResPanel.setVisibility(View.VISIBLE);
            notFindInfoText.setText(errorMsgId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list in place, which also empties the adapter's list while both refer
        // to the same object.
        if (courseList != null) {
            courseList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_open_offlinedown_view) {
            Intent openDown = new Intent();
            openDown.setClass(CourseListActivity.this, OfflineDownloadActivity.class);
            startActivity(openDown);
        } else if (id == R.id.btn_course_list_view_excting) {
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
        CourseInfo course = courseList.get(position);
        if (course.type == StatusConstants.STATE_PAUSED) {
            Intent openCourseDetail = new Intent();
            openCourseDetail.setClass(CourseListActivity.this, CourseDetailActivity.class);
            openCourseDetail.putExtra("course_detail_id", course.courseId);
            startActivityForResult(openCourseDetail, courseDetailRequestCode);
        } else if (course.type == StatusConstants.STATE_READY) {
            try {
                String url = "https://course.school.example/auth/m/common/liveCourse.htm?courseId=" + course.courseId;
                EventBus.getDefault().post(new StringValue(url));
                this.finish();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == courseDetailRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                CourseInfo newCourse = new CourseInfo();
                if (data.hasExtra("course_detail_name")) {
                    newCourse.courseName = data.getStringExtra("course_detail_name");
                }
                if (data.hasExtra("course_detail_id")) {
                    newCourse.courseId = data.getLongExtra("course_detail_id", 0);
                }
                if (data.hasExtra("course_detail_done_count")) {
                    newCourse.doneCount = data.getIntExtra("course_detail_done_count", 0);
                }
                if (data.hasExtra("course_detail_total_count")) {
                    newCourse.totalCount = data.getIntExtra("course_detail_total_count", 0);
                }
                if (data.hasExtra("course_detail_image_url")) {
                    newCourse.imageUrl = data.getStringExtra("course_detail_image_url");
                }
                if (data.hasExtra("course_detail_expired_date")) {
                    newCourse.expiredDate = data.getStringExtra("course_detail_expired_date");
                }
                if (data.hasExtra("course_stu_cid")) {
                    newCourse.stuCid = data.getLongExtra("course_stu_cid", 0);
                }
                if (data.hasExtra("course_subject_id")) {
                    newCourse.subjectId = data.getLongExtra("course_subject_id", 0);
                }
                if (data.hasExtra("course_type")) {
                    newCourse.type = data.getIntExtra("course_type", StatusConstants.STATE_PAUSED);
                }
                if (data.hasExtra("course_has_class")) {
                    newCourse.hasClass = data.getIntExtra("course_has_class", StatusConstants.STATE_IDLE);
                }
                if (data.hasExtra("course_begin_time")) {
                    newCourse.beginTime = data.getStringExtra("course_begin_time");
                }
                if (data.hasExtra("course_sale_status")) {
                    newCourse.expiredStatus = data.getIntExtra("course_sale_status", StatusConstants.STATE_NONE);
                }
                if (data.hasExtra("course_join_date")) {
                    newCourse.joinDate = data.getLongExtra("course_join_date", 0l);
                }

                if (courseList != null) {
                    for (CourseInfo course : courseList) {
                        // courseId is compared with equals, so boxed Long values match by value
                        // rather than identity.
                        if (course.courseId.equals(newCourse.courseId)) {
                            course.doneCount = newCourse.doneCount;
                            break;
                        }
                    }
                    if (courseList.size() <= 0) {
                        showListState(false, R.string.courselist_activity_not_res);
                        return;
                    }
                    showListState(true, 0);
                    adapter.setCourseItems(courseList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            ApiClient.getInstance().getStudentCourse(false, courseListCallback);
        } else {
            courseList = CourseDao.loadCourses(CmakeGlobalData.getUserId(), false);
            if (courseList != null && courseList.size() > 0) {
                adapter.setCourseItems(courseList);
                adapter.notifyDataSetChanged();
                showListState(true, 0);
            } else {
                showListState(false, R.string.courselist_activity_no_network);
            }
            refreshLayout.setRefreshing(false);
        }
    }
}
