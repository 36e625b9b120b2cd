/*
 * Hosts a tab group, a DiscussNoteWebView, a progress bar and an error panel.
 * loadCourseWithRefresh stores the enrolment flag, course id, chapter id, reload flag and tab
 * index, then asks the web view to load that content. A tab change or a tap on the refresh icon
 * reloads with the stored values, so one of the load methods must run first to supply real ids.
 * The view registers itself as the web view's error and result listener: an error shows the panel
 * and blanks the page, progress drives the bar, and results are passed on to the outer listener.
 */
package com.fenvilin.player.strongclasslib.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.webView.BaseWebView;
import com.fenvilin.player.strongclasslib.player.webView.DiscussNoteWebView;

import java.util.HashMap;

public class CourseInteractionTableView extends LinearLayout implements View.OnClickListener, BaseWebView.ErrorListener, DiscussNoteWebView.ResultListener {
    private static final String TAG = CourseInteractionTableView.class.getSimpleName();
    /**
     * Holds the reload flag from the last load call. Tab changes and the refresh icon reuse it.
     */
    private boolean forceReload = false;
    private RadioGroup tabGroup;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private ImageView refreshIcon;
    private DiscussNoteWebView discussWebView;
    private ProgressBar loadProgress;
    private DiscussNoteWebView.ResultListener listener;
    private long courseId;
    private View gapView;
    /**
     * Makes the tab row and the content area visible without checking any tab or loading anything.
     */
    public void seteDefaultTab() {
        if (contentLayout != null) {
            contentLayout.setVisibility(VISIBLE);
        }
        if (tabGroup != null) {
            tabGroup.setVisibility(VISIBLE);
        }

    }

    /**
     * Holds the chapterId passed to the last load call.
     */
    private long taskId;
    private boolean isEnrolled;
    /**
     * Maps radio button ids to the index passed to loadDiscuss: discuss 0, note 1, homework 3,
     * courseware 2. The default currentTab of 1 is the note tab.
     */
    private HashMap<Integer, Integer> tabIndexMap = new HashMap<>();
    private int currentTab = 1;


    public void setListener(DiscussNoteWebView.ResultListener listener) {
        this.listener = listener;
    }

    public CourseInteractionTableView(Context context) {
        this(context, null);
    }

    public CourseInteractionTableView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseInteractionTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        // Because attachToRoot is true, the layout is inflated into this view, and the
        // findViewById lookups search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.course_interaction_table_view, this, true);
        tabGroup = (RadioGroup) view.findViewById(R.id.course_interaction_radio_group);
        discussWebView = (DiscussNoteWebView) view.findViewById(R.id.view_discuss_note_webview);
        gapView = view.findViewById(R.id.view_gap_grey);
        errorLayout = (LinearLayout) view.findViewById(R.id.webview_err_ll);
        loadProgress = (ProgressBar) view.findViewById(R.id.pro_web_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_course_interact_tab_view);
        refreshIcon = (ImageView) view.findViewById(R.id.webview_refresh_iv);
        refreshIcon.setOnClickListener(this);
        discussWebView.setOnWebViewErrorListener(this);
        // Web content debugging is turned on only in debug builds. The call needs API 19, which is
        // why NewApi is suppressed on this method.
        if (AppConfig.isDebug) {
            DiscussNoteWebView.setWebContentsDebuggingEnabled(true);
        }
        //设置tab对应关系
        tabIndexMap.put(R.id.course_discuss, 0);
        tabIndexMap.put(R.id.course__note, 1);
        tabIndexMap.put(R.id.course_homework, 3);
        tabIndexMap.put(R.id.course_courseware, 2);
        discussWebView.setListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id must be one of the four mapped ids. Any other id returns null,
                // which cannot be unboxed to int.
                currentTab = tabIndexMap.get(checkedId);
                // The error panel is hidden before the new tab loads, so a past failure does not
                // cover the new content.
                errorLayout.setVisibility(INVISIBLE);
                loadCourseWithRefresh(isEnrolled, courseId, taskId, forceReload, currentTab);
            }
        });
    }

    /**
     * Same as loadCourseWithRefresh with forceReload set to false.
     */
    public void loadCourse(boolean enrolled, long courseId, long chapterId, int index) {
        loadCourseWithRefresh(enrolled, courseId, chapterId, false, index);
    }

    /**
     * The arguments are stored before loading so later tab changes can replay them with only the
     * index changed. For example, after loadCourse(true, 7, 3, 1), checking the homework tab calls
     * loadDiscuss(true, 7, 3, false, 3).
     */
    public void loadCourseWithRefresh(boolean enrolled, long courseId, long chapterId, boolean forceReload, int index) {
        this.forceReload = forceReload;
        this.isEnrolled = enrolled;
        this.courseId = courseId;
        this.taskId = chapterId;
        this.currentTab = index;
        discussWebView.loadDiscuss(enrolled, courseId, chapterId, forceReload, index);
    }

    /**
     * Loads an arbitrary URL directly and leaves the stored course, chapter and tab values
     * untouched.
     */
    public void loadUrl(String url) {
        if (AppConfig.isDebug)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                DiscussNoteWebView.setWebContentsDebuggingEnabled(true);
            }
        if (discussWebView == null) {
            Log.i(TAG, "loadUrl: mDiscussNoteWebView == null");
            return;
        }
        discussWebView.loadUrl(url);
    }
    /**
     * Checking the note tab goes through the group's change listener, which loads index 1.
     */
    public void showNoteTab() {
        if (tabGroup != null) {
            tabGroup.check(R.id.course__note);
        }
    }

    /**
     * The result bundle is forwarded to the outer listener, or dropped when none is set.
     */
    @Override
    public void handleResult(Bundle bundle) {
        if (listener != null) {
            listener.handleResult(bundle);
        }
    }


    /**
     * Shows the error panel and replaces the failed page with a blank one. The refresh icon then
     * reloads the stored tab.
     */
    @Override
    public void onError() {
        errorLayout.setVisibility(VISIBLE);
        if (discussWebView == null) {
            Log.i(TAG, "onError: mDiscussNoteWebView == null");
            return;
        }
        discussWebView.loadUrl("about:blank");

    }

    @Override
    public void onProgress(int progress) {
        // At 100 or above, the bar fills and is reset to 0 after 100 ms, posted on the web view.
        // For example, 45 shows 45, and 100 shows a full bar that then empties.
        if (progress >= 100) {
            loadProgress.setProgress(100);
            discussWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProgress.setProgress(0);
                }
            }, 100);
        } else {
            loadProgress.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        // Retries the most recent load with the stored values and current tab, hiding the error
        // panel first.
        if (v.getId() == R.id.webview_refresh_iv) {
            errorLayout.setVisibility(INVISIBLE);
            loadCourseWithRefresh(isEnrolled, courseId, taskId, forceReload, currentTab);
        }
    }



}
