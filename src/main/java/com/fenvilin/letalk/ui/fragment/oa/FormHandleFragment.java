/*
 * Shows one paged list of OA forms, choosing which of three repository requests to send from the
 * form_status argument (0, 1 or 2) and drawing the replies that arrive as FormEvents on the
 * EventBus. initData reads the cached org user info first; if none is cached, the first request
 * waits for a successful OaUserEvent. Pull-to-refresh resets pageIndex to 1 and load-more reuses
 * the current pageIndex, while the success handler overwrites pageIndex from the event, clears the
 * adapter on page 1 and sets the footer and empty views. The fragment registers with the EventBus
 * in onViewCreated and unregisters in onDestroy, and an approval event re-requests the first page
 * of both the to-confirm and the already-handled lists.
 */
package com.fenvilin.letalk.ui.fragment.oa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaFormRepository;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.form.FormItem;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.oa.form.FormPreviewActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormSearchActivity;
import com.fenvilin.letalk.ui.adapter.forms.FormSendAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.SwipeRefreshLoadLayout;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 表单总list
 */
public class FormHandleFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "FormHandleFragment";
    /**
     * Page size: a reply with fewer items than this is treated as the last page, and a reply with
     * at least this many advances pageIndex.
     */
    private static final int DEFAULT_TOTAL_COUNT = 30;
    private SwipeRefreshLoadLayout refreshLayout;
    private ListView listView;
    private LinearLayout loadFootLayout;
    private SpinKitView progressBar;
    private TextView loadingText;
    private LeTalkEmptyView emptyView;
    private long userId;
    private OrgUserInfo userInfo;
    /**
     * Selects the request in requestFormList and filters incoming FormEvents. It is -1 when the
     * arguments lack the key, and it stays 0 when there are no arguments at all. Any value other
     * than 0, 1 or 2 sends no request.
     */
    private int formStatus;
    private FormSendAdapter adapter;
    /**
     * Page to ask for next. It is reset to 1 by refresh and by reloadAfterApproval, and it is
     * overwritten by each successful FormEvent.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read in onCreate so the value is set before onViewCreated runs initData and issues
            // the first request.
            formStatus = bundle.getInt("form_status", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_form_handle_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered guard prevents a second registration when the view is created again for
        // the same fragment instance; onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        initAdapter();
        initData();
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.srl_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLoadLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline refresh stops the spinner at once, because no request is sent and so no
                // FormEvent would ever end it.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                    return;
                }
                Debugger.d(TAG, "onRefresh start");
                // A refresh always restarts at the first page; the success handler then sees page
                // 1 and clears the adapter before adding the new items.
                pageIndex = 1;
                requestFormList();
            }
        });
        refreshLayout.setLoadMoreListener(new SwipeRefreshLoadLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadFootLayout.setVisibility(View.VISIBLE);
                // When offline, the footer that was just made visible is hidden again, and no
                // request is sent.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    refreshLayout.setLoadMore(false);
                    loadingText.setText(getString(R.string.network_unavailable));
                    progressBar.setVisibility(View.GONE);
                    loadFootLayout.setVisibility(View.GONE);
                    ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                Debugger.d(TAG, "load more start");
                // pageIndex is not changed here; it already points at the next page because a full
                // page of results incremented it.
                requestFormList();
            }
        });

        listView = (ListView) view.findViewById(R.id.list);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_form_hand_list_layout, null);
        // The header occupies list position 0, which onItemClick subtracts before indexing the
        // adapter.
        listView.addHeaderView(headerView);
        TextView filterText = (TextView) headerView.findViewById(R.id.filter_text);
        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The search screen gets the same form_status so that it works on the same kind of
                // list.
                Intent intent = new Intent(getActivity(), FormSearchActivity.class);
                intent.putExtra("form_status", formStatus);
                startActivity(intent);
            }
        });
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, null);
        // The footer holds the load-more spinner and text; it stays hidden until a load-more
        // starts or the last page is reached.
        listView.addFooterView(footerView);
        loadFootLayout = (LinearLayout) footerView.findViewById(R.id.load_foot_layout);
        loadFootLayout.setVisibility(View.GONE);
        progressBar = (SpinKitView) footerView.findViewById(R.id.progress_bar);
        loadingText = (TextView) footerView.findViewById(R.id.tv_loading);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 20, 0, 0);
        loadingText.setLayoutParams(p);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        refreshLayout.setLoadMore(true);
        listView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new FormSendAdapter(getActivity());
            listView.setAdapter(adapter);
        }
    }

    private void initData() {
        emptyView.showLoading();
        userId = IMLoginManager.getInstance().getPeerId();
        userInfo = OaSignRepository.getInstance().getOaUserInfo();
        // When the org user info is not cached yet, only the lookup starts here; the list is
        // requested once the lookup's OaUserEvent arrives.
        if (userInfo == null) {
            OaSignRepository.getInstance().queryOaUserInfo(userId);
        } else {
            requestFormList();
        }
    }


    private void requestFormList() {

        Debugger.d(TAG, "reqSendData start;mCurrentPageIndex:" + pageIndex + ";mFormType:" + formStatus);
        // Offline, this falls back to the empty or no-network view if the adapter holds nothing,
        // rather than leaving the initial loading indicator showing.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d(TAG, "reqSendData network is unavailable");
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            updateEmptyState(false);
            return;
        }

        // userInfo is still null after initData when the lookup had to be queried, so it is read
        // again here after the OaUserEvent reports success.
        if (userInfo == null) {
            userInfo = OaSignRepository.getInstance().getOaUserInfo();
        }
        if (userInfo == null) {
            Debugger.d(TAG, "reqSendData userInfo is null");
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoadMore(false);
            loadFootLayout.setVisibility(View.GONE);
            return;
        }

        // The same pageIndex and formStatus are passed on, and the reply's approve status is later
        // compared with formStatus to route it back to this instance.
        if (formStatus == 0) {
            OaFormRepository.getInstance().reqMySendFormList(userInfo.getOrgId(), userInfo.getDptId(), userId, pageIndex, formStatus);
        } else if (formStatus == 1) {
            OaFormRepository.getInstance().reqWillConfirmFormList(userInfo.getOrgId(), userInfo.getDptId(), userId, pageIndex, formStatus);
        } else if (formStatus == 2) {
            OaFormRepository.getInstance().reqAlreadyFormList(userInfo.getOrgId(), userInfo.getDptId(), userId, pageIndex, formStatus);
        }
    }

    public void onEventMainThread(FormEvent event) {
        if (event == null) {
            return;
        }
        //每次状态都不一样，所以这里不需要公用这些事件，直接过滤掉
        if (event.getApproveStatus() != formStatus) {
            return;
        }
        switch (event.getAction()) {
            case GET_FORM_SEND_LIST_SUCCESS: {
                refreshLayout.setRefreshing(false);
                emptyView.hideLoading();
                // The page number comes from the event rather than from the local field. For
                // example, getMaxCount() 2 with 12 items keeps the existing rows, adds the 12
                // items and shows "no more data" in the footer.
                pageIndex = event.getMaxCount();
                if (pageIndex == 1) {
                    Debugger.d(TAG, "reqSendData success,clear data");
                    adapter.clear();
                }
                List<? extends FormItem> reqList = event.getItems();
                Debugger.d(TAG, "reqSendData success;reqList size:" + (reqList == null ? "null" : reqList.size()) + ";mCurrentPageIndex:" + pageIndex);
                if (reqList != null && reqList.size() > 0) {
                    // With getMaxCount() 1 and 30 items, the adapter is cleared, pageIndex becomes
                    // 2, and the next load-more asks for page 2. With fewer than 30 items, no more
                    // pages are expected; the footer text shows only beyond page 1, so a short
                    // first page has no footer.
                    if (reqList.size() < DEFAULT_TOTAL_COUNT) {
                        refreshLayout.setLoadMore(true);
                        progressBar.setVisibility(View.GONE);
                        if (pageIndex > 1) {
                            loadingText.setText(getString(R.string.common_no_more_data));
                            loadFootLayout.setVisibility(View.VISIBLE);
                        } else {
                            loadFootLayout.setVisibility(View.GONE);
                        }
                    } else {
                        pageIndex++;
                        refreshLayout.setLoadMore(false);
                    }
                } else {
                    refreshLayout.setLoadMore(true);
                    progressBar.setVisibility(View.GONE);
                    if (pageIndex > 1) {
                        loadingText.setText(getString(R.string.common_no_more_data));
                        loadFootLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadFootLayout.setVisibility(View.GONE);
                    }
                }
                // Items are appended after the page-1 clear above, so later pages accumulate below
                // earlier ones.
                adapter.addItems(reqList);
                // The false argument makes an empty adapter show the "no data" view rather than
                // the timeout view.
                updateEmptyState(false);
            }
            break;
            case GET_FORM_SEND_LIST_FAIL:
                Debugger.d(TAG, "reqSendData fail");
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                emptyView.hideLoading();
                // The event title is shown as the error text when it is present; otherwise a
                // generic request-failure string is used.
                String failMsg = event.getTitle();
                if (TextUtils.isEmpty(failMsg)) {
                    failMsg = getString(R.string.network_req_fail);
                }
                ToastUtils.makeText(getActivity(), failMsg, Toast.LENGTH_SHORT).show();
                updateEmptyState(true);
                break;
            case FORM_APPROVAL_SUCCESS_TO_FINISH:
                // This case is reached only when the event's approve status equals this fragment's
                // formStatus, because of the filter above.
                reloadAfterApproval();
                break;
            default:
                break;
        }

    }

    /**
     * The org user info lookup started by initData has ended: the list is requested, or on failure
     * the loading indicator gives way to the empty state.
     */
    public void onEventMainThread(OaUserEvent event) {
        // Once userInfo is set, later user-info events are ignored. Until then, every success
        // event triggers a new request.
        if (event == null || userInfo != null) {
            return;
        }
        switch (event.getStatus()) {
            case GET_OA_USER_SUCCESS:
                // requestFormList reads the now-cached user info from the repository itself, so
                // the event's content is not used.
                requestFormList();
                break;
            case GET_OA_USER_FAIL:
                emptyView.hideLoading();
                updateEmptyState(true);
                break;
            default:
                break;
        }
    }

    /**
     * This switches between the list and the empty view based only on the adapter count.
     * isTimeoutUI picks the timeout message over "no data", but only when the network is up.
     */
    private void updateEmptyState(boolean isTimeoutUI) {
        if (adapter.getCount() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                emptyView.showEmpty(R.drawable.ic_no_network, getString(R.string.network_unavailable));
            } else if (isTimeoutUI) {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.network_timeout);
            } else {
                emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);
            }
        } else if (refreshLayout.getVisibility() != View.VISIBLE) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        //第一个是HeaderView,所以要减去1
        position = position - 1;
        // Bounds are checked after removing the header offset, so clicks on the header (-1) or on
        // the footer (index equal to the count) are ignored.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        FormItem item = (FormItem) adapter.getItem(position);
        if (item == null) {
            Debugger.d(TAG, "onItemClick BaseFormListItem is null");
            return;
        }
        Intent intent = new Intent(getActivity(), FormPreviewActivity.class);
        // Only the already-handled list (status 2) opens the preview with the approve_form flag.
        if (formStatus == 2) {
            intent.putExtra("approve_form", true);
        }
        intent.putExtra("form_row_id", String.valueOf(item.getRowId()));
        startActivity(intent);
    }

    /**
     * 审批成功后重新加载数据
     */
    private void reloadAfterApproval() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Debugger.d(TAG, "onActivityResult network is unavailable");
            ToastUtils.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        if (userInfo == null) {
            Debugger.d(TAG, "onActivityResult mOAUserInfo is null");
            return;
        }
        // Both requests below read this shared field when they are subscribed, so each one asks
        // for page 1.
        pageIndex = 1;
        // Each request is wrapped in an Observable run on the io scheduler, and the status is
        // hard-coded (1 here, 2 below) whatever this fragment's formStatus is.
        Observable<Void> willConfirmRequest = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Debugger.d(TAG, "backThisToReqRefresh req reqWillConfirmFormList");
                // 审批成功后，重新请求待审批列表的第一页
                OaFormRepository.getInstance().reqWillConfirmFormList(userInfo.getOrgId(), userInfo.getDptId(), userId, pageIndex, 1);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
        Observable<Void> approvedRequest = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                Debugger.d(TAG, "backThisToReqRefresh req reqAlreadyFormList");
                // 审批成功后，重新请求已审批列表的第一页
                OaFormRepository.getInstance().reqAlreadyFormList(userInfo.getOrgId(), userInfo.getDptId(), userId, pageIndex, 2);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
        // concat subscribes to the second request only after the first calls onComplete, so the
        // to-confirm list is always requested before the already-handled list. The observer
        // ignores every signal.
        Observable.concat(willConfirmRequest, approvedRequest).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This mirrors the guarded registration in onViewCreated; unregistering happens in
        // onDestroy rather than onDestroyView.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
