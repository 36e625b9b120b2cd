/*
 * Displays one courseware row: number, name, study-state badge, size and speed text, and a
 * download button whose look follows an int status. The status arrives through setStatus, either
 * from the parent list's saved states or from DownloadProgressEvent posts on the event bus. The
 * view subscribes to the bus when created and unsubscribes in release. Button clicks act on the
 * last status: play, stop, resume, or start a fresh download. When the courseware has no package
 * address, the server is first asked for one. A click elsewhere on the row opens the player if the
 * study state allows it.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.CourseNavigator;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSectionItemView extends LinearLayout implements View.OnClickListener {
    private TextView studyStateView;
    private ImageView giftIcon;
    private DownloadBtn downloadBtn;

    private Long stuCid;
    private Long gcId;
    private Long courseId;

    private TextView nameText;
    private TextView speedText;
    private TextView noText;
    private TextView sizeText;
    private CourseWare data;
    /**
     * Last value passed to setStatus, 0 until then; onClick picks its action from it.
     */
    private int status;
    private boolean selected = false;
    /**
     * Timestamp of the last applied progress event; events with an equal or older timestamp are
     * ignored.
     */
    private long lastEventTime = 0;

    public DetailSectionItemView(Context context) {
        this(context, null);
    }

    public DetailSectionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailSectionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.detail_section_item_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        downloadBtn = (DownloadBtn) findViewById(R.id.icon_detail_section_download_btn);
        studyStateView = (TextView) findViewById(R.id.icon_detail_section_study_state);
        nameText = (TextView) findViewById(R.id.txt_detail_section_name);
        speedText = (TextView) findViewById(R.id.txt_detail_section_download_speed);
        noText = (TextView) findViewById(R.id.txt_detail_section_no);
        sizeText = (TextView) findViewById(R.id.txt_detail_section_size);
        giftIcon = (ImageView) findViewById(R.id.iv_chapter_section_gift);
        // Guarded because the event bus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(DetailSectionItemView.this)) {
            EventBus.getDefault().register(DetailSectionItemView.this);
        }
        // The button and the row share this listener; onClick tells them apart by view id.
        downloadBtn.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    /**
     * Called on the main thread by the event bus's method-name convention. Only events for this
     * row's courseware that are newer than the last applied one change the display, so a late,
     * out-of-order post cannot roll progress back.
     */
    public void onEventMainThread(DownloadProgressEvent event) {
        // After release, data is null and every event is ignored.
        if (data != null && data.cwId.equals(event.cwId) && event.timestamp > lastEventTime) {
            lastEventTime = event.timestamp;
            setStatus(event.status, event.completeSize, event.speed);
        }
    }

    public void setStuCid(Long stuCid) {
        this.stuCid = stuCid;
    }

    public CourseWare getData() {
        return data;
    }

    /**
     * Does not set the download status; the caller follows with setStatus, as
     * DetailSectionItemListView does.
     */
    public void setData(CourseWare cw) {
        data = cw;
        setStudyStatus(cw.studyStatus);
        if (cw.cwName != null) {
            nameText.setText(cw.cwName);
        } else {
            nameText.setText("");
        }
        sizeText.setText("");
        speedText.setText("");
        // Max 100 matches the whole-percent progress computed in setStatus.
        downloadBtn.setMax(100);
        if (cw.preparation == 1) {//备课
            // INVISIBLE rather than GONE, so preparation rows keep the same layout width as
            // others.
            downloadBtn.setVisibility(View.INVISIBLE);
            sizeText.setVisibility(View.INVISIBLE);
        } else {
            downloadBtn.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
        }

        if (cw.free == 1) {
            giftIcon.setVisibility(View.VISIBLE);
        } else {
            giftIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Recolors only when the value actually changes.
        if (selected != this.selected) {
            this.selected = selected;
            refreshTextColors();
        }
    }

    public boolean getIsSelected() {
        return selected;
    }

    /**
     * Writes the value into the CourseWare object it holds, so any other holder of that object
     * sees the change, then picks the badge text and colors.
     */
    public void setStudyStatus(int status) {
        // Does nothing before setData or after release.
        if (data != null) {
            data.studyStatus = status;
            studyStateView.setVisibility(View.VISIBLE);
            // Preparation rows always show the same label, gray for status 0 and green for every
            // other value.
            if (data.preparation == 1) {//备课
                studyStateView.setText(R.string.detail_section_item_view_study_state_preparation);
                if (status == 0) {
                    studyStateView.setBackgroundResource(R.drawable.section_study_state_bj_gray);
                    studyStateView.setTextColor(getResources().getColor(R.color.studyStateGray));
                } else {
                    studyStateView.setBackgroundResource(R.drawable.section_study_state_bj_green);
                    studyStateView.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            } else if (status == 3) {
                studyStateView.setText(R.string.detail_section_item_view_study_state_complete);
                studyStateView.setBackgroundResource(R.drawable.section_study_state_bj_green);
                studyStateView.setTextColor(getResources().getColor(R.color.themeGreen));
            } else if (status == 0) {
                studyStateView.setText(R.string.detail_section_item_view_study_state_lock);
                studyStateView.setBackgroundResource(R.drawable.section_study_state_bj_gray);
                studyStateView.setTextColor(getResources().getColor(R.color.studyStateGray));
            } else if (status == 1) {
                studyStateView.setText(R.string.detail_section_item_view_study_state_ready);
                studyStateView.setBackgroundResource(R.drawable.section_study_state_bj_green);
                studyStateView.setTextColor(getResources().getColor(R.color.themeGreen));
            } else if (status == 2) {
                studyStateView.setText(R.string.detail_section_item_view_study_state_studying);
                studyStateView.setBackgroundResource(R.drawable.section_study_state_bj_green);
                studyStateView.setTextColor(getResources().getColor(R.color.themeGreen));
            } else {
                // Codes outside 0 to 3 hide the badge completely.
                studyStateView.setVisibility(View.GONE);
            }
            // Text colors depend on studyStatus, so they are refreshed after it changes.
            refreshTextColors();
        }
    }

    /**
     * Selection overrides study state; otherwise status 0 rows are gray and all others, including
     * a row with no data, are black.
     */
    private void refreshTextColors() {
        if (selected) {
            noText.setTextColor(getResources().getColor(R.color.themeGreen));
            nameText.setTextColor(getResources().getColor(R.color.themeGreen));
        } else {
            if (data == null) {
                noText.setTextColor(getResources().getColor(R.color.studyStateBlack));
                nameText.setTextColor(getResources().getColor(R.color.studyStateBlack));
            } else if (data.studyStatus == 0) {
                noText.setTextColor(getResources().getColor(R.color.studyStateGray));
                nameText.setTextColor(getResources().getColor(R.color.studyStateGray));
            } else {
                noText.setTextColor(getResources().getColor(R.color.studyStateBlack));
                nameText.setTextColor(getResources().getColor(R.color.studyStateBlack));
            }
        }
    }

    public void setGcId(Long gcId) {
        this.gcId = gcId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public void setStatus(int status, long completedSize, float downSpeed) {
        // The status is stored first; the views are redrawn only when data is present.
        this.status = status;
        if (data != null) {
            int progress = 0;
            // Negative sizes are clamped to 0 before display and progress.
            long completeSize = Math.max(0, completedSize);
            // Progress is computed only when a package address is known and stays 0 otherwise; for
            // 512 of 2048 bytes, 100 * 512 / 2048 gives 25 by long division.
            if (!TextUtils.isEmpty(data.zipUrl)) {
                progress = (int) (100 * completeSize / data.zipSize);
            }

            // Status 3 shows the full size with the play look; status 2 shows done/total, speed
            // per second and the progress bar.
            if (status == 3) {
                sizeText.setText(TimeUtils.formatFileSize(data.zipSize, 0));
                speedText.setText("");
                downloadBtn.showPlay();
            } else if (status == 2) {
                sizeText.setText(TimeUtils.formatFileSize(completeSize, 0) + "/" + TimeUtils.formatFileSize(data.zipSize, 0));
                speedText.setText(TimeUtils.formatFileSize((long) downSpeed, 0) + "/S");
                downloadBtn.showDownloading();
                downloadBtn.setProgress(progress);
            } else if (status == 4) {
                sizeText.setText(TimeUtils.formatFileSize(completeSize, 0) + "/" + TimeUtils.formatFileSize(data.zipSize, 0));
                speedText.setText("");
                downloadBtn.showPaused();
                downloadBtn.setProgress(progress);
            } else if (status == 6) {
                sizeText.setText(R.string.cmake_download_wait);
                speedText.setText("");
                downloadBtn.showWaiting();
                downloadBtn.setProgress(0);
            } else if (status != 1) {
                sizeText.setText(TimeUtils.formatFileSize(data.zipSize, 0));
                speedText.setText("");
                downloadBtn.showPaused();
                downloadBtn.setProgress(0);
            }
        }
    }

    private void play() {
        // A row with studyStatus 0 does nothing; a row not yet downloaded (status other than 3)
        // needs a network, while status 3 plays offline.
        if (data.studyStatus != 0) {
            if (status != 3 && !NetworkUtils.isNetworkAvailable(getContext())) {
                ToastUtils.showToastRes(getContext(), R.string.detail_section_item_view_net_continue_fail);
            } else {
                // On first play, studyStatus 1 is moved to 2 both in the view and in SectionTable
                // before the player opens.
                if (data.studyStatus == 1) {
                    data.studyStatus = 2;
                    setStudyStatus(2);
                    SectionTable.updateStudyState(2, data.cwId, CmakeGlobalData.getUserId());
                }
                // If the course is not in the local database or no listener is set, nothing opens
                // and no message is shown.
                CourseInfo course = CourseDao.loadCourse(courseId, CmakeGlobalData.getUserId());
                if (listener != null && course != null) {
                    // Passes whether the package is downloaded and whether study status is 3,
                    // along with this courseware's cache path.
                    listener.openPlayer(0, data, course, gcId, status == 3,
                            FileUtils2.buildCachePath(courseId, gcId, data.cwId), data.studyStatus == 3);
                }
            }
        }
    }

    private CourseNavigator listener;

    public void setListener(CourseNavigator listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any branch runs.
        if (DebounceUtils.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.icon_detail_section_download_btn) {
            // The action follows the last status: 3 plays, 2 stops the task, 4 resumes into the
            // existing path, 5 or 0 starts fresh, 1 only shows a message, and 6 or any other value
            // does nothing.
            if (status == 3) {
                play();
            } else if (status == 2) {
                DownloadManager.getInstance().stopTask(data.cwId);
            } else if (status == 4) {
                startDownload();
            } else if (status == 5 || status == 0) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastRes(getContext(), R.string.detail_section_item_view_check_net);
                } else {
                    // A known address downloads at once; a null or empty one is fetched first.
                    if (data.zipUrl != null && !data.zipUrl.equals("")) {
                        downloadPack();
                    } else {
                        // no package address yet: ask the server for it first
                        setStatus(6, 0l, 0.0f);
                        // While the status is 6, further button clicks match no branch, so
                        // repeated taps cannot start a second request.
                        ApiClient.getInstance().downloadVodPack(data.cwId,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(boolean result, String json) {
                                        if (result) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(json);
                                                // Both keys are required; a reply with only one of
                                                // them falls through to the reset below.
                                                if (jsonObj.has("size") && jsonObj.has("url")) {
                                                    final String url = jsonObj.getString("url");
                                                    final long size = jsonObj.getLong("size");
                                                    // View.post runs the update on the UI thread, where
                                                    // the views and the row's data are touched.
                                                    DetailSectionItemView.this.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            data.zipSize = size;
                                                            data.zipUrl = url;
                                                            // The fetched address and size are saved to
                                                            // SectionTable as well as to the in-memory copy.
                                                            SectionTable.updateSection(data, CmakeGlobalData.getUserId());
                                                            sizeText.setText(TimeUtils.formatFileSize(data.zipSize));
                                                            downloadPack();
                                                        }
                                                    });
                                                    // Returning here skips the reset to status 0 below.
                                                    return;
                                                }
                                            } catch (JSONException e) {
                                                LogUtils.logException("downvodPackError", e);
                                            }
                                        } else {
                                            LogUtils.logError("downvodPack false");
                                        }
                                        // Missing keys, a JSON error and a failed request all put the
                                        // row back to 0.
                                        DetailSectionItemView.this.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setStatus(0, 0l, 0.0f);
                                            }
                                        });
                                    }
                                });
                    }
                }
            } else if (status == 1) {
                ToastUtils.showToastRes(getContext(), R.string.download_section_item_view_net_connecting);
            }
        } else {
            play();
        }
    }

    /**
     * Resume path: unlike downloadPack, it keeps existing files and does not check free space; an
     * empty cache path or no network stops it with a message.
     */
    private void startDownload() {
        String path = FileUtils2.buildCachePath(courseId, gcId, data.cwId);
        if (path.equals("")) {
            ToastUtils.showToastRes(getContext(),
                    R.string.detail_section_item_view_check_dirs_error);
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToastRes(getContext(),
                    R.string.detail_section_item_view_check_net);
        } else {
            DownloadManager.getInstance().startDownload(data.cwId, data.zipUrl, path, data.cwName + ".zip");
        }
    }

    /**
     * Fresh download: deletes whatever is at the cache path, then starts only if free space covers
     * zipSize.
     */
    private void downloadPack() {
        String path = FileUtils2.buildCachePath(courseId, gcId, data.cwId);
        if (path.equals("")) {
            ToastUtils.showToastRes(getContext(),
                    R.string.detail_section_item_view_check_dirs_error);
        } else {
            FileUtils2.deleteFile(path);
            if (FileUtils2.hasEnoughSpace(data.zipSize)) {
                DownloadManager.getInstance().startDownloadTask(data.cwId, data.zipUrl, path, data.cwName + ".zip", true);
            } else {
                ToastUtils.showToastRes(getContext(),
                        R.string.detail_section_item_view_size_not_enough);
            }
        }
    }

    /**
     * Builds the label by placing the number between two string resources.
     */
    public void setNo(int no) {
        noText.setText(getResources().getString(R.string.detail_section_item_view_no) + no +
                getResources().getString(R.string.detail_section_item_view_section));
    }

    /**
     * Stops event delivery and clears data, after which setStatus, setStudyStatus and progress
     * events leave the views alone; setData does not re-register, so a released row no longer
     * follows progress.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(DetailSectionItemView.this)) {
            EventBus.getDefault().unregister(DetailSectionItemView.this);
        }
        data = null;
    }
}
