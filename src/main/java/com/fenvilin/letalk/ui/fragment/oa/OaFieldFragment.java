/*
 * Shows field sign-in records in a ViewPager. One page lists the signed-in user's records for a
 * chosen month. When the host's stat tab is selected, a team page sits in front of it, with
 * signed, not-signed and pending-confirmation tabs for a chosen day. Each request method checks
 * the OA user info and the network, then asks OaSignRepository for one 30-row page; the
 * onEventMainThread handlers take the results, move the per-list page indexes on, fill the
 * adapters and switch between list and empty view. The month, the day, the department-or-person
 * filter and the pending comment context are fields shared by click handlers, the date picker and
 * the event handlers. Setup runs in a fixed order: EventBus registration, page inflation, pager
 * adapter, then initDates, which starts the first loads; onDestroy unregisters.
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
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.SignInDetail;
import com.fenvilin.letalk.http.entity.oa.SignRecordInfo;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignResponse;
import com.fenvilin.letalk.http.rsp.attendance.FieldConfirmationListResponse;
import com.fenvilin.letalk.http.rsp.attendance.OASignListResponse;
import com.fenvilin.letalk.http.rsp.attendance.SignCountResponse;
import com.fenvilin.letalk.http.rsp.attendance.UnSignInfoListResponse;
import com.fenvilin.letalk.imservice.entity.RemindMessage;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.OaSelectContactActivity;
import com.fenvilin.letalk.ui.adapter.OaSignRecordAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.OaTeamSignAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.OaUnSignGridAdapter;
import com.fenvilin.letalk.ui.adapter.oasign.SignInRecordAdapter;
import com.fenvilin.letalk.ui.entity.link.LinkInfo;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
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
 * 外勤打卡
 */
public class OaFieldFragment extends BaseFragment {

    /**
     * Root layout returned by onCreateView; initViewPager looks up the pager inside it, so it must
     * be set before onViewCreated runs.
     */
    private View rootView;
    private StaDataPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Personal and team pages are inflated only when the host reports stat type 2; otherwise both
     * stay null and every view field looked up from them stays null too.
     */
    private View myPageView;
    private View teamPageView;
    /**
     * Only one picker is kept at a time; showDatePicker dismisses the previous one before building
     * a new one.
     */
    private TimePickerView datePickerDialog;

    /**
     * Next page number to request for the personal list; the success handler sets it to the
     * server's current page plus one while more pages remain, and refreshes and date changes reset
     * it to 1.
     */
    private int mySignPageIndex = 1;
    private SwipeRefreshLoadLayout mySignRefreshLayout;
    private SimpleDraweeView userHeadImg;
    private TextView userNameText;
    private TextView signCountOfMonthText;
    private LeTalkEmptyView mySignEmptyView;
    private ListView mySignListView;
    private TextView myMonthText;
    /**
     * OA user taken from OaSignRepository in setupPagerAdapter; each request method returns early
     * while it is null, and its org id, user id, department id and name feed the queries and
     * comment requests.
     */
    private OrgUserInfo oaUserInfo;
    /***当前月份***/
    private String currentMonth;
    private SignInRecordAdapter mySignAdapter;
    private TextView mySignFooterText;
    private View mySignFooter;
    private SpinKitView mySignProgress;
    /**
     * Context of the comment being written, built by the three adapter callbacks; its level tells
     * which list it belongs to (100 personal, 101 team signed, 103 pending confirmation), and the
     * CommentEvent handler reads it back on send and on success.
     */
    private ApproveDetail pendingCommentRequest;

    /**
     * Next page to request for the team signed list, moved on by the GET_SIGN_LIST_BY_TEAM
     * handler.
     */
    private int teamSignPageIndex = 1;
    private SwipeRefreshLoadLayout teamSignRefreshLayout;
    private ListView teamSignListView;
    private LeTalkEmptyView teamSignEmptyView;
    private TextView teamSignFooterText;
    private View teamSignFooter;
    private SpinKitView teamSignProgress;
    private OaTeamSignAdapter teamSignAdapter;
    private TextView teamDateText;
    private RadioButton teamSignRadio;
    private RadioButton teamNoSignRadio;
    private TextView branchSelectText;
    /**
     * Set only by onActivityResult; with 2, departId holds a person's id rather than a department
     * id.
     */
    private int queryType = 1;// 1：按部门，2：按人
    /**
     * Sent with every team query and the count query; onActivityResult sets it to 1 for both kinds
     * of selection.
     */
    private int queryScope = 1;
    /**
     * Department filter for the team queries, first copied from the user's own department in
     * setupPagerAdapter; after a person is picked it holds that person's numeric id.
     */
    private int departId;
    /**
     * Day filter for the team tabs in yyyy-MM-dd form; isToday compares it with today to decide
     * whether the remind button may appear.
     */
    private String selectedDate;
    private int teamUnSignPageIndex = 1;
    /**
     * Time of the last reminder batch, taken from SystemConfig's calendar; starting at 0 lets the
     * first click pass the 5-second limit.
     */
    private long lastRemindTime = 0L;
    /**
     * Cursors under the three team radios; selectTab shows one of them per tab.
     */
    private View cursorFirst;
    private View cursorSecond;
    private View cursorThird;
    private FrameLayout teamSignLayout;
    private FrameLayout teamNoSignLayout;
    private RecyclerView unSignRecyclerView;
    private SwipeRefreshLoadLayout unSignRefreshLayout;
    private LeTalkEmptyView unSignEmptyView;
    /**
     * Created once and kept when the view is rebuilt, because initUnSignView creates it only while
     * null.
     */
    private OaUnSignGridAdapter unSignAdapter;
    private Button remindButton;

    /**
     * Total pages reported by the last team signed response, used to tell when the last page has
     * arrived.
     */
    private int teamSignTotalPages = 1;

    private RadioButton teamNoConfirmedRadio;
    private FrameLayout teamToBeConfirmedLayout;
    private SwipeRefreshLoadLayout confirmedRefreshLayout;
    private RecyclerView confirmedRecyclerView;
    private LeTalkEmptyView confirmedEmptyView;
    /**
     * Next page to request for the pending-confirmation list, moved on by the
     * QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS handler.
     */
    private int teamConfirmedPageIndex = 1;
    private OaSignRecordAdapter confirmedAdapter;
    /**
     * Current ViewPager position, not the team radio tab; with the stat tab selected, position 0
     * is the team page and 1 the personal page.
     */
    private int currentTabIndex = 0;

    /**
     * Total pages from the last personal list response; a later page at or past it ends paging.
     */
    private int mySignTotalPages = 1;

    /**
     * Stat type read from the host in setupPagerAdapter and sent as the role in the
     * pending-confirmation query.
     */
    private int userRole;
    /**
     * Month filter for the personal list in yyyy-MM form; currentMonth keeps the month set by
     * initDates and is used only for the monthly statistics query.
     */
    private String selectedMonth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_oa_stat, container, false);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again for the same instance when its view is rebuilt, while
        // unregistering happens only in onDestroy; the check avoids a second register call, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The page views must exist before setupPagerAdapter hands them to the adapter, so this
        // order matters.
        initViewPager();

        setupPagerAdapter();

    }


    private void initViewPager() {
        viewPager = rootView.findViewById(R.id.oa_sta_viewpager);

        // The cast assumes the host is FieldSignInMainActivity; any other host throws
        // ClassCastException here.
        if (getActivity()!=null && ((FieldSignInMainActivity)getActivity()).getStatType() == 2) {
            // Inflated without a parent; StaDataPagerAdapter adds each page to the pager in
            // instantiateItem.
            myPageView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.oa_field_statis_view_pager_my_layout, null);

            teamPageView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.oa_field_statis_view_pager_team_layout, null);
            initMyView(myPageView);
            initTeamView(teamPageView);
        }
    }

    /**
     * Wires the personal page: month row, user header, record list with its footer, pull refresh,
     * load-more, and the callback that prepares a level 100 comment.
     */
    private void initMyView(View myLayout) {
        myMonthText = myLayout.findViewById(R.id.tv_month);
        myLayout.findViewById(R.id.choose_my_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the month now selected, showing only year and month columns,
                // and writes the result as yyyy-MM into myMonthText.
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(selectedMonth));
                boolean[] type = new boolean[]{true, true, false, false, false, false}; //显示 年月日时分秒
                showDatePicker(myMonthText, type, currentCal, "yyyy-MM");
            }
        });
        userHeadImg = myLayout.findViewById(R.id.oa_user_head_img);
        userNameText = myLayout.findViewById(R.id.oa_user_name);
        signCountOfMonthText = myLayout.findViewById(R.id.oa_sign_cont_of_month);

        mySignRefreshLayout = myLayout.findViewById(R.id.srl_view);
        mySignListView = myLayout.findViewById(R.id.list);
        mySignEmptyView = myLayout.findViewById(R.id.empty_view);

        // The footer is added before setAdapter, which older ListView versions require, and stays
        // hidden until the last page arrives or a load-more finds no network.
        mySignFooter = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        mySignListView.addFooterView(mySignFooter);
        mySignFooter.setVisibility(View.GONE);
        mySignFooterText = mySignFooter.findViewById(R.id.tv_loading);
        mySignProgress = mySignFooter.findViewById(R.id.progress_bar);

        mySignAdapter = new SignInRecordAdapter(getActivity());
        mySignListView.setAdapter(mySignAdapter);
        mySignListView.setDivider(null);
        // The adapter is given the signed-in user's peer id.
        mySignAdapter.setGroupId(IMLoginManager.getInstance().getPeerId());

        mySignRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        mySignRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from page 1; without network the spinner is stopped at
                // once so it does not keep turning.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    mySignPageIndex = 1;
                    requestMySignList();
                } else {
                    mySignRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mySignRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d("OaFieldFragment", "mySignList list loadMore");
                // Load-more keeps mySignPageIndex as it is, because the success handler has
                // already moved it to the next page.
                if (NetworkUtils.isNetworkAvailable(getActivity()) ) {
                    requestMySignList();
                } else {
                    // Without network the footer shows the unavailable text with its spinner
                    // hidden.
                    mySignRefreshLayout.setLoadMore(false);
                    mySignFooterText.setText(getString(R.string.network_unavailable));
                    mySignProgress.setVisibility(View.GONE);
                    mySignFooter.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mySignAdapter.setCallback(new ResultCallback() {
            @Override
            public void onResult(final int position, final int commentHeight, final int bottomNavigationHeight, long startTime, long endTime, GuideCommentInfo info) {
                // Fires when a row opens the comment box; nothing is prepared once the host is
                // gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // ApproveDetail serves as a carrier. Level 100 tags the personal list, status
                // holds the org id narrowed to int, startTime the own peer id, endTime and
                // submitTime the record's start and end times, and reason the OA user name.
                // oaUserInfo must already be loaded.
                pendingCommentRequest = new ApproveDetail();
                pendingCommentRequest.setLevel(100);
                pendingCommentRequest.setStatus((int) oaUserInfo.getOrgId()); // orgId
                pendingCommentRequest.setStartTime(IMLoginManager.getInstance().getPeerId());
                pendingCommentRequest.setEndTime(startTime);
                pendingCommentRequest.setSubmitTime(endTime);
                pendingCommentRequest.setReason(oaUserInfo.getName());
                // A non-null info means the comment answers an existing one, so its guide id, user
                // id and user name go into createTime, updateTime and remark.
                if (info != null) {
                    pendingCommentRequest.setCreateTime(info.getGuideId());
                    pendingCommentRequest.setUpdateTime(info.getLekeUserId());
                    pendingCommentRequest.setRemark(info.getUserName());
                }
                // The scroll is worked out 200 ms later, from the host's keyboard height and the
                // screen height read at that moment.
                mySignListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int keyboardHeight = ((FieldSignInMainActivity)getActivity()).getKeyboardHeight();
                        int screenHeight = DensityUtils.getScreenHeight(getActivity());
                        int margin = 0;
                        // Both branches reduce to position + keyboardHeight - screenHeight +
                        // bottomNavigationHeight, plus commentHeight when replying. Example:
                        // screen 1920, keyboard 800, row at 1500 and navigation 100 give 480, so
                        // the list scrolls 480 px down; with a 60 px comment box it scrolls 540.
                        if (info == null) {
                            margin = position > keyboardHeight ? keyboardHeight - (screenHeight - position) + bottomNavigationHeight : -(screenHeight - keyboardHeight - position) + bottomNavigationHeight;
                        } else {
                            margin = position > keyboardHeight ? keyboardHeight - (screenHeight - position) + commentHeight + bottomNavigationHeight : -(screenHeight - keyboardHeight - position) + commentHeight + bottomNavigationHeight;
                        }
                        // ListView.smoothScrollBy takes a distance and a duration, here 200 ms.
                        mySignListView.smoothScrollBy(margin, 200);
                    }
                }, 200);
            }
        });

        // Load-more and pull refresh start enabled; the paging handlers change load-more after
        // each response.
        mySignRefreshLayout.setLoadMore(true);
        mySignRefreshLayout.setEnabled(true);

    }

    /**
     * Wires the team page: day picker, department-or-person selector, three radio tabs with their
     * lists, and finally shows the signed tab.
     */
    private void initTeamView(View teamLayout) {
        teamDateText = teamLayout.findViewById(R.id.tv_team_month);
        teamSignRadio = teamLayout.findViewById(R.id.radio_tab_sign);
        teamNoSignRadio = teamLayout.findViewById(R.id.radio_tab_no_sign);
        teamNoConfirmedRadio = teamLayout.findViewById(R.id.radio_tab_no_confirmed);
        cursorFirst = teamLayout.findViewById(R.id.cursor_first);
        cursorSecond = teamLayout.findViewById(R.id.cursor_second);
        cursorThird = teamLayout.findViewById(R.id.cursor_third);

        teamSignLayout = teamLayout.findViewById(R.id.team_sign_layout);
        teamNoSignLayout = teamLayout.findViewById(R.id.team_no_sign_layout);
        teamToBeConfirmedLayout = teamLayout.findViewById(R.id.team_to_be_confirmed_layout);

        teamLayout.findViewById(R.id.choose_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at selectedDate with year, month and day columns and writes
                // yyyy-MM-dd into teamDateText.
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(selectedDate));
                boolean[] type = new boolean[]{true, true, true, false, false, false}; //显示 年月日 时分秒
                showDatePicker(teamDateText, type, currentCal, "yyyy-MM-dd");
            }
        });
        branchSelectText = teamLayout.findViewById(R.id.btn_select_branch);
        branchSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is matched in onActivityResult, which also expects result code 2
                // before it applies a selection.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(getActivity(), OaSelectContactActivity.class);
                    startActivityForResult(intent, 1);//请求状态码
                }
            }
        });
        teamSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab click reloads that tab's list from page 1 and refreshes all three
                // counts before switching the visible layout.
                teamSignPageIndex = 1;
                requestSignCount();
                requestTeamSignList();
                selectTab(0);
            }
        });
        teamNoSignRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamUnSignPageIndex = 1;
                requestSignCount();
                requestTeamUnSignList();
                selectTab(1);
            }
        });

        teamNoConfirmedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamConfirmedPageIndex = 1;
                requestSignCount();
                requestTeamConfirmedList();
                selectTab(2);
            }
        });
        initTeamSignView(teamLayout);
        initUnSignView(teamLayout);
        initConfirmedView(teamLayout);
        selectTab(0);

    }

    /**
     * The ids srl_view, list and empty_view are looked up inside the team layout, so they resolve
     * to views other than the personal page's.
     */
    private void initTeamSignView(View teamLayout) {
        teamSignRefreshLayout = teamLayout.findViewById(R.id.srl_view);
        teamSignListView = teamLayout.findViewById(R.id.list);
        teamSignEmptyView = teamLayout.findViewById(R.id.empty_view);

        // Same footer setup as the personal list: added before setAdapter and hidden until the end
        // or a network failure.
        teamSignFooter = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        teamSignListView.addFooterView(teamSignFooter);
        teamSignFooter.setVisibility(View.GONE);
        teamSignFooterText = teamSignFooter.findViewById(R.id.tv_loading);
        teamSignProgress = teamSignFooter.findViewById(R.id.progress_bar);

        teamSignAdapter = new OaTeamSignAdapter(getActivity());
        teamSignListView.setAdapter(teamSignAdapter);
        teamSignListView.setDivider(null);

        teamSignRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));
        teamSignRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A team refresh also reloads the three tab counts.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    teamSignPageIndex = 1;
                    requestTeamSignList();
                    requestSignCount();
                } else {
                    teamSignRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        teamSignRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d("OaFieldFragment", "teamSign list loadMore");
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Uses teamSignPageIndex as the success handler left it, so the next page is
                    // fetched.
                    requestTeamSignList();
                } else {
                    teamSignRefreshLayout.setLoadMore(false);
                    teamSignFooterText.setText(getString(R.string.network_unavailable));
                    teamSignProgress.setVisibility(View.GONE);
                    teamSignFooter.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });

        teamSignAdapter.setCallback(new ResultCallback() {
            @Override
            public void onResult(final int position, final int commentHeight, final int bottomNavigationHeight, long startTime, long endTime, GuideCommentInfo info) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Same carrier layout as the personal list, with level 101 so the success handler
                // adds the reply to teamSignAdapter.
                pendingCommentRequest = new ApproveDetail();
                pendingCommentRequest.setLevel(101);
                pendingCommentRequest.setStatus((int) oaUserInfo.getOrgId()); // orgId
                pendingCommentRequest.setStartTime(IMLoginManager.getInstance().getPeerId());
                pendingCommentRequest.setEndTime(startTime);
                pendingCommentRequest.setSubmitTime(endTime);
                pendingCommentRequest.setReason(oaUserInfo.getName());
                if (info != null) {
                    pendingCommentRequest.setCreateTime(info.getGuideId());
                    pendingCommentRequest.setUpdateTime(info.getLekeUserId());
                    pendingCommentRequest.setRemark(info.getUserName());
                }
                // Same scroll rule as the personal list, applied to the team ListView.
                teamSignListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int keyboardHeight = ((FieldSignInMainActivity)getActivity()).getKeyboardHeight();
                        int screenHeight = DensityUtils.getScreenHeight(getActivity());
                        int margin = 0;
                        if (info == null) {
                            margin = position > keyboardHeight ? keyboardHeight - (screenHeight - position) + bottomNavigationHeight : -(screenHeight - keyboardHeight - position) + bottomNavigationHeight;
                        } else {
                            margin = position > keyboardHeight ? keyboardHeight - (screenHeight - position) + commentHeight + bottomNavigationHeight : -(screenHeight - keyboardHeight - position) + commentHeight + bottomNavigationHeight;
                        }
                        teamSignListView.smoothScrollBy(margin, 200);
                    }
                }, 200);

            }
        });

        teamSignRefreshLayout.setLoadMore(true);
        teamSignRefreshLayout.setEnabled(true);

    }

    /**
     * Wires the not-signed grid: the remind button, refresh and load-more, a four-column layout
     * with a full-width footer, and the adapter.
     */
    private void initUnSignView(View teamLayout) {
        //未签到
        unSignRefreshLayout = teamLayout.findViewById(R.id.grid_srl_view);
        unSignRecyclerView = teamLayout.findViewById(R.id.grid_rv_view);
        unSignEmptyView = teamLayout.findViewById(R.id.grid_empty_view);
        remindButton = teamLayout.findViewById(R.id.sign_submit_btn);
        // Sends one reminder message to each not-signed person currently in the grid.
        remindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<OAUnSignInfo> dataList = unSignAdapter.getData();
                // Nothing is sent for an empty grid or for more than 10 people, the same limit
                // that decides whether the button is shown.
                if (dataList == null || dataList.size() == 0 || dataList.size() > 10) {  //未签到少于等于10个人展现
                    return;
                }

                // Example: a batch sent at time T stores T; a click at T+4000 ms gives waitTime
                // 4000, at most 5000, so only the retry toast appears. A click at T+6000 goes
                // through.
                Calendar calendar = SystemConfig.getInstance().getCalendar();
                long waitTime = calendar.getTimeInMillis() - lastRemindTime;
                if (waitTime <= 5000L) {  //限制时间
                    Debugger.d("OaFieldFragment", "last remind time insufficient 5s");
                    ToastUtils.makeText(getActivity(), getString(R.string.oa_please_re_do), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Null entries and the user's own id are skipped; ids must be numeric strings,
                // since Long.parseLong throws on anything else.
                for (OAUnSignInfo unSignInfo : dataList) {
                    if(unSignInfo!=null){
                        long lekeUserId = Long.parseLong(unSignInfo.getLekeUserId());
                        if(lekeUserId!=IMLoginManager.getInstance().getPeerId()){
                            ContactUser contactUser = new ContactUser();
                            contactUser.setPeerId(IMLoginManager.getInstance().getPeerId());
                            // Each message carries a LinkInfo serialized by JsonParser, is sent
                            // from the own peer id and is addressed to that person's id.
                            LinkInfo linkInfo = new LinkInfo();
                            linkInfo.setTitle(getString(R.string.oa_remind_title));
                            linkInfo.setDetail(getString(R.string.oa_remind_detail));
                            linkInfo.setUrl("letalk://out_sign");
                            linkInfo.setType(1);
                            RemindMessage msg = RemindMessage.buildForSend(JsonParser.toJson(linkInfo), contactUser, Long.parseLong(unSignInfo.getLekeUserId()));
                            IMMessageManager.getInstance().sendRemindMessage(msg);
                            Debugger.d("OaFieldFragment", "message:" + msg.toString());
                        }
                    }
                }
                // The toast and the timestamp come after the loop, so the 5-second limit counts
                // from the end of the whole batch.
                ToastUtils.makeText(getActivity(), getString(R.string.oa_remind_success), Toast.LENGTH_SHORT).show();
                lastRemindTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
            }
        });

        unSignRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // A grid refresh restarts at page 1 and also reloads the counts.
                    teamUnSignPageIndex = 1;
                    requestTeamUnSignList();
                    requestSignCount();
                } else {
                    unSignRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        unSignRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d("OaFieldFragment", "unSignList loadMore");

                // The loading footer is shown only when the grid already has rows.
                if (unSignAdapter != null && unSignAdapter.getItemCount() > 0) {
                    unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Loading);
                }

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    requestTeamUnSignList();

                } else {
                    // Without network the footer returns to its normal state and no request is
                    // made.
                    unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
                    unSignRefreshLayout.setLoadMore(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Four columns; the span lookup gives the last adapter position all four spans so the
        // footer fills its own row. Example: with getItemCount() 9, positions 0 to 7 take one
        // column each and position 8 takes the full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position >= unSignAdapter.getItemCount() - 1 ? 4 : 1;    //底部栏占所有空间
            }
        });
        unSignRecyclerView.setLayoutManager(gridLayoutManager);

        if (unSignAdapter == null) {
            unSignAdapter = new OaUnSignGridAdapter(getActivity());
            unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
        }
        unSignRecyclerView.setAdapter(unSignAdapter);
        unSignRefreshLayout.setLoadMore(true);
    }

    /**
     * Wires the pending-confirmation list: refresh and load-more behave like the grid's, and the
     * adapter's popup callback prepares a level 103 comment.
     */
    private void initConfirmedView(View teamLayout) {
        confirmedRefreshLayout = teamLayout.findViewById(R.id.confirmed_srl_view);
        confirmedRecyclerView = teamLayout.findViewById(R.id.confirmed_rv_view);
        confirmedEmptyView = teamLayout.findViewById(R.id.confirmed_empty_view);

        confirmedRefreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // A refresh restarts this list at page 1; unlike the other two tabs it does
                    // not reload the counts.
                    teamConfirmedPageIndex = 1;
                    requestTeamConfirmedList();
                } else {
                    confirmedRefreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmedRefreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d("OaFieldFragment", "ConfirmedList loadMore");

                if (confirmedAdapter != null && confirmedAdapter.getItemCount() > 0) {
                    confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Loading);
                }

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    requestTeamConfirmedList();

                } else {
                    confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
                    confirmedRefreshLayout.setLoadMore(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        confirmedRecyclerView.setLayoutManager(manager);
        // The adapter is created once; its mode is the host's stat type.
        if (confirmedAdapter == null) {
            confirmedAdapter = new OaSignRecordAdapter(getActivity());
            confirmedAdapter.setMode(((FieldSignInMainActivity)getActivity()).getStatType());
            confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
            confirmedAdapter.setPopupListener(new ResultCallback() {
                @Override
                public void onResult(final int position, final int commentHeight, final int bottomNavigationHeight, long startTime, long endTime, GuideCommentInfo info) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Same carrier layout as the other lists, with level 103 so the success
                    // handler adds the comment to confirmedAdapter.
                    pendingCommentRequest = new ApproveDetail();
                    pendingCommentRequest.setLevel(103);
                    pendingCommentRequest.setStatus((int) oaUserInfo.getOrgId()); // orgId
                    pendingCommentRequest.setStartTime(IMLoginManager.getInstance().getPeerId());
                    pendingCommentRequest.setEndTime(startTime);
                    pendingCommentRequest.setSubmitTime(endTime);
                    pendingCommentRequest.setReason(oaUserInfo.getName());
                    if (info != null) {
                        pendingCommentRequest.setCreateTime(info.getGuideId());
                        pendingCommentRequest.setUpdateTime(info.getLekeUserId());
                        pendingCommentRequest.setRemark(info.getUserName());
                    }
                    confirmedRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int keyboardHeight = ((FieldSignInMainActivity)getActivity()).getKeyboardHeight();
                            int screenHeight = DensityUtils.getScreenHeight(getActivity());
                            int margin = 0;
                            if (info == null) {
                                margin = position > keyboardHeight ? keyboardHeight - (screenHeight - position) + bottomNavigationHeight : -(screenHeight - keyboardHeight - position) + bottomNavigationHeight;
                            } else {
                                margin = position > keyboardHeight ? keyboardHeight - (screenHeight - position) + commentHeight + bottomNavigationHeight : -(screenHeight - keyboardHeight - position) + commentHeight + bottomNavigationHeight;
                            }
                            // RecyclerView.smoothScrollBy takes dx then dy, so the same margin
                            // scrolls vertically here with no duration given.
                            confirmedRecyclerView.smoothScrollBy(0, margin);
                        }
                    }, 200);
                }
            });
        }
        confirmedRecyclerView.setAdapter(confirmedAdapter);
        confirmedRefreshLayout.setLoadMore(true);
    }

    /**
     * Reads the OA user from OaSignRepository and sets the starting department filter and role; it
     * runs again from GET_OA_USER_SUCCESS while oaUserInfo is still null.
     */
    private void setupPagerAdapter() {
        if (getActivity()==null || getActivity().isFinishing()) {
            return;
        }

        oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        if(oaUserInfo!=null){
            departId = (int) oaUserInfo.getDptId();
        }
        userRole = ((FieldSignInMainActivity)getActivity()).getStatType();

        // With the stat tab selected the pager holds the team page at position 0 and the personal
        // page at 1; otherwise it holds only the personal page, at 0.
        List<View> pagerViews = new ArrayList<>();
        if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
            pagerViews.add(teamPageView);
        }
        pagerViews.add(myPageView);

        // The adapter and its page list are built again whenever the page views change; later
        // calls with the same views reuse them.
        if (pagerAdapter == null || !pagerViews.equals(pagerAdapter.views)) {
            pagerAdapter = new StaDataPagerAdapter(pagerViews);
        }
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new MyOaPageChangeListener());

        // initDates ends by reloading the lists, so the first requests start from here.
        initDates();
    }

    /**
     * Sets the month and day filters from SystemConfig's calendar, falling back to the device
     * clock when the calendar is null; selectedMonth and currentMonth start out equal.
     */
    private void initDates() {
        Calendar configCalendar = SystemConfig.getInstance().getCalendar();
        if (configCalendar != null) {
            selectedMonth = DateHelper.formatTimestamp(configCalendar.getTimeInMillis(), "yyyy-MM");
            currentMonth = DateHelper.formatTimestamp(configCalendar.getTimeInMillis(), "yyyy-MM");
        } else {
            selectedMonth = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
            currentMonth = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM");
        }

        if (configCalendar != null) {
            selectedDate = DateHelper.formatTimestamp(configCalendar.getTimeInMillis(), "yyyy-MM-dd");
        } else {
            selectedDate = DateHelper.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        }
        // The month, day, department and header views exist only for stat type 2, so they are
        // filled only then.
        if (getActivity()!=null && ((FieldSignInMainActivity)getActivity()).getStatType() == 2) {
            myMonthText.setText(selectedMonth);
            teamDateText.setText(selectedDate);
            if (oaUserInfo != null) {
                branchSelectText.setText(oaUserInfo.getDptName());
            }
            refreshUserHeader();
        }



        reloadAllLists();
    }

    /**
     * Uses currentMonth, not the picked selectedMonth, and sends nothing without an OA user.
     */
    private void requestMonthStatistics() {
        if (oaUserInfo == null) {
            Debugger.d("OaFieldFragment", "reqMonthPersonSignInfoStatistics mOaUserInfo is null");
            return;
        }
        OaSignRepository.getInstance().queryMonthPersonSignStatistics(oaUserInfo.getOrgId(), oaUserInfo.getLekeUserId(), currentMonth);
    }

    /**
     * Resets all four page indexes, then loads the personal list and, only while the stat tab is
     * selected, the three team lists and the counts; nothing loads unless the host reports stat
     * type 2.
     */
    public void reloadAllLists() {
        if (getActivity()==null || getActivity().isFinishing()) {
            return;
        }

        mySignPageIndex = 1;
        teamSignPageIndex = 1;
        teamUnSignPageIndex = 1;
        teamConfirmedPageIndex = 1;

        if(getActivity()!=null && ((FieldSignInMainActivity)getActivity()).getStatType() == 2){
            requestMySignList();
            //如果当前选中了统计tab，那么进行考勤列表的加载
            if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
                requestTeamSignList();
                requestTeamUnSignList();
                requestTeamConfirmedList();
                requestSignCount();
            }
        }
    }

    /**
     * The loading state appears only when the list is empty, so a load-more keeps the current rows
     * visible.
     */
    private void requestMySignList() {
        Debugger.d("OaFieldFragment", "reqGetUserInfoSignList start mCurrentUserPageIndex：" + mySignPageIndex);
        if (mySignAdapter == null || mySignAdapter.getItems().size() == 0) {
            mySignEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d("OaFieldFragment", "reqGetUserInfoSignList mOaUserInfo is null");
            // With no OA user the empty view shows the timeout tip; with no network it shows the
            // unavailable tip.
            updateMySignListState(true, true);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity()) ) {
            Debugger.d("OaFieldFragment", "reqGetUserInfoSignList is no netWorkAvailable ");
            updateMySignListState(true, false);
            return;
        }
        // Requests 30 rows of the selected month, matching the 30-row checks in the success
        // handler.
        OaSignRepository.getInstance().queryMonthPersonSignInfo(oaUserInfo.getOrgId(), oaUserInfo.getLekeUserId(), selectedMonth, mySignPageIndex, 30);
    }

    private void requestTeamSignList() {
        Debugger.d("OaFieldFragment", "reqGetTeamSignList start mCurrentTeamPageIndex：" + teamSignPageIndex);
        if (teamSignAdapter == null || teamSignAdapter.getItems().size() == 0) {
            teamSignEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d("OaFieldFragment", "reqGetTeamSignList mOaUserInfo is null");
            updateTeamSignListState(true, true);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d("OaFieldFragment", "reqGetTeamSignList mOaUserInfo is null");
            updateTeamSignListState(true, false);
            return;
        }
        // The current time from SystemConfig goes with the page, type, department-or-person, day
        // and scope filters.
        long currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        OaSignRepository.getInstance().queryTeamSignList(oaUserInfo.getOrgId(), teamSignPageIndex, 30, queryType, departId, selectedDate, queryScope, currentTime);
    }

    /**
     * The counts are not returned here; the GET_OA_TEAM_SIGN_COUNT handler reads them from the
     * repository.
     */
    private void requestSignCount() {
        if (oaUserInfo == null) {
            Debugger.d("OaFieldFragment", "reqSignAndUnCount mOaUserInfo is null");
            return;
        }
        OaSignRepository.getInstance().queryTeamSignCountAndNoSignCount((int) oaUserInfo.getOrgId(), queryType, departId, selectedDate, queryScope);
    }

    /**
     * Loads one page of not-signed people for selectedDate with the same filters as the signed
     * list.
     */
    private void requestTeamUnSignList() {//begin request
        Debugger.d("OaFieldFragment", "reqGerTeamUnSignList start mCurrentTeamPageIndex：" + teamUnSignPageIndex);
        if (unSignAdapter == null || unSignAdapter.getDataSize() == 0) {
            unSignEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d("OaFieldFragment", "reqGerTeamUnSignList mOaUserInfo is null");
            updateUnSignListState(true, true);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
            Debugger.d("OaFieldFragment", "reqGerTeamUnSignList mOaUserInfo is null");
            updateUnSignListState(true, false);
            return;
        }

        // Hidden before each request; GET_UN_SIGN_LIST_SUCCESS decides whether to show it again.
        remindButton.setVisibility(View.GONE);//每次进行数据展示时候.都将提醒按钮隐藏
        long currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        OaSignRepository.getInstance().queryNoSignPeople(oaUserInfo.getOrgId(), teamUnSignPageIndex, 30, queryType, departId, selectedDate, queryScope, currentTime);
    }

    /**
     * Loads one page of records awaiting confirmation.
     */
    private void requestTeamConfirmedList() {//begin request
        Debugger.d("OaFieldFragment", "reqGetTeamConfirmedList start mCurrentTeamPageIndex：" + teamConfirmedPageIndex);
        if (confirmedAdapter == null || confirmedAdapter.getDataSize() == 0) {
            confirmedEmptyView.showLoading();
        }
        if (oaUserInfo == null) {
            Debugger.d("OaFieldFragment", "reqGetTeamConfirmedList mOaUserInfo is null");
            updateConfirmedListState(true, true);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d("OaFieldFragment", "reqGetTeamConfirmedList mOaUserInfo is null");
            updateConfirmedListState(true, false);
            return;
        }
        // Sends the user's own department and role besides the chosen filters; the day filter is
        // not part of this query.
        OaSignRepository.getInstance().queryPendingApprovalSignPage(oaUserInfo.getOrgId(), oaUserInfo.getDptId(), userRole, queryType, departId, queryScope, teamConfirmedPageIndex, 30);
    }

    /**
     * The name prefers the contact remark, then the contact real name, then the cached user detail
     * name; without a cached detail the header is left unchanged.
     */
    public void refreshUserHeader() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        UserDetail detail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        if (detail == null) {
            Debugger.e("OaFieldFragment", "setUserDetailView detail is null");
            return;
        }

        long selfUserId = IMLoginManager.getInstance().getPeerId();
        ContactEntity entity = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(selfUserId);
        if (entity != null && !TextUtils.isEmpty(entity.getRemark())) {
            userNameText.setText(entity.getRemark());
        } else if (entity != null && !TextUtils.isEmpty(entity.getRealName())) {
            userNameText.setText(entity.getRealName());
        } else if (!TextUtils.isEmpty(detail.userName)) {
            userNameText.setText(detail.userName);
        }

        // The avatar comes from the contact entity, resized to the 36 dp dimension; otherwise
        // UserNameUtils picks a default image from the entity, which may be null here.
        if (entity != null && !TextUtils.isEmpty(entity.getAvatar())) {
            FrescoUtils.setPlaceholderImage(getActivity(), userHeadImg, ChatUiHelper.getResizedAvatarUrl(DensityUtils.dpToPx(getActivity(), getResources().getDimension(R.dimen.dp_px_36)), entity.getAvatar()), entity.getSex());
        } else {
            int avatarRes = UserNameUtils.getSexAvatarRes(entity);
            userHeadImg.setImageResource(avatarRes);
        }
    }

    /**
     * Clears only when the caller has already reset the index to 1, and shows the empty view until
     * the reload arrives.
     */
    private void resetTeamSignList() {
        if(teamSignPageIndex==1){
            teamSignAdapter.clearItems();
            teamSignRefreshLayout.setVisibility(View.GONE);
            teamSignEmptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same rule for the not-signed grid.
     */
    private void resetUnSignList() {
        if (teamUnSignPageIndex == 1) {
            unSignAdapter.clearData();
            unSignEmptyView.setVisibility(View.VISIBLE);
            unSignRefreshLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Same rule for the pending-confirmation list.
     */
    private void resetConfirmedList() {
        if(teamConfirmedPageIndex==1){
            confirmedAdapter.clearItems();
            confirmedEmptyView.setVisibility(View.VISIBLE);
            confirmedRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks one radio, shows its layout and cursor and hides the other two; index 1 also asks the
     * host to update its remind state, and any other index changes nothing.
     */
    private void selectTab(int index) {
        if (index == 0) {
            teamSignRadio.setChecked(true);
            teamNoSignRadio.setChecked(false);
            teamNoConfirmedRadio.setChecked(false);
            teamSignLayout.setVisibility(View.VISIBLE);
            teamNoSignLayout.setVisibility(View.GONE);
            teamToBeConfirmedLayout.setVisibility(View.GONE);
            cursorFirst.setVisibility(View.VISIBLE);
            cursorSecond.setVisibility(View.GONE);
            cursorThird.setVisibility(View.GONE);
        } else if (index == 1) {
            teamSignRadio.setChecked(false);
            teamNoSignRadio.setChecked(true);
            teamNoConfirmedRadio.setChecked(false);
            teamSignLayout.setVisibility(View.GONE);
            teamNoSignLayout.setVisibility(View.VISIBLE);
            teamToBeConfirmedLayout.setVisibility(View.GONE);
            cursorFirst.setVisibility(View.GONE);
            cursorSecond.setVisibility(View.VISIBLE);
            cursorThird.setVisibility(View.GONE);
            updateRemindButton();
        } else if (index == 2) {
            teamSignRadio.setChecked(false);
            teamNoSignRadio.setChecked(false);
            teamNoConfirmedRadio.setChecked(true);
            teamSignLayout.setVisibility(View.GONE);
            teamNoSignLayout.setVisibility(View.GONE);
            teamToBeConfirmedLayout.setVisibility(View.VISIBLE);
            cursorFirst.setVisibility(View.GONE);
            cursorSecond.setVisibility(View.GONE);
            cursorThird.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 未签到
     **/
    private void updateRemindButton() {
        if (!isAdded()) {
            return;
        }
        // Acts only on the team page at pager position 0, with the not-signed tab checked and the
        // remind button already visible.
        if (currentTabIndex != 0)
            return;
        if (teamNoSignRadio == null || !teamNoSignRadio.isChecked()) {
            return;
        }
        // Only the host is told; what it shows is up to updateRemindVisibility.
        if(getActivity()!=null && !getActivity().isFinishing() && remindButton.getVisibility()==View.VISIBLE){
            ((FieldSignInMainActivity)getActivity()).updateRemindVisibility();
        }
    }

    /**
     * Takes a pager position as laid out in setupPagerAdapter; does nothing before the pager
     * exists.
     */
    public void setPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Shared by the month row and the day row; formatStyle decides whether the picked date is
     * written as yyyy-MM or yyyy-MM-dd, and datePickerText is the row that shows it.
     */
    private void showDatePicker(final TextView datePickerText, boolean[] type, Calendar currentCal, final String formatStyle) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Dismissing any open picker first keeps a single dialog on screen.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = ChatUiHelper.showDateTimePicker(getActivity(), currentCal, type, new DatePickListener() {
            @Override
            public void onConfirmClick(View view) {
                // 回调接口，获得选中的时间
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
                    String dateStr = DateHelper.formatDate(date, formatStyle);
                    datePickerText.setText(dateStr);
                    // The branch follows the current pager position, not the row that opened the
                    // picker. Position 1 with the stat tab selected, or any position without it,
                    // takes the value as the personal month. Otherwise it becomes the day filter,
                    // and all three team lists plus the counts are cleared and reloaded from page
                    // 1.
                    if(getActivity()!=null && ((FieldSignInMainActivity)getActivity()).getStatType() == 2){
                        if (((FieldSignInMainActivity)getActivity()).isStatTabSelected()) {
                            if (currentTabIndex == 1) {
                                mySignPageIndex = 1;
                                selectedMonth = dateStr;
                                requestMySignList();
                            } else {
                                teamSignPageIndex = 1;
                                teamUnSignPageIndex = 1;
                                teamConfirmedPageIndex = 1;
                                selectedDate = dateStr;
                                //重置其他页面dataList
                                resetTeamSignList();
                                resetUnSignList();
                                resetConfirmedList();
                                requestTeamSignList();
                                requestTeamUnSignList();
                                requestTeamConfirmedList();
                                requestSignCount();
                            }
                        } else {
                            mySignPageIndex = 1;
                            selectedMonth = dateStr;
                            requestMySignList();
                        }
                    }
                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread. SEND_COMMENT carries the typed text, which becomes
     * the pending request's title before submission with its level; empty text or no pending
     * request sends nothing.
     */
    public void onEventMainThread(CommentEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (event == null)
            return;
        switch (event.getStatus()) {
            case SEND_COMMENT:
                if (pendingCommentRequest != null) {
                    String text = event.getExtra();
                    if (!TextUtils.isEmpty(text)) {
                        pendingCommentRequest.setTitle(text);
                        OaSignRepository.getInstance().submitComment(pendingCommentRequest, pendingCommentRequest.getLevel());
                    }
                }
                break;
            case SEND_COMMENT_SUCCESS:
                // The event's position carries the level of the comment that succeeded; levels
                // other than 100, 101 and 103 are ignored.
                int level = event.getPosition();
                if(level==100 || level==101 || level==103){
                    ((FieldSignInMainActivity)getActivity()).clearCommentDraft();
                    // The count becomes the deadline, the new comment id overwrites submitTime,
                    // and expireTime is set to now; the request is then copied into a
                    // GuideCommentInfo and added to the adapter matching its level.
                    int deadline = event.getCount();
                    long commentId = event.getCommentId();
                    pendingCommentRequest.setDeadline(deadline);
                    pendingCommentRequest.setSubmitTime(commentId);
                    long expireTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                    pendingCommentRequest.setExpireTime(expireTime);
                    GuideCommentInfo info = new GuideCommentInfo();
                    info.copyFrom(pendingCommentRequest, 1);
                    if (pendingCommentRequest.getLevel() == 100) {
                        mySignAdapter.addComment(info);
                    } else if (pendingCommentRequest.getLevel() == 101) {
                        teamSignAdapter.addReply(info);
                    } else if (pendingCommentRequest.getLevel() == 103) {
                        confirmedAdapter.addComment(info);
                    }
                    Debugger.d("OaFieldFragment", "GuideCommentInfo info:" + info.toString());
                }
                break;
            case SEND_COMMENT_FAIL:
                // Shows the server's message when present, else a generic comment-failure text.
                String error = event.getContent();
                if (TextUtils.isEmpty(error)) {
                    error = getString(R.string.oa_comment_fail);
                }
                ToastUtils.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the header once friend info has loaded, since refreshUserHeader reads the cached
     * contact.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.action) {
            case FRIEND_INFO_OK:
                refreshUserHeader();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(OaUserEvent event) {
        if (event == null)
            return;
        switch (event.getStatus()) {
            case GET_OA_USER_SUCCESS:
                // Setup is repeated only if the OA user was missing on the first attempt.
                if (oaUserInfo == null) {
                    Debugger.d("OaFieldFragment", "reset init view");
                    setupPagerAdapter();
                }
                break;
            case GET_SIGN_LIST_BY_TEAM:
                teamSignEmptyView.hideLoading();
                teamSignRefreshLayout.setRefreshing(false);
                OASignListResponse teamSignListInfo = event.getSignList();
                if (teamSignListInfo != null) {
                    // The server's current page replaces the local index, and a page-1 response
                    // clears the old rows first.
                    teamSignPageIndex = teamSignListInfo.getCurPage();
                    if (teamSignPageIndex == 1) {
                        teamSignAdapter.clearItems();
                    }
                    teamSignTotalPages = teamSignListInfo.getTotalPage();
                    List<SignInDetail> lists = teamSignListInfo.dataList;
                    teamSignAdapter.addItems(lists);
                    Debugger.d("OaFieldFragment", "reqGetTeamSignList start list size：" + (lists == null ? "-1" : lists.size()) + ";mTeamStatisAllTotalPageSize:" + mySignTotalPages);
                    // Example with 3 total pages: the response for page 2 moves the index to 3.
                    // The response for page 3 meets curPage >= totalPage, so the index stays 3 and
                    // a blank footer marks the end. A page-1 response ends paging only when it is
                    // empty.
                    if (lists == null || lists.size() == 0 || (teamSignPageIndex != 1 && teamSignPageIndex >= teamSignTotalPages)) { // 一共五页时 当第五页加载完成后 停止更新 当第五页还处于更新中时 能继续更新
                        teamSignProgress.setVisibility(View.GONE);
                        teamSignFooterText.setText("");
                        teamSignFooter.setVisibility(View.VISIBLE);
                        teamSignRefreshLayout.setLoadMore(true);
                    } else {
                        Debugger.d("OaFieldFragment", "reqGetTeamSignList mCurrentTeamPageIndex：" + teamSignPageIndex);
                        teamSignPageIndex++;
                        teamSignProgress.setVisibility(View.GONE);
                        teamSignFooter.setVisibility(View.GONE);
                        if (lists.size() < 30) {
                            teamSignRefreshLayout.setLoadMore(true);
                        } else {
                            teamSignRefreshLayout.setLoadMore(false);
                        }
                    }
                }
                // With an empty adapter this shows the no-data tip; otherwise the list is shown.
                updateTeamSignListState(false, false);
                break;
            case GET_OA_TEAM_SIGN_COUNT:// 获取团队持卡人数和未持卡人数
                SignCountResponse countInfo = OaSignRepository.getInstance().getTeamSignCount();
                int sign = 0;
                int unSign = 0;
                int noConfirmed = 0;
                // A missing count response puts zeros in all three tab labels.
                if (countInfo != null) {
                    sign = countInfo.getSignCount();
                    unSign = countInfo.getUnSignCount();
                    noConfirmed = countInfo.getPendingApprovalCount();
                }
                teamSignRadio.setText(String.format(getString(R.string.oa_sign), String.valueOf(sign)));
                teamNoSignRadio.setText(String.format(getString(R.string.oa_un_sign), String.valueOf(unSign)));
                teamNoConfirmedRadio.setText(String.format(getString(R.string.oa_no_confirmed), String.valueOf(noConfirmed)));
                break;
            case GET_UN_SIGN_LIST_SUCCESS:
                unSignRefreshLayout.setRefreshing(false);
                UnSignInfoListResponse infoList = event.getUnSignList();
                if (infoList != null) {
                    // Same paging rule as the team signed list; page 1 clears the grid first.
                    teamUnSignPageIndex = infoList.getCurPage();
                    Debugger.d("OaFieldFragment", "unSignList mCurrentTeamUnSignPageIndex:" + teamUnSignPageIndex);
                    if (teamUnSignPageIndex == 1) {
                        unSignAdapter.clearData();
                    }
                    List<OAUnSignInfo> unSignInfos = infoList.unSignInfos;
                    // The end is marked by the TheEnd footer state rather than a footer view.
                    if (unSignInfos == null || unSignInfos.size() == 0 || (teamUnSignPageIndex != 1 && teamUnSignPageIndex >= infoList.getTotalPage())) {
                        unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.TheEnd);
                        unSignRefreshLayout.setLoadMore(true);
                    } else {
                        teamUnSignPageIndex++;
                        unSignAdapter.setFooterState(OaUnSignGridAdapter.FooterState.Normal);
                    }
                    if (unSignInfos != null && unSignInfos.size() > 0) {
                        unSignAdapter.appendData(unSignInfos);
                        if (unSignInfos.size() < 30) {
                            unSignRefreshLayout.setLoadMore(true);
                        } else {
                            unSignRefreshLayout.setLoadMore(false);
                        }
                    }
                    Debugger.d("OaFieldFragment", "unSignList lists:" + unSignAdapter.getItemCount());
                    updateUnSignListState(false, false);
                    //仅当天且未签到人数在10人以内时显示提醒按钮
                    if (unSignAdapter.getDataSize() <= 10 && unSignAdapter.getDataSize() != 0 && isToday(selectedDate)) {
                        remindButton.setVisibility(View.VISIBLE);
                    } else {
                        remindButton.setVisibility(View.GONE);
                    }
                    updateRemindButton();
                }
                break;
            case GET_UN_SIGN_LIST_FAIL:
                String error = event.getRemark();
                if (TextUtils.isEmpty(error)) {
                    error = getString(R.string.network_timeout);
                }
                ToastUtils.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                unSignRefreshLayout.setRefreshing(false);
                // With no server message and an empty grid the timeout tip shows; with a message
                // the empty view shows the no-data tip.
                updateUnSignListState(TextUtils.isEmpty(event.getRemark()), true);
                break;
            case GET_SIGN_LIST_BY_USER_FAIL://错误状态
                mySignRefreshLayout.setRefreshing(false);
                // A failed personal load shows the timeout tip if the list is empty.
                updateMySignListState(true, true);
                break;
            case GET_SIGN_LIST_BY_TEAM_FAIL:
                teamSignRefreshLayout.setRefreshing(false);
                // A failed team load shows the timeout tip if the list is empty.
                updateTeamSignListState(true, true);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(OaReportEvent event) {
        if (event == null)
            return;
        switch (event.getStatus()) {
            // Same paging rule as the other lists, with the end marked by the TheEnd footer state.
            case QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS://请求成功接收数据
                FieldConfirmationListResponse response = event.getFieldConfirmationList();
                confirmedRefreshLayout.setRefreshing(false);
                if (response != null) {
                    teamConfirmedPageIndex = response.getCurPage();
                    Debugger.d("OaFieldFragment", "ConfirmedList mCurrentTeamConfirmedPageIndex:" + teamConfirmedPageIndex);
                    if (teamConfirmedPageIndex == 1) {
                        confirmedAdapter.clearItems();
                    }
                    List<SignRecordInfo> records = response.getItems();
                    if (records == null || records.size() == 0 || (teamConfirmedPageIndex != 1 && teamConfirmedPageIndex >= response.getTotalPage())) {
                        confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.TheEnd);
                        confirmedRefreshLayout.setLoadMore(true);
                    } else {
                        teamConfirmedPageIndex++;
                        confirmedAdapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
                    }
                    if (records != null && records.size() > 0) {
                        // Records are grouped by day into a mixed list of objects before they are
                        // appended.
                        List<Object> dataSources = OaSignRepository.getInstance().groupSignListByDay(records);
                        confirmedAdapter.appendItems(dataSources);
                        if (records.size() < 30) {
                            confirmedRefreshLayout.setLoadMore(true);
                        } else {
                            confirmedRefreshLayout.setLoadMore(false);
                        }
                    } else if (teamConfirmedPageIndex == 1) {
                        confirmedAdapter.clearItems();
                    }
                    Debugger.d("OaFieldFragment", "ConfirmedList lists:" + confirmedAdapter.getItemCount());
                    updateConfirmedListState(false, false);
                }
                break;
            // Personal list page arrived; same paging rule as the team signed list, after the
            // records are grouped by day.
            case QUERY_MONTH_PERSON_SIGN_INFO_SUCCESS:
                mySignEmptyView.hideLoading();
                mySignRefreshLayout.setRefreshing(false);
                DayPersonSignResponse signResponse = event.getMonthPersonRecords();
                if (signResponse != null) {
                    mySignPageIndex = signResponse.getCurPage();
                    if (mySignPageIndex == 1) {
                        mySignAdapter.clear();
                    }
                    mySignTotalPages = signResponse.getTotalPage();
                    // The monthly count shows how many records this response holds, not a total
                    // across pages.
                    signCountOfMonthText.setText(String.format(getString(R.string.oa_sign_count_month), String.valueOf(signResponse.getDataList().size())));
                    List<Object> lists = OaSignRepository.getInstance().groupBySignDay(signResponse.getDataList());
                    // Rows are editable only while the stat tab is selected, and the org id is
                    // passed as the adapter's user id.
                    mySignAdapter.setEditable(((FieldSignInMainActivity)getActivity()).isStatTabSelected());
                    mySignAdapter.setUserId(oaUserInfo.getOrgId());
                    mySignAdapter.setApplyEnabled(true);
                    mySignAdapter.addItems(lists);
                    if (lists == null || lists.size() == 0 || (mySignPageIndex != 1 && mySignPageIndex >= mySignTotalPages)) { // 一共五页时 当第五页加载完成后 停止更新 当第五页还处于更新中时 能继续更新
                        mySignProgress.setVisibility(View.GONE);
                        mySignFooterText.setText("");
                        mySignFooter.setVisibility(View.VISIBLE);
                        mySignRefreshLayout.setLoadMore(true);
                    } else {
                        Debugger.d("OaFieldFragment", "reqGetUserInfoSignList mCurrentUserPageIndex：" + mySignPageIndex);
                        mySignPageIndex++;
                        mySignProgress.setVisibility(View.GONE);
                        mySignFooter.setVisibility(View.GONE);
                        if (lists.size() < 30) {
                            mySignRefreshLayout.setLoadMore(true);
                        } else {
                            mySignRefreshLayout.setLoadMore(false);
                        }
                    }
                }
                updateMySignListState(false, false);
                break;
            case APPROVAL_SIGN_SUCCESS:
                // After an approval, the personal list (stat type 2 only), the counts and the
                // pending list all reload from page 1.
                if(getActivity()!=null && ((FieldSignInMainActivity)getActivity()).getStatType() == 2){
                    mySignRefreshLayout.setRefreshing(false);
                    mySignPageIndex = 1;
                    requestMySignList();
                }
                requestSignCount();
                confirmedRefreshLayout.setRefreshing(false);
                teamConfirmedPageIndex = 1;
                requestTeamConfirmedList();
                break;

            default:
                break;
        }

    }

    /**
     * Compares the yyyy-MM-dd string with today from SystemConfig's calendar; a null on either
     * side gives false.
     */
    private boolean isToday(String selectedDate) {
        String currentDate = DateHelper.formatTimestamp(SystemConfig.getInstance().getCalendar().getTimeInMillis(), "yyyy-MM-dd");
        return (currentDate != null && selectedDate != null && currentDate.equals(selectedDate));
    }

    /**
     * Serves a fixed list of page views, one per pager position.
     */
    public class StaDataPagerAdapter extends PagerAdapter {
        List<View> views;

        StaDataPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == o;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

    }

    /**
     * Tracks the pager position and tells the host which tab style to show.
     */
    public class MyOaPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (!isAdded() || getActivity()==null || getActivity().isFinishing()) {
                return;
            }
            // Saved for the date picker and the remind check, which both branch on it.
            currentTabIndex = position;
            if(getActivity() instanceof FieldSignInMainActivity){
                // Position 1 is the personal page when the stat tab is selected; for stat type 1
                // this also requests the monthly statistics.
                if (position == 1) {
                    ((FieldSignInMainActivity)getActivity()).updateTabStyles(true, false);
                    if(((FieldSignInMainActivity)getActivity()).getStatType() == 1){
                        requestMonthStatistics();
                    }
                } else {
                    ((FieldSignInMainActivity)getActivity()).updateTabStyles(false, true);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Shared by the three methods below. An empty adapter hides the list and shows the empty view:
     * the timeout text when both flags are true, the unavailable text when only the first is true,
     * and the no-data tip when the first is false. A non-empty adapter shows the list.
     */
    private void updateMySignListState(boolean isShowEmptyView, boolean isRequestSuccess) {//请求成功 显示展位图 请求失败显示错误页面
        if (mySignAdapter == null || mySignAdapter.getItems().size() == 0) {
            mySignEmptyView.setVisibility(View.VISIBLE);
            mySignRefreshLayout.setVisibility(View.GONE);
            if (isShowEmptyView) {
                if (isRequestSuccess) {
                    mySignEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    mySignEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            } else {
                mySignEmptyView.showTipRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            mySignEmptyView.setVisibility(View.GONE);
            mySignRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTeamSignListState(boolean isShowEmptyView, boolean isRequestSuccess) {
        if (teamSignAdapter == null || teamSignAdapter.getCount() == 0) {
            teamSignEmptyView.setVisibility(View.VISIBLE);
            teamSignRefreshLayout.setVisibility(View.GONE);
            if (isShowEmptyView) {
                if (isRequestSuccess) {
                    teamSignEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    teamSignEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            } else {
                teamSignEmptyView.showTipRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            teamSignEmptyView.setVisibility(View.GONE);
            teamSignRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also hides the remind button whenever the grid is empty.
     */
    private void updateUnSignListState(boolean isShowEmptyView, boolean isRequestSuccess) {
        if (unSignAdapter == null || unSignAdapter.getDataSize() == 0) {
            remindButton.setVisibility(View.GONE);
            unSignEmptyView.setVisibility(View.VISIBLE);
            unSignRefreshLayout.setVisibility(View.GONE);
            if (isShowEmptyView) {
                if (isRequestSuccess) {
                    unSignEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    unSignEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            } else {
                unSignEmptyView.showTipRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            unSignEmptyView.setVisibility(View.GONE);
            unSignRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateConfirmedListState(boolean isShowEmptyView, boolean isRequestSuccess) {
        if (confirmedAdapter == null || confirmedAdapter.getDataSize() == 0) {
            confirmedEmptyView.setVisibility(View.VISIBLE);
            confirmedRefreshLayout.setVisibility(View.GONE);
            if (isShowEmptyView) {
                if (isRequestSuccess) {
                    confirmedEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_timeout));
                } else {
                    confirmedEmptyView.showTip(R.drawable.ic_no_network, getString(R.string.network_unavailable));
                }
            } else {
                confirmedEmptyView.showTipRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            confirmedEmptyView.setVisibility(View.GONE);
            confirmedRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the selector; result code 2 with data applies a new filter.
        if (requestCode == 1 && resultCode == 2 && data!=null) {
            Bundle bundle = data.getBundleExtra("KEY_SELECT_DPT_OR_USER_BUNDLE");
            String selectedName = null;
            if(bundle!=null){
                Parcelable object = bundle.getParcelable("KEY_SELECT_DPT_OR_USER");
                // A person sets queryType 2 and puts that person's numeric id in departId; a
                // department sets queryType 1 with its id. Both set queryScope to 1.
                if (object instanceof OAUnSignInfo) {// 按人
                    queryType = 2;
                    queryScope = 1;
                    departId = Integer.parseInt(((OAUnSignInfo)object).getLekeUserId());
                    selectedName = ((OAUnSignInfo)object).getName();
                } else if (object instanceof DepartInfo) {// 按部门
                    queryType = 1;
                    queryScope = 1;
                    departId = ((DepartInfo)object).getDptId();
                    // oaUserInfo must be loaded here; queryScope stays 1 whichever way the check
                    // goes.
                    if (departId == oaUserInfo.getDptId()) {
                        queryScope = 1;
                    }
                    selectedName = ((DepartInfo)object).getName();
                }
            }
            if (!TextUtils.isEmpty(selectedName)) {
                branchSelectText.setText(selectedName);
            }
            // Even when the bundle is missing and the filters are unchanged, the team lists are
            // cleared and reloaded from page 1.
            teamSignPageIndex = 1;
            teamUnSignPageIndex = 1;
            teamConfirmedPageIndex = 1;
            resetTeamSignList();
            resetUnSignList();
            resetConfirmedList();
            requestTeamSignList();
            requestTeamUnSignList();
            requestTeamConfirmedList();
            requestSignCount();
        }
        Debugger.d("OaFieldFragment", "requestCode:" + requestCode + ";resultCode:" + resultCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, so events stop reaching a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
