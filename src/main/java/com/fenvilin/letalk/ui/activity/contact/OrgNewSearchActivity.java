/*
 * Searches organization members by keyword and lets the user tick results into a selection shared
 * through the OrgSelectionManager singleton. Typing updates a prompt row, and tapping that row
 * runs searchUsers. searchUsers wraps a Retrofit request in an Observable, filters the returned
 * users for the adapter and loads them into OrgSelectionManager under a new group index. Adapter
 * callbacks record picks in selectedUsers and refresh the shared count. Leaving by back or cancel
 * without confirming reports each of those users back to the manager with zero values, while the
 * confirm button or a single-choice pick just closes the screen.
 */
package com.fenvilin.letalk.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.SearchUser;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.response.SearchUserResponse;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.activity.org.SelectContactActivity;
import com.fenvilin.letalk.ui.activity.org.manager.OrgSelectionManager;
import com.fenvilin.letalk.ui.adapter.oasign.ContactChoiceAdapter;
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

public class OrgNewSearchActivity extends BaseActivity implements ContactChoiceAdapter.OnChoiceListener {

    private SearchEditText searchEditText;
    private TextView cancelButton;
    private ListView listView;
    private LeTalkEmptyView emptyView;
    private FrameLayout progressBar;
    private RelativeLayout searchLayout;
    private TextView searchContentView;
    private ContactChoiceAdapter adapter;
    private long orgId;
    /**
     * Replaced as a whole by each successful search.
     */
    private List<SearchUser> searchResults = new ArrayList<>();
    /**
     * The current trimmed search text, kept by the TextWatcher; showResults may shorten it in
     * place for the empty message.
     */
    private String keyword;
    /**
     * Holds the subscription of each search so onDestroy can dispose them all together.
     */
    private final CompositeDisposable searchDisposables = new CompositeDisposable();
    private LinearLayout topConfirmLine;
    private LinearLayout confirmLine;
    private TextView selectedCountView;
    private TextView confirmButton;
    /**
     * Users ticked on this screen only. They decide the confirm button's style and which users are
     * reported back to OrgSelectionManager when leaving unconfirmed.
     */
    private List<SearchUser> selectedUsers = new ArrayList<>();
    /**
     * Adapter callbacks that pass this value add the user to selectedUsers; any other value
     * removes the user.
     */
    private int selectMode = 1;//选择模式
    /**
     * Set by the confirm button and by a single-choice pick; onBackPressed skips its reporting
     * loop when this is true.
     */
    private boolean confirmed = false;
    private ChoiceEntity selectInfo;
    private boolean searchToGroup = false;//搜索到批量加人界面

    @Override
    protected int getLayoutId() {
        return R.layout.org_new_tt_fragment_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews, which uses selectInfo and searchToGroup to decide
        // whether the top confirm line is shown.
        if (getIntent().hasExtra("select_info")) {
            this.selectInfo = getIntent().getParcelableExtra("select_info");
        }
        if(getIntent().hasExtra("search_user_to_group")){
            this.searchToGroup = getIntent().getBooleanExtra("search_user_to_group",false);
        }

        // setupListeners sets orgId, which requestSearch sends. setupSearchState creates the
        // adapter that the prompt row's click handler and the result handling use.
        setupToolbar();
        initViews();
        setupListeners();
        setupSearchState();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending search's result from reaching the observer after the views are
        // gone, because RxJava's create emitter drops emissions once it is disposed.
        searchDisposables.dispose();
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        topConfirmLine = (LinearLayout) findViewById(R.id.comfirm_line);
        searchEditText = (SearchEditText) findViewById(R.id.chat_title_search);
        cancelButton = (TextView) findViewById(R.id.tv_search_cancel);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        progressBar = (FrameLayout) findViewById(R.id.progress_bar);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchContentView = (TextView) findViewById(R.id.tv_search_content);
        listView.setVisibility(View.GONE);

        confirmLine = (LinearLayout) findViewById(R.id.search_comfirm_line);
        confirmLine.setVisibility(View.VISIBLE);
        selectedCountView = (TextView) findViewById(R.id.search_person_num);
        confirmButton = (TextView) findViewById(R.id.search_person_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not go through onBackPressed, so the picks stay in
                // OrgSelectionManager.
                confirmed = true;
                finish();
            }
        });
        selectedCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for the current selection; onResume refreshes the count on
                // return.
                Intent intent = new Intent(OrgNewSearchActivity.this, SelectContactActivity.class);
                startActivity(intent);
            }
        });
        // In batch-add mode with choiceType 3 the top confirm line is hidden, while the bottom
        // confirm line stays visible.
        if(searchToGroup && selectInfo != null && selectInfo.choiceType == 3){
            topConfirmLine.setVisibility(View.GONE);
        }
    }

    private void setupSearchState() {
        // Without the IM service the screen finishes and no adapter is created.
        if (IMProxy.getInstance().getIMService() == null) {
            if (this != null) {
                finish();
            }
        } else {
            setupAdapter();
        }
        showKeyBoard(searchEditText);
        // The label shows the shared manager's count rather than selectedUsers.size().
        int i = OrgSelectionManager.getInstance().getSelectedCount();
        selectedCountView.setText(String.format(getString(R.string.gropu_chose_str), i));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first, and the loop below runs while it is
        // finishing.
        super.onBackPressed();
        // Without confirmation, each user picked here is sent to updateSelection with zeros for
        // every group key the manager holds. For example, two picked users and three groups make
        // six calls.
        if (!confirmed) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                for (Map.Entry<Integer, ?> entry : OrgSelectionManager.getInstance().getGroups().entrySet()) {
                    OrgSelectionManager.getInstance().updateSelection(entry.getKey(), 0, 0, selectedUsers.get(i).getLekeUserId() + "", 0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int i = OrgSelectionManager.getInstance().getSelectedCount();
        if (selectedCountView != null)
            selectedCountView.setText(String.format(getString(R.string.gropu_chose_str), i));
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        orgId = OaSignRepository.getInstance().getOaUserInfo().getOrgId();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OrgNewSearchActivity.this == null) {
                    return;
                }
                // Runs the same loop as onBackPressed, but always, before closing.
                for (int i = 0; i < selectedUsers.size(); i++) {
                    for (Map.Entry<Integer, ?> entry : OrgSelectionManager.getInstance().getGroups().entrySet()) {
                        OrgSelectionManager.getInstance().updateSelection(entry.getKey(), 0, 0, selectedUsers.get(i).getLekeUserId() + "", 0);
                    }
                }
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = searchEditText.getText().toString().trim();
                // An empty box clears the old results instead of searching; any other text goes to
                // searchUsers trimmed.
                if (TextUtils.isEmpty(key)) {
                    adapter.clearItems();
                    emptyView.hide();
                } else {
                    searchUsers(key);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (OrgNewSearchActivity.this == null || !isActivityAlive() || s == null) {
                    return;
                }

                // filterUsers and showResults read this field when a response arrives, so they see
                // the text current at that moment rather than the key that was searched.
                keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    searchContentView.setText(getString(R.string.search_query_add_empty));
                } else {
                    String content = OrgNewSearchActivity.this.getString(R.string.search_query_add_empty);
                    // The prompt row shows the keyword highlighted with colour #39b881 inside the
                    // prompt string.
                    StringUtils.setHighlightText(searchContentView, content, keyword, "", "#39b881");
                }

                // Typing after results or the empty view are shown switches back to the prompt row
                // and hides both.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                    emptyView.hide();
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupAdapter() {
        // This activity is passed as the OnChoiceListener, so picks come back through
        // onItemSelected and onItemSelectedSingle; the adapter also handles row clicks.
        adapter = new ContactChoiceAdapter(this, this, selectInfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * 筛选后的数据
     */
    private List<SearchUser> filterUsers(List<SearchUser> searchUsers) {
        // Returns an empty list for null or empty input.
        List<SearchUser> resultUsers = new ArrayList<>();

        if (searchUsers != null && searchUsers.size() > 0) {
            for (int i = 0; i < searchUsers.size(); i++) {
                SearchUser searchUser = searchUsers.get(i);
                // A fresh SearchUser is built instead of reusing the server object. Only six
                // fields are copied, so state keeps whatever a new SearchUser holds.
                SearchUser userEntity = new SearchUser();

                // Pinyin for the name is written into the copy's extra info before the keyword
                // match runs on the copy.
                PinyinHelper.setPinyin(searchUser.getName(), userEntity.getExtraInfo());

                userEntity.setDptPath(searchUser.getDptPath());
                userEntity.setJob(searchUser.getJob());
                userEntity.setLekeUserId(searchUser.getLekeUserId());
                userEntity.setName(searchUser.getName());
                userEntity.setOrgName(searchUser.getOrgName());
                userEntity.setUserId(searchUser.getUserId());

                if (ChatUiHelper.matchUserKeyword(keyword, userEntity)) {
                    resultUsers.add(userEntity);
                }
            }
        }

        return resultUsers;
    }

    private void showResults(List<SearchUser> users) {
        // Both null and an empty list show the empty view with the keyword, and the prompt row is
        // hidden in either branch.
        if (users == null || users.size() == 0) {
            listView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);

            // A keyword longer than 8 characters is cut for the message, e.g. abcdefghij becomes
            // abcdefgh..., and this overwrites the keyword field itself.
            if (!TextUtils.isEmpty(keyword) && keyword.length() > 8) {
                keyword = keyword.substring(0, 8) + "...";
            }

            emptyView.show(R.drawable.ic_empty_content, String.format(getString(R.string.empty_no_contact), keyword));
        } else {
            emptyView.hide();
            searchLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // The keyboard is hidden in both cases.
        hideKeyboard(listView);
    }

    private void searchUsers(final String key) {
        Debugger.d("OrgSearchFragment", "getOrgMemberByWord start;key:" + key);
        // A blank key does nothing: no progress and no request.
        if (!TextUtils.isEmpty(key)) {
            showProgress();
            Observer<SearchUserResponse> observer = new Observer<SearchUserResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    searchDisposables.add(d);
                }

                @Override
                public void onNext(SearchUserResponse searchUserResponse) {
                    handleSearchResponse(searchUserResponse);
                }

                @Override
                public void onError(Throwable e) {
                    // Non-2xx replies and body read or parse errors end here and show the empty
                    // view.
                    hideProgress();
                    showResults(null);
                }

                @Override
                public void onComplete() {
                    // requestSearch completes the emitter only when the network call fails, so
                    // this path shows the empty view after a transport failure. A successful reply
                    // emits one item and never completes.
                    hideProgress();
                    showResults(null);
                }

                /**
                 * 处理查询结果
                 */
                public void handleSearchResponse(SearchUserResponse searchUserResponse) {
                    Debugger.d("OrgSearchFragment", "getPermissionWhiteList UserDetailResponse :" + searchUserResponse);
                    // Progress is hidden here for every response.
                    if (searchUserResponse != null && searchUserResponse.success) {
                        if (searchUserResponse.getSearchUsers() != null && searchUserResponse.getSearchUsers().size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // Each search replaces the results with the filtered list the
                            // adapter is given, so onItemSelected positions index into searchResults.
                            searchResults = filterUsers(searchUserResponse.getSearchUsers());
                            adapter.setItems(searchResults);
                            // The server's unfiltered users, not the filtered list, become
                            // OAUnSignInfo entries carrying id, name, and their state as the
                            // selected value.
                            OAUnSignListResponse oaUnSignListResponse = new OAUnSignListResponse();
                            List<OAUnSignInfo> list = new ArrayList<>();

                            for (int i = 0; i < searchUserResponse.getSearchUsers().size(); i++) {
                                // An empty Parcel yields a blank OAUnSignInfo through its CREATOR,
                                // and the three setters then fill it.
                                Parcel parcel = Parcel.obtain();
                                OAUnSignInfo signInfo = OAUnSignInfo.CREATOR.createFromParcel(parcel);

                                signInfo.setLekeUserId(searchUserResponse.getSearchUsers().get(i).getLekeUserId() + "");
                                signInfo.setSelected(searchUserResponse.getSearchUsers().get(i).getState());
                                signInfo.setName(searchUserResponse.getSearchUsers().get(i).getName());


                                list.add(signInfo);
                            }

                            oaUnSignListResponse.setUserList(list);
                            oaUnSignListResponse.setDptList(new ArrayList<>());

                            // Each successful search takes a new index one below the static
                            // StringUtils.groupIndex, e.g. -1 becomes -2. It loads its users there
                            // with an empty department list.
                            StringUtils.groupIndex = StringUtils.groupIndex - 1;
                            OrgSelectionManager.getInstance().load(StringUtils.groupIndex, oaUnSignListResponse, null);
                        }
                    }

                    hideProgress();
                    // Visibility is decided from the server's list, so the list view shows
                    // whenever users came back, even if filterUsers kept none.
                    showResults(searchUserResponse == null ? null : searchUserResponse.getSearchUsers());
                }
            };

            // observeOn(mainThread) makes the observer run on the main thread so it can update
            // views.
            Observable.create(new ObservableOnSubscribe<SearchUserResponse>() {
                @Override
                public void subscribe(ObservableEmitter<SearchUserResponse> emitter) {
                    requestSearch(key, emitter);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    private void requestSearch(final String key, final ObservableEmitter<SearchUserResponse> emitter) {
        Debugger.d("OrgSearchFragment", "reqToSearch start;key:" + key);

        // _s and _m get fixed values, plus device, orgId, content for the search text, and the
        // login token under ticket.
        Map<String, Object> params = new HashMap<>();
        params.put("_s", "oa");
        params.put("_m", "searchUser");
        params.put("device", "android");
        params.put("orgId", orgId);
        params.put("content", key);
        params.put("ticket", IMLoginManager.getInstance().getToken());

        Call<ResponseBody> call = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class).getWithParams("https://oa.app.example/oaapi/addressbook/searchUser.htm", params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Debugger.d("OrgSearchFragment", "reqToSearch success");
                    try {
                        // The body is decoded with the platform default charset and parsed into
                        // SearchUserResponse; read or parse failures go to onError.
                        String res = new String(response.body().bytes(), Charset.defaultCharset());
                        SearchUserResponse searchUserResponse = JsonParser.parseResult(res, SearchUserResponse.class);
                        emitter.onNext(searchUserResponse);
                    } catch (Throwable e) {
                        emitter.onError(e);
                        Debugger.e("OrgSearchFragment", "reqToSearch, Exception = " + e);
                    }
                } else {
                    // A non-2xx reply becomes an error carrying the status code, e.g. HTTP 500.
                    emitter.onError(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                emitter.onComplete();
                Debugger.e("OrgSearchFragment", "reqToSearch, onFailure, Throwable is  " + t);
            }
        });
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 多选回调
     */
    @Override
    public void onItemSelected(int position, int select) {
        if (searchResults != null) {
            searchResults.get(position).setState(select);
            if (select == selectMode) {
                selectedUsers.add(searchResults.get(position));
            } else {
                selectedUsers.remove(searchResults.get(position));
            }

            // The label shows OrgSelectionManager's count, while the confirm button's style
            // depends only on selectedUsers being non-empty.
            int i = OrgSelectionManager.getInstance().getSelectedCount();
            selectedCountView.setText(String.format(getString(R.string.gropu_chose_str), i));
            if (selectedUsers.size() > 0) {
                confirmButton.setBackground(getResources().getDrawable(R.drawable.tt_search_comfirm_bk));
                confirmButton.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                confirmButton.setBackground(getResources().getDrawable(R.drawable.tt_search_edt_bk));
                confirmButton.setTextColor(getResources().getColor(R.color.color_bbbbbb));
            }
        }
    }

    /**
     * 单选回调，选择后直接关闭界面
     */
    @Override
    public void onItemSelectedSingle(int position, int select) {
        if (searchResults != null) {
            searchResults.get(position).setState(select);
            // Does the same add or remove as onItemSelected, then sets confirmed and closes at
            // once, like the confirm button.
            if (select == selectMode) {
                selectedUsers.add(searchResults.get(position));

            } else {
                selectedUsers.remove(searchResults.get(position));
            }
            confirmed = true;
            finish();
        }
    }

}
