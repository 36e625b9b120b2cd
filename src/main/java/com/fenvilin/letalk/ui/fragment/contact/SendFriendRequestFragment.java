/*
 * Composes and sends a friend-verification request to the user whose id comes from the USER_ID
 * intent extra or from saved state. The message box is prefilled with "我是" plus the current user's
 * name, taken from IMContactManager's entry for the logged-in peer id or, failing that, from
 * LoginPrefs. A blank message is replaced by the same kind of text built with R.string.i_am before
 * it goes to IMContactManager.addFriend. The result comes back as a sticky FriendEvent on the main
 * thread: success shows a toast and closes the activity, failure shows a toast and hides the
 * progress overlay.
 */
package com.fenvilin.letalk.ui.fragment.contact;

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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

public class SendFriendRequestFragment extends BaseFragment {

    private ClearEditText messageEdit;
    private MenuItem sendItem;
    private FrameLayout progressBar;

    /**
     * -1 means no target user; with that value the send menu item is disabled.
     */
    private long userId = -1;
    private ContactEntity user;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if(intent != null && intent.hasExtra("USER_ID")){
            userId = intent.getLongExtra("USER_ID", -1);
        }

        // Saved state is read after the intent extra, so the saved id wins when the fragment is
        // recreated.
        if(savedInstanceState != null && savedInstanceState.containsKey("USER_ID")){
            userId = savedInstanceState.getLong("USER_ID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_friend_request, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    private void initData(){
        // This is the logged-in user's own contact entry, used only to build the greeting, not the
        // request target.
        user = IMContactManager.getInstance().getUser(IMLoginManager.getInstance().getPeerId());

        // Registering as sticky delivers any FriendEvent still held as sticky at once, which is
        // why the event handler removes each event after acting on it.
        EventBus.getDefault().registerSticky(this);

        hideProgress();
        fillDefaultMessage();
    }

    private void initViews(View view){
        setTitle(getString(R.string.friend_verification));
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);
        messageEdit = (ClearEditText) view.findViewById(R.id.cet_msg);
        // The overlay shown here is hidden again in initData, right after onViewCreated calls
        // initViews.
        showProgress();
    }


    private void fillDefaultMessage(){
        ContactUser contactUser = LoginPrefs.getInstance().getLoginInfo().getUserInfo();
        // With no user info nothing is prefilled; with no contact entry and an empty name the
        // field is also left as it is.
        if(contactUser != null) {
            if (user == null) {
                if(!TextUtils.isEmpty(contactUser.getName())){
                    messageEdit.setText("我是" + contactUser.getName());
                }
            } else {
                messageEdit.setText("我是" + UserNameUtils.getDisplayName(user));
            }
            // Moves the caret to the end of the prefilled text.
            messageEdit.setSelection(messageEdit.getText().length());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu first drops any items inflated before this one, so only the send item
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_send, menu);
        sendItem = menu.findItem(R.id.menu_send);
        if(userId == -1){
            sendItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result;
        if(item.getItemId() == R.id.menu_send){
            String msg  = messageEdit.getText().toString();
            // Whitespace-only text also counts as blank; if neither source has a name, the blank
            // text is sent as typed.
            if(TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())) {
                if (user == null) {
                    ContactUser contactUser = LoginPrefs.getInstance().getLoginInfo().getUserInfo();
                    if(contactUser != null && !TextUtils.isEmpty(contactUser.getName())){
                        msg = getString(R.string.i_am) + contactUser.getName();
                    }
                } else {
                    msg = getString(R.string.i_am) + UserNameUtils.getDisplayName(user);
                }
            }
            hideKeyboard(messageEdit);

            showProgress();
            // The overlay stays visible until a FriendEvent reports the outcome.
            IMContactManager.getInstance().addFriend(userId, msg);
            result = true;
        }else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("USER_ID", userId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration only happens in initData, so the fragment may not be registered at this
        // point.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(FriendEvent event) {
        if(event != null){
            switch (event.action) {
                case ADD_NEW_FRIEND_SUCCESS:
                    ToastUtils.makeText(getActivity(), getString(R.string.friend_verification_send_success), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    // The sticky event is removed so that a later sticky registration does not
                    // receive it again.
                    EventBus.getDefault().removeStickyEvent(event);
                    break;
                case ADD_NEW_FRIEND_FAILURE:
                    ToastUtils.makeText(getActivity(), getString(R.string.friend_verification_send_fail), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().removeStickyEvent(event);
                    hideProgress();
                    break;
                default:
                    break;
            }
        }
    }
}
