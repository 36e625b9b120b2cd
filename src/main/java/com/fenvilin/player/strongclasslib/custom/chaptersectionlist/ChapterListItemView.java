/*
 * Draws one courseware row: its number, name, a study-state label, a free-lesson icon and a tick
 * for the selected row. It registers itself on the default EventBus when created and keeps the
 * newest download status for its own courseware. On click it checks the lock state and the
 * network, then asks a CourseNavigator to open the player. setData, setCourseId and setGcId must
 * come before any click, because tryOpenPlayer reads data without a null check and builds the
 * course lookup and cache path from those ids. release must be called when the row is dropped so
 * the EventBus registration ends.
 */
package com.fenvilin.player.strongclasslib.custom.chaptersectionlist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.CourseNavigator;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 每个课节
 */
public class ChapterListItemView extends LinearLayout implements View.OnClickListener {

    private CourseWare data;
    private Long gcId;
    private Long courseId;
    private Long stuCid;

    /**
     * Receives openPlayer; when it is null, a click still updates the study state but opens
     * nothing.
     */
    private CourseNavigator listener;

    private TextView studyStateView;
    private TextView nameView;
    private TextView noView;
    private ImageView giftIcon;
    private ImageView selectIcon;


    /**
     * Last download status passed to setStatus; tryOpenPlayer treats 3 as available locally.
     */
    private int status = 0;
    private int position;
    private boolean selected = false;//是否选中
    /**
     * Timestamp of the newest progress event applied; events with an equal or older timestamp are
     * ignored.
     */
    private long lastProgress=0;


    public ChapterListItemView(Context context) {
        this(context,null);
    }

    public ChapterListItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the root's layout params from XML are dropped; addView gives
        // it MATCH_PARENT in both directions instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chapter_list_item_view, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        studyStateView = (TextView) findViewById(R.id.icon_detail_section_study_state);
        nameView = (TextView) findViewById(R.id.txt_detail_section_name);
        noView = (TextView) findViewById(R.id.txt_detail_section_no);
        giftIcon = (ImageView) findViewById(R.id.iv_chapter_section_gift);
        selectIcon = (ImageView) findViewById(R.id.iv_is_select);

        // The registration is tied to construction, so each row stays subscribed until release()
        // is called.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setOnClickListener(this);
    }

    /**
     * EventBus calls this on the main thread for every DownloadProgressEvent, and it acts only on
     * events for this row's cwId. For example, timestamps arriving as 5, 3 and 7 apply 5, skip 3
     * and apply 7.
     */
    public void onEventMainThread(DownloadProgressEvent event) {
        if (data != null && data.cwId.equals(event.cwId)) {
            if(event.timestamp>lastProgress) {
                lastProgress=event.timestamp;
                setStatus(event.status, event.completeSize, event.speed);
            }
        }
    }

    public void setStuCid(Long stuCid) {
        this.stuCid = stuCid;
    }

    public CourseWare getData() {
        return data;
    }


    /**
     * position is stored and later handed to openPlayer; ChapterListView passes the chapter number
     * here. setStudyStatus also writes the code back into data, which is shared with the caller's
     * list.
     */
    public void setData(int position,CourseWare data) {
        this.data = data;
        this.position = position;
        setStudyStatus(data.studyStatus);
        if(data.cwName!=null) {
            nameView.setText(data.cwName);
        }else {
            // A null name clears the text so a reused row doesn't keep an old name.
            nameView.setText("");
        }

        if(data.free==1){
            giftIcon.setVisibility(VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the icon's space, so names line up across rows.
            giftIcon.setVisibility(INVISIBLE);
        }

    }

    /**
     * Overrides View.setSelected without calling super, so only this class's flag and icon colours
     * change. Setting the same value again skips the refresh.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected != this.selected) {
            this.selected = selected;
            refreshSelectedState();
        }
    }

    public boolean getIsSelected() {
        return this.selected;
    }

    /**
     * Does nothing until setData has run. The preparation flag wins over the status code; for
     * example, preparation 1 with status 3 shows the preparation label, not the complete one.
     * Codes outside 0..3 leave the label text and colour as they were.
     */
    public void setStudyStatus(int studyStatus) {
        if (data != null) {
            data.studyStatus = studyStatus;

            if (data.preparation == 1) {//预备课节
                studyStateView.setText(R.string.detail_section_item_view_study_state_preparation);
                if (studyStatus == 0) {//未解锁
                    studyStateView.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    studyStateView.setTextColor(getResources().getColor(R.color.color_4ba4f4));
                }
            } else if (studyStatus == 3) {//学习完成
                studyStateView.setText(R.string.detail_section_item_view_study_state_complete);
                studyStateView.setTextColor(getResources().getColor(R.color.color_019982));
            } else if (studyStatus == 0) {//未解锁
                studyStateView.setText(R.string.detail_section_item_view_study_state_lock);
                studyStateView.setTextColor(getResources().getColor(R.color.color_999999));
            } else if (studyStatus == 1) {//未学
                studyStateView.setText(R.string.detail_section_item_view_study_state_ready);
                studyStateView.setTextColor(getResources().getColor(R.color.color_fb866a));
            } else if (studyStatus == 2) {//学习中
                studyStateView.setText(R.string.detail_section_item_view_study_state_studying);
                studyStateView.setTextColor(getResources().getColor(R.color.color_019982));
            }
            // refreshSelectedState sets the label's visibility from the same codes.
            refreshSelectedState();
        }
    }

    /**
     * When selected, the tick replaces the study label and both texts turn highlight green. When
     * not selected, the label shows for preparation rows or status 0..3 (status 5 hides it), and
     * locked rows (status 0) get grey text.
     */
    private void refreshSelectedState() {
        if (selected) {
            selectIcon.setVisibility(VISIBLE);
            studyStateView.setVisibility(GONE);
            noView.setTextColor(getResources().getColor(R.color.color_00ba9e));
            nameView.setTextColor(getResources().getColor(R.color.color_00ba9e));
        } else {
            selectIcon.setVisibility(GONE);
            studyStateView.setVisibility(data == null || data.preparation == 1
                    || (data.studyStatus >= 0 && data.studyStatus <= 3) ? VISIBLE : GONE);
            if (data == null) {
                noView.setTextColor(getResources().getColor(R.color.color_333333));
                nameView.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                if (data.studyStatus == 0) {
                    noView.setTextColor(getResources().getColor(R.color.color_999999));
                    nameView.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    noView.setTextColor(getResources().getColor(R.color.color_333333));
                    nameView.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        }
    }

    public void setGcId(Long gcId) {
        this.gcId = gcId;
    }



    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public void setStatus(int status, long completeSize, float speed) {
        // Stored even when data is null, so a status set before setData still counts at click
        // time.
        this.status = status;
        if (data != null) {
            // A negative size is clamped to 0.
            completeSize = Math.max(0, completeSize);
            if (!TextUtils.isEmpty(data.zipUrl) && data.zipSize > 0L) {
                // progress is computed but not displayed
                int progress = (int) (completeSize * 100 / data.zipSize);
            }
        }

    }

    private void tryOpenPlayer() {
        // Locked rows ignore clicks with no feedback.
        if (data.studyStatus == 0) {//锁定状态
            return;
        }
        // A row already downloaded (status 3) may open offline; any other status needs a network
        // and shows a toast when there is none.
        if (status != 3 && !NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToastRes(getContext(), R.string.detail_section_item_view_net_continue_fail);
            return;
        }

        // Opening a not-yet-studied row moves it to studying, both on screen and in SectionTable,
        // before the course is loaded. The change stays even if loading fails and no player opens.
        if (data.studyStatus == 1) {
            data.studyStatus = 2;
            setStudyStatus(2);
            SectionTable.updateStudyState(2, data.cwId, CmakeGlobalData.getUserId());
        }
        // A null CourseInfo for this course and user stops the open silently.
        CourseInfo courseInfo = CourseDao.loadCourse(courseId, CmakeGlobalData.getUserId());
        if (listener != null && courseInfo != null) {
            // isLocal is whether the download status is 3, the cache path is built from the
            // course, chapter and courseware ids, and the last argument is whether the study
            // status is 3.
            listener.openPlayer(position, data, courseInfo, gcId, status == 3,
                    FileUtils2.buildCachePath(courseId, gcId, data.cwId), data.studyStatus == 3);
        }
    }

    public void setListener(CourseNavigator listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click that DebounceUtils reports as rapid is dropped.
        if (!DebounceUtils.isRapidClick()) {
            tryOpenPlayer();
        }
    }

    public void setNo(int no) {
        // The text is built as prefix string + number + suffix string from resources.
        noView.setText(getResources().getString(R.string.detail_section_item_view_no) + no
                + getResources().getString(R.string.detail_section_item_view_section));
    }

    /**
     * After this, the row gets no progress events, and setStudyStatus does nothing because data is
     * null.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        data = null;
    }
}
