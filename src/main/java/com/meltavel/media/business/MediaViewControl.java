/*
 * Drives media playback for the class window and keeps a swappable layout in sync with it.
 * showWindow adds the container and registers progress and completion listeners, which cache total
 * and position and forward them to the current layout. changedStatus applies a status to the
 * player, passes it to the layout and records the status and file. changedWindow swaps the layout
 * by type inside the container and replays the recorded status and cached progress. hideWindow
 * removes the container, releases the player and resets all cached state, so showWindow must be
 * called again before layouts can attach.
 */
package com.meltavel.media.business;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.meltavel.base.media.MediaManager;
import com.meltavel.util.Logger;
import com.meltavel.toast.ToastUtils;
import com.meltavel.media.MediaConstants;
import com.meltavel.media.R;
import com.meltavel.media.bean.MediaControlStatusSocketResponse;
import com.meltavel.mobilemiddle.router.constants.ARouterService;
import com.meltavel.mobilemiddle.router.main.IMainLayoutService;
import com.meltavel.mobilemiddle.constant.OnlineClassRootType;

public class MediaViewControl
        implements IMediaViewControl, MediaManager.OnCompletionListener {

    /**
     * Current layout; changedWindow detaches and replaces it and it receives every status,
     * progress and completion update.
     */
    private IWindowLayout mWindowLayout;
    /**
     * -1 means no status recorded; changedWindow replays the stored status only when it is
     * something else.
     */
    @MediaConstants.Play
    private int mStatus = -1;
    private String mFileId;
    /**
     * Total and position come from the progress listener and are reset to 0 by hideWindow;
     * changedWindow reapplies them to a new layout.
     */
    private long mTotal;
    private long mPosition;
    /**
     * Container from showWindow, null while hidden; changedWindow and source loading do nothing
     * while it is null.
     */
    private ViewGroup mParent;

    @Override
    public void showWindow() {
        // The container is added to the LEVEL_TWO root, the same one hideWindow passes to
        // removeView. Layouts created by changedWindow attach into it.
        mParent = (ViewGroup) ((IMainLayoutService) ARouterService.getService("/main/MainLayoutService")).addView(R.layout.media_layout, OnlineClassRootType.LEVEL_TWO);
        mStatus = -1;
        mFileId = null;
        MediaManager.setOnProgressChangedListener(new MediaManager.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(long total, long position) {
                mTotal = total;
                mPosition = position;
                if (mWindowLayout != null) {
                    mWindowLayout.setSeekBar(mTotal, mPosition);
                }
            }
        });
        MediaManager.setOnCompletionListener(new MediaManager.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (mWindowLayout != null) {
                    mWindowLayout.onCompletion();
                }
            }
        });
    }

    @Override
    public void hideWindow() {
        ((IMainLayoutService) ARouterService.getService("/main/MainLayoutService")).removeView(mParent, OnlineClassRootType.LEVEL_TWO);
        mParent = null;
        MediaManager.release();
        MediaManager.setOnProgressChangedListener(null);
        mStatus = -1;
        mFileId = null;
        mTotal = 0;
        mPosition = 0;
    }

    @Override
    public void changedWindow(int windowType, boolean allowControlStatus) {
        // Before showWindow or after hideWindow there is no container, so the call is ignored and
        // the current layout is kept.
        if (mParent != null) {
            if (mWindowLayout != null) {
                mWindowLayout.detach(mParent);
            }
            mWindowLayout = new WindowLayoutFactory().create(windowType);
            mWindowLayout.attach(mParent);
            mWindowLayout.setAllowControlStatus(allowControlStatus);
            // The last status is replayed with changedFile false and the cached position, but only
            // if the recorded file still resolves to a media path.
            if (mStatus != -1) {
                if (MediaControlManager.get().getMediaPath(mFileId) != null) {
                    mWindowLayout.setStatus(MediaControlManager.get().isVideo(mFileId), false, mStatus, (int) mPosition);
                }
            }
            mWindowLayout.setSeekBar(mTotal, mPosition);
        }
    }

    @Override
    public void changedStatus(boolean changedFile, @NonNull String fileId, int status, int position) {
        Logger.info("changedFile = " + changedFile + " fileId = " + fileId + " status = " + status + "  position = " + position);
        // This branch pauses a player that is playing or paused; an idle player only gets the
        // source loaded, without start being called.
        if (status == 2) {
            if (!MediaManager.isPlaying() && !MediaManager.isPause()) {
                String path = MediaControlManager.get().getMediaPath(fileId);
                if (path != null && mParent != null) {
                    MediaManager.setDataSource(mParent.getContext(), path);
                    // On a load error, a toast is shown and, for a network error only, the same
                    // request is replayed with identical arguments.
                    MediaManager.setOnErrorListener(new MediaManager.OnErrorListener() {
                        @Override
                        public void onError(boolean netError) {
                            ToastUtils.show(R.string.media_resource_init_failed);
                            if (netError) {
                                changedStatus(changedFile, fileId, status, position);
                            }
                        }
                    });
                }
            } else {
                MediaManager.pause();
            }
        } else if (status == 1) {
            // A paused player of the same file resumes in place at the requested position.
            // Otherwise the source is loaded fresh and started.
            if (MediaManager.isPause() && !changedFile) {
                MediaManager.resume();
                MediaManager.seekTo(position);
            } else {
                // Reached when nothing is paused or the file changed, so a new file always starts
                // from a fresh source instead of resuming the old one.
                String path = MediaControlManager.get().getMediaPath(fileId);
                if (path != null && mParent != null) {
                    MediaManager.setDataSource(mParent.getContext(), path);
                    // Same toast and network-error replay as in the pause branch, so a failed
                    // start is retried with the same file and position.
                    MediaManager.setOnErrorListener(new MediaManager.OnErrorListener() {
                        @Override
                        public void onError(boolean netError) {
                            ToastUtils.show(R.string.media_resource_init_failed);
                            if (netError) {
                                changedStatus(changedFile, fileId, status, position);
                            }
                        }
                    });
                    MediaManager.start();
                    MediaManager.seekTo(position);
                } else {
                    // Shown when the path is missing or the container is gone; playback stops and
                    // the error listener is cleared so no retry can fire.
                    ToastUtils.show("本地没有获取到该多媒体资源");
                    MediaManager.stop();
                    MediaManager.setOnErrorListener(null);
                }

            }
        } else {
            MediaManager.stop();
            MediaManager.setOnErrorListener(null);
        }
        // The layout is updated after the player, whatever the branch; status 0 also runs the
        // layout's completion handling.
        if (mWindowLayout != null) {
            mWindowLayout.setStatus(MediaControlManager.get().isVideo(fileId), changedFile, status, position);
            if (status == 0) {
                mWindowLayout.onCompletion();
            }
        }
        // Recorded last so changedWindow and isChangeFile see the newest file and status.
        mStatus = status;
        mFileId = fileId;
    }

    @Override
    public void changedPosition(@NonNull String fileId, int position) {
        // Small drifts are left alone: with a cached position of 5000, a request for 20000 differs
        // by 15000 and seeks, while 12000 differs by 7000 and does not.
        if (Math.abs(mPosition - position) > 10000) {
            MediaManager.seekTo(position);
        }
        if (mWindowLayout != null) {
            mWindowLayout.seekTo(MediaControlManager.get().isVideo(fileId), position);
        }
    }

    @Override
    public void setAllowControlStatus(boolean allowControlStatus) {
        if (mWindowLayout != null) {
            mWindowLayout.setAllowControlStatus(allowControlStatus);
        }
    }

    @Override
    public MediaControlStatusSocketResponse simulationSendMediaStatusChanged(@MediaConstants.Play int status) {
        MediaControlStatusSocketResponse response = new MediaControlStatusSocketResponse();
        response.setChangeFile(true);
        response.setStatus(status);
        response.setFileId(mFileId);
        response.setPosition(0);
        response.setLocal(true);
        return response;
    }

    @Override
    public boolean isChangeFile(@NonNull String fileId) {
        // True before any file has been recorded and whenever the id differs from the last one
        // given to changedStatus.
        return mFileId == null || !mFileId.equals(fileId);
    }

    @Override
    public void onCompletion() {
    }

    /**
     * Each call returns a new controller with no container, so showWindow must be called before a
     * layout can attach.
     */
    public static class Factory implements IMediaViewControl.Factory {

        @Override
        public IMediaViewControl create() {
            return new MediaViewControl();
        }

    }
}
