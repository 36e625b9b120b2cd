/*
 * Shows chapters as expandable groups with their cacheable sections as children, and turns a tap
 * on a section into a download action chosen by the section's numeric status. Tapping can stop a
 * task, restart it, or first ask the server for a package url and size. The adapter also listens
 * on EventBus for DownloadProgressEvent and writes each event's status, completed size and speed
 * into the matching DownloadItem, then re-renders. The click handlers, the event handler and the
 * binding code all read and mutate the same DownloadItem objects held in children. Construction
 * registers the adapter with the bus, and release() must be called to undo that.
 */
package com.fenvilin.player.strongclasslib.course.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.course.model.CourseGroupBrief;
import com.fenvilin.player.strongclasslib.course.model.DownloadItem;
import com.fenvilin.player.strongclasslib.course.event.DownloadProgressEvent;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.EventTracker;

public class ChapterCacheAdapter extends BaseExpandableListAdapter {
    /**
     * One entry per chapter; an index into this list is also the index into children, so both
     * lists must have the same length or getChildrenCount and getChildView throw for the missing
     * groups.
     */
    private List<CourseGroupBrief> groups = new ArrayList();
    /**
     * The inner list at index i holds the sections of group i, and its DownloadItem objects are
     * changed in place by taps and progress events rather than replaced.
     */
    private List<List<DownloadItem>> children = new ArrayList();
    private Context context;
    private RefreshListener listener;
    /**
     * Highest event timestamp handled so far; it starts at 0, so the first event with any positive
     * timestamp is accepted.
     */
    private long lastEventVersion = 0;

    /**
     * The isRegistered guard keeps a second registration of the same instance off the bus; once
     * registered, the bus holds this adapter until release() runs.
     */
    public ChapterCacheAdapter(Context context, RefreshListener listener) {
        this.context = context;
        this.listener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Copies the outer list entries into the adapter's own lists, so the caller can later change
     * its outer lists without affecting the adapter, but the inner lists and items stay shared;
     * the view does not refresh until notifyDataSetChanged is called.
     */
    public void setData(List<CourseGroupBrief> groups, List<List<DownloadItem>> children) {
        this.groups.clear();
        this.groups.addAll(groups);
        this.children.clear();
        this.children.addAll(children);
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if groups holds more entries than children, since both are indexed by the same
        // position.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Inflates a row only when no recycled view is offered, and otherwise reuses the
     * ChapterViewHolder stored in the view's tag to skip repeated findViewById lookups.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChapterViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.chapter_section_cache_parent_view, parent, false);
            holder = new ChapterViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.tv_chapter_no);
            holder.name = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            holder.foldIcon = (ImageView) convertView.findViewById(R.id.btn_folding_sections);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        // A null or empty name leaves the TextView's current text unchanged.
        String data = groups.get(groupPosition).gcName;
        // The fold icon follows the expanded state: the open icon while collapsed, the close icon
        // while expanded.
        if (!isExpanded) {
            holder.foldIcon.setImageResource(R.drawable.icon_open_chapter_section);
        } else {
            holder.foldIcon.setImageResource(R.drawable.icon_close_chapter_section);
        }
        if (!TextUtils.isEmpty(data)) {
            holder.name.setText(data);
        }
        // The label is the prefix string, the 1-based group index and the suffix string, so group
        // position 0 shows prefix + "1" + suffix.
        holder.number.setText(context.getResources().getString(R.string.detail_section_item_list_view_no) + (groupPosition + 1) + context.getResources().getString(R.string.detail_section_item_list_view_chapter));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SectionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.chapter_section_cache_child_view, parent, false);
            holder = new SectionViewHolder();
            holder.number = (TextView) convertView.findViewById(R.id.tv_section_no);
            holder.name = (TextView) convertView.findViewById(R.id.tv_section_name);
            holder.studyStatus = (TextView) convertView.findViewById(R.id.tv_section_study_status);
            holder.downloadingProgress = (ProgressBar) convertView.findViewById(R.id.pb_section_downloading);
            holder.pauseProgress = (ProgressBar) convertView.findViewById(R.id.pb_section_pause);
            holder.downloadStatus = (TextView) convertView.findViewById(R.id.tv_section_download_status);
            holder.downloadingSize = (TextView) convertView.findViewById(R.id.tv_section_downloading_size);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_chapter_section_gift);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_section);
            convertView.setTag(holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag();
        }
        // A new listener is attached on every bind and captures the positions rather than the
        // item, so a click reads whatever item sits at those positions in children at click time.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent("cmake_lable", "camke_course_cache_click_event");
                Log.e("test", "============EVENT_CAMKE_COURSE_CACHE_CLICK");
                // get section download info from current clicked item
                final SectionDownloadInfo mData = children.get(groupPosition).get(childPosition).mData;

                // An item without download info ignores the tap.
                if (mData == null) {
                    return;
                }

                // prepared sections can't be downloaded
                if (mData.sectionModel.preparation == 1) {
                    // The preparation check comes before any status test, so a preparation section
                    // only shows the toast whatever its download status is.
                    ToastUtils.showToastRes(context, R.string.preparation_do_not_download);
                } else if (mData.status == 3) {
                    // only notify if section download completed
                    ToastUtils.showToastRes(context, R.string.download_complete_toast);
                } else if (mData.status == 2 || mData.status == 6) {
                    // stop current section downloading task
                    DownloadManager.getInstance().stopTask(mData.sectionModel.cwId);
                } else if (mData.status == 4) {
                    // restart or add a new task for current section
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // Status 4 resumes with the stored url and leaves the existing file at
                        // savePath in place.
                        DownloadManager.getInstance().startDownload(mData.sectionModel.cwId,
                                mData.sectionModel.zipUrl, mData.savePath, mData.fileName);
                    } else {
                        ToastUtils.showToastRes(context, R.string.download_section_item_view_check_net);
                    }
                } else if (mData.status == 5 || mData.status == 0) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // A null or empty zipUrl means the package location is still unknown, so
                        // the else branch requests it before any download starts.
                        if (mData.sectionModel.zipUrl != null && !mData.sectionModel.zipUrl.equals("")) {
                            // The file at savePath is deleted before starting again, so the new
                            // task for a status 5 or 0 section does not build on an earlier file.
                            FileUtils2.deleteFile(mData.savePath);
                            DownloadManager.getInstance().startDownload(mData.sectionModel.cwId,
                                    mData.sectionModel.zipUrl, mData.savePath, mData.fileName);
                        } else {
                            // no package url yet: ask the server for it first
                            ApiClient.getInstance().downloadVodPack(mData.sectionModel.cwId, new ResultCallback() {

                                // The callback runs once the server request finishes; success
                                // false or unparsable JSON puts the status back to 0, so the next
                                // tap takes this branch again.
                                @Override
                                public void onResult(boolean success, String result) {
                                    if (success) {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(result);
                                            // Both keys must be present; otherwise nothing changes
                                            // and no download starts.
                                            if (jsonObject.has("size") && jsonObject.has("url")) {
                                                String dUrl = jsonObject.getString("url");
                                                long dSize = jsonObject.getLong("size");
                                                // The model is updated in memory and set to status
                                                // 6, then stored with the current user id before the
                                                // download starts, so the saved row already has the
                                                // url and size.
                                                mData.sectionModel.zipSize = dSize;
                                                mData.sectionModel.zipUrl = dUrl;
                                                mData.status = 6;
                                                SectionTable.updateSection(mData.sectionModel, CmakeGlobalData.getUserId());
                                                DownloadManager.getInstance().startDownload(mData.sectionModel.cwId,
                                                        mData.sectionModel.zipUrl, mData.savePath, mData.fileName);
                                            }
                                        } catch (JSONException e) {
                                            LogUtils.logException("downvodPackError", e);
                                            mData.status = 0;
                                        }
                                    } else {
                                        LogUtils.logError("downvodPack false");
                                        // The status changes here without notifyDataSetChanged, so
                                        // the row shows it only on its next bind.
                                        mData.status = 0;
                                    }
                                }
                            });
                        }

                    } else {
                        ToastUtils.showToastRes(context, R.string.download_section_item_view_check_net);
                    }
                } else if (mData.status == 1) {
                    // Status 1 only shows a toast and starts no task.
                    ToastUtils.showToastRes(context, R.string.download_section_item_view_net_connecting);
                }
            }
        });
        // The row content is bound after the listener, from the item at the same positions.
        DownloadItem item = children.get(groupPosition).get(childPosition);
        bindSection(holder, item, childPosition);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The section number is the 1-based child position, so numbering restarts at 1 in each
     * chapter.
     */
    public void bindSection(SectionViewHolder holder, DownloadItem item, int position) {
        holder.number.setText(context.getResources().getString(R.string
                .detail_section_item_view_no) + (position + 1) + context.getResources().
                getString(R.string.detail_section_item_view_section));
        if (item.mData.sectionModel.cwName != null) {
            holder.name.setText(item.mData.sectionModel.cwName);
        } else {
            holder.name.setText("");
        }

        // INVISIBLE rather than GONE keeps the icon's space, so names line up with or without the
        // gift icon.
        if (item.mData.sectionModel.free == 1) {
            holder.giftIcon.setVisibility(View.VISIBLE);
        } else {
            holder.giftIcon.setVisibility(View.INVISIBLE);
        }

        // 给icon 加载图片
        GlideUtils.loadImageWithFallback(context, item.mData.sectionModel.posterPath, holder.icon,
                R.drawable.default_course_img, R.drawable.default_course_img);

        // The order matters: updateDownloadStatus sets the status text and bar visibility,
        // updateStudyStatus can then override both for preparation sections, and updateZipSize
        // sets the bars' max to 100 before updateProgress sets a percentage.
        updateDownloadStatus(holder, item);
        updateStudyStatus(holder, item.mData.sectionModel);
        updateZipSize(holder, item.mData.sectionModel.zipSize);
        updateProgress(holder, item.mData);
    }

    /**
     * Each status shows one of the two progress bars, except status 3, which hides both bars and
     * the size text; 0 and any value not listed fall through to the last branch.
     */
    private void updateDownloadStatus(SectionViewHolder holder, DownloadItem item) {
        if (item.mData.status == 3) {
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_666666));
            holder.downloadStatus.setText(R.string.download_complete);
            // 下载完成
            holder.downloadingProgress.setVisibility(View.GONE);
            holder.pauseProgress.setVisibility(View.GONE);
            holder.downloadingSize.setVisibility(View.GONE);
        } else if (item.mData.status == 2) {
            // The speed is truncated to a whole number of bytes before formatting and shown with a
            // "/S" suffix.
            holder.downloadStatus.setText(TimeUtils.formatFileSize((long)item.downloadSpeed) + "/S");
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_00ba9e));
            // 下载中
            holder.downloadingProgress.setVisibility(View.VISIBLE);
            // pauseProgress is hidden here because status 2 shows downloadingProgress.
            holder.pauseProgress.setVisibility(View.GONE);    // 正常这两个只显示一个
            holder.downloadingSize.setVisibility(View.VISIBLE);
        } else if (item.mData.status == 4) {
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_666666));
            holder.downloadStatus.setText(R.string.downloading_state_pause);
            // 暂停
            holder.pauseProgress.setVisibility(View.VISIBLE);
            holder.downloadingProgress.setVisibility(View.GONE);
            holder.downloadingSize.setVisibility(View.VISIBLE);
        } else if (item.mData.status == 6) {
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_666666));
            holder.downloadStatus.setText(R.string.downloading_state_wait);
            // 等待开始下载
            holder.pauseProgress.setVisibility(View.VISIBLE);
            holder.downloadingProgress.setVisibility(View.GONE);
            holder.downloadingSize.setVisibility(View.VISIBLE);
        } else if (item.mData.status == 1) {
            // 连接中
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_666666));
            holder.downloadStatus.setText(R.string.download_section_item_view_net_connecting);
            holder.pauseProgress.setVisibility(View.VISIBLE);
            holder.downloadingProgress.setVisibility(View.GONE);
            holder.downloadingSize.setVisibility(View.VISIBLE);
        } else if (item.mData.status == 5) {
            // 下载失败
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_666666));
            holder.downloadStatus.setText(R.string.downloading_state_fail);
            holder.pauseProgress.setVisibility(View.VISIBLE);
            holder.downloadingProgress.setVisibility(View.GONE);
            holder.downloadingSize.setVisibility(View.VISIBLE);
        } else {
            holder.downloadStatus.setTextColor(context.getResources().
                    getColor(R.color.color_666666));
            holder.downloadStatus.setText(R.string.downloading_state_not_init);
            holder.pauseProgress.setVisibility(View.VISIBLE);
            holder.downloadingProgress.setVisibility(View.GONE);
            holder.downloadingSize.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null model leaves the study status view as it was; for a preparation section the study
     * text wins over the numeric state.
     */
    private void updateStudyStatus(SectionViewHolder holder,
                                   com.fenvilin.player.strongclasslib.course.model.CourseWare item) {
        if (null != item) {
            // 小节学习状态：0-未解锁，1-已解锁，2-进行中，3-已学习完
            int state = item.studyStatus;
            // Visibility is reset first because a recycled row may have been hidden by the last
            // branch below.
            holder.studyStatus.setVisibility(View.VISIBLE);    // default is visible
            if (item.preparation == 1) {
                // 备课小节
                holder.studyStatus
                        .setText(R.string.detail_section_item_view_study_state_preparation);

                if (state == 0) {
                    holder.studyStatus
                            .setTextColor(context.getResources().getColor(R.color.color_999999));
                } else {
                    holder.studyStatus
                            .setTextColor(context.getResources().getColor(R.color.color_4ba4f4));
                }
                // Preparation sections hide both bars and replace the download status text,
                // whatever the download status; downloadingSize keeps the visibility set by
                // updateDownloadStatus.
                holder.downloadingProgress.setVisibility(View.GONE);
                holder.pauseProgress.setVisibility(View.GONE);
                holder.downloadStatus.setText(R.string.preparation_do_not_download);

            } else if (state == 3) {
                // 已学习
                holder.studyStatus.setText(R.string.detail_section_item_view_study_state_complete);
                holder.studyStatus
                        .setTextColor(context.getResources().getColor(R.color.color_019982));
            } else if (state == 0) {
                // 未解锁
                holder.studyStatus
                        .setText(R.string.detail_section_item_view_study_state_lock);
                holder.studyStatus
                        .setTextColor(context.getResources().getColor(R.color.color_999999));
            } else if (state == 1) {
                // 准备
                holder.studyStatus
                        .setText(R.string.detail_section_item_view_study_state_ready);
                holder.studyStatus
                        .setTextColor(context.getResources().getColor(R.color.color_fb866a));
            } else if (state == 2) {
                // 学习中
                holder.studyStatus
                        .setText(R.string.detail_section_item_view_study_state_studying);
                holder.studyStatus
                        .setTextColor(context.getResources().getColor(R.color.color_019982));
            } else {
                // States other than 0 to 3 hide the study status.
                holder.studyStatus.setVisibility(View.GONE);
            }
        }
    }


    /**
     * real time update downloading progress on the view
     */
    public void updateProgress(SectionViewHolder holder, SectionDownloadInfo info) {
        // A negative completed size or an unknown total clears the size text and returns before
        // any progress is set, so the bars keep their previous value.
        if (info.completeSize < 0 || info.sectionModel.zipSize <= 0) {
            holder.downloadingSize.setText("");
            return;
        }
        if (info != null) {
            holder.downloadingSize.setText(TimeUtils.formatFileSize(info.completeSize) + "/" +
                    TimeUtils.formatFileSize(info.sectionModel.zipSize));
        }
        // Float math avoids integer division truncating to 0: completeSize 2621440 over zipSize
        // 10485760 gives 0.25, times 100 gives progress 25.
        setProgress(holder, (int) (info.completeSize * 1.0f / info.sectionModel.zipSize * 100f));

        // Status 3 forces a full bar even if the stored completed size is below the total.
        if (info.status == 3) {
            setProgress(holder, 100);
        }
    }

    /**
     * update view with size information
     */
    public void updateZipSize(SectionViewHolder holder, long zipSize) {
        // The max is always set to 100, so updateProgress can write the percentage straight into
        // the bars.
        if (zipSize <= 0) {
            holder.downloadingSize.setText("");
        }
        setMax(holder, 100);
    }

    /**
     * Both bars get the same value, so a switch between them keeps the same position.
     */
    private void setProgress(SectionViewHolder holder, int progress) {
        holder.downloadingProgress.setProgress(progress);
        holder.pauseProgress.setProgress(progress);
    }

    private void setMax(SectionViewHolder holder, int max) {
        holder.downloadingProgress.setMax(max);
        holder.pauseProgress.setMax(max);
    }

    /**
     * EventBus calls methods with this name on the main thread, so list mutation and
     * notifyDataSetChanged happen on the UI thread; the refresh listener fires for status 3 before
     * the timestamp check, so even a stale completion event triggers it.
     */
    public void onEventMainThread(DownloadProgressEvent event) {
        if (listener != null && event.status == 3) {
            listener.refesh();
        }

        // ignore events older than the last one handled
        if(event.timestamp <= lastEventVersion) {
            return;
        }
        // The timestamp is recorded before scanning, so an event that matches no item still moves
        // the stored timestamp forward.
        lastEventVersion = event.timestamp;

        // Every item is scanned, and notifyDataSetChanged runs once for each item changed.
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).size(); j++) {
                SectionDownloadInfo mData = children.get(i).get(j).mData;
                if (mData != null && mData.sectionModel.cwId.equals(event.cwId)) {
                    if (children.get(i).get(j).mData.status != event.status) {
                        children.get(i).get(j).mData.status = event.status;
                    }
                    // A negative completed size in the event keeps the previous value.
                    if (event.completeSize >= 0) {
                        children.get(i).get(j).mData.completeSize = event.completeSize;
                    }
                    // The speed is always overwritten, so the next bind of a status 2 row shows
                    // the latest rate.
                    children.get(i).get(j).downloadSpeed = event.speed;
                    notifyDataSetChanged();
                } else {
                    // When a section goes from downloading (2) to failed (5), every other section
                    // in the list that is still downloading is also set to 5.
                    if (event.status == 5 && event.lastStatus == 2 && mData.status == 2) {
                        children.get(i).get(j).mData.status = event.status;
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Call when the adapter is discarded; until then the bus keeps a reference to it and events
     * keep changing its items.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cached in each group row's tag so a recycled view reuses its looked-up children.
     */
    static class ChapterViewHolder {
        public TextView number;
        public TextView name;
        public ImageView foldIcon;
    }

    /**
     * Cached in each section row's tag; the two progress bars share one position in the row, and
     * the status code decides which of them is visible.
     */
    static class SectionViewHolder {
        public TextView number;
        public TextView name;
        public TextView studyStatus;
        public TextView downloadingSize;
        public TextView downloadStatus;
        public ImageView icon;
        public ImageView giftIcon;
        public ProgressBar downloadingProgress;
        public ProgressBar pauseProgress;
        public RelativeLayout layout;
    }

}
