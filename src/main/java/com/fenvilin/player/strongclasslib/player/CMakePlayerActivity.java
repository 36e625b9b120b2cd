/*
 * Plays one courseware and shows a course interaction table beside it, picking a slide-style or
 * video player view by courseware type. initData reads the ids and options from the intent or a
 * launching URI, stores them as bit flags in the shared PlayerState.screenMode, then either builds
 * the player or shows a loading layer with a preparation or no-replay message. IndexInfo events
 * from EventBus reload the current courseware or move to the next one through loadCourseware,
 * which destroys the old view first. The player listener turns mode changes into orientation
 * requests, and the same flags decide the player container's height and which touches are
 * accepted.
 */
package com.fenvilin.player.strongclasslib.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.course.manager.CourseDetailManager;
import com.fenvilin.player.strongclasslib.custom.AbsoluteLayoutExpand;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.player.core.BasePlayerView;
import com.fenvilin.player.strongclasslib.player.core.CmakePlayerView;
import com.fenvilin.player.strongclasslib.player.core.CmakeVideoPlayerView;
import com.fenvilin.player.strongclasslib.player.data.IndexInfo;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.PlayerCache;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放页面
 */

public class CMakePlayerActivity extends BasePlayerActivity {

	/**
	 * 恢复页面时重新加载列表
	 */
	private boolean reloadOnResume;
	/**
	 * Only stores the flag; onResume reads it and asks the web table to run reloadList each time
	 * the page comes back.
	 */
	public void setReloadOnResume(boolean reloadOnResume) {
		this.reloadOnResume = reloadOnResume;
	}

	private RelativeLayout pageBgLayer;
	private RelativeLayout containerLayer;
	private RelativeLayout playMsgLayer;
	private AbsoluteLayoutExpand playTopLayer;
	/**
	 * 横屏时隐藏的其他内容容器
	 */
	private RelativeLayout otherContainer;
	/**
	 * 播放器容器
	 */
	private RelativeLayout playerContainer;
	/**
	 * 顶部加载蒙层
	 */
	private RelativeLayout loadingLayer;
	/**
	 * 顶部加载时，禁止反复播放
	 */
	private TextView forbidRepeatPlayInfo;
	/**
	 * 顶部加载时，课件准备中
	 */
	private TextView preparationText;
	/**
	 * Finishes the activity through onClick; the listener is attached in initViews.
	 */
	private TextView closeButton;
	/**
	 * Receives this activity as its listener and is driven through loadCourse, showNoteTab and
	 * javascript calls in loadUrl.
	 */
	private CourseInteractionTableView courseInteractionTableView;
	/**
	 * 非全屏时播放器容器的高度
	 */
	private int playerHeight = 0 ;
	/**
	 * Set from the intent or URI, then replaced by loadCourseware whenever another section is
	 * loaded.
	 */
	private long cwId;//点播课件ID

	private long gcId;//章节ID
	/**
	 * Passed to the player view only from initData; loadCourseware uses course.stuCid instead.
	 */
	private long stuCid;//点播课id
	/**
	 * setContentView must come before the findViewById calls, or each lookup would return null.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.cmake_player_view);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_color_m), 0, true);
		pageBgLayer = (RelativeLayout) findViewById(R.id.player_page_bg_layer);
		containerLayer = (RelativeLayout) findViewById(R.id.player_container_layer);
		playMsgLayer = (RelativeLayout) findViewById(R.id.play_msg_layer);
		playTopLayer = (AbsoluteLayoutExpand) findViewById(R.id.play_top_layer);
		otherContainer = (RelativeLayout) findViewById(R.id.other_con);
		playerContainer = (RelativeLayout) findViewById(R.id.player_con);
		loadingLayer = (RelativeLayout) findViewById(R.id.player_loading_con);
		forbidRepeatPlayInfo = (TextView) findViewById(R.id.player_forbid_repleat_play_info);
		preparationText = (TextView) findViewById(R.id.player_preparation_tv);
		closeButton = (TextView) findViewById(R.id.btn_close_activity);
		courseInteractionTableView = (CourseInteractionTableView) findViewById(R.id.player_course_interaction_table_view);
		courseInteractionTableView.setListener(this);
		// Starts with the top layer's children disabled, as the call name shows.
		playTopLayer.setChildrenEnable(false);
		closeButton.setOnClickListener(this);
	}
	/**
	 * Registers for the IndexInfo events that onEventMainThread handles; the isRegistered check
	 * matters because EventBus rejects a second registration of the same subscriber.
	 */
	@Override
	protected void onPlayerReady() {
	    if (!EventBus.getDefault().isRegistered(this)) {
	        EventBus.getDefault().register(this);
        }
	}
	@Override
	public void onClick(View paramView) {
		super.onClick(paramView);
		// super.onClick runs first for the base class's own buttons; only the close button is
		// handled here.
		if (paramView.getId() == R.id.btn_close_activity) {//关闭
			finish();
		}
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		// This global can be cleared again below if no save_file extra is present.
		AppConfig.isLocal = intent.getBooleanExtra("islocal", false);
		boolean isDemo = intent.getBooleanExtra("isdemo", false);
		cwId = intent.getLongExtra("cwid", 0L);//点播课件ID
		gcId = intent.getLongExtra("gcid", 0L);//章节ID
		stuCid = intent.getLongExtra("stucid", 0L);//点播课id
		courseId = intent.getLongExtra("courseid", 0L);//课程ID
		int cwType = intent.getIntExtra("cwtype", 0);//课程类型
		String savePath = "";//保存路径
		boolean isMicro = false;//是微课
		long homeworkId = -1;
		long homeworkDtlId = -1;
		// When the activity is opened through a URI, its query values replace the intent extras
		// parsed above.
		Uri uri = intent.getData();
		if (uri != null) {
			String queryCwId = uri.getQueryParameter("cwId");
			String queryCwType = uri.getQueryParameter("cwType");
			String queryIsDemo = uri.getQueryParameter("isDemo");
			String queryIsMicro = uri.getQueryParameter("isMicro");
			String queryHomeworkId = uri.getQueryParameter("homeworkId");
			String queryHomeworkDtlId = uri.getQueryParameter("homeworkDtlId");
			// The parsed values are applied in order, so a failure part way keeps the earlier
			// ones. A missing or non-numeric cwId throws first, leaving every intent value as it
			// was. A bad isDemo after that has already replaced cwType and cwId. Empty homework
			// ids stay -1.
			try {
				// The id is parsed into a local first, so a bad cwType throws before cwId is
				// changed.
				long parsedCwId = Long.parseLong(queryCwId);
				cwType = Integer.parseInt(queryCwType);
				cwId = parsedCwId;
				isDemo = (TextUtils.isEmpty(queryIsDemo)) ? false : (Integer.parseInt(queryIsDemo) == 0) ? false : true;
				isMicro = (TextUtils.isEmpty(queryIsMicro)) ? false : (Integer.parseInt(queryIsMicro) == 0) ? false : true;
				homeworkId = TextUtils.isEmpty(queryHomeworkId) ? -1 : Long.parseLong(queryHomeworkId);
				homeworkDtlId = TextUtils.isEmpty(queryHomeworkDtlId) ? -1 : Long.parseLong(queryHomeworkDtlId);
			} catch (Exception e) {
				LogUtils.logError(e.getMessage());
			}
		}
		// Drag and repeat-play come only from intent extras, never from the URI.
		boolean isDrag = intent.getBooleanExtra("isDrag", false);//是否可以拖动
		boolean isRepeatPlay = intent.getBooleanExtra("isRepeatplay", true);//是否可以反复播放
		PlayerState.recordedTimeMs = courseId;
		LogUtils.logDebug("cmakeplayerActivity cwID:" + cwId);
		LogUtils.logDebug("cmakeplayerActivity gcId:" + gcId);
		// Local playback stays on only when a save path comes with it; without save_file, isLocal
		// is forced off.
		if(intent.hasExtra("save_file")) {
			savePath = intent.getStringExtra("save_file");
		} else {
			AppConfig.isLocal = false;
		}

		boolean isRestudy = intent.getBooleanExtra("is_resudy" , false);//true 为复习 否则学习

		// Flag 8 is set for both trial and micro courses, and the rest of the class reads it as
		// full screen.
		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode , 8 , (isDemo || isMicro));//是否是试听课或微课
		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode , 4 , isDemo);//是否是试听课
		// Flag 2 always starts cleared here; signChange sets or clears it when it asks for an
		// orientation change.
		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode , 2 , false);//是否全屏

		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode , 16 , isRestudy);//课程状态
		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode , 128 , isDrag);//是否可以拖动
		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode , 64 , isRepeatPlay);//是否可以反复播放

		PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode, 256, isMicro);//微课
		// Scales a 900-wide reference to a 570 height; for example playPosition 1080 gives
		// 1080/900×570 = 684 px, with the cast truncating. onConfigurationChanged passes the same
		// playPosition to gestureHelper as a width.
		playerHeight = (int) ((PlayerState.playPosition * 1.0F / 900F) * 570);
		// Records this courseware as the last one opened for this user and course; loadCourseware
		// writes the same key.
		CmakeCache.putLong(CmakeCache.joinKeys(new String[]{"" + CmakeGlobalData.getUserId() , "" + courseId}) , cwId);

		// Here the repeat-play flag is checked before preparation, so a section that cannot be
		// replayed shows the forbid message even while in preparation; loadCourseware checks
		// preparation first.
		if (BitUtils.hasFlag(PlayerState.screenMode , 64)) {
			CourseWare section = SectionTable.findSection(cwId, CmakeGlobalData.getUserId() );
			if (section != null && section.preparation == 1 ) {
				loadingLayer.setVisibility(View.VISIBLE);
				preparationText.setVisibility(View.VISIBLE);
				forbidRepeatPlayInfo.setVisibility(View.GONE);
			} else {
				loadingLayer.setVisibility(View.GONE);
				// A player is built only if none exists, so a view that is already attached is
				// kept.
				if (playerView == null) {
					if (cwType != 2) {//课件
						playerView = new CmakePlayerView(this);
					} else {//视频
						playerView = new CmakeVideoPlayerView(this);
					}
					playerContainer.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// The homework ids are -1 unless the URI supplied them.
					playerView.initCourseData(BasePlayerView.buildArguments(cwId,stuCid,gcId,savePath,homeworkId,homeworkDtlId));
					playerView.setListener(playerListener);
					// Called right after setup, as loadCourseware and signChange also do after
					// changing the mode.
					playerView.onPlayComplete();
				}
			}
		} else {
			loadingLayer.setVisibility(View.VISIBLE);
			forbidRepeatPlayInfo.setVisibility(View.VISIBLE);
			preparationText.setVisibility(View.GONE);
		}

		// This must come after the flags are set, because updatePlayerHeight reads flag 8.
		updatePlayerHeight();

		// Trial and micro courses lock to landscape, matching flag 8, which updatePlayerHeight
		// reads as full screen.
		if (isDemo || isMicro) {//试听课或微课
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// The first argument is true only for trial or micro courses; loadCourseware always passes
		// false.
		courseInteractionTableView.loadCourse(isDemo || isMicro , courseId , cwId , 1 );
	}

	@Override
	protected int getContainerId() {
		return R.id.player_container_layer;
	}

	/**
	 * isLoadData is true when the section's download status is 3, and isRestudy when its
	 * studyStatus is 3.
	 */
	private void loadCourseware(CourseWare section, CourseInfo course, Long gcId, Boolean isLoadData, String savePath, boolean isRestudy) {
		// Does nothing while the current player is still loading data, so a second event cannot
		// replace a view mid-load.
		if(playerView == null || !playerView.getIsLoadingData()) {
			if (playerView != null) {
				// The view is detached before it is destroyed so the container is empty for the
				// new one.
				if (playerView.getParent() != null && playerView.getParent() instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) playerView.getParent();
					viewGroup.removeView(playerView);
				}
				playerView.destroyPlayer();
				playerView = null;
			}
			// Cached player state belongs to the old courseware and is dropped before the new one
			// starts.
			PlayerCache.clear();
			// Local playback needs both a finished download and a non-empty save path.
			AppConfig.isLocal = isLoadData;
			if (TextUtils.isEmpty(savePath)) {
				AppConfig.isLocal = false;
			}
			PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode, 16, isRestudy);

			// Unlike initData, drag comes from the course record here rather than from an intent
			// extra.
			PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode, 128, course.isDrag == 1);//是否可以拖动
			// A section whose studyStatus is not 3 can always be replayed. At status 3 (the review
			// case passed as isRestudy) the course's isRepeatPlay decides.
			PlayerState.screenMode = BitUtils.setFlag(PlayerState.screenMode, 64, (section.studyStatus != 3 ? true : (course.isRepeatPlay != 0)));//是否可以反复播放

			// Records the new section as the last opened one under the same key initData uses.
			CmakeCache.putLong(CmakeCache.joinKeys(new String[]{"" + CmakeGlobalData.getUserId() , "" + courseId}),section.cwId );

			if (section.preparation == 1) {
				loadingLayer.setVisibility(View.VISIBLE);
				preparationText.setVisibility(View.VISIBLE);
				forbidRepeatPlayInfo.setVisibility(View.GONE);
			} else if (BitUtils.hasFlag(PlayerState.screenMode, 64)) {
				loadingLayer.setVisibility(View.GONE);
				if (playerView == null) {
					if (section.cwType != 2) {
						playerView = new CmakePlayerView(this);
					} else {
						playerView = new CmakeVideoPlayerView(this);
					}
					playerContainer.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					playerView.initCourseData(BasePlayerView.buildArguments(section.cwId, course.stuCid, gcId, savePath, -1, -1));
					playerView.setListener(playerListener);
					playerView.onPlayComplete();
				}
			} else {
				loadingLayer.setVisibility(View.VISIBLE);
				forbidRepeatPlayInfo.setVisibility(View.VISIBLE);
				preparationText.setVisibility(View.GONE);
			}

			// cwId follows the section even when the loading layer is shown instead of a player.
			cwId = section.cwId ;
			// Passes false for trial/micro and then switches the table to its notes tab.
			courseInteractionTableView.loadCourse(false, courseId, cwId, 1);
			courseInteractionTableView.showNoteTab();
		}
	}

	@Override
	public void onSubmitted() {
		// Makes the web table refresh its list after a submission.
		courseInteractionTableView.loadUrl("javascript:reloadList()");
	}

	@Override
	public void prepareNote() {
		// Posted to the view's queue instead of called directly, so the javascript runs on the UI
		// thread after pending work.
		courseInteractionTableView.post(new Runnable() {
			@Override
			public void run() {
				courseInteractionTableView.loadUrl("javascript:stopAudio()");
			}
		});
	}

	@Override
	public void onNoteClosed() {
		courseInteractionTableView.loadUrl("javascript:closeDialog()");
	}

	/**
	 * EventBus delivers events on the main thread to a method with this name, so the views can be
	 * changed here. value 0 reloads the current courseware and value 1 moves to the next one; any
	 * other value does nothing.
	 */
	public void onEventMainThread(IndexInfo indexInfo) {
		if (indexInfo != null ) {
			ArrayList<CourseGroup> courseGroups = ChapterDao.loadChapters(courseId , CmakeGlobalData.getUserId());
			CourseInfo course = CourseDao.loadCourse(courseId, CmakeGlobalData.getUserId());
			CourseDownloadInfo courseDownloadInfo = ResourceDao.queryCourse(courseId, CmakeGlobalData.getUserId());

			// Maps each downloaded section's cwId to its download status; it stays empty when the
			// course has no download record.
			Map<Long , Integer> statusMap = new HashMap<>();
			if (courseDownloadInfo != null ) {
				for (SectionDownloadInfo sectionEntry : courseDownloadInfo.sectionEntryList) {
					statusMap.put(sectionEntry.sectionModel.cwId, sectionEntry.status);
				}
			}
			//重新加载当前课件
			if (indexInfo.value == 0 ) {
				// Takes the first section matching the current cwId and reloads it only when its
				// studyStatus is not 0.
				for (CourseGroup courseGroup : courseGroups) {
					for (CourseWare section : courseGroup.cwList) {
						if (section.cwId == getCwId()) {
							if (section != null && section.studyStatus != 0 ) {
								loadCourseware(section, course, courseGroup.gcId, statusMap.containsKey(section.cwId) ? statusMap.get(section.cwId) == 3 : false,
										FileUtils2.buildCachePath(courseId, courseGroup.gcId, section.cwId) , section.studyStatus == 3);
								return;
							}
						}
					}
				}
			}
			//播放下一个课件
			if (indexInfo.value == 1) {
				// isPlayed is true only while the previous section was the current one.
				boolean isPlayed = false;
				for (CourseGroup courseGroup : courseGroups) {
					for (CourseWare section : courseGroup.cwList) {
						// A candidate must be non-null and either studied at some point or in
						// preparation.
						if (isPlayed && section != null && (section.studyStatus != 0 || section.preparation == 1)) {
							// This runs before loadCourseware, which overwrites cwId, so the
							// status update still targets the courseware being left.
							CourseDetailManager.getInstance().updateViewStatus(cwId, section.studyStatus , 2 );
							loadCourseware(section, course, courseGroup.gcId, statusMap.containsKey(section.cwId) ? statusMap.get(section.cwId) == 3 : false,
									FileUtils2.buildCachePath(courseId, courseGroup.gcId, section.cwId) , section.studyStatus == 3);
							return;
						} else {
							// Clearing here means only the section right after the current one is
							// tried; if it does not qualify, the loop ends without loading
							// anything.
							isPlayed = false;
						}
						// Checked after the candidate test, so the current section marks the next
						// one without being loaded itself.
						if (section.cwId.longValue() == getCwId()) {
							isPlayed = true;
						}
					}
				}
			}
		}
	}
	/**
	 * 根据是否全屏调整播放器容器的高度
	 */
	private void updatePlayerHeight() {
		// Skipped while finishing, when the layout no longer matters.
		if (playerContainer != null && !isFinishing()) {
			boolean isFullScreen = BitUtils.hasFlag(PlayerState.screenMode,8);
			ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
			// In full screen the container fills its parent (MATCH_PARENT); otherwise it uses playerHeight.
			if (isFullScreen) {
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				layoutParams.height = playerHeight;
			}
			playerContainer.setLayoutParams(layoutParams);
		}
	}

	/**
	 * In full-screen mode every touch is accepted; otherwise only touches above playerHeight, the
	 * player area, count. A null event is refused.
	 */
	@Override
	protected boolean isTouchAllowed(MotionEvent motionEvent) {
		if (isFinishing()) {
			return false;
		}
		if (BitUtils.hasFlag(PlayerState.screenMode,8)) {
			return true;
		}
		if (motionEvent != null) {
			if (motionEvent.getY() < playerHeight) {
				return true;
			} else {//点到手势界面上面啦
				return false;
			}
		}
		return false;
	}

	@Override
	public BasePlayerView getPlayerView() {
		return playerView;
	}

	/**
	 * Built in initData or loadCourseware, replaced by loadCourseware and set to null in
	 * onDestroy.
	 */
	private BasePlayerView playerView;

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The content below the player is hidden in landscape and shown again in portrait.
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (otherContainer != null) {
				otherContainer.setVisibility(View.GONE);
			}
		} else {
			if (otherContainer != null) {
				otherContainer.setVisibility(View.VISIBLE);
			}
		}
		// The height follows flag 8, not the new orientation itself.
		updatePlayerHeight();
		if (getPlayerView() != null) {
			getPlayerView().onPrepareRelease();
		}
		if (gestureHelper != null) {
			// The gesture helper gets the playPosition width that playerHeight was derived from.
			gestureHelper.setWidth(PlayerState.playPosition);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also unregistered in onPause; the check keeps the second call from failing.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		playerView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume because onPause drops the subscription, so events arrive
		// only while the page is in front.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (reloadOnResume) {
			courseInteractionTableView.loadUrl("javascript:reloadList()");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Receives mode changes and back presses from the player view and turns them into PlayerState
	 * updates, orientation requests or finish.
	 */
	private BasePlayerView.PlayerListener playerListener = new BasePlayerView.PlayerListener() {
		@Override
		public void signChange(int mode) {
			boolean isFullScreen = BitUtils.hasFlag(mode,8);
			boolean isDemo = BitUtils.hasFlag(mode,4);
			// A trial course ignores mode changes unless they turn full screen on; all others are
			// handled.
			if (!isFinishing() && (!isDemo || isFullScreen)) {
				Configuration configuration = getResources().getConfiguration();
				if (configuration != null) {
					int orientation = configuration.orientation;
					// The new mode is stored first; the branches below only adjust flag 2 when
					// they also request an orientation.
					PlayerState.screenMode = mode;
					if(orientation == Configuration.ORIENTATION_LANDSCAPE) {//横向
						if (!isFullScreen) {
							// Leaving full screen while in landscape sets flag 2 and asks for
							// portrait.
							PlayerState.screenMode = BitUtils.setFlag(mode, 2, true);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					} else {
						if (isFullScreen) {
							// Entering full screen while in portrait clears flag 2 and asks for
							// landscape.
							PlayerState.screenMode = BitUtils.setFlag(mode, 2, false);
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}
					}
					if (playerView != null ) {
						playerView.onPlayComplete();
					}
				}
			}
		}

		@Override
		public void timeChange(int time) {

		}

		@Override
		public void back() {
			// Back leaves full screen through signChange for normal courses; trial and micro
			// courses, or any course not in full screen, finish instead.
			if (!BitUtils.hasFlag(PlayerState.screenMode, 4)   && !BitUtils.hasFlag(PlayerState.screenMode, 256) && BitUtils.hasFlag(PlayerState.screenMode, 8)) {
				signChange(BitUtils.setFlag(PlayerState.screenMode, 8, false));
			} else {
				finish();
			}
		}
	};
}
