/*
 * Shows one user's sign-in records for a chosen month as a paged, pull-to-refresh list, with an
 * inline box for commenting on records. onCreate registers with EventBus and builds the views.
 * initData then reads the user, organization and month from the Intent and starts requestSignList.
 * That method wraps the asynchronous Retrofit call in getUserSignList in an RxJava Observable, and
 * handleListData appends each grouped page to the adapter and advances currentPageIndex. Refresh,
 * month selection and approval events reset the page to 1, so the next response replaces the list.
 * The adapter reports comment taps through onResult, which builds commentInfo and scrolls using
 * the keyboard height measured by the global-layout listener; CommentEvent then adds the saved
 * comment to the list.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.view.TimePickerView;
import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.oa.ApproveDetail;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.DayPersonSignResponse;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.oasign.SignInRecordAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.CustomEditView;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.SparseStringCache;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.kpswitch.util.KeyboardUtil;
import com.fenvilin.letalk.utils.TimeFormatUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 功能：考勤签到-详情页
 **/
public class UserSignListActivity extends BaseActivity implements ResultCallback {

    private static final String TAG = "UserSignListActivity";
    private View footerView;
    private TextView loadingText;//脚标文字
    private SpinKitView progressBar;//脚标进度
    /**
     * One-based page sent as pageIndex. Setting it back to 1 makes handleListData clear the
     * adapter. It only increases after a page that returned items and was not judged the last one.
     */
    private int currentPageIndex = 1;//默认第一页
    private SignInRecordAdapter signListAdapter;//考勤列表

    private LinearLayout inputContentLayout;
    private TextView userNameView;//头像姓名
    /**
     * Organization of the shown user, from the link query or an Intent extra. requestSignList
     * refuses to run while it, or userId, is -1.
     */
    private int orgId;
    private SimpleDraweeView userHeadImg;//用户头像
    private String userName;//用户姓名

    /**
     * The viewer's own organization profile from OaSignRepository. It may be null, and then the
     * adapter permissions are left unset and the comment fields fall back to 0 and "".
     */
    private OrgUserInfo oaUserInfo;
    private TimePickerView datePicker;
    private FrameLayout contentLayout;
    private LeTalkEmptyView emptyView;
    /**
     * User whose records are listed, as opposed to the logged-in viewer in oaUserInfo.
     */
    private long userId;

    private TextView monthCountView;
    /**
     * Running total of raw records across every page loaded for the current month. It restarts at
     * 0 whenever page 1 arrives.
     */
    private int monthSignCount;
    private TextView dateView;
    /**
     * Holds each list subscription so onDestroy can dispose of it, which stops a late response
     * from reaching the views.
     */
    private final CompositeDisposable signListDisposables = new CompositeDisposable();

    /**
     * Month as a "yyyy-MM" string. It is sent as the month parameter and also seeds the date
     * picker.
     */
    private String selectedMonth;
    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;

    //评论、回复
    private TextView sendCommentButton;
    /**
     * Comment draft target built in onResult. The send button fills in its title, and CommentEvent
     * stamps it with the values the server returns.
     */
    private ApproveDetail commentInfo;
    private CustomEditView commentEditView;
    private FrameLayout commentLayout;
    /**
     * Key for the draft text kept in SparseStringCache; 0 means no draft is restored.
     */
    private long commentTargetId;

    private ViewTreeObserver viewTreeObserver;
    /**
     * Last measured keyboard height, which includes the input bar height. onResult reads it to
     * compute how far to scroll.
     */
    private int keyboardHeight;
    /**
     * Height of the root view, refreshed on every global layout pass.
     */
    private int screenHeight;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oa_user_sign_list_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The isRegistered check keeps register from being called twice for the same instance.
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The order matters: initData writes to dateView and the adapter that initViews creates,
        // and registerKeyboardListener needs contentLayout and inputContentLayout to exist.
        setupToolbar();
        setToolbarTitle(getString(R.string.oa_sign_history), false);
        initViews();
        initData();
        registerKeyboardListener();
    }

    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.sign_ll_content);
        userHeadImg = (SimpleDraweeView) findViewById(R.id.oa_user_head_img);//头像
        userNameView = (TextView) findViewById(R.id.oa_user_name);//头像姓名

        monthCountView = (TextView) findViewById(R.id.oa_sign_cont_of_month);//本月签到打卡次数文字显示
        dateView = (TextView) findViewById(R.id.tv_date);//日期筛选

        refreshLayout = (SwipeRefreshLoadLayout) findViewById(R.id.srl_view);
        listView = (ListView) findViewById(R.id.list);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);

        // The footer is inflated with no parent and stays hidden until load-more needs to show "no
        // more data" or a network message.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        progressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_4ea375));//主题色
        //头像
        userHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ChatUiHelper.openContactInfo(UserSignListActivity.this, userId, 0L);
            }
        });

        //选择日期
        findViewById(R.id.choose_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The picker opens on the month currently shown. Only the first two type flags are
                // set, and the "yyyy-MM" pattern formats the picked date back into a month string.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(TimeFormatUtils.parseShortDateToMillis(selectedMonth));
                boolean[] type = {true, true, false, false, false, false};
                showDatePicker(dateView, type, c, "yyyy-MM");
            }
        });

        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (NetworkUtils.isNetworkAvailable(UserSignListActivity.this)) {
                    // Resetting to page 1 makes the response replace the list instead of appending
                    // to it.
                    currentPageIndex = 1;
                    requestSignList();
                } else {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(UserSignListActivity.this, getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //加载更多
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                if (NetworkUtils.isNetworkAvailable(UserSignListActivity.this)) {
                    requestSignList();
                } else {
                    // When offline, the footer shows the network message without the spinner, so
                    // the list end explains why nothing loaded.
                    refreshLayout.setLoadMore(false);
                    loadingText.setText(getString(R.string.network_unavailable));
                    progressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    ToastUtils.makeText(UserSignListActivity.this, getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //评论、回复
        inputContentLayout = (LinearLayout) findViewById(R.id.input_content_layout);
        commentLayout = (FrameLayout) findViewById(R.id.ll_comment_layout);
        commentEditView = (CustomEditView) findViewById(R.id.edit_comment);
        commentEditView.setBackListener(new CustomEditView.OnBackListener() {
            // The back key in the edit box or a touch on the dimmed overlay both close the input
            // and hide the keyboard. The overlay consumes the touch so the list below does not
            // receive it.
            @Override public void onBack() {
                showCommentInput(View.GONE, null, 0);
            }
        });
        commentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                showCommentInput(View.GONE, null, 0);
                return true;
            }
        });
        commentEditView.clearFocus();
        sendCommentButton = (TextView) findViewById(R.id.send_comment_btn);
        sendCommentButton.setEnabled(false);
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Debugger.d(TAG, "send comment start");
                // Sending needs commentInfo, which exists only after onResult, and non-empty text.
                // The text travels as the title, and the level (102) is passed so the matching
                // CommentEvent can be recognised.
                if (commentInfo != null) {
                    Editable text = commentEditView.getText();
                    if (text != null) {
                        Debugger.d(TAG, "send comment:" + text.toString());
                        String comment = text.toString();
                        if (!TextUtils.isEmpty(comment)) {
                            commentInfo.setTitle(comment);
                            OaSignRepository.getInstance().submitComment(commentInfo, commentInfo.getLevel());
                            // 关闭输入框
                            showCommentInput(View.GONE, null, 0);
                        }
                    }
                }
            }
        });
        commentEditView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the send button and the cached draft in step with the text. Whitespace-only
            // input such as "   " trims to empty, so the button is disabled and the draft for
            // commentTargetId is removed.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    sendCommentButton.setEnabled(false);
                    SparseStringCache.getInstance().removeString(commentTargetId);
                } else {
                    String content = commentEditView.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        sendCommentButton.setEnabled(true);
                        SparseStringCache.getInstance().saveString(commentTargetId, content);
                    } else {
                        sendCommentButton.setEnabled(false);
                        SparseStringCache.getInstance().removeString(commentTargetId);
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        refreshLayout.setLoadMore(true);
        refreshLayout.setEnabled(true);
        signListAdapter = new SignInRecordAdapter(this);
        listView.setAdapter(signListAdapter);
        listView.setDivider(null);
        // The adapter calls back into onResult when a record's comment action is used.
        signListAdapter.setCallback(this);
    }

    /**
     * VISIBLE focuses the box, restores the draft for a non-zero target, sets the hint and raises
     * the keyboard. GONE hides the keyboard. Any other value only changes the overlay's
     * visibility, and commentTargetId is updated only when showing.
     */
    public void showCommentInput(int visiable, String fromUser, long targetId) {
        Debugger.d(TAG, "111updateEditTextBodyVisible visibility:" + visiable);
        commentLayout.setVisibility(visiable);
        if (visiable == View.VISIBLE) {
            commentEditView.requestFocus();
            // The target is assigned before setText, so the text watcher that setText triggers
            // files the restored draft under the same key.
            commentTargetId = targetId;
            if (commentTargetId != 0) {
                String comment = SparseStringCache.getInstance().getString(commentTargetId);
                commentEditView.setText(comment);
            }
            // An empty fromUser gives the generic comment hint; otherwise the name is formatted
            // into the "reply to" hint.
            String hint = TextUtils.isEmpty(fromUser) ? getString(R.string.oa_job_str) :
                    String.format(getString(R.string.oa_comment_reply_who), fromUser);
            commentEditView.setHint(hint);
            KeyboardUtil.showKeyboard(commentEditView);
        } else if (View.GONE == visiable) {
            KeyboardUtil.hideKeyboard(commentEditView);
        }
    }

    private void initData() {
        // Read before the Intent because the adapter permissions below depend on it.
        oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        Intent intent = getIntent();
        if (intent != null) {

            String photo = "";
            long date = System.currentTimeMillis();
            // Opened from a message link: organization, user and day come from the URL query, and
            // the name and avatar come from the contact cache when that user is cached.
            if (intent.hasExtra("oa_sign_record_url")) {//从消息体进来
                String url = intent.getStringExtra("oa_sign_record_url");
                Uri uri = Uri.parse(url);
                orgId = Integer.parseInt(uri.getQueryParameter("orgId"));
                userId = Long.parseLong(uri.getQueryParameter("lekeUserId"));
                date = DateHelper.parseTimeMillis(uri.getQueryParameter("date"), "yyyy-MM-dd");

                ContactEntity mContact = IMContactManager.getInstance().getUser(userId);
                if (mContact != null) {//从缓存获取用户信息
                    photo = mContact.getAvatar();
                    userName = UserNameUtils.getDisplayName(mContact);
                }
            }

            // Explicit extras are applied after the link values, so when both are present the
            // extra wins for name, organization, user, date and photo.
            if (intent.hasExtra("KEY_OA_USER_NAME")) {//用户昵称
                userName = intent.getStringExtra("KEY_OA_USER_NAME");
            }
            if (intent.hasExtra("KEY_OA_USER_ORGID")) {
                orgId = intent.getIntExtra("KEY_OA_USER_ORGID", -1);
            }
            if (intent.hasExtra("KEY_OA_USER_LE_KE_ID")) {
                userId = intent.getLongExtra("KEY_OA_USER_LE_KE_ID", -1);
            }
            if (intent.hasExtra("KEY_OA_USER_SIGN_TIME")) {
                date = intent.getLongExtra("KEY_OA_USER_SIGN_TIME", -1);
            }

            //用户头像
            if (intent.hasExtra("KEY_OA_USER_PHOTO")) {
                photo = intent.getStringExtra("KEY_OA_USER_PHOTO");
            }

            setUserNameAndHeadImg(userName, photo);
            // The start date, which defaults to now, is reduced to its year and month. Any day
            // within a month therefore selects that whole month.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            selectedMonth = DateHelper.formatTimestamp(c.getTimeInMillis(), "yyyy-MM");
            dateView.setText(selectedMonth);

            // Permissions come from the viewer's profile. Editing is allowed when the viewer's
            // director flag is 1, and applying only when viewing one's own records. orgId and
            // userId are handed to setUserId and setGroupId respectively.
            if (oaUserInfo != null && signListAdapter != null) {
                signListAdapter.setUserId(orgId);
                signListAdapter.setEditable(oaUserInfo.getDirector() == 1);
                signListAdapter.setApplyEnabled(oaUserInfo.getLekeUserId() == userId);
                signListAdapter.setGroupId(userId);
            }

            // The first request runs only when an Intent is present. Without one the screen keeps
            // its initial state.
            requestSignList();//请求签到列表
        }
    }

    /**
     * 设置头像和姓名
     */
    private void setUserNameAndHeadImg(String username, String photo) {
        Debugger.d(TAG, "setUserNameAndHeadImg start");
        // An empty name returns early, so the avatar is not set either. A later FriendEvent can
        // still fill both.
        if (TextUtils.isEmpty(username)) {
            Debugger.d(TAG, "setUserNameAndHeadImg name is null");
            return;
        }
        //显示头像
        if (TextUtils.isEmpty(photo)) {
            // With no photo URL, the default avatar resource is used. Otherwise the image loads
            // through Fresco with the default avatar as placeholder.
            userHeadImg.setImageResource(UserNameUtils.getSexAvatarRes(null));
        } else {
            FrescoUtils.setPlaceholderImage(this, userHeadImg, photo, R.drawable.letalk_avatar_sex_default);
        }
        userNameView.setText(username);
    }

    /**
     * 请求签到列表
     */
    private void requestSignList() {
        Debugger.d(TAG, "reqGetUserInfoSignList start mCurrentUserPageIndex："
                + currentPageIndex);
        // The full-screen loading indicator is shown only while the list is empty, so loading
        // further pages does not hide records already on screen.
        if (signListAdapter == null || signListAdapter.getItems().size() == 0) {
            emptyView.showLoading();//loading
        }
        // Invalid ids or no network end the request here. updateEmptyView(true, false) then shows
        // the "network unavailable" state if nothing is listed.
        if (orgId == -1 || userId == -1 || !NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d(TAG, "reqGetUserInfoSignList mOaUserInfo is null");
            emptyView.hideLoading();
            updateEmptyView(true, false);
            return;
        }

        // A successful parse reaches onNext without a following onComplete. onComplete therefore
        // only arrives when no data came back, so onError and onComplete both show the "request
        // failed" state when the list is empty.
        Observer<DayPersonSignResponse> observer = new Observer<DayPersonSignResponse>() {
            @Override public void onSubscribe(Disposable disposable) {
                signListDisposables.add(disposable);
            }

            @Override public void onNext(DayPersonSignResponse rsp) {
                handleListData(rsp);
            }

            @Override public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                updateEmptyView(true, true);
            }

            @Override public void onComplete() {
                refreshLayout.setRefreshing(false);
                updateEmptyView(true, true);
            }
        };

        // The request is started on the io scheduler and results are observed on the main thread,
        // so handleListData can touch views. The page size is 30.
        Observable.create(new ObservableOnSubscribe<DayPersonSignResponse>() {
            @Override public void subscribe(ObservableEmitter<DayPersonSignResponse> e) throws Exception {
                getUserSignList(orgId, userId, currentPageIndex, 30, selectedMonth, e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 处理列表内容请求
     */
    private void handleListData(DayPersonSignResponse rsp) {
        Debugger.d(TAG, "handListData start");
        emptyView.hideLoading();
        refreshLayout.setRefreshing(false);
        // Clearing only for page 1 is what lets refresh and month changes replace the list while
        // load-more appends.
        if (currentPageIndex == 1) {
            signListAdapter.clear();
        }

        // If success is false, nothing is added, but loading still stops and updateEmptyView shows
        // "no data" when the list is empty.
        if (rsp.success) {
            int totalPage = rsp.getTotalPage();
            if (currentPageIndex == 1) {
                monthSignCount = 0;
            }
            // Counts raw records before grouping. For example, pages of 30 and 12 records show 42.
            monthSignCount += rsp.getDataList().size();
            monthCountView.setText(String.format(getString(R.string.oa_sign_count_month),
                    String.valueOf(monthSignCount)));
            // The repository regroups the page by sign day. The resulting list, not the raw record
            // count, drives the end-of-list checks below.
            List<Object> datas = OaSignRepository.getInstance().groupBySignDay(rsp.getDataList());
            signListAdapter.addItems(datas);
            Debugger.d(TAG, " data list size：" +
                    (datas == null ? "-1" : datas.size())
                    + ";totalPageSize:" + totalPage);

            // The list ends when a page yields no items, or when a later page has reached
            // totalPage. With totalPage 3, loading page 3 shows "no more data". Page 1 is never
            // treated as last, so totalPage 1 still moves the index to 2 and the next load-more
            // hits the end.
            if (datas == null || datas.size() == 0 ||
                    (currentPageIndex != 1 && currentPageIndex >= totalPage)) {
                progressBar.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.common_no_more_data));
                footerView.setVisibility(View.VISIBLE);
                refreshLayout.setLoadMore(true);
            } else {
                Debugger.d(TAG, "reqGetUserInfoSignList mCurrentUserPageIndex："
                        + currentPageIndex);
                currentPageIndex++;
                progressBar.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                // The grouped item count is compared with the page size of 30 to choose the
                // load-more flag.
                if (datas.size() < 30) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }
        }
        // Called with (false, false): an empty list shows "no data", and a non-empty one shows the
        // list.
        updateEmptyView(false, false);
    }

    /**
     * 更新没有数据的界面
     *
     * @param hasData 列表为空时是否显示网络提示，否则显示无数据
     * @param isError 是否请求出错
     */
    private void updateEmptyView(boolean hasData, boolean isError) {
        // Only an empty adapter shows the placeholder. Otherwise the list is shown and both
        // arguments are ignored. Callers use (true, false) when offline, (true, true) after errors
        // and (false, false) after data.
        if (signListAdapter == null || signListAdapter.getItems().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            if (hasData) {
                if (isError) {
                    //请求失败
                    emptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_req_fail));
                } else {
                    //网络不可用
                    emptyView.showEmpty(R.drawable.ic_no_network,
                            getString(R.string.network_unavailable));
                }
            } else {
                //无数据
                emptyView.showEmptyRes(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求个人月度签到列表
     */
    public void getUserSignList(long orgId, long userId, int pageIndex, int pageSize, String time, final ObservableEmitter<DayPersonSignResponse> emitter) {
        Debugger.d(TAG, "getUserSignList start");
        // Query parameters for the monthly per-person request, including the month string, the
        // page, its size, fixed routing values and the login token.
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lekeUserId", userId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("month", time);
        params.put("_s", "oa");
        params.put("_m", "queryMonthPersonSignInfo");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getToken());

        // A service proxy is created from the shared Retrofit instance on every call.
        Retrofit retrofit = HttpManager2.getInstance().apiRetrofit;
        HttpApi oaService = retrofit.create(HttpApi.class);
        Call<ResponseBody> call = oaService.getWithParams(
                "https://oa.school.example/oaapi/attendanceforpwd/queryMonthPersonSignInfo.htm", params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response1) {
                // A non-2xx reply ends the stream with onComplete rather than onError, and the
                // observer treats both the same way.
                if (!response1.isSuccessful()) {
                    emitter.onComplete();
                } else {
                    Debugger.d(TAG, "getUserSignList code:" + response1.code());
                    try {
                        // The body is decoded with the platform default charset before JSON
                        // parsing. A null parse result or an IOException also ends the stream
                        // without data.
                        String result = new String(response1.body().bytes(), Charset.defaultCharset());
                        Debugger.d(TAG, "queryMonthPersonSignInfo data :" + result);
                        DayPersonSignResponse rsp = JsonParser.parseResult(result, DayPersonSignResponse.class);
                        if (rsp == null) {
                            emitter.onComplete();
                        } else {
                            emitter.onNext(rsp);
                        }
                    } catch (IOException e) {
                        Debugger.e(TAG, "getUserSignList e:" + e.getMessage());
                        emitter.onComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Debugger.e(TAG, "getUserSignList, Throwable is  " + t);
                // A transport failure becomes onError only while the subscriber is still attached.
                if (!emitter.isDisposed()) {
                    emitter.onError(t);
                }
            }
        });

    }

    /**
     * 显示日期选择
     */
    private void showDatePicker(final TextView textView, boolean[] type, Calendar c, final String dataStyle) {
        // Any open picker is dismissed first so only one is on screen.
        if (datePicker != null) {
            datePicker.dismiss();
        }
        datePicker = ChatUiHelper.showDateTimePicker(this, c, type, new DatePickListener() {
            @Override
            public void onConfirmClick(View v) {
                datePicker.returnData();
                datePicker.dismiss();
            }

            @Override
            public void onCancelClick(View v) {
                datePicker.dismiss();
            }

            @Override
            public void onDateSelected(Date date) {
                // A null date is ignored. Otherwise the label and selectedMonth take the formatted
                // value and the list reloads from page 1.
                if (date != null) {
                    String value = DateHelper.formatDate(date, dataStyle);
                    textView.setText(value);
                    currentPageIndex = 1;
                    selectedMonth = value;
                    requestSignList();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every menu item is reported as handled. Only the home button does anything, and it
        // finishes the screen.
        return true;
    }

    /**
     * event 回调方法
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.action) {
            case FRIEND_INFO_UPDATE:
                // When contact info changes, the name and avatar are reloaded from the contact
                // cache for the shown user, if that user is cached.
                ContactEntity mContact = IMContactManager.getInstance().getUser(userId);
                if (mContact != null) {//从缓存获取用户信息
                    setUserNameAndHeadImg(UserNameUtils.getDisplayName(mContact), mContact.getAvatar());
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param event EventBus通知模型
     * @brief 审批签到成功后刷新列表
     */
    public void onEventMainThread(OaReportEvent event) {
        if (event == null) {
            return;
        }
        // A successful approval reloads the month from page 1 so the changed record appears.
        switch (event.getStatus()) {
            case APPROVAL_SIGN_SUCCESS:
                refreshLayout.setRefreshing(false);
                currentPageIndex = 1;
                requestSignList();
                break;
            default:
                break;
        }
    }

    /**
     * event 回调方法，评论发送
     */
    public void onEventMainThread(CommentEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getStatus()) {
            case SEND_COMMENT_SUCCESS:
                // 102 matches the level that onResult gives commentInfo and that submitComment
                // receives, so only comments sent from this screen are handled.
                if (event.getPosition() == 102) {
                    if (commentTargetId != 0) {
                        SparseStringCache.getInstance().removeString(commentTargetId);
                    }
                    // Clearing the text also runs the text watcher, which disables the send
                    // button.
                    commentEditView.setText("");

                    // The event's count is stored as the deadline and its comment id as the submit
                    // time. The expire time takes the current time from SystemConfig's calendar,
                    // and the result is copied into a GuideCommentInfo with flag 1 and added to
                    // the list.
                    int commentId = event.getCount();
                    long createTime = event.getCommentId();
                    commentInfo.setDeadline(commentId);
                    commentInfo.setSubmitTime(createTime);
                    long currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                    commentInfo.setExpireTime(currentTime);
                    GuideCommentInfo info = new GuideCommentInfo();
                    info.copyFrom(commentInfo, 1);
                    signListAdapter.addComment(info);
                    Debugger.d(TAG, "GuideCommentInfo info:" + info.toString());
                }
                break;
            case SEND_COMMENT_FAIL:
                // The server's message is shown when there is one; otherwise the generic "comment
                // failed" text is used.
                String message = event.getContent();
                ToastUtils.makeText(this,
                        TextUtils.isEmpty(message) ? getString(R.string.oa_comment_fail) : message,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    //监听软键盘高度变化
    private void registerKeyboardListener() {
        viewTreeObserver = contentLayout.getViewTreeObserver();
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Keyboard height is the root height minus the visible bottom and the status bar,
                // plus the input bar. For example, root 1920, bottom 1200, status bar 60 and input
                // bar 100 give 760. With the keyboard closed, bottom is near 1920, giving about
                // 40.
                Rect r = new Rect();
                contentLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = StringUtils.getStatusBarHeight(UserSignListActivity.this);//状态栏高度
                screenHeight = contentLayout.getRootView().getHeight();
                int keyboardH = screenHeight - r.bottom - statusBarH + inputContentLayout.getHeight();
                Debugger.d(TAG, "screenH＝ " + screenHeight
                        + " &keyboardH = " + keyboardH + " &r.bottom="
                        + r.bottom + " &r.top=" + r.top + " &statusBarH="
                        + StringUtils.getStatusBarHeight(UserSignListActivity.this));
                // Work is done only when the value changes. A value under 150 is taken to mean the
                // keyboard is closed, so the input overlay is closed too.
                if (keyboardH != keyboardHeight) {
                    keyboardHeight = keyboardH;
                    if (keyboardH < 150) {
                        //软键盘已隐藏，关闭评论输入框
                        showCommentInput(View.GONE, null, 0);
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onResult(final int clickH, final int softHeight, final int CommentHeight, long startTime, long endTime, final GuideCommentInfo info) {
        // Builds the comment target for the tapped record. The viewer's organization and name fill
        // status and reason, the logged-in peer id fills start time, and the two time arguments go
        // to end and submit time. When replying to an existing comment, its guide id, user id and
        // name are stored as well.
        commentInfo = new ApproveDetail();
        commentInfo.setLevel(102);
        commentInfo.setStatus(oaUserInfo == null ? 0 : (int) oaUserInfo.getOrgId());
        commentInfo.setStartTime(IMLoginManager.getInstance().getPeerId());
        commentInfo.setEndTime(startTime);
        commentInfo.setSubmitTime(endTime);
        commentInfo.setReason(oaUserInfo == null ? "" : oaUserInfo.getName());
        if (info != null) {
            commentInfo.setCreateTime(info.getGuideId()); //记录id
            commentInfo.setUpdateTime(info.getLekeUserId());
            commentInfo.setRemark(info.getUserName());
        }

        // The 200 ms delay lets the keyboard open and the layout listener update keyboardHeight
        // before the scroll is computed.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Debugger.d("screenH", "softHeight:" + keyboardHeight);
                Debugger.d("screenH", "softHeight:" + keyboardHeight + ":dy:" + clickH + ";viewHeight:" + softHeight +
                        ";screenH:" + screenHeight + ";top:" + CommentHeight);
                int scrollY;
                // A reply to a comment adds softHeight to the offset. For example, with screen
                // 1920, keyboard 760, clickH 1500 and CommentHeight 50 and no reply, the scroll is
                // 760 - 420 + 50 = 390 pixels.
                if (info == null) {
                    if (clickH > keyboardHeight) {
                        scrollY = keyboardHeight - (screenHeight - clickH) + CommentHeight;
                    } else {
                        scrollY = -(screenHeight - keyboardHeight - clickH) + CommentHeight;
                    }
                } else {
                    if (clickH > keyboardHeight) {
                        scrollY = keyboardHeight - (screenHeight - clickH) + softHeight + CommentHeight;
                    } else {
                        scrollY = -(screenHeight - keyboardHeight - clickH) + softHeight + CommentHeight;
                    }
                }
                Debugger.d(TAG, "screenH 111scrollY:" + scrollY);
                listView.smoothScrollBy(scrollY, 0);//negative upward
            }
        }, 200);
    }


    @Override
    protected void onDestroy() {
        // Unregistering from EventBus, disposing of pending requests and removing the layout
        // listener stop callbacks from reaching this destroyed screen. The listener is removed
        // only while the observer is still alive, since a dead observer cannot be used.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        signListDisposables.clear();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }
}
