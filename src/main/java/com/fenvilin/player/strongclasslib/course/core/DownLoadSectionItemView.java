/*
 * Renders one courseware download row with its name, size, progress button, speed and delete
 * button, and keeps it in step with DownloadProgressEvent posts on the EventBus. setData binds a
 * SectionDownloadInfo, and the row then writes status and completeSize into that same object as
 * events arrive. Clicking the download button starts, resumes, restarts or stops the task through
 * DownloadManager, depending on entry.status. The delete button removes the database record and
 * the task, then asks the owning list to refresh. setIsDowning should be called before setData so
 * the size and progress display uses the right mode.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 下载课程条目Item
 *  {@link RefreshListener} 刷新下载列表
 */
public class DownLoadSectionItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Bound by setData and null until then. Both click branches and the event handler ignore input
     * while it is null, but setStatus and setCurSize's size text need it set.
     */
    private SectionDownloadInfo entry;
    private TextView nameText;
    private TextView sizeText;
    private ImageView delButton;
    private DownloadBtn downloadBtn;
    private TextView speedText;

    private RefreshListener offlineListener;

    /**
     * Set by setMaxSize. A value of 0 or less makes setCurSize blank the size text and skip the
     * progress update.
     */
    private long maxSize;

    /**
     * Chooses the display mode. When true, the size text shows current and total and the button
     * shows progress; when false, only the total is shown and progress calls are ignored.
     */
    private boolean isDowning = false;

    public DownLoadSectionItemView(Context context) {
        this(context, null);
    }

    public DownLoadSectionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadSectionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.download_section_item_view, null), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        nameText = (TextView) findViewById(R.id.txt_download_section_name);
        sizeText = (TextView) findViewById(R.id.txt_download_section_size);
        delButton = (ImageView) findViewById(R.id.btn_download_section_del);
        downloadBtn = (DownloadBtn) findViewById(R.id.btn_download_section_btn);
        speedText = (TextView) findViewById(R.id.txt_download_section_speed);

        delButton.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        // The view registers at construction as well as on attach, and the isRegistered checks
        // make repeated calls harmless; onDetachedFromWindow undoes the registration.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Holds the timestamp of the newest applied event. Events with an equal or older timestamp are
     * dropped, so an out-of-order delivery cannot roll the row back.
     */
    private long lastEventTime = 0;
    /**
     * 监听下载状态并且自动刷新下载按钮的UI大小和状态
     * {@link DownloadProgressEvent}
     * {@link DownLoadingFragment#onEventMainThread(DownloadProgressEvent)}
     *
     * @param event 接收DownloadManager下载模块的通知
     */
    public void onEventMainThread(DownloadProgressEvent event) {
        // Every row receives every event, so the cwId match filters out events for other
        // coursewares.
        if(entry != null && entry.sectionModel.cwId.equals(event.cwId) && event.timestamp > lastEventTime) {
            lastEventTime = event.timestamp;
            setStatus(event.status);
            // A negative completeSize leaves the current size and progress as they are.
            if(event.completeSize >= 0) setCurSize(event.completeSize);
            // Speed is shown only while status is 2. For example, a speed of 1536.7 is cast to
            // 1536 before formatting and then gets "/S" appended; any other status blanks the
            // text.
            if(event.status == 2) {
                speedText.setText(TimeUtils.formatFileSize((long) event.speed) + "/S");
            } else {
                speedText.setText("");
            }
        }
    }

    /**
     * Writes into the bound entry first, so onClick acts on the latest status. Status 1 leaves the
     * button unchanged, and any unlisted status, such as 0 or 5, shows the paused look.
     */
    public void setStatus(int status) {
        entry.status = status;
        if(status == 3) {
            // 成功下载
            downloadBtn.showPlay();
        } else if(status == 2){
            // 下载中
            downloadBtn.showDownloading();
        } else if(status == 4){
            // 暂停
            downloadBtn.showPaused();
        } else if(status == 6){
            downloadBtn.showWaiting();
        } else if(status != 1){
            downloadBtn.showPaused();
        }
    }

    public void setDelBtnVisbile(int visbile){
        delButton.setVisibility(visbile);
    }


    public void setData(SectionDownloadInfo entry) {
        this.entry = entry;
        this.nameText.setText(entry.sectionModel.cwName);
        setStatus(entry.status);

        setMaxSize(entry.sectionModel.zipSize);
        setCurSize(entry.completeSize);
    }

    public void setIsDowning(boolean isOffline) {
        this.isDowning = isOffline;
    }

    private void setProgress(int p) {
        if(isDowning) {
            downloadBtn.setProgress(p);
        }
    }

    private void setMaxProgress(int p) {
        if(isDowning) {
            downloadBtn.setMax(p);
        }
    }

    public void setMaxSize(long maxSize) {
        // A size of 0 or less blanks the text. When the row is not in downloading mode, the
        // formatted value then overwrites it. The progress maximum is fixed at 100 because
        // setCurSize reports a percentage.
        if(maxSize <= 0){
            sizeText.setText("");
        }
        this.maxSize = maxSize;
        if(!isDowning) {
            sizeText.setText(TimeUtils.formatFileSize(maxSize));
        }
        setMaxProgress(100);
    }

    public void setCurSize(long curSize){
        // A negative current size or an unknown total blanks the size text and leaves both
        // progress and entry.completeSize untouched.
        if(curSize < 0 || maxSize <= 0){
            sizeText.setText("");
        } else {
            if(entry != null) {
                // Writing back into the shared entry keeps the latest completed size visible to
                // the list that owns the entry.
                entry.completeSize = curSize;
            }
            if(isDowning && entry != null) {
                sizeText.setText(TimeUtils.formatFileSize(curSize) + "/" + TimeUtils.formatFileSize(entry.sectionModel.zipSize));
            }
            // The percentage is computed in float and truncated by the int cast. For example, 3 of
            // 8 gives 37.5, which becomes 37.
            setProgress((int) (curSize * 1.0f / maxSize * 100));
        }
    }

    public void setDownloadBtnVisbile(int visbile) {
        downloadBtn.setVisibility(visbile);
    }

    public void setSpeedTxtVisbile(int visbile) {
        speedText.setVisibility(visbile);
    }

    /**
     * 删除下载项后通过{@link RefreshListener#refesh()}通知刷新下载列表
     * @param listener 通知下载列表刷新
     */
    public void setOfflineDownLoadListener(RefreshListener listener) {
        this.offlineListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Deletion removes the database row for this courseware and user, then the download task,
        // then asks the list to reload so the row disappears.
        if (id == R.id.btn_download_section_del) {
            if(entry == null) {
                return;
            }


            ResourceDao.deleteResource(entry.sectionModel.cwId, CmakeGlobalData.getUserId());
            DownloadManager.getInstance().deleteTask(entry);
            if (offlineListener != null) {
                offlineListener.refesh();
            }
        } else if (id == R.id.btn_download_section_btn) {
            if(entry == null) {
                return;
            }

            // Status 2 or 6 stops the task, and 4 resumes it without touching the partial file.
            // Status 5 or 0 first deletes whatever is at savePath and then downloads from scratch,
            // 1 only shows a toast, and any other status does nothing.
            if (entry.status == 2 || entry.status == 6) {
                // 停止下载
                DownloadManager.getInstance().stopTask(entry.sectionModel.cwId);
            } else if(entry.status == 4) {
                // Both start paths check the network first and show a toast instead of starting a
                // task when offline.
                if(!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastRes(getContext(), R.string.download_section_item_view_check_net);
                    return;
                }

                DownloadManager.getInstance().startDownload(entry.sectionModel.cwId, entry.sectionModel.zipUrl, entry.savePath, entry.fileName);
            } else if(entry.status == 5 || entry.status == 0) {
                if(!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToastRes(getContext(), R.string.download_section_item_view_check_net);
                    return;
                }

                FileUtils2.deleteFile(entry.savePath);

                DownloadManager.getInstance().startDownload(entry.sectionModel.cwId, entry.sectionModel.zipUrl, entry.savePath, entry.fileName);
            } else if(entry.status == 1) {
                ToastUtils.showToastRes(getContext(), R.string.download_section_item_view_net_connecting);
            }
        }
    }
}
