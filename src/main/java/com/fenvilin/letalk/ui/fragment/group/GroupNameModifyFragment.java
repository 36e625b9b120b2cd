/*
 * Lets the user rename a group and send the new name through the IM service's group manager. The
 * fragment reuses a shared edit layout, hides its title, sets the content box size, and enables
 * the save menu item only while the trimmed text is not blank. Tapping save shows a progress
 * overlay, locks input and sends the request. The result arrives later as a sticky GroupEvent on
 * the main thread: success closes the host activity, while failure or timeout unlocks input again.
 * The menu and save handlers read the group and IM service from the host, so they need the host to
 * be a GroupInfoAboutActivity.
 */
package com.fenvilin.letalk.ui.fragment.group;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.ui.activity.group.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

public class GroupNameModifyFragment extends BaseFragment {


    /**
     * Set in onAttach only when the host is a GroupInfoAboutActivity; onCreateOptionsMenu and
     * onOptionsItemSelected reach the group and IM service through it.
     */
    private GroupInfoAboutActivity activity;
    private View rootView = null;

    private ContainsEmojiEditText nameEditText;
    private FrameLayout progressLayout;

    /**
     * Null until onCreateOptionsMenu runs, which is why the text listener and hideProgress check
     * it before use.
     */
    private MenuItem saveItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GroupInfoAboutActivity) {
            activity = (GroupInfoAboutActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_modify,container,false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initNameInput();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        if (isAdded()) {
            nameEditText = (ContainsEmojiEditText) rootView.findViewById(R.id.cet_remark);
            rootView.findViewById(R.id.tv_title).setVisibility(View.GONE);
            progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
            progressLayout.setVisibility(View.GONE);

            // The content box becomes full width, 40dp tall and 18dp below the item above it, with
            // both values converted to pixels for the device.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getActivity(), 40));
            lp.topMargin = DensityUtils.dp2px(getActivity(), 18);
            ((FrameLayout) rootView.findViewById(R.id.fl_content)).setLayoutParams(lp);
            // The save action is only enabled while the name is not blank
            nameEditText.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
                @Override
                public void onTextChanged(View view) {
                    if (isActivityAlive() && saveItem != null) {
                        String text = nameEditText.getText().toString();
                        // A name of only spaces, such as "   ", trims to empty, so it keeps save
                        // disabled just as an empty field does.
                        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                            saveItem.setEnabled(false);
                        } else {
                            saveItem.setEnabled(true);
                        }
                    }
                }
            });
        }
    }

    private void initNameInput() {
        if (isAdded()) {
            setTitle(getString(R.string.group_of_name));
            nameEditText.setHint(getString(R.string.group_of_name));
            // The isRegistered guard stops a second registration when the view is created again.
            // registerSticky also delivers any sticky GroupEvent that was already posted.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().registerSticky(this);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves the save item as the only entry from this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        saveItem = menu.findItem(R.id.menu_save);
        // The current name is filled in after saveItem is assigned, so the text-change listener
        // can already see the menu item.
        nameEditText.setText(activity.getGroup().getMainName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            showProgress();
            hideKeyboard(nameEditText);
            // Sends the untrimmed text. The call returns before the outcome is known, and
            // onEventMainThread later reports whether the rename worked.
            activity.getImService().getGroupManager().modifyGroupName(activity.getImService().getUserInfoManager().getLoginId(), activity.getGroup().getPeerId(), nameEditText.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgress() {
        if (isAdded()) {
            progressLayout.setVisibility(View.VISIBLE);
            nameEditText.setEnabled(false);
            // saveItem is not null-checked here because showProgress is only called from the save
            // item's own selection.
            saveItem.setEnabled(false);
        }
    }

    private void hideProgress() {
        if (isAdded()) {
            progressLayout.setVisibility(View.GONE);
            nameEditText.setEnabled(true);
            if (saveItem != null) {
                saveItem.setEnabled(true);
            }
        }
    }

    /**
     * EventBus calls this on the main thread. Any result other than the three name-change results
     * is ignored, and its sticky event stays in place.
     */
    public void onEventMainThread(GroupEvent event) {
        if (isAdded()) {
            switch (event.getResult()) {
                case GROUP_NAME_MODIFY_OK:
                    if (isAdded()) {
                        hideProgress();
                        ToastUtils.makeText(getActivity(), getString(R.string.modify_group_name_success), Toast.LENGTH_SHORT).show();
                        // Removing the sticky event stops a later sticky registration from
                        // replaying this success and finishing the screen again.
                        EventBus.getDefault().removeStickyEvent(event);
                        getActivity().finish();
                    }
                    break;
                case GROUP_NAME_MODIFY_FAIL:
                case GROUP_NAME_MODIFY_TIMEOUT:
                    ToastUtils.makeText(getActivity(), getString(R.string.modify_group_name_fail), Toast.LENGTH_SHORT).show();
                    hideProgress();
                    // Clearing the failure event stops it from showing the failure toast again
                    // when the fragment registers anew.
                    EventBus.getDefault().removeStickyEvent(event);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bringing up the keyboard each time the screen becomes visible lets the user start typing
        // right away.
        showKeyboard(nameEditText);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(nameEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering waits until destroy rather than view teardown, which matches the
        // isRegistered guard used when the view is created again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
