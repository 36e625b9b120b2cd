/*
 * Lists a student's lessons for one timetable. The morning, afternoon and evening lists of a
 * StudentTimeTableEntity are merged and ordered by start time. They are then regrouped so that
 * enterable lessons come first, upcoming ones next and ended ones last. getView binds each row
 * with the subject, start time, teacher, a time-of-day icon and a status text recomputed from the
 * clock at bind time. It also caps the subject width using the measured widths of the other row
 * views. Tapping a row passes the current session's credentials and the lesson's class id to
 * LoginManager.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.lekemobileclassmainmodule.login.LoginManager;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.entity.lesson.BaseLesson;
import com.fenvilin.letalk.http.entity.lesson.StudentTimeTableEntity;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class StudentTimeTableAdapter extends BaseAdapter {

    private Context context;

    /**
     * May be null; loadLessons then leaves the list as it was, and getCount reports zero.
     */
    private StudentTimeTableEntity timetable; // 学生课表

    /**
     * The flattened, ordered list that every adapter method indexes into; loadLessons replaces
     * this reference instead of only mutating it.
     */
    private List<BaseLesson> lessons = new ArrayList<>();

    private LayoutInflater inflater = null;

    /**
     * Read once in the constructor, in pixels, and used as the total budget that limitSubjectWidth
     * divides up.
     */
    private int screenWidth;

    public StudentTimeTableAdapter(Context context, StudentTimeTableEntity timetable) {
        this.timetable = timetable;
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadLessons();
        screenWidth = getScreenWidth();
    }

    /**
     * Replaces the source, rebuilds and regroups the list, then tells the list view to rebind.
     * Passing null keeps the old rows in memory, but getCount then returns zero.
     */
    public void setTimetable(StudentTimeTableEntity timetable) {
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
            // Cleared first so that repeated calls do not append the same lessons again.
            lessons.clear();
            lessons.addAll(timetable.morningLessons);
            lessons.addAll(timetable.afternoonLessons);
            lessons.addAll(timetable.eveningLessons);

            // For equal start times the comparator answers 1, so the set keeps every lesson. On a
            // tie the newly inserted lesson compares as greater and lands after the existing one.
            // Example: a morning and an evening lesson both starting at 9:00, with the morning one
            // added first, stay in that order.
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
            // The set iterates in ascending start time, and copying it back gives the order that
            // sortLessonsByStatus then partitions.
            lessons = new ArrayList<>(sets);

            // Grouping uses the clock at load time, so the order changes only when setTimetable
            // runs again. The status text in getView is recomputed on every bind.
            sortLessonsByStatus();
        }
    }


    @Override
    public int getCount() {

        // Zero whenever no timetable is set, even if lessons still holds entries from an earlier
        // one.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // position is final so that the row's click listener can capture it.
        final StudentViewHolder holder;
        if (convertView == null) {
            holder = new StudentViewHolder();
            convertView = inflater.inflate(R.layout.timetab_stu_list_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_timetab_stu_list_item);
            holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.teacher = (TextView) convertView.findViewById(R.id.tv_teacher);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_time);
            holder.state = (TextView) convertView.findViewById(R.id.tv_state);

            convertView.setTag(holder);
        } else {
            holder = (StudentViewHolder) convertView.getTag();
        }
        // Every field is rebound on each call because a recycled row still shows the previous
        // lesson's values.
        holder.subject.setText(lessons.get(position).subjectName);
        holder.time.setText(DateHelper.formatTimestamp(lessons.get(position).startTime, "HH:mm"));
        holder.teacher.setText(lessons.get(position).teacherName);
        holder.icon.setImageResource(getTimeIconRes(lessons.get(position).startTime));

        // The color is chosen by comparing the returned text. The enter-class text gets the green
        // color, and both the waiting and ended texts get the gray one.
        String lessonStatus = getLessonStatusText(lessons.get(position).startTime, lessons.get(position).endTime);
        if (lessonStatus.equals("进入课堂")) {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_4ea375));
        } else {
            holder.state.setTextColor(context.getResources().getColor(R.color.color_bcbcbc));
        }
        holder.state.setText(lessonStatus);
        // The listener is replaced on each bind, so a recycled row enters the class of the lesson
        // it currently shows. It is attached whatever the status; only the text color differs.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // classId is narrowed to int before it is passed on.
                int classId = (int) lessons.get(position).classId;
                enterClass(classId);
            }
        });
        // Runs after the texts are set, because the measured widths depend on the current time and
        // teacher strings.
        limitSubjectWidth(holder);
        return convertView;
    }

    /**
     * 限制学科的宽度
     */
    private void limitSubjectWidth(StudentViewHolder holder) {
        // UNSPECIFIED specs let each view report its natural content width, independent of the
        // row's real layout.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.time.measure(w, h);
        holder.subject.measure(w, h);
        holder.teacher.measure(w, h);
        holder.icon.measure(w, h);

        int timeWidth = holder.time.getMeasuredWidth();
        int teacherWidth = holder.teacher.getMeasuredWidth();
        int iconWidth = holder.icon.getMeasuredWidth();

        // Example: a 1080 px screen with time 100 px, teacher 150 px, icon 60 px and density 3
        // (120 dp = 360 px) leaves 1080 - 100 - 150 - 60 - 360 = 410 px for the subject.
        int subjectMaxWidth = screenWidth - timeWidth - teacherWidth - iconWidth - dpToPx(context, 120);
        holder.subject.setMaxWidth(subjectMaxWidth);
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, as reported by Display.getWidth.
        return wm.getDefaultDisplay().getWidth();
    }

    public int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 1.5 gives
        // 1.5 + 0.5 = 2.0, so 2 px instead of 1.
        return (int) (dp *
                ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Kept in the row's tag, so findViewById runs only when a row is first inflated.
     */
    private static class StudentViewHolder {

        public LinearLayout layout;
        public TextView subject;
        public TextView time;
        public TextView teacher;
        public ImageView icon;
        public TextView state;
    }

    /**
     * 根据时间显示icon
     */
    private int getTimeIconRes(long timestamp) {
        // Uses the device's default time zone. Hours 1 to 11 get the morning icon, 18 and later
        // and 0 the night icon, and every other hour the afternoon icon.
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

    /**
     * 进入课堂
     */
    private void enterClass(int classId) {
        // The token, login name, password, school id and staff id all come from IMLoginManager's
        // current session; staffId and schoolId are narrowed to int for LoginEnterClassData.
        String token = IMLoginManager.getInstance().getToken();
        String loginName = IMLoginManager.getInstance().getLoginInfo().getLeId();
        String password = IMLoginManager.getInstance().getPassword();
        long schoolId = IMLoginManager.getInstance().getLoginInfo().getSchools().schoolId;
        long staffId = IMLoginManager.getInstance().getPeerId();
        LoginEnterClassData data = new LoginEnterClassData((int) staffId, classId,
                (int) schoolId, loginName, password, token);
        // Hands the assembled parameters and the context to LoginManager; this adapter does
        // nothing further after the call.
        LoginManager.getInstance().setEnterClassParam(context, data);
    }

    /**
     * 返回课程的状态  待上课 | 进入课堂 | 已结束 （课程状态暂且根据开课时间和结束时间判定）
     */
    private String getLessonStatusText(long startClassTime, long endClassTime) {
        // Mirrors getLessonStatus but returns display text. Both must keep the same thresholds, or
        // row colors and grouping disagree.
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        String lessonState;
        // 15 minutes in milliseconds: 60 * 15 * 1000 = 900000.
        long latestCanEnterTime = 60 * 15 * 1000; //最晚提前15分钟可进入

        // At exactly the start time this test fails, and the lesson falls to the before-start
        // branch, where a gap of 0 makes it enterable. At exactly the end time it is still
        // enterable, because the ended test is also strict.
        if (currentTime > startClassTime) { //当前时间为上课时间之后
            //已经开始上课，有两种情况：在上课期间、课程已经结束
            if (currentTime > endClassTime) {
                lessonState = "已结束"; //已经下课了
            } else {
                lessonState = "进入课堂"; //在上课期间
            }
        } else { //当前时间为上课时间之前
            //有两种情况:可进入的课程和待上课的课程
            long canEnterTime = startClassTime - currentTime;
            // Example: a lesson starting in 10 minutes gives a gap of 600000 ms, not above 900000,
            // so it is enterable. One starting in 20 minutes (1200000 ms) is still waiting.
            if (canEnterTime > latestCanEnterTime) {
                //不可进入，还是待上课
                lessonState = "待上课";
            } else {
                //可进入
                lessonState = "进入课堂";
            }
        }
        return lessonState;
    }

    /**
     * 更据时间和状态排序课程
     */
    private void sortLessonsByStatus() {
        // Partitions into three lists while keeping the ascending start-time order inside each. It
        // then rebuilds lessons as started or enterable, then waiting, then ended.
        if (lessons != null && lessons.size() > 0) {
            List<BaseLesson> waitingLessons = new ArrayList<>(); //待上课
            List<BaseLesson> startLessons = new ArrayList<>(); //已开始上课
            List<BaseLesson> endLessons = new ArrayList<>(); //已结课
            // Status 1 covers both lessons in progress and those within 15 minutes of starting, so
            // an enterable upcoming lesson sorts with the started ones.
            for (BaseLesson lesson : lessons) {
                //遍历每一节课，然后根据该课程的状态，放入不同的集合，然后有序的集合就分好了
                if (getLessonStatus(lesson.startTime, lesson.endTime) == 0) {
                    waitingLessons.add(lesson);
                } else if (getLessonStatus(lesson.startTime, lesson.endTime) == 1) {
                    startLessons.add(lesson);
                } else if (getLessonStatus(lesson.startTime, lesson.endTime) == 2) {
                    endLessons.add(lesson);
                }
            }
            // Cleared and refilled in place, so the reference set by loadLessons stays the one the
            // adapter methods read.
            lessons.clear();
            lessons.addAll(startLessons);
            lessons.addAll(waitingLessons);
            lessons.addAll(endLessons);
        }
    }

    /**
     * 返回课程的状态  待上课 -0| 进入课堂-1 | 已结束-2
     */
    private int getLessonStatus(long startClassTime, long endClassTime) {
        // The clock is read afresh on every call, so within one pass, lessons near a threshold can
        // be judged against slightly different instants.
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long latestCanEnterTime = 60 * 15 * 1000; //最晚提前15分钟可进入
        int state;

        if (currentTime > startClassTime) { //当前时间为上课时间之后
            //已经开始上课，有两种情况：在上课期间、课程已经结束
            if (currentTime > endClassTime) {
                state = 2;
            } else {
                state = 1;
            }
        } else { //当前时间为上课时间之前
            //有两种情况:可进入的课程和待上课的课程
            long canEnterTime = startClassTime - currentTime;
            if (canEnterTime > latestCanEnterTime) {
                //不可进入，还是待上课
                state = 0;
            } else {
                //可进入
                state = 1;
            }
        }
        return state;
    }
}
