/*
 * Searches users by keyword and lists the matching contacts, with a progress overlay and an
 * empty-state panel. The search button sends the trimmed text to the user/findUserInfoForFriend
 * endpoint. The response callback parses the reply into searchResults and posts message 1001 or
 * 1002 to a Handler made in onCreate. That Handler fills the adapter, hides the progress and
 * chooses between the list and the empty panel, so view updates run on the thread that created it.
 * When IMServiceManager has no service, the host activity is finished.
 */
package com.fenvilin.letalk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.google.a.o;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.manager.AccountDatabase;
import com.fenvilin.letalk.datebase.manager.ConfigManager;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.UserSearchAdapter;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.DisplayNameUtils;

import g.ab;
import g.f_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment {
    private View rootView = null;

    /**
     * Read once in initService; a null value finishes the activity before the result list is
     * wired.
     */
    IMService imService;
    private Handler handler;

    // 搜索
    private ImageView backButton;
    private SearchEditText searchEdit;
    private TextView searchButton;
    private ListView resultListView;
    private UserSearchAdapter resultAdapter;
    private FrameLayout searchProgress;
    /**
     * 空列表
     */
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;

    /**
     * Both paging values are fixed: each search asks for page 1 with up to 1000 results, and
     * nothing here changes curPage.
     */
    private int curPage = 1;

    private int pageSize = 1000;

    /**
     * Replaced as a whole by the network callback and read by the Handler; it holds the empty
     * initial list until a response has been handled.
     */
    private List<ContactEntity> searchResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tt_fragment_search, container, false);

        backButton = (ImageView) rootView.findViewById(R.id.left_btn);
        searchEdit = (SearchEditText) rootView.findViewById(R.id.chat_title_search);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        resultListView = (ListView) rootView.findViewById(R.id.listView);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_list_empty_title);
        searchProgress = (FrameLayout) rootView.findViewById(R.id.progress_bar);
        bindListeners();

        // initService runs after bindListeners, so the listeners are set even when the activity is
        // being finished; resultAdapter is created only when the service exists.
        initService();
        return rootView;
    }

    private void initService() {
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            getActivity().finish();
        } else {
            setupResultList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = searchEdit.getText().toString().trim();
                // A blank query sends nothing: the results are cleared and the empty panel is
                // hidden, leaving a bare list rather than a no-result message.
                if (TextUtils.isEmpty(key)) {
                    resultAdapter.clear();
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    searchUsers(key);
                }

            }
        });
    }

    private void setupResultList() {
        resultAdapter = new UserSearchAdapter(getActivity());
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(resultAdapter);
        resultListView.setOnItemLongClickListener(resultAdapter);
    }

    protected void initHandler() {
        // Created in onCreate before any view exists and bound to that thread's looper. 1001 means
        // a reply was parsed, possibly into an empty list; 1002 means the request failed or the
        // reply was rejected. Both hide the progress and call updateEmptyView.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1001:
                        resultAdapter.setData(searchResults);
                        hideProgress();
                        resultAdapter.notifyDataSetChanged();
                        updateEmptyView();
                        break;
                    case 1002:
                        hideProgress();
                        updateEmptyView();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    private void updateEmptyView() {
        // For example, a search that finds zero users shows the empty image and the
        // no_search_result title, and hides the list.
        if (searchResults == null || searchResults.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.ic_role_empty);
            emptyTitle.setText(R.string.no_search_result);
            resultListView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 按关键字搜索用户
     */
    private void searchUsers(String text) {
        // Repeats the click listener's check, so an empty string returns before any request.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String baseUrl = ConfigManager.getInstance().getValue(ConfigManager.ConfigKey.WEB_URL);
        AccountDatabase.AccountInfo accountInfo = AccountDatabase.getInstance().getAccount();
        // Having no account, no base URL or no token finishes the activity rather than searching.
        if (accountInfo == null) {
            getActivity().finish();
        } else {
            String token = accountInfo.getToken();
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(token)) {
                getActivity().finish();
            } else {
                showProgress();
                Map<String, Object> values = new HashMap<>();
                values.put("content", text);
                values.put("curPage", curPage);
                values.put("pageSize", pageSize);
                try {
                    // The keyword is given to the adapter before the request is sent, so it is set
                    // even when the request fails.
                    resultAdapter.setKeyword(text);
                    ApiClient.getInstance().request(baseUrl, token, "user", "findUserInfoForFriend", JsonUtils
                                    .toJson
                                            (values), null,
                            new f_2() {

                                @Override
                                public void a(g.e_2 call, IOException e) {
                                    // This a override posts 1002 and leaves searchResults
                                    // unchanged, so updateEmptyView judges the previous results.
                                    handler.sendEmptyMessage(1002);
                                }

                                @Override
                                public void a(g.e_2 call, ab response) throws IOException {
                                    // When d() is false, the body is closed unread and 1002 is sent.
                                    if (!response.d()) {
                                        response.h().close();
                                        handler.sendEmptyMessage(1002);
                                    } else {
                                        if (response.j()) {
                                            throw new IOException("Unexpected redirect!");
                                        } else {
                                            String body = response.h().g();
                                            HttpResponse httpResponse = JsonUtils.fromJson(body);
                                            // Reset before parsing, so an unsuccessful or
                                            // unparsable reply wipes the earlier results.
                                            searchResults = new ArrayList<>();
                                            if (httpResponse != null && httpResponse.success) {
                                                o json = httpResponse.data;
                                                // If userList is absent, searchResults stays an
                                                // empty list.
                                                if (json.a("userList")) {
                                                    searchResults = JsonUtils.fromJsonList(json.b("userList"),
                                                            ContactEntity.class);
                                                }
                                                if (searchResults == null) {
                                                    searchResults = new ArrayList<>();
                                                }

                                                // Display names are set on each entity before 1001
                                                // is posted; when getDisplayName returns an empty
                                                // string, the entity keeps its current display name.
                                                if (searchResults.size() > 0) {
                                                    // 处理显示名称
                                                    for (ContactEntity itemEntity : searchResults) {
                                                        String displayName = DisplayNameUtils.getDisplayName
                                                                (itemEntity.getName());
                                                        if (!TextUtils.isEmpty(displayName)) {
                                                            itemEntity.setDisplayName(displayName);
                                                        }
                                                    }
                                                }
                                            }
                                            // Sent even when success is false or the body does not
                                            // parse, in which case searchResults is an empty list.
                                            handler.sendEmptyMessage(1001);
                                        }
                                    }
                                }
                            });

                } catch (UnsupportedEncodingException e) {
                    Debugger.e("SearchFragment", "getClassPersonByClassId exception:" + e.getMessage());
                }
            }
        }
    }

    private void showProgress() {
        searchProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        searchProgress.setVisibility(View.GONE);
    }


}
