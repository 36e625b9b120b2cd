/*
 * A screen for editing the remark shown for one person, hosted by FriendInfoActivity, which
 * supplies the user detail, peer id and group id. When the view is created it fills the edit box
 * with the current remark, taken from the friend cache, the group member record or the activity's
 * user detail. The complete menu item disables the form and sends either a group-member remark
 * change or a friend remark change through the IM service. Results come back as sticky EventBus
 * events on the main thread. On success they re-enable the form, show a toast, drop the sticky
 * event and pop this fragment off the back stack.
 */
package com.fenvilin.letalk.ui.fragment.contact;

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
import com.fenvilin.letalk.binding.FragmentStandardModifyBinding;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.libs.kpswitch.util.KeyboardUtil;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

public class FriendRemarkFragment extends BaseDataBindingFragment<FragmentStandardModifyBinding> implements View.OnClickListener {

    /**
     * Null until onCreateOptionsMenu runs, which is why showProgress and hideProgress check it
     * before use.
     */
    private MenuItem completeMenuItem;
    /**
     * Set in onAttach; every later read of the user detail, peer id and group id goes through it.
     */
    private FriendInfoActivity friendInfoActivity;
    /**
     * Fetched once in onCreate and may be null, in which case onViewCreated skips loading the
     * remark.
     */
    private IMService imService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be FriendInfoActivity; any other host activity is finished.
        if (context instanceof FriendInfoActivity){
            friendInfoActivity = (FriendInfoActivity) context;
        }else {
            getActivity().finish();
        }
        // Without a user detail there is nothing to edit, so the host is closed.
        if (friendInfoActivity.getUserDetail() == null){
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imService = IMProxy.getInstance().getIMService();
        // With no IM service, neither the load nor the save can run, so the fragment backs out.
        if (imService == null) {
            getActivity().onBackPressed();
        }
        // Sticky registration delivers the last posted FriendEvent or GroupEvent straight away, so
        // each handler removes the sticky event it consumes. The isRegistered guard avoids
        // registering the same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_standard_modify;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (imService != null && friendInfoActivity.getUserDetail() != null) {
            loadRemark();
        }
    }

    @Override
    protected void onLoadSuccess(Bundle savedInstanceState) {
        super.onLoadSuccess(savedInstanceState);
    }

    /**
     * A success is accepted only when event.data is a Long equal to the displayed user's id, so a
     * sticky success for another user is ignored. Failure and timeout are accepted for any user
     * and only restore the form.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.action) {
            case REMARK_SUCCESS:
                if (isAdded() && (event.data instanceof Long && ((Long)event.data) == friendInfoActivity.getUserDetail().userId)){
                    hideProgress();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_finish), Toast.LENGTH_SHORT).show();
                    // Removing the sticky event stops it from being delivered again on the next
                    // sticky registration.
                    EventBus.getDefault().removeStickyEvent(event);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case REMARK_FAILURE:
                if (isAdded()){
                    hideProgress();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
            case REMARK_TIMEOUT:
                if (isAdded()){
                    hideProgress();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
        }
    }

    /**
     * A group success is accepted only for a positive group id that equals the activity's group.
     * It then copies the edited text into the activity's user detail so the info screen shows the
     * new remark after the pop.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getResult()) {
            case GROUP_MEMBER_REMARK_OK:
                if (isAdded() && getView() != null && event.getGroupId() > 0 && event.getGroupId() == friendInfoActivity.getGroupId()){
                    hideProgress();
                    friendInfoActivity.getUserDetail().remark = binding.remarkEdit.getText().toString();
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_finish), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case GROUP_MEMBER_REMARK_FAIL:
                if (isAdded()){
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
            case GROUP_MEMBER_REMARK_TIMEOUT:
                if (isAdded()){
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_fail), Toast.LENGTH_SHORT).show();
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(event);
                }
                break;
        }

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Chooses the starting text. In a group, a friend's own remark wins if it is non-empty;
     * otherwise the group member remark is used, and non-friends get only the member remark. In a
     * one-to-one chat, the user detail remark wins, otherwise the cached or database contact
     * remark is used.
     */
    private void loadRemark(){
        setTitle(getResources().getString(R.string.friend_remark_info));
        String remark = null;
        if (friendInfoActivity.getGroupId() > 0){//群，获取群成员的备注，备注有两种：1.加好友时的备注 2.群成员的群备注
            if (imService.getFriendManager().getUserMap().containsKey(friendInfoActivity.getPeerId())){//先判断有没有和他是好友
                ContactEntity contact = imService.getFriendManager().getCachedUser(friendInfoActivity.getPeerId());
                if (contact != null && !TextUtils.isEmpty(contact.getRemark())){
                    binding.remarkEdit.setText(contact.getRemark());
                    remark = contact.getRemark();
                }else {
                    GroupMemberEntity member = imService.getGroupManager().getGroupMember(friendInfoActivity.getGroupId(), friendInfoActivity.getPeerId());
                    if (member != null && !TextUtils.isEmpty(member.getRemark())){
                        binding.remarkEdit.setText(member.getRemark());
                        remark = member.getRemark();
                    }
                }
            }else {//只是群成员
                GroupMemberEntity member = imService.getGroupManager().getGroupMember(friendInfoActivity.getGroupId(), friendInfoActivity.getPeerId());
                if (member != null && !TextUtils.isEmpty(member.getRemark())){
                    binding.remarkEdit.setText(member.getRemark());
                    remark = member.getRemark();
                }
            }
        }else {//两人聊天，备注也有两种
            if (TextUtils.isEmpty(friendInfoActivity.getUserDetail().remark)){
                ContactEntity contact = imService.getFriendManager().getCachedOrDbUser(friendInfoActivity.getPeerId());
                if (contact != null){
                    binding.remarkEdit.setText(contact.getRemark());
                    remark = contact.getRemark();
                }
            }else {
                binding.remarkEdit.setText(friendInfoActivity.getUserDetail().remark);
                remark = friendInfoActivity.getUserDetail().remark;
            }
        }
        // Puts the cursor after the text, for example at index 3 for the remark "Bob".
        if (!TextUtils.isEmpty(remark)){
            binding.remarkEdit.setSelection(remark.length());
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves the complete button as the only item in this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_complete, menu);
        completeMenuItem = menu.findItem(R.id.menu_complete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.menu_complete) {
            showProgress();
            hideKeyboard(binding.remarkEdit);
            // The request is chosen by the relation: inside a group with someone not in the friend
            // map, only the group card remark can change. Every other case sets the friend remark.
            if (friendInfoActivity.getGroupId() > 0 && !imService.getFriendManager().getUserMap().containsKey(friendInfoActivity.getUserDetail().userId)){//群聊，并且没有和别人建立好友关系，单纯的修改群名片
                // Its result arrives as a GroupEvent, handled above.
                imService.getGroupManager().modifyMemberRemark(imService.getUserInfoManager().getLoginId(), friendInfoActivity.getGroupId(), friendInfoActivity.getUserDetail().userId, binding.remarkEdit.getText().toString());
            }else {//两人之间的修改备注或者群聊修改好友备注
                // Its result arrives as a FriendEvent, handled above.
                imService.getFriendManager().setRemark(imService.getUserInfoManager().getLoginId(), friendInfoActivity.getUserDetail().userId, binding.remarkEdit.getText().toString());
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus and the keyboard are applied in onStart so they come back each time the fragment
        // becomes visible again.
        binding.remarkEdit.setFocusable(true);
        binding.remarkEdit.setFocusableInTouchMode(true);
        binding.remarkEdit.requestFocus();
        KeyboardUtil.showKeyboard(binding.remarkEdit);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard so it does not stay open over the next screen.
        hideKeyboard(binding.remarkEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the sticky registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Locks the edit box and the complete button while a request is pending, so the same change
     * cannot be sent twice. hideProgress undoes this when a result event arrives.
     */
    private void showProgress() {
        binding.remarkEdit.setEnabled(false);
        binding.progressLayout.setVisibility(View.VISIBLE);
        if (completeMenuItem != null) {
            completeMenuItem.setEnabled(false);
        }
    }

    private void hideProgress() {
        binding.progressLayout.setVisibility(View.GONE);
        binding.remarkEdit.setEnabled(true);
        if (completeMenuItem != null) {
            completeMenuItem.setEnabled(true);
        }
    }
}
