/*
 * A courseware player view that pairs an audio track run by the PlayManager singleton with a
 * PageContainer of timed pages, and keeps the seek bar, time labels, menu bar and page buttons in
 * step with it. Playback time enters through setTime, which posts message 10000 to the inherited
 * handler; handleCustomMessage then moves the seek bar, switches to the page whose start time has
 * been reached and passes the time on to the current page. State is shared through static
 * PlayerState fields (the screenMode bit flags, playStatus used as total duration in milliseconds)
 * and through singletons for pages, resources and effects, which destroyPlayer releases. When the
 * last page is reached, sendIncentiveRecord scores the test answers, fills the statistic page and
 * submits the study record, and showRecordDialog places an incentive panel inside the page
 * container. EventBus events pause or resume playback and show the incentive panel or the menu
 * bar.
 */
package com.fenvilin.player.strongclasslib.player.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.ClientBuildMode;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.custom.incentive.IncentiveToast;
import com.fenvilin.player.strongclasslib.custom.incentive.SubmitIncentiveView;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;
import com.fenvilin.player.strongclasslib.player.BasePlayerActivity;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.AnswerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.cache.AnimTextManager;
import com.fenvilin.player.strongclasslib.player.cache.DrawDataCache;
import com.fenvilin.player.strongclasslib.player.cache.PageManager;
import com.fenvilin.player.strongclasslib.player.cache.PlayManager;
import com.fenvilin.player.strongclasslib.player.cache.PptResManager;
import com.fenvilin.player.strongclasslib.player.control.PlayerElementFactory;
import com.fenvilin.player.strongclasslib.player.customView.CustomSeekBar;
import com.fenvilin.player.strongclasslib.player.data.CountInfo;
import com.fenvilin.player.strongclasslib.player.data.EmptyModel;
import com.fenvilin.player.strongclasslib.player.data.IntValue;
import com.fenvilin.player.strongclasslib.player.data.StubModel;
import com.fenvilin.player.strongclasslib.player.effect.EffectFactory;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.player.pages.PageContainer;
import com.fenvilin.player.strongclasslib.player.pages.StatisticPage;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.utils.BitmapUtils;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.TimerUtils2;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Builds on BasePlayerView and uses its handler, listener and the flags seeking, paused, needPlay,
 * hasRateResult and incentiveGranted, as well as cwId, to drive the pages from the audio clock.
 */
public class CmakePlayerView extends BasePlayerView {
    /**
     * Text inside changeLayout that shows the seek position or the volume or brightness percentage
     * during a gesture.
     */
    private TextView changeText;
    /**
     * Icon beside changeText; it is hidden for seek gestures and shows the volume or brightness
     * drawable for the other two.
     */
    private ImageView changeIcon;
    /**
     * 大播放按钮的父布局
     */
    private RelativeLayout largePlayLayout;
    /**
     * 播放器
     */
    private RelativeLayout playerLayout;
    /**
     * 关闭播放器
     */
    private RelativeLayout closePlayerLayout;
    /**
     * 播放按钮
     */
    private TextView playButton;
    /**
     * Current playback time. It starts as "00:00" and each message 10000 sets it from whole
     * seconds.
     */
    private TextView curTimeText;
    /**
     * Total duration label, always prefixed with "/", filled in onPlayerStart.
     */
    private TextView totalTimeText;
    private TextView screenFullButton;
    /**
     * 大的播放按钮
     */
    private ImageView largePlayButton;

    /**
     * Its max is the total duration in milliseconds, set in onPlayerStart and 0 before that, and
     * its progress is the position in milliseconds. buildNoteTitle writes its secondary progress.
     */
    private CustomSeekBar seekBar;
    /**
     * Shown or hidden only by onPlayStateChanged and by the pause branch of onClick.
     */
    private ProgressBar loadingBar;
    /**
     * 截屏的按钮
     */
    private ImageView screenShortcut;
    /**
     * 全屏播放按钮的父布局
     */
    private LinearLayout fullScreenLayout;
    /**
     * Container handed to AnimTextManager; IncentiveToast also takes its context from it.
     */
    private RelativeLayout topMessageLayout;
    /**
     * 手势调节进度、音量、亮度时的提示布局
     */
    private LinearLayout changeLayout;
    /**
     * Holds the courseware pages. onMeasure resizes it to the design aspect ratio, and it also
     * hosts the incentive panel.
     */
    private PageContainer pageContainer;
    /**
     * Hidden by message 10086 three seconds after the last cancelPendingMessage call, and shown
     * again by touches, seek bar use or an EmptyModel event.
     */
    private RelativeLayout menuBar;
    /**
     * 提交激励播放器控制界面
     */
    private SubmitIncentiveView incentiveView;
    /**
     * Both page buttons stay disabled until setCourseName completes without an error.
     */
    private ImageView prevPageIcon;
    private ImageView nextPageIcon;
    /**
     * Shows a captured note bitmap while it slides away after onNoteCreated.
     */
    private ImageView screenShortcutImage;
    /**
     * Dimming layer shown together with screenShortcutImage and hidden when its animation ends.
     */
    private View maskedLayer;
    /**
     * Visible only while setControlsEnabled(true) is in effect.
     */
    private RelativeLayout userGuideLayout;
    private TextView titleText;

    public CmakePlayerView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // The base setup runs first; the code below uses the handler it provides.
        super.initViews();

        // With attachToRoot true the layout is added to this view and the returned root is this
        // view, so every lookup below searches the whole player layout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cmake_player_fragment, this, true);
        playButton = (TextView) root.findViewById(R.id.btn_play);
        curTimeText = (TextView) root.findViewById(R.id.txt_cur_time);
        totalTimeText = (TextView) root.findViewById(R.id.txt_total_time);
        titleText = (TextView) root.findViewById(R.id.txt_title);

        screenShortcutImage = (ImageView) root.findViewById(R.id.iv_show_screen_shortcut);
        maskedLayer = root.findViewById(R.id.view_masked_layer);
        pageContainer = (PageContainer) root.findViewById(R.id.page_container);
        topMessageLayout = (RelativeLayout) root.findViewById(R.id.top_message);
        menuBar = (RelativeLayout) root.findViewById(R.id.menu_bar);
        loadingBar = (ProgressBar) root.findViewById(R.id.pb_loading);
        seekBar = (CustomSeekBar) root.findViewById(R.id.bar_main_seek);
        screenFullButton = (TextView) root.findViewById(R.id.btn_screen_full);
        changeLayout = (LinearLayout) root.findViewById(R.id.view_sceen_change);
        changeText = (TextView) root.findViewById(R.id.view_sceen_change_txt);
        changeIcon = (ImageView) root.findViewById(R.id.view_sceen_change_icon);
        largePlayLayout = (RelativeLayout) root.findViewById(R.id.large_btn_play_rl);
        largePlayButton = (ImageView) root.findViewById(R.id.large_btn_play);
        playerLayout = (RelativeLayout) root.findViewById(R.id.rl_player);
        closePlayerLayout = (RelativeLayout) root.findViewById(R.id.rl_close_player);


        userGuideLayout = (RelativeLayout) root.findViewById(R.id.user_guide);
        fullScreenLayout = (LinearLayout) root.findViewById(R.id.btn_player_full_screen_rl);
        screenShortcut = (ImageView) root.findViewById(R.id.screen_shortcut);
        screenShortcut.setOnClickListener(this);

        // The screenshot button is hidden when bit 4 or bit 256 of screenMode is set. The check
        // runs only here, so a later mode change does not bring the button back.
        if (BitUtils.hasFlag(PlayerState.screenMode, 4) ||
                BitUtils.hasFlag(PlayerState.screenMode, 256)) {
            screenShortcut.setVisibility(View.GONE);
        }
        prevPageIcon = (ImageView) root.findViewById(R.id.iv_prev_page);
        nextPageIcon = (ImageView) root.findViewById(R.id.iv_next_page);
        // Disabled until courseware content loads; setCourseName enables them on success and
        // disables them again if loading throws.
        prevPageIcon.setEnabled(false);
        nextPageIcon.setEnabled(false);
        //上一页，下一页
        prevPageIcon.setOnClickListener(this);
        nextPageIcon.setOnClickListener(this);

        // Guarded because greenrobot EventBus throws when a subscriber is registered twice, and
        // onFullscreenChanged may already have registered this view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        playerLayout.setOnClickListener(this);
        closePlayerLayout.setOnClickListener(this);
        screenFullButton.setOnClickListener(this);
        largePlayButton.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);
        // The gesture overlay is made non-clickable so it does not act as a click target while
        // shown.
        changeLayout.setEnabled(false);
        changeLayout.setClickable(false);
        // These singletons are set up here and torn down in destroyPlayer.
        PptResManager.getInstance().init(getContext());
        AnimTextManager.getInstance().setContainer(topMessageLayout);
        IncentiveToast.getInstance().setContext(topMessageLayout.getContext());
        // Max 0 keeps the bar empty until onPlayerStart supplies the real duration.
        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekBar.setListener(new CustomSeekBar.TouchListener() {
            @Override
            public void onTouched() {
                // Any touch on the seek bar shows the menu and restarts its three-second hide
                // delay.
                menuBar.setVisibility(View.VISIBLE);
                cancelPendingMessage();
            }
        });

        curTimeText.setText("00:00");
        totalTimeText.setText("/00:00");
        // Passing GestureType.NONE hides the gesture overlay and clears its text.
        onScreenModeChanged(0, BasePlayerActivity.GestureType.NONE);
        // Dragging is allowed only when bit 32 is set and bit 128 is clear. For example,
        // screenMode 32 allows dragging, but 160 (32 plus 128) does not.
        if (!BitUtils.hasFlag(PlayerState.screenMode, 128) && BitUtils.hasFlag(PlayerState.screenMode, 32)) {
            seekBar.setDrag(true);
        } else {
            seekBar.setDrag(false);
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Schedules the first automatic hide of the menu bar.
        cancelPendingMessage();
    }

    @Override
    public void setCourseName(String coursewareName, String voicePath, String content) {
        super.setCourseName(coursewareName, voicePath, content);
        try {
            if (coursewareName != null) {
                titleText.setText(coursewareName);
                LogUtils.logDebug("coursewareName == >" + coursewareName);
            }
            if (voicePath != null) {
                LogUtils.logDebug("voicePath == >" + voicePath);
                PlayManager.getInstance().init(voicePath, getContext());
            }
            if (content != null) {
                Element pagesElem = XmlUtils.parseXml(content);
                LogUtils.logDebug("content == >" + content);
                XmlUtils.applyPagesConfig(pagesElem);
                pageContainer.loadPages(pagesElem);
                // Called again in onPlayerStart. Whichever call comes while the duration is known
                // fills in the time of the last page.
                submitRestudyRecord();
            }
            // Reached even when all three arguments are null, so the buttons are enabled without
            // any pages loaded.
            prevPageIcon.setEnabled(true);
            nextPageIcon.setEnabled(true);
        } catch (Error ex) {
            LogUtils.logException("initCourewareData error ===>", ex);
            prevPageIcon.setEnabled(false);
            nextPageIcon.setEnabled(false);
        } catch (Exception ex) {
            LogUtils.logException("initCourewareData exception ===>", ex);
            prevPageIcon.setEnabled(false);
            nextPageIcon.setEnabled(false);
        }
    }

    @Override
    public void setTime(int time) {
        super.setTime(time);
        Message msg = handler.obtainMessage(10000, time);
        handler.sendMessage(msg);
    }

    @Override
    protected void onRateReceived(int beatRate, int avgRate) {
        // The statistic page exists only when the loaded courseware contains one, so the rates are
        // dropped otherwise.
        if (pageContainer.getStatisticPage() != null) {
            pageContainer.getStatisticPage().setBeatResult(beatRate);
            pageContainer.getStatisticPage().setOhterScore(avgRate);
        }
    }

    @Override
    public void pausePlayer() {
        super.pausePlayer();
        // Guards against a call before initViews has found the container.
        if (pageContainer != null) {
            PlayManager.getInstance().pause();
            pageContainer.pauseCurrentPage();
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);

        if (isFullscreen) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        if (pageContainer != null) {
            pageContainer.setBusRegistered(isFullscreen);
        }
    }

    @Override
    public PlayerController.PlayerStatus getPlayStatus() {
        return PlayManager.getInstance().getStatus();
    }

    @Override
    public void onScreenModeChanged(float progress, BasePlayerActivity.GestureType changeType) {
        if (changeType == BasePlayerActivity.GestureType.PLAYSEEK) {
            changeLayout.setVisibility(View.VISIBLE);
            changeIcon.setVisibility(View.GONE);
            // The float is cast to int before the integer division, so the seconds value is
            // truncated.
            changeText.setText(TimeUtils.formatDuration((int) (progress) / 1000) + "/" + TimeUtils.formatDuration(PlayerState.playStatus / 1000));
        } else if (changeType == BasePlayerActivity.GestureType.VOLUME) {
            changeLayout.setVisibility(View.VISIBLE);
            changeIcon.setVisibility(View.VISIBLE);
            changeIcon.setBackgroundResource(R.drawable.icon_volume);
            changeText.setText((int) (progress * 100) + "%");
        } else if (changeType == BasePlayerActivity.GestureType.BRIGHTNESS) {
            changeLayout.setVisibility(View.VISIBLE);
            changeIcon.setVisibility(View.VISIBLE);
            changeIcon.setBackgroundResource(R.drawable.icon_light);
            changeText.setText((int) (progress * 100) + "%");
        } else {
            changeLayout.setVisibility(View.GONE);
            changeIcon.setVisibility(View.GONE);
            changeText.setText("");
        }
    }

    @Override
    public void prepareScreenShot() {
        super.prepareScreenShot();
        if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.PLAYING) {
            playButton.setBackgroundResource(R.drawable.pic_main_audio_pause);
            largePlayLayout.setVisibility(View.GONE);
            if (pageContainer != null && pageContainer.getCurClassPage() != null) {
                pageContainer.getCurClassPage().pauseVideos();
            }
        } else {
            playButton.setBackgroundResource(R.drawable.pic_main_audio_play);
        }
        if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.STOPPED ||
                PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.INVALID) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
        }

        // Micro-learn time is reset or saved only when bit 256 is set and the build mode is
        // MICRO_LEARN.
        if (BitUtils.hasFlag(PlayerState.screenMode, 256) && AppConfig.BUILD_MODE == ClientBuildMode.MICRO_LEARN) {
            if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.PLAYING) {
                resetMicroLearnTime();
            } else {
                saveMicroLearnTime();
            }
        }
        // The study timer runs only while audio is playing.
        if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.PLAYING) {
            scheduleStudyTimer();
        } else {
            removeStudyTimeMessage();
        }
    }

    /**
     * Gives the page at getLastFirstIndex a start time when it has none. Its time becomes the
     * total duration in seconds, so playStatus 180500 sets 180. Nothing happens when the index is
     * -1, when the page is missing, when it already has a time, or when the duration is still 0.
     */
    private void submitRestudyRecord() {
        int lastIndex = PageManager.getInstance().getLastFirstIndex();
        if (lastIndex != -1) {
            TimedElement elem = PageManager.getInstance().getPage(lastIndex);
            if (elem != null && elem.time == 0 && PlayerState.playStatus != 0) {
                elem.time = PlayerState.playStatus / 1000;
            }
        }
    }


    @Override
    public void onPlayComplete() {
        super.onPlayComplete();
        boolean isPlayerFull = BitUtils.hasFlag(PlayerState.screenMode, 8);
        boolean isFullscreen = BitUtils.hasFlag(PlayerState.screenMode, 2);

        if (isPlayerFull) {
            screenFullButton.setVisibility(View.VISIBLE);

            fullScreenLayout.setVisibility(View.INVISIBLE);
        } else {
            screenFullButton.setVisibility(View.INVISIBLE);
            fullScreenLayout.setVisibility(View.VISIBLE);
        }
        updateFullScreenButton(isFullscreen);
    }

    /**
     * 更新全屏图标
     */
    private void updateFullScreenButton(boolean isFullscreen) {
        // Remeasures the page container at its last measured size with EXACTLY specs and then
        // requests layout, so it is laid out again after the icon change. Before the first measure
        // pass both sizes are 0.
        screenFullButton.setBackgroundResource(isFullscreen ? R.drawable.icon_exit_full_screen : R.drawable.icon_full_screen);
        int width = pageContainer.getMeasuredWidth();
        int height = pageContainer.getMeasuredHeight();
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        pageContainer.measure(widthMeasureSpec, heightMeasureSpec);
        pageContainer.requestLayout();
    }

    @Override
    public void onPrepareRelease() {
        super.onPrepareRelease();
        if (incentiveView != null) {
            incentiveView.adjustLayout();
        }
        if (pageContainer != null) {
            pageContainer.startCurrentPage();
        }
    }

    @Override
    public void onTimeUpdate(int seekTime) {
        LogUtils.logDebug("mainPlayer seekTime:%d", seekTime);
        int time = seekTime / 1000;
        pageContainer.applyCurrentPage(time);

        removeStudyTimeMessage();
    }


    @Override
    protected void setControlsEnabled(boolean enable) {
        userGuideLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        loadingBar.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();

        if (id == R.id.rl_close_player) {
            //关闭播放器
            if (!DebounceUtils.isRapidClick()) {
                if (listener != null) {
                    listener.back();
                }
            }
        } else if (id == R.id.rl_player || id == R.id.large_btn_play) {
            //播放按钮
            if (!DebounceUtils.isRapidClick()) {
                // PLAYING pauses and shows the large play button. STOPPED hides the incentive
                // panel before playing again, and any other status just plays.
                if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.PLAYING) {
                    loadingBar.setVisibility(View.GONE);
                    largePlayLayout.setVisibility(View.VISIBLE);
                    PlayManager.getInstance().pause();
                } else if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.STOPPED) {
                    hideIncentive();
                    PlayManager.getInstance().play();
                } else {
                    PlayManager.getInstance().play();
                }
            }
        } else if (id == R.id.btn_screen_full) {
            //全屏按钮
            if (!DebounceUtils.isRapidClick()) {
                if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                    DebounceUtils.markDelay(2000L);
                }
                //切换全屏标志
                int changeMode = BitUtils.setFlag(PlayerState.screenMode, 2, !BitUtils.hasFlag(PlayerState.screenMode, 2));
                if (listener != null) {
                    listener.signChange(changeMode);
                }
            }
        } else if (id == R.id.btn_player_full_screen_rl) {
            //全屏按钮
            if (!DebounceUtils.isRapidClick()) {
                if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
                    DebounceUtils.markDelay(2000L);
                }
                //设置全屏标志
                int changeMode = BitUtils.setFlag(PlayerState.screenMode, 8, true);
                if (listener != null) {
                    listener.signChange(changeMode);
                }
            }
        } else if (id == R.id.screen_shortcut) {
            // Note capture is not debounced.
            createNote();
        } else if (id == R.id.iv_prev_page) {
            if (!DebounceUtils.isRapidClick()) {
                PlayManager.getInstance().pause();
                largePlayLayout.setVisibility(View.INVISIBLE);
                // Audio is paused first. The view moves to the previous page only when
                // playPrevEffect returns -1, and jumpToEnd then shows that page in its final
                // state. getCurClassPage is not null-checked here.
                if (pageContainer != null && pageContainer.getCurClassPage().playPrevEffect() == -1) {
                    int index = PageManager.getInstance().getPrevIndex(PageManager.getInstance().getCurIndex());
                    if (index >= 0) {
                        pageContainer.showPage(index);
                        pageContainer.getCurClassPage().jumpToEnd();

                        // sendIncentiveRecord does work only when the index equals PageManager's
                        // max index.
                        if (pageContainer.getStatisticPage() != null) {
                            sendIncentiveRecord(index);
                        }
                    }
                }
            }
        } else if (id == R.id.iv_next_page) {
            if (!DebounceUtils.isRapidClick()) {
                PlayManager.getInstance().pause();
                largePlayLayout.setVisibility(View.INVISIBLE);
                // The view changes page only when startNextEffect returns -1. A TestPage whose
                // status is still AnswerState.NONE blocks the move with a toast and returns with
                // the audio left paused. The new page then starts its first effect.
                if (pageContainer != null && pageContainer.getCurClassPage().startNextEffect() == -1) {
                    int index = PageManager.getInstance().getNextIndex(PageManager.getInstance().getCurIndex());

                    if (pageContainer.getCurClassPage() instanceof TestPage) {
                        TestPage testPage = ((TestPage) (pageContainer.getCurClassPage()));

                        if (testPage.getTestStatus() == AnswerState.NONE) {
                            ToastUtils.showToastRes(getContext(), R.string.page_not_complete);
                            return;
                        }
                    }
                    if (index != -1) {
                        pageContainer.showPage(index);
                        pageContainer.getCurClassPage().startNextEffect();
                        if (pageContainer.getStatisticPage() != null) {
                            sendIncentiveRecord(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * 通过布局的代码进行截屏
     */
    @Override
    public Bitmap getScreenShot() {
        // Returns null before the page container exists; otherwise it captures the container's
        // drawn content, not the whole player.
        if (pageContainer == null) {
            return null;
        }
        pageContainer.getCurClassPage();
        return BitmapUtils.captureView(pageContainer);
    }

    @Override
    protected void onNoteCreated(Bitmap bmp) {
        screenShortcutImage.setImageBitmap(bmp);
        screenShortcutImage.setVisibility(View.VISIBLE);
        maskedLayer.setVisibility(View.VISIBLE);
        // Moves from y 0 to y 1 times the image's own height, so the image slides down by its full
        // height over 800 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1
        );
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maskedLayer.setVisibility(GONE);
                screenShortcutImage.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        TimerUtils2.startTimer(800, new TimerUtils2.TimerCallback() {
            @Override
            public void onTick(long millisUntilFinished) {
                screenShortcutImage.startAnimation(animation);
            }
        });
    }

    @Override
    public boolean onActionUp(MotionEvent event) {
        if (super.onActionUp(event)) {
            return true;
        } else {
            if (menuBar.getVisibility() != View.VISIBLE) {
                menuBar.setVisibility(View.VISIBLE);
                cancelPendingMessage();
            }
        }
        return false;
    }

    public PageContainer getPageContainer() {
        return pageContainer;
    }

    /**
     * Only sets the seek bar's secondary progress to status.
     */
    public void buildNoteTitle(int status) {
        seekBar.setSecondaryProgress(status);
    }

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();

        int count = PageManager.getInstance().getPageCount();

        if (count > 0) {
            TimedElement elem = PageManager.getInstance().getPage(count - 1);

            if (elem != null) {
                LogUtils.logDebug("cmakeplayer play complete");
                if (pageContainer.getTestInfo().getInt("total") == 0) {
                    sendIncentiveRecord(elem.index);

                    hasRateResult = true;
                }
            }
        }
    }

    /**
     * 延迟隐藏菜单栏
     */
    private void cancelPendingMessage() {
        if (handler.hasMessages(10086)) {
            handler.removeMessages(10086);
        }
        //发送一条延迟消息
        Message msg = handler.obtainMessage(10086);
        handler.sendMessageDelayed(msg, 3000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = pageContainer.getLayoutParams();
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (ScreenScaleUtils.designWidth * 1.0 / (ScreenScaleUtils.designHeight * 1.0) >
                parentWidth * 1.0 / (parentHeight * 1.0)) {
            ScreenScaleUtils.screenWidth = parentWidth;
            ScreenScaleUtils.screenHeight = parentWidth * ScreenScaleUtils.designHeight / ScreenScaleUtils.designWidth;

            ScreenScaleUtils.scale = (float) (ScreenScaleUtils.screenWidth * 1.0 / (ScreenScaleUtils.designWidth * 1.0));
        } else {
            ScreenScaleUtils.screenWidth = parentHeight * ScreenScaleUtils.designWidth / ScreenScaleUtils.designHeight;
            ScreenScaleUtils.screenHeight = parentHeight;

            ScreenScaleUtils.scale = (float) ((ScreenScaleUtils.screenHeight) * 1.0 / (ScreenScaleUtils.designHeight * 1.0));
        }

        // In fullscreen the container fills the parent, but the scale computed above is kept.
        if (BitUtils.hasFlag(PlayerState.screenMode, 2)) {
            ScreenScaleUtils.screenWidth = parentWidth;
            ScreenScaleUtils.screenHeight = parentHeight;
        }

        params.width = ScreenScaleUtils.screenWidth;
        params.height = ScreenScaleUtils.screenHeight;
        // The new layout params must be set before super.onMeasure so the container is measured at
        // the fitted size in this same pass.
        pageContainer.setLayoutParams(params);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPlayerStart() {
        super.onPlayerStart();
        // From here on the seek bar range and the total label follow PlayerState.playStatus.
        seekBar.setMax(PlayerState.playStatus);
        totalTimeText.setText("/" + TimeUtils.formatDuration(PlayerState.playStatus / 1000));

        submitRestudyRecord();
    }

    @Override
    public boolean canSeekTo(int target) {
        super.canSeekTo(target);

        if (target < 0 || PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.INVALID ||
                PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.STOPPED) {
            return false;
        }
        return PlayManager.getInstance().seek(target);
    }

    @Override
    public void onProgressUpdate() {
        super.onProgressUpdate();
        largePlayLayout.setVisibility(View.GONE);
    }

    @Override
    public int getTime() {
        if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.STOPPED) {
            return PlayerState.playStatus;
        }
        return PlayManager.getInstance().getPosition();
    }

    @Override
    public void playPlayer() {
        if (pageContainer != null) {
            pageContainer.resumeAllPages();
        }
        if (PlayManager.getInstance().getStatus() != PlayerController.PlayerStatus.PLAYING) {
            int copy = PageManager.getInstance().getCurIndex();
            if (copy != -1) {
                if (!((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).
                        getPageContainer().isTestPending(copy)) {
                    ArrayList<Integer> indexes = PageManager.getInstance().getConsecutiveIndexes(copy);
                    if (!((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).getPageContainer().hasUnansweredIn(indexes)) {
                        PlayManager.getInstance().play();
                    }
                }
            }
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        super.handleCustomMessage(msg);
        switch (msg.what) {
            case 10000: {
                Integer time = (Integer) msg.obj;
                LogUtils.logDebug("cmakeplayer set cur time:" + time);
                if (!seeking) {
                    seekBar.setProgress(time);
                }
                time /= 1000;
                if (listener != null) {
                    listener.timeChange(time);
                }

                //设置当前的时间
                PptResManager.getInstance().setCurTime(time);
                curTimeText.setText(TimeUtils.formatDuration(time));

                // -1 means no page boundary has been reached at this time. showPage returns true
                // when the page actually changes, and only then does the statistic handling below
                // run.
                int curIndex = PageManager.getInstance().getNextFirstIndex(time);
                LogUtils.logDebug("cmakeplayer curIndex=" + curIndex);
                if (curIndex != -1 && pageContainer.showPage(curIndex)) {
                    //统计页面
                    if (pageContainer.getStatisticPage() != null) {
                        sendIncentiveRecord(curIndex);
                        // When the new page is not the statistic page, the incentive panel is
                        // hidden. If no panel exists, this break leaves the switch and
                        // updateCurrentPage is not called for this tick.
                        if (pageContainer.getCurClassPage() != null &&
                                !(pageContainer.getCurClassPage() instanceof StatisticPage)) {
                            if (incentiveView == null) {
                                break;
                            }
                            incentiveView.setVisibility(View.GONE);
                        }
                    }
                }

                //当前的页面设置当前的时间
                pageContainer.updateCurrentPage(time);
            }
            break;
            // Posted by cancelPendingMessage three seconds earlier.
            case 10086:
                menuBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean isFullscreen() {
        if (getPlayStatus() != PlayerController.PlayerStatus.PLAYING &&
                !(getPlayStatus() == PlayerController.PlayerStatus.PREPRARING && needPlay)) {
            if (pageContainer == null) {
                return false;
            }

            if (pageContainer.getCurClassPage() instanceof TestPage) {
                return ((TestPage) pageContainer.getCurClassPage()).isTimerRunning();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Value 1 pauses and clears needPlay, so later logic does not restart playback. Value 2
     * resumes unless playback is STOPPED, and other values are ignored.
     */
    public void onEventMainThread(CountInfo info) {
        switch (info.value) {
            case 1:
                paused = true;
                needPlay = false;
                PlayManager.getInstance().pause();
                break;
            case 2:
                if (PlayManager.getInstance().getStatus() != PlayerController.PlayerStatus.STOPPED) {
                    PlayManager.getInstance().play();
                }
                break;
            default:
        }
    }

    /**
     * Only value 1 is handled; it hides the incentive panel.
     */
    public void onEventMainThread(IntValue value) {
        switch (value.value) {
            case 1:
                hideIncentive();
                break;
            default:
        }
    }

    /**
     * Shows an existing, hidden incentive panel with its texts reset to their defaults.
     */
    public void onEventMainThread(StubModel model) {
        if (incentiveView != null && incentiveView.getVisibility() != View.VISIBLE) {
            resetIncentiveText();
            incentiveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a hidden menu bar and restarts its hide delay.
     */
    public void onEventMainThread(EmptyModel model) {
        if (menuBar.getVisibility() != VISIBLE) {
            menuBar.setVisibility(VISIBLE);
            cancelPendingMessage();
        }
    }

    @Override
    public void onPausePlayer() {
        super.onPausePlayer();
        LogUtils.logDebug("cmakePlayer pause");
    }

    @Override
    protected void showRecordDialog(boolean success, CourseWare courseWare, boolean studyEnough, boolean myRank, boolean otherRank, boolean sameCourse, boolean sameLevel) {
        if (pageContainer != null) {
            if (incentiveView == null) {
                incentiveView = new SubmitIncentiveView(getContext());
                pageContainer.addView(incentiveView);
            } else {
                pageContainer.removeView(incentiveView);
                incentiveView = null;
                incentiveView = new SubmitIncentiveView(getContext());
                pageContainer.addView(incentiveView);
            }
            incentiveView.showState(success, courseWare, studyEnough, myRank, otherRank, sameCourse, sameLevel);
        }
    }

    @Override
    protected void setIncentiveData(ScoreResponse response) {
        if (incentiveView != null) {
            incentiveView.setIncentiveData(response);
        }
    }

    @Override
    protected void onIncentiveFailed() {
        if (incentiveView != null) {
            int[] ids = {R.id.tv_incentive_content};
            String[] strings = {getContext().getString(R.string.incentive_network_fail)};

            incentiveView.setText(ids, strings);
            incentiveView.hideLoading();
        }
    }

    @Override
    public void destroyPlayer() {
        super.destroyPlayer();
        seeking = false;
        pageContainer.releasePages();
        pageContainer.setBusRegistered(false);
        PlayManager.getInstance().destroy();
        PageManager.getInstance().release();
        PlayerElementFactory.getInstance().clearInstance();
        EffectFactory.getInstance().clearInstance();
        PptResManager.getInstance().destroy();
        AnimTextManager.getInstance().release();
        DrawDataCache.getInstance().releaseInstance();
        IncentiveToast.getInstance().reset();
        TimerUtils2.cancelTimer();
    }

    /**
     * 结束暂停的时候进行
     */
    @Override
    public void resumePlayer() {
        // Undoes pausePlayer for the pages; PlayManager itself is not restarted here.
        super.resumePlayer();
        pageContainer.resumeAllPages();
        LogUtils.logDebug("cmakePlayer resume");
    }

    /**
     * 发送奖励的记录
     */
    public void sendIncentiveRecord(int curIndex) {
        int index = PageManager.getInstance().getMaxIndex();

        if (curIndex == index) {
            //排行榜和得分都已经计算过了，那么就直接显示控制面板
            if (hasRateResult && incentiveGranted) {
                showIncentive();
            } else {
                Bundle testInfo = pageContainer.getTestInfo();
                int rightCount = testInfo.getInt("right");
                int totalCount = testInfo.getInt("total");
                testInfo.getInt("wrong");
                testInfo.getInt("none");

                int score = 0;
                if (totalCount != 0) {
                    // Integer percentage: 8 right out of 9 gives 88, which is below 90 and fails,
                    // while 9 out of 10 gives exactly 90 and passes.
                    score = rightCount * 100 / totalCount;
                }
                boolean success;
                boolean studyEnough;
                boolean myScore = false;
                boolean sameLevelScore = false;

                // With no questions, success depends only on study time reaching 90% of
                // playStatus; a duration of 200000 needs at least 180000. Both score flags count
                // as met in that case.
                if (totalCount == 0) {
                    myScore = true;
                    sameLevelScore = true;
                    studyEnough = getStudyTime() >= (PlayerState.playStatus * 0.9);

                    LogUtils.logError("CmakePlayerView学习时长:" + getStudyTime() + "课程总时长" + PlayerState.playStatus);
                    success = studyEnough;
                } else {
                    // With questions, sameLevelScore stays false and studyEnough is treated as
                    // met.
                    success = score >= 90;
                    studyEnough = true;
                    myScore = success;
                }


                // Looks up the sections for PlayerState.recordedTimeMs and the current user. The
                // loop finds the entry whose cwId matches, takes the entry after it as
                // nextCourseWare, and clears allFinished when any other entry's studyStatus is not
                // 3. For [A status 3, current, C status 1] the count is 3, next is C, last is
                // false and allFinished is false.
                ArrayList<CourseWare> courses = SectionTable.querySectionsByCourse(PlayerState.recordedTimeMs, AppConfig.getUserId());
                int courseWareCount = 0;
                boolean lastCourseWare = false;
                boolean allFinished = true;
                CourseWare nextCourseWare = null;
                if (courses != null && courses.size() > 0) {
                    courseWareCount = courses.size();

                    boolean shouldReturn = false;
                    for (int i = 0; i < courses.size(); i++) {

                        if (shouldReturn) {
                            nextCourseWare = courses.get(i);
                            shouldReturn = false;
                        }
                        if (cwId == courses.get(i).cwId.longValue()) {
                            shouldReturn = true;
                            if (i == courses.size() - 1) {
                                lastCourseWare = true;
                            }
                        } else {
                            if (courses.get(i).studyStatus != 3) {
                                allFinished = false;
                            }
                        }
                    }
                }
                // Results reach the statistic page only if one exists, but the study record is
                // submitted either way.
                if (pageContainer.getStatisticPage() != null) {
                    pageContainer.getStatisticPage().setResult(success, myScore, studyEnough, lastCourseWare, courseWareCount, allFinished, nextCourseWare);
                    pageContainer.getStatisticPage().setMyScore(rightCount, totalCount);
                }
                submitStudyRecord(success, score, sameLevelScore);
            }
        }
    }

    /**
     * Resets the texts before revealing the panel; a panel that is already visible is left as it
     * is.
     */
    private void showIncentive() {
        if (incentiveView != null && incentiveView.getVisibility() != View.VISIBLE) {
            resetIncentiveText();

            incentiveView.setVisibility(View.VISIBLE);
        }
    }

    private void hideIncentive() {
        if (incentiveView != null) {
            incentiveView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes "+0" to both score fields and a line break plus the "none this time" string to the
     * third. incentiveView must be non-null, and both callers check this.
     */
    private void resetIncentiveText() {
        int[] ids = {R.id.tv_incentive_learn_score, R.id.tv_incentive_happy_bean, R.id.tv_score_leke};
        String[] strings = {"+0", "+0", "\n" + getContext().getString(R.string.incentive_custom_view_this_time_no)};

        incentiveView.setText(ids, strings);
    }

}
