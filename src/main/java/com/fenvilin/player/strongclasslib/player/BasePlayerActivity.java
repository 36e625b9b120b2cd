/*
 * Base activity for a course player screen: it sets up a full-screen window, audio and gesture
 * helpers, then hands view and data setup to subclass hooks and forwards lifecycle events to the
 * player view that subclasses return from getPlayerView. Touches go first to the player view, then
 * to a GestureHandler whose callback turns drags into volume, brightness or seek changes.
 * gestureType is shared state that locks one drag to one kind of change until the finger lifts. It
 * also opens and closes a discussion-note fragment, pausing playback on open and restoring it from
 * wasPlaying on dismiss. Static PlayerState fields carry screen metrics, screen mode bits and
 * brightness, and onDestroy resets them.
 */
package com.fenvilin.player.strongclasslib.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.course.model.PlayPosition;
import com.fenvilin.player.strongclasslib.discussNote.fragment.DiscussNoteFragment;
import com.fenvilin.player.strongclasslib.player.answer.BitUtils;
import com.fenvilin.player.strongclasslib.player.core.BasePlayerView;
import com.fenvilin.player.strongclasslib.player.notes.GestureHandler;
import com.fenvilin.player.strongclasslib.player.cache.ExamStatusManager;
import com.fenvilin.player.strongclasslib.player.cache.SoundPlayer;
import com.fenvilin.player.strongclasslib.player.webView.DiscussNoteWebView;
import com.fenvilin.player.strongclasslib.utils.PlayerCache;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

public class BasePlayerActivity extends BaseCmakeActivity implements View.OnClickListener,
        DiscussNoteFragment.DiscussListener, DiscussNoteWebView.ResultListener {

    /**
     * Set in onCreate from getSupportFragmentManager; used to show and remove the discussion-note
     * fragment.
     */
    protected FragmentManager fragmentManager;
    protected long courseId; // 课程ID
    /**
     * Created in onCreate with gestureListener; each touch event the player view does not consume
     * is dispatched to it.
     */
    protected GestureHandler gestureHelper;
    // 手势类型判断
    public enum GestureType {NONE, VOLUME, BRIGHTNESS, PLAYSEEK}
    /**
     * Which adjustment the current drag has claimed; it stays set from the first handled scroll
     * until onTouchUp resets it to NONE, so one drag does not mix volume, brightness and seek.
     */
    private GestureType gestureType = GestureType.NONE;
    private AudioManager audioManager;
    /**
     * Read once in onCreate; set to zero in onDestroy, which makes adjustVolume return early.
     */
    private int maxVolume;
    /**
     * Window brightness from 0 to 1 as last set by adjustBrightness; -1 means this class has not
     * set one yet.
     */
    private float brightness = -1;
    /**
     * Pending seek target in milliseconds during a drag; -1 means no seek is in progress, so the
     * next seekBy starts from the player's current time.
     */
    private int seekTime = -1; // 代表快进的时间
    private DiscussNoteFragment discussNoteFragment = null;
    /**
     * Decides in onDismiss whether playback resumes or stays paused after the note closes; set in
     * handleResult.
     */
    protected boolean wasPlaying = true;
    /**
     * Set in onPause when the player view reports fullscreen and consumed by onResume to resume
     * playback.
     */
    private boolean pausedWhilePlaying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance in PlayerState so other code can reach the activity through it.
        PlayerState.playerActivity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores display height, width, density and densityDpi into these PlayerState fields; the
        // width is also what GestureHandler receives below.
        PlayerState.duration = dm.heightPixels;
        PlayerState.playPosition = dm.widthPixels;
        PlayerState.playSpeed = dm.density;
        PlayerState.volume = dm.densityDpi;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature only takes effect before content is added, so it comes before
        // initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        PlayerCache.init(this);
        // The cache starts empty each time a player activity is created.
        PlayerCache.clear();
        gestureHelper = new GestureHandler(this, gestureListener);
        gestureHelper.setMoveThreshold(5);
        gestureHelper.setWidth(PlayerState.playPosition);
        SoundPlayer.getInstance().init(this);
        // Restores the brightness offset saved in PlayerState.screenBrightness; a stored 0 makes
        // adjustBrightness return without touching the window.
        adjustBrightness(PlayerState.screenBrightness);
        // adjustBrightness above sets gestureType to BRIGHTNESS, so it is reset here or the first
        // drag would be locked to brightness.
        gestureType = GestureType.NONE;
        fragmentManager = getSupportFragmentManager();
        // Subclass hooks run in this order after all helpers exist, so initViews and initData can
        // use fragmentManager and gestureHelper.
        initViews();
        initData();
        onPlayerReady();
    }

    // onCreate 结束时调用
    protected void onPlayerReady() {
    }

    /**
     * 获取课件id
     */
    public long getCwId() {
        // Returns 0 when there is no player view.
        return getPlayerView() != null ? getPlayerView().getCwId() : 0;
    }

    /**
     * Returns null here; subclasses override it, and with null the player-related steps in this
     * class are mostly skipped by their null checks.
     */
    public BasePlayerView getPlayerView() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN and ACTION_UP are first offered to the player view when isTouchAllowed
        // agrees; if the view handles them, the gesture helper never sees that event. Every other
        // action, such as ACTION_MOVE, goes straight to the gesture helper.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 第一步拦截点击事件
                if (getPlayerView() != null && isTouchAllowed(event)) {
                    if (getPlayerView().onTouchHandled(event)) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // 第一步拦截点击事件
                if (getPlayerView() != null && isTouchAllowed(event)) {
                    if (getPlayerView().onActionUp(event)) {
                        return true;
                    }
                }
                break;
        }
        // 第二步处理手势事件
        return gestureHelper.dispatchTouch(event);
    }

    // 判断触摸事件是否交给播放器及手势处理 由子类决定
    protected boolean isTouchAllowed(MotionEvent event) {
        // With this default the gesture callback also returns early, so no drag adjusts anything
        // until a subclass overrides it.
        return false;
    }

    @Override
    public void handleResult(final Bundle bundle) {
        // A new fragment is made on each call, replacing the reference that onDismiss,
        // onBackPressed and onActivityResult use.
        discussNoteFragment = DiscussNoteFragment.newInstance();
        discussNoteFragment.setListener(this);
        bundle.putLong(DiscussNoteFragment.KEY_COURSE_ID, courseId);
        bundle.putInt(DiscussNoteFragment.KEY_RECORD_CREATED_ON, getPlayerView() != null ?
                getPlayerView().getTime() : 0);
        // Passes whether bit 32 of PlayerState.screenMode is set; the same bit decides below
        // whether playback is paused.
        bundle.putBoolean(DiscussNoteFragment.KEY_DEVICE, BitUtils.hasFlag(PlayerState.screenMode, 32));
        if (getPlayerView() != null) {
            PlayPosition playPosition = getPlayerView().getCurChapterSectionNo();
            // A group or child index of -1 is sent as 1, so the note opens at chapter 1 or section
            // 1 when no position is known.
            int section = playPosition.getGroupIndex() == -1 ? 1 : playPosition.getGroupIndex();
            int subsection = playPosition.getChildIndex() == -1 ? 1 : playPosition.getChildIndex();
            bundle.putInt(DiscussNoteFragment.KEY_CUR_CHAPTER_NO, section);
            bundle.putInt(DiscussNoteFragment.KEY_CUR_SECTION_NO, subsection);
        }
        discussNoteFragment.setArguments(bundle);
        if (!isFinishing() && discussNoteFragment != null) {
            // Without bit 32 the pause is posted to the player view's message queue rather than
            // run at once; with it, playback is not paused and only wasPlaying is recorded.
            if (getPlayerView() != null && !BitUtils.
                    hasFlag(PlayerState.screenMode, 32)) {
                getPlayerView().post(new Runnable() {
                    @Override
                    public void run() {
                        // wasPlaying follows isFullscreen(), which onDismiss later uses to choose
                        // between playPlayer and pausePlayer.
                        if (getPlayerView() != null && getPlayerView().isFullscreen()) {
                            wasPlaying = true;
                        } else {
                            wasPlaying = false;
                        }
                        getPlayerView().pausePlayer();
                    }
                });
            } else {
                if (getPlayerView() != null && getPlayerView().isFullscreen()) {
                    wasPlaying = true;
                } else {
                    wasPlaying = false;
                }
            }
            // prepareNote is a subclass hook; any exception from it is printed and ignored so the
            // fragment is still shown.
            try {
                prepareNote();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // commitAllowingStateLoss lets the transaction run even after instance state has been
            // saved; getContainerId must be overridden to name the container view.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.right_in_anim_cmake, R.anim.right_out_anim_cmake)
                    .replace(getContainerId(), discussNoteFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 获取添加fragment的容器id
     */
    protected int getContainerId() {
        return 0;
    }

    @Override
    public void onSubmitted() {

    }

    public void onNoteClosed() {

    }

    // 打开讨论笔记前及暂停时调用 子类实现
    public void prepareNote() {

    }

    @Override
    public void onDismiss() {
        // Skipped while finishing, so no transaction runs on an activity that is going away.
        if (!isFinishing()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (discussNoteFragment != null) {
                ft.setCustomAnimations(R.anim.right_in_anim_cmake, R.anim.right_out_anim_cmake)
                        .remove(discussNoteFragment).commitAllowingStateLoss();
            }
            // Also pops one back-stack entry if any exists; handleResult does not add to the back
            // stack, so such entries come from other transactions.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate();
            }
            if (getPlayerView() != null) {
                // Posted to the player view's queue; the view is checked again because it may be
                // gone when the runnable runs.
                getPlayerView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getPlayerView() != null) {
                            if (wasPlaying) {
                                getPlayerView().playPlayer();
                            } else {
                                getPlayerView().pausePlayer();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the note fragment once one has been created, even after it was
        // dismissed, since the reference is kept.
        if (discussNoteFragment != null) {
            discussNoteFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param time 快进秒数
     */
    private void seekBy(int time) {
        // Example: player at 10000 ms, a first seekBy(2) sets seekTime to 12000 and a later
        // seekBy(-4) gives 8000. The target is held between 0 and PlayerState.playStatus and only
        // shown through setProgress until commitSeek applies it.
        if (getPlayerView() != null) {
            gestureType = GestureType.PLAYSEEK;
            if (seekTime < 0) {
                seekTime = getPlayerView().getTime();
            }
            seekTime += time * 1000;
            seekTime = Math.min(seekTime, PlayerState.playStatus);
            seekTime = Math.max(seekTime, 0);
            // Unlike volume and brightness, the value passed here is a time in milliseconds, not a
            // fraction from 0 to 1.
            setProgress(seekTime);
        }
    }

    private void commitSeek() {
        if (getPlayerView() != null) {
            // seekTime is reset to -1 afterwards, so the next drag starts again from the player's
            // current time.
            getPlayerView().canSeekTo(seekTime);
        }
        seekTime = -1;
    }

    /**
     * y is a step in volume index units and the new index is clamped to 0..maxVolume. Example:
     * maxVolume 15, current index 7, y 1 gives index 8 and progress 8/15, about 0.53. Flags 0 set
     * the volume without showing the system volume panel.
     */
    private void adjustVolume(int y) {
        if (audioManager == null || maxVolume == 0) {
            return;
        }
        if (y == 0) {
            return;
        }
        gestureType = GestureType.VOLUME;
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (index < 0) {
            index = 0;
        }
        index = index + y;
        index = Math.min(index, maxVolume);
        index = Math.max(index, 0);
        setProgress(index * 1.0f / (maxVolume * 1.0f));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * y is a step in hundredths of full brightness, capped to plus or minus 100.
     * PlayerState.screenBrightness stores the offset from 0.5 times 100, so 0..1 maps to -50..50
     * and onCreate can pass it back to rebuild about the same level, e.g. a stored 20 gives 0.5 +
     * 0.2 = 0.7.
     */
    private void adjustBrightness(int y) {
        if (y == 0) {
            return;
        }
        gestureType = GestureType.BRIGHTNESS;
        int time = y;
        int maxStep = 100;
        time = Math.min(time, maxStep);
        time = Math.max(time, -maxStep);
        // Starts from 0.5 only when neither this class nor the window has a level; if the window
        // has one but this class does not, brightness stays -1 and the clamp below turns the
        // result into 0.
        if (brightness < 0 && getWindow().getAttributes().screenBrightness < 0) {
            brightness = 0.5f;
        }
        brightness = brightness + time * 1.0f / maxStep;
        brightness = Math.min(brightness, 1.0f);
        brightness = Math.max(brightness, 0.0f);
        PlayerState.screenBrightness = (int) ((brightness - 0.5f) * 100);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        getWindow().setAttributes(attributes);
        setProgress(brightness);
    }

    /**
     * Passes the value together with the current gestureType, so the player view can tell which
     * adjustment the number belongs to.
     */
    private void setProgress(float progress) {
        if (getPlayerView() != null) {
            getPlayerView().onScreenModeChanged(progress, gestureType);
        }
    }

    /**
     * Callback handed to gestureHelper in onCreate.
     */
    private GestureHandler.GestureCallback gestureListener =
            new GestureHandler.GestureAdapter() {
                /**
                 * 手势移动
                 *
                 * @param startEvent      起始点事件
                 * @param touchEvent      当前的触点事件
                 * @param zone            触点所在区域
                 * @param moveDirection   移动朝向
                 * @param distanceFromAim 距起始点的移动距离
                 */
                @Override
                public void onScrolled(MotionEvent startEvent, MotionEvent touchEvent,
                                       GestureHandler.TouchZone zone,
                                       GestureHandler.GestureDirection moveDirection,
                                       float distanceFromAim) {
                    if (getPlayerView() == null) {
                        return;
                    }
                    if (!isTouchAllowed(startEvent)) {
                        return;
                    }
                    // Bit 8 of PlayerState.screenMode selects the branch with 2-second seek steps,
                    // and bit 128 forbids seeking. Both branches handle volume on the RIGHT zone
                    // and brightness on the LEFT zone the same way.
                    boolean isSmallScreen = BitUtils.hasFlag(PlayerState.screenMode, 8);
                    boolean forbidDrag = BitUtils.hasFlag(PlayerState.screenMode, 128);
                    boolean isMobileDevice = BitUtils.hasFlag(PlayerState.screenMode, 32);
                    boolean isFull = BitUtils.hasFlag(PlayerState.screenMode, 2);
                    // Branch order matters: within one call, a handled vertical move sets
                    // gestureType, so the later branches see it and skip. A vertical move outside
                    // those zones leaves gestureType NONE and reaches the seek branch, which does
                    // not seek but still calls onProgressUpdate or shows the forbid-drag toast.
                    if (isSmallScreen) {
                        // 调大/低 物理音量
                        if (gestureType == GestureType.NONE ||
                                gestureType == GestureType.VOLUME) {
                            if (zone == GestureHandler.TouchZone.RIGHT) {
                                if (moveDirection == GestureHandler.GestureDirection.UP) {
                                    adjustVolume(1);
                                } else if (moveDirection == GestureHandler.GestureDirection.DOWN) {
                                    adjustVolume(-1);
                                }
                            }
                        }
                        // 调整屏幕亮度
                        if (gestureType == GestureType.NONE ||
                                gestureType == GestureType.BRIGHTNESS) {
                            if (zone == GestureHandler.TouchZone.LEFT) {
                                if (moveDirection == GestureHandler.GestureDirection.UP) {
                                    adjustBrightness(1);
                                } else if (moveDirection == GestureHandler.GestureDirection.DOWN) {
                                    adjustBrightness(-1);
                                }
                            }
                        }
                        // 调整播放进度
                        if (gestureType == GestureType.NONE || gestureType == GestureType.PLAYSEEK) {
                            if (!forbidDrag) {
                                if (moveDirection == GestureHandler.GestureDirection.LEFT) {
                                    // Each scroll callback here moves the target by 2 seconds,
                                    // against 4 in the other branch.
                                    seekBy(-2);
                                } else if (moveDirection == GestureHandler.GestureDirection.RIGHT) {
                                    seekBy(2);
                                }
                                getPlayerView().onProgressUpdate();
                            } else {
                                // While dragging is forbidden, every scroll event that reaches
                                // this point shows the toast.
                                ToastUtils.showToastWithGravity(getPlayerView(),
                                        R.string.course_forbid_drag, Gravity.CENTER);
                            }
                        }
                    } else {
                        // 设置音量
                        if (gestureType == GestureType.NONE ||
                                gestureType == GestureType.VOLUME) {
                            if (zone == GestureHandler.TouchZone.RIGHT) {
                                if (moveDirection == GestureHandler.GestureDirection.UP) {
                                    adjustVolume(1);
                                } else if (moveDirection == GestureHandler.GestureDirection.DOWN) {
                                    adjustVolume(-1);
                                }
                            }
                        }
                        // 调整亮度
                        if (gestureType == GestureType.NONE ||
                                gestureType == GestureType.BRIGHTNESS) {
                            if (zone == GestureHandler.TouchZone.LEFT) {
                                if (moveDirection == GestureHandler.GestureDirection.UP) {
                                    adjustBrightness(1);
                                } else if (moveDirection == GestureHandler.GestureDirection.DOWN) {
                                    adjustBrightness(-1);
                                }
                            }
                        }
                        // 设置播放进度
                        if (gestureType == GestureType.NONE || gestureType == GestureType.PLAYSEEK) {
                            if (!forbidDrag) {
                                if (moveDirection == GestureHandler.GestureDirection.LEFT) {
                                    // Each scroll callback here moves the target by 4 seconds.
                                    seekBy(-4);
                                } else if (moveDirection == GestureHandler.GestureDirection.RIGHT) {
                                    seekBy(4);
                                }
                                getPlayerView().onProgressUpdate();
                            } else {
                                ToastUtils.showToastWithGravity(getPlayerView(),
                                        R.string.course_forbid_drag, Gravity.CENTER);
                            }
                        }
                    }
                }

                @Override
                public void onTouchUp(MotionEvent touchEvent) {
                    // A seek is applied only on lift, so the player jumps once per drag rather
                    // than on every scroll step.
                    if (gestureType == GestureType.PLAYSEEK) {
                        commitSeek();
                    }
                    gestureType = GestureType.NONE;
                    // setProgress(0) with gestureType now NONE tells the player view the
                    // adjustment is over.
                    setProgress(0);
                }
            };

    /**
     * Called from onCreate after the helpers are set up; empty by default.
     */
    protected void initViews() {

    }

    protected void initData() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshes the height and width fields after a configuration change; the density values
        // keep what onCreate stored.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        PlayerState.duration = dm.heightPixels;
        PlayerState.playPosition = dm.widthPixels;
    }

    @Override
    public void onBackPressed() {
        // While the note fragment is attached and not being removed, Back closes it through
        // onDismiss instead of leaving the activity.
        if (discussNoteFragment != null && discussNoteFragment instanceof DiscussNoteFragment
                && discussNoteFragment.isAdded() && !discussNoteFragment.isRemoving()) {
            onDismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears this instance's gesture state and resets the shared singletons and PlayerState,
        // so a later player activity starts from defaults.
        super.onDestroy();
        if (getPlayerView() != null) {
            getPlayerView().destroyPlayer();
        }
        pausedWhilePlaying = false;
        audioManager = null;
        maxVolume = 0;
        gestureType = GestureType.NONE;
        brightness = -1;
        seekTime = -1;
        ExamStatusManager.getInstance().reset();
        SoundPlayer.getInstance().release();
        PlayerState.reset();
        PlayerCache.release();
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopPlayer in onStop.
        if (getPlayerView() != null) {
            getPlayerView().startPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when onPause saw the player view in fullscreen; the flag is cleared so a
        // later onResume does not resume again.
        if (pausedWhilePlaying && getPlayerView() != null) {
            getPlayerView().resumePlayer();
            pausedWhilePlaying = false;
        }
        if (getPlayerView() != null) {
            getPlayerView().onFullscreenChanged(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onFullscreenChanged gets false here and true in onResume.
        if (getPlayerView() != null && getPlayerView().isFullscreen()) {
            pausedWhilePlaying = true;
        }
        if (getPlayerView() != null) {
            getPlayerView().onFullscreenChanged(false);
        }
        // releasePlayer runs after the flags are recorded, so subclasses overriding it see
        // pausedWhilePlaying already set.
        releasePlayer();
    }

    /**
     * onPause 时调用 子类可重写
     */
    protected void releasePlayer() {
        // Here prepareNote is not wrapped in a try as it is in handleResult, so an exception from
        // it leaves onPause.
        prepareNote();
        if (getPlayerView() != null) {
            getPlayerView().onPausePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getPlayerView() != null) {
            // Stops playback through the player view once the activity is no longer visible.
            getPlayerView().stopPlayer();
        }
    }
}
