/*
 * Shows attendance statistics inside the host sign-in activity as a ViewPager of one or two pages.
 * The team page comes first only when the host reports its stat tab selected, and the personal
 * page always follows. The host's stat type picks the layouts: type 1 builds daily and monthly
 * department counters plus collapsible personal punch lists, and any other type builds a paged
 * personal sign list and a team area with signed, unsigned and to-be-confirmed tabs. Requests go
 * to OaSignRepository without a return value, and results arrive as EventBus events that the
 * onEventMainThread methods turn into adapter rows, counters and empty states.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.view.TimePickerView;
import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.oa.ApproveDetail;
import com.fenvilin.letalk.http.entity.oa.AttendanceTimeInfo;
import com.fenvilin.letalk.http.entity.oa.DayDptSignInfo;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.LateSignInfo;
import com.fenvilin.letalk.http.entity.oa.LeaveEarlyInfo;
import com.fenvilin.letalk.http.entity.oa.MonthDptSignInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.SignInDetail;
import com.fenvilin.letalk.http.entity.oa.SignInRecord;
import com.fenvilin.letalk.http.entity.oa.SignOutRecord;
import com.fenvilin.letalk.http.entity.oa.SignRecordInfo;
import com.fenvilin.letalk.http.entity.oa.WorkDayInfo;
import com.fenvilin.letalk.http.rsp.attendance.DayDptSignInfoStatisticResponse;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.FieldConfirmationListResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthDptSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignStatResponse;
import com.fenvilin.letalk.http.rsp.attendance.OASignListResponse;
import com.fenvilin.letalk.http.rsp.attendance.SignCountResponse;
import com.fenvilin.letalk.http.rsp.attendance.UnSignInfoListResponse;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.oa.sign.AttendanceDetailActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldConfirmationListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.MonthStatisticsListActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.OaSelectContactActivity;
import com.fenvilin.letalk.ui.adapter.OaSignRecordAdapter;
import com.fenvilin.letalk.ui.adapter.PunchAbsenteeismAdapter;
import com.fenvilin.letalk.ui.adapter.PunchAttendanceAdapter;
import com.fenvilin.letalk.ui.adapter.PunchFieldAdapter;
import com.fenvilin.letalk.ui.adapter.PunchLateAdapter;
import com.fenvilin.letalk.ui.adapter.PunchLeaveEarlyAdapter;
import com.fenvilin.letalk.ui.adapter.PunchMissAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.OaTeamSignAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.OaUnSignGridAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.SignInRecordAdapter;
import com.fenvilin.letalk.ui.entity.link.LinkInfo;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.ColorArcProgressBar;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.ui.widget.dialog.BottomMenuDialog;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * OA 数据
 * 个人考勤数据
 * 部门考勤数据
 */
public class OaStatFragment extends BaseFragment {

    /**
     * Inflated in onCreateView. initViews reads the ViewPager from it, so it must be set before
     * onViewCreated runs.
     */
    private View rootView;
    private ViewPager viewPager;
    private StaDataPagerAdapter pagerAdapter;
    /**
     * Index of the pager page last selected by a swipe; only onPageSelected changes it. The team
     * page is added first only when the host's stat tab is selected. So with two pages, 0 is the
     * team page and 1 the personal page, but with one page, 0 is the personal page. showDatePicker
     * and updateMainTab read it with that mapping.
     */
    private int currentTab = 0;

    /**
     * 个人考勤列表属性
     */
    private final static String TAG = "OaStatFragment";
    private TextView monthTabText;

    private SignInRecordAdapter monthAdapter;
    private ListView monthListView;
    private SwipeRefreshLoadLayout monthRefreshLayout;
    private View monthFooterView;
    private LeTalkEmptyView monthEmptyView;
    private SpinKitView monthFooterProgress;
    private TextView monthFooterText;
    /**
     * Next personal-list page to request. Callers reset it to 1 before a fresh load. The success
     * handler overwrites it with the page the response reports and adds one while more rows may
     * follow, so a plain load-more call asks for the following page.
     */
    private int userPageIndex = 1;
    /**
     * Month, as "yyyy-MM", of the personal sign list in the non-type-1 mode. initDates and the
     * month picker set it, and reqUserSignList passes it to queryMonthPersonSignInfo.
     */
    private String monthDate;
    /**
     * Organisation record of the current user, read from OaSignRepository in initPager. Every
     * request helper returns early or shows an error state while it is null. GET_OA_USER_SUCCESS
     * reruns initPager to fill it.
     */
    private OrgUserInfo oaUserInfo;
    private SimpleDraweeView headImage;
    private TextView userNameText;
    private TextView signCountOfMonth;
    /**
     * Total page count from the latest personal-list response. userPageIndex is compared with it
     * to decide whether the footer shows the end state.
     */
    private int userTotalPages = 1;
    /**
     * Draft reply built by an adapter callback before the user types. Its comment type records the
     * list that asked: 100 for the personal list, 101 for the team list and 103 for the
     * confirmation list. SEND_COMMENT fills in the text and submits it, and SEND_COMMENT_SUCCESS
     * uses the same type to push the new reply back into that adapter. The next callback replaces
     * it.
     */
    @Nullable
    private ApproveDetail pendingComment;

    /**
     * 部门考勤列表属性
     */
    private TextView teamMonthText;
    private RadioButton signRadio;
    private RadioButton noSignRadio;
    private RadioButton noConfirmedRadio;
    private View firstCursor;
    private View secondCursor;
    private View thirdCursor;
    private FrameLayout teamSignLayout;
    private FrameLayout teamNoSignLayout;
    private FrameLayout teamConfirmLayout;

    private SwipeRefreshLoadLayout teamRefreshLayout;
    private View teamFooterView;
    private LeTalkEmptyView teamEmptyView;
    private SpinKitView teamFooterProgress;
    private TextView teamFooterText;
    private OaTeamSignAdapter teamAdapter;

    /**
     * Team sign-list paging, kept by the same rule as userPageIndex: reset to 1 for a fresh load,
     * then set from the response and advanced after each page that has rows.
     */
    private int teamPageIndex = 1;
    private int teamTotalPages = 1;
    /**
     * Paging index of the unsigned-people grid. The GET_UN_SIGN_LIST_SUCCESS handler keeps it the
     * same way as the team index.
     */
    private int unSignPageIndex = 1;
    /**
     * Day, as "yyyy-MM-dd", used by all team queries and by the remind-button check in isToday.
     * The month pickers of the type 1 layout also start from it.
     */
    private String dayDate;
    /**
     * Paging index of the to-be-confirmed list. The QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS
     * handler keeps it the same way as the other lists.
     */
    private int confirmedPageIndex = 1;

    private SwipeRefreshLoadLayout unSignRefreshLayout;
    private RecyclerView unSignRecyclerView;
    private LeTalkEmptyView unSignEmptyView;
    private Button remindButton;

    private OaUnSignGridAdapter unSignAdapter;

    private SwipeRefreshLoadLayout confirmedRefreshLayout;
    private RecyclerView confirmedRecyclerView;
    private LeTalkEmptyView confirmedEmptyView;
    private OaSignRecordAdapter confirmedAdapter;

    private TextView selectBranchText;
    /**
     * Whether selectedDeptId names a department (1) or a single person (2). onActivityResult sets
     * it, and it is passed to every team query and count request.
     */
    private int teamDeptType = 1;
    /**
     * Sign filter sent with the team queries. It starts at 1, and each branch of onActivityResult
     * sets it to 1 again.
     */
    private int teamSignType = 1;
    /**
     * Department id, or the parsed user id when teamDeptType is 2. initPager defaults it to the
     * user's own department before any branch is picked.
     */
    private int selectedDeptId;
    /**
     * Time of the last remind broadcast, read from the SystemConfig calendar. Starting at 0 lets
     * the first press pass the five-second check whenever the clock is past 5000 ms.
     */
    private long lastRemindTime = 0;

    /**
     * At most one picker is kept here; showDatePicker dismisses the old one before storing the new
     * one.
     */
    private TimePickerView datePickerDialog;
    /*TAG:1=行政人员 2=外勤人员*/
    private int userType;

    /**会员打卡属性**/
    private String personMonth;
    /**
     * The type 1 personal page has six punch categories: attendance days, late, leave early,
     * absenteeism, missed and field. Each has a recycler, a clickable header, a summary text and
     * an arrow. Tapping a header expands its recycler and collapses the other five.
     */
    private RecyclerView punchDaysRecycler;
    private LinearLayout punchDaysLayout;
    private TextView punchDaysText;
    private ImageView punchDaysArrow;
    private RecyclerView lateRecycler;
    private LinearLayout lateLayout;
    private TextView lateDaysText;
    private ImageView lateArrow;
    private RecyclerView leaveEarlyRecycler;
    private LinearLayout leaveEarlyLayout;
    private TextView leaveEarlyDaysText;
    private ImageView leaveEarlyArrow;
    private RecyclerView absenteeismRecycler;
    private LinearLayout absenteeismLayout;
    private TextView absenteeismDaysText;
    private ImageView absenteeismArrow;
    private RecyclerView missRecycler;
    private LinearLayout missLayout;
    private TextView missDaysText;
    private ImageView missArrow;
    private RecyclerView fieldRecycler;
    private LinearLayout fieldLayout;
    private TextView fieldDaysText;
    private ImageView fieldArrow;
    /**
     * Filled only by updatePunchLists and only while their recycler is shown, so a collapsed list
     * keeps the rows from its last expansion.
     */
    private PunchAttendanceAdapter punchDaysAdapter;
    private PunchLateAdapter lateAdapter;
    private PunchLeaveEarlyAdapter leaveEarlyAdapter;
    private PunchAbsenteeismAdapter absenteeismAdapter;
    private PunchMissAdapter missAdapter;
    private PunchFieldAdapter fieldAdapter;

    /**
     * Held in a field so the menu item listeners, created before the dialog exists, can dismiss
     * it.
     */
    private BottomMenuDialog.Builder actionDialog;


    /**
     * Header views of the type 1 personal page. myStatView and teamStatView are the two pager
     * pages that initViews inflates for the active mode.
     */
    private LinearLayout myDateLayout;
    private TextView myDateText;
    private TextView userMonthText;
    private TextView userDeptText;
    private View myStatView;
    private View teamStatView;

    /**
     * 部门考勤数据属性
     */
    private LinearLayout monthDateLayout;
    /**
     * Month of the department monthly statistics. openMonthStatList also forwards it with the list
     * it opens.
     */
    private TextView monthDateText;
    private String monthPickerDate;
    private LinearLayout dayDateLayout;
    private TextView dayDateText;
    /**
     * Day of the department daily statistics. The day picker writes it and reqDayDptSignInfo sends
     * it.
     */
    private String dayPickerDate;
    /**
     * Arc that shows how many department members punched in out of the department size;
     * updateDayStat sets it.
     */
    private ColorArcProgressBar punchProgressBar;
    private RelativeLayout fieldConfirmationLayout;
    private TextView dayLateText;
    private TextView dayLeaveEarlyText;
    private TextView dayAbsenteeismText;
    private TextView dayMissText;
    private TextView dayFieldText;
    private TextView fieldConfirmationCountText;
    private TextView monthLateText;
    private TextView monthLeaveEarlyText;
    private TextView monthAbsenteeismText;
    private TextView monthMissText;
    private TextView monthFieldText;
    private RadioButton realTimeRadio;
    private RadioButton monthRadio;
    private LinearLayout detailLayout;
    private LinearLayout realTimeLayout;
    private LinearLayout monthStatLayout;
    /**
     * Lists from the last monthly department response. The counter click handlers hand them to
     * MonthStatisticsListActivity. They stay null until a response arrives, and a null response
     * leaves the earlier values in place.
     */
    private List<MonthDptSignInfo> monthLateList = null;
    private List<MonthDptSignInfo> monthLeaveEarlyList = null;
    private List<MonthDptSignInfo> monthAbsenteeismList = null;
    private List<MonthDptSignInfo> monthMissList = null;
    private List<MonthDptSignInfo> monthFieldList = null;

    /**
     * Lists from the last daily department response, forwarded to AttendanceDetailActivity by the
     * detail link. A null response sets them all back to null, which drops them from the next
     * detail intent.
     */
    private List<DayDptSignInfo> allList;
    private List<DayDptSignInfo> lateList;
    private List<DayDptSignInfo> leaveEarlyList;
    private List<DayDptSignInfo> absenteeismList;
    private List<DayDptSignInfo> outWorkList;
    private List<DayDptSignInfo> missingList;
    private List<DayDptSignInfo> normalList;

    /**
     * 个人打卡数据
     */
    private List<WorkDayInfo> personPunchList = null;
    /**
     * These lists and personPunchList above hold the last personal month response. updatePunchStat
     * counts them for the summaries, and updatePunchLists hands them to the expanded recycler.
     */
    private List<LateSignInfo> personLateList = null;
    private List<LeaveEarlyInfo> personLeaveEarlyList = null;
    private List<AttendanceTimeInfo> personAbsenteeismList = null;
    private List<SignInRecord> personMissList = null;
    private List<SignOutRecord> personFieldList = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_oa_stat, container, false);
        return rootView;

    }

    /**
     * Events are registered before initPager, because initPager ends in refreshAllData and its
     * responses arrive as events. The isRegistered check keeps a rebuilt view from registering the
     * same instance twice, which EventBus rejects with an exception.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initPager();
    }

    /**
     * The host is cast to FieldSignInMainActivity here and in many other places, so the fragment
     * only works inside that activity. Stat type 1 fills the punch and statistic views; any other
     * type fills the sign-list and team views. The fields of the mode not chosen stay null. Both
     * pages are inflated without a parent because the pager adapter adds them later.
     */
    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.oa_sta_viewpager);
        if (getActivity() != null && ((FieldSignInMainActivity)getActivity()).getStatType() == 1) {
            myStatView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_office_statis_view_pager_my_layout, null);
            teamStatView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_office_statis_view_pager_team_layout, null);
            initPunchViews(myStatView);
            initStatisticViews(teamStatView);
        } else {
            myStatView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_field_statis_view_pager_my_layout, null);
            teamStatView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_field_statis_view_pager_team_layout, null);
            initUserSignView(myStatView);
            initTeamView(teamStatView);
        }

    }
    /**
     * Wires the month chip and the six collapsible punch categories of the type 1 personal page,
     * then gives each recycler its adapter.
     */
    private void initPunchViews(View view) {
        myDateLayout = (LinearLayout) view.findViewById(R.id.ll_choose_my_date);
        myDateText = (TextView) view.findViewById(R.id.tv_choose_my_date);
        userMonthText = (TextView) view.findViewById(R.id.tv_month_name);
        userDeptText = (TextView) view.findViewById(R.id.tv_month_dpt);
        myDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the month of dayDate, not personMonth. The flags enable
                // only the year and month columns in the TimePickerView type order of year, month,
                // day, hour, minute and second.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(TimeFormatUtils.toMillis(dayDate));
                boolean[] type = new boolean[]{true, true, false, false, false, false};
                showDatePicker(myDateText, type, calendar, "yyyy-MM");
            }
        });
        punchDaysRecycler = (RecyclerView) view.findViewById(R.id.rv_oa_punch_attendance_days);
        punchDaysLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_attendance_days);
        punchDaysText = (TextView) view.findViewById(R.id.tv_my_month_attendance_days);
        punchDaysArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_attendance_days);
        // Accordion toggle: a visible list collapses; otherwise this list opens and the five
        // others close, with their arrows set to the down icon. isShown is also false when an
        // ancestor is hidden, so a list under a hidden parent counts as closed.
        punchDaysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (punchDaysRecycler.isShown()) {
                    punchDaysRecycler.setVisibility(View.GONE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    punchDaysRecycler.setVisibility(View.VISIBLE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);

                }
                // Runs after the visibility change, so only the list that just opened gets the
                // current personal data; a list that just closed is skipped.
                updatePunchLists();
            }
        });

        lateRecycler = (RecyclerView) view.findViewById(R.id.rv_oa_punch_late);
        lateLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_late);
        lateDaysText = (TextView) view.findViewById(R.id.tv_my_month_late_days);
        lateArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_late);
        // Same accordion rule as the attendance-days header: opening the late list closes the
        // other five categories.
        lateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lateRecycler.isShown()) {
                    lateRecycler.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    punchDaysRecycler.setVisibility(View.GONE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.VISIBLE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);

                }
                updatePunchLists();
            }
        });

        leaveEarlyRecycler = (RecyclerView) view.findViewById(R.id.rv_oa_punch_leave_early);
        leaveEarlyLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_leave_early);
        leaveEarlyDaysText = (TextView) view.findViewById(R.id.tv_my_month_leave_early_days);
        leaveEarlyArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_leave_early);
        // Same accordion rule; expanding leave-early collapses the other categories and refreshes
        // only this list.
        leaveEarlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leaveEarlyRecycler.isShown()) {
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    punchDaysRecycler.setVisibility(View.GONE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.VISIBLE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);

                }
                updatePunchLists();
            }
        });

        absenteeismRecycler = (RecyclerView) view.findViewById(R.id.rv_oa_punch_absenteeism);
        absenteeismLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_absenteeism);
        absenteeismDaysText = (TextView) view.findViewById(R.id.tv_my_month_absenteeism_days);
        absenteeismArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_absenteeism);
        // Same accordion rule for the absenteeism category.
        absenteeismLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (absenteeismRecycler.isShown()) {
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    punchDaysRecycler.setVisibility(View.GONE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.VISIBLE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    missRecycler.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);

                }
                updatePunchLists();
            }
        });

        missRecycler = (RecyclerView) view.findViewById(R.id.rv_oa_punch_miss);
        missLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_miss);
        missDaysText = (TextView) view.findViewById(R.id.tv_my_month_miss_days);
        missArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_miss);
        // Same accordion rule for the missed-punch category.
        missLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (missRecycler.isShown()) {
                    missRecycler.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    punchDaysRecycler.setVisibility(View.GONE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.VISIBLE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_up);
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);

                }
                updatePunchLists();
            }
        });

        fieldRecycler = (RecyclerView) view.findViewById(R.id.rv_oa_punch_field);
        fieldLayout = (LinearLayout) view.findViewById(R.id.ll_oa_punch_field);
        fieldDaysText = (TextView) view.findViewById(R.id.tv_my_month_field_days);
        fieldArrow = (ImageView) view.findViewById(R.id.iv_oa_punch_field);
        // Same accordion rule for the field category.
        fieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldRecycler.isShown()) {
                    fieldRecycler.setVisibility(View.GONE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                } else {
                    punchDaysRecycler.setVisibility(View.GONE);
                    punchDaysArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    lateRecycler.setVisibility(View.GONE);
                    lateArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    leaveEarlyRecycler.setVisibility(View.GONE);
                    leaveEarlyArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    absenteeismRecycler.setVisibility(View.GONE);
                    absenteeismArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    missRecycler.setVisibility(View.GONE);
                    missArrow.setBackgroundResource(R.drawable.icon_punch_list_down);
                    fieldRecycler.setVisibility(View.VISIBLE);
                    fieldArrow.setBackgroundResource(R.drawable.icon_punch_list_up);

                }
                updatePunchLists();
            }
        });
        initPunchAdapters();
    }

    private void initStatisticViews(View view) {
        radioTabRealTimeInit(view);
    }

    /**
     * Sets up the type 1 team page: a real-time tab with the daily arc and counters, and a month
     * tab with monthly counters. The cursor fields used here are also assigned by initTeamView,
     * but only one of the two runs.
     */
    private void radioTabRealTimeInit(View view) {
        realTimeRadio = (RadioButton) view.findViewById(R.id.radio_tab_real_time);
        monthRadio = (RadioButton) view.findViewById(R.id.radio_tab_month);
        detailLayout = (LinearLayout) view.findViewById(R.id.ll_view_detail);
        firstCursor = view.findViewById(R.id.cursor_first);
        secondCursor = view.findViewById(R.id.cursor_second);
        realTimeLayout = (LinearLayout) view.findViewById(R.id.ll_real_time_statistic_layout);
        monthStatLayout = (LinearLayout) view.findViewById(R.id.ll_month_statistic_layout);

        punchProgressBar = (ColorArcProgressBar) view.findViewById(R.id.progressbar_statistics);
        dayLateText = (TextView) view.findViewById(R.id.tv_day_dpt_late);
        dayLeaveEarlyText = (TextView) view.findViewById(R.id.tv_day_dpt_leave_early);
        dayAbsenteeismText = (TextView) view.findViewById(R.id.tv_day_dpt_absenteeism);
        dayMissText = (TextView) view.findViewById(R.id.tv_day_dpt_miss);
        dayFieldText = (TextView) view.findViewById(R.id.tv_day_dpt_field);
        fieldConfirmationLayout = (RelativeLayout) view.findViewById(R.id.rl_field_confirmation);
        fieldConfirmationCountText = (TextView) view.findViewById(R.id.tv_field_confirmation);

        monthDateLayout = (LinearLayout) view.findViewById(R.id.ll_choose_month_date);
        monthDateText = (TextView) view.findViewById(R.id.tv_month_choose_date);
        dayDateLayout = (LinearLayout) view.findViewById(R.id.ll_choose_day_date);
        dayDateText = (TextView) view.findViewById(R.id.tv_choose_day_date);
        monthLateText = (TextView) view.findViewById(R.id.tv_month_late);
        monthLeaveEarlyText = (TextView) view.findViewById(R.id.tv_month_leave_early);
        monthAbsenteeismText = (TextView) view.findViewById(R.id.tv_month_absenteeism);
        monthMissText = (TextView) view.findViewById(R.id.tv_month_miss);
        monthFieldText = (TextView) view.findViewById(R.id.tv_month_field);
        LinearLayout monthLateLayout= (LinearLayout) view.findViewById(R.id.ll_month_late);
        // Each monthly counter opens the list activity with its category code: 1 late, 2 leave
        // early, 3 absenteeism, 4 missed, 5 field. The last response's list goes with it.
        monthLateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthStatList(monthLateList, 1);
            }
        });
        LinearLayout monthLeaveEarlyLayout= (LinearLayout) view.findViewById(R.id.ll_month_leave_early);
        monthLeaveEarlyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthStatList(monthLeaveEarlyList, 2);
            }
        });
        LinearLayout monthAbsenteeismLayout= (LinearLayout) view.findViewById(R.id.ll_month_absenteeism);
        monthAbsenteeismLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthStatList(monthAbsenteeismList, 3);
            }
        });
        LinearLayout monthMissLayout= (LinearLayout) view.findViewById(R.id.ll_month_miss);
        monthMissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthStatList(monthMissList, 4);
            }
        });
        LinearLayout monthFieldLayout= (LinearLayout) view.findViewById(R.id.ll_month_field);
        monthFieldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthStatList(monthFieldList, 5);
            }
        });
        // Month-only picker seeded from dayDate. Because the format is "yyyy-MM", onDateSelected
        // sends the result to monthPickerDate when the team page is current.
        monthDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(TimeFormatUtils.toMillis(dayDate));
                boolean[] type = new boolean[]{true, true, false, false, false, false};
                showDatePicker(monthDateText, type, calendar, "yyyy-MM");
            }
        });
        // Day picker seeded from dayPickerDate with year, month and day columns. Its "yyyy-MM-dd"
        // format makes onDateSelected refresh the daily department statistics.
        dayDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(TimeFormatUtils.toMillis(dayPickerDate));
                boolean[] type = new boolean[]{true, true, true, false, false, false};
                showDatePicker(dayDateText, type, calendar, "yyyy-MM-dd");
            }
        });
        fieldConfirmationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFieldConfirmationList();
            }
        });


        // Requests the daily statistics for dayPickerDate and then switches the panel. The
        // counters update later, when the report event arrives.
        realTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamPageIndex = 1;
                reqDayDptSignInfo();
                selectMonthTab(0);
            }
        });
        // Requests the monthly statistics for monthPickerDate before showing the month panel. The
        // reset index is not read by that request.
        monthRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSignPageIndex = 1;
                reqMonthDptSignInfo();
                selectMonthTab(1);
            }
        });
        // Lists that are still null are left out of the intent. The detail activity then gets only
        // the categories the last daily response held. Each list is cast to ArrayList, so it must
        // be one at runtime.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(getActivity(), AttendanceDetailActivity.class);
                    intent.putExtra("orgId", oaUserInfo.getOrgId());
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
                    startActivity(intent);
                }
            }
        });
        // The type 1 team page opens on the real-time panel.
        selectMonthTab(0);
    }
    /**
     * sourceList must be an ArrayList at runtime for the cast to succeed. Before any monthly
     * response it is null and goes into the intent as a null extra.
     */
    private void openMonthStatList(List<MonthDptSignInfo> sourceList, int signType) {
        Intent intent = new Intent(getActivity(), MonthStatisticsListActivity.class);
        intent.putExtra("MonthDptSignInfoList", (ArrayList<? extends Parcelable>) sourceList);
        intent.putExtra("MonthDptSignInfoMonth", monthPickerDate);
        intent.putExtra("MonthDptSignInfoType", signType);
        startActivity(intent);
    }

    /**
     * Passes the organisation, the user's own department and the host's stat type. The list opened
     * there does not follow selectedDeptId.
     */
    private void openFieldConfirmationList() {
        Intent intent = new Intent(getActivity(), FieldConfirmationListActivity.class);
        intent.putExtra("orgId", oaUserInfo.getOrgId());
        intent.putExtra("dptId", oaUserInfo.getDptId());
        intent.putExtra("userType", userType);
        startActivity(intent);
    }

    /**
     * Sets up the personal sign list of the non-type-1 mode: a month chip, an avatar and name
     * header, and a paged ListView with a footer for the loading and end states.
     */
    private void initUserSignView(View view) {
        monthTabText = (TextView) view.findViewById(R.id.tv_month);

        view.findViewById(R.id.choose_my_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Seeds the month picker from monthDate. The chosen month then goes to monthDate
                // and reloads this list from page 1.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(TimeFormatUtils.toMillis(monthDate));
                boolean[] type = new boolean[]{true, true, false, false, false, false};
                showDatePicker(monthTabText, type, calendar, "yyyy-MM");
            }
        });
        headImage = (SimpleDraweeView) view.findViewById(R.id.oa_user_head_img);
        userNameText = (TextView) view.findViewById(R.id.oa_user_name);
        signCountOfMonth = (TextView) view.findViewById(R.id.oa_sign_cont_of_month);
        monthRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.srl_view);
        monthListView = (ListView) view.findViewById(R.id.list);
        monthEmptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        // The footer is added before setAdapter, which older ListView versions require. It stays
        // hidden until paging reaches the end or load-more fails offline.
        monthFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        monthListView.addFooterView(monthFooterView);
        monthFooterView.setVisibility(View.GONE);
        monthFooterText = (TextView) monthFooterView.findViewById(R.id.tv_loading);
        monthFooterProgress = (SpinKitView) monthFooterView.findViewById(R.id.progress_bar);
        monthAdapter = new SignInRecordAdapter(getActivity());
        monthListView.setAdapter(monthAdapter);
        monthListView.setDivider(null);
        monthAdapter.setCallback(new ResultCallback() {
            @Override
            public void onResult(final int position, final int offset, int offset2, long taskId, long taskPathId, final GuideCommentInfo guideInfo) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Type 100 routes the finished reply back to monthAdapter. By default the reply
                // targets the user's own name. When guideInfo is present, the reply targets that
                // comment's author and task instead.
                pendingComment = new ApproveDetail();
                pendingComment.setCommentType(100);
                pendingComment.setOrgId((int) oaUserInfo.getOrgId());
                pendingComment.setUserId(IMLoginManager.getInstance().getPeerId());
                pendingComment.setTaskId(taskId);
                pendingComment.setCommentId(taskPathId);
                pendingComment.setReplyName(oaUserInfo.getName());
                if (guideInfo != null) {
                    pendingComment.setReplyName(guideInfo.getUserName());
                    pendingComment.setReplyId(guideInfo.getUserId());
                    pendingComment.setTaskId(guideInfo.getTaskId());
                }
                // Waits 200 ms so the keyboard height can be read after the input opens, then
                // scrolls by position minus keyboard height. Without guideInfo it also subtracts
                // half the offset; with it, the full offset is added. For position 1200, keyboard
                // 700 and offset 100, that gives 450 or 600.
                monthListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int softHeight = ((FieldSignInMainActivity)getActivity()).getKeyboardHeight();
                        Debugger.d("screenH", "softHeight:" + softHeight);
                        monthListView.smoothScrollBy(position - softHeight + (guideInfo == null ? -offset/2 : offset), 200);
                    }
                }, 200);


            }
        });
        monthRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        monthRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    // A pull-to-refresh starts again at page 1. The success handler clears the
                    // adapter when the response reports page 1.
                    userPageIndex = 1;
                    reqUserSignList();
                } else {
                    monthRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        monthRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d(TAG, "mySignList list loadMore");
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The index is not reset here, so the request asks for the page that the last
                    // success handler advanced to.
                    reqUserSignList();
                } else {
                    // Offline load-more shows the network message in the footer, hides its spinner
                    // and stops the load-more state. The index is unchanged, so a later attempt
                    // asks for the same page.
                    monthRefreshLayout.setLoadMore(false);
                    monthFooterText.setText(getString(R.string.network_unavailable));
                    monthFooterProgress.setVisibility(View.GONE);
                    monthFooterView.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        monthRefreshLayout.setLoadMore(true);
        monthRefreshLayout.setEnabled(true);

    }

    /**
     * Sets up the team page of the non-type-1 mode: a day chip, a department or person selector,
     * and three tabs (signed, unsigned, to be confirmed), each with its own refreshable list.
     */
    private void initTeamView(View view) {
        teamMonthText = (TextView) view.findViewById(R.id.tv_team_month);
        signRadio = (RadioButton) view.findViewById(R.id.radio_tab_sign);
        noSignRadio = (RadioButton) view.findViewById(R.id.radio_tab_no_sign);
        noConfirmedRadio = (RadioButton) view.findViewById(R.id.radio_tab_no_confirmed);
        firstCursor = view.findViewById(R.id.cursor_first);
        secondCursor = view.findViewById(R.id.cursor_second);
        thirdCursor = view.findViewById(R.id.cursor_third);
        teamSignLayout = (FrameLayout) view.findViewById(R.id.team_sign_layout);
        teamNoSignLayout = (FrameLayout) view.findViewById(R.id.team_no_sign_layout);
        teamConfirmLayout = (FrameLayout) view.findViewById(R.id.team_to_be_confirmed_layout);

        view.findViewById(R.id.choose_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(TimeFormatUtils.toMillis(dayDate));
                boolean[] type = new boolean[]{true, true, true, false, false, false};
                // The chosen day replaces dayDate and reloads all three team lists and the counts
                // from page 1.
                showDatePicker(teamMonthText, type, calendar,"yyyy-MM-dd");
            }
        });
        selectBranchText = (TextView) view.findViewById(R.id.btn_select_branch);
        selectBranchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), OaSelectContactActivity.class);
                // Request code 1 is the one onActivityResult checks before it reads the chosen
                // department or person.
                startActivityForResult(intent, 1);
            }
        });

        // Each tab resets its own paging index, refreshes the three counts shown on the tab
        // labels, reloads its list and then shows its panel. The list fills when its event
        // arrives.
        signRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamPageIndex = 1;
                reqSignAndUnCount();
                reqTeamSignList();
                selectTab(0);
            }
        });
        noSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSignPageIndex = 1;
                reqSignAndUnCount();
                reqTeamUnSignList();
                selectTab(1);
            }
        });
        noConfirmedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmedPageIndex = 1;
                reqSignAndUnCount();
                reqTeamConfirmedList();
                selectTab(2);
            }
        });
        initTeamSignList(view);
        initUnSignView(view);
        initConfirmedView(view);
        // The team page opens on the signed tab.
        selectTab(0);
    }

    private void initTeamSignList(View view) {
        teamRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.srl_view);
        final ListView listView = (ListView) view.findViewById(R.id.list);
        teamEmptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        teamFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        listView.addFooterView(teamFooterView);
        teamFooterView.setVisibility(View.GONE);
        teamFooterText = (TextView) teamFooterView.findViewById(R.id.tv_loading);
        teamFooterProgress = (SpinKitView) teamFooterView.findViewById(R.id.progress_bar);
        teamAdapter = new OaTeamSignAdapter(getActivity());
        listView.setAdapter(teamAdapter);
        listView.setDivider(null);

        teamRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        // Refresh reloads page 1 and also refreshes the tab counts, because the signed total may
        // have changed.
        teamRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    teamPageIndex = 1;
                    reqTeamSignList();
                    reqSignAndUnCount();
                } else {
                    teamRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        teamRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d(TAG, "teamSign list loadMore");
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reqTeamSignList();
                } else {
                    teamRefreshLayout.setLoadMore(false);
                    teamFooterText.setText(getString(R.string.network_unavailable));
                    teamFooterProgress.setVisibility(View.GONE);
                    teamFooterView.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Type 101 routes the reply to teamAdapter through its addReply method. Unlike the
        // personal list, the scroll always subtracts half the offset, whether or not guideInfo is
        // present.
        teamAdapter.setCallback(new ResultCallback() {
            @Override
            public void onResult(final int position, final int offset, int offset2, long taskId, long taskPathId, final GuideCommentInfo guideInfo) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                pendingComment = new ApproveDetail();
                pendingComment.setCommentType(101);
                pendingComment.setOrgId((int)oaUserInfo.getOrgId());
                pendingComment.setUserId(IMLoginManager.getInstance().getPeerId());
                pendingComment.setTaskId(taskId);
                pendingComment.setCommentId(taskPathId);
                pendingComment.setReplyName(oaUserInfo.getName());
                if (guideInfo != null) {
                    pendingComment.setReplyName(guideInfo.getUserName());
                    pendingComment.setReplyId(guideInfo.getUserId());
                    pendingComment.setTaskId(guideInfo.getTaskId());
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int softHeight = ((FieldSignInMainActivity)getActivity()).getKeyboardHeight();
                        Debugger.d("screenH", "softHeight:" + softHeight);
                        listView.smoothScrollBy(position - softHeight - offset/2, 200);
                    }
                }, 200);
            }
        });
        teamRefreshLayout.setLoadMore(true);
        teamRefreshLayout.setEnabled(true);
    }

    private void initUnSignView(View view) {
        unSignRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.grid_srl_view);
        unSignRecyclerView = (RecyclerView) view.findViewById(R.id.grid_rv_view);
        unSignEmptyView = (LeTalkEmptyView) view.findViewById(R.id.grid_empty_view);
        remindButton = (Button) view.findViewById(R.id.sign_submit_btn);
        // Sends an in-app remind message to each unsigned person in the grid. Lists that are empty
        // or longer than ten end the press silently, which matches the rule for when the button is
        // shown.
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<OAUnSignInfo> unSignInfoList = unSignAdapter.getData();
                if (unSignInfoList == null || unSignInfoList.size() == 0 || unSignInfoList.size() > 10) {
                    return;
                }
                // Presses closer than five seconds apart are refused. For example, with the last
                // remind at 10000 ms, a press at 14000 ms gives 4000, which is at most 5000, so
                // only a retry toast is shown.
                long curTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                if (curTime - lastRemindTime <= 5000) {
                    Debugger.d(TAG, "last remind time insufficient 5s");
                    ToastUtils.makeText(getActivity(), getString(R.string.oa_please_re_do), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Null entries and the user's own id are skipped. Each remaining id is parsed with
                // Long.parseLong, which throws on a non-numeric id. Each message carries a link
                // card with type 1 and is sent from the user's own peer id.
                for (OAUnSignInfo user : unSignInfoList) {
                    if (user != null && Long.parseLong(user.getUserId()) != IMLoginManager.getInstance().getPeerId()) {
                        ContactUser contactUser = new ContactUser();
                        contactUser.setPeerId(IMLoginManager.getInstance().getPeerId());

                        LinkInfo info = new LinkInfo();
                        info.setTitle(getString(R.string.oa_remind_title));
                        info.setDetail(getString(R.string.oa_remind_detail));
                        info.setUrl("letalk://out_sign");
                        info.setType(1);

                        RemindMessage msg = RemindMessage.buildForSend(JsonParser.toJson(info),
                                contactUser, Long.parseLong(user.getUserId()));
                        IMMessageManager.getInstance().sendRemindMessage(msg);
                        Debugger.d(TAG, "message:" + msg.toString());
                    }
                }
                // The success toast and the new timestamp follow the loop whatever the count sent,
                // including when every entry was skipped.
                ToastUtils.makeText(getActivity(), getString(R.string.oa_remind_success), Toast.LENGTH_SHORT).show();
                lastRemindTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
            }
        });
        unSignRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    unSignPageIndex = 1;
                    reqTeamUnSignList();
                    reqSignAndUnCount();
                } else {
                    unSignRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }


            }
        });

        unSignRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d(TAG, "unSignList loadMore");
                // The loading footer is shown only when the grid already has rows, so an empty
                // grid keeps its empty view instead.
                if (unSignAdapter != null && unSignAdapter.getItemCount() > 0) {
                    unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Loading);
                }
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reqTeamUnSignList();
                } else {
                    unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
                    unSignRefreshLayout.setLoadMore(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Four columns. Every adapter position from itemCount - 1 upward takes all four spans.
        // With 9 items, positions 0 to 7 fill two rows of four and position 8 gets a full-width
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position >= unSignAdapter.getItemCount() - 1) ? 4 : 1;
            }
        });
        unSignRecyclerView.setLayoutManager(layoutManager);
        // The adapter is created once per fragment instance and reused if the view is rebuilt. The
        // lookup above reads it lazily, so it only needs to exist before layout.
        if (unSignAdapter == null) {
            unSignAdapter = new OaUnSignGridAdapter(getActivity());
            unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
        }
        unSignRecyclerView.setAdapter(unSignAdapter);
        unSignRefreshLayout.setLoadMore(true);
    }

    private void initConfirmedView(View view) {
        confirmedRefreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.confirmed_srl_view);
        confirmedRecyclerView = (RecyclerView) view.findViewById(R.id.confirmed_rv_view);
        confirmedEmptyView = (LeTalkEmptyView) view.findViewById(R.id.confirmed_empty_view);
        confirmedRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    confirmedPageIndex = 1;
                    reqTeamConfirmedList();
                } else {
                    confirmedRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        confirmedRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d(TAG, "ConfirmedList loadMore");
                if (confirmedAdapter != null && confirmedAdapter.getItemCount() > 0) {
                    confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Loading);
                }
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reqTeamConfirmedList();
                } else {
                    confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
                    confirmedRefreshLayout.setLoadMore(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        confirmedRecyclerView.setLayoutManager(layoutManager);
        if (confirmedAdapter == null) {
            confirmedAdapter = new OaSignRecordAdapter(getActivity());
            // The adapter mode is the host's stat type. Type 103 on the draft routes the finished
            // reply to this adapter's addComment.
            confirmedAdapter.setMode(((FieldSignInMainActivity)getActivity()).getStatType());
            confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
            confirmedAdapter.setPopupListener(new ResultCallback() {
                @Override
                public void onResult(final int position, final int offset, int offset2, long taskId, long taskPathId, GuideCommentInfo guideInfo) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    pendingComment = new ApproveDetail();
                    pendingComment.setCommentType(103);
                    pendingComment.setOrgId((int)oaUserInfo.getOrgId());
                    pendingComment.setUserId(IMLoginManager.getInstance().getPeerId());
                    pendingComment.setTaskId(taskId);
                    pendingComment.setCommentId(taskPathId);
                    pendingComment.setReplyName(oaUserInfo.getName());
                    if (guideInfo != null) {
                        pendingComment.setReplyName(guideInfo.getUserName());
                        pendingComment.setReplyId(guideInfo.getUserId());
                        pendingComment.setTaskId(guideInfo.getTaskId());
                    }
                    // Same delayed keyboard-aware scroll as the team list, applied to the
                    // RecyclerView: position minus keyboard height minus half the offset.
                    confirmedRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int softHeight = ((FieldSignInMainActivity)getActivity()).getKeyboardHeight();
                            Debugger.d("screenH", "softHeight:" + softHeight);
                            confirmedRecyclerView.smoothScrollBy(position - softHeight - offset/2, 200);
                        }
                    }, 200);
                }
            });
        }


        confirmedRecyclerView.setAdapter(confirmedAdapter);
        confirmedRefreshLayout.setLoadMore(true);
    }

    /**
     * Reads the current organisation user, defaults the selected department, builds the page list
     * and then loads dates and data. GET_OA_USER_SUCCESS calls it again when the user was missing,
     * which rebuilds the adapter and adds another page listener.
     */
    private void initPager() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        if (oaUserInfo != null) {
            selectedDeptId = (int) oaUserInfo.getDptId();
        }

        userType = ((FieldSignInMainActivity)getActivity()).getStatType();
        List<View> views = new ArrayList<>();
        // The team page exists only when the host's stat tab is selected, and it is then page 0.
        // This decides how currentTab maps to pages elsewhere.
        if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
            views.add(teamStatView);
        }
        views.add(myStatView);
        // A new adapter is created on every initPager call, so it always holds the current page
        // list.
        pagerAdapter = new StaDataPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new MyOaPageChangeListener());
        initDates();
    }

    private void initDates() {
        // The SystemConfig calendar is preferred for the current time, and the device clock is
        // used only when it is null. Every month field gets "yyyy-MM" and both day fields get
        // "yyyy-MM-dd" of the same instant.
        Calendar calendar = SystemConfig.getInstance().getCalendar();
        if (calendar != null) {
            monthDate = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
            monthPickerDate = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
            personMonth = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
        } else {
            monthDate = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
            monthPickerDate = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
            personMonth = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
        }

        if (calendar != null) {
            dayDate = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
            dayPickerDate = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
        } else {
            dayDate = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
            dayPickerDate = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        }

        // Writes the dates to the views of whichever layout initViews built. It must run after
        // initViews, because the other mode's text fields are null. It ends by loading data with
        // the new dates.
        if (getActivity() != null && ((FieldSignInMainActivity)getActivity()).getStatType() == 1) {
            dayDateText.setText(dayPickerDate);
            monthDateText.setText(monthPickerDate);
            myDateText.setText(personMonth);
            if (oaUserInfo != null) {
                userMonthText.setText(oaUserInfo.getName());
                userDeptText.setText(oaUserInfo.getDptName());
            }
        } else {
            monthTabText.setText(monthDate);
            teamMonthText.setText(dayDate);
            if (oaUserInfo != null) {
                selectBranchText.setText(oaUserInfo.getDptName());
            }
            updateUserDetailView();

        }
        refreshAllData();
    }

    private void initPunchAdapters() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Each RecyclerView gets its own LinearLayoutManager, since a layout manager cannot be
        // shared between views.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        punchDaysRecycler.setLayoutManager(layoutManager);
        punchDaysAdapter = new PunchAttendanceAdapter(getActivity());
        punchDaysRecycler.setAdapter(punchDaysAdapter);

        LinearLayoutManager lateManager = new LinearLayoutManager(getActivity());
        lateRecycler.setLayoutManager(lateManager);
        lateAdapter = new PunchLateAdapter(getActivity());
        lateRecycler.setAdapter(lateAdapter);
        // Tapping a late, leave-early, absenteeism or missed row opens the supplement menu.
        // Attendance-day and field rows get no click listener.
        lateAdapter.setOnItemClickListener(new PunchLateAdapter.PunchLateItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSupplementDialog();
            }
        });

        LinearLayoutManager leaveEarlyManager = new LinearLayoutManager(getActivity());
        leaveEarlyRecycler.setLayoutManager(leaveEarlyManager);
        leaveEarlyAdapter = new PunchLeaveEarlyAdapter(getActivity());
        leaveEarlyRecycler.setAdapter(leaveEarlyAdapter);
        leaveEarlyAdapter.setOnItemClickListener(new PunchLeaveEarlyAdapter.PunchLeaveEarlyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSupplementDialog();
            }
        });

        LinearLayoutManager absentManager = new LinearLayoutManager(getActivity());
        absenteeismRecycler.setLayoutManager(absentManager);
        absenteeismAdapter = new PunchAbsenteeismAdapter(getActivity());
        absenteeismRecycler.setAdapter(absenteeismAdapter);
        absenteeismAdapter.setOnItemClickListener(new PunchAbsenteeismAdapter.AbsenteeismClickListener() {
            @Override
            public void onItemClick(int position) {
                showSupplementDialog();
            }
        });

        LinearLayoutManager missManager = new LinearLayoutManager(getActivity());
        missRecycler.setLayoutManager(missManager);
        missAdapter = new PunchMissAdapter(getActivity());
        missRecycler.setAdapter(missAdapter);
        missAdapter.setOnItemClickListener(new PunchMissAdapter.PunchMissItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSupplementDialog();
            }
        });

        LinearLayoutManager fieldManager = new LinearLayoutManager(getActivity());
        fieldRecycler.setLayoutManager(fieldManager);
        fieldAdapter = new PunchFieldAdapter(getActivity());
        fieldRecycler.setAdapter(fieldAdapter);

    }

    /**
     * Builds a new bottom menu on each call. Both items show the oa_developing toast and dismiss
     * the dialog without opening anything.
     */
    private void showSupplementDialog() {
        actionDialog = new BottomMenuDialog.Builder(getActivity());
        actionDialog.setTitle(getString(R.string.oa_please_submit));
        actionDialog.addMenuItem(getString(R.string.oa_supplementary_card_application), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(getActivity(), getString(R.string.oa_developing), Toast.LENGTH_SHORT).show();
                actionDialog.setCancelable(true);
                actionDialog.dismiss();
            }
        });
        actionDialog.addMenuItem(getString(R.string.oa_leave_request), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.makeText(getActivity(), getString(R.string.oa_developing), Toast.LENGTH_SHORT).show();
                actionDialog.setCancelable(true);
                actionDialog.dismiss();
            }
        });
        actionDialog.create().show();
    }

    /**
     * The daily department statistics always use the user's own department, not selectedDeptId.
     * The result arrives as QUERY_DAY_DPT_SIGN_INFO_STATISTICS_SUCCESS.
     */
    private void reqDayDptSignInfo() {
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqDayDptSignInfoStatistics mOaUserInfo is null");
            return;
        }
        OaSignRepository.getInstance().queryDayDptSignStatistics(oaUserInfo.getOrgId(), oaUserInfo.getDptId(), dayPickerDate);
    }

    /**
     * Monthly department statistics for monthPickerDate, answered by
     * QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_SUCCESS.
     */
    private void reqMonthDptSignInfo() {
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqMonthDptSignInfoStatistics mOaUserInfo is null");
            return;
        }
        OaSignRepository.getInstance().queryMonthDptSignStatistics(oaUserInfo.getOrgId(), oaUserInfo.getDptId(), monthPickerDate);
    }

    /**
     * Personal monthly statistics for personMonth. Success and failure both reach
     * updatePersonStat, with null on failure.
     */
    private void reqMonthPersonSignInfo() {
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqMonthPersonSignInfoStatistics mOaUserInfo is null");
            return;
        }
        OaSignRepository.getInstance().queryMonthPersonSignStatistics(oaUserInfo.getOrgId(), oaUserInfo.getUserId(), personMonth);
    }


    /**
     * 重置分页并按当前模式重新请求数据
     */
    public void refreshAllData() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // All four paging indices go back to 1 before any request, so every list reloads from its
        // first page. In type 1 only one statistic request goes out, chosen by whether the team
        // page exists. Otherwise the personal list always reloads, and the team lists and counts
        // reload only when the team page exists.
        userPageIndex = 1;
        teamPageIndex = 1;
        unSignPageIndex = 1;
        confirmedPageIndex = 1;
        if (getActivity() != null && ((FieldSignInMainActivity)getActivity()).getStatType() == 1) {
            if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
                reqDayDptSignInfo();
            } else {
                reqMonthPersonSignInfo();
            }
        } else {
            reqUserSignList();

            if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
                reqTeamSignList();
                reqTeamUnSignList();
                reqTeamConfirmedList();
                reqSignAndUnCount();
            }

        }
    }

    private void reqUserSignList() {
        Debugger.d(TAG, "reqGetUserInfoSignList start mCurrentUserPageIndex：" + userPageIndex);
        // The loading view shows only over an empty list; a list that already has rows keeps them
        // visible during the request.
        if ((monthAdapter == null || monthAdapter.getItems().size() == 0)) {
            monthEmptyView.showLoading();
        }

        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqGetUserInfoSignList mOaUserInfo is null");
            // A missing user shows the timeout-style message and an offline device the unavailable
            // message. updateUserListEmpty does this only when the adapter is empty.
            updateUserListEmpty(true, true);
            return;
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d(TAG, "reqGetUserInfoSignList is no netWorkAvailable ");
            updateUserListEmpty(true, false);
            return;
        }
        // Requests 30 rows per page. The handler compares each page's size against this same 30.
        OaSignRepository.getInstance().queryMonthPersonSignInfo(oaUserInfo.getOrgId(), oaUserInfo.getUserId(), monthDate, userPageIndex, 30);
    }

    private void reqTeamSignList() {
        Debugger.d(TAG, "reqGetTeamSignList start mCurrentTeamPageIndex：" + teamPageIndex);
        if ((teamAdapter == null || teamAdapter.getItems().size() == 0)) {
            teamEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqGetTeamSignList mOaUserInfo is null");
            updateTeamEmpty(true, true);
            return;
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d(TAG, "reqGetTeamSignList mOaUserInfo is null");
            updateTeamEmpty(true, false);
            return;
        }
        // The current SystemConfig time is sent with the chosen dayDate, department or person, and
        // the sign type.
        long time = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        OaSignRepository.getInstance().queryTeamSignList(oaUserInfo.getOrgId(), teamPageIndex, 30, teamDeptType, selectedDeptId, dayDate, teamSignType, time);

    }

    private void reqSignAndUnCount() {
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqSignAndUnCount mOaUserInfo is null");
            return;
        }
        // The three tab totals come back as GET_OA_TEAM_SIGN_COUNT. The handler then reads them
        // from the repository rather than from the event.
        OaSignRepository.getInstance().queryTeamSignCountAndNoSignCount((int) oaUserInfo.getOrgId(), teamDeptType, selectedDeptId, dayDate, teamSignType);
    }

    private void reqTeamUnSignList() {
        Debugger.d(TAG, "reqGerTeamUnSignList start mCurrentTeamPageIndex：" + unSignPageIndex);
        if ((unSignAdapter == null || unSignAdapter.getDataSize() == 0)) {
            unSignEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqGerTeamUnSignList mOaUserInfo is null");
            updateUnSignEmpty(true, true);
            return;
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // Offline, the grid footer returns to normal so a loading footer set by load-more does
            // not stay on screen.
            unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
            Debugger.d(TAG, "reqGerTeamUnSignList mOaUserInfo is null");
            updateUnSignEmpty(true, false);
            return;
        }
        // The remind button is hidden before every unsigned request. Only the success handler
        // shows it again, and only for today's date with one to ten people.
        remindButton.setVisibility(View.GONE);
        long time = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        OaSignRepository.getInstance().queryNoSignPeople(oaUserInfo.getOrgId(), unSignPageIndex, 30, teamDeptType, selectedDeptId, dayDate, teamSignType, time);
    }

    private void reqTeamConfirmedList() {
        Debugger.d(TAG, "reqGetTeamConfirmedList start mCurrentTeamPageIndex：" + confirmedPageIndex);
        if ((confirmedAdapter == null || confirmedAdapter.getDataSize() == 0)) {
            confirmedEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d(TAG, "reqGetTeamConfirmedList mOaUserInfo is null");
            updateConfirmedEmpty(true, true);
            return;
        } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d(TAG, "reqGetTeamConfirmedList mOaUserInfo is null");
            updateConfirmedEmpty(true, false);
            return;
        }
        // Sends the host's stat type together with the team selection and paging. The result
        // arrives as QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS.
        OaSignRepository.getInstance().queryPendingApprovalSignPage(oaUserInfo.getOrgId(), oaUserInfo.getDptId(), userType, teamDeptType, selectedDeptId, teamSignType, confirmedPageIndex, 30);
    }

    /**
     * Fills the personal header of the non-type-1 layout. The name is taken from the contact
     * remark first, then the contact's real name, then the stored user detail. It returns early
     * when the stored detail is missing, leaving the name and avatar unchanged.
     */
    public void updateUserDetailView() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        UserDetail detail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        if (detail == null) {
            Debugger.e(TAG, "setUserDetailView detail is null");
            return;
        }
        long peerId = IMLoginManager.getInstance().getPeerId();
        ContactEntity contactEntity = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(peerId);
        if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getRemark())) {
            userNameText.setText(contactEntity.getRemark());
        } else {
            if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getRealName())) {
                userNameText.setText(contactEntity.getRealName());
            } else {
                if (!TextUtils.isEmpty(detail.userName)) {
                    userNameText.setText(detail.userName);
                }
            }
        }

        // When there is a contact avatar, its URL is resized to the dp_px_36 dimension converted
        // by DensityUtils. Otherwise a default image chosen through UserNameUtils from the contact
        // is shown.
        if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getAvatar())) {
            FrescoUtils.setAvatarImage(getActivity(), headImage, ChatUiHelper.getResizedAvatarUrl(DensityUtils.convertSize(getActivity(), getResources().getDimension(R.dimen.dp_px_36)), contactEntity.getAvatar()), contactEntity.getSex());
        } else {
            headImage.setImageResource(UserNameUtils.getSexAvatarRes(contactEntity));
        }
    }

    /**
     * Clears the list and shows the empty view at once, but only when the index is 1. A new filter
     * or date therefore never briefly shows the old rows while page 1 loads.
     */
    private void resetTeamSignPage() {
        if (teamPageIndex == 1) {
            teamAdapter.clearItems();
            teamRefreshLayout.setVisibility(View.GONE);
            teamEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void resetUnSignPage() {
        if (unSignPageIndex == 1) {
            unSignAdapter.clearData();
            unSignEmptyView.setVisibility(View.VISIBLE);
            unSignRefreshLayout.setVisibility(View.GONE);
        }
    }

    private void resetConfirmedPage() {
        if (confirmedPageIndex == 1) {
            confirmedAdapter.clearItems();
            confirmedEmptyView.setVisibility(View.VISIBLE);
            confirmedRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Positions 0, 1 and 2 match the signed, unsigned and to-be-confirmed tabs. The radio state,
     * panel visibility and cursor are set together so they always agree. Only the unsigned tab
     * asks the host to update its remind control.
     */
    private void selectTab(int position) {
        if (position == 0) {
            signRadio.setChecked(true);
            noSignRadio.setChecked(false);
            noConfirmedRadio.setChecked(false);

            teamSignLayout.setVisibility(View.VISIBLE);
            teamNoSignLayout.setVisibility(View.GONE);
            teamConfirmLayout.setVisibility(View.GONE);

            firstCursor.setVisibility(View.VISIBLE);
            secondCursor.setVisibility(View.GONE);
            thirdCursor.setVisibility(View.GONE);
        } else if (position == 1) {
            signRadio.setChecked(false);
            noSignRadio.setChecked(true);
            noConfirmedRadio.setChecked(false);

            teamSignLayout.setVisibility(View.GONE);
            teamNoSignLayout.setVisibility(View.VISIBLE);
            teamConfirmLayout.setVisibility(View.GONE);

            firstCursor.setVisibility(View.GONE);
            secondCursor.setVisibility(View.VISIBLE);
            thirdCursor.setVisibility(View.GONE);

            updateMainTab();
        } else if (position == 2) {
            signRadio.setChecked(false);
            noSignRadio.setChecked(false);
            noConfirmedRadio.setChecked(true);

            teamSignLayout.setVisibility(View.GONE);
            teamNoSignLayout.setVisibility(View.GONE);
            teamConfirmLayout.setVisibility(View.VISIBLE);

            firstCursor.setVisibility(View.GONE);
            secondCursor.setVisibility(View.GONE);
            thirdCursor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Position 0 shows the real-time panel and 1 the month panel. It uses the same cursor fields
     * as selectTab, which the type 1 layout assigns.
     */
    private void selectMonthTab(int position) {
        if (position == 0) {
            realTimeRadio.setChecked(true);
            monthRadio.setChecked(false);

            realTimeLayout.setVisibility(View.VISIBLE);
            monthStatLayout.setVisibility(View.GONE);

            firstCursor.setVisibility(View.VISIBLE);
            secondCursor.setVisibility(View.GONE);
        } else if (position == 1) {
            realTimeRadio.setChecked(false);
            monthRadio.setChecked(true);

            realTimeLayout.setVisibility(View.GONE);
            monthStatLayout.setVisibility(View.VISIBLE);
            firstCursor.setVisibility(View.GONE);
            secondCursor.setVisibility(View.VISIBLE);
        }
    }

    private void updateMainTab() {
        // The host is not touched once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        // The host is told to update its remind control only when currentTab is 0 (the team
        // page), the unsigned tab is checked and the remind button is visible.
        if (currentTab == 0 && noSignRadio != null && noSignRadio.isChecked()
                && getActivity() != null && !getActivity().isFinishing() && remindButton.getVisibility() == View.VISIBLE) {
            ((FieldSignInMainActivity)getActivity()).updateRemindVisibility();
        }
    }

    public class MyOaPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (!OaStatFragment.this.isAdded()) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            currentTab = position;
            if (getActivity() instanceof FieldSignInMainActivity) {
                // The host gets the tab style for position 1, the personal page when two pages
                // exist. In type 1 the personal statistics are refetched each time that page is
                // shown.
                if (position == 1) {
                    ((FieldSignInMainActivity)getActivity()).updateTabStyles(true, false);
                    if (((FieldSignInMainActivity)getActivity()).getStatType() == 1) {
                        reqMonthPersonSignInfo();
                    }
                } else {
                    ((FieldSignInMainActivity)getActivity()).updateTabStyles(false, true);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Serves the fixed list of pre-inflated pages. instantiateItem returns each view itself, so
     * isViewFromObject is a plain identity test.
     */
    public class StaDataPagerAdapter extends PagerAdapter {

        List<View> pages;
        StaDataPagerAdapter(List<View> pageList) {
            pages = pageList;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager drop and re-add every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored at that position in the list rather than the passed object;
            // both are the same view here.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

    }

    /**
     * Shows one date picker seeded with toCalendar. The boolean flags choose its columns, and
     * strFormat decides which statistic or list receives the chosen date. Any picker already open
     * is dismissed first.
     */
    private void showDatePicker(TextView text, boolean[] pickerType, Calendar toCalendar, final String strFormat) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (datePickerDialog != null) {datePickerDialog.dismiss();}
        this.datePickerDialog = ChatUiHelper.showDateTimePicker(getActivity(), toCalendar, pickerType, new DatePickListener() {
            @Override
            public void onConfirmClick(View view) {
                datePickerDialog.returnData();
                datePickerDialog.dismiss();
            }

            @Override
            public void onCancelClick(View view) {
                datePickerDialog.dismiss();
            }

            @Override
            public void onDateSelected(Date date) {
                // The formatted date always goes into the chip that opened the picker, before any
                // request is made.
                if (date != null) {
                    String strDate = DateHelper.formatDate(date, strFormat);
                    text.setText(strDate);

                    if (getActivity() != null && ((FieldSignInMainActivity)getActivity()).getStatType() == 1) {
                        // The format string tells which picker fired: "yyyy-MM" comes from a month
                        // picker and "yyyy-MM-dd" from a day picker. For stat type 1, a month pick
                        // goes to the personal month when page 1 is shown or only the personal page
                        // exists, and to the department month on page 0 of two.
                        if (strFormat.equals("yyyy-MM")) {
                            if (currentTab == 1 || !((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
                                personMonth = strDate;
                                reqMonthPersonSignInfo();
                            } else if (currentTab == 0) {
                                monthPickerDate = strDate;
                                reqMonthDptSignInfo();
                            }
                        } else if (strFormat.equals("yyyy-MM-dd")) {
                            dayPickerDate = strDate;
                            reqDayDptSignInfo();
                        }
                    } else {
                        // In the non-type-1 mode, page 1 of two is the personal list and page 0
                        // the team lists. With only the personal page, every pick reloads the
                        // personal list.
                        if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
                            if (currentTab == 1) {
                                // user sign list
                                userPageIndex = 1;
                                monthDate = strDate;
                                reqUserSignList();
                            } else {
                                // team sign list
                                teamPageIndex = 1;
                                unSignPageIndex = 1;
                                confirmedPageIndex = 1;
                                dayDate = strDate;
                                // The team lists are cleared and their indices reset before the
                                // four requests, so rows from the previous day never mix with the
                                // new day.
                                resetTeamSignPage();
                                resetUnSignPage();
                                resetConfirmedPage();
                                reqTeamSignList();
                                reqTeamUnSignList();
                                reqTeamConfirmedList();
                                reqSignAndUnCount();
                            }
                        } else {
                            userPageIndex = 1;
                            monthDate = strDate;
                            reqUserSignList();
                        }


                    }


                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request code 1 and result code 2 with data. A person's string id goes
        // through Integer.parseInt, which throws on a non-numeric value. A DepartInfo compares its
        // id with oaUserInfo, which must be non-null at that point.
        if (requestCode == 1 && resultCode == 2 && data != null) {
            Bundle bundle = data.getBundleExtra("KEY_SELECT_DPT_OR_USER_BUNDLE");
            String name = null;
            if (bundle != null) {
                Parcelable ret = bundle.getParcelable("KEY_SELECT_DPT_OR_USER");
                if (ret instanceof OAUnSignInfo) {
                    teamDeptType = 2;
                    teamSignType = 1;
                    selectedDeptId = Integer.parseInt(((OAUnSignInfo) ret).getUserId());
                    name = ((OAUnSignInfo) ret).getName();
                } else if (ret instanceof DepartInfo) {
                    teamDeptType = 1;
                    teamSignType = 1;
                    selectedDeptId = ((DepartInfo) ret).getDptId();
                    if (selectedDeptId == oaUserInfo.getDptId()) {
                        teamSignType = 1;
                    }
                    name = ((DepartInfo) ret).getName();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                selectBranchText.setText(name);
            }
            // Whichever item was chosen, even none, the three team lists reload from page 1 and
            // the counts refresh.
            teamPageIndex = 1;
            unSignPageIndex = 1;
            confirmedPageIndex = 1;
            resetTeamSignPage();
            resetUnSignPage();
            resetConfirmedPage();
            reqTeamSignList();
            reqTeamUnSignList();
            reqTeamConfirmedList();
            reqSignAndUnCount();
        }
        Debugger.d(TAG, "requestCode:" + requestCode + ";resultCode:" + resultCode);
    }

    /**
     * A friend-info update may change the user's own remark, name or avatar, so the personal
     * header is redrawn.
     */
    public void onEventMainThread(final FriendEvent event) {
        switch (event.action) {
            case FRIEND_INFO_OK:
                updateUserDetailView();
                break;
            default:
                break;
        }
    }

    /**
     * Handles list and user results posted by the repository. The handlers touch the non-type-1
     * views directly, so these statuses are expected only in that mode.
     */
    public void onEventMainThread(final OaUserEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getStatus()) {
            case GET_SIGN_LIST_BY_USER_FAIL:
                monthRefreshLayout.setRefreshing(false);
                updateUserListEmpty(true, true);
                break;
            case GET_SIGN_LIST_BY_TEAM:
                teamEmptyView.hideLoading();
                teamRefreshLayout.setRefreshing(false);

                OASignListResponse teamResInfo = event.getSignList();
                if (teamResInfo != null) {
                    // The page index comes from the response rather than from the request, and
                    // page 1 replaces the adapter's rows instead of adding to them.
                    teamPageIndex = teamResInfo.getCurPage();
                    if (teamPageIndex == 1) {
                        teamAdapter.clearItems();
                    }
                    teamTotalPages = teamResInfo.getTotalPage();
                    List<SignInDetail> ret = teamResInfo.dataList;
                    teamAdapter.addItems(ret);
                    Debugger.d(TAG, "reqGetTeamSignList start list size：" + (ret == null ? "-1" : ret.size()) + ";mTeamStatisAllTotalPageSize:" + userTotalPages);

                    // More pages are assumed when the page has rows and is either page 1 or below
                    // the total. For example, page 1 of 3 with 30 rows moves the index to 2. Page
                    // 3 of 3 does not advance; it shows an empty end footer and the index stays 3.
                    if (ret != null && ret.size() != 0 && (teamPageIndex == 1 || teamPageIndex < teamTotalPages)) {
                        Debugger.d(TAG, "reqGetTeamSignList mCurrentTeamPageIndex：" + teamPageIndex);
                        teamPageIndex++;
                        teamFooterProgress.setVisibility(View.GONE);
                        teamFooterView.setVisibility(View.GONE);
                        if (ret.size() < 30) {
                            teamRefreshLayout.setLoadMore(true);
                        } else {
                            teamRefreshLayout.setLoadMore(false);
                        }

                    } else {
                        teamFooterProgress.setVisibility(View.GONE);
                        teamFooterText.setText("");
                        teamFooterView.setVisibility(View.VISIBLE);
                        teamRefreshLayout.setLoadMore(true);
                    }
                }
                updateTeamEmpty(false, false);
                break;
            case GET_SIGN_LIST_BY_TEAM_FAIL:
                teamRefreshLayout.setRefreshing(false);
                updateTeamEmpty(true, true);
                break;
            case GET_OA_TEAM_SIGN_COUNT:
                // The event itself carries no counts. The tab labels show 0 for each count when
                // the repository holds no response.
                SignCountResponse countInfo = OaSignRepository.getInstance().getTeamSignCount();
                int errorCount = 0;
                int noSignCount = 0;
                int toBeConfirmedCount = 0;
                if (countInfo != null) {
                    errorCount = countInfo.getSignCount();
                    noSignCount = countInfo.getUnSignCount();
                    toBeConfirmedCount = countInfo.getPendingApprovalCount();
                }
                signRadio.setText(String.format(getString(R.string.oa_sign), String.valueOf(errorCount)));
                noSignRadio.setText(String.format(getString(R.string.oa_un_sign), String.valueOf(noSignCount)));
                noConfirmedRadio.setText(String.format(getString(R.string.oa_no_confirmed), String.valueOf(toBeConfirmedCount)));
                break;
            case GET_UN_SIGN_LIST_SUCCESS:
                unSignRefreshLayout.setRefreshing(false);
                UnSignInfoListResponse unSignInfoListResponse = event.getUnSignList();
                if (unSignInfoListResponse != null) {
                    unSignPageIndex = unSignInfoListResponse.getCurPage();
                    Debugger.d(TAG, "unSignList mCurrentTeamUnSignPageIndex:" + unSignPageIndex );
                    if (unSignPageIndex == 1) {
                        unSignAdapter.clearData();
                    }

                    List<OAUnSignInfo> lists = unSignInfoListResponse.unSignInfos;
                    // Same paging rule as the team list. The footer state moves to TheEnd once a
                    // page is empty or the last page is reached.
                    if (lists != null && lists.size() != 0 && (unSignPageIndex == 1 || unSignPageIndex < unSignInfoListResponse.getTotalPage())) {
                        unSignPageIndex++;
                        unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
                    } else {
                        unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.TheEnd);
                        unSignRefreshLayout.setLoadMore(true);
                    }

                    if (lists != null && lists.size() > 0) {
                        unSignAdapter.appendData(lists);
                        if (lists.size() < 30) {
                            unSignRefreshLayout.setLoadMore(true);
                        } else {
                            unSignRefreshLayout.setLoadMore(false);
                        }
                    }
                    Debugger.d(TAG, "unSignList lists:" + unSignAdapter.getItemCount());
                    updateUnSignEmpty(false, false);

                    // The button appears only for one to ten unsigned people on today's date. The
                    // break skips the hide below, and every other case hides the button.
                    if (unSignAdapter.getDataSize() <= 10 && unSignAdapter.getDataSize() != 0) {
                        if(isToday(dayDate)) {
                            remindButton.setVisibility(View.VISIBLE);
                            updateMainTab();
                            break;
                        }
                    }
                    remindButton.setVisibility(View.GONE);
                }

                break;
            case GET_UN_SIGN_LIST_FAIL:
                String errorMsg = event.getRemark();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.network_timeout);
                }
                ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                unSignRefreshLayout.setRefreshing(false);
                // A server remark is shown as a toast. It also means the grid shows the no-data
                // image; without a remark the grid shows the timeout image instead.
                updateUnSignEmpty(TextUtils.isEmpty(event.getRemark()), true);
                break;
            case GET_OA_USER_SUCCESS:
                // Only reruns initPager when the fragment started without a user, so a later
                // success does not rebuild the pager again.
                if (oaUserInfo == null) {
                    Debugger.d(TAG, "reset init view");
                    initPager();
                }
                break;
            default:
                break;
        }
    }

    /**
     * SEND_COMMENT submits the typed text on the pending draft. SEND_COMMENT_SUCCESS adds the
     * saved reply to the list that asked for it. SEND_COMMENT_FAIL shows the server text or a
     * default failure message.
     */
    public void onEventMainThread(final CommentEvent event) {
        if (getActivity() == null || getActivity().isFinishing() || event == null) {
            return;
        }
        switch (event.getStatus()) {
            case SEND_COMMENT:
                if (pendingComment != null) {
                    String content = event.getExtra();
                    // Empty text is not submitted, and the draft is kept for the next send.
                    if (!TextUtils.isEmpty(content)) {
                        pendingComment.setContent(content);
                        OaSignRepository.getInstance().submitComment(pendingComment, pendingComment.getCommentType());
                    }
                }
                break;
            case SEND_COMMENT_SUCCESS:
                int position = event.getPosition();
                // Positions 100, 101 and 103 are the comment types this fragment sets on its
                // drafts. Success events for any other position are ignored.
                if (position != 100 && position != 101 && position != 103) {
                    return;
                }
                ((FieldSignInMainActivity)getActivity()).clearCommentDraft();
                int commentCount = event.getCount();
                long commentId = event.getCommentId();
                // The server's count and comment id, plus the current SystemConfig time, are
                // copied onto the draft before it becomes a display row. The type then picks the
                // adapter that gets the row.
                pendingComment.setCommentCount(commentCount);
                pendingComment.setCommentId(commentId);
                long time = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                pendingComment.setCreateTime(time);
                GuideCommentInfo info = new GuideCommentInfo();
                info.initFrom(pendingComment, 1);
                if (pendingComment.getCommentType() == 100) {
                    monthAdapter.addComment(info);
                } else if (pendingComment.getCommentType() == 101) {
                    teamAdapter.addReply(info);
                } else if (pendingComment.getCommentType() == 103) {
                    confirmedAdapter.addComment(info);
                }
                Debugger.d(TAG, "GuideCommentInfo info:" + info.toString());
                break;
            case SEND_COMMENT_FAIL:
                String content = event.getContent();
                if (TextUtils.isEmpty(content)) {
                    content = getString(R.string.oa_comment_fail);
                }
                ToastUtils.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
     * Handles statistic and confirmation results. A failed personal statistics call resets the
     * punch summaries to zero through updatePersonStat(null).
     */
    public void onEventMainThread(final OaReportEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getStatus()) {
            case QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_SUCCESS:
                MonthPersonSignStatResponse tmpResponse = event.getMonthPersonStats();
                updatePersonStat(tmpResponse);
                break;
            case QUERY_DAY_DPT_SIGN_INFO_STATISTICS_SUCCESS:
                DayDptSignInfoStatisticResponse dayResponse = event.getStatistics();
                updateDayStat(dayResponse);
                break;
            case QUERY_MONTH_DPT_SIGN_INFO_STATISTICS_SUCCESS:
                MonthDptSignResponse monthResponse = event.getMonthDepartmentStats();
                updateMonthStat(monthResponse);
                break;
            case QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS:
                FieldConfirmationListResponse confirmationListResponse = event.getFieldConfirmationList();
                confirmedRefreshLayout.setRefreshing(false);
                if (confirmationListResponse != null) {
                    // Same page-from-response rule as the other lists: page 1 clears the
                    // confirmation adapter first.
                    confirmedPageIndex = confirmationListResponse.getCurPage();
                    Debugger.d(TAG, "ConfirmedList mCurrentTeamConfirmedPageIndex:" + confirmedPageIndex );
                    if (confirmedPageIndex == 1) {
                        confirmedAdapter.clearItems();
                    }

                    List<SignRecordInfo> lists = confirmationListResponse.getItems();
                    if (lists != null && lists.size() != 0 && (confirmedPageIndex == 1 || confirmedPageIndex < confirmationListResponse.getTotalPage())) {
                        confirmedPageIndex++;
                        confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
                    } else {
                        confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.TheEnd);
                        confirmedRefreshLayout.setLoadMore(true);

                    }

                    if (lists != null && lists.size() > 0) {
                        // Raw records are grouped by day in the repository before being appended.
                        // The size checks still use the raw record count, not the grouped item
                        // count.
                        List<Object> items = OaSignRepository.getInstance().groupSignListByDay(lists);
                        confirmedAdapter.appendItems(items);
                        if (lists.size() < 30) {
                            confirmedRefreshLayout.setLoadMore(true);
                        } else {
                            confirmedRefreshLayout.setLoadMore(false);
                        }
                    } else if (confirmedPageIndex == 1) {
                        // Only an empty first page clears the list; an empty later page keeps the
                        // rows appended from earlier pages.
                        confirmedAdapter.clearItems();
                    }
                    Debugger.d(TAG, "ConfirmedList lists:" + confirmedAdapter.getItemCount());
                    updateConfirmedEmpty(false, false);
                }
                break;
            case QUERY_MONTH_PERSON_SIGN_INFO_SUCCESS:
                monthEmptyView.hideLoading();
                monthRefreshLayout.setRefreshing(false);
                DayPersonSignResponse responseInfo = event.getPersonSignList();
                if (responseInfo != null) {
                    userPageIndex = responseInfo.getCurPage();
                    if (userPageIndex == 1) {
                        monthAdapter.clearItems();
                    }
                    userTotalPages = responseInfo.getTotalPage();
                    // The month count shows the number of records in this response page, not a
                    // total across pages.
                    signCountOfMonth.setText(String.format(getString(R.string.oa_sign_count_month), String.valueOf(responseInfo.getDataList().size())));
                    List<Object> items = OaSignRepository.getInstance().groupBySignDay(responseInfo.getDataList());

                    // Rows are editable only when the team page exists. The owner id passed in is
                    // the organisation id.
                    monthAdapter.setEditable(((FieldSignInMainActivity)getActivity()).isStatTabSelected());
                    monthAdapter.setUserId(oaUserInfo.getOrgId());
                    monthAdapter.setApplyEnabled(true);

                    monthAdapter.addItems(items);
                    // Unlike the confirmation list, the paging check here counts the grouped items
                    // returned by groupBySignDay, not the raw records.
                    if (items != null && items.size() != 0 && (userPageIndex == 1 || userPageIndex < userTotalPages)) {
                        Debugger.d(TAG, "reqGetUserInfoSignList mCurrentUserPageIndex：" + userPageIndex);
                        userPageIndex++;
                        monthFooterProgress.setVisibility(View.GONE);
                        monthFooterView.setVisibility(View.GONE);
                        if (items.size() < 30) {
                            monthRefreshLayout.setLoadMore(true);
                        } else {
                            monthRefreshLayout.setLoadMore(false);
                        }

                    } else {
                        monthFooterProgress.setVisibility(View.GONE);
                        monthFooterText.setText("");
                        monthFooterView.setVisibility(View.VISIBLE);
                        monthRefreshLayout.setLoadMore(true);
                    }
                }
                updateUserListEmpty(false, false);
                break;
            case APPROVAL_SIGN_SUCCESS:
                // After an approval, stat type 2 also reloads the personal list. Every mode
                // refreshes the counts and reloads the confirmation list from page 1.
                if (getActivity() != null && ((FieldSignInMainActivity)getActivity()).getStatType() == 2) {
                    monthRefreshLayout.setRefreshing(false);
                    userPageIndex = 1;
                    reqUserSignList();
                }
                reqSignAndUnCount();
                confirmedRefreshLayout.setRefreshing(false);
                confirmedPageIndex = 1;
                reqTeamConfirmedList();
                break;
            case QUERY_MONTH_PERSON_SIGN_INFO_STATISTICS_FAIL:
                updatePersonStat(null);
                break;
            default:
                break;
        }
    }

    /**
     * A null response zeroes the arc and every counter and clears the stored lists. Otherwise each
     * counter shows the size of its list, or 0 for a null list.
     */
    private void updateDayStat(DayDptSignInfoStatisticResponse response) {
        if (response == null) {
            allList = null;
            lateList = null;
            leaveEarlyList = null;
            absenteeismList = null;
            outWorkList = null;
            missingList = null;
            normalList = null;
            punchProgressBar.setPunchCount("0");
            punchProgressBar.setGroupCount("/" + 0);
            punchProgressBar.setCurrentValues(0.0001f);
            dayLateText.setText("0");
            dayLeaveEarlyText.setText("0");
            dayAbsenteeismText.setText("0");
            dayMissText.setText("0");
            dayFieldText.setText("0");
            fieldConfirmationCountText.setText(String.format(getString(R.string.oa_field_confirmation_count), 0));
        } else {
            allList = response.getAllList();
            lateList = response.getLateList();
            leaveEarlyList = response.getLeaveEarlyList();
            absenteeismList = response.getAbsenteeismList();
            outWorkList = response.getOutWorkList();
            missingList = response.getMissingList();
            normalList = response.getNormalList();
            punchProgressBar.setPunchCount(allList != null ? String.valueOf(allList.size()) : "0");
            punchProgressBar.setGroupCount("/" + response.getDptUserCount());
            if (allList != null && allList.size() != 0) {
                // The arc value is the punched share as a percentage. For example, 12 punched of
                // 48 members gives 12/48 × 100 = 25. The float cast keeps the division from
                // rounding down to 0. With no punches the arc gets 0.0001 instead of 0.
                punchProgressBar.setCurrentValues(allList.size()/(float)response.getDptUserCount() * 100);
            } else {
                punchProgressBar.setCurrentValues(0.0001f);
            }
            dayLateText.setText(lateList != null ? String.valueOf(lateList.size()) : "0");
            dayLeaveEarlyText.setText(leaveEarlyList != null ? String.valueOf(leaveEarlyList.size()) : "0");
            dayAbsenteeismText.setText(absenteeismList != null ? String.valueOf(absenteeismList.size()) : "0");
            dayMissText.setText(missingList != null ? String.valueOf(missingList.size()) : "0");
            dayFieldText.setText(outWorkList != null ? String.valueOf(outWorkList.size()) : "0");
            // 待确认外勤人数
            fieldConfirmationCountText.setText(String.format(getString(R.string.oa_field_confirmation_count), response.getPendingApprovalCount()));
        }

    }

    /**
     * A null response only zeroes the texts, so the counter click handlers still open the previous
     * month's lists.
     */
    private void updateMonthStat(MonthDptSignResponse response) {
        if (response == null) {
            monthLateText.setText("0");
            monthLeaveEarlyText.setText("0");
            monthAbsenteeismText.setText("0");
            monthMissText.setText("0");
            monthFieldText.setText("0");
        } else {
            monthLateList = response.getLateList();
            monthLeaveEarlyList = response.getLeaveEarlyList();
            monthAbsenteeismList = response.getAbsenteeismList();
            monthMissList = response.getMissingList();
            monthFieldList = response.getOutWorkList();
            monthLateText.setText(monthLateList != null ? String.valueOf(monthLateList.size()) : "0");
            monthLeaveEarlyText.setText(monthLeaveEarlyList != null ? String.valueOf(monthLeaveEarlyList.size()) : "0");
            monthAbsenteeismText.setText(monthAbsenteeismList != null ? String.valueOf(monthAbsenteeismList.size()) : "0");
            monthMissText.setText(monthMissList != null ? String.valueOf(monthMissList.size()) : "0");
            monthFieldText.setText(monthFieldList != null ? String.valueOf(monthFieldList.size()) : "0");
        }
    }

    /**
     * A successful response fills the six personal lists. A null response clears them, so both
     * summaries and expanded lists show nothing. The summaries are redrawn either way, with the
     * duty days or 0.
     */
    private void updatePersonStat(MonthPersonSignStatResponse response) {
        if (response != null) {
            personPunchList = response.getWorkList();
            personLateList = response.getLateList();
            personLeaveEarlyList = response.getLeaveEarlyList();
            personAbsenteeismList = response.getAbsenteeismList();
            personMissList = response.getMissingList();
            personFieldList = response.getOutWorkList();
            updatePunchStat(response.getDutyDays());
        } else {
            personPunchList = null;
            personLateList = null;
            personLeaveEarlyList = null;
            personAbsenteeismList = null;
            personMissList = null;
            personFieldList = null;
            updatePunchStat(0L);
        }

    }

    /**
     * The month parameter is the duty-day count shown beside the attendance total. Work days are
     * added as doubles, so 1.0, 0.5 and 1.0 show as "2.5". Late and leave-early show a count and
     * summed minutes; for example, late entries of 5, 10 and 12 minutes give 3 and 27.
     */
    private void updatePunchStat(long month) {
        double minuteAttendance = 0.0d;
        if (personPunchList != null) {
            for (int i = 0; i < personPunchList.size(); i++) {
                minuteAttendance += personPunchList.get(i).getWorkDay();
            }
        }
        punchDaysText.setText(String.format(getString(R.string.oa_punch_days_days), String.valueOf(minuteAttendance), month));

        int totalLateMinutes = 0;
        int totalLateCount = 0;
        if (personLateList != null && personLateList.size() > 0) {
            totalLateCount = personLateList.size();
            for (int i = 0; i < personLateList.size(); i++) {
                totalLateMinutes += personLateList.get(i).getLateMinute();
            }
        }
        lateDaysText.setText(String.format(getString(R.string.oa_punch_days_minutes), totalLateCount, totalLateMinutes));

        int totalLEminutes = 0;
        int totalLECount = 0;
        if (personLeaveEarlyList == null) {
            totalLECount = 0;
        } else {
            totalLECount = personLeaveEarlyList.size();
            for (int i = 0; i < personLeaveEarlyList.size(); i++) {
                totalLEminutes += personLeaveEarlyList.get(i).getLeaveEarlyMinute();
            }
        }
        leaveEarlyDaysText.setText(String.format(getString(R.string.oa_punch_days_minutes), totalLECount, totalLEminutes));

        // Absenteeism is shown with the day-based string and missed and field punches with the
        // count-based string. An empty or null list shows 0.
        if (personAbsenteeismList != null && personAbsenteeismList.size() > 0) {
            absenteeismDaysText.setText(String.format(getString(R.string.oa_punch_days), personAbsenteeismList.size()));
        } else {
            absenteeismDaysText.setText(String.format(getString(R.string.oa_punch_days), 0));
        }
        if (personMissList != null && personMissList.size() > 0) {
            missDaysText.setText(String.format(getString(R.string.oa_punch_count), personMissList.size()));
        } else {
            missDaysText.setText(String.format(getString(R.string.oa_punch_count), 0));
        }
        if (personFieldList != null && personFieldList.size() > 0) {
            fieldDaysText.setText(String.format(getString(R.string.oa_punch_count), personFieldList.size()));
        } else {
            fieldDaysText.setText(String.format(getString(R.string.oa_punch_count), 0));
        }
    }

    /**
     * Only a visible recycler is refilled. Each header click calls this after changing visibility,
     * so an expanded list shows the data from the latest statistics response.
     */
    private void updatePunchLists() {
        if (punchDaysAdapter != null && punchDaysRecycler.isShown()) {
            punchDaysAdapter.setItems(personPunchList);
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
            missAdapter.setItems(personMissList);
        }
        if (fieldAdapter != null && fieldRecycler.isShown()) {
            fieldAdapter.setItems(personFieldList);
        }
    }

    /**
     * Compares the given day with today's SystemConfig date in the same "yyyy-MM-dd" format. A
     * null date counts as not today.
     */
    private boolean isToday(String date) {
        String todayDate = DateHelper.formatTimestamp(SystemConfig.getInstance().getCalendar().getTimeInMillis(), "yyyy-MM-dd");
        if (todayDate == null || date == null) {
            return false;
        }
        return todayDate.equals(date);
    }

    /**
     * Shared rule of the four empty-state helpers: they act only when the adapter has no rows,
     * otherwise the list is shown. isEmpty false shows the no-data image. isEmpty true shows the
     * timeout message when isException is set and the network-unavailable message when it is not.
     */
    private void updateUserListEmpty(boolean isEmpty, boolean isException) {
        if ((monthAdapter == null || monthAdapter.getItems().size() == 0)) {
            monthEmptyView.setVisibility(View.VISIBLE);
            monthRefreshLayout.setVisibility(View.GONE);
            if (!isEmpty) {
                monthEmptyView.showEmptyRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                if (isException) {
                    monthEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    monthEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            }
        } else {
            monthEmptyView.setVisibility(View.GONE);
            monthRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTeamEmpty(boolean isEmpty, boolean isException) {
        if ((teamAdapter == null || teamAdapter.getCount() == 0)) {
            teamEmptyView.setVisibility(View.VISIBLE);
            teamRefreshLayout.setVisibility(View.GONE);
            if (!isEmpty) {
                teamEmptyView.showEmptyRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                if (isException) {
                    teamEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    teamEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            }
        } else {
            teamEmptyView.setVisibility(View.GONE);
            teamRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateUnSignEmpty(boolean isEmpty, boolean isException) {
        // An empty grid also hides the remind button, since there is nobody to remind.
        if (unSignAdapter == null || unSignAdapter.getDataSize() == 0) {
            remindButton.setVisibility(View.GONE);
            unEmptyVisible(true);
            if (!isEmpty) {
                unSignEmptyView.showEmptyRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                if (isException) {
                    unSignEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    unSignEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            }
        } else {
            unEmptyVisible(false);
        }
    }

    /**
     * Shows the empty view or the list, never both.
     */
    private void unEmptyVisible(boolean isVisible) {
        if (isVisible) {
            unSignEmptyView.setVisibility(View.VISIBLE);
            unSignRefreshLayout.setVisibility(View.GONE);
        } else {
            unSignEmptyView.setVisibility(View.GONE);
            unSignRefreshLayout.setVisibility(View.VISIBLE);

        }
    }

    private void updateConfirmedEmpty(boolean isEmpty, boolean isException) {
        if ((confirmedAdapter == null || confirmedAdapter.getDataSize() == 0)) {
            confirmedEmptyView.setVisibility(View.VISIBLE);
            confirmedRefreshLayout.setVisibility(View.GONE);
            if (!isEmpty) {
                confirmedEmptyView.showEmptyRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                if (isException) {
                    confirmedEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    confirmedEmptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            }
        } else {
            confirmedEmptyView.setVisibility(View.GONE);
            confirmedRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
