/*
 * Shows the user's group chats on two swipeable tabs, for groups they created and groups they
 * joined, and offers a search box that filters the groups the user belongs to by keyword. Focusing
 * the search box hides the toolbar and tabs and shows a result list. Each keystroke rebuilds the
 * joined-group list, fills in pinyin, and refills a shared result list that the list adapter
 * displays. Cancelling or clearing the text empties that list. The IM service must be available
 * before the tabs or the search adapter are built, so setupViewPager runs after the views are
 * bound.
 */
package com.fenvilin.letalk.ui.fragment.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.adapter.ClassRingVpAdapter;
import com.fenvilin.letalk.ui.adapter.GroupChatSearchAdapter;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.SearchEditText;
import com.fenvilin.letalk.ui.widget.VpTabLayout;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GroupChatListFragment extends BaseFragment implements GroupChatSearchAdapter.OnGroupClickListener {

    /**
     * groupLayout holds the tabs and searchListLayout holds the search results; the focus and text
     * handlers keep exactly one of them visible.
     */
    private LinearLayout groupLayout;
    private FrameLayout searchListLayout;
    private SearchEditText searchEdit;
    private TextView cancelText;
    private ListView listView;
    private LeTalkEmptyView emptyView;

    // tab layout
    private VpTabLayout tabLayout;
    private LeTalkViewPager viewPager;
    private ClassRingVpAdapter vpAdapter;

    /**
     * Fetched once in setupViewPager; when it is null the host activity is finished and the search
     * adapter is never created.
     */
    private IMService imService;
    private GroupChatSearchAdapter listAdapter;

    /**
     * Set to the full group list at setup, then replaced by the joined-only subset on every
     * non-empty search.
     */
    private LinkedList<GroupEntity> allGroups;// 原始数据
    /**
     * Created once and cleared in place, so the adapter keeps receiving the same list instance.
     */
    private LinkedList<GroupEntity> matchedGroups;// 搜索后的结果

    /**
     * Passed to the search adapter; nothing in this class changes it from 0.
     */
    private int groupType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupViewPager();
    }

    private void initViews(View view) {
        setTitle(getString(R.string.group_chat));
        groupLayout = view.findViewById(R.id.ll_group_chat);
        searchListLayout = view.findViewById(R.id.fl_search_list);
        emptyView = view.findViewById(R.id.empty_view);
        viewPager = view.findViewById(R.id.vPager);
        listView = view.findViewById(android.R.id.list);

        tabLayout = view.findViewById(R.id.vp_tab_layout);
        searchEdit = view.findViewById(R.id.filter_edit);
        cancelText = view.findViewById(R.id.tv_cancel);
        searchEdit.clearFocus();
        searchEdit.setEnabled(true);
        hideKeyboard(searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text changes that arrive while the host activity is finishing are ignored,
                // because the views may already be going away.
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                String content = charSequence.toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(content)) { // 文本内容为空，清空搜索结果
                    clearSearchResults();
                    return;
                }
                // Any non-empty query shows the result list, even when the focus handler did not
                // switch layouts because the toolbar was null.
                groupLayout.setVisibility(View.GONE);
                searchListLayout.setVisibility(View.VISIBLE);

                // Membership is recomputed on every keystroke, so groups joined or left since the
                // last search are reflected.
                allGroups = getJoinedGroups();
                if (allGroups != null) {
                    if (matchedGroups != null) {
                        matchedGroups.clear();
                    }
                    // Pinyin is filled in for every candidate group before matching starts.
                    preparePinyin();
                    for (GroupEntity group : allGroups) {
                        if (ChatUiHelper.matchGroupKeyword(content, group)) {
                            matchedGroups.add(group);
                        }
                    }
                }

                // When matchedGroups is null or empty, the empty view is shown instead of the
                // list.
                if (matchedGroups != null && matchedGroups.size() > 0) {
                    emptyView.hide();
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                    String strContent = content;
                    // Long queries are shortened for the message; for example, "abcdefghij" (10
                    // characters) becomes "abcdefgh...".
                    if (strContent.length() > 8) {
                        strContent = strContent.substring(0, 8) + "...";
                    }
                    emptyView.show(R.drawable.ic_empty_content, String.format(getString(R.string.empty_no_group), strContent));
                }
                // The adapter also gets the list when it is empty, so rows from the previous
                // search are removed.
                if (listAdapter != null) {
                    listAdapter.setGroups(matchedGroups);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only an Enter key event is consumed; other editor actions and null events return
                // false and keep their default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 不发送换行符
                    return true;
                }
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the toolbar is null, focus changes leave the layout as it is.
                    if (toolbar != null) {
                        toolbar.setVisibility(View.GONE);
                        cancelText.setVisibility(View.VISIBLE);

                        groupLayout.setVisibility(View.GONE);
                        searchListLayout.setVisibility(View.VISIBLE);

                        // Entering search mode starts from an empty result list rather than the
                        // last query's matches.
                        clearSearchResults();
                    }
                } else {
                    if (toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);

                        groupLayout.setVisibility(View.VISIBLE);
                        searchListLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs onTextChanged with empty input, and clearFocus runs the
                // focus handler, which restores the toolbar and tabs.
                hideKeyboard(searchEdit);
                searchEdit.setText("");
                searchEdit.clearFocus();

                clearSearchResults();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden as soon as the user starts dragging the result list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard(searchEdit);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void clearSearchResults() {
        // This does nothing before setupViewPager has created the list, for example when the IM
        // service was missing.
        if (matchedGroups != null) {
            matchedGroups.clear();

            if (listAdapter != null) {
                listAdapter.setGroups(matchedGroups);
            }
        }
    }

    private void setupViewPager() {
        imService = IMProxy.getInstance().getIMService();
        // Without the service there is no group data, so the screen closes and the tabs and
        // adapter stay unbuilt.
        if (imService == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        allGroups = imService.getGroupManager().getGroupList();
        matchedGroups = new LinkedList<>();
        SparseArray<Fragment> fragments = new SparseArray<>();
        SparseArray<String> strArray = new SparseArray<>();

        Fragment fragment;
        Bundle bundle;
        fragment = new ICreatedGroupListFragment();
        bundle = new Bundle();
        // The argument value matches the tab key, so the created tab is 0 and the joined tab is 1.
        bundle.putInt("group_type", 0);
        fragment.setArguments(bundle);
        fragments.put(0, fragment);
        strArray.put(0, getString(R.string.class_i_created_group_list));

        fragment = new IJoinedGroupListFragment();
        bundle = new Bundle();
        bundle.putInt("group_type", 1);
        fragment.setArguments(bundle);
        fragments.put(1, fragment);
        strArray.put(1, getString(R.string.class_i_joined_group_list));
        // strArray.get(i) works as an index here only because the keys are exactly 0..size-1.
        for (int i = 0; i < strArray.size(); i++) {
            tabLayout.addTab(strArray.get(i));
        }
        // An adapter kept from an earlier view is updated rather than recreated.
        if (vpAdapter == null) {
            vpAdapter = new ClassRingVpAdapter(getChildFragmentManager(), fragments, strArray);
        } else {
            vpAdapter.update(fragments, strArray);
        }
        viewPager.setAdapter(vpAdapter);
        // A limit of 3 is more than the two tabs need, so both pages stay alive while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        // Swipes on the pager move the tab indicator through the support library listener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout.getTabLayout()));
        tabLayout.setupWithViewPager(viewPager);

        initListAdapter();
    }

    /**
     * 筛选掉屏蔽群(即未加入的群)
     */
    private LinkedList<GroupEntity> getJoinedGroups() {
        if (imService != null) {
            LinkedList<GroupEntity> groupEntities = imService.getGroupManager().getGroupList();
            LinkedList<GroupEntity> result = new LinkedList<>();
            long userID = imService.getUserInfoManager().getLoginId();
            if (groupEntities != null) {
                for (GroupEntity entity : groupEntities) {
                    // Groups with status 1 are dropped outright. Any other group is kept only if
                    // the login id appears among its member peer ids. For example, with members
                    // [5, 9] and login id 9 the group is kept, and a null member list drops it.
                    if (entity.getGroupStatus() != 1) {
                        boolean isValid = false;
                        List<GroupMemberEntity> members;
                        if ((members = entity.getMemberList()) != null) {
                            Iterator<GroupMemberEntity> iterator = members.iterator();
                            while (iterator.hasNext()) {
                                if (userID == iterator.next().getPeerId()) {
                                    isValid = true;
                                    break;
                                }
                            }
                        }
                        if (isValid) {
                            result.add(entity);
                        }
                    }
                }
                // The result is an empty list when no group qualifies, and null only when the
                // service or the group list is missing.
                return result;
            }
        }
        return null;
    }

    /**
     * 准备所有群组的拼音
     */
    private void preparePinyin() {
        // PinyinHelper fills each group's pinyin element from its main name; a null or empty list
        // is skipped.
        if (allGroups != null && allGroups.size() > 0) {
            for (int j = 0; j < allGroups.size(); j++) {
                GroupEntity group = allGroups.get(j);
                PinyinHelper.setPinyin(group.getMainName(), group.getPinyinElement());
            }
        }
    }

    private void initListAdapter() {
        // This fragment is the adapter's click callback, and the adapter itself handles the list's
        // item clicks.
        listAdapter = new GroupChatSearchAdapter(getActivity(), groupType, this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupSelected(GroupEntity group) {

    }

    @Override
    public void onGroupChosen(GroupEntity group) {

    }
}
