/*
 * Shows one in-progress download row and drives it from taps and download events. setData binds a
 * SectionDownloadInfo; progress events for the same course then update the status icon, text and
 * progress bar, and write the new status and size back into that shared task object. A tap on the
 * row stops, resumes, restarts or only warns, based on the task's current status, and the delete
 * button removes the database record and the task before calling the listener. The view is
 * registered with EventBus from construction and while attached, and unregistered on detach.
 */
package com.fenvilin.player.strongclasslib.course.core.leke;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 下载中课程列表item
 */
public class LekeDownloadingItemView extends RelativeLayout implements
        View.OnClickListener {
    private TextView nameView;
    private TextView sizeView;
    private ImageView picView;
    private TextView stateView;
    private ImageView stateIcon;
    private ProgressBar progressBar;
    private TextView deleteButton;
    private SectionDownloadInfo task;
    private RefreshListener listener;

    /**
     * Called only after a delete from this row; taps that stop or start a download do not call it.
     */
    public void setOfflineDownLoadListener(RefreshListener listener) {
        this.listener = listener;
    }

    public LekeDownloadingItemView(Context context) {
        this(context, null);
    }

    public LekeDownloadingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LekeDownloadingItemView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.leke_downloading_item_view, this, true);
        nameView = (TextView) view
                .findViewById(R.id.txt_downloading_name);
        sizeView = (TextView) view
                .findViewById(R.id.txt_downloading_size);
        stateView = (TextView) view
                .findViewById(R.id.txt_downloading_state);

        picView = (ImageView) view.findViewById(R.id.img_downloading_pic);
        stateIcon = (ImageView) view
                .findViewById(R.id.img_downloading_state);

        progressBar = (ProgressBar) view
                .findViewById(R.id.pro_downloading_size);
        deleteButton = (TextView) view
                .findViewById(R.id.btn_downloading_del);
        // Registering in the constructor lets the row get events before it is attached; the
        // isRegistered guard avoids registering twice when onAttachedToWindow runs.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        deleteButton.setOnClickListener(this);
        // The row itself is also a click target, so any tap outside the delete button goes to the
        // status branch of onClick.
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a row that left the window from handling events; attaching
        // registers it again.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_downloading_del) {
            if (task != null) {
                ResourceDao.deleteResource(task.sectionModel.cwId, Long.valueOf(CmakeGlobalData.getUserId()));
                DownloadManager.getInstance().deleteTask(task);
                if (listener != null) {
                    listener.refesh();
                }
            }
        } else {
            if (task != null) {
                // Status 2 or 6 stops the task. Status 4 restarts into the existing savePath
                // without deleting it, while 5 and 0 delete the file first and download from
                // scratch; both need a network, else only a toast is shown. Status 1 only shows a
                // toast, and any other status, such as 3, does nothing.
                if (task.status == 2 || task.status == 6) {
                    DownloadManager.getInstance().stopTask(task.sectionModel.cwId);
                } else if (task.status == 4) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showToastRes(this.getContext(), R.string.download_section_item_view_check_net);
                    } else {
                        DownloadManager.getInstance().startDownload(task.sectionModel.cwId, task.sectionModel.zipUrl, task.savePath, task.fileName);
                    }
                } else if (task.status == 5 || task.status == 0) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showToastRes(this.getContext(), R.string.download_section_item_view_check_net);
                    } else {
                        FileUtils2.deleteFile(task.savePath);
                        DownloadManager.getInstance().startDownload(task.sectionModel.cwId, task.sectionModel.zipUrl, task.savePath, task.fileName);
                    }
                } else if (task.status == 1) {
                    ToastUtils.showToastRes(this.getContext(), R.string.download_section_item_view_net_connecting);
                }

            }
        }
    }

    /**
     * One watermark per row view, applied only to events for this row's course. Each such event
     * must have a strictly larger timestamp than the last one seen for it.
     */
    private long maxReceived = 0;

    public void onEventMainThread(DownloadProgressEvent event) {
        if (task != null && task.sectionModel.cwId.equals(event.cwId)) {
            // ignore events older than the last one handled
            if (event.timestamp > maxReceived) {
                maxReceived = event.timestamp;
            }else return;
            setStatus(event.status);
            // A negative size leaves the size text and the bar unchanged; only the status is
            // applied.
            if (event.completeSize >= 0) {
                setCurSize(event.completeSize);
            }
        }
    }

    public void setDeleteVisible(boolean visible) {
        deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setStatus(int status) {
        // Written back first, so onClick branches on the latest status even when the view does not
        // change; 1 and 3 keep the current icon and text, and any unlisted value, such as 0 or 5,
        // shows the pause state.
        task.status = status;
        switch (status) {
            case 1:
                break;
            case 2:
                stateIcon.setBackgroundResource(R.drawable.icon_downloading_loading);
                stateView.setText(R.string.downloading_state_loading);
                break;
            case 4:
                stateIcon.setBackgroundResource(R.drawable.icon_downloading_pause);
                stateView.setText(R.string.downloading_state_pause);
                break;
            case 3:
                break;
            case 6:
                stateIcon.setBackgroundResource(R.drawable.icon_downloading_wait);
                stateView.setText(R.string.downloading_state_wait);
                break;
            default:
                stateIcon.setBackgroundResource(R.drawable.icon_downloading_pause);
                stateView.setText(R.string.downloading_state_pause);
                break;
        }
    }

    public void setData(SectionDownloadInfo task, String imageUrl) {
        this.task = task;
        nameView.setText(task.sectionModel.cwName);
        GlideUtils.loadImageWithFallback(this.getContext(), imageUrl, picView, R.drawable.default_course_img, R.drawable.default_course_img);
        // setCurSize divides by maxSize, so setMaxSize must run before it.
        setStatus(task.status);
        setMaxSize(task.sectionModel.zipSize);
        setCurSize(task.completeSize);
    }

    private void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    private void setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
    }

    private long maxSize;

    public void setMaxSize(long size) {
        // A size of 0 or below only clears the text; it is still stored, and setCurSize then keeps
        // the text blank.
        if (size <= 0) {
            sizeView.setText("");
        }
        maxSize = size;
        // The bar always runs from 0 to 100, so progress is a percentage, not bytes.
        setMaxProgress(100);
    }

    public void setCurSize(long curSize) {
        // Without a positive total no percentage can be computed, so the text is cleared and the
        // bar keeps its value.
        if (curSize < 0 || maxSize <= 0) {
            sizeView.setText("");
        } else {
            if (task != null) {
                task.completeSize = curSize;
            }
            StringBuilder text = new StringBuilder();
            if (task != null) {
                // Shows the completed and total sizes formatted, the total taken from the
                // section's zipSize; with no task bound the text is not updated, but the bar still
                // is.
                text.append(TimeUtils.formatFileSize(curSize))
                        .append("/")
                        .append(TimeUtils.formatFileSize(task.sectionModel.zipSize));
                sizeView.setText(text.toString());
            }
            // The 1f factor makes the division use floats: 2,621,440 of 10,485,760 bytes gives
            // 0.25, times 100 is 25, where integer division would stay at 0 until done.
            setProgress((int) (1f * curSize / maxSize * 100));
        }
    }
}
