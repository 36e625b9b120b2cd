/*
 * Shows attendance statistics in a ViewPager that holds a team page (day and month department
 * counts) and a personal page (one user's month summary with expandable lists). Setup runs in
 * order: onViewCreated registers on EventBus, initViews inflates and binds both pages, and
 * setupViewPager loads the OaSignRepository user, builds the page list, seeds the dates and asks
 * for the first data. Each request goes to OaSignRepository, and the screen changes only when an
 * OaReportEvent reaches onEventMainThread, which stores the returned lists in fields and redraws
 * the counts. The host must be FieldSignInMainActivity, whose getStatType and isStatTabSelected
 * decide which pages exist and which requests run.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.http.entity.oa.DepartmentSimple;
import com.fenvilin.letalk.http.entity.oa.AttendanceTimeInfo;
import com.fenvilin.letalk.http.entity.oa.LateSignInfo;
import com.fenvilin.letalk.http.entity.oa.LeaveEarlyInfo;
import com.fenvilin.letalk.http.entity.oa.SignInRecord;
import com.fenvilin.letalk.http.entity.oa.SignOutRecord;
import com.fenvilin.letalk.http.entity.oa.WorkDayInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.MonthDptSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignStatResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayDptSignInfoStatisticResponse;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldConfirmationListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.MonthStatisticsListActivity;
import com.fenvilin.letalk.ui.adapter.PunchAbsenteeismAdapter;
import com.fenvilin.letalk.ui.adapter.PunchAttendanceAdapter;
import com.fenvilin.letalk.ui.adapter.PunchFieldAdapter;
import com.fenvilin.letalk.ui.adapter.PunchLateAdapter;
import com.fenvilin.letalk.ui.adapter.PunchLeaveEarlyAdapter;
import com.fenvilin.letalk.ui.adapter.PunchMissAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ColorArcProgressBar;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.ui.widget.recymanager.FullyLinearLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description : OA签到页面
 */
public class OaOfficeFragment extends BaseFragment {

    /**
     * Log tag passed to every Debugger call in this fragment.
     */
    private final static String TAG = "OaOfficeFragment";

    /**
     * Layout inflated in onCreateView; initViews reads the ViewPager from it.
     */
    private View rootView;
    private ViewPager viewPager;
    /**
     * Replaced with a new instance each time setupViewPager runs.
     */
    private StaDataPagerAdapter pagerAdapter;
    /**
     * Position of the last selected ViewPager page, written only by
     * MyOaPageChangeListener.onPageSelected. The date picker callback reads it to choose between
     * the team month and the personal month. It stays 0 until a page is selected.
     */
    private int pageIndex = 0;

    /**
     * Both page views are inflated by hand in initViews and handed to StaDataPagerAdapter, so they
     * exist only when getStatType() returns 1.
     */
    private View myPageView, teamPageView;

    /**
     * Arrow next to the late header on the personal page; it shows the up icon while the late list
     * is open and the down icon otherwise. It is declared here, while the rest of the late views
     * are declared near the bottom of the class.
     */
    private ImageView lateArrowView;

    private LinearLayout leaveEarlyLayout;
    private TextView leaveEarlyDaysText;
    private RecyclerView leaveEarlyRecycler;
    private ImageView leaveEarlyArrowView;

    private LinearLayout absenteeismLayout;
    private TextView absenteeismDaysText;
    private RecyclerView absenteeismRecycler;
    private ImageView absenteeismArrowView;

    private LinearLayout missLayout;
    private TextView missDaysText;
    private RecyclerView missRecycler;
    private ImageView missArrowView;

    private LinearLayout fieldLayout;
    private TextView fieldDaysText;
    private RecyclerView fieldRecycler;
    private ImageView fieldArrowView;

    /**
     * The six personal-page adapters are created in initRecyclerViews and get their items only in
     * refreshExpandedLists, for the list that is open at that moment.
     */
    private PunchAttendanceAdapter attendanceAdapter;
    private PunchLateAdapter lateAdapter;
    private PunchLeaveEarlyAdapter leaveEarlyAdapter;
    private PunchAbsenteeismAdapter absenteeismAdapter;
    private PunchMissAdapter missAdapter;
    private PunchFieldAdapter fieldAdapter;

    /**
     * The two radio buttons switch the team page between the real-time day layout and the month
     * layout, and each also starts the matching request.
     */
    private RadioButton realTimeRadio;
    private RadioButton monthRadio;
    private LinearLayout viewDetailLayout;
    private View firstCursor;
    private View secondCursor;
    private LinearLayout realTimeLayout;
    private LinearLayout monthLayout;

    private LinearLayout chooseDayLayout;
    private TextView chooseDayText;

    /***
     * 实时统计
     */
    private ColorArcProgressBar statisticsProgressBar;
    private TextView dayLateText;
    private TextView dayLeaveEarlyText;
    private TextView dayAbsenteeismText;
    private TextView dayMissText;
    private TextView dayFieldText;
    private LinearLayout dayLateLayout;
    private LinearLayout dayLeaveEarlyLayout;
    private LinearLayout dayAbsenteeismLayout;
    private LinearLayout dayMissLayout;
    private LinearLayout dayFieldLayout;
    private RelativeLayout fieldConfirmationLayout;

    private LinearLayout chooseMonthLayout;
    private TextView chooseMonthText;
    /**
     * Team month in "yyyy-MM" form, used for requestMonthStatistics and sent with the month detail
     * screen.
     */
    private String selectedMonth;
    /**
     * Team day in "yyyy-MM-dd" form, used for requestDayStatistics and sent to
     * AttendanceDetailActivity as "day".
     */
    private String selectedDay;

    /***
     * 月统计
     */
    private TextView monthLateText;
    private TextView monthLeaveEarlyText;
    private TextView monthAbsenteeismText;
    private TextView monthMissText;
    private TextView monthFieldText;
    /**
     * User record from OaSignRepository, read in setupViewPager. A null value makes every request
     * method log and return early, and it lets the GET_OA_USER_SUCCESS event rebuild the pager.
     */
    private OrgUserInfo oaUserInfo;
    /**
     * Set in initDates to the current day in "yyyy-MM-dd" form.
     */
    private String today;

    /***
     * 我的
     */
    private TextView myNameText;
    private TextView myDptText;
    private LinearLayout chooseMyDateLayout;
    private TextView chooseMyDateText;
    /**
     * Month of the personal page in "yyyy-MM" form, kept apart from selectedMonth so the two pages
     * can show different months.
     */
    private String myMonth;
    /**
     * Stat type read from the host activity in setupViewPager and passed to
     * FieldConfirmationListActivity as "userType".
     */
    private int userType;
    private TextView fieldConfirmationText;

    /**
     * Shown only when the day response reports a pending approval count above zero.
     */
    private View redCircleView;

    // 旷工
    private List<DayDptSignInfo> absenteeismList;
    // 所有
    private List<DayDptSignInfo> allList;
    // 迟到
    private List<DayDptSignInfo> lateList;
    // 早退
    private List<DayDptSignInfo> leaveEarlyList;
    // 漏签
    private List<DayDptSignInfo> missingList;
    // 正常
    private List<DayDptSignInfo> normalList;
    // 外勤
    private List<DayDptSignInfo> outWorkList;
    // 未打卡旷工
    private List<DayDptSignInfo> unClockAbsenteeismList;
    // 未打卡
    private List<DayDptSignInfo> unClockList;
    // 未打卡漏签
    private List<DayDptSignInfo> unClockMissingList;
    /**
     * Team month lists from the last successful month response. They stay null until one arrives,
     * and they are passed as they are to MonthStatisticsListActivity.
     */
    private List<MonthDptSignInfo> monthLateList = null;
    private List<MonthDptSignInfo> monthLeaveEarlyList = null;
    private List<MonthDptSignInfo> monthAbsenteeismList = null;
    private List<MonthDptSignInfo> monthMissingList = null;
    private List<MonthDptSignInfo> monthOutWorkList = null;
    /**
     * Personal month lists from the last person response, or null after a failure. The expandable
     * lists show these lists, and startUserDetailActivity indexes into them by adapter position.
     */
    private List<WorkDayInfo> personWorkList = null;
    private List<LateSignInfo> personLateList = null;
    private List<LeaveEarlyInfo> personLeaveEarlyList = null;
    private List<AttendanceTimeInfo> personAbsenteeismList = null;
    private List<SignInRecord> personMissingList = null;
    private List<SignOutRecord> personOutWorkList = null;
    /**
     * Date of the row the user tapped, formatted "yyyy-MM-dd" in startUserDetailActivity and sent
     * as "day".
     */
    private String detailDay;
    /**
     * The date picker now on screen, kept so that opening a new one first dismisses the old one,
     * and so the picker's own callbacks can reach it.
     */
    private TimePickerView datePicker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_oa_stat, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered guard stops a second registration when the view is built again for the
        // same instance; onDestroy undoes the registration.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        // initViews must run before setupViewPager, which puts myPageView and teamPageView into
        // the adapter, and whose initDates writes into the text views bound here.
        initViews();
        setupViewPager();
    }

    private void initViews() {
        viewPager = rootView.findViewById(R.id.oa_sta_viewpager);
        // The cast assumes the host is FieldSignInMainActivity. Pages are inflated only for stat
        // type 1, so any other type leaves every page view and child view unbound.
        if (getActivity() != null && ((FieldSignInMainActivity) getActivity()).getStatType() == 1) {
            // The page layouts are inflated with a null parent because the pager adapter adds them
            // to its container later, in instantiateItem.
            myPageView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .oa_office_statis_view_pager_my_layout, null);
            teamPageView = LayoutInflater.from(getActivity()).inflate(R
                    .layout.oa_office_statis_view_pager_team_layout, null);
            // 初始化我的页面View
            bindMyPageViews(myPageView);
            // 初始化团队页面View
            bindTeamPageViews(teamPageView);
        }
    }

    /***
     * 初始化“我的”页面的View
     */
    private void bindMyPageViews(View view) {
        // These views live in the personal page layout, so they are bound from the page's view and
        // not from rootView.
        myNameText = view.findViewById(R.id.tv_month_name);
        myDptText = view.findViewById(R.id.tv_month_dpt);
        chooseMyDateLayout = view.findViewById(R.id.ll_choose_my_date);
        chooseMyDateText = view.findViewById(R.id.tv_choose_my_date);


        //选择日期
        chooseMyDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the month now shown: myMonth is parsed to milliseconds and
                // loaded into a Calendar.
                Calendar calendar = Calendar.getInstance();
                long startTime = TimeFormatUtils.parseShortDateToMillis(myMonth);
                calendar.setTimeInMillis(startTime);
                // 选择年月
                boolean[] type = new boolean[]{true, true, false, false, false, false};
                // The flags turn on only the year and month columns. The "yyyy-MM" format string
                // is also the key that onDateSelected uses to tell a month pick from a day pick.
                showDatePicker(chooseMyDateText, type, calendar, "yyyy-MM");
            }
        });

        /***
         * 考勤天数
         */
        attendanceRecycler = view.findViewById(R.id.rv_oa_punch_attendance_days);
        // Every expandable section follows one pattern: a header layout, a count text, a
        // RecyclerView that is hidden or shown, and an arrow icon that follows the list state.
        attendanceLayout = view.findViewById(R.id.ll_oa_punch_attendance_days);
        attendanceDaysText = view.findViewById(R.id.tv_my_month_attendance_days);
        attendanceArrowView = view.findViewById(R.id.iv_oa_punch_attendance_days);
        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only when the view and all its ancestors are visible and
                // attached. Tapping an open header closes it. Tapping a closed one opens it and
                // closes the other five, so at most one list is open at a time.
                if (attendanceRecycler.isShown()) {
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    attendanceRecycler.setVisibility(View.VISIBLE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_up);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                // Runs after the visibility change, so only the list that just opened gets its
                // data; a closed list is not touched.
                refreshExpandedLists();
            }
        });
        /***
         * 迟到次数
         */
        lateRecycler = view.findViewById(R.id.rv_oa_punch_late);
        lateLayout = view.findViewById(R.id.ll_oa_punch_late);
        lateDaysText = view.findViewById(R.id.tv_my_month_late_days);
        lateArrowView = view.findViewById(R.id.iv_oa_punch_late);
        // Same accordion toggle as the attendance header, opening the late list instead.
        lateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateRecycler.isShown()) {
                    lateRecycler.setVisibility(View.GONE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.VISIBLE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_up);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                // Loads personLateList into the late adapter if the late list is now open.
                refreshExpandedLists();
            }
        });
        /***
         * 早退次数
         */
        leaveEarlyRecycler = view.findViewById(R.id.rv_oa_punch_leave_early);
        leaveEarlyLayout = view.findViewById(R.id.ll_oa_punch_leave_early);
        leaveEarlyDaysText = view.findViewById(R.id.tv_my_month_leave_early_days);
        leaveEarlyArrowView = view.findViewById(R.id.iv_oa_punch_leave_early);
        // Accordion toggle for the leave-early list.
        leaveEarlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveEarlyRecycler.isShown()) {
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.VISIBLE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_up);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshExpandedLists();
            }
        });
        /***
         * 旷工次数
         */
        absenteeismRecycler = view.findViewById(R.id.rv_oa_punch_absenteeism);
        absenteeismLayout = view.findViewById(R.id.ll_oa_punch_absenteeism);
        absenteeismDaysText = view.findViewById(R.id.tv_my_month_absenteeism_days);
        absenteeismArrowView = view.findViewById(R.id.iv_oa_punch_absenteeism);
        // Accordion toggle for the absenteeism list.
        absenteeismLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absenteeismRecycler.isShown()) {
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.VISIBLE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_up);
                    missRecycler.setVisibility(View.GONE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshExpandedLists();
            }
        });
        /***
         * 漏签次数
         */
        missRecycler = view.findViewById(R.id.rv_oa_punch_miss);
        missLayout = view.findViewById(R.id.ll_oa_punch_miss);
        missDaysText = view.findViewById(R.id.tv_my_month_miss_days);
        missArrowView = view.findViewById(R.id.iv_oa_punch_miss);
        // Accordion toggle for the missed-sign list.
        missLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missRecycler.isShown()) {
                    missRecycler.setVisibility(View.GONE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.VISIBLE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_up);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshExpandedLists();
            }
        });
        /***
         * 外勤次数
         */
        fieldRecycler = view.findViewById(R.id.rv_oa_punch_field);
        fieldLayout = view.findViewById(R.id.ll_oa_punch_field);
        fieldDaysText = view.findViewById(R.id.tv_my_month_field_days);
        fieldArrowView = view.findViewById(R.id.iv_oa_punch_field);
        // Accordion toggle for the field-work list.
        fieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldRecycler.isShown()) {
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.VISIBLE);
                    fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_up);
                }
                refreshExpandedLists();
            }
        });


        // Called last, because initRecyclerViews sets adapters on the RecyclerView fields bound
        // above.
        initRecyclerViews();
    }

    /***
     * 初始化团队页面View
     */
    private void bindTeamPageViews(View view) {
        // Binds the team page: the tab row, the real-time day block, the pending
        // field-confirmation row and the month block.
        realTimeRadio = view.findViewById(R.id.radio_tab_real_time);
        monthRadio = view.findViewById(R.id.radio_tab_month);
        viewDetailLayout = view.findViewById(R.id.ll_view_detail);
        firstCursor = view.findViewById(R.id.cursor_first);
        secondCursor = view.findViewById(R.id.cursor_second);
        realTimeLayout = view.findViewById(R.id.ll_real_time_statistic_layout);
        monthLayout = view.findViewById(R.id.ll_month_statistic_layout);
        // 实时统计
        statisticsProgressBar = view.findViewById(R.id.progressbar_statistics);
        // Day count texts for the five anomaly categories; updateDayDptCounts fills them in.
        dayLateText = view.findViewById(R.id.tv_day_dpt_late);
        dayLeaveEarlyText = view.findViewById(R.id.tv_day_dpt_leave_early);
        dayAbsenteeismText = view.findViewById(R.id.tv_day_dpt_absenteeism);
        dayMissText = view.findViewById(R.id.tv_day_dpt_miss);
        dayFieldText = view.findViewById(R.id.tv_day_dpt_field);
        dayLateLayout = view.findViewById(R.id.ll_day_dpt_late);
        dayLeaveEarlyLayout = view.findViewById(R.id.ll_day_dpt_leave_early);
        dayAbsenteeismLayout = view.findViewById(R.id.ll_day_dpt_absenteeism);
        dayMissLayout = view.findViewById(R.id.ll_day_dpt_miss);
        dayFieldLayout = view.findViewById(R.id.ll_day_dpt_field);
        fieldConfirmationLayout = view.findViewById(R.id.rl_field_confirmation);
        fieldConfirmationText = view.findViewById(R.id.tv_field_confirmation);
        redCircleView = view.findViewById(R.id.view_red_circle);
        // 月统计
        chooseMonthLayout = view.findViewById(R.id.ll_choose_month_date);
        // Each picker opens on the month or day already shown, and the picked value is written
        // back into the same text.
        chooseMonthText = view.findViewById(R.id.tv_month_choose_date);
        chooseDayLayout = view.findViewById(R.id.ll_choose_day_date);
        chooseDayText = view.findViewById(R.id.tv_choose_day_date);

        // Month count texts, filled by updateMonthDptCounts.
        monthLateText = view.findViewById(R.id.tv_month_late);
        monthLeaveEarlyText = view.findViewById(R.id.tv_month_leave_early);
        monthAbsenteeismText = view.findViewById(R.id.tv_month_absenteeism);
        monthMissText = view.findViewById(R.id.tv_month_miss);
        monthFieldText = view.findViewById(R.id.tv_month_field);

        /***
         * 点击查看迟到明细
         */
        LinearLayout llMonthLate = view.findViewById(R.id.ll_month_late);
        // Each month row opens MonthStatisticsListActivity with its own list and a type code: 1
        // late, 2 leave early, 3 absenteeism, 4 missed sign, 5 field work. The code order matches
        // the row order shown here.
        llMonthLate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field as it stands, so a tap before any month response sends a null
                // list.
                startMonthStatisticsActivity(monthLateList, 1);
            }
        });
        /***
         * 点击查看早退明细
         */
        LinearLayout llMonthLeaveEarly = view.findViewById(R.id.ll_month_leave_early);
        llMonthLeaveEarly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMonthStatisticsActivity(monthLeaveEarlyList, 2);
            }
        });
        /***
         * 点击查看旷工明细
         */
        LinearLayout llMonthAbsenteeism = view.findViewById(R.id.ll_month_absenteeism);
        llMonthAbsenteeism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMonthStatisticsActivity(monthAbsenteeismList, 3);
            }
        });
        /***
         * 点击查看漏签明细
         */
        LinearLayout llMonthMiss = view.findViewById(R.id.ll_month_miss);
        llMonthMiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMonthStatisticsActivity(monthMissingList, 4);
            }
        });
        /***
         * 点击查看外勤明细
         */
        LinearLayout llMonthField = view.findViewById(R.id.ll_month_field);
        llMonthField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMonthStatisticsActivity(monthOutWorkList, 5);
            }
        });


        /***
         * 选择月份
         */
        chooseMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Seeds the picker with the team month, not the personal myMonth.
                long startTime = TimeFormatUtils.parseShortDateToMillis(selectedMonth);
                calendar.setTimeInMillis(startTime);
                // 选择年月
                boolean[] type = new boolean[]{true, true, false, false, false, false};
                showDatePicker(chooseMonthText, type, calendar, "yyyy-MM");
            }
        });
        /***
         * 选择天
         */
        chooseDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Day picker seeded from selectedDay; the flags below turn on the year, month and
                // day columns.
                long startTime = TimeFormatUtils.parseShortDateToMillis(selectedDay);
                calendar.setTimeInMillis(startTime);
                // 选择年月日
                boolean[] type = new boolean[]{true, true, true, false, false, false};
                // The "yyyy-MM-dd" format sends the result into the day branch of onDateSelected.
                showDatePicker(chooseDayText, type, calendar, "yyyy-MM-dd");
            }
        });

        /***
         * 点击外勤待确认
         */
        fieldConfirmationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of field records that wait for confirmation, for the user's org
                // and department.
                startFieldConfirmationActivity();
            }
        });

        realTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent first and the tab is switched second. The counts on the tab
                // change only when the response event comes back.
                requestDayStatistics();
                switchTab(0);
            }
        });

        monthRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month department data is requested only here, on the month tab click, and never
                // by refreshData.
                requestMonthStatistics();
                switchTab(1);
            }
        });

        viewDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 opens the day detail with no category row chosen. The day rows below pass
                // 2, 3, 4 and 5, and the field row passes 10; AttendanceDetailActivity reads these
                // codes.
                startDetailActivity(0);
            }
        });

        dayLateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(2);
            }
        });
        dayLeaveEarlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(3);
            }
        });

        dayAbsenteeismLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(4);
            }
        });

        dayMissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(5);
            }
        });

        dayFieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(10);
            }
        });

        // 默认显示实时统计
        switchTab(0);
    }

    private void startDetailActivity(int type) {
        // Returns early when the fragment is detached or the host is finishing, so no Intent is
        // built for an Activity that is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(getActivity(), AttendanceDetailActivity.class);
        intent.putExtra("day", selectedDay);
        // oaUserInfo is read with no null check here, so this screen can open only after
        // setupViewPager has loaded the user.
        intent.putExtra("orgId", oaUserInfo.getOrgId());
        intent.putExtra("type", type);

        // Each day list from the last day response is added only when it is not null, so the
        // detail screen gets exactly the lists the response held. The cast needs every list to be
        // an ArrayList at runtime.
        if (allList != null) {
            intent.putParcelableArrayListExtra("allList", (ArrayList<? extends Parcelable>) allList);
        }
        if (lateList != null) {
            intent.putParcelableArrayListExtra("lateList", (ArrayList<? extends Parcelable>) lateList);
        }
        if (leaveEarlyList != null) {
            intent.putParcelableArrayListExtra("leaveEarlyList", (ArrayList<? extends Parcelable>) leaveEarlyList);
        }
        if (absenteeismList != null) {
            intent.putParcelableArrayListExtra("absenteeismList", (ArrayList<? extends Parcelable>) absenteeismList);
        }
        if (outWorkList != null) {
            intent.putParcelableArrayListExtra("outWorkList", (ArrayList<? extends Parcelable>) outWorkList);
        }
        if (missingList != null) {
            intent.putParcelableArrayListExtra("missingList", (ArrayList<? extends Parcelable>) missingList);
        }
        if (normalList != null) {
            intent.putParcelableArrayListExtra("normalList", (ArrayList<? extends Parcelable>) normalList);
        }
        // 未打卡旷工
        if (unClockAbsenteeismList != null) {
            intent.putParcelableArrayListExtra("unClockAbsenteeismList", (ArrayList<? extends Parcelable>) unClockAbsenteeismList);
        }
        // 未打卡其他
        if (unClockList != null) {
            intent.putParcelableArrayListExtra("unClockList", (ArrayList<? extends Parcelable>) unClockList);
        }
        // 未打卡漏签
        if (unClockMissingList != null) {
            intent.putParcelableArrayListExtra("unClockMissingList", (ArrayList<? extends Parcelable>) unClockMissingList);
        }

        // Sends all ten day lists, whatever the type, so the detail screen can change category
        // without a new request.
        startActivity(intent);
    }

    /**
     * The cast to ArrayList needs the stored month list to be an ArrayList, or null, which is then
     * put as a null extra.
     */
    private void startMonthStatisticsActivity(List<MonthDptSignInfo> list, int type) {
        Intent intent = new Intent(getActivity(), MonthStatisticsListActivity.class);
        intent.putExtra("MonthDptSignInfoList", (ArrayList<? extends Parcelable>) list);
        intent.putExtra("MonthDptSignInfoMonth", selectedMonth);
        intent.putExtra("MonthDptSignInfoType", type);
        startActivity(intent);
    }

    private void startFieldConfirmationActivity() {
        Intent intent = new Intent(getActivity(), FieldConfirmationListActivity.class);
        // Both ids come from the loaded user record, and userType lets the confirmation screen
        // match this fragment's stat type.
        intent.putExtra("orgId", oaUserInfo.getOrgId());
        intent.putExtra("dptId", oaUserInfo.getDptId());
        intent.putExtra("userType", userType);
        startActivity(intent);
    }

    /**
     * 设置ViewPaper
     */
    private void setupViewPager() {
        // Runs from onViewCreated and again from the user event, so it must work before or after
        // the user record exists.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // May return null when the user has not loaded yet. In that case the GET_OA_USER_SUCCESS
        // event calls this method again.
        oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        userType = ((FieldSignInMainActivity) getActivity()).getStatType();
        List<View> views = new ArrayList<>();
        // The team page goes first only when the host's stat tab is selected, giving team at 0 and
        // my page at 1; otherwise my page is the only page, at position 0. onPageSelected and
        // onDateSelected depend on this order.
        if (((FieldSignInMainActivity) getActivity()).isStatTabSelected()) {
            views.add(teamPageView);
        }
        views.add(myPageView);
        // A new adapter is created on every setupViewPager call, so it always holds the current
        // page list.
        pagerAdapter = new StaDataPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // Adds a page change listener each time this method runs, on the same ViewPager.
        viewPager.addOnPageChangeListener(new MyOaPageChangeListener());
        // Dates are seeded after oaUserInfo is set, because initDates shows the user's name and
        // department and ends with the first data request.
        initDates();
    }

    private void initDates() {
        /** 初始化当前月份 **/
        Calendar calendar = SystemConfig.getInstance().getCalendar();

        /**初始化当前显示的月统计月份**/
        if (calendar != null) {
            selectedMonth = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
            myMonth = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
        } else {
            selectedMonth = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
            myMonth = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
        }

        /** 初始化今天日期 **/
        if (calendar != null) {
            today = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
            selectedDay = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
        } else {
            today = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
            selectedDay = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        }

        // The text views are touched only for stat type 1, the only case where initViews bound
        // them.
        if (getActivity() != null && ((FieldSignInMainActivity) getActivity()).getStatType() == 1) {
            /*** 初始化显示日期 **/
            chooseDayText.setText(selectedDay);
            /** 初始化显示月份 **/
            chooseMonthText.setText(selectedMonth);
            /***初始化月考勤显示**/
            chooseMyDateText.setText(myMonth);
            /*** 初始化姓名及部门 ***/
            if (oaUserInfo != null) {
                // Sets the plain department name first. showOaUserDept then replaces it with the
                // full parent chain when the user is not null.
                myNameText.setText(oaUserInfo.getName());
                myDptText.setText(oaUserInfo.getDptName());
            }
            showOaUserDept(oaUserInfo, myDptText);
        }

        // Sends the first request for whichever page is in front.
        refreshData();
    }

    /**
     * 显示部门信息
     *
     * @param orgInfo 部门信息
     * @param tv      要展示的文本框
     */
    private void showOaUserDept(OrgUserInfo orgInfo, TextView tv) {
        // Guards against a detached fragment, since the method may run from an event after the
        // view is gone.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            Debugger.e(TAG, "handOAUserInfo getActivity exception");
            return;
        }

        if (orgInfo == null) {
            Debugger.e(TAG, "handOAUserInfo info is null");
            return;
        }

        // The name is built in one forward pass over the list. When an entry is the user's
        // department, its name and parent id are taken. When an entry's id equals the current
        // parent id, its name is put in front with "-" and the search moves up to its parent.
        long currentId = orgInfo.getDptId();
        // 获取用户的部门名称，并逐级拼接上级部门名称
        List<DepartmentSimple> list = orgInfo.getDptList();
        String currentDptName = "";
        // -1 means no parent found yet; the joining branch stays off until the user's own
        // department is matched.
        int currentParentId = -1;
        if (list != null && list.size() > 0) {
            // A parent is joined only when it comes later in the list than the child it parents.
            // Example with dptId 5 and list [id 5 "Sales" parent 2, id 2 "East" parent 1, id 1
            // "HQ" parent -1]: after "Sales", "East-Sales", then "HQ-East-Sales".
            for (DepartmentSimple departmentInfo : list) {
                if (currentId == departmentInfo.getDepartmentId()) {
                    currentDptName = departmentInfo.getName();
                    currentParentId = departmentInfo.getParentId();
                }
                if (currentParentId != -1 && currentParentId == departmentInfo.getDepartmentId()) {
                    currentDptName = StringUtils.concat(departmentInfo.getName(), "-", currentDptName);
                    currentParentId = departmentInfo.getParentId();
                }
            }
        }

        // With an empty list or no match the text is set to "".
        Debugger.d(TAG, "handOAUserInfo currentDptName:" + currentDptName);
        /** 显示部门名称 ****/
        tv.setText(currentDptName);
    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerViews() {
        // RecyclerViews are set up only while the host Activity is alive, because each adapter and
        // layout manager takes it as a Context.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        /***考勤天数***/
        FullyLinearLayoutManager attendanceManager = new FullyLinearLayoutManager(getActivity());
        // The personal page is one scrolling page, so each list uses FullyLinearLayoutManager with
        // nested scrolling off and scrolls with the page instead of on its own.
        attendanceRecycler.setLayoutManager(attendanceManager);
        attendanceRecycler.setNestedScrollingEnabled(false);

        /**  1.初始化适配器  **/
        attendanceAdapter = new PunchAttendanceAdapter(getActivity());
        /**   2.设置适配器 **/
        attendanceRecycler.setAdapter(attendanceAdapter);

        /***迟到天数***/
        FullyLinearLayoutManager lateManager = new FullyLinearLayoutManager(getActivity());
        lateRecycler.setLayoutManager(lateManager);
        lateRecycler.setNestedScrollingEnabled(false);

        /**  1.初始化适配器  **/
        lateAdapter = new PunchLateAdapter(getActivity());
        /**   2.设置适配器 **/
        lateRecycler.setAdapter(lateAdapter);

        /***设置点击事件***/
        lateAdapter.setShowDeal(true);
        // Taps on a row pass their position and category code to startUserDetailActivity; the
        // codes 1 to 5 pick the person list to index into.
        lateAdapter.setOnItemClickListener(new PunchLateAdapter.PunchLateItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startUserDetailActivity(position, 1);
            }
        });

        /**早退天数**/
        FullyLinearLayoutManager leaveEarlyManager = new FullyLinearLayoutManager(getActivity());
        leaveEarlyRecycler.setLayoutManager(leaveEarlyManager);
        leaveEarlyRecycler.setNestedScrollingEnabled(false);

        /**  1.初始化适配器  **/
        leaveEarlyAdapter = new PunchLeaveEarlyAdapter(getActivity());
        /**   2.设置适配器 **/
        leaveEarlyRecycler.setAdapter(leaveEarlyAdapter);

        /***设置点击事件***/
        leaveEarlyAdapter.setShowDeal(true);
        leaveEarlyAdapter.setOnItemClickListener(new PunchLeaveEarlyAdapter.PunchLeaveEarlyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startUserDetailActivity(position, 2);
            }
        });

        /**旷工天数**/
        FullyLinearLayoutManager absenteeismManager = new FullyLinearLayoutManager(getActivity());
        absenteeismRecycler.setLayoutManager(absenteeismManager);
        absenteeismRecycler.setNestedScrollingEnabled(false);

        /**  1.初始化适配器  **/
        absenteeismAdapter = new PunchAbsenteeismAdapter(getActivity());
        /**   2.设置适配器 **/
        absenteeismRecycler.setAdapter(absenteeismAdapter);

        /***设置点击事件***/
        absenteeismAdapter.setCanCorrect(true);
        // The absenteeism adapter takes setCanCorrect(true) in place of setShowDeal, as does the
        // field adapter.
        absenteeismAdapter.setOnItemClickListener(new PunchAbsenteeismAdapter.AbsenteeismClickListener() {
            @Override
            public void onItemClick(int position) {
                startUserDetailActivity(position, 3);
            }
        });

        /**漏签天数**/
        FullyLinearLayoutManager missManager = new FullyLinearLayoutManager(getActivity());
        missRecycler.setLayoutManager(missManager);
        missRecycler.setNestedScrollingEnabled(false);

        /**  1.初始化适配器  **/
        missAdapter = new PunchMissAdapter(getActivity());
        /**   2.设置适配器 **/
        missRecycler.setAdapter(missAdapter);

        /***设置点击事件***/
        missAdapter.setShowDeal(true);
        missAdapter.setOnItemClickListener(new PunchMissAdapter.PunchMissItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startUserDetailActivity(position, 4);
            }
        });

        /**外勤天数**/
        FullyLinearLayoutManager fieldManager = new FullyLinearLayoutManager(getActivity());
        fieldRecycler.setLayoutManager(fieldManager);
        fieldRecycler.setNestedScrollingEnabled(false);

        /**  1.初始化适配器  **/
        fieldAdapter = new PunchFieldAdapter(getActivity());
        /**   2.设置适配器 **/
        fieldRecycler.setAdapter(fieldAdapter);

        /***设置点击事件***/
        fieldAdapter.setCanCorrect(true);
        // Code 5 makes startUserDetailActivity read the row date from personOutWorkList.
        fieldAdapter.setOnItemClickListener(new PunchFieldAdapter.FieldClickListener() {
            @Override
            public void onItemClick(int position) {
                startUserDetailActivity(position, 5);
            }
        });
    }

    /***
     * 跳转到人员详情
     */
    private void startUserDetailActivity(int position, int type) {
        // Stops when detached. After that the position must still be valid for the person list the
        // adapter got in refreshExpandedLists.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The tapped row's attendance date is read from the person list that feeds the tapped
        // adapter and turned into "yyyy-MM-dd". A code outside 1 to 5 leaves detailDay at its
        // previous value.
        switch (type) {
            // 1.迟到
            case 1:
                long lateAttendanceDate = personLateList.get(position).getAttendanceDate();
                detailDay = DateHelper.formatTimestamp(lateAttendanceDate, "yyyy-MM-dd");
                break;
            // 2.早退
            case 2:
                long leaveEarlyAttendanceDate = personLeaveEarlyList.get(position).getAttendanceDate();
                detailDay = DateHelper.formatTimestamp(leaveEarlyAttendanceDate, "yyyy-MM-dd");
                break;
            // 3.旷工
            case 3:
                long absenteeismAttendanceDate = personAbsenteeismList.get(position).getAttendanceDate();
                detailDay = DateHelper.formatTimestamp(absenteeismAttendanceDate, "yyyy-MM-dd");
                break;
            // 4.漏签
            case 4:
                long missAttendanceDate = personMissingList.get(position).getAttendanceDate();
                detailDay = DateHelper.formatTimestamp(missAttendanceDate, "yyyy-MM-dd");
                break;
            // 5.外勤
            case 5:
                long fieldAttendanceDate = personOutWorkList.get(position).getAttendanceDate();
                detailDay = DateHelper.formatTimestamp(fieldAttendanceDate, "yyyy-MM-dd");
                break;
        }

        // The detail screen is opened for the logged-in user: org, user id, name and department
        // name come from oaUserInfo, and the day comes from the tapped row.
        Intent intent = new Intent(getActivity(), AttendanceUserDetailActivity.class);
        intent.putExtra("orgId", oaUserInfo.getOrgId());
        intent.putExtra("UserId", oaUserInfo.getLekeUserId());
        intent.putExtra("KEY_OA_USER_NAME", oaUserInfo.getName());
        intent.putExtra("dptName", oaUserInfo.getDptName());
        intent.putExtra("day", detailDay);
        startActivity(intent);
    }

    /**
     * 请求部门实时统计
     */
    private void requestDayStatistics() {
        // No request is sent without a user record, because the org and department ids come from
        // it.
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqDayDptSignInfoStatistics mOaUserInfo is null");
            return;
        }

        // The fragment uses no return value; the day view changes only when an OaReportEvent with
        // QUERY_DAY_DPT_SIGN_INFO_STATISTICS_SUCCESS reaches onEventMainThread.
        OaSignRepository.getInstance().queryDayDptSignStatistics(oaUserInfo.getOrgId(), oaUserInfo
                .getDptId(), selectedDay);
    }

    /**
     * 请求月统计
     */
    private void requestMonthStatistics() {
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqMonthDptSignInfoStatistics mOaUserInfo is null");
            return;
        }
        // The answer is handled by the QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_SUCCESS branch of
        // onEventMainThread.
        OaSignRepository.getInstance().queryMonthDptSignStatistics(oaUserInfo.getOrgId(), oaUserInfo
                .getDptId(), selectedMonth);
    }

    /**
     * 请求个人签到月统计
     */
    private void requestPersonMonthStatistics() {
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqMonthPersonSignInfoStatistics mOaUserInfo is null");
            return;
        }
        // Queries by the user's own id and myMonth; updatePersonStatistics handles both the
        // success and the fail event.
        OaSignRepository.getInstance().queryMonthPersonSignStatistics(oaUserInfo.getOrgId(), oaUserInfo
                .getLekeUserId(), myMonth);
    }

    /**
     * 刷新页面
     */
    public void refreshData() {
        // Public so the host can ask for a reload. It does nothing unless the host is alive and
        // the stat type is 1.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() != null &&
                ((FieldSignInMainActivity) getActivity()).getStatType() == 1) {
            // With the stat tab selected, the team page is first and shows the day data; otherwise
            // the personal page is the only page and gets its month data.
            if (((FieldSignInMainActivity) getActivity()).isStatTabSelected()) {
                requestDayStatistics();
            } else {
                requestPersonMonthStatistics();
            }
        }
    }

    /**
     * 切换Tab
     */
    private void switchTab(int type) {
        // Code 0 shows the real-time block and the first cursor, and code 1 shows the month block
        // and the second cursor. Any other value leaves the views unchanged.
        if (type == 0) {
            realTimeRadio.setChecked(true);
            monthRadio.setChecked(false);
            realTimeLayout.setVisibility(View.VISIBLE);
            monthLayout.setVisibility(View.GONE);
            firstCursor.setVisibility(View.VISIBLE);
            secondCursor.setVisibility(View.GONE);
        } else if (type == 1) {
            realTimeRadio.setChecked(false);
            monthRadio.setChecked(true);
            realTimeLayout.setVisibility(View.GONE);
            monthLayout.setVisibility(View.VISIBLE);
            firstCursor.setVisibility(View.GONE);
            secondCursor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置当前页
     */
    public void setCurrentPage(int page) {
        // viewPager is null until initViews runs, so a call before the view exists does nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Serves a fixed list of ready-made views instead of building pages on demand; each page's key
     * object is the View itself.
     */
    public class StaDataPagerAdapter extends PagerAdapter {
        List<View> views;

        StaDataPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object from instantiateItem is the page view, so an identity check is enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // A null list counts as an empty pager.
            return views == null ? 0 : views.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells ViewPager that no page keeps its position, so after
            // notifyDataSetChanged every page is removed and instantiated again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at this position in the list; the same View object is added back by
            // instantiateItem when the page returns.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view that was inflated earlier and returns it as the page key; no new view
            // is created.
            View view = views.get(position);
            container.addView(view);
            return view;
        }
    }

    /**
     * 显示时间选择控件
     */
    private void showDatePicker(final TextView textView, boolean[] type, Calendar calendar, final String formatDate) {
        // The picker needs a live Activity to attach to.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Dismisses the picker already on screen, so a second tap cannot stack two pickers.
        if (datePicker != null) {
            datePicker.dismiss();
        }

        // The Calendar sets the starting value and the flags choose which columns appear; the
        // returned picker is kept in datePicker.
        datePicker = ChatUiHelper.showDateTimePicker(getActivity(), calendar, type, new DatePickListener() {

            @Override
            public void onConfirmClick(View v) {
                // Reads the field and not a captured local, so the callbacks work on the picker
                // stored by this call. Confirm asks the picker to return its value, then closes
                // it.
                OaOfficeFragment.this.datePicker.returnData();
                OaOfficeFragment.this.datePicker.dismiss();
            }

            @Override
            public void onCancelClick(View v) {
                OaOfficeFragment.this.datePicker.dismiss();
            }

            @Override
            public void onDateSelected(Date selectDate) {
                // The picked date is formatted with the same pattern that chose the columns and
                // shown in the text view that opened the picker.
                if (selectDate != null) {
                    String date = DateHelper.formatDate(selectDate, formatDate);
                    textView.setText(date);
                    //选择年月
                    if (getActivity() != null && ((FieldSignInMainActivity) getActivity()).getStatType()
                            == 1) {
                        // Month picks go to the personal month or the team month. Example: with
                        // the stat tab selected and pageIndex 1 (my page), picking March 2024 sets
                        // myMonth "2024-03" and requests person stats. With pageIndex 0 it sets
                        // selectedMonth and requests department month stats.
                        if (formatDate.equals("yyyy-MM")) {
                            if (((FieldSignInMainActivity) getActivity()).isStatTabSelected()) {
                                if (pageIndex == 1) {
                                    // 请求某一月的某一人员考勤
                                    myMonth = date;
                                    requestPersonMonthStatistics();
                                } else if (pageIndex == 0) {
                                    // 请求某一月部门统计
                                    selectedMonth = date;
                                    requestMonthStatistics();
                                }
                            } else {
                                // Without the stat tab there is only the personal page, so a month
                                // pick always changes myMonth.
                                myMonth = date;
                                requestPersonMonthStatistics();
                            }
                        }
                        //选择年月日
                        else if (formatDate.equals("yyyy-MM-dd")) {
                            // 请求某一天部门统计
                            selectedDay = date;
                            // A day pick changes selectedDay and requests the day department stats
                            // for it.
                            requestDayStatistics();
                        }
                    }
                }
            }

        });
    }

    public class MyOaPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page events can come after the fragment is detached, so they are ignored then.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Stored before the host is updated, so later date picks know which page is in front.
            pageIndex = position;


            if (getActivity() instanceof FieldSignInMainActivity) {
                // Position 1 exists only when the team page is first, so 1 means the personal
                // page. It gets a fresh person month request, and the host's tab styles are
                // switched to match.
                if (position == 1) {
                    ((FieldSignInMainActivity) getActivity()).updateTabStyles(true, false);
                    if (((FieldSignInMainActivity) getActivity()).getStatType() == 1) {
                        requestPersonMonthStatistics();
                    }
                } else {
                    ((FieldSignInMainActivity) getActivity()).updateTabStyles(false, true);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * 处理组织获取的信息
     */
    public void onEventMainThread(OaUserEvent event) {
        // Only GET_OA_USER_SUCCESS is handled; every other status is ignored.
        if (event == null) {
            return;
        }

        switch (event.getStatus()) {
            case GET_OA_USER_SUCCESS:
                // Rebuilds the pager only when the first setup ran without a user record, so a
                // later success does not rebuild a pager that already works.
                if (oaUserInfo == null) {
                    Debugger.d(TAG, "reset init view");
                    setupViewPager();
                }
                break;
        }
    }

    /**
     * 处理签到、统计数据
     */
    public void onEventMainThread(OaReportEvent event) {
        if (event == null) {
            return;
        }
        // Every success status sends its payload to the matching update method. Only the person
        // month failure is handled, and it resets the personal page to zeros; day and month
        // department failures leave the last counts on screen.
        switch (event.getStatus()) {
            // 部门日统计成功
            case QUERY_DAY_DPT_SIGN_INFO_STATISTICS_SUCCESS:
                updateDayStatistics(event.getStatistics());
                break;
            // 部门月统计成功
            case QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_SUCCESS:
                updateMonthDpt(event.getMonthDepartmentStats());
                break;
            case QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_SUCCESS:
                updatePersonStatistics(event.getMonthPersonStats());
                break;
            // 失败
            case QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL:
                updatePersonStatistics(null);
                break;

        }
    }

    /**
     * 更新实时统计
     */
    private void updateDayStatistics(DayDptSignInfoStatisticResponse dayInfo) {
        // A null response clears all ten day lists, so the detail screen then gets none of them,
        // and it shows zero counts and a hidden pending marker.
        if (dayInfo == null) {
            allList = null;
            lateList = null;
            leaveEarlyList = null;
            absenteeismList = null;
            outWorkList = null;
            missingList = null;
            normalList = null;
            unClockMissingList = null;
            unClockList = null;
            unClockAbsenteeismList = null;
            // Zero is drawn with 0.0001f as the arc value and not with 0.
            statisticsProgressBar.setPunchCount("0");
            statisticsProgressBar.setGroupCount("/" + 0);
            statisticsProgressBar.setCurrentValues(0.0001f);
            updateDayDptCounts(0, 0, 0, 0, 0);
            redCircleView.setVisibility(View.GONE);
            fieldConfirmationText.setText(String.format(getString(R.string.oa_field_confirmation_count), 0));
        } else {
            allList = dayInfo.getAllList();
            lateList = dayInfo.getLateList();
            leaveEarlyList = dayInfo.getLeaveEarlyList();
            absenteeismList = dayInfo.getAbsenteeismList();
            outWorkList = dayInfo.getOutWorkList();
            missingList = dayInfo.getMissingList();
            normalList = dayInfo.getNormalList();
            // 未打卡漏签
            unClockMissingList = dayInfo.getUnClockMissingList();
            // 未打卡其他
            unClockList = dayInfo.getUnClockList();
            // 未打卡旷工
            unClockAbsenteeismList = dayInfo.getUnClockAbsenteeismList();
            // The group count is shown as "/" followed by the department user count, for example
            // "/20".
            statisticsProgressBar.setGroupCount("/" + dayInfo.getDptUserCount());
            if (allList != null && allList.size() != 0) {
                statisticsProgressBar.setPunchCount(String.valueOf(allList.size()));
                // The arc is the share of people who clocked in, as a percent: with 8 entries in
                // allList and a department user count of 20, per is 0.4 and the arc gets 40.0.
                float per = (float) allList.size() / dayInfo.getDptUserCount();
                statisticsProgressBar.setCurrentValues(per * 100);
            } else {
                statisticsProgressBar.setPunchCount("0");
                statisticsProgressBar.setCurrentValues(0.0001f);
            }
            // Null lists count as zero, so each category still gets a number and a color.
            updateDayDptCounts(lateList != null ? lateList.size() : 0, leaveEarlyList != null ? leaveEarlyList.size() : 0,
                    absenteeismList != null ? absenteeismList.size() : 0, missingList != null ? missingList.size() : 0,
                    outWorkList != null ? outWorkList.size() : 0);
            // The red dot appears only for a positive pending count, and the row text shows the
            // same count through the oa_field_confirmation_count format.
            if (dayInfo.getPendingApprovalCount() > 0) {
                redCircleView.setVisibility(View.VISIBLE);
            } else {
                redCircleView.setVisibility(View.GONE);
            }
            fieldConfirmationText.setText(String.format(getString(R.string.oa_field_confirmation_count), dayInfo.getPendingApprovalCount()));
        }
    }

    /**
     * 更新底下显示的实时统计的异常数字
     */
    private void updateDayDptCounts(int lateCount, int leaveEarlyCount, int absenteeismCount, int missCount, int fieldCount) {
        // Needs the Activity as the Context for ContextCompat.getColor, so it returns early when
        // detached.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // 迟到
        if (lateCount == 0) {
            // A zero count uses color_666666, and any other count uses color_fe533a; field work
            // alone uses color_619eed when it is not zero.
            dayLateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            dayLateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 早退
        if (leaveEarlyCount == 0) {
            dayLeaveEarlyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            dayLeaveEarlyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 旷工
        if (absenteeismCount == 0) {
            dayAbsenteeismText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            dayAbsenteeismText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 漏签
        if (missCount == 0) {
            dayMissText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            dayMissText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 外勤
        if (fieldCount == 0) {
            dayFieldText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            dayFieldText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_619eed));
        }

        // The numbers are set after the colors, so text and color always come from the same
        // counts.
        dayLateText.setText(String.valueOf(lateCount));
        dayLeaveEarlyText.setText(String.valueOf(leaveEarlyCount));
        dayAbsenteeismText.setText(String.valueOf(absenteeismCount));
        dayMissText.setText(String.valueOf(missCount));
        dayFieldText.setText(String.valueOf(fieldCount));
    }

    /**
     * 更新底下显示的月统计数字
     */
    private void updateMonthDptCounts(int lateCount, int leaveEarlyCount, int absenteeismCount, int missCount,
                                      int fieldCount) {
        // Same color rules as updateDayDptCounts, applied to the five month texts.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // 迟到
        if (lateCount == 0) {
            monthLateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            monthLateText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 早退
        if (leaveEarlyCount == 0) {
            monthLeaveEarlyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            monthLeaveEarlyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 旷工
        if (absenteeismCount == 0) {
            monthAbsenteeismText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            monthAbsenteeismText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 漏签
        if (missCount == 0) {
            monthMissText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            monthMissText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fe533a));
        }

        // 外勤
        if (fieldCount == 0) {
            monthFieldText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666));
        } else {
            monthFieldText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_619eed));
        }

        monthLateText.setText(String.valueOf(lateCount));
        monthLeaveEarlyText.setText(String.valueOf(leaveEarlyCount));
        monthAbsenteeismText.setText(String.valueOf(absenteeismCount));
        monthMissText.setText(String.valueOf(missCount));
        monthFieldText.setText(String.valueOf(fieldCount));
    }

    /**
     * 更新月统计
     */
    private void updateMonthDpt(MonthDptSignResponse data) {
        // On null only the shown counts go to zero; the month list fields are not touched.
        if (data == null) {
            updateMonthDptCounts(0, 0, 0, 0, 0);
        } else {
            monthLateList = data.getLateList();
            monthLeaveEarlyList = data.getLeaveEarlyList();
            monthAbsenteeismList = data.getAbsenteeismList();
            monthMissingList = data.getMissingList();
            monthOutWorkList = data.getOutWorkList();
            // A null list counts as zero, so a partial response still fills all five texts.
            updateMonthDptCounts(monthLateList != null ? monthLateList.size() : 0,
                    monthLeaveEarlyList != null ? monthLeaveEarlyList.size() : 0,
                    monthAbsenteeismList != null ? monthAbsenteeismList.size() : 0,
                    monthMissingList != null ? monthMissingList.size() : 0,
                    monthOutWorkList != null ? monthOutWorkList.size() : 0);
        }
    }

    // 考勤天数
    private LinearLayout attendanceLayout;
    /**
     * Personal attendance-days views bound in bindMyPageViews; the attendance section is the first
     * in the accordion.
     */
    private TextView attendanceDaysText;
    private RecyclerView attendanceRecycler;
    private ImageView attendanceArrowView;
    // 迟到
    private LinearLayout lateLayout;
    /**
     * Late count text and list on the personal page; refreshExpandedLists fills the list from
     * personLateList.
     */
    private TextView lateDaysText;
    private RecyclerView lateRecycler;

    /**
     * 更新个人统计
     */
    private void updatePersonStatistics(MonthPersonSignStatResponse data) {
        // A response replaces all six person lists, and a null response clears them, so the
        // accordion and the row taps always use data from one response.
        if (data != null) {
            personWorkList = data.getWorkList();
            personLateList = data.getLateList();
            personLeaveEarlyList = data.getLeaveEarlyList();
            personAbsenteeismList = data.getAbsenteeismList();
            personMissingList = data.getMissingList();
            personOutWorkList = data.getOutWorkList();
            // dutyDays from the response is the second number on the attendance line; the first is
            // summed from the work list.
            updatePunchStatistics(data.getDutyDays());
        } else {
            personWorkList = null;
            personLateList = null;
            personLeaveEarlyList = null;
            personAbsenteeismList = null;
            personMissingList = null;
            personOutWorkList = null;
            updatePunchStatistics(0);
        }
    }


    /**
     * 更新个人统计个数
     */
    private void updatePunchStatistics(int dutyDays) {
        int realDutyDays;
        // Attendance days are the sum of getWorkDay over the work list, not the number of entries.
        // Entries of 1, 1 and 0 give 2, so with dutyDays 22 the line gets 2 and 22.
        if (personWorkList != null) {
            realDutyDays = 0;
            for (int i = 0; i < personWorkList.size(); i++) {
                realDutyDays += personWorkList.get(i).getWorkDay();
            }
        } else {
            realDutyDays = 0;
        }

        attendanceDaysText.setText(String.format(getString(R.string.oa_punch_days_days), realDutyDays, dutyDays));

        int lateCount;
        int lateDays;
        // lateCount is the number of late entries and lateDays is the sum of their late minutes.
        // Entries of 5 and 12 minutes give 2 and 17 for oa_punch_days_minutes.
        if (personLateList != null && personLateList.size() > 0) {
            lateCount = personLateList.size();
            lateDays = 0;
            for (int i = 0; i < personLateList.size(); i++) {
                lateDays += personLateList.get(i).getLateMinute();
            }
        } else {
            lateCount = 0;
            lateDays = 0;
        }
        lateDaysText.setText(String.format(getString(R.string.oa_punch_days_minutes), lateCount, lateDays));

        int leaveEarlyCount;
        int leaveEarlyDays;
        // Same count-and-minutes rule for leaving early, summing getLeaveEarlyMinute.
        if (personLeaveEarlyList != null && personLeaveEarlyList.size() > 0) {
            leaveEarlyCount = personLeaveEarlyList.size();
            leaveEarlyDays = 0;
            for (int i = 0; i < personLeaveEarlyList.size(); i++) {
                leaveEarlyDays += personLeaveEarlyList.get(i).getLeaveEarlyMinute();
            }
        } else {
            leaveEarlyDays = 0;
            leaveEarlyCount = 0;
        }
        leaveEarlyDaysText.setText(String.format(getString(R.string.oa_punch_days_minutes), leaveEarlyCount, leaveEarlyDays));

        // Absenteeism and missed signs show only their entry counts; a null or empty list shows 0.
        if (personAbsenteeismList != null && personAbsenteeismList.size() > 0) {
            absenteeismDaysText.setText(String.format(getString(R.string.oa_punch_days), personAbsenteeismList.size()));
        } else {
            absenteeismDaysText.setText(String.format(getString(R.string.oa_punch_days), 0));
        }

        if (personMissingList != null && personMissingList.size() > 0) {
            missDaysText.setText(String.format(getString(R.string.oa_punch_count), personMissingList.size()));
        } else {
            missDaysText.setText(String.format(getString(R.string.oa_punch_count), 0));
        }

        if (personOutWorkList != null && personOutWorkList.size() > 0) {
            // The field line gets two numbers: the entries whose state is 1, from
            // countFieldRecords, and the total entries. For example 2 of 5.
            fieldDaysText.setText(String.format(getString(R.string.oa_field_count_info), countFieldRecords(personOutWorkList), personOutWorkList.size()));
        } else {
            fieldDaysText.setText(String.format(getString(R.string.oa_field_count_info), 0, 0));
        }

        // Closes every list after new data, because the adapters still hold the old items;
        // reopening a section reloads its adapter through refreshExpandedLists.
        hideAllPunchLists();
    }

    /**
     * Closes all six sections and sets every arrow to the down icon, the same state as after a
     * collapse click.
     */
    private void hideAllPunchLists() {
        attendanceRecycler.setVisibility(View.GONE);
        attendanceArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
        lateRecycler.setVisibility(View.GONE);
        lateArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
        leaveEarlyRecycler.setVisibility(View.GONE);
        leaveEarlyArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
        absenteeismRecycler.setVisibility(View.GONE);
        absenteeismArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
        missRecycler.setVisibility(View.GONE);
        missArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
        fieldRecycler.setVisibility(View.GONE);
        fieldArrowView.setBackgroundResource(R.drawable.icon_punch_list_down);
    }

    /**
     * Counts entries whose getState() equals 1; null or empty input gives 0.
     */
    private int countFieldRecords(List<SignOutRecord> signOutRecordList) {
        int fieldCount = 0;
        if (signOutRecordList != null && signOutRecordList.size()>0){
            for (int i = 0; i < signOutRecordList.size(); i++) {
                if (signOutRecordList.get(i).getState() == 1){
                    fieldCount +=1;
                }
            }
        }

        return fieldCount;

    }

    /**
     * 刷新已展开列表的数据
     */
    private void refreshExpandedLists() {
        // Loads only sections whose RecyclerView is on screen, using the person list of the same
        // category. Closed sections keep their old items until they are opened.
        if (attendanceAdapter != null && attendanceRecycler.isShown()) {
            attendanceAdapter.setItems(personWorkList);
        }
        if (lateAdapter != null && lateRecycler.isShown()) {
            lateAdapter.setItems(personLateList);
        }
        if (leaveEarlyAdapter != null && leaveEarlyRecycler.isShown()) {
            leaveEarlyAdapter.setItems(personLeaveEarlyList);
        }
        if (absenteeismAdapter != null && absenteeismRecycler.isShown()) {
            absenteeismAdapter.setItems(personAbsenteeismList);
        }
        if (missAdapter != null && missRecycler.isShown()) {
            missAdapter.setItems(personMissingList);
        }
        if (fieldAdapter != null && fieldRecycler.isShown()) {
            fieldAdapter.setItems(personOutWorkList);
        }
    }

    /**
     * Unregisters from EventBus in onDestroy, matching the guarded register in onViewCreated, so
     * events can still arrive while the fragment exists without a view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }
}
