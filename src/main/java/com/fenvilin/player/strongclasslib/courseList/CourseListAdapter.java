/*
 * Binds CourseInfo entries to recycled course_list_item rows for a ListView. The list is supplied
 * by reference through setCourseItems, so the caller must call notifyDataSetChanged after
 * replacing or changing it. getView picks one of two row layouts by course type. Rows whose type
 * is not STATE_READY show the panel with the vod icon, chapter progress and expiry date, while
 * STATE_READY rows show the panel with the live icon, class state and begin time.
 */
package com.fenvilin.player.strongclasslib.courseList;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.course.constants.StatusConstants;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 before any list is set. After setCourseItems it is the
     * caller's own list rather than a copy.
     */
    private ArrayList<CourseInfo> courseItems;

    public CourseListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.
                context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        courseItems = new ArrayList<CourseInfo>();
    }

    /**
     * Stores the reference without copying, so later changes by the caller, including clear(),
     * appear on the next redraw.
     */
    public void setCourseItems(ArrayList<CourseInfo> courseItems) {
        this.courseItems = courseItems;
    }

    @Override
    public int getCount() {
        return this.courseItems.size();
    }

    @Override
    public Object getItem(int index) {
        return this.courseItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position serves as the id, so ids do not stay fixed when the list changes.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup
            viewGroup) {
        // Reuses convertView and its ViewHolder tag when one is given; otherwise inflates a row
        // and caches its child views in a new holder. Rows are recycled, so each branch below sets
        // the visibility of every panel it uses instead of relying on the inflated defaults.
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters of the XML root are not applied.
            convertView = inflater.inflate(R.layout.
                    course_list_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(
                    R.id.img_course_detail_pic_mobile);
            holder.nameText = (TextView) convertView.findViewById(
                    R.id.txt_course_detail_name_mobile);
            holder.progressBar = (ProgressBar) convertView.
                    findViewById(R.id.
                            course_progressbar_mobile);
            holder.curProgressText = (TextView) convertView.
                    findViewById(R.id.
                            txt_course_detail_cur_progress_mobile);
            holder.maxProgressText = (TextView) convertView.findViewById(
                    R.id.txt_course_detail_max_progress_mobile);
            holder.timeText = (TextView) convertView.findViewById(
                    R.id.txt_course_detail_time_mobile);

            holder.liveInfoPanel = (RelativeLayout) convertView.findViewById(
                    R.id.con_live_info_panel);
            holder.vodInfoPanel = (LinearLayout) convertView.findViewById(
                    R.id.con_vod_info_panel);
            holder.liveClassIcon = (TextView) convertView.findViewById(
                    R.id.icon_course_live_have_class);
            holder.liveNameText = (TextView) convertView.findViewById(
                    R.id.txt_course_detail_live_name_mobile);
            holder.liveTimeText = (TextView) convertView.findViewById(
                    R.id.txt_course_live_time);
            holder.typeIcon = (ImageView) convertView.findViewById(
                    R.id.icon_course_type);
            holder.saleStatusText = (TextView) convertView.findViewById(
                    R.id.live_course_sale_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GlideUtils.loadImageWithFallback(context, courseItems.get(index).imageUrl, holder.cover,
                R.drawable.default_course_img, R.drawable.default_course_img);

        if (courseItems.get(index).type != StatusConstants.STATE_READY) {
            holder.vodInfoPanel.setVisibility(View.VISIBLE);
            holder.saleStatusText.setVisibility(View.GONE);
            holder.liveInfoPanel.setVisibility(View.GONE);
            holder.typeIcon.setImageResource(R.drawable.icon_vod);
            holder.nameText.setText(courseItems.get(index).courseName);
            // Each text joins a count with the chapter string. For example, doneCount 3 and
            // totalCount 8 give "3" plus chapter and "/8" plus chapter.
            holder.curProgressText.setText(courseItems.get(index).doneCount + context.getResources().getString(R.string.courselist_item_chapter));
            holder.maxProgressText.setText("/" + courseItems.get(index).totalCount + context.getResources().getString(R.string.courselist_item_chapter));
            holder.timeText.setText(context.getResources().getString(R.string.courselist_item_date) + courseItems.get(index).expiredDate);
            // Float division, then truncation: 3 of 8 gives 0.375 * 100 = 37.5, shown as 37 on a
            // bar whose max is 100. With both counts 0 the quotient is NaN, which the int cast
            // turns into 0.
            int doneMax = (int) ((float) courseItems.get(index).doneCount / (float) courseItems.get(index).totalCount * 100);
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(doneMax);

            // The sale status label shows unless expiredStatus equals STATE_DONE, and the live
            // branch applies the same rule.
            if (courseItems.get(index).expiredStatus == StatusConstants.STATE_DONE) {
                holder.saleStatusText.setVisibility(View.GONE);
            } else {
                holder.saleStatusText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.vodInfoPanel.setVisibility(View.GONE);
            holder.liveInfoPanel.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.icon_live);

            if (courseItems.get(index).expiredStatus == StatusConstants.STATE_DONE) {
                holder.saleStatusText.setVisibility(View.GONE);
            } else {
                holder.saleStatusText.setVisibility(View.VISIBLE);
            }

            // hasClass picks the label: STATE_WAITING shows has_class, STATE_DOWNLOADING shows
            // class_finished, and any other value hides the label.
            if (courseItems.get(index).hasClass == StatusConstants.STATE_WAITING) {
                holder.liveClassIcon.setVisibility(View.VISIBLE);
                holder.liveClassIcon.setText(context.getText(R.string.has_class));
            } else if (courseItems.get(index).hasClass == StatusConstants.STATE_DOWNLOADING) {
                holder.liveClassIcon.setVisibility(View.VISIBLE);
                holder.liveClassIcon.setText(context.getText(R.string.class_finished));
            } else {
                holder.liveClassIcon.setVisibility(View.GONE);
            }
            holder.liveNameText.setText(courseItems.get(index).courseName);

            // An empty beginTime blanks the time. Otherwise hasClass picks the class_time or
            // next_class_time prefix, and any other value also blanks it, which clears text a
            // recycled row may still hold.
            if (TextUtils.isEmpty(courseItems.get(index).beginTime)) {
                holder.liveTimeText.setText("");
            } else if (courseItems.get(index).hasClass == StatusConstants.STATE_WAITING) {
                holder.liveTimeText.setText(context.getResources().getString(R.string.class_time)
                        + " " + courseItems.get(index).beginTime);
            } else if (courseItems.get(index).hasClass == StatusConstants.STATE_DOWNLOADING) {
                holder.liveTimeText.setText(context.getResources().getString(R.string.next_class_time)
                        + " " + courseItems.get(index).beginTime);
            } else {
                holder.liveTimeText.setText("");
            }
        }

        return convertView;
    }

    /**
     * Holds one row's child views, found once at inflation and kept as the row's tag.
     */
    public final class ViewHolder {
        public ImageView cover;
        public TextView nameText;
        public ProgressBar progressBar;
        public TextView curProgressText;
        public TextView maxProgressText;
        public TextView timeText;

        public RelativeLayout liveInfoPanel; // 直播课容器
        public LinearLayout vodInfoPanel; // 点播课容器
        public TextView liveClassIcon; // 对应了直播课的上课状态
        public TextView liveNameText; // 对应了直播课时课程名称文字
        public TextView liveTimeText; // 对应了直播课时课程时间文字
        public ImageView typeIcon; // 对应了课程类型直播课与点播课
        public TextView saleStatusText; // 对应了课程的销售状态
    }
}
