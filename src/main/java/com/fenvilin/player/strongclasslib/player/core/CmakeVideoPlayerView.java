/*
 * Drives a course-video screen: it wires an HlsPlayer to the on-screen controls, the timed test
 * pages in TestPageContainer and the study-result and incentive flow. setCourseName picks a
 * source, either a local HlsManager server for downloaded courses or a remote URL, and loads page
 * XML, which sets videoType. Player position callbacks go through setTime to handler message
 * 10000, and handleCustomMessage then moves the seek bar and shows or hides the test page for that
 * second. In test-page mode, seeks and resumes go through PageNavigator, so playback can jump back
 * to a page. The end of playback ends in submitLearnResult, which scores the run and fills the
 * statistic page or the incentive view.
 */
package com.fenvilin.player.strongclasslib.player.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.custom.incentive.IncentiveToast;
import com.fenvilin.player.strongclasslib.custom.incentive.SubmitIncentiveView;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFile;
import com.fenvilin.player.strongclasslib.entity.result.ScoreResponse;
import com.fenvilin.player.strongclasslib.player.BasePlayerActivity;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.cache.AnimTextManager;
import com.fenvilin.player.strongclasslib.player.cache.ExamStatusManager;
import com.fenvilin.player.strongclasslib.player.cache.PageNavigator;
import com.fenvilin.player.strongclasslib.player.cache.PlayManager;
import com.fenvilin.player.strongclasslib.player.customView.CustomSeekBar;
import com.fenvilin.player.strongclasslib.player.data.EmptyModel;
import com.fenvilin.player.strongclasslib.player.data.IntValue;
import com.fenvilin.player.strongclasslib.player.media.HlsPlayer;
import com.fenvilin.player.strongclasslib.player.media.PlayerController;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.player.pages.StatisticPage;
import com.fenvilin.player.strongclasslib.player.pages.TestPage;
import com.fenvilin.player.strongclasslib.player.pages.TestPageContainer;
import com.fenvilin.player.strongclasslib.service.HlsManager;
import com.fenvilin.player.strongclasslib.service.MediaHttpServer;
import com.fenvilin.player.strongclasslib.utils.BitmapUtils;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.JsonUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.w3c.dom.Element;

/*course播放器*/
public class CmakeVideoPlayerView extends BasePlayerView {

  private HlsPlayer videoPlayer;
  private LinearLayout screenChangeLayout;  //手势调整音量、亮度、进度布局
  private TextView screenChangeText;  //手势调整音量、亮度、进度文字提示布局
  private ImageView screenChangeIcon;  //手势调整音量、亮度布局
  private RelativeLayout playerLayout;   //点击暂停区域
  private RelativeLayout topMessageLayout; //获取弹出提示布局
  private CustomSeekBar seekBar; //播放进度条
  private RelativeLayout menuBar;   //菜单布局
  private ImageView largePlayButton;  //播放器中央播放按钮
  private RelativeLayout largePlayLayout;   //播放器中央播放按钮
  private TextView currentTimeText, totalTimeText;  //当前进度文字,总进度文字
  private TextView fullScreenButton;  //全屏按钮
  private LinearLayout fullScreenLayout;   //全屏切换按钮布局
  private ImageView screenShortcutButton;   //截屏按钮
  private RelativeLayout closePlayerLayout;
  private TextView playButton;    //播放暂停按钮
  private TextView titleText;  //标题
  private ProgressBar loadingBar;
  private RelativeLayout userGuideLayout;
  private SubmitIncentiveView incentiveView;
  private RelativeLayout completePageLayout;
  private TestPageContainer testPageContainer;
  /**
   * Created only in local mode by setCourseName; destroyPlayer stops it.
   */
  private HlsManager localServer;
  /**
   * Kept so getScreenShot can pull frames from the same source the player was given.
   */
  private String voicePath = null;
  /**
   * Remembered so a click while the player is IDLE can set the same source again.
   */
  private String playUrl = null;
  private boolean hasPendingSeek = false;
  private boolean isTestPlaying = false;

  /**
   * TYPE_VIDEO_TEST_PAGE is chosen when the loaded page XML gives PageNavigator a max page id
   * above zero; it changes how play, seek, resume and result submission behave.
   */
  private enum VideoType {
    TYPE_VIDEO, TYPE_VIDEO_TEST_PAGE
  }

  private VideoType videoType = VideoType.TYPE_VIDEO;

  private MediaHttpServer streamService;

  public CmakeVideoPlayerView(Context context) {
    super(context);
  }

  @Override
  protected void initViews() {
    // The layout is inflated into this view itself (attachToRoot true), so later lookups can use
    // findViewById on this.
    View content = LayoutInflater.from(getContext()).inflate(R.layout.cmake_video_player_fragment, this, true);
    testPageContainer = (TestPageContainer) findViewById(R.id.test_page_container);
    completePageLayout = (RelativeLayout) content.findViewById(R.id.rl_player_complete_page);
    playButton = (TextView) findViewById(R.id.btn_play);
    closePlayerLayout = (RelativeLayout) findViewById(R.id.rl_close_player_pure);
    currentTimeText = (TextView) findViewById(R.id.txt_cur_time);
    totalTimeText = (TextView) findViewById(R.id.txt_total_time);
    titleText = (TextView) findViewById(R.id.txt_title);
    topMessageLayout = (RelativeLayout) findViewById(R.id.top_message);
    videoPlayer = (HlsPlayer) findViewById(R.id.videoPlayer);
    menuBar = (RelativeLayout) findViewById(R.id.menu_bar);
    playerLayout = (RelativeLayout) findViewById(R.id.rl_player);
    seekBar = (CustomSeekBar) findViewById(R.id.bar_main_seek);
    largePlayButton = (ImageView) findViewById(R.id.large_btn_play);
    largePlayLayout = (RelativeLayout) findViewById(R.id.large_btn_play_rl);
    fullScreenButton = (TextView) content.findViewById(R.id.btn_screen_full);
    screenChangeLayout = (LinearLayout) findViewById(R.id.view_sceen_change);
    screenChangeText = (TextView) findViewById(R.id.view_sceen_change_txt);
    loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
    screenChangeIcon = (ImageView) findViewById(R.id.view_sceen_change_icon);
    userGuideLayout = (RelativeLayout) findViewById(R.id.user_guide);
    fullScreenLayout = (LinearLayout) findViewById(R.id.btn_player_full_screen_rl);
    closePlayerLayout.setOnClickListener(this);
    playerLayout.setOnClickListener(this);
    fullScreenButton.setOnClickListener(this);
    largePlayButton.setOnClickListener(this);
    screenChangeLayout.setEnabled(false);
    screenChangeLayout.setClickable(false);
    fullScreenLayout.setOnClickListener(this);
    screenShortcutButton = (ImageView) content.findViewById(R.id.screen_shortcut);
    screenShortcutButton.setOnClickListener(this);
    screenShortcutButton.setVisibility(View.GONE);
    // Both singletons keep a reference to the top message layout; destroyPlayer calls release and
    // reset on them to drop it.
    AnimTextManager.getInstance().setContainer(topMessageLayout);
    IncentiveToast.getInstance().setContext(topMessageLayout.getContext());
    PlayerController.PlayerListener listener = new PlayerController.PlayerListener() {

      // startPlayIfNeeded runs before onPlayerStart, so playStatus, the seek bar max and the
      // total-time label are only set to the video length after the start decision.
      @Override
      public void onPrepared() {
        loadingBar.setVisibility(View.GONE);
        startPlayIfNeeded();
        onPlayerStart();
      }

      @Override
      public void onReleased() {

      }

      // Completion reuses onPlayerPrepared, which moves the seek bar to playStatus (the full
      // length once onPlayerStart has run) and triggers result submission.
      @Override
      public void onCompleted() {
        onPlayerPrepared();
      }

      // Stop, play and pause all call prepareScreenShot, which syncs the play button and starts or
      // stops the study and micro-learning timers from the current status.
      @Override
      public void onStopped() {
        prepareScreenShot();
      }

      @Override
      public void onError() {

      }

      @Override
      public void onPlaying() {
        prepareScreenShot();
      }

      @Override
      public void onPaused() {
        prepareScreenShot();
      }

      // While a test page is showing, the video is paused again after each seek, so it does not
      // run on behind the page.
      @Override
      public void onSeekCompleted() {
        if (testPageContainer.getVisibility() == View.VISIBLE) {
          LogUtils.logDebug("player videoview onSeekComplete pause");
          videoPlayer.pause();
        }
      }

      @Override
      public void onPositionChanged(int time) {
        setTime(time);
      }

      @Override
      public void onBufferingStart() {
        loadingBar.setVisibility(View.VISIBLE);
      }

      // Converts a buffered percentage into seek-bar units; with playStatus 200000 and progress 50
      // the secondary bar ends at 100000.
      @Override
      public void onBufferingUpdate(int progress) {
        seekBar.setSecondaryProgress(PlayerState.playStatus * progress / 100);
      }

      @Override
      public void onBufferingEnd() {
        loadingBar.setVisibility(View.GONE);
      }

      @Override
      public void onRenderStart() {
        loadingBar.setVisibility(View.GONE);
      }

      // A true argument is handled the way prepareScreenShot handles a PLAYING status: it shows
      // the pause drawable, resets micro-learning time (bit 256 of screenMode set and the
      // micro-learn role only) and schedules the study timer. A false argument shows the play
      // drawable and saves or stops them. It always returns false.
      @Override
      public boolean onFullscreenRequested(boolean fullscreen) {
        Log.e("CmakeVideoPlayerView", "onUpdatePlayPauseButton: " + fullscreen);
        playButton.setBackgroundResource(fullscreen ? R.drawable.pic_main_audio_pause : R.drawable.pic_main_audio_play);
        //根据播放状态开启或停止微课计时
        if (BitUtils.hasFlag(PlayerState.screenMode, 256)) {
          if (CmakeGlobalData.roleId == AppConfig.microLearnRoleId) {
            if (fullscreen) {
              resetMicroLearnTime();
              Log.e("CmakeVideoPlayerView", "onUpdatePlayPauseButton: startMicroLearnTimer");
            } else {
              saveMicroLearnTime();
              Log.e("CmakeVideoPlayerView", "onUpdatePlayPauseButton: stopMicroLearnTimer");
            }
          }
        }
        if (fullscreen) {
          scheduleStudyTimer();
          Log.e("CmakeVideoPlayerView", "onUpdatePlayPauseButton: startLearnTimer , mStudyTime = " +
              studyTime);
        } else {
          removeStudyTimeMessage();
          Log.e("CmakeVideoPlayerView", "onUpdatePlayPauseButton: stopLearnTimer , mStudyTime = " +
              studyTime);
        }

        if (videoPlayer.getStatus() == PlayerController.PlayerStatus.BUFFERING) {
          loadingBar.setVisibility(View.VISIBLE);

        } else {
          loadingBar.setVisibility(View.GONE);
        }
        // The central play button is hidden only for PLAYING, PREPARED or BUFFERING as reported by
        // PlayManager, not by videoPlayer.
        if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.PLAYING
            || PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.PREPARED
            || PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.BUFFERING) {
          largePlayLayout.setVisibility(GONE);
        }
        return false;
      }

      @Override
      public void onMuteChanged(boolean mute) {
        if (!mute) {
          playButton.setBackgroundResource(R.drawable.pic_main_audio_play);
        }
      }
    };
    videoPlayer.setOnPlayerStatusListener(listener);
    // Dragging the seek bar is allowed only when bit 32 of screenMode is set and bit 128 is clear.
    if (!BitUtils.hasFlag(PlayerState.screenMode, 128)
        && BitUtils.hasFlag(PlayerState.screenMode, 32)) {
      seekBar.setDrag(true);
    } else {
      seekBar.setDrag(false);
    }
    seekBar.setOnSeekBarChangeListener(seekBarListener);
    // Touching the seek bar shows the menu and restarts its auto-hide countdown.
    seekBar.setListener(new CustomSeekBar.TouchListener() {
      @Override
      public void onTouched() {
        menuBar.setVisibility(View.VISIBLE);
        scheduleHideMenu();
      }
    });
    // Starts the first countdown, so the menu hides itself 3 s after the view is built.
    scheduleHideMenu();
    // The isRegistered check prevents a double registration, since onFullscreenChanged also
    // registers and unregisters this view.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  /**
   * Rates are dropped when no statistic page has been loaded.
   */
  @Override
  protected void onRateReceived(int beatPercent, int beatMePercent) {
    if (testPageContainer.getStatisticPage() != null) {
      testPageContainer.getStatisticPage().setBeatResult(beatPercent);
      testPageContainer.getStatisticPage().setOhterScore(beatMePercent);
    }
  }

  /**
   * Besides preparation, this is the completion path. It fills the seek bar unless the user is
   * dragging, then submits the result. In test-page mode it first shows the page with the highest
   * id, and it submits only if showPage reports that page was shown.
   */
  @Override
  public void onPlayerPrepared() {
    super.onPlayerPrepared();
    if (!seeking) {
      seekBar.setProgress(PlayerState.playStatus);
    }
    loadingBar.setVisibility(View.GONE);
    currentTimeText.setText(TimeUtils.formatDuration(PlayerState.playStatus / 1000));
    // A max page id of 0 or less leaves nothing to show, so no result is submitted from here in
    // test-page mode.
    if (videoType == VideoType.TYPE_VIDEO_TEST_PAGE) {
      int lastId = PageNavigator.getInstance().getMaxPageId();
      if (lastId > 0) {
        TimedElement element = PageNavigator.getInstance().findById(lastId);
        if (element != null) {
          LogUtils.logDebug("cmakeplayer play complete");
          if (testPageContainer.showPage(element.index)) {
            submitLearnResult();
          }
        }
      }
    } else {
      submitLearnResult();
    }

  }

  /**
   * An id of -1 is the "no page open" marker set by resetTestPageState.
   */
  private boolean hasPendingTestPage() {
    return PageNavigator.getInstance().getCurrentId() != -1;
  }

  /**
   * Calls the superclass first, because later steps read courseware and savePath. Each step is
   * skipped when its argument is null.
   */
  @Override
  public void setCourseName(String coursewareName, String voicePath, String content) {
    super.setCourseName(coursewareName, voicePath, content);
    try {
      if (coursewareName != null) {
        titleText.setText(coursewareName);
        LogUtils.logDebug("coursewareName == >" + coursewareName);
      }
      if (voicePath != null) {
        this.voicePath = voicePath;
        LogUtils.logDebug("voicePath == >" + voicePath);
        // A local course is served from a localhost HLS server. The file name comes from
        // json_info.txt stored under voicePath.
        if (AppConfig.isLocal) {
          String fileInfo = FileUtils2.readFileToString(voicePath + "/json_info.txt");
          // Stops with a re-download toast when a non-cwType-1 course has no .m3u8 URL or its info
          // file is empty. The player then gets no source.
          if (courseware.cwType != 1 && (!courseware.mp3Url.contains(".m3u8") || fileInfo.equals(""))) {
            ToastUtils.showToastRes(getContext(), R.string.redownload);
            return;
          }
          CoursewareFile coursewareFile = JsonUtils.fromJson(fileInfo, CoursewareFile.class);

          // Only the last path segment of the first page's first path is used as the served file
          // name.
          String[] fileUrl = coursewareFile.pages.get(0).paths.get(0).split("/");
          String fileName = "";
          if (fileUrl.length > 0) {
            String name = fileUrl[fileUrl.length - 1];
            // Re-decodes the name: its characters are turned back into ISO-8859-1 bytes, and those
            // bytes are read as GB2312.
            fileName = new String(name.getBytes("8859_1"), "GB2312");
          }
          // The server serves savePath, and the port it reports is put into the URL handed to the
          // player.
          localServer = new HlsManager();
          localServer.setVideoPath(savePath);
          playUrl = "http://localhost:" + localServer.getPort() + "/" + fileName;
          videoPlayer.setDataSource(playUrl);
        } else {
          playUrl = voicePath;
          videoPlayer.setDataSource(voicePath);
        }
      }
      // An empty or null content string leaves videoType as it was, TYPE_VIDEO by default.
      if (content != null && !content.equals("")) {
        Element document = XmlUtils.parseXml(content);
        LogUtils.logDebug("content == >" + content);
        XmlUtils.applyPagesConfig(document);
        testPageContainer.loadPages(document);
        // The page config must be applied and the pages loaded before PageNavigator's max page id
        // means anything here.
        if (PageNavigator.getInstance().getMaxPageId() <= 0) {
          videoType = VideoType.TYPE_VIDEO;
        } else {
          videoType = VideoType.TYPE_VIDEO_TEST_PAGE;
        }
      }
    } catch (Error e) {
      LogUtils.logException("initCourewareData error ===>", e);
    } catch (Exception e) {
      LogUtils.logException("initCourewareData exception ===>", e);
    }
    // Runs even after a caught error or exception, so a test-page course still starts result
    // submission from whatever state was loaded.
    if (videoType == VideoType.TYPE_VIDEO_TEST_PAGE) {
      submitLearnResult();
    }
  }

  /**
   * The UI update is queued through handler as message 10000 instead of being applied here, so it
   * runs in handleCustomMessage on the handler's thread.
   */
  @Override
  public void setTime(int time) {
    super.setTime(time);
    Message message = handler.obtainMessage(10000, time);
    handler.sendMessage(message);
  }

  /**
   * value is in milliseconds for PLAYSEEK and a 0–1 fraction for volume and brightness; any other
   * gesture type clears and hides the overlay.
   */
  @Override
  public void onScreenModeChanged(float value, BasePlayerActivity.GestureType type) {
    if (type == BasePlayerActivity.GestureType.PLAYSEEK) {
      screenChangeLayout.setVisibility(View.VISIBLE);
      screenChangeIcon.setVisibility(View.GONE);
      screenChangeText.setText(TimeUtils.formatDuration(((int) value) / 1000)
          + "/" + TimeUtils.formatDuration(PlayerState.playStatus / 1000));
    } else {
      if (type == BasePlayerActivity.GestureType.VOLUME) {  //音量
        screenChangeLayout.setVisibility(View.VISIBLE);
        screenChangeIcon.setVisibility(View.VISIBLE);
        screenChangeIcon.setBackgroundResource(R.drawable.icon_volume);
        // A fraction of 0.35 becomes "35%", because the cast truncates toward zero.
        screenChangeText.setText((int) (value * 100) + "%");
      } else if (type == BasePlayerActivity.GestureType.BRIGHTNESS) {//亮度
        screenChangeLayout.setVisibility(View.VISIBLE);
        screenChangeIcon.setVisibility(View.VISIBLE);
        screenChangeIcon.setBackgroundResource(R.drawable.icon_light);
        screenChangeText.setText((int) (value * 100) + "%");
      } else {
        screenChangeLayout.setVisibility(View.GONE);
        screenChangeIcon.setVisibility(View.GONE);
        screenChangeText.setText("");
      }
    }
  }

  //切换全屏按钮图标
  private void updateFullScreenIcon(boolean landscape) {
    fullScreenButton.setBackgroundResource(landscape ? R.drawable.icon_exit_full_screen :
        R.drawable.icon_full_screen);
  }

  /**
   * Calls the superclass, then syncs the small and large play buttons with the player status and
   * starts or stops the micro-learning and study timers. It is called for every stop, play and
   * pause callback.
   */
  @Override
  public void prepareScreenShot() {
    super.prepareScreenShot();
    if (videoPlayer.getStatus() == PlayerController.PlayerStatus.PLAYING) {
      playButton.setBackgroundResource(R.drawable.pic_main_audio_pause);
      largePlayLayout.setVisibility(GONE);
    } else {
      playButton.setBackgroundResource(R.drawable.pic_main_audio_play);
    }
    //根据播放状态开启或停止微课计时
    if (BitUtils.hasFlag(PlayerState.screenMode, 256)) {
      if (CmakeGlobalData.roleId == AppConfig.microLearnRoleId) {
        if (videoPlayer.getStatus() == PlayerController.PlayerStatus.PLAYING) {
          resetMicroLearnTime();
        } else {
          saveMicroLearnTime();
        }
      }
    }

    if (videoPlayer.getStatus() == PlayerController.PlayerStatus.PLAYING) {
      scheduleStudyTimer();
    } else {
      removeStudyTimeMessage();
    }
  }

  /**
   * In test-page mode it resumes the current page first. The video is restarted only when it is
   * not playing and no page is open (id -1); otherwise the open page keeps the video held.
   */
  @Override
  public void playPlayer() {
    super.playPlayer();
    if (videoType == VideoType.TYPE_VIDEO) {
      if (videoPlayer != null) {
        videoPlayer.play();

      }
    } else {
      if (testPageContainer != null) {
        testPageContainer.resumeCurrent();
      }

      if (videoPlayer != null && videoPlayer.getStatus() != PlayerController.PlayerStatus.PLAYING && PageNavigator.getInstance().getCurrentId() == -1) {
        cancelPendingMessage();
      }

    }
  }

  /**
   * In test-page mode the video resumes only after the open page passes the checks in
   * buildNoteTitle. With no page open it resumes at once.
   */
  public void submitRestudyRecord() {
    if (videoPlayer != null) {
      if (hasPendingTestPage()) {
        LogUtils.logDebug("player lock");
        buildNoteTitle(PageNavigator.getInstance().getCurrentId());
      } else {
        cancelPendingMessage();
      }
    }
  }

  /**
   * Closes any open page and restarts the video. Callers use it as the single "leave the test page
   * and play" step.
   */
  public void cancelPendingMessage() {
    resetTestPageState();
    videoPlayer.play();
    LogUtils.logDebug("player videoview playMp4");
  }

  /**
   * All three steps go together: the page is hidden, the container made invisible and the current
   * id set to -1, which hasPendingTestPage, playPlayer and getScreenShot read as "no page".
   */
  private void resetTestPageState() {
    testPageContainer.hideCurrentPage();
    testPageContainer.setVisibility(INVISIBLE);
    PageNavigator.getInstance().setCurrentId(-1);
  }


  /**
   * For page id: if that page's test is unfinished, or PageNavigator reports pending pages in its
   * group, it shows a "not complete" toast and playback stays held. Otherwise it closes the page
   * and plays. An id of -1 does nothing.
   */
  private void buildNoteTitle(int id) {
    if (testPageContainer == null) return;
    if (id != -1) {
      if (testPageContainer.hasUnfinishedTest(id)) {
        ToastUtils.showToastRes(PlayerState.playerActivity, R.string.player_not_complete_testpage);

      } else {
        if (PageNavigator.getInstance().hasPendingInGroup(id)) {
          ToastUtils.showToastRes(PlayerState.playerActivity, R.string.player_not_complete_testpage);
        } else {
          cancelPendingMessage();
        }
      }
    }
  }

  /**
   * The superclass runs first; then the video and every test page timer are paused.
   */
  @Override
  public void pausePlayer() {
    super.pausePlayer();
    videoPlayer.pause();
    LogUtils.logDebug("player videoview pause curtime = %d", videoPlayer.getPostion() / 1000);
    if (testPageContainer != null) {
      testPageContainer.pauseAll();
    }
  }

  @Override
  public PlayerController.PlayerStatus getPlayStatus() {
    return videoPlayer == null ? PlayerController.PlayerStatus.INVALID : videoPlayer.getStatus();
  }

  /**
   * Returns false for a negative time or an INVALID or STOPPED player, with no seek. In video mode
   * it seeks straight to time. In test-page mode the target can be moved to a page start, and a
   * seek can be refused.
   */
  @Override
  public boolean canSeekTo(int time) {
    super.canSeekTo(time);
    boolean success = false;
    if (time >= 0) {
      // The pending study-time message is removed before any seek, so the timer does not count
      // across the jump.
      if (videoPlayer != null && videoPlayer.getStatus() != PlayerController.PlayerStatus.INVALID && videoPlayer.getStatus() != PlayerController.PlayerStatus.STOPPED) {
        removeStudyTimeMessage();
        if (videoType == VideoType.TYPE_VIDEO) {
          videoPlayer.seek(time);
          success = true;
        } else {
          LogUtils.logDebug("player videoview seektime =" + time / 1000);
          success = sendIncentiveRecord(time);
        }
      }
    }
    return success;
  }

  @Override
  public void onProgressUpdate() {
    super.onProgressUpdate();
    largePlayLayout.setVisibility(GONE);

  }


  /**
   * Returns false when no seek happens. For time 95000 ms the lookup uses second 95. If no id is
   * found (-1), any page is closed and the player seeks to 95000. If the element found has time
   * 60, the player seeks to 60000 instead, unless the playhead is already at second 60, that
   * element is the open page, or its time is negative.
   */
  private boolean sendIncentiveRecord(int time) {
    boolean success = true;
    int noneTestPageIndex = PageNavigator.getInstance().findPreviousPage(time / 1000);
    LogUtils.logDebug("player curtime = %d, noneTestPageIndex = %d ", videoPlayer.getPostion() / 1000, noneTestPageIndex);

    if (noneTestPageIndex == -1) {
      resetTestPageState();
      videoPlayer.seek(time);
    } else {
      TimedElement timedElement = PageNavigator.getInstance().findById(noneTestPageIndex);
      // Both sides are whole seconds, so a target inside the current second counts as already
      // there.
      if (timedElement.time == getCurTime() / 1000) {
        success = false;
      } else {
        int curTestPage = PageNavigator.getInstance().getCurrentId();
        if (curTestPage != -1 && noneTestPageIndex == curTestPage) {
          success = false;
        } else {
          // Element times are whole seconds; multiplying by 1000 gives the milliseconds the
          // player's seek takes.
          int needTime = timedElement.time * 1000;
          if (needTime >= 0) {
            videoPlayer.seek(needTime);
          } else {
            success = false;
          }
        }
      }
    }
    return success;
  }


  private TestPageContainer getPageContainer() {
    return testPageContainer;
  }

  /**
   * When the player is STOPPED it reports playStatus, which holds the full length after
   * onPlayerStart. Otherwise it reports the live position.
   */
  @Override
  public int getTime() {
    return !(videoPlayer == null || videoPlayer.getStatus() != PlayerController.PlayerStatus.STOPPED) ? PlayerState.playStatus : videoPlayer.getPostion();
  }

  @Override
  protected void setControlsEnabled(boolean enabled) {
    userGuideLayout.setVisibility(enabled ? VISIBLE : GONE);
  }

  @Override
  public void onPlayStateChanged(boolean showLoading) {
    loadingBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
  }

  @Override
  public void resumePlayer() {
    super.resumePlayer();
    if (videoType == VideoType.TYPE_VIDEO_TEST_PAGE) {
      testPageContainer.resumeCurrent();
      LogUtils.logDebug("player resume");
    }
  }

  /**
   * EventBus delivery to the onEventMainThread methods follows the flag: registered while true,
   * unregistered while false. The test page container is told the same flag.
   */
  @Override
  public void onFullscreenChanged(boolean isFull) {
    super.onFullscreenChanged(isFull);
    if (isFull) {
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
    } else {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
    }
    if (testPageContainer != null) {
      testPageContainer.setEventRegistered(isFull);
    }
  }

  /**
   * playStatus is overwritten with the total length here. The buffering bar, the progress fill on
   * completion, the gesture overlay and the 90% study-time check all read it as the video length.
   */
  @Override
  public void onPlayerStart() {
    super.onPlayerStart();
    PlayerState.playStatus = videoPlayer.getTotalLength();
    seekBar.setMax(videoPlayer.getTotalLength());
    totalTimeText.setText("/" + TimeUtils.formatDuration(videoPlayer.getTotalLength() / 1000));
  }

  /**
   * When the superclass does not consume the touch, a hidden menu is shown and its hide timer
   * started. A visible menu is left alone, and the method returns false.
   */
  @Override
  public boolean onActionUp(MotionEvent event) {
    boolean res = false;
    if (super.onActionUp(event)) {
      res = true;
    } else {
      if (menuBar.getVisibility() != View.VISIBLE) {
        menuBar.setVisibility(View.VISIBLE);
        scheduleHideMenu();
      }
    }
    return res;
  }

  /**
   * Removing any queued 10086 first means each call restarts a full 3000 ms window, so the menu
   * hides 3 s after the last touch.
   */
  private void scheduleHideMenu() {
    if (handler.hasMessages(10086)) {
      handler.removeMessages(10086);
    }
    Message message = handler.obtainMessage(10086);
    handler.sendMessageDelayed(message, 3000);
  }

  /**
   * The full-screen button and layout clicks are debounced, and both send the changed screenMode
   * bits to listener.signChange; nothing here writes PlayerState.screenMode itself.
   */
  @Override
  public void onClick(View v) {
    super.onClick(v);
    int viewId = v.getId();
    //关闭播放器
    if (viewId == R.id.rl_close_player_pure) {
      if (listener != null) {
        listener.back();
      }
    } else if (viewId == R.id.rl_player || viewId == R.id.large_btn_play) {
      if (this.videoPlayer != null) {
        if (this.videoPlayer.getStatus() == PlayerController.PlayerStatus.PLAYING) {
          loadingBar.setVisibility(View.GONE);
          this.videoPlayer.pause();
          largePlayLayout.setVisibility(VISIBLE);
        } else if (this.videoPlayer.getStatus() == PlayerController.PlayerStatus.IDLE) {
          this.videoPlayer.setDataSource(playUrl);
        } else {
          if (videoType == VideoType.TYPE_VIDEO_TEST_PAGE) {
            submitRestudyRecord();
          } else {
            this.videoPlayer.play();
          }

          // PlayManager is read after the play call, so the incentive view is hidden only when
          // that call leaves it STOPPED or INVALID.
          if (PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.STOPPED
              || PlayManager.getInstance().getStatus() == PlayerController.PlayerStatus.INVALID) {
            hideIncentive();
          }
        }
      }


    } else if (viewId == R.id.btn_player_full_screen_rl) {
      if (!DebounceUtils.isRapidClick()) {
        boolean normal = BitUtils.hasFlag(PlayerState.screenMode, 32);
        if (normal) {

        }
        // Always sets bit 8 on a copy of screenMode; it never clears it.
        int mode = BitUtils.setFlag(PlayerState.screenMode, 8, true);
        if (listener != null) {
          listener.signChange(mode);
        }
      }
    } else if (viewId == R.id.btn_screen_full) {
      if (!DebounceUtils.isRapidClick()) {
        if (BitUtils.hasFlag(PlayerState.screenMode, 32)) {
          DebounceUtils.markDelay(2 * 1000);
        }
        // Flips bit 2. When bit 32 is set, DebounceUtils.markDelay(2000) is called first.
        int mode = BitUtils.setFlag(PlayerState.screenMode, 2,
            !BitUtils.hasFlag(PlayerState.screenMode, 2));
        if (listener != null) {
          listener.signChange(mode);
        }
      }
    } else if (viewId == R.id.screen_shortcut) {  //截屏
      createNote();
    }

  }

  /**
   * A new SubmitIncentiveView replaces any earlier one each time, so no state from the last
   * showing is reused. Nothing is shown when the complete-page layout is missing.
   */
  @Override
  protected void showRecordDialog(boolean showTestPage, CourseWare courseWare, boolean isTestPage, boolean isCompleted,
                                  boolean hasCompleted, boolean isLast, boolean allSectionFinished) {
    if (completePageLayout == null) return;
    if (incentiveView == null) {
      incentiveView = new SubmitIncentiveView(getContext());
      completePageLayout.addView(incentiveView);
    } else {
      completePageLayout.removeView(incentiveView);
      incentiveView = null;
      incentiveView = new SubmitIncentiveView(getContext());
      completePageLayout.addView(incentiveView);
    }
    incentiveView.showState(showTestPage, courseWare, isTestPage, isCompleted, hasCompleted, isLast, allSectionFinished);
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
      incentiveView.setText(new int[]{
              R.id.tv_incentive_content},
          new String[]{getContext().getString(R.string.incentive_network_fail)});
      incentiveView.hideLoading();
    }
  }

  /**
   * In test-page mode with the container visible, the result follows the current TestPage's timer,
   * and it is false for any other page type. Otherwise it is true when playing, or when PREPRARING
   * with needPlay set.
   */
  @Override
  public boolean isFullscreen() {
    boolean res = false;
    if (videoType == VideoType.TYPE_VIDEO) {
      res = (getPlayStatus() == PlayerController.PlayerStatus.PLAYING
          || (getPlayStatus() == PlayerController.PlayerStatus.PREPRARING && needPlay));
    } else {
      if (testPageContainer == null) {
        res = getPlayStatus() == PlayerController.PlayerStatus.PLAYING
            || (getPlayStatus() == PlayerController.PlayerStatus.PREPRARING && needPlay);
      } else if (testPageContainer.getVisibility() == View.VISIBLE) {  //测试时
        if (testPageContainer.getCurClassPage() instanceof TestPage) {
          res = ((TestPage) testPageContainer.getCurClassPage()).isTimerRunning();
        }
      } else {
        res = (getPlayStatus() == PlayerController.PlayerStatus.PLAYING
            || (getPlayStatus() == PlayerController.PlayerStatus.PREPRARING && needPlay));
      }
    }
    return res;
  }

  /**
   * Returns null while the player is null, INVALID, PREPRARING or PREPARED. With an open test page
   * the container view is captured; otherwise a frame is pulled from voicePath at the current
   * position.
   */
  @Override
  public Bitmap getScreenShot() {
    Bitmap bitmap = null;
    if (videoPlayer == null || videoPlayer.getStatus() == PlayerController.PlayerStatus.INVALID
        || videoPlayer.getStatus() == PlayerController.PlayerStatus.PREPRARING || videoPlayer.getStatus() == PlayerController.PlayerStatus.PREPARED) {
      return null;
    }
    // Without local mode or a network connection it shows a toast and returns null.
    if (AppConfig.isLocal || NetworkUtils.isNetworkAvailable(getContext())) {
      if (videoType == VideoType.TYPE_VIDEO_TEST_PAGE) {
        if (PageNavigator.getInstance().getCurrentId() == -1) {
          bitmap = BitmapUtils.extractFrame(voicePath, videoPlayer.getPostion());
        } else {
          bitmap = BitmapUtils.captureView(testPageContainer);
        }
      } else {
        bitmap = BitmapUtils.extractFrame(voicePath, videoPlayer.getPostion());
      }
    } else {
      ToastUtils.showToastRes(getContext(), R.string.fail_add_note);
      return null;
    }
    return bitmap;
  }


  /**
   * The buttons follow screenMode bits. With bit 8 set, the small button is visible only if bit 32
   * is also set and the layout is hidden. With bit 8 clear, only the layout shows. Bit 2 picks the
   * exit or enter icon.
   */
  @Override
  public void onPlayComplete() {
    super.onPlayComplete();
    boolean needScreenShot = BitUtils.hasFlag(PlayerState.screenMode, 8);
    boolean needChangeScreen = BitUtils.hasFlag(PlayerState.screenMode, 32);
    boolean isLand = BitUtils.hasFlag(PlayerState.screenMode, 2);
    if (needScreenShot) {
      fullScreenButton.setVisibility(!needChangeScreen ? View.INVISIBLE : View.VISIBLE);
      fullScreenLayout.setVisibility(View.INVISIBLE);
    } else {
      fullScreenButton.setVisibility(View.INVISIBLE);
      fullScreenLayout.setVisibility(View.VISIBLE);
    }
    updateFullScreenIcon(isLand);
  }

  /**
   * 10000 carries a position in milliseconds from setTime. 10086 is the menu auto-hide posted by
   * scheduleHideMenu.
   */
  @Override
  protected void handleCustomMessage(Message message) {
    super.handleCustomMessage(message);
    switch (message.what) {
      case 10000:
        Integer curTime = (Integer) message.obj;
        LogUtils.logDebug("player curtime: " + curTime);
        if (!seeking) {
          seekBar.setProgress(curTime);
        }
        currentTimeText.setText(TimeUtils.formatDuration(curTime / 1000));
        // When ExamStatusManager reports all done, the page is looked up with getFirstInGroup for
        // the current second. With no match the page is closed, unless the statistic page is
        // current. Otherwise findPreviousPage is used, and no match closes the page.
        if (ExamStatusManager.getInstance().isAllDone()) {
          int index = PageNavigator.getInstance().getFirstInGroup(curTime / 1000);
          LogUtils.logDebug("player videoview curtime = %d, index = %d", curTime / 1000, index);
          if (index != -1) {
            testPageContainer.showPage(index);
            if (testPageContainer.getStatisticPage() != null) {
              submitLearnResult();
            }
          } else {
            // Keeps the statistic page on screen after the last section instead of hiding it on
            // the next tick.
            if (!(testPageContainer.getCurClassPage() instanceof StatisticPage)) {
              resetTestPageState();
            }
          }
        } else {
          LogUtils.logDebug("player testpage not all answer");
          int noneTestPageIndex = PageNavigator.getInstance().findPreviousPage(curTime / 1000);
          LogUtils.logDebug("player curtime = %d, noneTestPageIndex = %d ", videoPlayer.getPostion() / 1000, noneTestPageIndex);
          if (noneTestPageIndex == -1) {
            resetTestPageState();
          } else {
            testPageContainer.showPage(noneTestPageIndex);
            if (testPageContainer.getStatisticPage() != null) {
              submitLearnResult();
            }
          }
        }
        break;
      case 10086:
        menuBar.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  /**
   * Returns 0 when there is no player.
   */
  public int getCurTime() {
    return videoPlayer != null ? videoPlayer.getPostion() : 0;
  }

  @Override
  public void onPrepareRelease() {
    super.onPrepareRelease();
    if (incentiveView != null) {
      incentiveView.adjustLayout();
    }
    if (testPageContainer != null) {
      testPageContainer.stopCurrent();
    }
  }

  /**
   * Stores the measured size in static fields on each measure pass. scale is the measured height
   * over designHeight, so height 720 with a designHeight of 1080 gives about 0.667.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    ScreenScaleUtils.screenWidth = width;
    ScreenScaleUtils.screenHeight = height;
    ScreenScaleUtils.scale = (float) (ScreenScaleUtils.screenHeight * 1.0 / (ScreenScaleUtils.designHeight * 1.0));
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Stops before release, then clears pages, stops the local servers and resets the singletons set
   * in initViews, and unregisters from EventBus.
   */
  @Override
  public void destroyPlayer() {
    super.destroyPlayer();
    videoPlayer.stop();
    videoPlayer.release();
    testPageContainer.clearPages();
    if (localServer != null) {
      localServer.stopServer();
    }
    AnimTextManager.getInstance().release();
    IncentiveToast.getInstance().reset();
    if (streamService != null) {
      streamService.stop();
    }
    IncentiveToast.getInstance().reset();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * Only the last page (current id equal to max id), or any plain video, leads to a submission. If
   * a rate result exists and the incentive was granted, it shows the incentive view instead.
   */
  public void submitLearnResult() {
    boolean isLast = false;
    // The ternary just keeps the comparison result.
    if (videoType == VideoType.TYPE_VIDEO_TEST_PAGE) {
      isLast = PageNavigator.getInstance().getCurrentId() == PageNavigator.getInstance().getMaxPageId() ? true : false;
    } else {
      isLast = true;
      hasRateResult = true;
    }
    if (isLast) {
      if (!hasRateResult || !incentiveGranted) {
        Bundle informationalData = testPageContainer.getTestInfo();
        int right = informationalData.getInt("right");
        int total = informationalData.getInt("total");
        int wrong = informationalData.getInt("wrong");
        int none = informationalData.getInt("none");
        boolean complete = false;
        int submitRate = 0;
        // Integer percent: 9 right of 10 gives 90 and passes the 90 threshold below; 8 of 9 gives
        // 88 and fails. A total of 0 leaves the rate at 0.
        if (total != 0) {
          submitRate = right * 100 / total;
        }

        boolean testPassed;
        boolean studyTimeReached;
        boolean noTest;
        // With no questions, completion depends only on study time, which must reach 0.9 ×
        // playStatus; playStatus 300000 needs getStudyTime() of at least 270000. With questions,
        // completion depends only on the score.
        if (total == 0) {  //无测试题
          testPassed = true;
          studyTimeReached = getStudyTime() >= PlayerState.playStatus * 0.9;
          LogUtils.logError("CmakeVideoPlayerView学习时长:" + getStudyTime() + "课程总时长" + PlayerState.playStatus);
          noTest = true;
          complete = studyTimeReached;
        } else {
          testPassed = submitRate >= 90;
          studyTimeReached = true;
          noTest = false;
          complete = testPassed;
        }
        boolean isLastInSubject = false;
        boolean allSectionFinished = true;
        CourseWare nextCourseWare = null;
        // recordedTimeMs is passed as the course key for the section lookup here.
        ArrayList<CourseWare> courseWares = SectionTable.querySectionsByCourse(Long.valueOf(PlayerState.recordedTimeMs), Long.valueOf(CmakeGlobalData.getUserId()));
        if (courseWares != null && courseWares.size() > 0) {
          int count = courseWares.size();
          boolean shouldSetNext = false;
          CourseWare courseWare = null;
          // Walks the sections in order. The entry after the one matching cwId becomes
          // nextCourseWare. A match at the final index sets isLastInSubject. For sections [A, B,
          // C] with cwId matching B, next is C, and allSectionFinished stays true only if A and C
          // both have studyStatus 3.
          for (int i = 0; i < count; i++) {
            courseWare = courseWares.get(i);
            if (shouldSetNext) {
              shouldSetNext = false;
              nextCourseWare = courseWare;
            }
            if (this.cwId == courseWare.cwId.longValue()) {
              shouldSetNext = true;
              if (i == count - 1) {
                isLastInSubject = true;
              }
              continue;
            }
            // The matching section is skipped by the continue above, so its own status does not
            // count.
            if (courseWares.get(i).studyStatus != 3) {
              allSectionFinished = false;
            }
          }
        }

        // The statistic page is filled before submitStudyRecord runs, with the flags worked out
        // above.
        if (testPageContainer.getStatisticPage() != null) {
          testPageContainer.getStatisticPage().setResult(complete, testPassed, studyTimeReached, isLastInSubject, courseWares.size(), allSectionFinished, nextCourseWare);
          testPageContainer.getStatisticPage().setMyScore(right, total);
        }
        submitStudyRecord(complete, submitRate, noTest);
      } else {
        showIncentive();
      }
    }
  }

  /**
   * The default "+0" texts are set only when the view was not already visible, so data shown there
   * is not overwritten.
   */
  private void showIncentive() {
    if (incentiveView != null) {
      if (incentiveView.getVisibility() != View.VISIBLE) {
        setIncentiveDefaultText();
        incentiveView.setVisibility(View.VISIBLE);
      }
    }
  }

  private void hideIncentive() {
    if (incentiveView != null) {
      incentiveView.setVisibility(View.GONE);
    }
  }

  /**
   * The ids and strings are paired by position: learn score, happy bean, then the score line with
   * its "none this time" text.
   */
  private void setIncentiveDefaultText() {
    incentiveView.setText(new int[]{
        R.id.tv_incentive_learn_score, R.id.tv_incentive_happy_bean,
        R.id.tv_score_leke
    }, new String[]{
        "+0", "+0", "\n" + getContext().getString(R.string.incentive_custom_view_this_time_no)
    });
  }

  /**
   * A value of 1 hides the incentive view; other values are ignored.
   */
  public void onEventMainThread(IntValue value) {
    switch (value.value) {
      case 1:
        hideIncentive();
        break;
      default:
        break;
    }
  }

  /**
   * Any EmptyModel event shows a hidden menu and starts its 3 s hide countdown, the same as a
   * touch.
   */
  public void onEventMainThread(EmptyModel value) {
    if (menuBar.getVisibility() != View.VISIBLE) {
      menuBar.setVisibility(View.VISIBLE);
      scheduleHideMenu();
    }
  }
}
