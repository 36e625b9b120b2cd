/*
 * Shows a paged list of sign records waiting for field confirmation, and lets the user post
 * comments or replies on them from an input bar that sits above the soft keyboard. The arguments
 * supply the org, department and user type. Pages are requested from OaSignRepository and come
 * back later as an OaReportEvent on the main thread, where they are grouped by day and appended to
 * the adapter, with currentPageIndex holding the page to ask for next. The adapter's popup
 * callback builds commentRequest, the send button submits it, and a successful CommentEvent turns
 * it into a row in the list. A global layout listener measures the keyboard height, which is used
 * to scroll the tapped item into view and to close the input bar once the keyboard hides.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.oa.ApproveDetail;
import com.fenvilin.letalk.http.entity.oa.GuideCommentInfo;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.SignRecordInfo;
import com.fenvilin.letalk.http.rsp.attendance.FieldConfirmationListResponse;
import com.fenvilin.letalk.imservice.callback.ResultCallback;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.event.OaReportEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.adapter.OaSignRecordAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.CustomEditView;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.SparseStringCache;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.kpswitch.util.KeyboardUtil;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FieldConfirmationListFragment extends BaseFragment {

    private static final String TAG = "FieldConfirmationListFr";

    private RecyclerView       recyclerView;

    private SwipeRefreshLoadLayout refreshLayout;

    private LeTalkEmptyView emptyView;

    private OaSignRecordAdapter adapter;

    /**
     * Page to request next, counted from 1. It is reset to 1 on pull-to-refresh, after an approval
     * and in onDestroy. After a successful page it is taken from the response and incremented only
     * when more pages may follow.
     */
    private int currentPageIndex = 1;

    /**
     * These three stay 0 when no arguments Bundle is given, since the fields are only assigned
     * inside the null check in onCreate.
     */
    private long orgId;
    private long dptId;
    private int userType;

    //Comment
    private ApproveDetail commentRequest;
    private OrgUserInfo userInfo;
    private LinearLayout       inputContentLayout;
    private FrameLayout        commentLayout;
    private CustomEditView     editComment;
    private FrameLayout           signCardLayout;
    private ViewTreeObserver       viewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private int                    softKeyboardHeight;    //输入法高度
    private int                    initialKeyboardHeight; //初始化时键盘高度
    private int                    screenHeight;          //屏幕高度
    /**
     * Key under which draft text is saved in SparseStringCache by the text watcher and read back
     * in setCommentBodyVisible.
     */
    private long                   replyCommentId;        //回复者的评论id
    private TextView               sendButton;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            orgId = arg.getLong("orgId");
            dptId = arg.getLong("dptId");
            userType = arg.getInt("userType");
        }
        // EventBus throws if a subscriber registers twice, so registration is guarded. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read once per fragment instance. Its name is copied into every comment request as the
        // reason.
        userInfo = OaSignRepository.getInstance().getOaUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_field_confirmation_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. registerKeyboardListener needs signCardLayout and inputContentLayout from
        // initCommentViews, and requestConfirmedList needs emptyView and the adapter from
        // initListView.
        initCommentViews(view);
        initListView(view);
        registerKeyboardListener();
        requestConfirmedList();
    }

    private void initListView(View view) {
        setTitle(getString(R.string.oa_to_be_field_confirmation));
        refreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.confirmed_srl_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.confirmed_rv_view);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.confirmed_empty_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. When offline, the spinner is stopped here because
                // no OaReportEvent will arrive to stop it.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    currentPageIndex = 1;
                    requestConfirmedList();
                } else {
                    refreshLayout.setRefreshing(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Debugger.d(TAG, "ConfirmedList loadMore");
                // The loading footer is shown only when rows already exist, so an empty list keeps
                // its empty view.
                if (adapter != null && adapter.getItemCount() > 0) {
                    adapter.setFooterState(OaSignRecordAdapter.FooterState.Loading);
                }
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    requestConfirmedList();
                } else {
                    adapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
                    refreshLayout.setLoadMore(false);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter lives as long as the fragment, not the view. When the view is recreated, the
        // existing rows and popup callback are kept and simply attached to the new RecyclerView
        // below.
        if (adapter == null) {
            adapter = new OaSignRecordAdapter(getActivity());
            adapter.setMode(userType);
            adapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
            // dy, viewHeight and top come from the adapter and only feed the scroll offset
            // computed below. endTime and submitTime go straight into the request.
            adapter.setPopupListener(new ResultCallback() {
                @Override
                public void onResult(final int dy, final int viewHeight, final int top, long endTime, long submitTime, final GuideCommentInfo guideInfo) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        commentRequest = new ApproveDetail();
                        commentRequest.setLevel(104);
                        commentRequest.setStatus((int) orgId);
                        commentRequest.setStartTime(IMLoginManager.getInstance().getPeerId());
                        commentRequest.setEndTime(endTime);
                        commentRequest.setSubmitTime(submitTime);
                        commentRequest.setReason(userInfo.getName());
                        // A non-null guideInfo means a reply: its guide id, user id and name fill
                        // the reply fields.
                        if (guideInfo != null) {
                            commentRequest.setCreateTime(guideInfo.getGuideId());
                            commentRequest.setUpdateTime(guideInfo.getLekeUserId());
                            commentRequest.setRemark(guideInfo.getUserName());
                        }
                        // The 200 ms delay means softKeyboardHeight is read after any layout
                        // passes in that window, not at callback time.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int scrollY = 0;
                                Debugger.d("screenH", "softHeight:" + softKeyboardHeight);
                                Debugger.d("screenH", "softHeight:" + softKeyboardHeight + ":dy:" + dy + ";viewHeight:" + viewHeight + ";screenH:" + screenHeight
                                        + ";top:" + top);
                                // Both branches reduce to softKeyboardHeight - screenHeight + dy +
                                // top, and a reply adds viewHeight. With screen 1920, keyboard
                                // 880, dy 1500 and top 40, that is 880 - 420 + 40 = 500 px down.
                                // With dy 600 it is 880 - 1320 + 40 = -400 px, which scrolls up.
                                if (guideInfo == null) {
                                    if (dy > softKeyboardHeight) {
                                        scrollY = +softKeyboardHeight - (screenHeight - dy) + top;
                                    } else {
                                        scrollY = -(screenHeight - softKeyboardHeight - dy) + top;
                                    }
                                } else {
                                    if (dy > softKeyboardHeight) {
                                        scrollY = +softKeyboardHeight - (screenHeight - dy) + viewHeight + top;
                                    } else {
                                        scrollY = -(screenHeight - softKeyboardHeight - dy) + viewHeight + top;
                                    }
                                }
                                Debugger.d(TAG, "screenH 111scrollY:" + scrollY);
                                recyclerView.smoothScrollBy(0, scrollY);
                            }
                        }, 200);

                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
        refreshLayout.setLoadMore(true);
    }

    /**
     * Wires the comment input bar. It is hidden by the back key or by a touch on the overlay, and
     * the send button is enabled only while the text is not blank.
     */
    private void initCommentViews(View view) {
        signCardLayout = (FrameLayout) view.findViewById(R.id.field_sign_card_will_confirm_layout);
        inputContentLayout = (LinearLayout) view.findViewById(R.id.input_content_layout);
        commentLayout = (FrameLayout) view.findViewById(R.id.ll_comment_layout);
        editComment = (CustomEditView) view.findViewById(R.id.edit_comment);
        editComment.setBackListener(new CustomEditView.OnBackListener() {
            @Override
            public void onBack() {
                setCommentBodyVisible(View.GONE, null, 0);
            }
        });
        // Returning true consumes the touch, so it closes the input bar without reaching the list
        // underneath.
        commentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setCommentBodyVisible(View.GONE, null, 0);
                return true;
            }
        });
        editComment.clearFocus();
        sendButton = (TextView) view.findViewById(R.id.send_comment_btn);
        // Starts disabled. Only the text watcher below enables it, once the trimmed text is not
        // empty.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debugger.d(TAG, "send comment start");
                // Sending needs a request built by the popup callback and non-empty text. The
                // title keeps the untrimmed text.
                if (commentRequest != null) {
                    Editable editable = editComment.getText();
                    if (editable != null) {
                        Debugger.d(TAG, "send comment:" + editable.toString());
                        String content = editable.toString();
                        if (!TextUtils.isEmpty(content)) {
                            commentRequest.setTitle(content);
                            // The submission is asynchronous. Its result arrives as a CommentEvent
                            // whose position is compared with the level passed here.
                            OaSignRepository.getInstance().submitComment(commentRequest, commentRequest.getLevel());
                            // The bar hides right away, but the text is cleared only on success,
                            // so after a failure the typed text is still there.
                            setCommentBodyVisible(View.GONE, null, 0);
                        }
                    }
                }
            }
        });
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the draft cache in step with the editor. Trimmed, non-blank text is saved
                // under replyCommentId, for example "  ok " is stored as "ok". Empty or
                // whitespace-only text removes the entry and disables sending.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(false);
                    SparseStringCache.getInstance().removeString(replyCommentId);
                } else {
                    String text = editComment.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        sendButton.setEnabled(true);
                        SparseStringCache.getInstance().saveString(replyCommentId, text);  //保存编辑过的文本内容
                    } else {
                        sendButton.setEnabled(false);
                        SparseStringCache.getInstance().removeString(replyCommentId);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The listener runs on every global layout of the window, derives the covered height and
     * stores it in softKeyboardHeight for the scroll math.
     */
    private void registerKeyboardListener() {
        viewTreeObserver = signCardLayout.getViewTreeObserver();
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                signCardLayout.getWindowVisibleDisplayFrame(visibleFrame);
                int statusBarH = StringUtils.getStatusBarHeight(getActivity());//获取状态栏高度
                screenHeight = signCardLayout.getRootView().getHeight();    //屏幕高度
                // Visible-frame bottom, status bar and input bar give the covered height. With
                // screen 1920, visibleFrame.bottom 1100, status bar 60 and input bar 120 this is 880; with
                // the keyboard closed (visibleFrame.bottom 1920) it is 60.
                int keyboardH = screenHeight - visibleFrame.bottom - statusBarH + inputContentLayout.getHeight();
                Debugger.d(TAG, "screenH＝ " + screenHeight + " &keyboardH = " + keyboardH + " &r.bottom=" + visibleFrame.bottom + " &r.top=" + visibleFrame.top + " &mInputContentLayout=" + inputContentLayout.getHeight() + ";statusBarH:" + statusBarH);
                // Only a change in height is handled. The first change away from the starting 0
                // becomes initialKeyboardHeight, which is 60 in the earlier example if the
                // keyboard was closed.
                if (keyboardH != softKeyboardHeight) {  //两次高度不一致
                    if (softKeyboardHeight == 0) {  //软键盘第一次弹出的时候，记录初始高度
                        initialKeyboardHeight = keyboardH;
                    }
                    softKeyboardHeight = keyboardH;
                    // With initial 60, the keyboard opening to 880 and then closing back to 60
                    // gives 60 < 150 and 60 >= 60, so the input bar is hidden. Heights of 150 or
                    // more never hide it.
                    if (keyboardH < 150 && initialKeyboardHeight >= keyboardH) {  //软键盘隐藏时
                        setCommentBodyVisible(View.GONE, null, 0);
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Only VISIBLE and GONE move the keyboard. Any other value just sets the layout visibility. A
     * saved draft is restored only for a non-zero id, so with id 0 the editor keeps its current
     * text. The hint names the person replied to when userName is not empty, and otherwise uses
     * the default string.
     */
    public void setCommentBodyVisible(int visibility, String userName, long id) {
        Debugger.d(TAG, "111updateEditTextBodyVisible visibility:" + visibility);
        commentLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            editComment.requestFocus();
            replyCommentId = id;  //评论id
            if (replyCommentId != 0) {  //展示评论编辑内容
                String text = SparseStringCache.getInstance().getString(replyCommentId);
                editComment.setText(text);
            }
            String hint = TextUtils.isEmpty(userName) ? getString(R.string.oa_job_str) : String.format(getString(R.string.oa_comment_reply_who), userName);
            editComment.setHint(hint);
            KeyboardUtil.showKeyboard(editComment);
        } else if (View.GONE == visibility) {
            KeyboardUtil.hideKeyboard(editComment);
        }
    }

    /**
     * The loading state appears only while the list is empty, so loading later pages does not
     * blank rows already shown. The page size of 30 here is the same number the result handler
     * checks to detect a short, final page.
     */
    private void requestConfirmedList() {
        Debugger.d(TAG, "reqGetTeamConfirmedList start mCurrentTeamPageIndex：" + currentPageIndex);
        if (adapter == null || adapter.getDataSize() == 0) {
            emptyView.showLoading();
        }
        // When offline, no request is made and the empty view shows the network error if there are
        // no rows yet.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d(TAG, "reqGetTeamConfirmedList mOaUserInfo is null");
            updateEmptyState(true, false);
        } else {
            OaSignRepository.getInstance().queryPendingApprovalSignPage(orgId, dptId, userType,
                0, 0L, 0, currentPageIndex, 30);
        }
    }

    /**
     * Swaps between the empty view and the list. With any data present, the list is shown whatever
     * the flags say. isTimeOut only matters when isNetworkError is true.
     */
    private void updateEmptyState(boolean isNetworkError, boolean isTimeOut) {
        if (adapter == null || adapter.getDataSize() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            if (isNetworkError) {
                if (isTimeOut) {
                    emptyView.showError(R.drawable.ic_no_network,
                            getString(R.string.network_timeout));
                } else {
                    emptyView.showError(R.drawable.ic_no_network,
                            getString(R.string.network_unavailable));
                }
            } else {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page results arrive here on the main thread. Page 1 replaces the rows and later pages
     * append. When the response ends the list, currentPageIndex stays on the returned page;
     * otherwise it moves one past it.
     */
    public void onEventMainThread(OaReportEvent event) {
        if (event != null) {
            switch (event.getStatus()) {
                case QUERY_PENDING_APPROVAL_SIGN_PAGE_SUCCESS:
                    FieldConfirmationListResponse response = event.getFieldConfirmationList();
                    refreshLayout.setRefreshing(false);
                    if (response != null) {
                        currentPageIndex = response.getCurPage();
                        Debugger.d(TAG, "ConfirmedList mCurrentTeamConfirmedPageIndex:"
                                + currentPageIndex);
                        if (currentPageIndex == 1) {
                            adapter.clearItems();
                        }
                        List<SignRecordInfo> lists = response.getItems();
                        // Page 1 is never marked the end by page count. With totalPage 3, curPage
                        // 3 sets TheEnd, while curPage 2 moves the index to 3.
                        if (lists == null || lists.size() == 0
                                || (currentPageIndex != 1 && currentPageIndex >= response.getTotalPage())) {
                            adapter.setFooterState(OaSignRecordAdapter.FooterState.TheEnd);
                            refreshLayout.setLoadMore(true);
                        } else {
                            currentPageIndex++;
                            adapter.setFooterState(OaSignRecordAdapter.FooterState.Normal);
                        }
                        if (lists != null && lists.size() > 0) {
                            List<Object> listObjects = OaSignRepository.getInstance().groupSignListByDay(lists);
                            // A short page means nothing is left. For example, 12 rows on page 1
                            // first set Normal above, then NO_MORE here overrides it, and the
                            // index still becomes 2. A full page of 30 calls setLoadMore(false)
                            // instead.
                            if (lists.size() < 30) {
                                adapter.setFooterState(OaSignRecordAdapter.FooterState.NO_MORE);
                                refreshLayout.setLoadMore(true);
                            } else {
                                refreshLayout.setLoadMore(false);
                            }
                            adapter.appendItems(listObjects);
                        }
                        Debugger.d(TAG, "ConfirmedList lists:" + adapter.getItemCount());
                        // Called after the rows change, so the empty view reflects the new data
                        // size.
                        updateEmptyState(false, false);
                    }
                    break;
                // An approval changes which records are pending, so the list is reloaded from page
                // 1.
                case APPROVAL_SIGN_SUCCESS:
                    refreshLayout.setRefreshing(false);
                    currentPageIndex = 1;
                    requestConfirmedList();
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(CommentEvent event) {
        if (event != null) {
            switch (event.getStatus()) {
                case SEND_COMMENT_SUCCESS: {
                    // Events whose position differs from commentRequest's level are ignored, and
                    // so are all events before any comment has been opened.
                    if (commentRequest != null && commentRequest.getLevel() == event.getPosition()) {
                        if (replyCommentId != 0) {
                            SparseStringCache.getInstance().removeString(replyCommentId);
                        }
                        // Clearing the text also fires the watcher, which disables sending and
                        // removes the cache entry for the current replyCommentId.
                        editComment.setText("");
                        // The count, the new comment id and the current time from SystemConfig are
                        // written into commentRequest. copyFrom then builds the GuideCommentInfo
                        // that the adapter shows.
                        int code = event.getCount();
                        long id = event.getCommentId();
                        commentRequest.setDeadline(code);
                        commentRequest.setSubmitTime(id);
                        long time = SystemConfig.getInstance().getCalendar().getTimeInMillis();
                        commentRequest.setExpireTime(time);
                        GuideCommentInfo info = new GuideCommentInfo();
                        info.copyFrom(commentRequest, 1);
                        adapter.addComment(info);
                        Debugger.d(TAG, "GuideCommentInfo info:" + info.toString());
                    }
                    break;
                }
                // Shows the message from the event, or the default failure text when it is empty.
                // The input text is left in place.
                case SEND_COMMENT_FAIL: {
                    if (commentRequest != null && commentRequest.getLevel() == event.getPosition()) {
                        String content = event.getContent();
                        String msg = TextUtils.isEmpty(content) ? getString(R.string.oa_comment_fail) : content;
                        ToastUtils.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the keyboard listener from the view being destroyed. The adapter and paging
        // state stay with the fragment.
        if (signCardLayout != null && globalLayoutListener != null) {
            signCardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets paging so a new instance of the view starts again from page 1.
        currentPageIndex = 1;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A ViewTreeObserver that is no longer alive throws IllegalStateException on any call, so
        // isAlive is checked before removing the listener.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }
}
