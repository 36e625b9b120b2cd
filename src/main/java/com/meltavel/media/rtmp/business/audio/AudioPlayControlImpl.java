/*
 * Plays audio streams through AudioHelper, keyed by a caller-chosen id, on top of the task flow in
 * AbstractAVPlayControl. start and stop build or look up a PlayBean and pass it to
 * startTask/stopTask. startPlay and stopPlay then open or close the stream and post START or STOP
 * to a main-looper Handler. handleMessage is the only place entries are added to mPlayArray, so
 * the playing-set grows on the main thread whichever thread plays. isContain tells matching tasks
 * apart: a start is matched by id and URL, and a stop by id and stream id.
 */
package com.meltavel.media.rtmp.business.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meltavel.audio.AudioHelper;
import com.meltavel.media.rtmp.AbstractAVPlayControl;
import com.meltavel.media.rtmp.IAVPlayFlow;
import com.meltavel.util.Logger;

public class AudioPlayControlImpl extends AbstractAVPlayControl<AudioPlayControlImpl.PlayBean> {
    /**
     * Maps an id to the bean of a stream that opened successfully; an entry's presence is what
     * isPlay reports.
     */
    private SparseArray<PlayBean> mPlayArray = new SparseArray<>();
    private static final int START = 100;
    private static final int STOP = 200;

    private Handler mHandler;

    public AudioPlayControlImpl() {
        // Uses the main looper with this as callback, so all START/STOP bookkeeping runs on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    protected boolean isContain(boolean start, PlayBean next, PlayBean taskT) {
        // A stop is matched on streamId rather than URL because the stream id only exists once
        // playing has started.
        if (start) {
            return next.getId() == taskT.getId() && next.getUrl().equals(taskT.getUrl());
        } else {
            return next.getId() == taskT.getId() && next.getStreamId() == taskT.getStreamId();
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlay(int id) {
        return mPlayArray.get(id) != null;
    }

    public final void start(final int id, final String Url) {
        // A null or empty URL is ignored.
        if (TextUtils.isEmpty(Url)) {
            return;
        }
        Logger.debug("AV_Play_TAG", "当前播放 " + mPlayArray.size());
        PlayBean play = mPlayArray.get(id);
        //播放
        if (play == null) {
            PlayBean item = new PlayBean();
            item.setUrl(Url);
            item.setId(id);
            // No entry is added here; it appears only after startPlay succeeds, so a repeat call
            // before then builds another task.
            startTask(item);
        } else if (!play.getUrl().equals(Url)) {//更新播放的url
            // Same id with a new URL: the old stream is stopped, and after 1500 ms start runs
            // again, finds no entry and opens the new URL.
            Logger.debug("AV_Play_TAG", "当前正在播放 " + Url);
            stop(id);
            //停止后延迟1500毫秒用新地址重新播放
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(id, Url);
                }
            }, 1500);

        }
    }

    public final void stop(int id) {
        PlayBean item = mPlayArray.get(id);
        Logger.debug("AV_Play_TAG", "当前播放 " + mPlayArray.size());
        if (item != null) {
            // Removed at once, so isPlay(id) is false immediately, before the stop task runs.
            mPlayArray.remove(item.id);
            stopTask(item);
        }
    }

    public final void stopToStream(int stream) {
        Logger.debug("AV_Play_TAG", "当前播放 " + mPlayArray.size());
        // Stops only the first bean with this stream id; the break means the loop index is never
        // used after removal.
        for (int i = 0; i < mPlayArray.size(); i++) {
            PlayBean next = mPlayArray.valueAt(i);
            if (next.getStreamId() == stream) {
                mPlayArray.remove(next.id);
                stopTask(next);
                break;
            }
        }
    }

    public final void stopAll() {
        // Base tasks are cancelled first, then every recorded bean gets a stop task before the
        // array is cleared.
        stopAllTask();
        if (mPlayArray.size() > 0) {
            for (int i = 0; i < mPlayArray.size(); i++) {
                PlayBean bean = mPlayArray.valueAt(i);
                stopTask(bean);
            }
            mPlayArray.clear();
        }
    }


    /**
     * 当前开始播放
     */
    @Override
    public void startPlay(IAVPlayFlow.Task<PlayBean> task) {
        if (task == null || task.getT() == null) {
            return;
        }
        // Stop tasks are ignored here; they go through stopPlay.
        if (!task.isStart()) {
            return;
        }
        PlayBean playBean = task.getT();
        if (playBean.getUrl() == null) {
            Logger.debug("AV_Play_TAG", "播放地址为空");
            return;
        }
        Logger.debug("AV_Play_TAG", "url = " + playBean.getUrl());
        //当前在播放的队列中不进行处理
        if (isPlay(playBean.getId())) {
            Logger.debug("AV_Play_TAG", "当前准备播放的已在播放队列");
            return;
        }
        int streamId = AudioHelper.getInstance().startAudioPlay(task.getT().getUrl());
        // Only a returned stream id above 1 counts as success; 1, 0 or a negative value is logged
        // as failure and nothing is recorded.
        if (streamId > 1) {
            Logger.debug("AV_Play_TAG", "播放成功 ");
            Message msg = mHandler.obtainMessage();
            msg.what = START;
            PlayBean startedBean = task.getT();
            // The stream id is kept on the bean so stopPlay can later pass it to stopAudioPlay.
            startedBean.setStreamId(streamId);
            msg.obj = startedBean;
            mHandler.sendMessage(msg);
        } else {
            Logger.debug("AV_Play_TAG", "播放失败");
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stopPlay(IAVPlayFlow.Task<PlayBean> task) {
        if (task == null || task.getT() == null) {
            return;
        }
        // Start tasks are ignored here.
        if (task.isStart()) {
            return;
        }
        PlayBean item = task.getT();
        Logger.debug("AV_Play_TAG", "停止播放 streamId = " + item.getStreamId());
        // Uses the same threshold as startPlay, so only ids that were treated as opened are
        // closed.
        if (task.getT().getStreamId() > 1) {
            AudioHelper.getInstance().stopAudioPlay(item.getStreamId());
        }
        // STOP is posted even when no stream was closed, so the id is removed either way.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = STOP;
            msg.obj = task.getT();
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public void onDestroy() {
        // Stops everything before the base class tears down its own state.
        stopAll();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == START) {
            PlayBean playBean = (PlayBean) msg.obj;
            // Keyed by id, so a later START with the same id replaces the earlier bean.
            mPlayArray.put(playBean.id, playBean);
            Logger.debug("AV_Play_TAG", "播放成功 加入播放队列 " + mPlayArray.size());
        } else if (msg.what == STOP) {
            PlayBean playBean = (PlayBean) msg.obj;
            mPlayArray.remove(playBean.id);
            Logger.debug("AV_Play_TAG", "停止成功 移除播放队列 " + mPlayArray.size());
        }
        // Returning true tells Handler the message was handled.
        return true;
    }

    /**
     * url and id come from start; streamId is filled in only after a successful startPlay.
     */
    public static class PlayBean {
        private String url;
        private int id;
        private int streamId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "PlayBean{" +
                    "id=" + id +
                    ", streamId=" + streamId +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
