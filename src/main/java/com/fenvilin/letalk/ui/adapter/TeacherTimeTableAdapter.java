/*
 * Lists a teacher's lessons. The morning, afternoon and evening lists of a TeacherTimeTableEntity
 * are merged into one list ordered by start time, with no status grouping. Each row shows the
 * start time, the class name and a time-of-day icon. The class name's maximum width is derived
 * from the screen width minus the other views. Rows get no click handling here.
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
import com.fenvilin.letalk.http.entity.lesson.TeacherTimeTableEntity;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TeacherTimeTableAdapter extends BaseAdapter {

    private Context context;

    /**
     * May be null; loadLessons then leaves the list alone, and getCount reports zero.
     */
    private TeacherTimeTableEntity timetable; // 教师课表

    private List<BaseLesson> lessons = new ArrayList<>();

    private int screenWidth;

    private LayoutInflater inflater = null;

    public TeacherTimeTableAdapter(Context context, TeacherTimeTableEntity timetable) {
        this.context = context;
        this.timetable = timetable;
        inflater = LayoutInflater.from(context);
        loadLessons();
        screenWidth = getScreenWidth();
    }

    /**
     * Rebuilds the merged list before notifying, so the list view rebinds against the new order.
     */
    public void setTimetable(TeacherTimeTableEntity timetable) {
        this.timetable = timetable;
        loadLessons();
        notifyDataSetChanged();
    }

    /**
     * 将所有数据按时间戳排序
     */
    private void loadLessons() {
        // 合并数据
        if (timetable != null) {
            // Cleared first so that repeated loads do not stack copies.
            lessons.clear();
            lessons.addAll(timetable.morningLessonList);
            lessons.addAll(timetable.afternoonLessonList);
            lessons.addAll(timetable.eveningLessonList);

            // Equal start times compare as 1, so no lesson is dropped as a duplicate and ties keep
            // insertion order. A morning and an evening entry with the same timestamp stay morning
            // first.
            Set<BaseLesson> sets = new TreeSet<>(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareLessons((BaseLesson) o1, (BaseLesson) o2);
                }

                public int compareLessons(BaseLesson c1, BaseLesson c2) {
                    // 从不返回0，开始时间相同的课程也都保留
                    return c1.startTime >= c2.startTime ? 1 : -1;
                }
            });
            sets.addAll(lessons);
            // lessons is replaced by a fresh list in ascending start time, which getView indexes
            // into.
            lessons = new ArrayList<>(sets);
        }
    }

    @Override
    public int getCount() {

        // Zero whenever no timetable is set, even if lessons still holds older entries.
        return (timetable == null || lessons == null || lessons.size() == 0) ? 0 : lessons.size();
    }

    @Override
    public Object getItem(int position) {

        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TeacherViewHolder holder;
        if (convertView == null) {
            holder = new TeacherViewHolder();
            convertView = inflater.inflate(R.layout.timetable_tea_list_item, null);
            holder.classNameView = (TextView) convertView.findViewById(R.id.tv_classname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_time);

            convertView.setTag(holder);
        } else {
            holder = (TeacherViewHolder) convertView.getTag();
        }

        // Rebound on every call because recycled rows still hold the previous lesson's values.
        holder.time.setText(DateHelper.formatTimestamp(lessons.get(position).startTime, "HH:mm"));
        holder.classNameView.setText(lessons.get(position).className);
        holder.icon.setImageResource(getTimeIconRes(lessons.get(position).startTime));
        // Called after the texts are set, since the measured time width depends on the formatted
        // string.
        limitClassNameWidth(holder);
        return convertView;
    }

    /**
     * 限制班级名称长度，避免显示不完整
     */
    private void limitClassNameWidth(TeacherViewHolder holder) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.time.measure(w, h);
        holder.classNameView.measure(w, h);
        holder.icon.measure(w, h);

        int timeWidth = holder.time.getMeasuredWidth();
        int iconWidth = holder.icon.getMeasuredWidth();

        // Example: on a 720 px screen with time 80 px, icon 40 px and density 2 (120 dp = 240 px),
        // the class name may take 720 - 80 - 40 - 240 = 360 px.
        int classNameMaxWidth = screenWidth - timeWidth - iconWidth - dpToPx(context, 120);
        holder.classNameView.setMaxWidth(classNameMaxWidth);
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public int dpToPx(Context ctx, float dp) {
        // The + 0.5f makes the cast round to nearest: 120 dp at density 1.33 is 159.6 + 0.5 =
        // 160.1, giving 160 px.
        return (int) (dp *
                ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Stored as the row tag, so an inflated row's views are looked up only once.
     */
    public class TeacherViewHolder {

        public TextView classNameView; // 班级名称
        public TextView time; // 上课时间
        public ImageView icon; // 对应时间图标
    }

    /**
     * 根据时间显示icon
     */
    public int getTimeIconRes(long timestamp) {
        // Uses the device time zone. Hours 1 to 11 are morning, 18 and later and 0 are night, and
        // all others are afternoon.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 0 && hour < 12) { //早上
            return R.drawable.ic_timetable_morning;
        } else if (hour >= 18 || hour == 0) { //晚上
            return R.drawable.ic_timetable_night;
        } else { //下午
            return R.drawable.ic_timetable_afternoon;
        }
    }

}
