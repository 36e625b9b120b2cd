/*
 * Shows the contact list: sorted friends from IMContactManager plus organization rows that the
 * adapter loads itself, with a search box that filters the adapter and a letter side bar that
 * jumps to sections. Loading starts in onViewCreated, where initData builds the adapter, loads
 * friends if they are ready and then registers on EventBus, and onDestroy unregisters. Friend, OA,
 * department and group events arrive on the main thread and reload the adapter, show dialogs or
 * toasts, or hide the progress overlay shown while a group is being created. The unread new-friend
 * count from FriendMsgManager goes both to the adapter and to the MainActivity tab badge.
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.TtFragmentContactBinding;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.oa.DepartmentDetail;
import com.fenvilin.letalk.http.entity.oa.OrgInfo;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.FriendNotifyEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.event.OaDepartmentEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.letalk.imservice.manager.FriendMsgManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.contact.AddFriendActivity;
import com.fenvilin.letalk.ui.adapter.ContactAdapter3;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.SortSideBar;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ContactFragment extends BaseDataBindingFragment<TtFragmentContactBinding> implements SortSideBar.OnTouchingLetterChangedListener {


    /**
     * Created in initAdapter before the EventBus registration. It serves as the list's adapter,
     * its click and long-click listener, and the section index for the side bar.
     */
    private ContactAdapter3 adapter;

    @Override
    protected boolean shouldTintToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration only happens in initData, which runs from onViewCreated, so this check
        // covers a fragment destroyed before its view was created.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The adapter must exist before refreshContacts uses it and before registering, so no event
     * handler can reach a missing adapter. The unread count is set here once, because later
     * changes arrive only through FriendNotifyEvent.
     */
    private void initData() {
        initAdapter();
        refreshContacts();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        long newFriendCount = FriendMsgManager.getInstance().getUnreadCount();
        setNewFriendCount(newFriendCount);

        updateMainTabBadge();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_contact;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs first so the adapter already exists when the filter TextWatcher and the
        // scroll listener start using it.
        initData();
        initListeners();
    }

    /**
     * 设置各个事件
     */
    private void initListeners() {

        // While a letter is touched, the side bar shows it in dialogText.
        binding.sortSideBar.setTextView(binding.dialogText);
        binding.sortSideBar.setOnTouchingLetterChangedListener(this);
        binding.filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getActivity() == null || !isActivityAlive() || s == null) {
                    return;
                }
                // Text is trimmed, so input made only of spaces counts as empty and resets the
                // filter.
                String filterStr = s.toString().trim();
                if (TextUtils.isEmpty(filterStr)) {
                    adapter.resetFilter();
                    binding.sortSideBar.setVisibility(View.VISIBLE);
                    binding.cancelText.setVisibility(View.GONE);
                    // getCount covers every adapter row, while getItems is the friend list. With a
                    // limit of 3, a count of 5 shows the bar if there are any friends, and a count
                    // of 3 hides it. The limit is 4 when hasLearnCenterSchool is true.
                    int sideBarRowLimit = RoleUtils.hasLearnCenterSchool() ? 4 : 3;
                    if (adapter.getCount() > sideBarRowLimit) {
                        setSideBarVisible(adapter.getItems().size());
                    } else {
                        setSideBarVisible(0);
                    }
                } else {
                    // This INVISIBLE is replaced right away by setSideBarVisible, which uses the
                    // size of the filtered items: VISIBLE if any match, GONE if none.
                    binding.sortSideBar.setVisibility(View.INVISIBLE);
                    adapter.filter(filterStr);
                    binding.cancelText.setVisibility(View.VISIBLE);
                    setSideBarVisible(adapter.getItems() != null ? adapter.getItems().size() : 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        binding.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    // Clearing the text fires onTextChanged with an empty string, and that path
                    // resets the filter and the side bar.
                    binding.filterEdit.setText("");
                    hideKeyboard(binding.filterEdit);
                }
            }
        });

        binding.allContactList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(binding.filterEdit);
                // Returning false lets the list still scroll and take item clicks. Touching it
                // only closes the keyboard.
                return false;
            }
        });
    }

    /**
     * 设置联系人adapter
     */
    private void initAdapter() {
        adapter = new ContactAdapter3(getActivity());
        binding.allContactList.setAdapter(adapter);
        binding.allContactList.setOnItemClickListener(adapter);
        binding.allContactList.setOnItemLongClickListener(adapter);
        adapter.setOnItemActionListener(new ContactAdapter3.OnItemActionListener() {
            @Override
            public void onCreateGroup(long orgOrDptId, List<Integer> numberList, String name, int permTypeDpt) {
                // The check runs before the overlay appears, so no spinner is left behind when
                // offline.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.makeText(getActivity(), getActivity().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 发送一个请求事件
                Debugger.d("ContactFragment", "onClickToCreateGroup  reqNumberByOrgOrDpt to auto create group");
                // The overlay stays up until a department result (OaDepartmentEvent) or a group
                // result (GroupEvent) hides it.
                binding.requestProgressLayout.setVisibility(View.VISIBLE);
                OaSignRepository.getInstance().queryUsersByOrgOrDpt(orgOrDptId, numberList, name, permTypeDpt, true);
            }
        });

        binding.allContactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An organization or department row at the top hides the side bar, and any other
                // row shows it. A null item leaves it as it is. This can override what
                // setSideBarVisible set.
                Object topItem = adapter.getItem(firstVisibleItem);
                if (topItem != null) {
                    if (topItem instanceof OrgInfo || topItem instanceof DepartmentDetail) {
                        binding.sortSideBar.setVisibility(View.GONE);
                    } else {
                        binding.sortSideBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    private void refreshContacts() {
        // When friend info is not ready yet, the list stays empty until FRIEND_INFO_OK arrives and
        // calls loadContacts.
        if (IMContactManager.getInstance().isFriendInfoReady()) {
            loadContacts();
        }
        if (FriendMsgManager.getInstance().getUnreadCount() > 0) {
            adapter.updateNewFriendUnread(FriendMsgManager.getInstance().getUnreadCount());
        }
        binding.filterEdit.setVisibility(View.VISIBLE);

    }

    /**
     * 加载联系人列表
     */
    private void loadContacts() {
        // The same sorted list feeds the side bar's letters and the adapter's rows. loadOaData
        // then adds the organization data, and a null list hides the side bar.
        List<ContactEntity> contactEntities = IMContactManager.getInstance().getSortedFriends();
        binding.sortSideBar.setContacts(contactEntities);
        adapter.setItems(contactEntities);
        adapter.loadOaData();
        setSideBarVisible(contactEntities == null ? 0 : contactEntities.size());
    }

    private void setSideBarVisible(long sumCount) {
        // A count of zero or less hides the bar, for example an empty friend list or no filter
        // matches.
        if (sumCount <= 0) {
            binding.sortSideBar.setVisibility(View.GONE);
        } else {
            binding.sortSideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新NewFriendUnread投件箱未处理请求的数量
     */
    private void setNewFriendCount(long count) {
        adapter.updateNewFriendUnread(count);
    }

    private ListView getListView() {
        return binding.allContactList;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is used, so s must not be empty. -1 means
        // no section starts with that letter, and the list does not move.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            getListView().setSelection(position);
        }

    }

    public void onEventMainThread(FriendEvent event) {
        switch (event.action) {
            // An update and the first ready signal fall through to the same full reload of friends
            // and OA data.
            case FRIEND_INFO_UPDATE:
            case FRIEND_INFO_OK: {
                loadContacts();
                updateNewFriendEntry();
            }
            break;

        }
    }

    public void onEventMainThread(OaUserEvent event) {
        if (event == null || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // Only the org-layer success status is handled. Every other OaUserEvent status is ignored.
        switch (event.getStatus()) {
            case GET_OA_ORG_LAYER_SUCCESS:
                if (adapter != null) {
                    adapter.loadOaData();
                }
                break;
        }
    }

    public void onEventMainThread(OaDepartmentEvent event) {
        if (event == null || getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        // Each of these results ends the group-creation request started in onCreateGroup, so each
        // one hides the progress overlay.
        switch (event.getStatus()) {
            case GET_OA_DPT_PERSON_NUM_LESS_THREE:
                binding.requestProgressLayout.setVisibility(View.GONE);
                ChatUiHelper.showMessageDialog(getActivity(), null, getString(R.string.group_create_number_min_point), getString(R.string.common_me_know));
                break;
            case GET_OA_DPT_PERSON_NUM_THAN_MAX:
                binding.requestProgressLayout.setVisibility(View.GONE);
                ChatUiHelper.showMessageDialog(getActivity(), null, getString(R.string.group_not_create_by_number_max), getString(R.string.common_me_know));
                break;
            case GET_OA_DPT_PERSON_FAIL:
                binding.requestProgressLayout.setVisibility(View.GONE);
                String fail = event.getDeptName();
                // On failure the event's dept name carries the message. The network-timeout text
                // is used when it is empty.
                fail = TextUtils.isEmpty(fail) ? getString(R.string.network_timeout) : fail;
                ToastUtils.makeText(getActivity(), fail, Toast.LENGTH_SHORT).show();
                break;
        }


    }

    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            // The lifecycle check comes before touching the adapter, so a success that arrives
            // after the screen is gone does nothing.
            case GROUP_AUTO_CREATE_SUCCESS:
                if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (adapter != null) {
                    adapter.loadOaData();
                }
                ToastUtils.makeText(getActivity(), getString(R.string.group_create_success), Toast.LENGTH_SHORT).show();
                binding.requestProgressLayout.setVisibility(View.GONE);
                break;

            case GROUP_AUTO_CREATE_FAIL:
                binding.requestProgressLayout.setVisibility(View.GONE);
                String fail = event.getMessage();
                fail = TextUtils.isEmpty(fail) ? getString(R.string.network_timeout) : fail;
                ToastUtils.makeText(getActivity(), fail, Toast.LENGTH_SHORT).show();
                break;

            case GROUP_INFO_UPDATED:
                // The reload happens only while GroupManager's loading flag is set, and the flag
                // is cleared. Later GROUP_INFO_UPDATED events do not reload again until something
                // sets the flag once more.
                if (GroupManager.getInstance().isLoading()) {
                    GroupManager.getInstance().setLoading(false);
                    Debugger.d("reqGetNormalGroupList", "reqGetNormalGroupList TO update contact");
                    if (adapter != null) {
                        adapter.loadOaData();
                    }
                }
                break;
        }
    }


    /**
     * 好友通知事件激活触发
     */
    public void onEventMainThread(FriendNotifyEvent event) {
        // FriendNotifyEvent is switched on directly. Every case reads the current unread count
        // from FriendMsgManager instead of taking it from the event.
        switch (event) {
            case CONFIRM_FRIEND_MSG_NOTIFY:
            case NEW_FRIEND_MSG_NOTIFY: {
                long newFriendCount = FriendMsgManager.getInstance().getUnreadCount();
                setNewFriendCount(newFriendCount);
                updateMainTabBadge();
            }
            break;
            case FRIEND_NOTIFY_CLEAR: {
                setNewFriendCount(FriendMsgManager.getInstance().getUnreadCount());
                updateMainTabBadge();
            }
            break;
        }
    }

    public void updateNewFriendEntry() {
        // The filter box is shown only once both friend and group info have been loaded.
        if (IMContactManager.getInstance().isFriendInfoReady() && GroupManager.getInstance().isGroupInfoReady()) {
            binding.filterEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新MainActivity Tab上的微标
     */
    private void updateMainTabBadge() {
        if (isAdded() && getActivity() instanceof MainActivity) {
            long count = FriendMsgManager.getInstance().getUnreadCount();
            MainActivity mainActivity = (MainActivity) getActivity();
            // The long count is narrowed to int for the badge.
            mainActivity.setUnreadContactCount((int) count);
        }
    }

    public void openAddFriend() {
        Intent intent = new Intent(getActivity(), AddFriendActivity.class);
        startActivity(intent);
    }
}
