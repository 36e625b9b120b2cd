/*
 * Searches members of the logged-in user's organization by keyword and lists the matches. Typing
 * only updates a prompt row showing the highlighted keyword; tapping that row starts a search. The
 * search is an HTTP request made from an RxJava Observable that subscribes on the io scheduler and
 * delivers on the main thread. Each returned user is copied with pinyin filled in and filtered
 * again locally against the keyword. The outcome is shown as the result list or an empty view.
 * searchDisposables holds each search's subscription, and it is cleared when the view is
 * destroyed.
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.SearchUser;
import com.fenvilin.letalk.http.response.SearchUserResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.oasign.ContactListAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.LeTalkEmptyView;

import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgSearchFragment extends BaseFragment{

    private SearchEditText searchEditText;
    private TextView cancelButton;

    private ListView resultListView;
    private LeTalkEmptyView emptyView;
    private FrameLayout progressBar;

    /**
     * Created only when the IM service is available; it is both the list adapter and the item
     * click listener.
     */
    private ContactListAdapter resultAdapter;

    private RelativeLayout searchLayout;

    /**
     * The latest trimmed text from the watcher, used for local matching in filterUsers and in the
     * empty message, where showResult may shorten it in place.
     */
    private String keyword;

    private TextView searchContentText;
    /**
     * Read once in setListeners from the OA repository and sent with every search request.
     */
    private long orgId;
    /**
     * Clearing disposes every pending search, so no result reaches views after onDestroyView.
     */
    private final CompositeDisposable searchDisposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews must run first, because setListeners and initData use the fields it sets.
        View view = inflater.inflate(R.layout.org_tt_fragment_search, container,
                false);
        bindViews(view);
        setListeners();
        initData();
        return view;
    }

    private void bindViews(View v) {
        searchEditText = (SearchEditText) v.findViewById(R.id.chat_title_search);
        cancelButton = (TextView) v.findViewById(R.id.tv_search_cancel);

        resultListView = (ListView) v.findViewById(R.id.listView);
        emptyView = (LeTalkEmptyView) v.findViewById(R.id.empty_view);

        progressBar = (FrameLayout) v.findViewById(R.id.progress_bar);

        searchLayout = (RelativeLayout) v.findViewById(R.id.search_layout);
        searchContentText = (TextView) v.findViewById(R.id.tv_search_content);

        // The list stays hidden until a search returns users.
        resultListView.setVisibility(View.GONE);
    }

    /**
     * 初始化控件状态，以及数据
     */
    private void initData() {
        // With no IM service the activity is closed and no adapter is made. The keyboard is still
        // requested in either case.
        IMService imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            initAdapter();
        }
        showKeyboard(searchEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        searchDisposables.clear();
        super.onDestroyView();
    }

    private void setListeners() {
        orgId = OaSignRepository.getInstance().getOaUserInfo().getOrgId();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // 跳转到搜索结果
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank key clears the old results instead of sending a request.
                String key = searchEditText.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    resultAdapter.clearItems();
                    emptyView.hide();
                } else {
                    searchOrgMembers(key);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Changes arriving after the activity is gone are ignored, since getString and the
                // views would then be unusable.
                if (getActivity()==null || !isActivityAlive()) {
                    return;
                }
                if (s != null) {
                    keyword = s.toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        searchContentText.setText(getString(R.string.search_query_add_empty));
                    } else {
                        // Highlights the keyword inside the prompt text in the green used by this
                        // screen.
                        StringUtils.setHighlightText(searchContentText, getString(R.string.search_query_add_empty), keyword, "", "#39b881");
                    }
                    // After a search has hidden the prompt row, new typing brings it back and
                    // hides the old list and empty view until the row is tapped again.
                    if (searchLayout.getVisibility() == View.GONE) {
                        searchLayout.setVisibility(View.VISIBLE);
                        emptyView.hide();
                        resultListView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 搜索结果上的item Adapter
     */
    private void initAdapter() {
        resultAdapter = new ContactListAdapter(getActivity());
        resultListView.setAdapter(resultAdapter);

        resultListView.setOnItemClickListener(resultAdapter);
    }

    /**
     * 构造 SearchUser 的拼音
     */
    private List<SearchUser> filterUsers(List<SearchUser> users) {
        List<SearchUser> items = new ArrayList<>();
        if (users != null && users.size() > 0) {
            for (int index = 0; index < users.size(); index++) {
                SearchUser contact = users.get(index);
                SearchUser copy = new SearchUser();
                PinyinHelper.setPinyin(contact.getName(), copy.getExtraInfo());
                copy.setDptPath(contact.getDptPath());
                copy.setJob(contact.getJob());
                copy.setLekeUserId(contact.getLekeUserId());
                copy.setName(contact.getName());
                copy.setOrgName(contact.getOrgName());
                copy.setUserId(contact.getUserId());
                if (ChatUiHelper.matchUserKeyword(keyword, copy)) {
                    items.add(copy);
                }
            }
        }
        return items;
    }

    /**
     * 显示搜索结果
     */
    private void showResult(List<SearchUser> users) {
        // An empty outcome hides the list and the prompt and names the keyword in the empty view.
        // A keyword longer than 8 characters is cut and overwritten, so "engineering" becomes
        // "engineer...".
        if (users == null || users.size() == 0) {
            resultListView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(keyword) && keyword.length() > 8) {
                keyword = keyword.substring(0, 8) + "...";
            }
            emptyView.showEmpty(R.drawable.ic_empty_content, String.format(getString(R.string.empty_no_contact), keyword));
        } else {
            emptyView.hide();
            searchLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
        // Hides the keyboard in both cases so the results are not covered.
        hideKeyboard(resultListView);
    }

    private void searchOrgMembers(final String key) {
        Debugger.d("OrgSearchFragment", "getOrgMemberByWord start;key:"+key);
        if(!TextUtils.isEmpty(key)){
            showLoading();
            Observer<SearchUserResponse> observer = new Observer<SearchUserResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Keeping each subscription lets onDestroyView dispose searches still in
                    // flight.
                    searchDisposables.add(d);
                }

                @Override
                public void onNext(SearchUserResponse response) {
                    Debugger.d("OrgSearchFragment", "getPermissionWhiteList UserDetailResponse :" + response);
                    // The loading view is hidden here for every response.
                    if (response != null && response.isSuccess) {
                        // The adapter is only replaced when the server returns at least one user.
                        // showResult then decides visibility from the server's list, not the
                        // filtered one.
                        if (response.getSearchUsers() != null && response.getSearchUsers().size() > 0) {
                            resultListView.setVisibility(View.VISIBLE);
                            // 构造拼音
                            resultAdapter.setItems(filterUsers(response.getSearchUsers()));
                        }
                    }
                    hideLoading();
                    showResult(response == null ? null : response.getSearchUsers());
                }

                @Override
                public void onError(Throwable throwable) {
                    // Reached for a non-2xx status or a body that cannot be read or parsed, and
                    // treated as no results.
                    hideLoading();
                    showResult(null);//没有数据
                }

                @Override
                public void onComplete() {
                    // requestSearch emits onComplete only when the network call fails, never after
                    // onNext, so this path also means no results.
                    hideLoading();
                    showResult(null);//没有数据
                }
            };

            // subscribe runs requestSearch on an io thread. The request itself is enqueued, and
            // its callbacks push into the emitter, whose events observeOn moves to the main
            // thread.
            Observable.create(new ObservableOnSubscribe<SearchUserResponse>() {
                @Override
                public void subscribe(ObservableEmitter<SearchUserResponse> e) throws Exception {
                    requestSearch(key, e);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    /**
     * Builds the query map with service and method names, device type, orgId, the search text and
     * the login token, then sends it as a GET through the shared Retrofit instance.
     */
    private void requestSearch(String key, final ObservableEmitter<SearchUserResponse> e){
        Debugger.d("OrgSearchFragment", "reqToSearch start;key:"+key);
        Map<String, Object> params = new HashMap<>();
        params.put("_s", "oa");
        params.put("_m", "searchUser");
        params.put("device", "android");
        params.put("orgId", orgId);
        params.put("content", key);
        params.put("ticket", IMLoginManager.getInstance().getToken());

        HttpManager2.getInstance().apiRetrofit
                .create(HttpApi.class)
                .getWithParams("https://oa.campus.example/oaapi/addressbook/searchUser.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        // A 2xx response is read as bytes in the default charset, parsed into a
                        // SearchUserResponse and emitted as one onNext.
                        if (response.isSuccessful()) {
                            Debugger.d("OrgSearchFragment", "reqToSearch success");
                            try {
                                String json = new String(response.body().bytes(),
                                        Charset.defaultCharset());
                                SearchUserResponse result = JsonParser.parseResult(json, SearchUserResponse.class);
                                e.onNext(result);
                            } catch (Throwable ex) {
                                e.onError(ex);
                                Debugger.e("OrgSearchFragment", "reqToSearch, Exception = "+ex);
                            }
                        } else {
                            // Other statuses become an error carrying the code, for example "HTTP
                            // 500".
                            e.onError(new Exception("HTTP " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure ends the stream with onComplete, which the observer
                        // shows as no results.
                        e.onComplete();
                        Debugger.e("OrgSearchFragment", "reqToSearch, onFailure, Throwable is  "+t);
                    }
                });
    }


    /**
     * Shown by searchOrgMembers before each request and hidden by every observer callback.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

}
