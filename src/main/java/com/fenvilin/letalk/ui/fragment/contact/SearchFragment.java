/*
 * Runs a friend search: the typed keyword is shown in a tappable search row, and tapping that row
 * sends a findUserInfoForFriend request through HttpManager2, using the stored web URL and login
 * token. The request callback does not touch views. It parses the reply, fills in local remarks
 * and posts a coded Message to the Handler built in onCreate. The Handler then updates the
 * adapter, hides the progress overlay and calls updateResultView to switch between the result list
 * and the empty view. searchResults is shared between these steps: searchUser nulls it before each
 * request and the Handler replaces it on success. The adapter is created only when IMProxy returns
 * an IMService.
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.SearchAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ******************************************************************************
 * <p>添加好友搜索</p>
 * ******************************************************************************
 */
public class SearchFragment extends BaseFragment {

    private SearchEditText searchEdit;
    private TextView cancelView;
    private ListView listView;
    private LeTalkEmptyView emptyView;
    private FrameLayout progressBar;
    /**
     * Row that shows the current keyword; tapping it is what starts a search.
     */
    private RelativeLayout searchLayout;
    private TextView searchContent;
    /**
     * Created in onCreate so that it exists before any request callback can post to it.
     */
    private Handler handler;
    private SearchAdapter adapter;

    /**
     * Holds the latest successful result list; it is null while a request is pending or after a
     * failed one.
     */
    private List<ContactEntity> searchResults = new ArrayList<>();
    IMService imService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the Looper of the creating thread, so creating it here
        // makes handleMessage run on the main thread.
        createHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tt_fragment_search, container, false);
        searchEdit = (SearchEditText) view.findViewById(R.id.chat_title_search);
        cancelView = (TextView) view.findViewById(R.id.tv_search_cancel);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        searchContent = (TextView) view.findViewById(R.id.tv_search_content);
        // The list stays hidden until a search returns at least one user.
        listView.setVisibility(View.GONE);
        initListeners();
        initIMService();
        return view;
    }

    private void initIMService() {
        imService = IMProxy.getInstance().getIMService();
        // Without an IM service the activity is finished and the adapter is never created, but the
        // keyboard request below still runs.
        if (imService == null) {
            getActivity().finish();
        } else {
            initAdapter();
        }

        showKeyboard(searchEdit);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so whitespace-only input clears the adapter and hides
                // the empty view without sending a request.
                String keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    adapter.clearResults();
                    emptyView.hide();
                    return;
                } else {
                    searchUser(keyword);
                }

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text events below call getString, which needs the fragment to be attached,
                // so events arriving after the activity is gone are ignored.
                if (getActivity() == null || !isActivityAlive()) {
                    return;
                }

                if (s == null) {
                    return;
                }
                String content = s.toString().trim();
                // Empty input shows the bare prompt; otherwise the prompt, the trimmed text and
                // colour #39b881 go to StringUtils.setHighlightText.
                if (TextUtils.isEmpty(content)) {
                    searchContent.setText(getString(R.string.search_query_add_empty));
                } else {
                    StringUtils.setHighlightText(searchContent, getString(R.string.search_query_add_empty),
                            content, "", "#39b881");
                }

                // updateResultView hides the search row after every reply, so editing the text
                // brings it back and hides the old list and empty view. For example, after a
                // search for "ann" shows a list, typing "anna" hides the list and shows the row
                // again, ready to be tapped.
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

    private void initAdapter() {
        // The adapter handles both item clicks and long clicks itself.
        adapter = new SearchAdapter(getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
    }

    /**
     * Message codes posted by searchUser: 1001 carries the parsed results in obj, 1002 means the
     * request failed or was rejected before parsing, and 1003 means the server reported failure,
     * with its message (possibly empty) in obj.
     */
    protected void createHandler(){
        handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){

                    case 1001:
                        // obj is the list built in onResponse, which is never null there, so after
                        // this line searchResults is non-null, possibly empty.
                        searchResults = (List<ContactEntity>) msg.obj;
                        if(searchResults != null && searchResults.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                        }

                        // The users are handed to the adapter before notifyDataSetChanged so that
                        // the refresh sees the new data.
                        adapter.setUsers(searchResults);
                        hideProgress();
                        adapter.notifyDataSetChanged();
                        updateResultView();
                        break;
                    case 1002:
                        // searchResults is still null from searchUser, so updateResultView shows
                        // the empty view.
                        hideProgress();
                        updateResultView();
                        break;
                    case 1003:
                        String serverMessage = (String) msg.obj;
                        // An empty server message gives no toast, only the empty view.
                        if(!TextUtils.isEmpty(serverMessage)){
                            ToastUtils.makeText(getActivity(), serverMessage, Toast.LENGTH_SHORT).show();
                        }
                        hideProgress();
                        updateResultView();
                        break;
                }
            }
        };
    }

    /**
     * Both branches hide the search row. A null or empty result, for example zero users, shows the
     * no-result empty view; one or more users shows the list.
     */
    private void updateResultView(){
        if (searchResults == null || searchResults.isEmpty()) {
            listView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.no_search_result);
            return;
        }else{
            emptyView.hide();
            searchLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void searchUser(String searchKey) {
        // Empty keywords are already filtered by the click listener; this check covers any other
        // caller.
        if(TextUtils.isEmpty(searchKey)){
            return;
        }
        final String url = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();
        // Missing login info, URL or token closes the screen before the progress overlay is shown.
        if (loginInfo == null){
            getActivity().finish();
            return;
        }
        String token = loginInfo.getToken();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            getActivity().finish();
            return;
        }
        String serviceName = "user";
        String function = "findUserInfoForFriend";
        // Each Handler branch hides this overlay again.
        showProgress();
        // A failed search then shows no result rather than the previous keyword's list.
        searchResults = null;
        //参数构造
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", searchKey);
        // The request asks for page 1 with a page size of 1000, so a single request can return up
        // to 1000 matches.
        params.put("curPage", 1);
        params.put("pageSize", 1000);
        try {
            // The adapter gets the keyword before the request is sent, so it already holds it when
            // results arrive.
            adapter.setKeyword(searchKey);
            // The checked UnsupportedEncodingException from this call chain is caught below, where
            // it is only logged.
            HttpManager2.getInstance().sendRequest(url, token, serviceName, function, JsonParser.toJson(params), null, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures post 1002, which leaves searchResults null.
                    handler.sendEmptyMessage(1002);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // When isSuccessful() returns false, the body is not read and 1002 is posted.
                    if (!response.isSuccessful()) {
                        response.close();
                        handler.sendEmptyMessage(1002);
                        return ;
                    }

                    // A redirect is rejected by throwing before the body is read.
                    if (response.isRedirect()) {
                        throw new IOException("Unexpected redirect!");
                    }
                    //解析用户信息responsebody
                    String result = response.body().string();
                    ApiResponse apiResponse = JsonParser.parseResponse(result);
                    // A null apiResponse, for example from an unparsable body, takes the else
                    // branch with an empty message, so the user gets no toast.
                    if(apiResponse != null && apiResponse.success) {
                        JsonObject root = apiResponse.datas;
                        List<ContactEntity> users = null;
                        // A reply without userList gives an empty list instead of null, so the
                        // Handler shows the empty view.
                        if (root.has("userList")) {
                            users = JsonParser.parseList(root.get("userList"), ContactEntity.class);
                        }
                        if(users == null){
                            users = new ArrayList<>();
                        }
                        if(users != null && users.size() > 0){
                            for(ContactEntity info : users){
                                // A locally stored remark for the peer replaces the server value;
                                // an empty remark leaves the entry unchanged.
                                String remark = UserNameUtils.getRemarkByPeerId(info.getPeerId());
                                if(!TextUtils.isEmpty(remark)) {
                                    info.setRemark(remark);
                                }
                            }
                        }
                        Message okMsg = new Message();
                        okMsg.what = 1001;
                        okMsg.obj = users;
                        handler.sendMessage(okMsg);
                    }else{
                        String errorMsg = "";
                        if (apiResponse != null && !TextUtils.isEmpty(apiResponse.message)) {
                            errorMsg = apiResponse.message;
                        }
                        Message msg = new Message();
                        msg.what = 1003;
                        msg.obj = errorMsg;
                        handler.sendMessage(msg);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Only logged.
            Debugger.e("SearchFragment", "getClassPersonByClassId exception:" + e.getMessage());
        }
    }
    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }
}
