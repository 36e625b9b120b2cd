/*
 * Shows one member's attendance in an organization: a calendar whose selection drives that day's
 * sign records and that month's abnormal-day marks, plus a comment box for replying to records.
 * Arguments read in onCreate seed currentMonth and currentDate, which loadMonthStatistics and
 * loadSignDetail pass to OaSignRepository. Results arrive later as OaReportEvent and CommentEvent
 * on the EventBus and are written into the adapter and calendar. onViewCreated must run initViews,
 * initDetailViews (which creates the adapter), initLayoutListener and loadInitialData in that
 * order. A global layout listener tracks the soft keyboard height, which both hides the comment
 * box and sizes the scroll made when a comment box opens.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.view.TimePickerView;
import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.calendarview.CalendarScheme;
import com.fenvilin.letalk.calendarview.CalendarView;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.ApproveDetail;
import com.fenvilin.letalk.http.entity.oa.AttendanceInfo;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignInfoResponse;
import com.fenvilin.letalk.http.rsp.attendance.MonthPersonSignAbnormalResponse;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.adapter.AttendanceDetailAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.CustomEditView;
import com.fenvilin.letalk.ui.widget.RecyclerScrollView;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.ui.widget.recymanager.FullyLinearLayoutManager;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.SparseStringCache;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.kpswitch.util.KeyboardUtil;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the calendar callbacks, only onCalendarSelect does any work; onYearChanged and
 * onCalendarOutOfRange have empty bodies.
 */
public class AttendanceUserDetailFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    private static final String TAG = "AttendanceUserDetailFragment";
    private Context context;
    private TextView deptNameText;
    private TextView nameText;
    //设置日期按钮
    private TextView chooseDateText;
    private LinearLayout chooseDateLayout;
    private CalendarView calendarView;
    private SimpleDraweeView avatarView;// 头像
    private RecyclerView signRecyclerView;// 签到记录列表
    private RecyclerScrollView scrollView;
    /**
     * Starts false and is flipped only by the expand button; the today button and the date picker
     * expand the calendar only for the duration of a jump and then restore this state.
     */
    private boolean calendarExpanded;;//日历展开状态
    private LeTalkEmptyView emptyView;//没数据页面

    private ImageView expandIcon; //伸缩日历 按钮

    /**
     * Day-of-month numbers from the month query; refreshAbnormalMarks pairs them with curYear and
     * curMonth.
     */
    private List<Integer> abnormalDays; //异常日期数据

    private long orgId; //组织 Id
    private String userName;
    private String deptName;
    private long userId; // 当前签到记录的用户Id,用于判断是否是自己的签到记录
    /**
     * Normally a "yyyy-MM" string; it is sent to the month query and parsed to seed the year-month
     * picker.
     */
    private String currentMonth; //当前选中的月份
    /**
     * A "yyyy-MM-dd" string sent to the day query whenever firstLoad is false or no day argument
     * was given.
     */
    private String currentDate; //选中的时间（年-月-日）
    /**
     * Expected to have at least three dash-separated parts, because initDetailViews reads split[2]
     * whenever this is non-empty.
     */
    private String day; // 传入的日期

    private TimePickerView datePickerDialog;//日期选择弹窗
    /**
     * curYear and curMonth give the month in which abnormal days are marked; they change on
     * calendar selection and when a day argument is parsed.
     */
    private int curYear;
    private int curMonth;

    /**
     * Stays true until the first onCalendarSelect; while true and a day argument exists,
     * loadSignDetail queries that day instead of currentDate.
     */
    private boolean firstLoad; // 开始加载 第一次需要加载异常时间传过来的日期


    private FullyLinearLayoutManager layoutManager;// 签到列表布局管理
    private AttendanceDetailAdapter signListAdapter;

    private OrgUserInfo currentUser;
    private FrameLayout commentLayout;//评论输入编辑框布局（最外层布局）
    private CustomEditView commentEdit;//评论输入框
    private LinearLayout inputContentLayout;//输入框主体布局,监听软键盘高度用
    private TextView sendCommentButton;//评论发送按钮
    /**
     * Rebuilt on every comment tap reported by the adapter; its level is compared with
     * CommentEvent.getPosition() to decide whether a send result belongs to this screen.
     */
    private ApproveDetail pendingComment; //即将评论的信息
    /**
     * Key under which the text watcher saves or removes the draft; zero means
     * updateCommentBoxVisible restores no draft.
     */
    private long replyCommentId; //回复的评论 id,用作本地缓存评论的键
    private FrameLayout calendarListLayout;//评论框的上层（总根布局）,监听界面高度用
    private int screenHeight;//屏幕高
    private int keyboardHeight;//软键盘高
    /**
     * Set from the first keyboard height measured while keyboardHeight is still zero, and used as
     * the baseline in the hide check.
     */
    private int initialKeyboardHeight;//软键盘初始高度
    private ViewTreeObserver layoutObserver;//页面布局监听
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        // Set before the arguments are read so that the first loadSignDetail uses the passed-in
        // day.
        firstLoad = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgId = bundle.getLong("orgId");
            userId = bundle.getLong("UserId");
            userName = bundle.getString("KEY_OA_USER_NAME");
            deptName = bundle.getString("dptName");
            day = bundle.getString("day");
        }

        // greenrobot EventBus throws if the same subscriber is registered twice, so registration
        // is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Held for the sender name placed into each new pending comment.
        currentUser = OaSignRepository.getInstance().getOaUserInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance_user_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initDetailViews(view);
        initLayoutListener();
        loadInitialData();
    }

    private void initViews(View view) {
        calendarListLayout = (FrameLayout) view.findViewById(R.id.calendar_sign_list_all_layout);
        inputContentLayout = (LinearLayout) view.findViewById(R.id.input_content_layout);
        commentLayout = (FrameLayout) view.findViewById(R.id.ll_comment_layout);
        commentEdit = (CustomEditView) view.findViewById(R.id.edit_comment);
        // Pressing back while the edit box has focus hides the comment box and the keyboard
        // instead of leaving the screen.
        commentEdit.setBackListener(new CustomEditView.OnBackListener() {
            @Override
            public void onBack() {
                updateCommentBoxVisible(View.GONE, null, 0);
            }
        });
        // The comment overlay consumes every touch and hides itself, so a tap outside the input
        // closes it.
        commentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                updateCommentBoxVisible(View.GONE, null, 0);
                return true;
            }
        });
        commentEdit.clearFocus();
        sendCommentButton = (TextView) view.findViewById(R.id.send_comment_btn);
        // Stays disabled until the text watcher sees non-blank text.
        sendCommentButton.setEnabled(false);
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debugger.d(TAG, "send comment start");
                // Sends only when a comment tap has prepared pendingComment and the text is not
                // empty; the text travels in the title field, and the outcome arrives later as a
                // CommentEvent.
                if (pendingComment != null) {
                    Editable commentText = commentEdit.getText();
                    if (commentText != null) {
                        Debugger.d(TAG, "send comment:" + commentText.toString());
                        String commentContent = commentText.toString();
                        if (!TextUtils.isEmpty(commentContent)) {
                            pendingComment.setTitle(commentContent);
                            OaSignRepository.getInstance().submitComment(pendingComment, pendingComment.getLevel());
                            // The box is hidden as soon as the request is submitted, without
                            // waiting for the result.
                            updateCommentBoxVisible(View.GONE, null, 0);
                        }
                    }
                }
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps the send button and the draft cache in step with the text: blank or
                // whitespace-only input disables sending and drops the draft, anything else
                // enables sending and stores the trimmed text under replyCommentId.
                if (TextUtils.isEmpty(charSequence)) {
                    sendCommentButton.setEnabled(false);
                    SparseStringCache.getInstance().removeString(replyCommentId);
                } else {
                    String commentContent = commentEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(commentContent)) {
                        sendCommentButton.setEnabled(true);
                        SparseStringCache.getInstance().saveString(replyCommentId, commentContent);
                    } else {
                        sendCommentButton.setEnabled(false);
                        SparseStringCache.getInstance().removeString(replyCommentId);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initDetailViews(View view) {
        // An early return here leaves signListAdapter null, which is why loadInitialData checks it
        // before setting the adapter flags.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        setTitle(getResources().getString(R.string.oa_attendance_detail));
        scrollView = (RecyclerScrollView) view.findViewById(R.id.sign_list_scroll);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.dv_punch_avatar);
        FrescoUtils.setAvatarImage(getActivity(), avatarView, "", null);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        deptNameText = (TextView) view.findViewById(R.id.tv_dpt_name);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        RelativeLayout expandLayout = (RelativeLayout) view.findViewById(R.id.rl_expand);
        expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);


        signRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        FullyLinearLayoutManager signLayoutManager =
            new FullyLinearLayoutManager(getActivity());
        //设置为垂直布局，这也是默认的
        signLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        signRecyclerView.setLayoutManager(signLayoutManager);


        //发消息
        LinearLayout sendMessageLayout = (LinearLayout) view.findViewById(R.id.ll_send_message);
        sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat session built from the viewed user's id.
                ChatUiHelper.openChatBySessionKey(getActivity(), SessionKeyBuilder.buildSessionKey(userId, 1));
            }
        });
        // 回到今天 按钮
        View dayTodayView = view.findViewById(R.id.iv_jump_today);
        dayTodayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCalendar is read right after this, so the config is initialised first if
                // needed.
                if (!SystemConfig.getInstance().isInitialized()) {
                    SystemConfig.getInstance().init(getActivity());
                }
                Calendar calendar = SystemConfig.getInstance().getCalendar();
                if (calendar != null) {
                    // A collapsed calendar is expanded so the scroll to today can take effect,
                    // then set back to the collapsed state below.
                    if (!calendarExpanded)
                        calendarView.setExpanded(true);
                    int currentYear = calendar.get(Calendar.YEAR);
                    int currentMonth = calendar.get(Calendar.MONTH) + 1;
                    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                    // Today's parts are joined without zero padding, so day 5 of month 3 becomes
                    // "…-3-5".
                    AttendanceUserDetailFragment.this.currentMonth = StringUtils.concat(String.valueOf(currentYear),
                        "-", String.valueOf(currentMonth), "-", String.valueOf(
                            currentDay));
                    calendarView.scrollToCalendar(currentYear, currentMonth, currentDay);
                    if (!calendarExpanded) {
                        calendarView.setExpanded(calendarExpanded);
                    }
                }
            }
        });
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarExpanded = !calendarExpanded;
                calendarView.setExpanded(calendarExpanded);
                expandIcon.setBackgroundResource(calendarExpanded ? R.drawable.icon_shrink : R.drawable.icon_expand);
            }
        });
        //设置日期
        chooseDateLayout = (LinearLayout) view.findViewById(R.id.ll_choose_date);
        chooseDateText = (TextView) view.findViewById(R.id.tv_choose_date);
        chooseDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the month held in currentMonth.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(currentMonth));
                // Only the year and month columns are enabled, matching the "yyyy-MM" format
                // passed below.
                boolean[] types = {true, true, false, false, false, false};//类型{"year","month","day","hour","min","sec"}
                showDatePicker(chooseDateText, types, calendar, "yyyy-MM");
            }
        });


        nameText.setText(userName);
        deptNameText.setText(deptName);
        //首次加载时跳转到传入的日期
        if (firstLoad && !TextUtils.isEmpty(day)) {
            String[] split = day.split("-");
            String dayString;
            // A leading zero is stripped from the day part, so "07" becomes "7" and "17" stays
            // "17".
            if (split[2].substring(0, 1).equals("0")) {
                dayString = split[2].substring(1, 2);
            } else
                dayString = split[2];
            calendarView.scrollToCalendar(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(dayString));
        }
        // Creates the adapter that loadInitialData and the event handlers use afterwards.
        initSignList();
    }

    private void initLayoutListener() {
        layoutObserver = calendarListLayout.getViewTreeObserver();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fires on every layout pass of the root frame and turns the visible window frame
                // into a keyboard height estimate.
                Rect softRect = new Rect();
                //获取当前界面可视部分
                calendarListLayout.getWindowVisibleDisplayFrame(softRect);
                int statusBarH = StringUtils.getStatusBarHeight(getActivity());//获取状态栏高度
                screenHeight = calendarListLayout.getRootView().getHeight();
                //计算软键盘高度
                int softHeight = screenHeight - softRect.bottom - statusBarH + inputContentLayout.getHeight();
                Debugger.d(TAG, "screenH＝ " + screenHeight + " &keyboardH = " + softHeight + " &r.bottom=" + softRect.bottom
                    + " &r.top=" + softRect.top + " &mInputContentLayout="
                    + inputContentLayout.getHeight() + ";statusBarH:" + statusBarH);
                if (softHeight != keyboardHeight) {//软键盘高度变化
                    // The first change away from zero becomes the baseline in
                    // initialKeyboardHeight.
                    if (keyboardHeight == 0) {
                        initialKeyboardHeight = softHeight;
                    }
                    keyboardHeight = softHeight;
                    // A height under 150 that does not exceed the baseline is taken as the
                    // keyboard being closed, so the comment box is hidden with it; in the example
                    // above, 40 hides it.
                    if (softHeight < 150 && initialKeyboardHeight >= softHeight) {// 小于150，认为是软键盘隐藏；刚开始初始化会计算高度
                        updateCommentBoxVisible(View.GONE, null, 0);

                    }
                }
            }
        };
        layoutObserver.addOnGlobalLayoutListener(layoutListener);
    }

    private void loadInitialData() {
        OrgUserInfo userInfo = OaSignRepository.getInstance().getOaUserInfo();
        if (userInfo != null && signListAdapter != null) {
            // Records can be approved only when the viewer's director flag equals 1, and reissue
            // is allowed only when the viewer is the user whose records are shown.
            signListAdapter.setCanApprove(userInfo.getDirector() == 1);
            signListAdapter.setTeamUserId(orgId);
            signListAdapter.setAllowReissue(userInfo.getLekeUserId() == userId);// 是否是自己
        }
        // Defaults come from the calendar view and are overwritten below when a day argument is
        // present.
        curYear = calendarView.getCurYear();
        curMonth = calendarView.getCurMonth();
        calendarView.setExpanded(calendarExpanded);
        calendarView.setOnCalendarSelectListener(this);
        //获取时间
        Calendar calendar = SystemConfig.getInstance().getCalendar();
        // Without a day argument the dates come from the SystemConfig calendar; with one,
        // currentDate is the argument itself and the month is its first two parts.
        if (TextUtils.isEmpty(day)) {
            if (calendar != null) {
                currentMonth = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM");
                currentDate = DateHelper.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
            }
        } else {
            currentDate = day;
            String[] dateParts = day.split("-");
            if (dateParts.length >= 2) {
                currentMonth = StringUtils.concat(dateParts[0], "-", dateParts[1]);
                curYear = Integer.valueOf(dateParts[0]);
                curMonth = Integer.valueOf(dateParts[1]);
            }
        }
        // If neither source gave a month, such as when SystemConfig has no calendar, the device
        // clock is used.
        if (TextUtils.isEmpty(currentMonth)) {
            currentMonth = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
            currentDate = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        }
        if (!TextUtils.isEmpty(currentMonth)) {
            String[] chooseMonthArr = currentMonth.split("-");
            if (chooseMonthArr.length == 2) {
                // A two-digit month starting with zero loses that zero in the label, so "05" shows
                // as 5 while "11" is kept.
                if (chooseMonthArr[1] != null && chooseMonthArr[1].length() == 2 && chooseMonthArr[1].substring(0, 1).equals("0")) {
                    chooseDateText.setText(String.format(getString(
                        R.string.common_year_month), chooseMonthArr[0], chooseMonthArr[1].substring(1, 2)));
                } else
                    chooseDateText.setText(String.format(getString(
                        R.string.common_year_month), chooseMonthArr[0], chooseMonthArr[1]));
            }
        }
        // Both queries are asynchronous; their results are handled in
        // onEventMainThread(OaReportEvent).
        loadMonthStatistics();
        loadSignDetail();//获取当天的签到记录
    }

    private void initSignList() {

        // This layout manager replaces the one set in initDetailViews.
        signListAdapter = new AttendanceDetailAdapter(getActivity());

        layoutManager = new FullyLinearLayoutManager(
            getActivity());
        signRecyclerView.setLayoutManager(layoutManager);
        //设置Adapter
        signRecyclerView.setAdapter(signListAdapter);

        // The adapter calls back when a comment or reply is started, passing the on-screen
        // geometry of the tapped item and, for a reply, the comment being answered.
        signListAdapter.setScrollListener(new ResultCallback() {
            @Override
            public void onResult(final int dy, final int viewHeight, final int top, final long applyTime, final long submitTime, final GuideCommentInfo info) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Each tap replaces any earlier pending comment, so a late send result for the old
                // one no longer matches unless its level is the same.
                pendingComment = new ApproveDetail();
                pendingComment.setLevel(105);
                // ApproveDetail fields carry comment data: status holds the org id, startTime the
                // peer id, endTime the apply time, and reason the
                // current user's name.
                pendingComment.setStatus((int) orgId);
                pendingComment.setStartTime(IMLoginManager.getInstance().getPeerId());
                pendingComment.setEndTime(applyTime);
                pendingComment.setSubmitTime(submitTime);
                pendingComment.setReason(currentUser.getName());
                // A non-null info means the new comment replies to an existing one, whose id, user
                // id and name are copied in.
                if (info != null) {
                    pendingComment.setCreateTime(info.getGuideId());
                    pendingComment.setUpdateTime(info.getLekeUserId()); //叠加回复的评论的Id
                    pendingComment.setRemark(info.getUserName());
                }
                // The scroll is computed 200 ms later, so it uses keyboardHeight and screenHeight
                // as the layout listener has updated them by then rather than their values at the
                // time of the tap.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Debugger.d("screenH", "softHeight:" + keyboardHeight);
                        Debugger.d("screenH", "softHeight:" + keyboardHeight + ":dy:" + dy + ";viewHeight:"
                            + viewHeight + ";screenH:" + screenHeight + ";top:" + top);

                        int scrollY;
                        // Example with screen 2000, keyboard 880, dy 1500 and top 50: -(2000 -
                        // 1500) + 880 + 50 = 430, scrolling the content up 430 pixels; a reply
                        // adds viewHeight on top of that.
                        if (info == null) {
                            //点击评论按钮
                            if (dy > keyboardHeight) {
                                scrollY = (-(screenHeight - dy) + keyboardHeight) + top;
                            } else {
                                scrollY = -(screenHeight - keyboardHeight - dy) + top;
                            }
                        } else {
                            if (dy > keyboardHeight) {
                                scrollY = (-(screenHeight - dy) + keyboardHeight) + viewHeight + top;
                            } else {
                                //叠加评论
                                scrollY = -(screenHeight - keyboardHeight - dy) + viewHeight + top;
                            }
                        }
                        Debugger.d(TAG, "screenH 111scrollY:" + scrollY);
                        scrollView.smoothScrollBy(0, scrollY);
                    }
                }, 200);
            }
        });
    }


    private void loadSignDetail() {
        // Uses the passed-in day only until the user selects a date on the calendar.
        if (firstLoad && !TextUtils.isEmpty(day))
            OaSignRepository.getInstance().queryDayPersonSignStatistics(orgId, userId, day);
        else
            OaSignRepository.getInstance().queryDayPersonSignStatistics(orgId, userId, currentDate);
    }

    private void loadMonthStatistics() {
        OaSignRepository.getInstance()
            .queryMonthPersonAbnormalSign(orgId, userId, currentMonth);
    }

    @Override
    public void onYearChanged(int year) {
    }


    @Override
    public void onCalendarOutOfRange(CalendarScheme calendar) {
    }

    @Override
    public void onCalendarSelect(CalendarScheme calendar, boolean isClick) {

        // Any selection, including one triggered by scrollToCalendar, ends first-load mode.
        firstLoad = false;

        curYear = calendar.getYear();
        int month = calendar.getMonth();
        curMonth = month;
        // Month and day are zero-padded to two digits, so month 3 and day 9 give "03" and "09",
        // while 10 and above stay as they are.
        String chooseMonthStr = (month <= 9 ? StringUtils.concat("0", String.valueOf(month)) : String.valueOf(month));
        int day = calendar.getDay();
        String dayStr = day <= 9 ? StringUtils.concat("0", String.valueOf(day)) : String.valueOf(day);
        String selectMonthStr = StringUtils.concat(String.valueOf(curYear), "-", chooseMonthStr);// yyyy-MM
        String fullDateStr = StringUtils.concat(String.valueOf(curYear), "-", chooseMonthStr, "-", dayStr);//yyyy-MM-dd
        if (!TextUtils.isEmpty(selectMonthStr)) {
            currentMonth = selectMonthStr;
            // The label shows the unpadded month value taken straight from the calendar.
            chooseDateText.setText(String.format(getString(R.string.common_year_month), String.valueOf(calendar.getYear()), String.valueOf(calendar.getMonth())));
        }
        if (!TextUtils.isEmpty(fullDateStr)) {
            currentDate = fullDateStr;
        }

        // Both the month marks and the day records are fetched again for each selection, even
        // within the same month.
        loadMonthStatistics();
        loadSignDetail();
    }


    /**
     * 标记异常考勤字段
     */
    private CalendarScheme createScheme(int year, int month, int day, int type, String typeStr) {
        // Builds one calendar mark for a single day, with its colour and text.
        CalendarScheme abnormalCalendarScheme = new CalendarScheme();
        abnormalCalendarScheme.setYear(year);
        abnormalCalendarScheme.setMonth(month);
        abnormalCalendarScheme.setDay(day);
        abnormalCalendarScheme.setSchemeColor(type);
        abnormalCalendarScheme.setScheme(typeStr);
        return abnormalCalendarScheme;
    }

    /**
     * 时间选择器弹窗
     *
     * @param type     {"year","month","day","hour","min","sec"}
     * @param format   显示日期格式
     */
    private void showDatePicker(final TextView showTextView, boolean[] type, Calendar calendar, final String format) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Any picker that is still open is dismissed before a new one is created.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }

        datePickerDialog = ChatUiHelper.showYearMonthPicker(getActivity(), calendar, type, new DatePickListener() {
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
                if (date != null) {
                    // The chosen date is formatted with the caller's pattern; with "yyyy-MM" it
                    // splits into exactly two parts.
                    String timeString = DateHelper.formatDate(date, format);
                    if (!TextUtils.isEmpty(timeString)) {
                        if (!calendarExpanded)
                            calendarView.setExpanded(true);
                        // Only currentMonth changes here; no query is sent from this callback, and
                        // the calendar is moved to day 1 of the chosen month.
                        currentMonth = timeString;
                        String[] dateParts = timeString.split("-");
                        if (dateParts.length == 2) {
                            // A leading zero is dropped from the month in the label, as in
                            // loadInitialData.
                            if (dateParts[1] != null && dateParts[1].length() == 2 && dateParts[1].substring(0, 1).equals("0")) {
                                showTextView.setText(String.format(getString(
                                    R.string.common_year_month), dateParts[0], dateParts[1].substring(1, 2)));
                            } else
                                showTextView.setText(String.format(getString(
                                    R.string.common_year_month), dateParts[0], dateParts[1]));
                            calendarView.scrollToCalendar(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]), 1);
                        }
                        // Restores the collapsed state if the calendar was expanded only for this
                        // jump.
                        if (!calendarExpanded) {
                            calendarView.setExpanded(calendarExpanded);
                        }
                    }
                }
            }
        });
    }

    /**
     * greenrobot EventBus delivers to methods with this name on the main thread, so views are
     * updated directly.
     */
    public void onEventMainThread(OaReportEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getStatus()) {
            case QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_SUCCESS:
                DayPersonSignInfoResponse dayPersonStats = event.getDayPersonStats();
                if (dayPersonStats != null) {
                    List<AttendanceInfo> signInfos = dayPersonStats.getSignList();
                    // The list is shown only when the day has records and the repository's
                    // approval filter keeps at least one; otherwise the empty view is shown.
                    if (signInfos != null && signInfos.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        signRecyclerView.setVisibility(View.VISIBLE);
                        //有可以审批的记录
                        List<AttendanceInfo> approvalRecords = OaSignRepository.getInstance().filterApprovalRecords(signInfos);
                        if (approvalRecords != null && approvalRecords.size() > 0) {
                            signListAdapter.setData(approvalRecords, dayPersonStats.getAttendanceTimes());
                        } else {
                            signRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setEmptyContent(R.drawable.ic_empty_content, R.string.empty_no_data);
                        }
                    } else {
                        signRecyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyContent(R.drawable.ic_empty_content, R.string.empty_no_data);
                    }
                }
                break;
            case QUERY_DAY_PERSON_SIGN_INFO_STATISTICS_FAIL:
                signRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyContent(R.drawable.ic_empty_content, R.string.empty_no_data);
                break;
            case QUERY_MONTH_PERSON_SIGN_INFO_ABNORMAL_SUCCESS:
                MonthPersonSignAbnormalResponse abnormalResponse = event.getMonthAbnormalInfo();
                // A null day list leaves abnormalDays, and so the existing marks, unchanged.
                if (abnormalResponse != null && abnormalResponse.getAbnormalDays() != null) {
                    abnormalDays = abnormalResponse.getAbnormalDays();
                    refreshAbnormalMarks();
                }
                break;
            // After a successful approval the current day's records are fetched again.
            case APPROVAL_SIGN_SUCCESS:
                loadSignDetail();
                break;

            default:
                break;
        }
    }

    /**
     * Handles send results for the comment box; results for a different level are ignored.
     */
    public void onEventMainThread(CommentEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getStatus()) {
            case SEND_COMMENT_SUCCESS:
                if (pendingComment != null && pendingComment.getLevel() == event.getPosition()) {
                    //移除缓存
                    if (replyCommentId != 0)
                        SparseStringCache.getInstance().removeString(replyCommentId);
                    commentEdit.setText("");
                    // The event's count becomes the deadline and its comment id becomes the submit
                    // time of the pending comment.
                    int dayDiff = event.getCount();
                    long refreshTime = event.getCommentId();
                    pendingComment.setDeadline(dayDiff);
                    pendingComment.setSubmitTime(refreshTime);
                    Calendar calendar = SystemConfig.getInstance().getCalendar();
                    long expireTime = calendar.getTimeInMillis();
                    pendingComment.setExpireTime(expireTime);

                    GuideCommentInfo info = new GuideCommentInfo();
                    // The pending comment is copied into a GuideCommentInfo and appended locally
                    // to the adapter, without fetching the day's records again.
                    info.copyFrom(pendingComment, 1);
                    //添加评论列表
                    signListAdapter.addComment(info);
                    Debugger.d(TAG, "GuideCommentInfo info:" + info.toString());
                }
                break;
            case SEND_COMMENT_FAIL:
                if (pendingComment != null && pendingComment.getLevel() == event.getPosition()) {
                    String message = event.getContent();
                    // Falls back to a generic failure text when the event carries no message.
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.oa_comment_fail);
                    }
                    ToastUtils.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void refreshAbnormalMarks() {
        // An empty or null list skips setSchemeDate entirely, so the marks already on the calendar
        // stay.
        if (abnormalDays != null && abnormalDays.size() > 0) {
            // Each abnormal day becomes one mark keyed by the mark's toString(), all placed in
            // curYear and curMonth.
            Map<String, CalendarScheme> abnormalMaps = new HashMap<>();
            for (int i = 0; i < abnormalDays.size(); i++) {
                int abnormalDay = abnormalDays.get(i);
                CalendarScheme abnormalScheme = createScheme(curYear,
                    curMonth,
                    abnormalDay,
                    ContextCompat.getColor(context, R.color.color_39b881),
                    "异常");
                abnormalMaps.put(abnormalScheme.toString(),
                    abnormalScheme);

            }
            calendarView.setSchemeDate(abnormalMaps);
        }

    }

    /**
     * 显示或隐藏评论输入框
     *
     * @param replyName           评论回复的用户昵称
     * @param cacheIndex          缓存用户输入的评论
     */
    public void updateCommentBoxVisible(final int visibility, final String replyName, final long cacheIndex) {
        Debugger.d(TAG, "111updateEditTextBodyVisible visibility:" + visibility);

        // For visibilities other than VISIBLE and GONE only the layout's visibility changes; focus
        // and keyboard are left as they are.
        commentLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            commentEdit.requestFocus();
            // replyCommentId is assigned before setText, because setText runs the text watcher,
            // which saves the restored draft back under this key.
            replyCommentId = cacheIndex;
            if (replyCommentId != 0) {
                String reply = SparseStringCache.getInstance().getString(replyCommentId);
                commentEdit.setText(reply);
            }
            // Without a reply name the hint is a plain comment prompt; with one it names the
            // person being answered.
            String showWhoText = TextUtils.isEmpty(replyName) ? getString(R.string.oa_job_str) :
                String.format(getString(R.string.oa_comment_reply_who), replyName);
            commentEdit.setHint(showWhoText);
            KeyboardUtil.showKeyboard(commentEdit);
        } else if (View.GONE == visibility) {
            KeyboardUtil.hideKeyboard(commentEdit);
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is read again here, while the view is still attached, so the listener is
        // removed from the observer that actually holds it.
        if (calendarListLayout != null) {
            layoutObserver = calendarListLayout.getViewTreeObserver();
            if (layoutObserver.isAlive()) {
                layoutObserver.removeOnGlobalLayoutListener(layoutListener);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes the layout listener again here in case it is still registered on a live
        // observer.
        if (layoutObserver != null && layoutObserver.isAlive()) {
            layoutObserver.removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
