package com.fenvilin.letalk.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.TtActivityMainBinding;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.fragment.ChatFragment;
import com.fenvilin.letalk.ui.fragment.contact.ContactFragment;
import com.fenvilin.letalk.ui.fragment.find.FindFragment;
import com.fenvilin.letalk.ui.fragment.setting.MyFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.NaviTabButton;

import de.greenrobot.event.EventBus;

/**
 * 主界面: 消息, 联系人, 发现, 我的 四个页签
 */
public class MainActivity extends BaseDataBindingActivity<TtActivityMainBinding> {

    private static final String[] FRAGMENT_TAGS = {"main_chat", "main_contact", "main_internal", "main_my"};

    /**
     * The toolbar of the main screen; the chat tab anchors its "+" menu to it.
     */
    public Toolbar toolbar;

    private NaviTabButton[] tabs;
    private String[] titles;
    private int currentIndex = -1;
    private int chatUnreadCount;
    private int messageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 退出登录 (settings, a changed password or phone): back to the login screen.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event == LoginEvent.LOGIN_OUT) {
            ChatUiHelper.goToLogin(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_main;
    }

    @Override
    protected void initViews() {
        toolbar = binding.mainToolbar.toolbar;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tabs = new NaviTabButton[]{binding.chatTab, binding.contactTab, binding.internalTab, binding.myTab};
        titles = new String[]{getString(R.string.main_chat_tab), getString(R.string.main_contact_tab),
                getString(R.string.main_find_tab), getString(R.string.main_my_tab)};
        int[] selected = {R.drawable.ic_tab_chat_selected, R.drawable.ic_tab_contact_selected,
                R.drawable.ic_tab_find_selected, R.drawable.ic_tab_my_selected};
        int[] unselected = {R.drawable.ic_tab_chat, R.drawable.ic_tab_contact,
                R.drawable.ic_tab_find, R.drawable.ic_tab_my};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setIndex(i);
            tabs[i].setTitle(titles[i]);
            tabs[i].setSelectedImage(ContextCompat.getDrawable(this, selected[i]));
            tabs[i].setUnselectedImage(ContextCompat.getDrawable(this, unselected[i]));
            tabs[i].setUnreadNotify(0);
        }
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        switchFragment(0, false);
        openStartLink();
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        showErrorDialog();
    }

    /**
     * A link carried from the launcher (deep link or banner) opens once the main screen is up.
     */
    private void openStartLink() {
        String link = LeTalkApplication.getLink();
        if (LeTalkApplication.getStartType() == 1 && !TextUtils.isEmpty(link)) {
            LeTalkApplication.setStartType(0);
            LeTalkApplication.setLink(null);
            new UrlJumpProtocol(link).jumpTo(this);
        }
    }

    /**
     * Shows the tab at index and hides the others. With force the tab's fragment is rebuilt even
     * when it is already shown.
     */
    public void switchFragment(int index, boolean force) {
        if (index < 0 || index >= tabs.length || (index == currentIndex && !force)) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.fl_container, createFragment(i), FRAGMENT_TAGS[i]);
                } else if (force && i == currentIndex) {
                    transaction.detach(fragment).attach(fragment);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabs[i].setSelectedButton(i == index);
        }
        transaction.commitAllowingStateLoss();
        currentIndex = index;
        invalidateOptionsMenu();
        binding.mainToolbar.toolbarTitle.setText(titles[index]);
        binding.mainToolbar.changeRoleLayout.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * The "+" of the chat tab (its popup: group chat, add friend, scan) and of the contact tab
     * (add friend).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (currentIndex == 0 || currentIndex == 1) {
            getMenuInflater().inflate(R.menu.menu_addfriend, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_friend) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[currentIndex]);
            if (fragment instanceof ChatFragment) {
                ((ChatFragment) fragment).togglePopupMenu();
            } else if (fragment instanceof ContactFragment) {
                ((ContactFragment) fragment).openAddFriend();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new ChatFragment();
            case 1:
                return new ContactFragment();
            case 2:
                return new FindFragment();
            default:
                return new MyFragment();
        }
    }

    /**
     * Double tap on the chat tab: the session list is built again.
     */
    public void refreshChatFragment() {
        if (currentIndex == 0) {
            switchFragment(0, true);
        } else {
            switchFragment(0, false);
        }
    }

    /**
     * Unread chat messages; the chat tab badge shows them together with the system messages.
     */
    public void setChatUnreadCount(int count) {
        chatUnreadCount = count;
        tabs[0].setUnreadNotify(chatUnreadCount + messageCount);
    }

    /**
     * Unread system messages (notices, to-dos), counted on the chat tab badge.
     */
    public void setMessageCount(int count) {
        messageCount = count;
        tabs[0].setUnreadNotify(chatUnreadCount + messageCount);
    }

    /**
     * Unhandled friend requests, on the contact tab badge.
     */
    public void setUnreadContactCount(int count) {
        tabs[1].setUnreadNotify(count);
    }
}
