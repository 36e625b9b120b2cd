/*
 * Lists friend requests from FriendMsgManager, lets the user accept one, and opens the other
 * party's profile on tap. onCreateView registers on EventBus. onViewCreated finds the views and
 * loads the requests on an io thread, clearing the notifications as it goes, then passes them on
 * the main thread to handleFriendList. handleFriendList rebuilds the adapter and asks
 * IMContactManager to load any users not in its cache. Accepting a request shows progress and
 * calls confirmFriend, and the FriendEvent result either rebuilds the list or shows a failure
 * toast.
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.FriendRequestInfo;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.manager.FriendMsgManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.contact.AddFriendActivity;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.ui.adapter.NewFriendAdapter;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

public class ContactNewFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener, NewFriendAdapter.AcceptListener {

    private ListView mListView;
    private NewFriendAdapter mListAdapter;

    /**
     * Set in loadNewFriends and passed to each new NewFriendAdapter.
     */
    private IMService imService;
    private SpinKitView progressBar;
    private LeTalkEmptyView emptyView;


    /**
     * Progress is hidden and the adapter rebuilt first, even for a null or empty list, so the
     * empty view still appears. Both ids of each request are then checked against the user cache.
     */
    private void handleFriendList(List<FriendRequestInfo> friendList) {
        hideProgress();
        setupAdapter(friendList);
        IMContactManager contactManager = IMContactManager.getInstance();
        if (contactManager == null || friendList == null || friendList.isEmpty()) {
            return;
        }

        List<Long> needLoadUserList = new ArrayList<>();
        for (FriendRequestInfo requestInfo : friendList) {
            ContactEntity contactEntity = contactManager.findCachedUser(requestInfo.getFromUserId());
            if (contactEntity == null) {
                // Ids are collected for one batched load. The same id can be added more than once
                // when several requests share a user.
                needLoadUserList.add(requestInfo.getFromUserId());
            } else {
                //更新验证信息 我是XXX
                String verify = requestInfo.getVarifyText();
                // The second check catches text made only of spaces. Example: "  " trims to empty
                // and is replaced with "我是" followed by the sender's display name.
                if (TextUtils.isEmpty(verify) || TextUtils.isEmpty(requestInfo.getVarifyText().trim())) {
                    verify = "我是" + UserNameUtils.getDisplayName(contactEntity);
                    requestInfo.setVarifyText(verify);
                }
            }
            // The recipient is checked whether or not the sender was cached.
            contactEntity = contactManager.findCachedUser(requestInfo.getToUserId());
            if (contactEntity == null) {
                needLoadUserList.add(requestInfo.getToUserId());
            }
        }
        if (!needLoadUserList.isEmpty()) {
            IMContactManager.getInstance().loadUsers(needLoadUserList);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here is matched by the unregister in onDestroy. The guard stops a second
        // registration if the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.fragment_contact_new_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadNewFriends();
    }

    private void loadNewFriends() {
        imService = IMProxy.getInstance().getIMService();
        // With no IM service the host activity is closed instead of showing the list.
        if (imService == null && getActivity() != null) {
            getActivity().finish();
        } else {
            Flowable.create(new FlowableOnSubscribe<List<FriendRequestInfo>>() {
                @Override
                public void subscribe(FlowableEmitter<List<FriendRequestInfo>> e) throws Exception {
                    List<FriendRequestInfo> friendList = FriendMsgManager.getInstance().getMessages();
                    // The messages are read before the notifications are cleared, and both steps
                    // run on the io thread.
                    FriendMsgManager.getInstance().clearNotifications();
                    e.onNext(friendList);
                    e.onComplete();
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<FriendRequestInfo>>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                            // Unbounded demand. The source emits only one list, so no buffering
                            // builds up.
                            s.request(Long.MAX_VALUE);
                        }

                        public void handleFriends(List<FriendRequestInfo> friendList) {
                            // Only onNext checks that the activity is alive. onError goes straight
                            // to handleFriendList.
                            if (isActivityAlive()) {
                                handleFriendList(friendList);
                            }
                        }

                        @Override
                        public void onNext(List<FriendRequestInfo> friendRequestInfos) {
                            handleFriends(friendRequestInfos);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // A failed read is shown as an empty list, with the empty view and no
                            // user loading.
                            handleFriendList(null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {

        setTitle(getString(R.string.friend_new));

        mListView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        progressBar = (SpinKitView) view.findViewById(R.id.progress_bar);
    }

    private void setupAdapter(List<FriendRequestInfo> friendList) {
        // A new adapter is built on every call instead of updating the old one, so each event
        // rebuilds the whole list.
        mListAdapter = new NewFriendAdapter(getActivity(), friendList, imService, this);
        mListView.setAdapter(mListAdapter);
        mListView.setVisibility(View.VISIBLE);
        mListAdapter.notifyDataSetChanged();// 通知listView刷新数据,ui线程真正的工作
        mListView.setOnItemClickListener(this);
        // The list is made visible first, then hidden again if there are no requests, and the
        // empty view takes its place.
        if (friendList == null || friendList.isEmpty()) {
            mListView.setVisibility(View.GONE);


            emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_new_friend);
        } else {

            mListView.setVisibility(View.VISIBLE);
            emptyView.hide();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items added by the host are removed, so only the add-friend entry remains.
        menu.clear();

        inflater.inflate(R.menu.menu_addfriend, menu);

        MenuItem item = menu.findItem(R.id.menu_add_friend);
        // The icon swaps between the normal and pressed drawables based on the view's state.
        item.setIcon(StringUtils.createStateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_add), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_add_press)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add-friend item is consumed here with true. Every other item goes to the superclass.
        boolean bRet = true;
        if (item.getItemId() == R.id.menu_add_friend) {

            Intent intent = new Intent(getActivity(), AddFriendActivity.class);
            getActivity().startActivity(intent);


        } else {
            bRet = super.onOptionsItemSelected(item);

        }
        return bRet;
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAccept(long reqId) {
        // The progress is hidden again by handleFriendList on success or by the failure case in
        // onEventMainThread.
        showProgress();
        IMContactManager.getInstance().confirmFriend(reqId, 0);
    }

    public void onEventMainThread(FriendEvent event) {
        if (event == null) {
            return;
        }
        switch (event.action) {
            // After a successful accept or an update to user info, the list is rebuilt from
            // FriendMsgManager's current messages, which also refills blank verification text for
            // users now in the cache.
            case CONFIRM_NEW_FRIEND_SUCCESS:
                handleFriendList(FriendMsgManager.getInstance().getMessages());
                break;
            case FRIEND_INFO_UPDATE:
                handleFriendList(FriendMsgManager.getInstance().getMessages());
                break;
            case CONFIRM_NEW_FRIEND_FAILURE:
                ToastUtils.makeText(getActivity(), getString(R.string.common_accept_fail), Toast.LENGTH_SHORT).show();
                hideProgress();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This opens the other party: the recipient when the current user is not the recipient,
        // otherwise the sender. EXTRA_VERIFICATION is false only when status is 1 and the opened
        // user is absent from the user map.
        FriendRequestInfo requestInfo = (FriendRequestInfo) mListAdapter.getItem(position);

        if (IMLoginManager.getInstance().getPeerId() != requestInfo.getToUserId()) {
            Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
            intent.putExtra("key_peerid", requestInfo.getToUserId());
            if (requestInfo.getStatus() == 1 && !IMContactManager.getInstance().getUserMap().containsKey(requestInfo.getToUserId())) {
                intent.putExtra("EXTRA_VERIFICATION", false);
            } else {
                intent.putExtra("EXTRA_VERIFICATION", true);
            }
            getActivity().startActivity(intent);
        } else if (IMLoginManager.getInstance().getPeerId() != requestInfo.getFromUserId()) {
            Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
            intent.putExtra("key_peerid", requestInfo.getFromUserId());
            if (requestInfo.getStatus() == 1 && !IMContactManager.getInstance().getUserMap().containsKey(requestInfo.getFromUserId())) {
                intent.putExtra("EXTRA_VERIFICATION", false);
            } else {
                intent.putExtra("EXTRA_VERIFICATION", true);
            }
            getActivity().startActivity(intent);
        }
    }
}
