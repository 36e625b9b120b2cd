/*
 * Searches form records by title as the user types and shows the matches in a list, with an empty
 * view for no network, a failed request or no results. Each text change clears the adapter and,
 * for non-blank text, calls doSearch. doSearch checks the network and the cached org user info,
 * cancels the previous search, then runs requestSearch on an IO thread. requestSearch picks the
 * endpoint from formType, which is read once from the intent, and hands the emitter to the form
 * repository. Results come back on the main thread to handleResponse, which fills the adapter and
 * calls updateViewState. searchDisposable and searchCall hold the search in flight and are
 * released in onDestroy.
 */
package com.fenvilin.letalk.ui.activity.oa.form;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaFormRepository;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.rsp.attendance.FormRecordListResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.forms.FormSearchAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;

/**
 * 在表单模块 搜索表单
 */
public class FormSearchActivity extends BaseActivity implements TextWatcher {

    private SearchEditText searchEditText;
    private RecyclerView resultList;
    private LeTalkEmptyView emptyView;

    private FormSearchAdapter resultAdapter;
    /**
     * Written on the IO thread in requestSearch and read on the main thread in doSearch and
     * onDestroy, hence volatile. It holds the most recent request, or null before the first
     * search.
     */
    private volatile Call<ResponseBody> searchCall;
    /**
     * Set in the observer's onSubscribe; disposing it stops a stale result from reaching
     * handleResponse.
     */
    private Disposable searchDisposable;

    /**
     * Read from the repository only in loadOaUserInfo. If it is null there, it stays null for this
     * activity's lifetime, and every search stops at the user-info check in doSearch.
     */
    private OrgUserInfo oaUserInfo;
    /**
     * Selects both the endpoint in requestSearch and the adapter's display mode. The values 0, 1
     * and 2 each map to one endpoint; the default -1, or any other value, sends no request at all.
     */
    private int formType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_form_search_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("FormSearchActivity", "onCreate");
        if (getIntent() != null) {
            // Read before initViews, because initViews passes formType to the adapter as its
            // display mode.
            formType = getIntent().getIntExtra("form_status", -1);
        }
        initViews();
        loadOaUserInfo();
    }

    private void initViews() {
        searchEditText = (SearchEditText) findViewById(R.id.form_search);
        resultList = (RecyclerView) findViewById(R.id.search_content_list);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        View cancelTV = findViewById(R.id.tv_search_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(searchEditText);
                finish();
            }
        });
        searchEditText.setFocusable(true);
        // Registering this activity as the watcher routes every edit to onTextChanged, which is
        // what starts searches.
        searchEditText.addTextChangedListener(this);
        // The adapter is built only once, and the layout manager and display mode are set only
        // together with it.
        if (resultAdapter == null) {
            resultAdapter = new FormSearchAdapter(FormSearchActivity.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(FormSearchActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            resultList.setLayoutManager(layoutManager);
            resultList.setAdapter(resultAdapter);
            resultAdapter.setDisplayMode(formType);
        }
        initTouchListener();
    }

    /**
     * 软键盘不主动隐藏解决方法
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        if (resultList != null) {
            resultList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(searchEditText);
                    // Returning false leaves the touch unconsumed, so the list still scrolls and
                    // handles taps while the keyboard is hidden on every touch.
                    return false;
                }
            });
        }
    }

    private void loadOaUserInfo() {
        oaUserInfo = OaSignRepository.getInstance().getOaUserInfo();
        if (oaUserInfo == null) {
            // This only issues the query; the result is not read back here, so oaUserInfo keeps
            // its null value.
            OaSignRepository.getInstance().queryOaUserInfo(IMLoginManager.getInstance().getPeerId());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // Trimming means "  leave " searches for "leave", while "   " becomes empty and starts
            // no search.
            String searchTitle = s.toString().trim();
            // Old results are cleared on every change, including when the text becomes blank. A
            // blank query leaves the list empty without calling updateViewState, so the views keep
            // their last visibility.
            resultAdapter.clearForms();
            if (!TextUtils.isEmpty(searchTitle)) {
                doSearch(searchTitle);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 执行搜索操作
     */
    public void doSearch(final String searchTitle) {
        // The network check comes first, so with no network the no-network hint is shown even when
        // the user info is also missing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Debugger.d("FormSearchActivity", "reqSearchData network unavailable");
            updateViewState(false, true);
            return;
        }

        if (oaUserInfo == null) {
            Debugger.d("FormSearchActivity", "reqSearchData mOaUserInfo is null");
            // The timeout view doubles as the error state for missing user info.
            updateViewState(true, false);
            return;
        }

        // cancel a search that is still running
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        // Only a call that has started executing is cancelled; requestSearch of the next search
        // replaces it.
        if (searchCall != null && searchCall.isExecuted()) {
            searchCall.cancel();
        }

        // The keyword is set before the request, so the adapter already holds the current keyword
        // when the results arrive.
        resultAdapter.setKeyword(searchTitle);

        Observer<FormRecordListResponse> searchObserver = new Observer<FormRecordListResponse>() {

            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                searchDisposable = disposable;
            }

            @Override
            public void onNext(@NonNull FormRecordListResponse value) {
                // Runs on the main thread because of observeOn, so handleResponse can change views
                // directly.
                handleResponse(value);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Debugger.d("FormSearchActivity", "reqSearchData e:" + e.getMessage());
                updateViewState(true, false);
            }

            @Override
            public void onComplete() {
                Debugger.d("FormSearchActivity", "reqSearchData onComplete");
            }
        };
        // subscribeOn moves requestSearch, and with it the repository call, off the main thread.
        // Subscribing calls onSubscribe first, which stores the disposable before the request
        // starts.
        Observable.create(new ObservableOnSubscribe<FormRecordListResponse>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<FormRecordListResponse> e) {
                requestSearch(e, searchTitle);
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(searchObserver);
    }

    /**
     * Requires oaUserInfo to be non-null, which doSearch checks before subscribing. It passes the
     * org id, the department id, the logged-in peer id, the trimmed title, a method name and the
     * matching endpoint to the repository together with the emitter. This method never calls the
     * emitter itself.
     */
    private void requestSearch(ObservableEmitter<FormRecordListResponse> emitter, String searchTitle) {
        Debugger.d("FormSearchActivity", "reqSearchData mFormType:" + formType + ";searchText:" + searchTitle);
        if (formType == 0) {
            String method = "getSearchMyApplyFormList";
            searchCall = OaFormRepository.getInstance().reqFormSearch(oaUserInfo.getOrgId(), oaUserInfo.getDptId(),
                    IMLoginManager.getInstance().getPeerId(), searchTitle, method, "https://oa.service.example/oaapi/userapply/getSearchMyApplyFormList.htm", emitter);
        } else if (formType == 1) {
            String method = "getFindForm";
            searchCall = OaFormRepository.getInstance().reqFormSearch(oaUserInfo.getOrgId(), oaUserInfo.getDptId(),
                    IMLoginManager.getInstance().getPeerId(), searchTitle, method, "https://oa.service.example/oaapi/userapply/getFindForm.htm", emitter);
        } else if (formType == 2) {
            String method = "getCompleteFindForm";
            searchCall = OaFormRepository.getInstance().reqFormSearch(oaUserInfo.getOrgId(), oaUserInfo.getDptId(),
                    IMLoginManager.getInstance().getPeerId(), searchTitle, method, "https://oa.service.example/oaapi/userapply/getCompleteFindForm.htm", emitter);
        }
    }

    private void handleResponse(FormRecordListResponse listResponse) {
        // A null response is ignored and leaves the views as they were.
        if (listResponse != null) {
            if (listResponse.success) {
                Debugger.d("FormSearchActivity", "reqSearchData success");
                resultAdapter.setForms(listResponse.getRecords());
                // With false, false, updateViewState decides by the adapter's item count, so an
                // empty record list shows the no-data hint.
                updateViewState(false, false);
            } else {
                Debugger.d("FormSearchActivity", "reqSearchData fail");
                String message = listResponse.message;
                if (message == null) {
                    // A failure without a server message falls back to the timeout text.
                    message = getString(R.string.network_timeout);
                }
                ToastUtils.makeText(FormSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                updateViewState(true, false);
            }
        }
    }

    /**
     * Shows the result list, or the empty view with a hint for no network, a failed request or no results.
     */
    private void updateViewState(boolean timeout, boolean noNetwork) {
        // noNetwork is checked before timeout, so (true, true) shows the no-network hint. Only
        // (false, false) can reveal the list.
        if (noNetwork) {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyTip(R.drawable.ic_no_network, getString(R.string.network_unavailable));
        } else if (timeout) {
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyTipRes(R.drawable.ic_empty_content, R.string.network_timeout);
        } else {
            int forms = resultAdapter.getItemCount();
            if (forms == 0) {
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyTipRes(R.drawable.ic_empty_content, R.string.search_no_data);
            } else {
                resultList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debugger.d("FormSearchActivity", "onDestroy");
        // Disposing first stops callbacks into the destroyed activity; the HTTP call is then
        // cancelled whether or not it has started.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        if (searchCall != null) {
            searchCall.cancel();
            searchCall = null;
        }
    }
}
