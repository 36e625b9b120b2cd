package com.fenvilin.player.strongclasslib.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.AnalyticsAgent;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.PlayerOptions;
import com.fenvilin.player.strongclasslib.common.PrefKeys;
import com.fenvilin.player.strongclasslib.common.UserSession;
import com.fenvilin.player.strongclasslib.course.ChapterListener;
import com.fenvilin.player.strongclasslib.course.ChapterSectionCachePageActivity;
import com.fenvilin.player.strongclasslib.course.constant.CourseConstants;
import com.fenvilin.player.strongclasslib.course.core.DetailSectionTableView;
import com.fenvilin.player.strongclasslib.course.event.CourseProgressEvent;
import com.fenvilin.player.strongclasslib.course.manager.CourseDataManager;
import com.fenvilin.player.strongclasslib.course.model.CourseChapter;
import com.fenvilin.player.strongclasslib.course.model.CourseDetail;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.custom.chaplist.ChapterAdapter;
import com.fenvilin.player.strongclasslib.custom.chaplist.ChapterItem;
import com.fenvilin.player.strongclasslib.custom.chaplist.SectionAdapter;
import com.fenvilin.player.strongclasslib.custom.chaplist.SmoothScrollLayoutManager;
import com.fenvilin.player.strongclasslib.custom.chaptersectionlist.ChapterSectionListScrollView;
import com.fenvilin.player.strongclasslib.db.dao.CourseChapterDao;
import com.fenvilin.player.strongclasslib.db.dao.CourseDetailDao;
import com.fenvilin.player.strongclasslib.db.dao.StudyRecordDao;
import com.fenvilin.player.strongclasslib.db.dao.StudyStatusDao;
import com.fenvilin.player.strongclasslib.db.entity.StudyRecord;
import com.fenvilin.player.strongclasslib.db.entity.StudyRecordItem;
import com.fenvilin.player.strongclasslib.net.CourseRequester;
import com.fenvilin.player.strongclasslib.net.HttpResultCallback;
import com.fenvilin.player.strongclasslib.player.cache.PlayerCacheManager;
import com.fenvilin.player.strongclasslib.player.core.BasePlayerView;
import com.fenvilin.player.strongclasslib.player.core.CmakePlayerView;
import com.fenvilin.player.strongclasslib.player.core.CmakeVideoPlayerView;
import com.fenvilin.player.strongclasslib.player.event.PlayerEvent;
import com.fenvilin.player.strongclasslib.player.flag.PlayerFlags;
import com.fenvilin.player.strongclasslib.util.LogUtil;
import com.fenvilin.player.strongclasslib.util.NetworkUtil;
import com.fenvilin.player.strongclasslib.util.PlayKeyUtil;
import com.fenvilin.player.strongclasslib.util.PlayerStateUtil;
import com.fenvilin.player.strongclasslib.util.PrefUtils;
import com.fenvilin.player.strongclasslib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the course data manager callbacks, the adapter item listeners and the comment dialog
 * listener, so initViews registers this activity with each of them and it receives their calls
 * directly.
 */
public class LekeCmakePlayerActivity extends BasePlayerActivity
        implements CourseDataManager.ChapterSectionCallback, CourseDataManager.CourseDataListener,
        ChapterAdapter.ChapterItemListener, SectionAdapter.SectionItemListener, CommentDialogFragment.CommentListener {
    private static final String logTag = LekeCmakePlayerActivity.class.getSimpleName();
    private RecyclerView sectionsRecycler;
    private RecyclerView chapterDescRecycler;
    private TextView chapterNoText;
    private TextView chapterNoTitleText;
    private BasePlayerView playerView;
    private RelativeLayout playerContainer;
    private FrameLayout chapterListBg;
    private FrameLayout closeChapterListBg;
    private TextView gradeText;
    private TextView courseNameText;
    private LinearLayout resumeStudyLayout;
    private LinearLayout chapterFolderLayout;
    private LinearLayout chapterFolderConLayout;
    private LinearLayout cacheEntryLayout;
    private LinearLayout openChapterListLayout;
    private RelativeLayout loadingContainer;
    private TextView closeButton;
    private TextView forbidRepeatText;
    private TextView preparationText;
    private ProgressBar loadingProgress;
    private AbsoluteLayoutExpand playTopLayer;
    private ChapterSectionListScrollView chapterListView;
    private TextView startStudyText;
    private TextView latestCourseText;
    private RelativeLayout studyStatusLayout;
    private CourseInteractionTableView discussNoteView;
    private ChapterAdapter chapterAdapter;
    private SectionAdapter sectionAdapter;

    /**
     * Course detail for courseId. courseCallback sets it on a successful parse, loadCourseModel
     * sets it from the database, and a failed request sets it to null, so several handlers check
     * it for null before use.
     */
    private CourseDetail mCourseModel;
    /**
     * Chapters read from the database by the worker thread in loadChapterGroups and consumed by
     * the recentStudyMsg branch of messageHandler; onDestroy clears it.
     */
    private ArrayList<CourseChapter> chapterList;
    private View footerView;

    /**
     * Message codes for messageHandler. courseLoadedMsg loads the course from the database after a
     * failed request, and chapterListMsg carries freshly parsed chapters in msg.obj; both must
     * differ from each other and from recentStudyMsg.
     */
    private final int courseLoadedMsg = 12345;
    private final int chapterListMsg = 54321;
    /**
     * Windowed player size in pixels, computed in readIntentData. It also bounds the touch area in
     * isTouchOnPlayer and sets the chapter list width.
     */
    private int playerHeight = 0;
    private int playerWidth = 0;
    /**
     * gcId of the chapter the user is in. findLastStudiedSection and onChapterSelected set it, and
     * the adapter-driven playSection uses it to build the play key.
     */
    private long currentChapterGroupId = 0;
    /**
     * Starts true and is cleared when no saved section id exists in preferences
     * (findLastStudiedSection, recentStudyMsg). While it is true, findLastStudiedSection looks up
     * the saved section instead of the first playable one, and onResumeStudyClick may go on
     * without a selected section.
     */
    private boolean firstPlay = true;
    /**
     * Section last passed to selectSection; onResumeStudyClick plays it, and the result of
     * findLastStudiedSection ends up here.
     */
    private CourseWare currentCourseWare = null;
    /**
     * Largest CourseProgressEvent timestamp handled so far. It starts at 0, and events that are
     * not newer are ignored.
     */
    private long maxEventStamp;
    /**
     * Built once by initAnimators. The two allowed flags below are false while the matching slide
     * animation runs, so a tap during an animation does not start another one.
     */
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator slideOutAnimator;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private boolean chapterListOpenAllowed = true;
    private boolean chapterListCloseAllowed = true;
    private TextView expireDate;
    private String expireDateStr;
    private String courseNameStr;
    /**
     * One inner list per non-null chapter, in chapter order, each holding that chapter's section
     * items, so index i is chapter number i+1. setupChapterList rebuilds it, and the selection,
     * status and progress handlers read it.
     */
    private List<List<ChapterItem>> chapterItems = new ArrayList<>();
    /**
     * 1-based number of the chapter shown in the section strip; -1 until setupChapterList or a
     * selection sets it.
     */
    private int currentChapterNo = -1;
    /**
     * Gates the open-list, close-list and cache-page taps. readIntentData resets it, and it is set
     * once course or chapter data is available.
     */
    private boolean dataLoaded;

    private Map<Long, ChapterItem> chapterItemMap = new HashMap<>();

    /**
     * Callbacks from the slide-in chapter list view.
     */
    private ChapterListener chapterListListener = new ChapterListener() {
        @Override
        public void playSection(int chapNo, CourseWare courseWare, CourseDetail mCourseModel, Long chapterId, Boolean isStdComplete, String playKey, boolean isLastStudySection) {
            // Ignores a null section or the one the player already holds, so tapping the playing
            // section neither closes the list nor reloads the player.
            if (courseWare == null || (courseWare != null && playerView != null && courseWare.cwId.equals(playerView.getCwId()))) {
                return;
            }
            // The list slides out only when no slide-out is already running; playback still starts
            // either way.
            if (chapterListCloseAllowed) {
                closeChapterListBg.setVisibility(View.GONE);
                try {
                    if (slideOutAnimator != null) {
                        slideOutAnimator.start();
                    }
                    if (fadeOutAnimator != null) {
                        fadeOutAnimator.start();
                    }
                } catch (Exception e) {
                    LogUtil.error("动画失败");
                }
            }
            // Delegates to the private playSection with the chapter number supplied by the list
            // view.
            LekeCmakePlayerActivity.this.playSection(chapNo, courseWare, mCourseModel, chapterId, isStdComplete, playKey, isLastStudySection);
        }

        @Override
        public void playSection(CourseWare courseWare, CourseDetail mCourseModel, Long chapterId,
                                Boolean isStdComplete, String playKey, boolean isLastStudySection) {

        }

        @Override
        public void showCommentDialog() {
            LekeCmakePlayerActivity.this.showCommentDialog();
        }
    };
    /**
     * Player callbacks. A state arrives as a complete flag word and replaces
     * PlayerGlobals.playerFlags.
     */
    private BasePlayerView.PlayerListener playerListener = new BasePlayerView.PlayerListener() {
        @Override
        public void onStateChange(int state) {
            // A state change after finish() is dropped, so no layout work runs on a closing
            // activity.
            if(!isFinishing()){
                PlayerGlobals.playerFlags = state;
                // Bit 8 is forced on after each replacement, as readIntentData also does, so a
                // state from the player never leaves it cleared.
                PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 8, true);
                // updatePlayerLayout reads bit 2 to choose between full-screen and windowed size,
                // so it must run after the new flags are stored.
                updatePlayerLayout();
                if (playerView!=null){
                    playerView.refreshView();
                }
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onBackPressed() {
            // When bit 2 (the full-screen bit in updatePlayerLayout) is set and bits 4 and 256 are
            // clear, back only clears bit 2 and lays out again through onStateChange. In every
            // other case the activity finishes, which also sets the result extras.
            if (!PlayerFlags.hasFlag(PlayerGlobals.playerFlags, 4)
                    && !PlayerFlags.hasFlag(PlayerGlobals.playerFlags, 256)
                    && PlayerFlags.hasFlag(PlayerGlobals.playerFlags, 2)) {
                onStateChange(PlayerFlags.setFlag(PlayerGlobals.playerFlags, 2, false));
            } else {
                finish();
            }
        }
    };

    /**
     * Opens the comment dialog for this course on the platform fragment manager, with this
     * activity as its CommentListener.
     */
    private void showCommentDialog() {
        CommentDialogFragment dialog = CommentDialogFragment.newInstance(courseId);
        dialog.setListener(this);
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. Chapters
     * and study records are read again from the database so the decision uses persisted state.
     * studyStatusMap maps cwId to the recorded status, and a status of 3 is taken as complete.
     */
    public void onEventMainThread(PlayerEvent playerEvent) {
        if (playerEvent != null) {
            ArrayList<CourseChapter> chapters = CourseChapterDao.getChapters(courseId, UserSession.getUserId());
            StudyRecord studyRecord = StudyRecordDao.getStudyRecord(courseId, UserSession.getUserId());
            Map<Long, Integer> studyStatusMap = new HashMap<>();
            if (studyRecord != null) {
                for (StudyRecordItem studyRecordItem : studyRecord.items) {
                    studyStatusMap.put(studyRecordItem.courseWare.cwId, studyRecordItem.status);
                }
            }
            // Type 0 replays the current section: it finds the entry whose cwId matches
            // getCurrentCwId and whose studyStatus is not 0, then plays it with its 1-based
            // chapter number.
            if (playerEvent.type == 0) {
                // 开始播放
                int chapNo = 0;
                for (CourseChapter chapter : chapters) {
                    chapNo++;
                    for (CourseWare courseWare : chapter.cwList) {
                        if (courseWare.cwId == getCurrentCwId() && courseWare != null && courseWare.studyStatus != 0) {
                            boolean isComplete = studyStatusMap.containsKey(courseWare.cwId)
                                    && studyStatusMap.get(courseWare.cwId) == 3;
                            playSection(chapNo, courseWare, mCourseModel, chapter.gcId,
                                    isComplete, PlayKeyUtil.getPlayKey(courseId, chapter.gcId, courseWare.cwId),
                                    courseWare.studyStatus == 3);
                            return;
                        }
                    }
                }
            } else {
                // 连播下一课
                boolean isBreak = false;
                // Any other type advances. isBreak is raised on the current section and carries
                // into the next chapter, so only the entry right after it is examined. Example:
                // with chapters A=[1,2] and B=[3] and section 2 current, section 3 plays if its
                // studyStatus is non-zero or its preparation is 1; otherwise isBreak drops and
                // nothing plays.
                int chapNo = 0;
                for (CourseChapter chapter : chapters) {
                    chapNo++;
                    int sectionIndex = -1;
                    for (CourseWare courseWare : chapter.cwList) {
                        sectionIndex++;
                        if (isBreak) {
                            if (courseWare != null && (courseWare.studyStatus != 0 || courseWare.preparation == 1)) {
                                // Progress is reported for the section getCurrentCwId still
                                // returns, before playSection switches to the next one.
                                CourseDataManager.getInstance().reportStudyProgress(getCurrentCwId(), courseWare.studyStatus, 2);
                                chapterNoText.setText(String.format(Locale.CHINESE, "第%d章", chapNo));
                                boolean isComplete = studyStatusMap.containsKey(courseWare.cwId)
                                        && studyStatusMap.get(courseWare.cwId) == 3;
                                playSection(chapNo, courseWare, mCourseModel, chapter.gcId,
                                        isComplete, PlayKeyUtil.getPlayKey(courseId, chapter.gcId, courseWare.cwId), courseWare.studyStatus == 3);
                                return;
                            }
                            isBreak = false;
                        }
                        if (courseWare.cwId == getCurrentCwId()) {
                            isBreak = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds every view, wires click listeners and adapters, registers with CourseDataManager and
     * EventBus, then builds the animators.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.leke_cmake_player_view);
        playTopLayer = (AbsoluteLayoutExpand) findViewById(R.id.play_top_layer);
        playerContainer = (RelativeLayout) findViewById(R.id.player_con);
        resumeStudyLayout = (LinearLayout) findViewById(R.id.ll_resume_sty);
        discussNoteView = (CourseInteractionTableView) findViewById(R.id.player_course_interaction_table_view);
        loadingContainer = (RelativeLayout) findViewById(R.id.player_loading_con);
        closeButton = (TextView) findViewById(R.id.btn_close_activity);
        loadingProgress = (ProgressBar) findViewById(R.id.player_loading_pro);
        forbidRepeatText = (TextView) findViewById(R.id.player_forbid_repleat_play_info);
        preparationText = (TextView) findViewById(R.id.player_preparation_tv);

        startStudyText = (TextView) findViewById(R.id.tv_start_study);
        latestCourseText = (TextView) findViewById(R.id.tv_latest_course);
        studyStatusLayout = (RelativeLayout) findViewById(R.id.rl_study_status);

        expireDate = (TextView) findViewById(R.id.tv_player_expire_date);
        gradeText = (TextView) findViewById(R.id.tv_player_suitable_grade);
        courseNameText = (TextView) findViewById(R.id.tv_player_course_name);
        openChapterListLayout = (LinearLayout) findViewById(R.id.ll_open_chapter_section_list);
        openChapterListLayout.setOnClickListener(this);
        chapterListBg = (FrameLayout) findViewById(R.id.fl_chapter_section_list_bg);
        closeChapterListBg = (FrameLayout) findViewById(R.id.fl_close_chapter_section_list);
        closeChapterListBg.setOnClickListener(this);
        chapterListView = (ChapterSectionListScrollView) findViewById(R.id.csl_chapter_section_list);
        chapterListView.setListener(chapterListListener);
        chapterDescRecycler = (RecyclerView) findViewById(R.id.rv_list_of_chapter_descrip);
        sectionsRecycler = (RecyclerView) findViewById(R.id.rv_one_chapter_sections);
        chapterNoTitleText = (TextView) findViewById(R.id.txt_player_chapter_section_list_chap_no);
        chapterFolderLayout = (LinearLayout) findViewById(R.id.ll_player_chap_folder);
        chapterFolderLayout.setOnClickListener(this);
        // Both strips scroll horizontally and share one divider decoration.
        chapterDescRecycler.setLayoutManager(new SmoothScrollLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        sectionsRecycler.setLayoutManager(new SmoothScrollLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.leke_white_divider_view));
        sectionsRecycler.addItemDecoration(dividerItemDecoration);
        chapterDescRecycler.addItemDecoration(dividerItemDecoration);

        // Inflated with sectionsRecycler only to resolve layout params; attachToRoot is false, so
        // the view is not added to the strip.
        footerView = LayoutInflater.from(this).inflate(R.layout.leke_layout_chapter_sections_footer, sectionsRecycler, false);

        chapterFolderConLayout = (LinearLayout) findViewById(R.id.ll_player_chap_folder_con);
        // Looked up with the same id as chapterNoTitleText, so both fields refer to one view.
        chapterNoText = (TextView) findViewById(R.id.txt_player_chapter_section_list_chap_no);

        cacheEntryLayout = (LinearLayout) findViewById(R.id.ll_open_activity_leke_cache_page);
        cacheEntryLayout.setOnClickListener(this);

        playTopLayer.setChildrenEnable(false);

        closeButton.setOnClickListener(this);
        studyStatusLayout.setOnClickListener(this);
        // The resume-study row stays disabled until chapter data exists; readIntentData and
        // messageHandler enable it.
        studyStatusLayout.setEnabled(false);
        discussNoteView.setListener(this);

        chapterAdapter = new ChapterAdapter(this);
        chapterAdapter.setListener(this);
        sectionAdapter = new SectionAdapter(this);
        sectionAdapter.setListener(this);

        sectionsRecycler.setAdapter(sectionAdapter);
        chapterDescRecycler.setAdapter(chapterAdapter);

        // Each cast picks which listener role the call registers; onDestroy clears both through
        // clearListeners.
        CourseDataManager.getInstance().registerListener((CourseDataManager.CourseDataListener) this);
        CourseDataManager.getInstance().registerListener((CourseDataManager.ChapterSectionCallback) this);
        // The isRegistered guard matters because initViews, registerBus and onResume all register,
        // and EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initAnimators();
    }

    /**
     * The slide animators move chapterListView along X between the list's width (screenWidth -
     * playerWidth) and 0. ofFloat captures these numbers when it runs, so they reflect playerWidth
     * at that moment. Example: a 1920 screen and a 1280 player give a slide from 640 to 0.
     */
    private void initAnimators() {
        slideInAnimator = ObjectAnimator.ofFloat(chapterListView,
                "translationX", PlayerGlobals.screenWidth - playerWidth, 0);
        slideInAnimator.setDuration(500);
        slideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                chapterListOpenAllowed = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                chapterListOpenAllowed = false;
            }
        });
        slideOutAnimator = ObjectAnimator.ofFloat(chapterListView,
                "translationX", PlayerGlobals.screenWidth - playerWidth);
        slideOutAnimator.setDuration(500);
        slideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                chapterListCloseAllowed = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                chapterListCloseAllowed = false;
            }
        });

        // The background fades in with no listener; the fade-out sets it to GONE when done, so it
        // leaves the layout once transparent.
        fadeInAnimator = ObjectAnimator.ofFloat(chapterListBg,
                "alpha", 0, 1);
        fadeInAnimator.setDuration(500);

        fadeOutAnimator = ObjectAnimator.ofFloat(chapterListBg, "alpha", 1, 0);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                chapterListBg.setVisibility(View.GONE);
            }
        });
        fadeOutAnimator.setDuration(500);
    }

    @Override
    protected void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reads the course id, expiry text and name from the launching intent, sizes the player,
     * resets the shared flags, then loads the course from the network or the database.
     */
    @Override
    protected void readIntentData() {
        super.readIntentData();
        dataLoaded = false;
        Intent intent = getIntent();
        if (intent.hasExtra("courseid")) {
            courseId = intent.getLongExtra("courseid", 0);
        }
        if (intent.hasExtra("expire_date")) {
            expireDateStr = intent.getStringExtra("expire_date");
            if (!TextUtils.isEmpty(expireDateStr)) {
                expireDate.setText("课程有效时间：" + expireDateStr);
            }
        }
        if (intent.hasExtra("course_name")) {
            courseNameStr = intent.getStringExtra("course_name");
            if (courseNameStr != null) {
                courseNameText.setText(courseNameStr);
            }
        }
        // A data URI's courseId query value overrides the extra. A missing or non-numeric value
        // throws inside the try and leaves courseId as it was.
        Uri uri = intent.getData();
        if (uri != null) {
            String valueStr = uri.getQueryParameter("courseId");
            try {
                courseId = Long.parseLong(valueStr);
            } catch (Exception e) {

            }
        }
        // The player starts at 3/4 of the screen height by 2/3 of its width, then one side shrinks
        // to an 852:511 ratio (1.6673189 is 852/511). Example: 1920x1080 gives 1280x810, ratio
        // 1.58, so the height becomes 1280/852*511 = 767; 2400x1080 gives 1600x810, ratio 1.98, so
        // the width becomes 810/511*852 = 1350.
        playerHeight = (int) (PlayerGlobals.screenHeight * 1.0f * 3 / 4);
        playerWidth = (int) (PlayerGlobals.screenWidth * 1.0f * 2 / 3);
        float rate = playerWidth * 1.0f / playerHeight;
        if (rate > 1.6673189f) {
            playerWidth = (int) (playerHeight / 511f * 852f);
        } else {
            playerHeight = (int) (playerWidth / 852f * 511f);
        }
        // Flags are reset on every launch because PlayerGlobals is shared: bits 8 and 32 on and
        // bits 2, 4 and 256 off, so the player opens windowed.
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 8, true);
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 32, true);
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 2, false);
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 4, false);
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 256, false);
        chapterListView.setCourseId(courseId);
        // Online, courseCallback delivers the result later through messageHandler. Offline, the
        // course and chapters come straight from the database here.
        if (NetworkUtil.isNetworkAvailable(this)) {
            CourseRequester.getInstance().requestCourseDetail(courseId, courseCallback);
        } else {
            loadCourseModel();
            if (mCourseModel != null) {
                if (!TextUtils.isEmpty(mCourseModel.gradeName)) {
                    gradeText.setText("适合年级：" + mCourseModel.gradeName);
                }
                ArrayList<CourseChapter> chapterList = CourseChapterDao.getChapters(courseId, UserSession.getUserId());
                chapterListView.setStuCid(mCourseModel.stuCid);
                // Picks the section to resume before the chapter strip is built. selectSection
                // only switches the discussion view and does not create a player.
                CourseWare _cw = findLastStudiedSection(chapterList);
                selectSection(_cw);
                if (chapterList != null && chapterList.size() > 0) {
                    chapterListView.setChapterData(chapterList);
                    setupChapterList(chapterList);
                    studyStatusLayout.setEnabled(true);
                } else {
                    ToastUtil.show(this, R.string.get_data_failed);
                }

            } else {
                ToastUtil.show(this, R.string.network_failed);
            }
        }
        // Always starts the background read that later fills the resume-study label.
        loadChapterGroups(recentStudyMsg);
        PlayerGlobals.courseId = courseId;
        updatePlayerLayout();
        updateChapterListLayout();
    }

    /**
     * Saves mChapters, then rebuilds chapterItems from them. Each section's completion and status
     * come from the study record, and the section whose id playSection saved is marked selected.
     * It then shows the strip for the saved chapter number, or the first chapter when none was
     * saved.
     */
    private void setupChapterList(ArrayList<CourseChapter> mChapters) {
        CourseChapterDao.saveChapters(mChapters, courseId, UserSession.getUserId());
        // Keys are built from the user id and the course id; the chapter number key appends chapNo
        // to the course id, which matches what playSection writes.
        long cwId = PrefUtils.getLong(PrefUtils.buildKey(new String[]{"" + UserSession.getUserId(), "" + courseId}), -1L);
        currentChapterNo = PrefUtils.getInt(PrefUtils.buildKey(new String[]{"" + UserSession.getUserId(), courseId + "chapNo"}), -1);
        StudyRecord studyRecord = StudyRecordDao.getStudyRecord(courseId, UserSession.getUserId());
        Map<Long, StudyRecordItem> recordMap = new HashMap<>();
        if (studyRecord != null) {
            for (StudyRecordItem recordItem : studyRecord.items) {
                recordMap.put(recordItem.courseWare.cwId, recordItem);
            }
        }
        List<String> mChapterData = new ArrayList<>();
        chapterItems.clear();
        // Index of the selected section within its chapter; the last match wins, and the index is
        // used only to scroll.
        int sectionIndex = -1;
        for (CourseChapter chapter : mChapters) {
            // Null chapters are skipped without adding an inner list, so every later chapter moves
            // down one index.
            if (chapter == null || chapter.cwList == null) {
                continue;
            }
            List<ChapterItem> chapterItemList = new ArrayList<>();

            for (int j = 0; j < chapter.cwList.size(); j++) {
                CourseWare courseWare = chapter.cwList.get(j);
                if (courseWare == null) {
                    continue;
                }
                ChapterItem chapterItem = new ChapterItem();
                // Section numbers are 1-based positions in cwList, and they count the null entries
                // that are skipped.
                chapterItem.sectionNo = j + 1;
                chapterItem.chapterId = chapter.gcId;
                chapterItem.courseId = courseId;
                chapterItem.courseWare = courseWare;
                // A section with no record counts as status 0 and not complete; status 3 counts as
                // complete.
                if (recordMap.containsKey(courseWare.cwId)) {
                    chapterItem.isStudyComplete = recordMap.get(courseWare.cwId).status == 3;
                } else {
                    chapterItem.isStudyComplete = false;
                }
                if (recordMap.containsKey(courseWare.cwId)) {
                    chapterItem.studyStatus = recordMap.get(courseWare.cwId).status;
                } else {
                    chapterItem.studyStatus = 0;
                }
                if (courseWare.cwId.equals(cwId)) {
                    chapterItem.isSelected = true;
                    sectionIndex = j;
                } else {
                    chapterItem.isSelected = false;
                }
                chapterItemList.add(chapterItem);
            }
            chapterItems.add(chapterItemList);
            if (chapter.gcName != null) {
                mChapterData.add(chapter.gcName);
            } else {
                mChapterData.add("");
            }
        }
        chapterDescRecycler.setVisibility(View.GONE);
        sectionsRecycler.setVisibility(View.VISIBLE);
        chapterFolderConLayout.setVisibility(View.VISIBLE);
        if (chapterItems != null && chapterItems.size() > 0) {
            chapterAdapter.setData(mChapterData, courseId, currentChapterNo);
        }
        // With no saved chapter number, the first chapter is shown and becomes current.
        if (currentChapterNo <= 0) {
            if (chapterItems == null || chapterItems.size() < 0) {
                return;
            }
            List<ChapterItem> sectionItems = chapterItems.get(0);
            sectionAdapter.setData(sectionItems, courseId, 1);
            chapterNoText.setText(String.format(Locale.CHINESE, "第%d章", 1));
            currentChapterNo = 1;
        } else {
            chapterNoText.setText(String.format(Locale.CHINESE, "第%d章", currentChapterNo));
            // A saved chapter number outside 1..chapterItems.size() only updates the label; the
            // strip keeps its old data.
            if (chapterItems.size() > 0 && currentChapterNo - 1 >= 0 && currentChapterNo - 1 < chapterItems.size()) {
                List<ChapterItem> sectionItems = chapterItems.get(currentChapterNo - 1);
                sectionAdapter.setData(sectionItems, courseId, currentChapterNo);
                // Chapter 1 is already at the start, so only later chapters are scrolled to.
                if (currentChapterNo > 1) {
                    ((SmoothScrollLayoutManager) chapterDescRecycler.getLayoutManager())
                            .scrollToPositionWithOffset(currentChapterNo - 1, 0);
                }
                if (sectionIndex >= 0) {
                    ((SmoothScrollLayoutManager) sectionsRecycler.getLayoutManager()).scrollToPositionWithOffset(sectionIndex, 0);
                }
            }
        }

    }

    /**
     * Reads the course detail for courseId and the current user from the database, and marks data
     * as loaded even when the result is null.
     */
    private void loadCourseModel() {
        mCourseModel = CourseDetailDao.getCourseDetail(courseId, UserSession.getUserId());
        dataLoaded = true;
    }

    /**
     * Returns the section to resume and sets currentChapterGroupId as a side effect. With a saved
     * section id (firstPlay still true) it returns the last entry whose cwId matches and whose
     * studyStatus is non-zero. Without one it returns the first entry whose preparation is not 1
     * and whose studyStatus is non-zero. It returns null if nothing qualifies.
     */
    private CourseWare findLastStudiedSection(List<CourseChapter> chapterList) {
        CourseWare currentCourseWare = null;
        boolean findRecent = false;
        long cwId = PrefUtils.getLong(PrefUtils.buildKey(new String[]{"" + UserSession.getUserId(), "" + courseId}), -1L);
        if (cwId == -1) {
            firstPlay = false;
        }
        if (firstPlay) {
            findRecent = true;
        }
        if (findRecent) {// 查找上次播放的
            for (int i = 0; i < chapterList.size(); i++) {
                CourseChapter chapter = chapterList.get(i);
                long currentChapterId = chapter.gcId;
                for (int j = 0; j < chapter.cwList.size(); j++) {
                    if (chapter.cwList.get(j).studyStatus != 0 && chapter.cwList.get(j).cwId == cwId) {
                        currentChapterGroupId = currentChapterId;
                        currentCourseWare = chapter.cwList.get(j);
                    }
                }
            }
        } else {
            // 首次播放
            for (int i = 0; i < chapterList.size(); i++) {
                CourseChapter chapter = chapterList.get(i);
                long currentChapterId = chapter.gcId;
                // Once a section is found, the outer scan stops at the start of the next chapter,
                // but only if currentChapterGroupId is non-zero.
                if (currentCourseWare != null && currentChapterGroupId != 0) {
                    break;
                }
                for (int j = 0; j < chapter.cwList.size(); j++) {
                    if (chapter.cwList.get(j).preparation != 1 && chapter.cwList.get(j).studyStatus != 0) {
                        currentCourseWare = chapter.cwList.get(j);
                        currentChapterGroupId = chapter.gcId;
                        break;
                    }
                }
            }
        }
        return currentCourseWare;
    }

    /**
     * Reads the chapters on a new thread so the database query stays off the UI thread. It then
     * posts msgWhat to messageHandler, which handles it on the main thread with chapterList
     * already assigned.
     */
    private void loadChapterGroups(final int msgWhat) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                chapterList = CourseChapterDao.getChapters(courseId, UserSession.getUserId());
                Message msg = new Message();
                msg.what = msgWhat;
                messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Plays currentCourseWare for the resume-study row. Before playback, a section whose
     * studyStatus is 1 is raised to 2 in memory, in the list view and in the database.
     */
    private void onResumeStudyClick() {
        StudyRecord studyRecord = StudyRecordDao.getStudyRecord(courseId, UserSession.getUserId());
        // Goes on only when a saved section exists or a section is selected.
        if (!(firstPlay || currentCourseWare != null)) {
            ToastUtil.show(this, R.string.no_learning_section);
            return;
        }
        Map<Long, Integer> studyStatusMap = new HashMap<>();
        if (studyRecord != null) {
            for (StudyRecordItem recordItem : studyRecord.items) {
                studyStatusMap.put(recordItem.courseWare.cwId, recordItem.status);
            }
        }
        int selectedChapterNo = -1;
        int studyStatus2 = 0;
        if (currentCourseWare != null) {
            studyStatus2 = studyStatusMap.containsKey(currentCourseWare.cwId) ? studyStatusMap.get(currentCourseWare.cwId) : 0;
            if (currentCourseWare.studyStatus == 1) {
                currentCourseWare.studyStatus = 2;

                if (chapterListView != null) {
                    chapterListView.updateStudyStatus(currentCourseWare.cwId, 2);
                }
                StudyStatusDao.updateStudyStatus(2, currentCourseWare.cwId, UserSession.getUserId());
            }
        }
        // Playback goes on only when there is no player or the player already holds this section,
        // and when a course model and a non-zero section id exist.
        if (playerView != null && currentCourseWare != null && !currentCourseWare.cwId.equals(playerView.getCwId())) {
            return;
        } else if (currentCourseWare == null || mCourseModel == null || currentCourseWare.cwId == 0) {
            return;
        }
        long mChapterId = -1;
        boolean findChapterNo = false;
        // The chapter number and gcId come from chapterItems; if the section is not there, both
        // stay -1.
        for (int i = 0; i < chapterItems.size() && !findChapterNo; i++) {
            List<ChapterItem> itemList = chapterItems.get(i);
            for (int j = 0; j < itemList.size(); j++) {
                if (itemList.get(j).courseWare.cwId.equals(currentCourseWare.cwId)) {
                    selectedChapterNo = i + 1;
                    mChapterId = itemList.get(j).chapterId;
                    findChapterNo = true;
                    break;
                }
            }
        }
        playSection(selectedChapterNo, currentCourseWare, mCourseModel, mChapterId, (studyStatus2 == 3),
                PlayKeyUtil.getPlayKey(courseId, mChapterId, currentCourseWare.cwId), currentCourseWare.studyStatus == 3);
    }

    /**
     * Full-screen mode (bit 2) claims every touch. Otherwise only touches inside the top-left
     * playerWidth by playerHeight box count; for example, x=1300 falls outside a 1280-wide player.
     */
    @Override
    protected boolean isTouchOnPlayer(MotionEvent event) {
        boolean isTouched = false;
        if (!isFinishing()) {
            if (PlayerFlags.hasFlag(PlayerGlobals.playerFlags, 2)) {
                isTouched = true;
            } else if (event != null && event.getX() <= playerWidth && event.getY() <= playerHeight) {
                isTouched = true;
            }
        }
        return isTouched;
    }

    @Override
    public ChapterSectionListScrollView getChapterSectionListView() {
        return chapterListView;
    }

    @Override
    public DetailSectionTableView getDetailSectionView() {
        return null;
    }

    /**
     * chapterIndex and sectionIndex are 0-based. The section strip is refreshed only when
     * chapterIndex is the chapter on display, since currentChapterNo is 1-based.
     */
    @Override
    public void updateSectionStatus(int chapterIndex, int sectionIndex, int studyStatus) {
        if (chapterItems.size() > 0 && chapterIndex <= chapterItems.size() - 1
                && sectionIndex <= chapterItems.get(chapterIndex).size() - 1) {
            chapterItems.get(chapterIndex).get(sectionIndex).courseWare.studyStatus = studyStatus;
            if (currentChapterNo == chapterIndex + 1 && currentChapterNo >= 0 && currentChapterNo <= chapterItems.size()) {
                sectionAdapter.setData(chapterItems.get(chapterIndex), courseId, chapterIndex + 1);
            }
        }
    }

    @Override
    public BasePlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Stores the count in the in-memory model every time, and writes it to the database only when
     * updatePlayerView is true.
     */
    @Override
    public void updateDoneCount(int selectedChapter, boolean updatePlayerView) {
        if (mCourseModel != null) {
            mCourseModel.doneCount = selectedChapter;
            if (updatePlayerView) {
                if (mCourseModel != null) {
                    CourseDetailDao.updateDoneCount(mCourseModel.courseId, UserSession.getUserId(), selectedChapter);
                }
            }
        }

    }

    /**
     * Non-empty chapter data feeds the list view and rebuilds chapterItems; the cache and list
     * entries become clickable either way.
     */
    @Override
    public void onChapterDataLoaded(ArrayList<CourseChapter> chapterData) {
        if (chapterListView != null && chapterData != null && chapterData.size() > 0) {
            chapterListView.setChapterData(chapterData);
            setupChapterList(chapterData);
            dataLoaded = true;
        }
        cacheEntryLayout.setClickable(true);
        openChapterListLayout.setClickable(true);
    }

    @Override
    public void onEmptyCallback() {

    }

    @Override
    protected int getWebContainerId() {
        return R.id.discuss_note_web_con;
    }

    /**
     * Runs the discussion page's reloadList script through a javascript: URL.
     */
    @Override
    public void reloadDiscussList() {
        discussNoteView.loadUrl("javascript:reloadList()");
    }

    /**
     * Posts the stopAudio script to the view's queue. The null check is repeated inside because
     * onDestroy may clear the field before the runnable runs.
     */
    @Override
    public void stopWebViewAudio() {
        if (discussNoteView == null) {
            Log.i(logTag, "stopWebViewAudio: mDiscussNoteView == null");
        } else {
            discussNoteView.post(new Runnable() {
                @Override
                public void run() {
                    if (discussNoteView == null) {
                        Log.i(logTag, "stopWebViewAudio: mDiscussNoteView == null");
                    } else {
                        discussNoteView.loadUrl("javascript:stopAudio()");
                    }
                }
            });
        }
    }

    /**
     * Undoes the setup from initViews: it leaves EventBus and CourseDataManager, releases the list
     * view, detaches and destroys the discussion view, and cancels the slide animators.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy: ");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        CourseDataManager.getInstance().clearListeners();
        chapterList = null;
        playerView = null;
        if (chapterListView != null) {
            chapterListView.release();
            chapterListView = null;
        }
        if (discussNoteView != null) {
            ViewGroup parent = (ViewGroup) discussNoteView.getParent();
            if (parent != null) {
                parent.removeView(discussNoteView);
                Log.i(logTag, "onDestroy: remove mDiscussNoteView");
            }
            discussNoteView.destroy();
            discussNoteView = null;
            Log.i(logTag, "onDestroy: set mDiscussNoteView = null");
        }

        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        if (footerView != null) {
            footerView = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(logTag, "onCreate: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(logTag, "onPause: ");
    }


    /**
     * Registers with EventBus again if needed; the guard stops it from repeating the registration
     * made in initViews.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: ");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sizes the player container from bit 2. Full screen uses -1 (MATCH_PARENT) for both sides and
     * reports the screen width to playerWidthListener; windowed mode uses playerWidth by
     * playerHeight. The discussion view is hidden in full screen.
     */
    private void updatePlayerLayout() {
        if (playerContainer != null && !isFinishing()) {
            boolean isFullScreenMode = PlayerFlags.hasFlag(PlayerGlobals.playerFlags,
                    2);
            ViewGroup.LayoutParams layoutParams = playerContainer
                    .getLayoutParams();
            if (isFullScreenMode) {
                layoutParams.height = -1;
                layoutParams.width = -1;
                if (playerWidthListener != null) {
                    playerWidthListener.onPlayerWidthChanged(PlayerGlobals.screenWidth);
                }
            } else {
                layoutParams.height = playerHeight;
                layoutParams.width = playerWidth;
                if (playerWidthListener != null) {
                    playerWidthListener.onPlayerWidthChanged(playerWidth);
                }
            }
            discussNoteView.setVisibility(isFullScreenMode ? View.GONE
                    : View.VISIBLE);
            playerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * The chapter list fills the height and the width left beside the player, for example 1920 -
     * 1280 = 640.
     */
    private void updateChapterListLayout() {
        ViewGroup.LayoutParams layoutParams = chapterListView.getLayoutParams();
        layoutParams.height = -1;
        layoutParams.width = PlayerGlobals.screenWidth - playerWidth;
        chapterListView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Message code for the resume-study label, posted by loadChapterGroups.
     */
    private final int recentStudyMsg = 1;
    /**
     * Created with the activity on the main thread, so each message is handled there; messages
     * that arrive after finish() are dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case recentStudyMsg:
                    // Reads the section id saved by playSection. If none was saved, the label
                    // shows the start-study string and firstPlay is cleared.
                    long id = PrefUtils.getLong(PrefUtils.buildKey(new String[]{"" + UserSession.getUserId(), "" + courseId}), -1L);
                    if (id == -1) {
                        startStudyText.setText(R.string.start_study);
                        firstPlay = false;
                        break;
                    }
                    // positionSection is the 1-based position, within its chapter, of the last
                    // section matching the saved id; the third section of chapter 2 gives 3.
                    int positionSection = 0;
                    CourseWare recentStudySection = null;
                    for (int i = 0; i < chapterList.size(); i++) {
                        CourseChapter chapter = chapterList.get(i);
                        for (int j = 0; j < chapter.cwList.size(); j++) {
                            if (chapter.cwList.get(j).cwId == id) {
                                recentStudySection = chapter.cwList.get(j);
                                positionSection = j + 1;
                            }
                        }
                    }
                    if (recentStudySection != null) {
                        latestCourseText.setText(getResources().getString(R.string.recent_study_to)
                                + positionSection + getResources().getString(R.string.section)
                                + getResources().getString(R.string.space) + recentStudySection.cwName);
                    }
                    startStudyText.setText(R.string.resume_study);
                    break;
                // Fallback after a failed request or parse. The course comes from the database,
                // the labels are filled, and the list view gets the stored chapters; chapterItems
                // is not rebuilt here.
                case courseLoadedMsg:
                    loadCourseModel();
                    if (mCourseModel != null) {
                        chapterListView.setStuCid(mCourseModel.stuCid);
                        if (!TextUtils.isEmpty(mCourseModel.gradeName)) {
                            gradeText.setText("适合年级：" + mCourseModel.gradeName);
                        }
                        if (!TextUtils.isEmpty(mCourseModel.expiredDate)) {
                            expireDate.setText("课程有效时间：" + mCourseModel.expiredDate);
                        }
                        if (mCourseModel.courseName != null) {
                            courseNameText.setText(mCourseModel.courseName);
                        }
                        CourseWare _cw;
                        ArrayList<CourseChapter> cList = CourseChapterDao.getChapters(mCourseModel.courseId, UserSession.getUserId());
                        if (cList != null && cList.size() > 0) {
                            studyStatusLayout.setEnabled(true);
                            chapterListView.setChapterData(cList);
                        } else {
                            ToastUtil.show(LekeCmakePlayerActivity.this, R.string.get_data_failed);
                        }
                        _cw = findLastStudiedSection(cList);
                        selectSection(_cw);
                    } else {
                        ToastUtil.show(LekeCmakePlayerActivity.this, R.string.network_failed);
                    }
                    break;
                // Handles the chapters parsed by courseCallback in msg.obj. Only a joined course
                // (CourseConstants.COURSE_TYPE_JOINED) is saved to the database and enables the
                // resume-study row.
                case chapterListMsg:
                    if (mCourseModel != null && mCourseModel.type == CourseConstants.COURSE_TYPE_JOINED) {
                        CourseDetailDao.saveCourseDetail(mCourseModel, UserSession.getUserId());
                        chapterListView.setStuCid(mCourseModel.stuCid);
                        studyStatusLayout.setEnabled(true);
                    }
                    if (mCourseModel != null) {
                        if (!TextUtils.isEmpty(mCourseModel.gradeName)) {
                            gradeText.setText("适合年级：" + mCourseModel.gradeName);
                        }
                        if (!TextUtils.isEmpty(mCourseModel.expiredDate)) {
                            expireDate.setText("课程有效时间：" + mCourseModel.expiredDate);
                        }
                        if (mCourseModel.courseName != null) {
                            courseNameText.setText(mCourseModel.courseName);
                        }
                    }
                    if (msg.obj != null) {
                        ArrayList<CourseChapter> cList = (ArrayList<CourseChapter>) msg.obj;
                        CourseWare _cw;
                        if (cList != null) {
                            // The chapters go to CourseDataManager, then the resume section is
                            // picked. With a network available, every section id is queued for
                            // PlayerCacheManager.preload.
                            CourseDataManager.getInstance().updateChapterData(mCourseModel.courseId, mCourseModel.stuCid, cList);
                            _cw = findLastStudiedSection(cList);
                            selectSection(_cw);
                            if (NetworkUtil.isNetworkAvailable(LekeCmakePlayerActivity.this)) {
                                ArrayList<Long> cws = new ArrayList<>();
                                for (CourseChapter chapter : cList) {
                                    for (CourseWare cw : chapter.cwList) {
                                        cws.add(cw.cwId);
                                    }
                                }
                                PlayerCacheManager.getInstance().preload(cws, false);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Parses the course detail response into a new mCourseModel and a chapter list, then posts
     * them to messageHandler. Missing optional fields get defaults: isRepeatPlay 1, type 2, and 0
     * or empty for the others. A failed request, a JSONException or a NullPointerException clears
     * mCourseModel and posts courseLoadedMsg, so the database copy is used.
     */
    private HttpResultCallback courseCallback = new HttpResultCallback() {
        @Override
        public void onResult(boolean isSuccess, String data) {
            LogUtil.debug("isSuccess " + isSuccess + "   data:" + data);
            if (isSuccess) {
                try {
                    ArrayList<CourseChapter> mChapters = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(data);
                    mCourseModel = new CourseDetail();
                    if (jsonObject.has("courseId")) {
                        // A courseId in the response replaces the activity's courseId, which the
                        // later key and database lookups use.
                        courseId = jsonObject.getLong("courseId");
                        mCourseModel.courseId = courseId;
                    } else {
                        mCourseModel.courseId = courseId;
                    }
                    if (jsonObject.has("courseName")) {
                        mCourseModel.courseName = jsonObject.getString("courseName");
                    } else {
                        mCourseModel.courseName = "";
                    }
                    if (jsonObject.has("totalCount")) {
                        mCourseModel.totalCount = jsonObject.getInt("totalCount");
                    } else {
                        mCourseModel.totalCount = 0;
                    }
                    if (jsonObject.has("doneCount")) {
                        mCourseModel.doneCount = jsonObject.getInt("doneCount");
                    } else {
                        mCourseModel.doneCount = 0;
                    }
                    if (jsonObject.has("expiredDate")) {
                        mCourseModel.expiredDate = jsonObject.getString("expiredDate");
                    } else {
                        mCourseModel.expiredDate = "";
                    }
                    if (jsonObject.has("imageUrl")) {
                        mCourseModel.imageUrl = jsonObject.getString("imageUrl");
                    } else {
                        mCourseModel.imageUrl = "";
                    }
                    if (jsonObject.has("stuCid")) {
                        mCourseModel.stuCid = jsonObject.getLong("stuCid");
                    } else {
                        mCourseModel.stuCid = 0L;
                    }
                    if (jsonObject.has("subjectId")) {
                        mCourseModel.subjectId = jsonObject.getLong("subjectId");
                    } else {
                        mCourseModel.subjectId = 0L;
                    }
                    // schoolId is stored only in preferences, not on the model.
                    if (jsonObject.has("schoolId")) {
                        Long schoolId = jsonObject.getLong("schoolId");
                        PrefUtils.put(PrefKeys.SCHOOL_ID, schoolId);
                    }
                    if (jsonObject.has("isRepeatPlay")) {
                        mCourseModel.isRepeatPlay = jsonObject.getInt("isRepeatPlay");
                    } else {
                        mCourseModel.isRepeatPlay = 1;
                    }
                    if (jsonObject.has("drag")) {
                        mCourseModel.drag = jsonObject.getInt("drag");
                    } else {
                        mCourseModel.drag = 0;
                    }
                    if (jsonObject.has("type")) {
                        mCourseModel.type = jsonObject.getInt("type");
                    } else {
                        mCourseModel.type = 2;
                    }
                    if (jsonObject.has("price")) {
                        mCourseModel.price = jsonObject.getDouble("price");
                    } else {
                        mCourseModel.price = 0;
                    }
                    if (jsonObject.has("hasClass")) {
                        mCourseModel.hasClass = jsonObject.getInt("hasClass");
                    } else {
                        mCourseModel.hasClass = 0;
                    }
                    if (jsonObject.has("expiredStatus")) {
                        mCourseModel.expiredStatus = jsonObject.getInt("expiredStatus");
                    } else {
                        mCourseModel.expiredStatus = 0;
                    }
                    if (jsonObject.has("beginTime")) {
                        mCourseModel.beginTime = jsonObject.getString("beginTime");
                    } else {
                        mCourseModel.beginTime = "";
                    }
                    if (jsonObject.has("joinDate")) {
                        mCourseModel.joinDate = jsonObject.getLong("joinDate");
                    } else {
                        mCourseModel.joinDate = 0;
                    }
                    if (jsonObject.has("gradeName")) {
                        mCourseModel.gradeName = jsonObject.getString("gradeName");
                    } else {
                        mCourseModel.gradeName = "";
                    }
                    // gcList is required: if it is absent, JSONException abandons the whole parse.
                    // Within each entry, gcId, gcName and cwList are required in the same way, as
                    // are the section fields cwId, cwName, studyStatus, mp3Url, txtUrl and csId.
                    JSONArray chapterJsonArray = jsonObject.getJSONArray("gcList");
                    int chpListSize = chapterJsonArray.length();
                    for (int i = 0; i < chpListSize; i++) {
                        JSONObject chapterObj = chapterJsonArray.getJSONObject(i);
                        CourseChapter chapter = new CourseChapter();
                        chapter.gcId = chapterObj.getLong("gcId");
                        chapter.gcName = chapterObj.getString("gcName");
                        JSONArray cwList = chapterObj.getJSONArray("cwList");
                        int cwListSize = cwList.length();
                        for (int j = 0; j < cwListSize; j++) {
                            JSONObject courseWareObj = cwList.getJSONObject(j);
                            CourseWare courseWare = new CourseWare();
                            courseWare.cwId = courseWareObj.getLong("cwId");
                            courseWare.cwName = courseWareObj.getString("cwName");
                            courseWare.studyStatus = courseWareObj.getInt("studyStatus");
                            courseWare.mp3Url = courseWareObj.getString("mp3Url");
                            courseWare.txtUrl = courseWareObj.getString("txtUrl");
                            if (courseWareObj.has("posterPath")) {
                                courseWare.posterPath = courseWareObj.getString("posterPath");
                            } else {
                                courseWare.posterPath = "";
                            }
                            courseWare.csId = courseWareObj.getLong("csId");
                            // Optional numeric fields are parsed in their own try, so a bad value
                            // falls back to a default instead of failing the course; an absent key
                            // leaves the CourseWare's own default.
                            if (courseWareObj.has("cwType")) {
                                try {
                                    courseWare.cwType = courseWareObj.getInt("cwType");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    courseWare.cwType = 1;
                                }
                            }
                            // zipUrl and zipSize are taken only as a pair; if either is missing,
                            // both are cleared.
                            if (courseWareObj.has("zipUrl") && courseWareObj.has("zipSize")) {
                                courseWare.zipUrl = courseWareObj.getString("zipUrl");
                                courseWare.zipSize = courseWareObj.getLong("zipSize");
                            } else {
                                courseWare.zipUrl = "";
                                courseWare.zipSize = 0;
                            }
                            if (courseWareObj.has("free")) {
                                try {
                                    courseWare.free = courseWareObj.getInt("free");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    courseWare.free = 0;
                                }
                            }
                            if (courseWareObj.has("preparation")) {
                                try {
                                    courseWare.preparation = courseWareObj.getInt("preparation");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    courseWare.preparation = 0;
                                }
                            }
                            if (courseWareObj.has("fileId")) {
                                try {
                                    courseWare.fileId = courseWareObj.getString("fileId");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    courseWare.fileId = "";
                                }
                            }
                            chapter.cwList.add(courseWare);
                        }
                        mChapters.add(chapter);
                    }

                    // The list goes in msg.obj for the chapterListMsg branch.
                    Message msg = new Message();
                    msg.what = chapterListMsg;
                    msg.obj = mChapters;
                    messageHandler.sendMessage(msg);

                } catch (JSONException e) {
                    mCourseModel = null;
                    messageHandler.sendEmptyMessage(courseLoadedMsg);
                } catch (NullPointerException e) {
                    mCourseModel = null;
                    messageHandler.sendEmptyMessage(courseLoadedMsg);
                }
            } else {
                mCourseModel = null;
                messageHandler.sendEmptyMessage(courseLoadedMsg);
            }
        }
    };


    /**
     * setResult must run before super.finish() for the caller to receive it, so every exit through
     * finish() carries the course extras.
     */
    @Override
    public void finish() {
        putResultExtras();
        super.finish();
    }

    /**
     * Always reports RESULT_OK; the extras are present only when a course model exists.
     */
    private void putResultExtras() {
        Intent intent = new Intent();
        if (mCourseModel != null) {
            intent.putExtra("course_detail_name", mCourseModel.courseName);
            intent.putExtra("course_detail_image_url", mCourseModel.imageUrl);
            intent.putExtra("course_detail_expired_date", mCourseModel.expiredDate);
            intent.putExtra("courseid", mCourseModel.courseId);
            intent.putExtra("course_detail_done_count", mCourseModel.doneCount);
            intent.putExtra("course_detail_total_count", mCourseModel.totalCount);
            intent.putExtra("course_stu_cid", mCourseModel.stuCid);
            intent.putExtra("course_subject_id", mCourseModel.subjectId);
            intent.putExtra("course_is_drag", mCourseModel.drag);
            intent.putExtra("course_is_repeat_play", mCourseModel.isRepeatPlay);
            intent.putExtra("course_begin_time", mCourseModel.beginTime);
            intent.putExtra("course_has_class", mCourseModel.hasClass);
            intent.putExtra("course_type", mCourseModel.type);
            intent.putExtra("course_sale_status", mCourseModel.expiredStatus);
            intent.putExtra("course_join_date", mCourseModel.joinDate);
        }
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * selectedChapterNo is 1-based and sets currentChapterGroupId from the first item of that
     * chapter, while the strip shows chapterItems at currentIndex. The strip returns to its start
     * only when the chapter actually changed.
     */
    @Override
    public void onChapterSelected(int selectedChapterNo, int currentIndex) {
        boolean chapterChanged = currentChapterNo != selectedChapterNo;
        currentChapterNo = selectedChapterNo;
        chapterDescRecycler.setVisibility(View.GONE);
        sectionsRecycler.setVisibility(View.VISIBLE);
        chapterFolderConLayout.setVisibility(View.VISIBLE);
        chapterNoText.setText(String.format(Locale.CHINESE, "第%d章", selectedChapterNo));
        if (selectedChapterNo >= 1) {
            currentChapterGroupId = chapterItems.get(selectedChapterNo - 1).get(0).chapterId;
        }

        sectionAdapter.setData(chapterItems.get(currentIndex), courseId, selectedChapterNo);
        if (chapterChanged) {
            sectionsRecycler.smoothScrollToPosition(0);
        }

    }

    /**
     * Adapter entry point. It ignores null or already-playing sections and builds the play key
     * from currentChapterGroupId, the chapter last selected or resumed.
     */
    @Override
    public void playSection(CourseWare courseWare, CourseDetail courseDetail, boolean isStudyComplete, boolean isLastStudy, int selectedChapterNo) {

        if (courseWare == null || (courseWare != null && playerView != null && courseWare.cwId.equals(playerView.getCwId()))) {
            return;
        }
        playSection(selectedChapterNo, courseWare, courseDetail, currentChapterGroupId, isStudyComplete,
                PlayKeyUtil.getPlayKey(courseId, currentChapterGroupId, courseWare.cwId), isLastStudy);
    }

    /**
     * Records the section and points the discussion view at it; a null section changes nothing
     * else.
     */
    private void selectSection(CourseWare courseWare) {
        currentCourseWare = courseWare;
        if (currentCourseWare != null) {
            discussNoteView.clear();
            sectionChanged = true;
            onSectionChanged();
            discussNoteView.loadSection(false, courseId, courseWare.cwId, true, 1);
        }
    }

    /**
     * Every playback path ends here. The discussion view switches first, and if the current player
     * is still loading data the call stops there. Otherwise the old player is detached and
     * released and the flags and preferences are updated. A new player is created only when the
     * section is not in preparation and bit 64 allows it.
     */
    private void playSection(int selectedChapterNo, CourseWare courseWare, CourseDetail courseDetail, Long chapterId, Boolean isStdComplete, String playKey, boolean isLastStudySection) {
        AnalyticsAgent.getInstance().onEvent("cmake_lable", "camke_course_detail_section_click_event");
        Log.e("test", "=================EVENT_CAMKE_COURSE_DETAIL_SECTION_CLICK");
        selectSection(courseWare);

        if (playerView != null && playerView.getIsLoadingData()) {
            return;
        }
        loadingProgress.setVisibility(View.GONE);

        if (playerView != null) {
            if (playerView.getParent() != null) {
                if (playerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) playerView.getParent()).removeView(playerView);
                }
            }
            playerView.release();
            playerView = null;
        }
        PlayerStateUtil.reset();

        PlayerOptions.isStudyComplete = isStdComplete;

        // Without a play key, the section is never treated as complete.
        if (TextUtils.isEmpty(playKey)) {
            PlayerOptions.isStudyComplete = false;
        }
        // Bit 16 follows isLastStudySection, and bit 128 follows whether the course's drag value
        // is 1.
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 16, isLastStudySection);

        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 128, courseDetail.drag == 1);
        // Bit 64 is cleared only for a section with studyStatus 3 in a course whose isRepeatPlay
        // is 0; such a section shows forbidRepeatText instead of a player. Example: status 3 with
        // isRepeatPlay 1 sets the bit and creates a player.
        PlayerGlobals.playerFlags = PlayerFlags.setFlag(PlayerGlobals.playerFlags, 64, courseWare.studyStatus == 3 ? courseDetail.isRepeatPlay != 0 : true);
        resumeStudyLayout.setVisibility(View.INVISIBLE);
        // findLastStudiedSection, setupChapterList and the recentStudyMsg branch read these two
        // preferences back.
        PrefUtils.put(PrefUtils.buildKey(new String[]{"" + UserSession.getUserId(), "" + courseId}), courseWare.cwId);
        PrefUtils.put(PrefUtils.buildKey(new String[]{"" + UserSession.getUserId(), "" + courseId + "chapNo"}), Integer.valueOf(selectedChapterNo));
        // A section with preparation 1 shows the preparation text and gets no player.
        if (courseWare.preparation == 1) {
            forbidRepeatText.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            preparationText.setVisibility(View.VISIBLE);
        } else if (PlayerFlags.hasFlag(PlayerGlobals.playerFlags, 64)) {
            loadingContainer.setVisibility(View.GONE);
            forbidRepeatText.setVisibility(View.GONE);
            preparationText.setVisibility(View.GONE);
            if (playerView == null) {
                // cwType 2 gets the video player and any other type gets CmakePlayerView. The view
                // fills the container and receives the section id, stuCid, chapter id and play
                // key.
                if (courseWare.cwType != 2) {
                    playerView = new CmakePlayerView(this);
                } else {
                    playerView = new CmakeVideoPlayerView(this);
                }
                playerContainer.addView(playerView, new ViewGroup.LayoutParams(
                        -1, -1));
                playerView
                        .setPlayParams(BasePlayerView.createParams(courseWare.cwId,
                                courseDetail.stuCid, chapterId,
                                playKey, -1, -1));
                playerView.setListener(playerListener);
                playerView.refreshView();
            }
        } else {
            // repeated play not allowed
            forbidRepeatText.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
            preparationText.setVisibility(View.GONE);
        }
        chapterListView.setCurrentSection(courseWare.cwId);
        if (currentCourseWare.studyStatus == 2 && chapterListView != null) {
            chapterListView.updateStudyStatus(currentCourseWare.cwId, 2);
        }
        refreshChapterView(isStdComplete, selectedChapterNo);
    }

    /**
     * Shows the section strip for selectedChapterNo and marks as selected only the section
     * matching getCurrentCwId inside that chapter, copying isUpToDate into its completion. Every
     * other item is unselected, and both strips then scroll to the current chapter and section.
     */
    private void refreshChapterView(Boolean isUpToDate, int selectedChapterNo) {
        currentChapterNo = selectedChapterNo;
        chapterDescRecycler.setVisibility(View.GONE);
        sectionsRecycler.setVisibility(View.VISIBLE);
        chapterFolderConLayout.setVisibility(View.VISIBLE);
        chapterNoText.setText(String.format(Locale.CHINESE, "第%d章", currentChapterNo));
        if (chapterItems.size() > 0) {
            int sectionIndex = -1;
            for (int i = 0; i < chapterItems.size(); i++) {
                List<ChapterItem> chapterItemList = chapterItems.get(i);
                for (int j = 0; j < chapterItemList.size(); j++) {
                    if (chapterItemList.get(j).courseWare.cwId.equals(getCurrentCwId()) && i == currentChapterNo - 1) {
                        chapterItemList.get(j).isStudyComplete = isUpToDate;
                        chapterItemList.get(j).isSelected = true;
                        sectionIndex = j;
                    } else {
                        chapterItemList.get(j).isSelected = false;
                    }
                }
            }
            if (currentChapterNo - 1 >= 0 && currentChapterNo - 1 < chapterItems.size()) {
                List<ChapterItem> itemList = chapterItems.get(currentChapterNo - 1);
                sectionAdapter.setData(itemList, courseId, currentChapterNo);
                ((SmoothScrollLayoutManager) chapterDescRecycler.getLayoutManager()).scrollToPositionWithOffset(currentChapterNo - 1, 0);
            }
            if (sectionIndex >= 0) {
                ((SmoothScrollLayoutManager) sectionsRecycler.getLayoutManager()).scrollToPositionWithOffset(sectionIndex, 0);
            }
        }
    }

    /**
     * Routes taps. Opening the list, closing it and opening the cache page all need dataLoaded;
     * otherwise a wait toast shows.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_close_activity) {
            finish();
        } else if (id == R.id.rl_study_status) {
            onResumeStudyClick();
        } else if (id == R.id.ll_open_chapter_section_list) {
            if (dataLoaded) {
                // The list and background become visible before the animations start, so the
                // slide-in can be seen.
                if (chapterListOpenAllowed) {
                    closeChapterListBg.setVisibility(View.VISIBLE);
                    chapterListBg.setVisibility(View.VISIBLE);
                    chapterListView.setVisibility(View.VISIBLE);
                    try {
                        if (slideInAnimator != null) {
                            slideInAnimator.start();
                        }
                        if (fadeInAnimator != null) {
                            fadeInAnimator.start();
                        }
                    } catch (Exception e) {
                        LogUtil.error("动画失败");
                    }
                }


            } else {
                ToastUtil.show(this, "请稍后正在加载");
            }

        } else if (id == R.id.fl_close_chapter_section_list) {
            if (dataLoaded) {
                if (chapterListCloseAllowed) {
                    closeChapterListBg.setVisibility(View.GONE);
                    try {
                        if (fadeOutAnimator != null) {
                            fadeOutAnimator.start();
                        }
                        if (slideOutAnimator != null) {
                            slideOutAnimator.start();
                        }
                    } catch (Exception e) {
                        LogUtil.error("动画失败");
                    }
                }
            } else {
                ToastUtil.show(this, "请稍后正在加载");
            }

        } else if (id == R.id.ll_open_activity_leke_cache_page) {
            if (dataLoaded) {
                if (mCourseModel != null) {
                    Intent intent = new Intent(this, ChapterSectionCachePageActivity.class);
                    intent.putExtra("mCourseModel", mCourseModel);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(this, "请稍后正在加载");
            }
        } else if (id == R.id.ll_player_chap_folder) {
            // The folder button switches from the section strip to the chapter list; picking a
            // chapter switches back through onChapterSelected.
            chapterDescRecycler.setVisibility(View.VISIBLE);
            sectionsRecycler.setVisibility(View.GONE);
            chapterFolderConLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies progress to the section with the event's cwId. Events whose timestamp is not newer
     * than maxEventStamp are dropped, so stale or duplicate ones cannot overwrite a newer status.
     * The strip is refreshed only for a completion (status 3) in the chapter on display.
     */
    public void onEventMainThread(CourseProgressEvent courseProgressEvent) {
        if (courseProgressEvent.timestamp > maxEventStamp) {
            maxEventStamp = courseProgressEvent.timestamp;
            for (int i = 0; i < chapterItems.size(); i++) {
                for (int j = 0; j < chapterItems.get(i).size(); j++) {
                    if (chapterItems.get(i) != null && chapterItems.get(i).get(j).courseWare.cwId.longValue() == courseProgressEvent.cwId) {
                        chapterItems.get(i).get(j).studyStatus = courseProgressEvent.studyStatus;
                        boolean isStudyComplete = courseProgressEvent.studyStatus == 3;
                        chapterItems.get(i).get(j).isStudyComplete = isStudyComplete;
                        if (isStudyComplete && currentChapterNo == i + 1) {
                            sectionAdapter.setData(chapterItems.get(i), courseId, i + 1);
                        }
                        LogUtil.debug("onEventMainThread " + chapterItems.get(i).get(j).studyStatus);
                    }
                }
            }
        }
    }

}
