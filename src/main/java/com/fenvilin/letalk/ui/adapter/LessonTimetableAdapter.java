/*
 * Shows one child's lessons as a single timetable list. The constructor merges the morning,
 * afternoon and evening lists of the ChildrenLesson into one list ordered by start time, and reads
 * the screen width once. Each row shows the subject, the start time as HH:mm, the teacher, and an
 * icon picked from the hour of the start time. After binding, the subject view gets a maximum
 * width derived from the measured widths of the other three views, so a long subject cannot run
 * over them.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;
import com.fenvilin.letalk.http.entity.lesson.ChildrenLesson;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LessonTimetableAdapter extends BaseAdapter {

    private Context            context;
    private LayoutInflater     inflater        = null;
    private ChildrenLesson     childrenLesson;

    /**
     * Read once in the constructor; adjustSubjectWidth uses this stored value on every bind.
     */
    private int                screenWidth;

    /**
     * Starts empty, so an adapter built with a null ChildrenLesson keeps an empty list and reports
     * a count of zero.
     */
    private List<BaseLesson>   lessons         = new ArrayList<BaseLesson>();

    public LessonTimetableAdapter(Context context, ChildrenLesson childrenLesson) {
        this.childrenLesson = childrenLesson;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mergeLessons();
        screenWidth = getScreenWidth();
    }

    /**
     * 把三个列表中的所有条目按时间顺序合并入一个列表
     */
    private void mergeLessons() {
        // With a null ChildrenLesson nothing is merged and lessons stays as it was.
        if (childrenLesson != null) {
            lessons.clear();
            lessons.addAll(childrenLesson.morningLessons);
            lessons.addAll(childrenLesson.afternoonLessons);
            lessons.addAll(childrenLesson.eveningLessons);
            // The comparator never returns 0, so the TreeSet keeps every lesson, including ones
            // with equal start times. An equal new element goes after the existing one, so ties
            // keep the morning, afternoon, evening order. For start times 900, 800 and 900 the
            // result is 800, then the first 900, then the second.
            Set<BaseLesson> hashSet = new TreeSet<>(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    BaseLesson lesson1 = (BaseLesson) o1;
                    BaseLesson lesson2 = (BaseLesson) o2;
                    return compareLessons(lesson1, lesson2);
                }

                public int compareLessons(BaseLesson lesson1, BaseLesson lesson2) {
                    return lesson1.startTime >= lesson2.startTime ? 1 : -1;
                }
            });
            hashSet.addAll(lessons);
            // The sorted set is copied back into a new ArrayList so getItem and getView can index
            // by position.
            lessons = new ArrayList<>(hashSet);
        }
    }

    /**
     * 获得条目的个数
     */
    @Override
    public int getCount() {
        return (childrenLesson == null || lessons == null || lessons.size() == 0) ? 0 : lessons.size();
    }

    /**
     * 获得条目
     */
    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    /**
     * 获得条目的ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonViewHolder holder = null;
        if (convertView == null) {
            holder = new LessonViewHolder();
            convertView = inflater.inflate(R.layout.timetab_stu_list_item, null);
            holder.subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.teacherView = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_time);
            convertView.setTag(holder);
        } else {
            holder = (LessonViewHolder) convertView.getTag();
        }
        holder.subjectView.setText(lessons.get(position).subjectName);
        String timeFormated = DateHelper.formatTimestamp(lessons.get(position).startTime, "HH:mm");
        holder.timeView.setText(timeFormated);
        holder.teacherView.setText(lessons.get(position).teacherName);
        holder.iconView.setImageResource(getTimeIcon(lessons.get(position).startTime));

        // Runs on every bind because a recycled row still holds the previous lesson's text and
        // widths.
        adjustSubjectWidth(holder);

        return convertView;
    }

    /**
     * 调整[科目]最大宽度，防止遮挡时间图标
     */
    private void adjustSubjectWidth(LessonViewHolder holder) {
        // UNSPECIFIED specs of size 0 let each view report its natural width for its current
        // content.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.timeView.measure(widthMeasureSpec, heightMeasureSpec);
        holder.subjectView.measure(widthMeasureSpec, heightMeasureSpec);
        holder.teacherView.measure(widthMeasureSpec, heightMeasureSpec);
        holder.iconView.measure(widthMeasureSpec, heightMeasureSpec);

        int timeWidth = holder.timeView.getMeasuredWidth();
        int teacherWidth = holder.teacherView.getMeasuredWidth();
        int iconViewWidth = holder.iconView.getMeasuredWidth();

        // The subject's cap is what is left of the screen after the time, teacher and icon widths
        // and a fixed 120 dp. For example, a 1080 px screen at density 3 with widths 100, 200 and
        // 60 leaves 1080 - 100 - 200 - 60 - 360 = 360 px.
        int subjectMaxWidth = screenWidth - timeWidth - teacherWidth - iconViewWidth - dpToPx(context, 120);
        holder.subjectView.setMaxWidth(subjectMaxWidth);
    }

    /**
     * 获取屏幕宽度
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth gives the width of the default display in pixels.
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 120 dp at density 1.5 gives 180, and 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据时间返回对应图标
     */
    private int getTimeIcon(long time) {
        int mIcon = 0;
        // The hour is taken in the device's default time zone. Hours 1 to 11 get the morning icon,
        // 12 to 17 the afternoon icon, and 18 to 23 and 0 the night icon.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour > 0 && hour < 12) {
            mIcon = R.drawable.ic_timetable_morning;
        } else if (hour >= 12 && hour < 18) {
            mIcon = R.drawable.ic_timetable_afternoon;
        } else {
            mIcon = R.drawable.ic_timetable_night;
        }
        return mIcon;
    }

    /**
     * Filled once per inflated row in getView and kept in the row's tag.
     */
    private static class LessonViewHolder {

        /**
         * 课程科目
         */
        public TextView  subjectView;

        /**
         * 上课时间
         */
        public TextView  timeView;

        /**
         * 教师
         */
        public TextView  teacherView;

        /**
         * 上午/下午/晚上 图标
         */
        public ImageView iconView;
    }
}
