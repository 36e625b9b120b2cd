/*
 * Edits the remark a user gives a peer, shown inside FriendInfoActivity, saving it either as a
 * contact remark or as a group-member remark. The fragment reads the user detail, peer id and
 * group id from the host activity and gets the IM service from a singleton manager. initView loads
 * the current remark and registers for sticky EventBus events. The complete menu item locks the
 * input and sends the update. A FriendEvent or GroupEvent then unlocks the input, shows a toast
 * and, on success, pops the fragment off the back stack.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.FriendRemarkBinding;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.FriendInfoActivity;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

public class FriendRemarkFragment extends BaseDataBindingFragment<FriendRemarkBinding> implements View.OnClickListener {
    private IMService imService;
    private MenuItem completeMenuItem;
    private FriendInfoActivity friendInfoActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FriendInfoActivity) {
            friendInfoActivity = (FriendInfoActivity) context;
        } else {
            getActivity().finish();
        }
        if (friendInfoActivity.getUserDetail() == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the service nothing can be loaded or saved, so the fragment backs out. initView
        // checks the service again and skips loading.
        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_standard_modify;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupTitle();
        // The host is already closing without the user detail or the IM service, so nothing is loaded.
        if (friendInfoActivity.getUserDetail() == null || imService == null) {
            return;
        }
        // registerSticky hands over the last sticky FriendEvent or GroupEvent at once, so a result
        // posted before registration still arrives. The guard matters because refreshRemark also
        // registers, and EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        refreshRemark();

    }


    @Override
    public void onClick(View v) {

    }

    private void setupTitle() {
        setTitle(getResources().getString(R.string.friend_remark_info));
    }

    /**
     * Success counts only when the event data is a Long equal to this detail's userId. For
     * example, data 1001L against userId 1001 unlocks the input and closes the fragment. A success
     * for another user is ignored and stays sticky. Failure and timeout are handled whatever user
     * they concern.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.type) {
            case REMARK_SUCCESS:
                if (isAdded()) {
                    if (event.data instanceof Long) {

                        if ((long) event.data == friendInfoActivity.getUserDetail().userId) {

                            unlockInput();
                            ToastUtils.makeText(getActivity(), getString(R.string.modify_finish), Toast.LENGTH_SHORT).show();
                            // Removing the sticky event stops it from being delivered again on the
                            // next registerSticky. Without this, reopening the screen would close
                            // it straight away.
                            EventBus.getDefault().removeStickyEvent(event);

                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }


                }
                break;
            case REMARK_FAILURE:
                if (isAdded()) {
                    unlockInput();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);

                }
                break;
            case REMARK_TIMEOUT:
                if (isAdded()) {
                    unlockInput();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
        }
    }

    /**
     * A group success needs a positive group id equal to the host's. It then copies the edited
     * text into the user detail's remark before closing, so the host holds the new value.
     */
    public void onEventMainThread(GroupEvent event) {

        switch (event.getEventType()) {
            case GROUP_MEMBER_REMARK_OK:
                if (event.getGroupId() > 0 && event.getGroupId() == friendInfoActivity.getGroupId()) {
                    unlockInput();
                    friendInfoActivity.getUserDetail().remark = binding.editContent.getText().toString();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_finish), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                break;
            case GROUP_MEMBER_REMARK_FAIL:
                if (isAdded()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    unlockInput();
                    EventBus.getDefault().removeStickyEvent(event);
                }

                break;
            case GROUP_MEMBER_REMARK_TIMEOUT:
                if (isAdded()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    unlockInput();
                    EventBus.getDefault().removeStickyEvent(event);

                }
                break;
        }
    }

    // In a group, prefer the contact's remark and fall back to the group member's remark
    private void refreshRemark() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // A positive group id means the peer is viewed from a group. Otherwise, the user detail's
        // remark is used if it is not empty, and the contact found by peer id is the fallback.
        if (friendInfoActivity.getGroupId() > 0) {
            // getContact can still return null, or a contact with an empty remark, after
            // containsKey succeeds. Both cases fall through to the group member's remark. If no
            // source has a remark, the text field is left as it is.
            if (imService.getContactManager().getContactMap().containsKey(friendInfoActivity.getPeerId())) {
                ContactEntity contactEntity = imService.getContactManager().getContact(friendInfoActivity.getPeerId());
                if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getRemark())) {
                    binding.editContent.setText(contactEntity.getRemark());
                } else {
                    GroupMember groupMember = imService.getGroupManager().getGroupMember(friendInfoActivity.getGroupId(), friendInfoActivity.getPeerId());
                    if (groupMember != null && !TextUtils.isEmpty(groupMember.getRemark())) {
                        binding.editContent.setText(groupMember.getRemark());
                    }

                }
            } else {
                GroupMember groupMember = imService.getGroupManager().getGroupMember(friendInfoActivity.getGroupId(), friendInfoActivity.getPeerId());
                if (groupMember != null && !TextUtils.isEmpty(groupMember.getRemark())) {
                    binding.editContent.setText(groupMember.getRemark());
                }
            }
        } else {
            if (TextUtils.isEmpty(friendInfoActivity.getUserDetail().remark)) {
                ContactEntity contactEntity = imService.getContactManager().findContact(friendInfoActivity.getPeerId());
                if (contactEntity != null) {
                    binding.editContent.setText(contactEntity.getRemark());
                }
            } else {
                binding.editContent.setText(friendInfoActivity.getUserDetail().remark);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps the host's menu items out, so only the complete item shows. The
        // item is cached for lockInput and unlockInput. It is null until the menu is built, which
        // is why those methods check for null.
        menu.clear();
        inflater.inflate(R.menu.menu_complete, menu);
        completeMenuItem = menu.findItem(R.id.menu_complete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            lockInput();
            hideKeyboard(binding.editContent);
            // The save is routed to a group-member remark only when in a group and the user's id
            // is not in the contact map. For example, group 12 with user 1001 not a contact calls
            // updateGroupRemark(loginId, 12, 1001, text); in every other case a contact remark is
            // updated. The input stays locked until a result event unlocks it.
            if (friendInfoActivity.getGroupId() > 0 && !imService.getContactManager().getContactMap().containsKey(friendInfoActivity.getUserDetail().userId)) {
                imService.getGroupManager().updateGroupRemark(imService.getLoginManager().getLoginId(), friendInfoActivity.getGroupId(), friendInfoActivity.getUserDetail().userId, binding.editContent.getText().toString());

            } else {
                imService.getContactManager().updateRemark(imService.getLoginManager().getLoginId(), friendInfoActivity.getUserDetail().userId, binding.editContent.getText().toString());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard so it does not stay open after the fragment leaves the screen.
        hideKeyboard(binding.editContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only on destroy lets results that arrive while the fragment is stopped
        // still reach the handlers, which mostly guard with isAdded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Blocks further edits and repeat submissions while a save is pending, and shows progress.
     */
    private void lockInput() {
        binding.editContent.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        if (completeMenuItem != null) {
            completeMenuItem.setEnabled(false);
        }
    }

    /**
     * Reverses lockInput. The result handlers call it so the user can edit and retry after a
     * failure or timeout.
     */
    private void unlockInput() {
        binding.progressBar.setVisibility(View.GONE);
        binding.editContent.setEnabled(true);
        if (completeMenuItem != null) {
            completeMenuItem.setEnabled(true);
        }
    }
}
