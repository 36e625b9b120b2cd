/*
 * Lists one day's lessons from a school timetable in start-time order, one row per lesson. The
 * constructor merges the morning, afternoon and evening lessons into one sorted list, then reads
 * the screen width once. Each row shows the start time, class, subject, teacher and a time-of-day
 * icon. The class name is capped so it fits beside the time and the icon.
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
import com.fenvilin.letalk.http.entity.lesson.SchoolLessonTimeTableEntity;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class TimetableAdapter extends BaseAdapter {

    private SchoolLessonTimeTableEntity timetable;
    private LayoutInflater inflater = null;
    /**
     * Replaced by a new sorted list at the end of loadLessons, so nothing should keep a reference
     * to the earlier list.
     */
    private List<BaseLesson> lessons = new ArrayList<>();
    private int screenWidth;
    private Context context;

    public TimetableAdapter(Context context, SchoolLessonTimeTableEntity entity) {
        this.context = context;
        this.timetable = entity;
        this.inflater = LayoutInflater.from(context);
        loadLessons();
        this.screenWidth = getScreenWidth();
    }

    private void loadLessons() {
        // With no timetable the list stays empty and getCount returns 0. Otherwise all three
        // lesson lists must be non-null, since addAll throws on null.
        if (timetable == null) {
            return;
        }
        lessons.clear();
        lessons.addAll(timetable.morningLessons);
        lessons.addAll(timetable.afternoonLessons);
        lessons.addAll(timetable.eveningLessons);
        // Sorts by start time; lessons with the same start time are all kept
        TreeSet<BaseLesson> lessonTreeSet = new TreeSet<BaseLesson>(
                new Comparator<BaseLesson>() {
                    @Override
                    public int compare(BaseLesson lhs, BaseLesson rhs) {
                        return compareLessons(lhs, rhs);
                    }

                    public int compareLessons(BaseLesson lhs, BaseLesson rhs) {
                        // Never returns 0, so a lesson starting at the same time as one already in
                        // the set goes after it. Ties therefore keep the morning, afternoon,
                        // evening order in which they were added.
                        return lhs.startTime >= rhs.startTime ? 1 : -1;
                    }
                });
        lessonTreeSet.addAll(lessons);
        // Copied back to a list because the adapter needs index access.
        lessons = new ArrayList<>(lessonTreeSet);
    }

    @Override
    public int getCount() {
        if (timetable == null || lessons == null || lessons.size() == 0) {
            return 0;
        }
        return lessons.size();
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
        TimetableViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TimetableViewHolder();
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.timetab_sch_list_item, null);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.classNameView = (TextView) convertView.findViewById(R.id.tv_classname);
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
            viewHolder.teacherView = (TextView) convertView.findViewById(R.id.tv_teacher);
            viewHolder.timeIconView = (ImageView) convertView.findViewById(R.id.iv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimetableViewHolder) convertView.getTag();
        }
        // startTime is treated as milliseconds here and in getTimeOfDayIcon.
        viewHolder.timeView.setText(DateHelper.formatTimestamp(lessons.get(position).startTime, "HH:mm"));
        viewHolder.classNameView.setText(lessons.get(position).className);
        viewHolder.subjectView.setText(lessons.get(position).subjectName);
        viewHolder.teacherView.setText(lessons.get(position).teacherName);
        viewHolder.timeIconView.setImageResource(getTimeOfDayIcon(lessons.get(position).startTime));
        // Runs on every bind because the width of the time text can differ between rows.
        layoutItem(viewHolder);
        return convertView;
    }

    private void layoutItem(TimetableViewHolder viewHolder) {
        // UNSPECIFIED specs give each view its natural width, whatever the row's layout allows.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.timeView.measure(widthSpec, heightSpec);
        viewHolder.classNameView.measure(widthSpec, heightSpec);
        viewHolder.timeIconView.measure(widthSpec, heightSpec);
        int timeWidth = viewHolder.timeView.getMeasuredWidth();
        int timeIconWidth = viewHolder.timeIconView.getMeasuredWidth();
        // Example: on a 1080px screen at density 3, a 150px time and a 60px icon leave 1080 - 150
        // - 60 - 270 = 600px for the class name.
        int classNameWidth = screenWidth - timeWidth - timeIconWidth - dpToPx(context, 90);
        viewHolder.classNameView.setMaxWidth(classNameWidth);
    }

    public int getScreenWidth() {
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 90dp is 135 +
        // 0.5 = 135.5, which gives 135; at density 1.33 it is 119.7 + 0.5 = 120.2, which gives
        // 120.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses the device's default time zone. Hours 1–11 give the morning icon, 12–17 the afternoon
     * icon and 18–23 and 0 the night icon.
     */
    public int getTimeOfDayIcon(long unixtime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixtime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour > 0 && hour < 12) {
            return R.drawable.ic_timetable_morning;
        }
        if (hour >= 12 && hour < 18) {
            return R.drawable.ic_timetable_afternoon;
        } else {
            return R.drawable.ic_timetable_night;
        }
    }

    private static class TimetableViewHolder {
        public TextView classNameView;
        public TextView subjectView;
        public TextView teacherView;
        public ImageView timeIconView;
        public TextView timeView;
    }

}
