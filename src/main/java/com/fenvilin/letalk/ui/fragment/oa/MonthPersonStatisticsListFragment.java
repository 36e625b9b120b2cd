/*
 * Shows one member's attendance statistics for a single month in six collapsible sections:
 * attendance days, late, leave early, absenteeism, missing punch and field punch. onCreate reads
 * the member and month from the arguments and registers on EventBus; onViewCreated builds the
 * views and adapters, settles the month and asks OaSignRepository for that month's statistics. The
 * answer comes back as an OaReportEvent: bindStatistics stores the six lists in fields,
 * showSummary writes the header counts, and refreshAdapters hands each list only to a section that
 * is currently expanded. Clicking a header expands that section and collapses the rest, or
 * collapses it if it is already open. Picking another month collapses all sections and queries
 * again. Tapping a row in any section but attendance days opens AttendanceUserDetailActivity for
 * that record's date.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.http.entity.oa.AttendanceTimeInfo;
import com.fenvilin.letalk.http.entity.oa.LateSignInfo;
import com.fenvilin.letalk.http.entity.oa.LeaveEarlyInfo;
import com.fenvilin.letalk.http.entity.oa.SignInRecord;
import com.fenvilin.letalk.http.entity.oa.SignOutRecord;
import com.fenvilin.letalk.http.entity.oa.WorkDayInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignStatResponse;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceUserDetailActivity;
import com.fenvilin.letalk.ui.adapter.PunchAbsenteeismAdapter;
import com.fenvilin.letalk.ui.adapter.PunchAttendanceAdapter;
import com.fenvilin.letalk.ui.adapter.PunchFieldAdapter;
import com.fenvilin.letalk.ui.adapter.PunchLateAdapter;
import com.fenvilin.letalk.ui.adapter.PunchLeaveEarlyAdapter;
import com.fenvilin.letalk.ui.adapter.PunchMissAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.ui.widget.recymanager.FullyLinearLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

//部门成员数据统计列表 子Fragment按月统计
public class MonthPersonStatisticsListFragment extends BaseFragment {
    /**
     * monthNameView is filled with the member's user name, not a month; deptNameView is filled
     * with the department name.
     */
    private TextView monthNameView, deptNameView;

    /**
     * dayLayout is the clickable header of the attendance-day section; chooseDateLayout opens the
     * month picker.
     */
    private LinearLayout dayLayout, chooseDateLayout;

    /**
     * Arrow of the attendance-day header, switched to the up icon while the day list is expanded
     * and to the down icon while it is collapsed, like the arrows of the other five sections.
     */
    private ImageView dayArrow;

    /**
     * Each list sits under a clickable header with its own count TextView and arrow; a list is
     * GONE whenever its section is collapsed.
     */
    private RecyclerView dayList, lateList, leaveEarlyList, absenteeismList, missList, fieldList;

    /**
     * All six adapters are created in initAdapters and stay null if the activity was already
     * finishing then, which is why every use checks them for null.
     */
    private PunchAttendanceAdapter dayAdapter;

    private PunchLateAdapter lateAdapter;

    private PunchLeaveEarlyAdapter leaveEarlyAdapter;

    private PunchAbsenteeismAdapter absenteeismAdapter;

    private PunchMissAdapter missAdapter;

    private PunchFieldAdapter fieldAdapter;

    /**
     * Header of the late section; clicking it toggles lateList and collapses the other five
     * sections.
     */
    private LinearLayout lateLayout;

    /**
     * Shows the late count and total late minutes computed in showSummary.
     */
    private TextView lateCountView;

    private ImageView lateArrow;

    private LinearLayout leaveEarlyLayout;

    private TextView leaveEarlyCountView;

    private ImageView leaveEarlyArrow;

    private LinearLayout absenteeismLayout;

    private TextView absenteeismCountView;

    private ImageView absenteeismArrow;

    private LinearLayout missLayout;

    private TextView missCountView;

    private ImageView missArrow;

    private LinearLayout fieldLayout;

    private TextView fieldCountView;

    private ImageView fieldArrow;

    /**
     * Read from OaSignRepository on each updateMonthData; its org id feeds the query and its
     * lekeUserId is compared with userId to decide whether the row actions are offered.
     */
    private OrgUserInfo oaUserInfo;

    /**
     * dayCountView shows attended days against duty days; chooseDateView shows the current month.
     */
    private TextView dayCountView, chooseDateView;

    /**
     * userId is the member whose statistics are shown; orgId is copied from oaUserInfo and only
     * passed on to the detail screen.
     */
    private long userId, orgId;

    private String userName, deptName;

    /**
     * Month shown and queried, as a yyyy-MM string; it is parsed back to millis when the picker
     * opens.
     */
    private String month;

    /**
     * 在统计列表打开详情的日期
     */
    private String day;

    /**
     * The six lists from the latest response; all are null before the first response and after a
     * failed one. showSummary counts them, refreshAdapters hands them to visible sections and
     * openAttendanceDetail indexes them by row position.
     */
    private List<WorkDayInfo> dayItems = null;

    private List<LateSignInfo> lateItems = null;

    private List<LeaveEarlyInfo> leaveEarlyItems = null;

    private List<AttendanceTimeInfo> absenteeismItems = null;

    private List<SignInRecord> missItems = null;

    private List<SignOutRecord> fieldItems = null;

    /**
     * The one picker dialog this fragment keeps; a previous one is dismissed before a new one is
     * shown.
     */
    private TimePickerView datePicker;

    /**
     * Parcelable from the arguments that supplies the member's id, name, department and month.
     */
    private MonthDptSignInfo monthDptSignInfo;

    /**
     * Which section starts expanded: 1 late, 2 leave early, 3 absenteeism, 4 missing punch, 5
     * field; -1 when the argument is absent, so no section starts open.
     */
    private int type;

    /**
     * 传入的月份
     */
    private String monthArgument;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The month argument is kept apart from monthDptSignInfo's month so updateMonthData
            // can let a non-empty argument override it.
            type = args.getInt("MonthDptSignInfoType", -1);
            monthDptSignInfo = args.getParcelable("MonthDptSignInfo");
            monthArgument = args.getString("MonthDptSignInfoMonth");
            this.userId = monthDptSignInfo.getLekeUserId();
            this.userName = monthDptSignInfo.getUserName();
            this.deptName = monthDptSignInfo.getDptName();
            this.month = monthDptSignInfo.getMonth();
        }

        // Registration is paired with the unregister in onDestroy; the isRegistered check stops a
        // second registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oa_office_person_month_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first: updateMonthData writes into the TextViews and adapters that
        // initViews creates.
        initViews(view);
        updateMonthData();
    }

    /**
     * Runs after initViews because it writes to the views and adapters that method creates.
     * oaUserInfo is read again from OaSignRepository on every call.
     */
    private void updateMonthData() {
        oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        // orgId is refreshed here on each call together with oaUserInfo.
        orgId = oaUserInfo.getOrgId();
        // A non-empty month argument always wins. Otherwise a month already taken from
        // MonthDptSignInfo is kept; when month is still empty the SystemConfig calendar is used if
        // it exists, else the device clock decides.
        if (TextUtils.isEmpty(monthArgument)) {
            Calendar calendar = SystemConfig.getInstance().getCalendar();
            if (calendar != null && TextUtils.isEmpty(month)) {
                month = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
            } else if (TextUtils.isEmpty(month)) {
                month = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
            }
        } else {
            month = monthArgument;
        }

        // Texts are set only while attached to an activity, but the request below is still sent
        // either way.
        if (getActivity() != null) {
            chooseDateView.setText(month);
            monthNameView.setText(userName);
            deptNameView.setText(deptName);
        }

        // The deal and correct actions are enabled only when the member shown has the same
        // lekeUserId as the user held by OaSignRepository; for anyone else they are turned off.
        if (lateAdapter != null) {
            lateAdapter.setShowDeal(userId == oaUserInfo.getLekeUserId());
        }

        if (leaveEarlyAdapter != null) {
            leaveEarlyAdapter.setShowDeal(userId == oaUserInfo.getLekeUserId());
        }

        if (absenteeismAdapter != null) {
            absenteeismAdapter.setCanCorrect(userId == oaUserInfo.getLekeUserId());
        }

        if (missAdapter != null) {
            missAdapter.setShowDeal(userId == oaUserInfo.getLekeUserId());
        }

        if (fieldAdapter != null) {
            fieldAdapter.setCanCorrect(userId == oaUserInfo.getLekeUserId());
        }

        // Sent with the month settled above, so a passed month argument is what gets queried
        // first.
        requestStatistics();
    }

    private void initViews(View view) {
        setTitle(getString(R.string.oa_statistics));

        monthNameView = (TextView) view.findViewById(R.id.tv_month_name);
        deptNameView = (TextView) view.findViewById(R.id.tv_month_dpt);

        chooseDateLayout = (LinearLayout) view.findViewById(R.id.ll_choose_my_date);
        chooseDateView = (TextView) view.findViewById(R.id.tv_choose_my_date);

        chooseDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current month string is converted to millis and given to the picker as its
                // starting calendar.
                Calendar toDay = Calendar.getInstance();
                toDay.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(month));
                // Only the first two of the six picker flags are set, and the yyyy-MM pattern
                // passed with them makes onDateSelected treat the pick as a month change.
                boolean[] selectTypes = new boolean[]{true, true, false, false, false, false};
                showDatePicker(chooseDateView, selectTypes, toDay, "yyyy-MM");
            }
        });

        dayList = (RecyclerView) view.findViewById(R.id.rv_oa_punch_attendance_days);
        dayLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_attendance_days);
        dayCountView = (TextView) view.findViewById(R.id.tv_my_month_attendance_days);
        dayArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_attendance_days);

        // The header listeners refer to lists and arrows that are looked up further down in
        // initViews; this works because no click can be handled before initViews has returned.
        dayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is true only when the list and all its ancestors are visible, so an open
                // section is collapsed; otherwise this one opens and the other five close, leaving
                // at most one expanded.
                if (dayList.isShown()) {
                    dayList.setVisibility(View.GONE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    dayList.setVisibility(View.VISIBLE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    lateList.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyList.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismList.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missList.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldList.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                // Needed after every toggle because refreshAdapters only fills expanded lists, so
                // this is where a newly opened section receives the current data.
                refreshAdapters();
            }
        });

        lateList = (RecyclerView) view.findViewById(R.id.rv_oa_punch_late);
        lateLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_late);
        lateCountView = (TextView) view.findViewById(R.id.tv_my_month_late_days);
        lateArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_late);

        // The same pattern repeats for each numbered section: the one matching type starts
        // expanded and the rest collapsed. The attendance-day list has no number and is never
        // opened here.
        if (type == 1) {
            lateList.setVisibility(View.VISIBLE);
            lateArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
        } else {
            lateList.setVisibility(View.GONE);
            lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        }

        // Same toggle rule as the day header: close if open, else open this one and close the
        // other five, then refresh.
        lateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateList.isShown()) {
                    lateList.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    dayList.setVisibility(View.GONE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateList.setVisibility(View.VISIBLE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    leaveEarlyList.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismList.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missList.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldList.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshAdapters();
            }
        });

        leaveEarlyList = (RecyclerView) view.findViewById(R.id.rv_oa_punch_leave_early);
        leaveEarlyLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_leave_early);
        leaveEarlyCountView = (TextView) view.findViewById(R.id.tv_my_month_leave_early_days);
        leaveEarlyArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_leave_early);

        if (type == 2) {
            leaveEarlyList.setVisibility(View.VISIBLE);
            leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
        } else {
            leaveEarlyList.setVisibility(View.GONE);
            leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        }

        leaveEarlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveEarlyList.isShown()) {
                    leaveEarlyList.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    dayList.setVisibility(View.GONE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateList.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyList.setVisibility(View.VISIBLE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    absenteeismList.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missList.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldList.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshAdapters();
            }
        });

        absenteeismList = (RecyclerView) view.findViewById(R.id.rv_oa_punch_absenteeism);
        absenteeismLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_absenteeism);
        absenteeismCountView = (TextView) view.findViewById(R.id.tv_my_month_absenteeism_days);
        absenteeismArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_absenteeism);

        if (type == 3) {
            absenteeismList.setVisibility(View.VISIBLE);
            absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
        } else {
            absenteeismList.setVisibility(View.GONE);
            absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        }

        absenteeismLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absenteeismList.isShown()) {
                    absenteeismList.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    dayList.setVisibility(View.GONE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateList.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyList.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismList.setVisibility(View.VISIBLE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    missList.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldList.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshAdapters();
            }
        });

        missList = (RecyclerView) view.findViewById(R.id.rv_oa_punch_miss);
        missLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_miss);
        missCountView = (TextView) view.findViewById(R.id.tv_my_month_miss_days);
        missArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_miss);

        if (type == 4) {
            missList.setVisibility(View.VISIBLE);
            missArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
        } else {
            missList.setVisibility(View.GONE);
            missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        }

        missLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missList.isShown()) {
                    missList.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    dayList.setVisibility(View.GONE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateList.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyList.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismList.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missList.setVisibility(View.VISIBLE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    fieldList.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                }
                refreshAdapters();
            }
        });

        fieldList = (RecyclerView) view.findViewById(R.id.rv_oa_punch_field);
        fieldLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_field);
        fieldCountView = (TextView) view.findViewById(R.id.tv_my_month_field_days);
        fieldArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_field);

        if (type == 5) {
            fieldList.setVisibility(View.VISIBLE);
            fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
        } else {
            fieldList.setVisibility(View.GONE);
            fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        }

        fieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldList.isShown()) {
                    fieldList.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    dayList.setVisibility(View.GONE);
                    dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateList.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyList.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismList.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missList.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldList.setVisibility(View.VISIBLE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                }
                refreshAdapters();
            }
        });

        initAdapters();
    }

    private void initAdapters() {
        // Returning here leaves every adapter null; later code checks them for null, so the lists
        // simply stay empty.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        //出勤天数详情
        FullyLinearLayoutManager dayListLayout = new FullyLinearLayoutManager(getActivity());
        dayList.setLayoutManager(dayListLayout);
        dayAdapter = new PunchAttendanceAdapter(getActivity());
        dayList.setAdapter(dayAdapter);

        //需要点击事件
        FullyLinearLayoutManager lateListLayout = new FullyLinearLayoutManager(getActivity());
        lateList.setLayoutManager(lateListLayout);
        lateAdapter = new PunchLateAdapter(getActivity());
        lateList.setAdapter(lateAdapter);
        lateAdapter.setOnItemClickListener(new PunchLateAdapter.PunchLateItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The second argument is the section code that openAttendanceDetail uses to pick
                // which list the position indexes.
                openAttendanceDetail(position, 1);
            }
        });

        //需要点击事件
        FullyLinearLayoutManager leaveListLayout = new FullyLinearLayoutManager(getActivity());
        leaveEarlyList.setLayoutManager(leaveListLayout);
        leaveEarlyAdapter = new PunchLeaveEarlyAdapter(getActivity());
        leaveEarlyList.setAdapter(leaveEarlyAdapter);
        leaveEarlyAdapter.setOnItemClickListener(new PunchLeaveEarlyAdapter.PunchLeaveEarlyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openAttendanceDetail(position, 2);
            }
        });

        // 旷工
        FullyLinearLayoutManager absenteeismListLayout = new FullyLinearLayoutManager(getActivity());
        absenteeismList.setLayoutManager(absenteeismListLayout);
        absenteeismAdapter = new PunchAbsenteeismAdapter(getActivity());
        absenteeismList.setAdapter(absenteeismAdapter);
        absenteeismAdapter.setOnItemClickListener(new PunchAbsenteeismAdapter.AbsenteeismClickListener() {
            @Override
            public void onItemClick(int position) {
                openAttendanceDetail(position, 3);
            }
        });

        // Missing-punch section; its rows open the detail screen with code 4.
        FullyLinearLayoutManager punchListLayout = new FullyLinearLayoutManager(getActivity());
        missList.setLayoutManager(punchListLayout);
        missAdapter = new PunchMissAdapter(getActivity());
        missList.setAdapter(missAdapter);
        missAdapter.setOnItemClickListener(new PunchMissAdapter.PunchMissItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openAttendanceDetail(position, 4);
            }
        });

        // Field-punch section; its rows open the detail screen with code 5.
        FullyLinearLayoutManager fieldListLayoutManager = new FullyLinearLayoutManager(getActivity());
        fieldList.setLayoutManager(fieldListLayoutManager);
        fieldAdapter = new PunchFieldAdapter(getActivity());
        fieldList.setAdapter(fieldAdapter);
        fieldAdapter.setOnItemClickListener(new PunchFieldAdapter.FieldClickListener() {
            @Override
            public void onItemClick(int position) {
                openAttendanceDetail(position, 5);
            }
        });
    }

    /**
     * Resolves the tapped row to its attendance date and starts AttendanceUserDetailActivity for
     * that member and day. Codes 1 to 5 select the late, leave-early, absenteeism, missing and
     * field lists; the position must index the same list the adapter was given in refreshAdapters.
     * Example: code 1 with position 0 formats lateItems.get(0).getAttendanceDate() as yyyy-MM-dd.
     */
    private void openAttendanceDetail(int position, int type) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (type) {
            case 1:
                day = DateHelper.formatTimestamp(lateItems.get(position).getAttendanceDate(), "yyyy-MM-dd");
                break;
            case 2:
                day = DateHelper.formatTimestamp(leaveEarlyItems.get(position).getAttendanceDate(), "yyyy-MM-dd");
                break;
            case 3:
                day = DateHelper.formatTimestamp(absenteeismItems.get(position).getAttendanceDate(), "yyyy-MM-dd");
                break;
            case 4:
                day = DateHelper.formatTimestamp(missItems.get(position).getAttendanceDate(), "yyyy-MM-dd");
                break;
            case 5:
                day = DateHelper.formatTimestamp(fieldItems.get(position).getAttendanceDate(), "yyyy-MM-dd");
                break;
            // An unknown code leaves day as it was from the last tap, so that value is sent.
            default:
                break;
        }

        // The extras carry the org id, member id, name, department and the chosen day.
        Intent intent = new Intent(getActivity(), AttendanceUserDetailActivity.class);
        intent.putExtra("orgId", orgId);
        intent.putExtra("UserId", userId);
        intent.putExtra("KEY_OA_USER_NAME", userName);
        intent.putExtra("dptName", deptName);
        intent.putExtra("day", day);
        startActivity(intent);
    }

    /**
     * 显示日期dialog
     *
     * @param timePickerType
     * @param calendar
     */
    private void showDatePicker(final TextView dateView, boolean[] timePickerType, Calendar calendar, final String timeFormat) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Dismissing first keeps a single picker open and lets datePicker always refer to the one
        // on screen.
        if (datePicker != null) {
            datePicker.dismiss();
        }
        datePicker = ChatUiHelper.showDateTimePicker(getActivity(), calendar, timePickerType, new DatePickListener() {
            @Override
            public void onConfirmClick(View confirmView) {
                // The selection is read out with returnData before the dialog is dismissed.
                datePicker.returnData();
                datePicker.dismiss();
            }

            @Override
            public void onCancelClick(View cancelView) {
                datePicker.dismiss();
            }

            @Override
            public void onDateSelected(Date date) {
                if (date == null) {
                    return;
                }

                // The label is updated before the attachment check, so it changes even if the
                // query below is skipped.
                String formatTime = DateHelper.formatDate(date, timeFormat);
                dateView.setText(formatTime);

                if (getActivity() == null) {
                    return;
                }

                // Only the month format changes what is queried; any other format just updates the
                // label.
                if (timeFormat.equals("yyyy-MM")) {
                    month = formatTime;
                    //当月数据展示要隐藏
                    hideAllLists();
                    requestStatistics();
                }
            }
        });
    }

    /**
     * The result arrives asynchronously as an OaReportEvent handled in onEventMainThread, not as a
     * return value. The org id is read from oaUserInfo, not from the orgId field.
     */
    private void requestStatistics() {
        // oaUserInfo is set by updateMonthData, which runs from onViewCreated before any picker
        // can be opened.
        if (oaUserInfo == null) {
            Debugger.d("MonthPersonStatisticsLi", "reqMonthPersonSignInfoStatistics mOaUserInfo is null");
            return;
        }
        OaSignRepository.getInstance().queryMonthPersonSignStatistics(oaUserInfo.getOrgId(), userId, month);
    }

    /**
     * greenrobot EventBus calls this on the main thread for every OaReportEvent posted while this
     * fragment is registered; only the two month-person statuses are handled and all others are
     * ignored.
     */
    public void onEventMainThread(OaReportEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getStatus()) {
            case QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_SUCCESS:
                bindStatistics(event.getMonthPersonStats());
                break;
            // A failed query is shown as an empty month: every count becomes zero and the lists
            // are cleared.
            case QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL:
                bindStatistics(null);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the six lists from the response, or clears them all when it is null, then redraws the
     * header counts. Duty days come from the response and are 0 when it is null.
     */
    private void bindStatistics(MonthPersonSignStatResponse signStatResponse) {
        if (signStatResponse != null) {
            dayItems = signStatResponse.getWorkList();
            lateItems = signStatResponse.getLateList();
            leaveEarlyItems = signStatResponse.getLeaveEarlyList();
            absenteeismItems = signStatResponse.getAbsenteeismList();
            missItems = signStatResponse.getMissingList();
            fieldItems = signStatResponse.getOutWorkList();
            showSummary(signStatResponse.getDutyDays());
        } else {
            dayItems = null;
            lateItems = null;
            leaveEarlyItems = null;
            absenteeismItems = null;
            missItems = null;
            fieldItems = null;
            showSummary(0);
        }
    }

    private void showSummary(int dutyDays) {
        // Attended days are the sum of each WorkDayInfo's workDay, not the list size. Example:
        // three entries with 1, 1 and 0 and 22 duty days give the values 2 and 22 to the format
        // string.
        int workDays = 0;//出勤天数
        if (dayItems == null) {
            workDays = 0;
        } else {
            for (int i = 0; i < dayItems.size(); i++) {
                workDays += dayItems.get(i).getWorkDay();
            }
        }

        dayCountView.setText(String.format(getString(R.string.oa_punch_days_days), workDays, dutyDays));

        // The count is the number of late records and the minutes are their sum. Example: two
        // records of 5 and 12 minutes give 2 and 17.
        int lateCount = 0, lateMinute = 0;//迟到次数,分钟数
        if (lateItems != null && lateItems.size() > 0) {
            lateCount = lateItems.size();
            for (int i = 0; i < lateItems.size(); i++) {
                lateMinute += lateItems.get(i).getLateMinute();
            }
        }
        lateCountView.setText(String.format(getString(R.string.oa_punch_days_minutes), lateCount, lateMinute));

        // Same rule as the late section: record count plus summed leave-early minutes.
        int leaveEarlyCount = 0, leaveEarlyMinute = 0;//早退次数,分钟数
        if (leaveEarlyItems != null && leaveEarlyItems.size() > 0) {
            leaveEarlyCount = leaveEarlyItems.size();
            for (int i = 0; i < leaveEarlyItems.size(); i++) {
                leaveEarlyMinute += leaveEarlyItems.get(i).getLeaveEarlyMinute();
            }
        }
        leaveEarlyCountView.setText(String.format(getString(R.string.oa_punch_days_minutes), leaveEarlyCount, leaveEarlyMinute));

        // Absenteeism and missing punch show only how many records there are; null and empty both
        // show 0.
        if (absenteeismItems != null && absenteeismItems.size() > 0) {
            absenteeismCountView.setText(String.format(getString(R.string.oa_punch_days), absenteeismItems.size()));
        } else {
            absenteeismCountView.setText(String.format(getString(R.string.oa_punch_days), 0));
        }
        //缺卡
        if (missItems != null && missItems.size() > 0) {
            missCountView.setText(String.format(getString(R.string.oa_punch_count), missItems.size()));
        } else {
            missCountView.setText(String.format(getString(R.string.oa_punch_count), 0));
        }

        // The first value is how many field records have state 1 and the second is the total.
        // Example: four records, three with state 1, give 3 and 4.
        if (fieldItems != null && fieldItems.size() > 0) {
            fieldCountView.setText(String.format(getString(R.string.oa_field_count_info), countFieldPunches(fieldItems), fieldItems.size()));
        } else {
            fieldCountView.setText(String.format(getString(R.string.oa_field_count_info), 0, 0));
        }

        // Pushes the new lists into whichever section is currently expanded.
        refreshAdapters();
    }

    /**
     * Counts the records whose state equals 1; null or empty input returns 0.
     */
    private int countFieldPunches(List<SignOutRecord> fieldItems) {
        int execs = 0;
        if (fieldItems != null && fieldItems.size() > 0) {
            for (int i = 0; i < fieldItems.size(); i++) {
                if (fieldItems.get(i).getState() == 1) {
                    execs++;
                }
            }
        }
        return execs;
    }

    /**
     * 初始化数据时要隐藏所有控件内容
     */
    private void hideAllLists() {
        // Sets every section to the same collapsed state a header click leaves behind, list GONE
        // and arrow down.
        dayList.setVisibility(View.GONE);
        dayArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        lateList.setVisibility(View.GONE);
        lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        leaveEarlyList.setVisibility(View.GONE);
        leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        absenteeismList.setVisibility(View.GONE);
        absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        missList.setVisibility(View.GONE);
        missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
        fieldList.setVisibility(View.GONE);
        fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
    }

    /**
     * Hands each stored list to its adapter only when that list is on screen and the adapter
     * exists; collapsed sections keep whatever they were last given until they are opened again.
     */
    private void refreshAdapters() {
        if (dayAdapter != null && dayList.isShown()) {
            dayAdapter.setItems(dayItems);
        }
        if (lateAdapter != null && lateList.isShown()) {
            lateAdapter.setItems(lateItems);
        }
        if (leaveEarlyAdapter != null && leaveEarlyList.isShown()) {
            leaveEarlyAdapter.setItems(leaveEarlyItems);
        }
        if (absenteeismAdapter != null && absenteeismList.isShown()) {
            absenteeismAdapter.setItems(absenteeismItems);
        }
        if (missAdapter != null && missList.isShown()) {
            missAdapter.setItems(missItems);
        }

        if (fieldAdapter != null && fieldList.isShown()) {
            fieldAdapter.setItems(fieldItems);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep a reference to the destroyed fragment and keep calling
        // onEventMainThread on it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
