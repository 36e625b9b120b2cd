/*
 * Lets a group member edit the nickname shown for them inside one group, reading the group and the
 * IM service from the hosting GroupInfoAboutActivity. Once the view exists, initViews adapts the
 * shared modify layout and initData fills the field with the current user's member nick and
 * registers for sticky EventBus events. Pressing save locks the UI and asks the group manager to
 * change the nick. The result arrives later as a GroupEvent in onEventMainThread, which unlocks
 * the UI, removes the sticky event and, on success, closes the activity.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.ui.activity.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import com.fenvilin.letalk.imservice.event.GroupEvent;

import java.util.List;

/**
 * 本类表示群中成员修改自己的群厂名片
 * */
public class MeInGroupNameModifyFragment  extends BaseFragment {

    private View rootView = null;
    /**
     * Set only when the host is a GroupInfoAboutActivity; initData and the save action read the
     * group entity and IM service through it.
     */
    private GroupInfoAboutActivity activity;
    private ContainsEmojiEditText nickEditText;
    private FrameLayout progressLayout;
    /**
     * Captured in onCreateOptionsMenu, but it may still be null when a sticky event arrives, which
     * is why hideProgress checks it.
     */
    private MenuItem saveMenuItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GroupInfoAboutActivity) {
            activity = (GroupInfoAboutActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_modify, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        nickEditText = (ContainsEmojiEditText) rootView.findViewById(R.id.cet_remark);
        rootView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        progressLayout.setVisibility(View.GONE);
        // The content row is fixed at 40dp high with an 18dp top margin, converted to pixels for
        // the current screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 40));
        layoutParams.topMargin = DensityUtils.dip2px(getActivity(), 18f);
        rootView.findViewById(R.id.fl_content).setLayoutParams(layoutParams);
        TextView tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getString(R.string.group_modify_me_in_group_nick_tip));
    }

    private void initData() {
        setToolbarTitle(getString(R.string.group_of_my_name_in_group));
        nickEditText.setHint(getString(R.string.group_of_my_name_in_group));
        List<GroupMember> groupMembers = activity.getGroupEntity().getMemberList();
        // Compares the logged-in id with each member's user id and stops at the first match; if
        // the user is not listed, the field stays empty.
        for (GroupMember member : groupMembers) {
            if (activity.getImService().getLoginManager().getLoginId() == member.getUserId()) {
                nickEditText.setText(member.getNick());
                break;
            }
        }
        // Sticky registration also delivers a GroupEvent posted before this point. The
        // isRegistered check avoids registering twice when the view is rebuilt for the same
        // fragment instance, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing drops items added by the host or other fragments, so the toolbar shows only
        // save.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        if (item.getItemId() == R.id.menu_save) {
            showProgress();
            hideSoftInput(nickEditText);
            // The text is sent as typed, without trimming; the outcome does not come back from
            // this call but as a GroupEvent.
            activity.getImService().getGroupManager().changeMemberNick(
                    activity.getImService().getLoginManager().getLoginId(),
                    activity.getGroupEntity().getGroupId(),
                    nickEditText.getText().toString());
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        nickEditText.setEnabled(false);
        // No null check here: save can only be chosen after onCreateOptionsMenu has stored the
        // item.
        saveMenuItem.setEnabled(false);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        nickEditText.setEnabled(true);
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(true);
        }
    }

    /**
     * Runs on the main thread by EventBus's method-name convention. Each handled branch removes
     * the sticky event so a later registration does not replay it; when the fragment is not added,
     * nothing happens and the event stays sticky.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_CHANGE_NICK_OK:
                if (isAdded()) {
                    hideProgress();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_nick_success), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                    // Success closes the whole host activity rather than only this fragment.
                    getActivity().finish();
                }
                break;
            case GROUP_CHANGE_NICK_TIMEOUT:
            case GROUP_CHANGE_NICK_FAIL:
                if (isAdded()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_nick_fail), Toast.LENGTH_SHORT).show();
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showSoftInput(nickEditText);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput(nickEditText);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
