/*
 * Lists the incoming friend entries kept by MessageCounter and lets the user accept them or open a
 * profile. init shows the list and clears the new-friend count. loadFriends rebuilds the adapter
 * and asks ContactManager for any sender or receiver not yet known. Accepting calls
 * ContactManager.confirmFriend and shows the spinner. FriendEvent results arrive on the main
 * thread: success or a contact-info update reloads the list from MessageCounter, and failure shows
 * a toast.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.NewFriendEntry;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.MessageCounter;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.AddFriendActivity;
import com.fenvilin.letalk.ui.activity.FriendInfoActivity;
import com.fenvilin.letalk.ui.adapter.NewFriendAdapter;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友
 */
public class NewFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener, NewFriendAdapter.OnAcceptListener {
    private NewFriendAdapter friendAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    private IMService imService;
    private FrameLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTitle;

    /**
     * Binds first so the list shows at once, then fills in messages and fetches contacts. For each
     * entry, an unknown sender or receiver id is queued for a contact request, and a known sender
     * with a blank or whitespace-only message gets "我是" plus its display name. For example, an
     * unknown sender 5 and a known receiver give a request for [5]. The same id can be queued more
     * than once when it appears in several entries.
     */
    private void loadFriends(List<NewFriendEntry> friends) {
        bindList(friends);
        hideLoading();
        ContactManager contactManager = ContactManager.getInstance();
        if(contactManager != null && friends != null && !friends.isEmpty()){
            List<Long> peerIds = new ArrayList<Long>();
            for(NewFriendEntry friend : friends){
                ContactEntity contactEntity = contactManager.findContact(friend.getFromId());
                if(contactEntity == null){
                    peerIds.add(friend.getFromId());
                }else if(TextUtils.isEmpty(friend.getMessage()) || TextUtils.isEmpty(friend.getMessage().trim())){
                    friend.setMessage("我是" + DisplayNameUtils.getDisplayName(contactEntity));
                }
                if(contactManager.findContact(friend.getToId()) == null){
                    peerIds.add(friend.getToId());
                }
            }
            if(!peerIds.isEmpty())
                ContactManager.getInstance().requestContactInfo(peerIds);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here rather than in onCreate. The isRegistered check avoids a second
        // registration when the view is recreated, and the registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.fragment_standard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        init();
    }

    private void init() {
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            getActivity().onBackPressed();
        }
        showLoading();
        // The list is read before the new-friend count is cleared.
        loadFriends(MessageCounter.getInstance().getNewFriendList());
        //重置新的朋友计数
        MessageCounter.getInstance().clearNewFriendCount();
    }

    private void initViews(View view) {
        setTitle(getString(R.string.friend_new));
        listView = (ListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        //设置空列表视图
        emptyLayout = (FrameLayout) view.findViewById(R.id.fl_list_empty);
        emptyImage = (ImageView) view.findViewById(R.id.iv_list_empty);
        emptyTitle = (TextView) view.findViewById(R.id.tv_list_empty_title);
    }

    private void bindList(List<NewFriendEntry> friends) {
        // A new adapter is made on every load, replacing the previous one rather than updating it.
        friendAdapter = new NewFriendAdapter(getActivity(), friends, imService, this);
        listView.setAdapter(friendAdapter);
        listView.setVisibility(View.VISIBLE);
        friendAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
        // Without network the list is hidden and the network empty view shows, even when entries
        // exist. With network the empty view appears only for a null or empty list.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (friends != null && !friends.isEmpty()) {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.ic_role_empty);
                emptyTitle.setText(getString(R.string.empty_no_new_friend));
            }
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.network_no);
            emptyTitle.setText(R.string.network_err_oh_dear);
        }
    }

    /**
     * 填充选项菜单
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host or other fragments so that only the add-friend action
        // shows.
        menu.clear();
        inflater.inflate(R.menu.menu_addfriend, menu);
    }

    /**
     * 选项菜单点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.menu_add_friend) {
            Intent addFriendIntent = new Intent(getActivity(), AddFriendActivity.class);
            getActivity().startActivity(addFriendIntent);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAccept(long peerId) {
        showLoading();
        // The spinner stays until a FriendEvent ends it: loadFriends hides it on success and
        // hideLoading on failure.
        ContactManager.getInstance().confirmFriend(peerId, 0);
    }

    public void onEventMainThread(FriendEvent event) {
        if (event == null) return;
        // Success and FRIEND_INFO_UPDATE both rebuild from MessageCounter, so the list reflects
        // contact info that arrives after the first load.
        switch (event.type) {
            case CONFIRM_NEW_FRIEND_SUCCESS:
            case FRIEND_INFO_UPDATE:
                List<NewFriendEntry> friends = MessageCounter.getInstance().getNewFriendList();
                loadFriends(friends);
                break;
            case CONFIRM_NEW_FRIEND_FAILURE:
                ToastUtils.makeText(getActivity(), getString(R.string.common_accept_fail), Toast.LENGTH_SHORT).show();
                hideLoading();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewFriendEntry entry = (NewFriendEntry) friendAdapter.getItem(position);
        // Opens the profile of whichever side of the entry is not the logged-in user, trying the
        // receiver first and then the sender. If both equal the login id, nothing happens.
        if (LoginManager.getInstance().getLoginId() != entry.getToId()) {
            Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
            intent.putExtra("key_peerid", entry.getToId());
            // EXTRA_VERIFICATION is false only when the status is 1 and the peer is not in the
            // contact map; every other case passes true.
            if (entry.getStatus() == 1 && !ContactManager.getInstance().getContactMap().containsKey(entry.getToId())) {
                intent.putExtra("EXTRA_VERIFICATION", false);
            } else {
                intent.putExtra("EXTRA_VERIFICATION", true);
            }
            getActivity().startActivity(intent);
        }
        else if (LoginManager.getInstance().getLoginId() != entry.getFromId()) {
            Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
            intent.putExtra("key_peerid", entry.getFromId());
            // This branch tests the sender id against the contact map.
            if (entry.getStatus() == 1 && !ContactManager.getInstance().getContactMap().containsKey(entry.getFromId())) {
                intent.putExtra("EXTRA_VERIFICATION", false);
            } else {
                intent.putExtra("EXTRA_VERIFICATION", true);
            }
            getActivity().startActivity(intent);
        }
    }
}
