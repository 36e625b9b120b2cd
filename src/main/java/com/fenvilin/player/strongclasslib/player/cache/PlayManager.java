/*
 * Wraps one Mp3Player behind a process-wide instance and holds back playback and seeking until
 * test pages are answered. init creates the player, and play, pause, stop and seek act on it only
 * while it exists; release drops it. Once playback reaches the second held in lockTime, play goes
 * through playNextTestPage, which resumes only when the current and the following consecutive
 * pages have no unanswered tests. The listener forwards player events to the view of
 * PlayerState.playerActivity, and every handler with a body returns early when that activity or
 * its view is absent.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import android.content.Context;
import android.widget.Toast;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.core.CmakePlayerView;
import com.fenvilin.player.strongclasslib.player.media.Mp3Player;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerListener;
import com.fenvilin.player.strongclasslib.player.media.PlayerController.PlayerStatus;
import com.fenvilin.player.strongclasslib.player.model.TimedElement;
import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.util.ArrayList;

/**
 * 播放控制类
 */
public class PlayManager {
    //标志：控制权标志
    private static boolean constructing = true;
    //唯一实例,单例模式，方便各种地方取得这个对象，便于使用
    private static PlayManager instance = null;
    /**
     * Null before init and after release; public actions check it, so calls in that state do
     * nothing.
     */
    private Mp3Player player;
    /**
     * In milliseconds; -1 means no lock. It is compared in whole seconds, so lockTime 65400 locks
     * from position 65000 on.
     */
    public  int lockTime = -1;

    public PlayManager() {
        //只能通过getInstance()获取实例
        if (constructing) {
            throw new Error("\u53ea\u80fd\u7528getInstance()\u6765\u83b7\u53d6\u5b9e\u4f8b");
        }
    }

    /**
     * 是否时间已经锁住，必须完成答题才能继续
     *
     * @param time
     * @return
     */
    private boolean isTimeLocked(int time) {
        // Adds the lookahead time to the current position, then truncates both sides to seconds.
        // Example: position 64800 with lockTime 65400 gives 64 >= 65, unlocked; position 65100
        // gives 65 >= 65, locked.
        return player != null && lockTime >= 0 && (getPosition() + time) / 1000 >= lockTime / 1000;
    }

    public static synchronized PlayManager getInstance() {
        if (instance == null) {
            //构造前打开门
            constructing = false;
            instance = new PlayManager();
            //构造完成门改回来
            constructing = true;
        }
        return instance;
    }

    /**
     * start play
     */
    public synchronized void play() {
        LogUtils.logDebug("playMananger play");
        if (player != null) {
            // A lookahead of 0 tests the current position itself.
            if (isTimeLocked(0)) {
                LogUtils.logDebug("playMananger lock");
                playNextTestPage();
            } else {
                player.play();
            }
        }
    }

    private void playNextTestPage() {
        // If any of activity, player, CmakePlayerView or page container is missing, nothing
        // happens: the lock stays and playback does not resume.
        if (PlayerState.playerActivity != null && player != null && PlayerState.playerActivity.getPlayerView() != null && PlayerState.playerActivity.getPlayerView() instanceof CmakePlayerView && ((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).getPageContainer() != null) {
            int preIndex = PageManager.getInstance().getCurIndex();
            // With no current page index, the call does nothing and the lock stays.
            if (preIndex != -1) {
                if (((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).getPageContainer().isTestPending(preIndex)) {
                    Toast.makeText(PlayerState.playerActivity, R.string.player_not_complete_testpage, Toast.LENGTH_SHORT).show();
                } else {
                    //获取该页后面连续的页
                    ArrayList<Integer> indexs = PageManager.getInstance().getConsecutiveIndexes(preIndex);
                    //检测该页后面连续的试题是否完成
                    if (((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).getPageContainer().hasUnansweredIn(indexs)) {
                        Toast.makeText(PlayerState.playerActivity, R.string.player_not_complete_testpage, Toast.LENGTH_SHORT).show();
                    } else {
                        // Moves the current index to the last consecutive page, so later checks
                        // start past the pages just confirmed; an empty list leaves the index
                        // unchanged.
                        if (indexs.size() > 0) {
                            int playIndex = indexs.get(indexs.size() - 1);
                            PageManager.getInstance().setCurIndex(playIndex);
                        }
                        //解锁并继续播放
                        lockTime = -1;
                        player.play();
                    }
                }
            }
        }
    }

    /**
     * pause
     */
    public synchronized void pause() {
        if (player != null) {
            LogUtils.logDebug("playMananger pasue");
            player.pause();
        }
    }

    /**
     * stop play
     */
    public synchronized void stop() {
        if (player != null) {
            LogUtils.logDebug("playMananger stop");
            player.stop();
        }
    }

    /**
     * init
     *
     * @param path
     */
    public synchronized void init(String path, Context mContext) {
        LogUtils.logDebug("playMananger init");
        // A second init while a player exists is ignored even with a new path, so release must
        // come first to switch sources. An empty path or a null context leaves the player null.
        if (player == null && !"".equals(path) && mContext != null) {
            player = new Mp3Player(mContext);
            player.setOnPlayerStatusListener(statusListener);
            player.setDataSource(path);
        }
    }

    /**
     * 获取当前播放位置，播放器未初始化时返回0
     *
     * @return
     */
    public int getPosition() {
        int pos = 0;
        if (player != null) {
            pos = player.getPostion();
        }
        return pos;
    }

    /**
     * Dropping the reference lets a later init create a new player.
     */
    public synchronized void release() {
        if (player != null) {
            LogUtils.logDebug("playMananger release");
            player.release();
            player = null;
        }
    }

    /**
     * 状态监听
     */
    private PlayerListener statusListener = new PlayerListener() {
        @Override
        public void onPositionChanged(int ms) {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            LogUtils.logDebug("playManager timeChange:" + ms);
            // The reported position in milliseconds is passed to the view unchanged.
            PlayerState.playerActivity.getPlayerView().setTime(ms);

        }


        @Override
        public void onSeekCompleted() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            // Uses the player's actual position after the seek, which may differ from the
            // requested time.
            PlayerState.playerActivity.getPlayerView().onTimeUpdate(getPosition());
        }

        @Override
        public boolean onFullscreenRequested(boolean isFullscreen) {
            return false;
        }

        @Override
        public void onMuteChanged(boolean isFullscreen) {

        }

        @Override
        public void onStopped() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            PlayerState.playerActivity.getPlayerView().prepareScreenShot();
        }

        @Override
        public void onReleased() {

        }


        @Override
        public void onRenderStart() {

        }

        @Override
        public void onPrepared() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            // The view is told to start before the total length is stored in
            // PlayerState.playStatus.
            PlayerState.playerActivity.getPlayerView().startPlayIfNeeded();
            PlayerState.playerActivity.getPlayerView().onPlayStateChanged(false);
            // playStatus holds the total length used later by onCompleted and onBufferingUpdate;
            // before the first prepare they see whatever PlayerState held.
            PlayerState.playStatus = player.getTotalLength();
            PlayerState.playerActivity.getPlayerView().onPlayerStart();

        }

        @Override
        public void onCompleted() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            // Sets the view time to the total length stored in onPrepared, not to a value read
            // from the player.
            PlayerState.playerActivity.getPlayerView().setTime(PlayerState.playStatus);
            if (PlayerState.playerActivity.getPlayerView() instanceof CmakePlayerView) {
                ((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).onPlayerPrepared();
            }

        }

        @Override
        public void onPlaying() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            PlayerState.playerActivity.getPlayerView().onPlayStateChanged(false);
            PlayerState.playerActivity.getPlayerView().prepareScreenShot();
        }

        @Override
        public void onPaused() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            PlayerState.playerActivity.getPlayerView().prepareScreenShot();
        }

        @Override
        public void onError() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            PlayerState.playerActivity.getPlayerView().onPlayStateChanged(false);
        }
        //缓冲更新,已经下载的进度是总长的多少，取值范围从0~100
        @Override
        public void onBufferingUpdate(int percent) {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            // Scales the stored total length by percent (0 to 100); for example, a total of 200000
            // ms at 25 percent passes 50000 to buildNoteTitle.
            if (PlayerState.playerActivity.getPlayerView() instanceof CmakePlayerView) {
              ((CmakePlayerView)PlayerState.playerActivity.getPlayerView()).buildNoteTitle((PlayerState.playStatus* percent)/ 100);
            }
        }
        //结束缓冲
        @Override
        public void onBufferingEnd() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            PlayerState.playerActivity.getPlayerView().onPlayStateChanged(false);
        }
        //开始缓冲
        @Override
        public void onBufferingStart() {
            if (PlayerState.playerActivity == null || PlayerState.playerActivity.getPlayerView() == null) {
                return;
            }
            // Only the buffering-start handler passes true; the other handlers that call
            // onPlayStateChanged pass false.
            PlayerState.playerActivity.getPlayerView().onPlayStateChanged(true);
        }


    };

    /**
     * 尝试时间跳转
     *
     * @param mSec 确认要跳转到的目标时刻
     * @return true: 已跳转, false: 未跳转
     */
    public synchronized boolean seek(int mSec) {
        // Seeks only when the revised time is non-negative and falls in a different second from
        // the current position. For example, current 30400 and revised 30900 are both second 30,
        // so there is no seek and the result is false. The target reached can differ from mSec.
        boolean ret = false;
        if (player != null) {
            LogUtils.logDebug("playMananger seek");
            int time = reviseSeekTime(mSec);
            LogUtils.logDebug("playMananger revise time:" + time + " curTime:" + getPosition());
            if (time >= 0 && time / 1000 != getPosition() / 1000) {
                player.seek(time);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 修正跳转时间，锁页时返回前一页试题首次打开时间
     *
     * @param time 目标时刻
     * @return
     */
    private int reviseSeekTime(int time) {
        // -1 means refuse the seek. Otherwise the result is one of three values: the requested
        // time unchanged, 0, or the start of the earlier first page in milliseconds. Each path
        // also sets PageManager's current index.
        if (PlayerState.playerActivity == null || player == null) {
            time = -1;
        } else if (!(PlayerState.playerActivity.getPlayerView() instanceof CmakePlayerView) || ((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).getPageContainer() == null) { //还没有载入页面
            time = -1;
        } else {
            // PageManager works in seconds, so the millisecond target is divided by 1000.
            int nextIndex = PageManager.getInstance().getNextTargetIndex(time / 1000);
            if (nextIndex == -1) {
                time = -1;
            } else {
                int curIndex = ((CmakePlayerView) PlayerState.playerActivity.getPlayerView()).getPageContainer().findFirstUnanswered(nextIndex);
                // With no unanswered test from nextIndex on, the current index is cleared and the
                // requested time passes through unchanged.
                if (curIndex < 0) {
                    LogUtils.logDebug("playMananger none test page");
                    PageManager.getInstance().setCurIndex(-1);
                } else {
                    nextIndex = PageManager.getInstance().getPrevFirstIndex(curIndex);
                    // With no earlier first page, the seek goes to the very start.
                    if (nextIndex == -1) {
                        LogUtils.logDebug("playMananger not find pre page");
                        PageManager.getInstance().setCurIndex(-1);
                        time = 0;
                    } else {
                        int startIndex = PageManager.getInstance().getPrevContentIndex(curIndex);
                        TimedElement preModel = PageManager.getInstance().getPage(nextIndex);
                        if (preModel == null) {
                            LogUtils.logDebug("playMananger pre normal page Model null");
                            PageManager.getInstance().setCurIndex(-1);
                            time = 0;
                        } else {
                            PageManager.getInstance().setCurIndex(-1);
                            // The content page before the unanswered test becomes current only if
                            // it lies after the earlier first page and is not itself a first page;
                            // otherwise the current index stays -1.
                            if (nextIndex != -1 && startIndex > nextIndex) {
                                TimedElement startModel = PageManager.getInstance().getPage(startIndex);
                                if (startModel != null && !PageManager.getInstance().isFirstPage(startModel)) {
                                    PageManager.getInstance().setCurIndex(startModel.index);
                                }
                            }
                            // Page times are in seconds, so time 42 becomes 42000 ms.
                            time = preModel.time * 1000;
                        }
                    }
                }
            }
        }
        return time;
    }

    //获取播放器当前状态
    public PlayerStatus getStatus() {
        // Reports INVALID whenever no player exists.
        PlayerStatus retStatus = PlayerStatus.INVALID;
        if (player != null) {
            retStatus = player.getStatus();
        }
        return retStatus;
    }

    /**
     * Stops and releases before dropping the instance, so the next getInstance starts with no
     * player and lockTime -1.
     */
    public void destroy() {
        this.stop();
        this.release();
        instance = null;
    }

}
