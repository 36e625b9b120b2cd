/*
 * Lists one class's lessons in a ListView; each row shows the subject, start time, teacher and a
 * morning, afternoon or night icon. The constructor merges the morning, afternoon and evening
 * lists into one list ordered by start time, and no shown code rebuilds it afterwards. getView
 * reuses recycled rows through a holder stored in the view tag. It then caps the subject width to
 * the screen width left after the other views and a 120 dp allowance.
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
import com.fenvilin.letalk.http.entity.lesson.ClassLesson;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 课表ListView适配器
 */
public class TimetableAdapter2 extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * 当前显示班级的课程集合
     */
    private List<BaseLesson> lessons = new ArrayList<>();
    /**
     * May be null, and then getCount reports no rows.
     */
    private ClassLesson classLesson = null;
    private Context context;
    // 屏幕宽度
    private int screenWidth;

    public TimetableAdapter2(Context context, ClassLesson classLesson) {
        this.classLesson = classLesson;
        this.context = context;
        inflater = LayoutInflater.from(context);
        buildLessons();
        // Read once at construction, so later size changes are not picked up.
        screenWidth = getScreenWidth();
    }

    private void buildLessons() {
        if (classLesson != null) {
            lessons.clear();
            //添加早晨课表
            lessons.addAll(classLesson.morningLessons);
            //添加下午课表
            lessons.addAll(classLesson.afternoonLessons);
            //添加晚上课表
            lessons.addAll(classLesson.eveningLessons);
            // The TreeSet only sorts: LessonComparator never returns 0, so lessons with equal
            // start times are all kept, and a lesson added later is placed after earlier ones with
            // the same time.
            Set<BaseLesson> datas = new TreeSet<BaseLesson>(new LessonComparator());
            datas.addAll(lessons);
            lessons = new ArrayList<>(datas);
        }
    }

    @Override
    public int getCount() {
        return classLesson == null ? 0 : lessons.size();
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
        // 创建一个holder来持存页面元素
        LessonHolder holder;
        // A row is inflated only when there is nothing to recycle; otherwise the holder in its tag
        // is reused.
        if (convertView == null) {
            holder = new LessonHolder();
            // 实例化一个 listView 视图
            convertView = inflater.inflate(R.layout.timetab_stu_list_item, null);
            holder.subjectText = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.teacherText = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_time);
            // 将元素保存进 convertView 标签，下次可不再查找
            convertView.setTag(holder);
        } else {
            holder = (LessonHolder) convertView.getTag();
        }

        // 获取单个的课程数据模型
        holder.subjectText.setText(lessons.get(position).subjectName);
        // Formatted in 24-hour hours and minutes, e.g. 14:05.
        holder.timeText.setText(DateHelper.formatTimestamp(lessons.get(position).startTime, "HH:mm"));
        holder.teacherText.setText(lessons.get(position).teacherName);
        holder.timeIcon.setImageResource(getTimeIcon(lessons.get(position).startTime));
        // Must run after the texts are set, because the cap depends on the measured widths of the
        // new time and teacher texts.
        adjustSubjectWidth(holder);

        return convertView;
    }

    /**
     * 调整课程科目的可显示的长度
     */
    private void adjustSubjectWidth(LessonHolder holder) {

        //预测量
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs with size 0 give each view its natural, unconstrained width.
        holder.timeText.measure(widthMeasureSpec, heightMeasureSpec);
        holder.subjectText.measure(widthMeasureSpec, heightMeasureSpec);
        holder.teacherText.measure(widthMeasureSpec, heightMeasureSpec);
        holder.timeIcon.measure(widthMeasureSpec, heightMeasureSpec);

        // E.g. a screen of 1080, a time of 100, a teacher of 150, an icon of 60 and 120 dp at
        // density 3 (360) leave 410 px for the subject.
        int availableWidth = screenWidth -
                holder.timeText.getMeasuredWidth() -
                holder.teacherText.getMeasuredWidth() -
                holder.timeIcon.getMeasuredWidth() -
                dpToPx(context, 120);

        holder.subjectText.setMaxWidth(availableWidth);
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels.
        return wm.getDefaultDisplay().getWidth();
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 1.75
        // gives 17.5 + 0.5 = 18.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取时间标识图标
     */
    public int getTimeIcon(long time) {

        int icon = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Hour from 0 to 23 in the device's default time zone; hour 0 falls through to the night
        // icon, as do 18 to 23.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //早晨(1~11点)
        if (hour > 0 && hour < 12) {
            //显示早晨标识的图标
            icon = R.drawable.ic_timetable_morning;
        } else if (hour >= 12 && hour < 18) {
            //显示下午标识的图标
            icon = R.drawable.ic_timetable_afternoon;
        } else {
            //显示晚上标识的图标
            icon = R.drawable.ic_timetable_night;
        }
        return icon;
    }

    /**
     * Row views cached in the convertView tag by getView.
     */
    public class LessonHolder {

        public TextView subjectText;
        public TextView timeText;
        public TextView teacherText;
        public ImageView timeIcon;
    }

    /**
     * 按时间对BaseLesson进行排序
     */
    private static class LessonComparator implements Comparator<BaseLesson> {
        @Override
        public int compare(BaseLesson object1, BaseLesson object2) {
            return compareLessons(object1, object2);
        }

        public int compareLessons(BaseLesson lesson1, BaseLesson lesson2) {
            // Returns 1 when lesson1 starts at or after lesson2 and -1 otherwise, never 0, which
            // orders lessons by ascending startTime.
            return lesson1.startTime >= lesson2.startTime ? 1 : -1;
        }
    }
}
