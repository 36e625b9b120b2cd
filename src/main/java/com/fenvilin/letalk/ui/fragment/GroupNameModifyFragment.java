/*
 * Edits the name of the group held by the host GroupInfoAboutActivity. The field is prefilled from
 * activity.getGroup() when the options menu is built, and the save item is enabled only while the
 * text is not blank. Saving disables the form, shows a progress overlay and requests the rename
 * with the login id, the group peer id and the untrimmed text. The reply comes back as a sticky
 * GroupEvent: success closes the host, while failure or timeout re-enables the form.
 */
package com.fenvilin.letalk.ui.fragment;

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
import com.fenvilin.letalk.ui.activity.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.ContainsEmojiEditText;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

 /**
 * 修改群名称
 */
public class GroupNameModifyFragment extends BaseFragment {

    private View rootView = null;
    private ContainsEmojiEditText nameEdit;
    private FrameLayout progressLayout;
    private MenuItem saveItem;

    /**
     * Set only when attached to a GroupInfoAboutActivity; the group, the IM service and the
     * prefill text are all read through it.
     */
    private GroupInfoAboutActivity activity ;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GroupInfoAboutActivity){
            activity = (GroupInfoAboutActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_standard_modify, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initViews runs first so that nameEdit exists before initTitleAndBus sets its hint.
        initTitleAndBus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        if (!isAdded()) {
            return;
        }
        nameEdit = (ContainsEmojiEditText) rootView.findViewById(R.id.cet_remark);

        rootView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
        progressLayout.setVisibility(View.GONE);

        // The content frame becomes a full-width row 40 dp high with an 18 dp top margin, both
        // converted to pixels for the device density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(),40f));
        layoutParams.topMargin = DensityUtils.dip2px(getActivity(),18f);
        ((FrameLayout) rootView.findViewById(R.id.fl_content)).setLayoutParams(layoutParams);

        nameEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                if (!canUpdateUi()) {
                    return;
                }
                // Before the menu is built, saveItem is null and text changes have nothing to
                // toggle.
                if (saveItem != null) {
                    String groupName = nameEdit.getText().toString();
                    // Blank input such as "   " disables save, while any visible character enables
                    // it.
                    if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupName.trim())) {
                        saveItem.setEnabled(false);
                    } else {
                        saveItem.setEnabled(true);
                    }
                }

            }
        });
    }

    private void initTitleAndBus() {
        if (!isAdded()) {
            return;
        }

        setTitle(getString(R.string.group_of_name));
        nameEdit.setHint(getString(R.string.group_of_name));

        // 注册消息事件通知
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Replaces earlier items with the single save item.
        menu.clear();
        inflater.inflate(R.menu.menu_save, menu);
        saveItem = menu.findItem(R.id.menu_save);
        // saveItem is assigned before the prefill, so the text listener can set its state if
        // setText triggers it.
        nameEdit.setText(activity.getGroup().getMainName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_save) {
            showSaving();
            hideKeyboard(nameEdit);
            // Sends the raw text: trimming is only used for the enable check, so surrounding
            // spaces are kept.
            activity.getIMService().getGroupManager().reqModifyGroupName(activity.getIMService().getLoginManager().getLoginId(),activity.getGroup().getPeerId(),nameEdit.getText().toString());
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showSaving() {
        if (!isAdded()) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        nameEdit.setEnabled(false);
        // Save is disabled too, so a second request cannot be sent while one is pending.
        saveItem.setEnabled(false);
    }

    private void hideSaving() {
        if (!isAdded()) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        nameEdit.setEnabled(true);
        saveItem.setEnabled(true);
    }

     public void onEventMainThread(GroupEvent event) {
         if (!isAdded()) {
             return;
         }
         switch (event.getEvent()) {
             case GROUP_NAME_MODIFY_OK:
                 if (!isAdded()) {
                     return;
                 }
                 hideSaving();
                 // 移除粘性事件
                 EventBus.getDefault().removeStickyEvent(event);
                 ToastUtils.makeText(getActivity(), getString(R.string.modify_group_name_success), Toast.LENGTH_SHORT).show();
                 getActivity().finish();
                 break;
             case GROUP_NAME_MODIFY_FAIL:
             case GROUP_NAME_MODIFY_TIMEOUT:
                 // Failure and timeout keep the page open so that the name can be edited and saved
                 // again.
                 ToastUtils.makeText(getActivity(), getString(R.string.modify_group_name_fail), Toast.LENGTH_SHORT).show();
                 hideSaving();
                 // 移除粘性事件
                 EventBus.getDefault().removeStickyEvent(event);
                 break;
             default:
                 break;
         }
     }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens each time the page resumes and closes again in onPause.
        showKeyboard(nameEdit);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(nameEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy means rename replies are still received while the page
        // is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
