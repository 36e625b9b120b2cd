/*
 * Hosts a two-tab attendance screen: a sign-in tab backed by OaSignFragment and a statistics tab
 * that shows either OaOfficeFragment or OaFieldFragment, chosen by statType and toggled from a
 * toolbar menu action. A SecondTimer tick checks GPS and location permission whenever the elapsed
 * whole seconds are a multiple of five, then asks GaoDeMapHelper for a fix. Results come back
 * through signStatusListener and go to the sign fragment no earlier than one second after startup.
 * Fragments call back into the activity to open a comment input bar; drafts are kept per commentId
 * in SparseStringCache, and a global layout listener closes the bar when the soft keyboard goes
 * down.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.imservice.event.CommentEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.chat.OaSignRepository;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.helper.GaoDeMapHelper;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.SecondTimer;
import com.fenvilin.letalk.ui.fragment.oa.OaFieldFragment;
import com.fenvilin.letalk.ui.fragment.oa.OaOfficeFragment;
import com.fenvilin.letalk.ui.fragment.oa.OaSignFragment;
import com.fenvilin.letalk.ui.widget.CustomEditView;
import com.fenvilin.letalk.ui.widget.NaviTabButton;
import com.fenvilin.letalk.utils.SparseStringCache;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.kpswitch.util.KeyboardUtil;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fragments are found by the tags "OaSign", "OaOffice" and "OaField" before any new instance is
 * made, so an instance the FragmentManager already holds is reused rather than duplicated.
 */
public class FieldSignInMainActivity extends BaseActivity {

    /**
     * Key for the draft in SparseStringCache; set only by updateCommentVisibility when the bar is
     * shown, and read by the text watcher and clearCommentDraft.
     */
    private long commentId;
    private RelativeLayout statHeadLayout;
    private FrameLayout remindLayout;
    private RelativeLayout contentLayout;
    private FrameLayout commentLayout;
    private TextView sendButton;
    private CustomEditView commentEdit;
    private ViewTreeObserver layoutObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    //默认键盘高度
    private int keyboardHeight = 0;
    /**
     * Keyboard-area height recorded on the first change away from 0; used as the closed-keyboard
     * reference in onGlobalLayout.
     */
    private int baseKeyboardHeight;

    //保存fragment切换时间key：type，value：切换时间
    private Map<Integer, Long> fragmentSwitchTimes = new ConcurrentHashMap<>();
    private TextView toolbarTitle;
    private NaviTabButton signTabButton;
    private NaviTabButton statTabButton;
    private Fragment signFragment;
    private Fragment officeFragment;
    private Fragment fieldFragment;
    private MenuItem menuSwitch;
    private TextView submitText;

    //统计类型 1：办公，2：外勤
    private int statType;
    private TextView myTabText;
    private TextView teamTabText;
    // 启动时间
    private long startTime;
    /**
     * Created lazily in startTimeTask; stopTimeTask and restartTimeTask do nothing while it is
     * null.
     */
    private SecondTimer timeTaskManager;
    /**
     * Starts at -1 so the first switchFragment call, for index 0 from initTabs, never matches the
     * current index and always builds the screen.
     */
    private int currentIndex = -1;
    /**
     * True when a fragment has reported, through setStatTabMode(1), that the statistics header
     * should show instead of the plain toolbar title.
     */
    private boolean statTabSelected = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_sign_in_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initTabs calls switchFragment, which uses views found in initViews, and
        // initData starts the timer whose location results go to the sign fragment created by
        // initTabs.
        setupToolbar();
        initViews();
        initTabs();
        initData();
        initKeyboardListener();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        statHeadLayout = (RelativeLayout) findViewById(R.id.oa_head_stat_layout);
        commentLayout = (FrameLayout) findViewById(R.id.ll_comment_layout);
        commentEdit = (CustomEditView) findViewById(R.id.edit_comment);
        // Pressing back while the input has focus closes the comment bar and hides the keyboard
        // instead of leaving the screen.
        commentEdit.setBackListener(new CustomEditView.OnBackListener() {
            @Override
            public void onBack() {
                updateCommentVisibility(View.GONE, null, 0);
            }
        });
        sendButton = (TextView) findViewById(R.id.send_comment_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debugger.d("FieldSignInMainActivity", "send comment start");
                //发送评论事件
                Editable editable = commentEdit.getText();
                if (editable != null) {
                    Debugger.d("FieldSignInMainActivity", "send comment:" + editable.toString());
                    // The untrimmed text is posted, though the button is only enabled when the
                    // trimmed text is non-empty; the bar is then closed, and the draft stays in
                    // the cache.
                    EventBus.getDefault().post(new CommentEvent(CommentEvent.Status.SEND_COMMENT, editable.toString()));
                    updateCommentVisibility(View.GONE, null, 0);
                }
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input counts as empty: the button is disabled and the draft for
                // commentId is dropped, so "  " never gets stored.
                if (TextUtils.isEmpty(charSequence)) {
                    //输入为空则评论按钮不可用
                    sendButton.setEnabled(false);
                    clearCommentDraft();
                } else {
                    String text = commentEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        sendButton.setEnabled(true);
                        // Every non-empty edit overwrites the cached draft under the current
                        // commentId, so reopening the bar for the same id restores it.
                        SparseStringCache.getInstance().saveString(commentId, text);
                    } else {
                        //输入为空则评论按钮不可用
                        sendButton.setEnabled(false);
                        clearCommentDraft();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        setCommentLayoutTouchListener();

        remindLayout = (FrameLayout) findViewById(R.id.fr_un_remind_layout);
        myTabText = (TextView) findViewById(R.id.oa_my_btn);
        teamTabText = (TextView) findViewById(R.id.oa_team_btn);
        teamTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the team page and page 1 is "my" page in both statistics fragments; a
                // tap does nothing while statType is neither 1 nor 2 or the matching fragment is
                // null.
                if (statType == 1 && officeFragment !=
                        null) {
                    ((OaOfficeFragment) officeFragment).setCurrentPage(0);
                } else if (statType == 2 && fieldFragment !=
                        null) {
                    ((OaFieldFragment) fieldFragment).setPage(0);
                }
            }
        });
        myTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statType == 1 && officeFragment != null) {
                    ((OaOfficeFragment) officeFragment).setCurrentPage(1);
                } else if (statType == 2 && fieldFragment != null) {
                    ((OaFieldFragment) fieldFragment).setPage(1);
                }
            }
        });
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindLayout.setVisibility(View.GONE);
                // SystemConfig is initialised before each access; the key joins the enum name and
                // the logged-in peer id, so the dismissal is stored per user.
                SystemConfig.getInstance().init(getApplicationContext());
                // Storing 1 is the value updateRemindVisibility reads back as dismissed; any other
                // value keeps the banner visible there.
                SystemConfig.getInstance().setRawInt(SystemConfig.SystemConfigKey.OA_SIGN_REMIND.name() + IMLoginManager.getInstance().getPeerId(), 1);
            }
        });
        // All three start hidden; updateRemindVisibility shows the banner, updateCommentVisibility
        // shows the comment bar, and the text watcher enables the button.
        remindLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        sendButton.setEnabled(false);
    }

    /**
     * 设置评论区监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setCommentLayoutTouchListener() {
        if (commentLayout != null) {
            commentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the bar's background closes it and consumes the event, so the
                    // touch does not reach the views behind it.
                    updateCommentVisibility(View.GONE, null, 0);
                    return true;
                }
            });
        }
    }


    /**
     * 更新评论布局可见性
     */
    public void updateCommentVisibility(int visibility, String replyName, long commentId) {
        Debugger.d("FieldSignInMainActivity", "updateEditTextBodyVisible visibility:" +
                visibility + ";replyName:" + replyName + ";commentId:" + commentId);
        commentLayout.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            // The id is kept only when showing; hiding leaves the previous id in place, so
            // clearCommentDraft still acts on the last opened comment.
            this.commentId = commentId;
            commentEdit.requestFocus();
            // A zero id means no draft lookup, so whatever text the field already holds stays in
            // it.
            if (this.commentId != 0)  {
                String draft = SparseStringCache.getInstance().getString(this.commentId);
                commentEdit.setText(draft);
            }
            String msg;
            if (TextUtils.isEmpty(replyName)) {
                msg = getString(R.string.oa_job_str);
            } else {
                msg = String.format(getString(R.string.oa_comment_reply_who), replyName);
            }
            commentEdit.setHint(msg);
            // Focus is requested first so the keyboard opens on the comment field; other
            // visibility values besides VISIBLE and GONE only change the layout.
            KeyboardUtil.showKeyboard(commentEdit);
        } else if (View.GONE == visibility) {
            //隐藏键盘
            KeyboardUtil.hideKeyboard(commentEdit);
        }
    }

    /**
     * 初始化键盘监听器
     */
    private void initKeyboardListener() {
        layoutObserver = contentLayout.getViewTreeObserver();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentLayout.getWindowVisibleDisplayFrame(r);
                // From API 23 the status bar height is dropped from the sum, so the visible frame
                // bottom is compared with the full root height.
                int statusBarH = StringUtils.getStatusBarHeight(FieldSignInMainActivity.this);
                int screenH = contentLayout.getRootView().getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBarH = 0;
                }
                // Example: root height 1920 and visible bottom 1794 give 126, the height covered
                // with the keyboard closed; a bottom of 974 gives 946 while it is open.
                int keyboardH = screenH - (r.bottom - statusBarH);
                Debugger.d("FieldSignInMainActivity", "screenH＝ " + screenH
                        + " &keyboardH = " + keyboardH + " &r.bottom=" + r.bottom + " &statusBarH=" + statusBarH);
                // Acts only when the covered height changes, so repeated layout passes with the
                // same height do nothing.
                if (keyboardH != keyboardHeight) {
                    //键盘初始为0，此时键盘收起，保存此值作为基准高度
                    if (keyboardHeight == 0) {
                        // Trace: first change 0 to 126 stores 126 as the base; opening gives 946
                        // with no action; closing back to 126 passes 126 < 150 and 126 >= 126, so
                        // the comment bar is hidden.
                        baseKeyboardHeight = keyboardH;
                    }
                    keyboardHeight = keyboardH;
                    if (keyboardH < 150 && baseKeyboardHeight >= keyboardH) {
                        //说明此时键盘收起
                        updateCommentVisibility(View.GONE, null, 0);
                    }
                }
            }
        };
        layoutObserver.addOnGlobalLayoutListener(layoutListener);
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 清除评论草稿
     */
    public void clearCommentDraft() {
        // Id 0 stands for no comment, so no cache entry is removed for it.
        if (commentId != 0) {
            SparseStringCache.getInstance().removeString(this.commentId);
        }
    }

    public void updateRemindVisibility() {
        if (remindLayout != null) {
            SystemConfig.getInstance().init(getApplicationContext());
            // Reads the same per-user key written by the banner's click handler; a stored 1 keeps
            // the banner hidden.
            boolean isUnRemind = SystemConfig.getInstance().getRawInt(SystemConfig.SystemConfigKey.OA_SIGN_REMIND.name() + IMLoginManager.getInstance().getPeerId()) == 1;
            if (isUnRemind) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换统计场景
     */
    private void switchStatistics() {
        // Flips between office (1) and field (2); the menu label is set to name the type not being
        // shown, so it always offers the other view. With any other statType nothing flips and no
        // statistics fragment is shown.
        if (statType == 1) {
            statType = 2;
            submitText.setText(R.string.oa_office_statistics);
        } else if (statType == 2) {
            statType = 1;
            submitText.setText(R.string.oa_field_statistics);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        statTabButton.setSelectedButton(true);
        // 先隐藏OA打卡界面
        Fragment oaSignFragment = getSupportFragmentManager().findFragmentByTag("OaSign");
        if (oaSignFragment != null) {
            transaction.hide(oaSignFragment);
        }
        if (statType == 1) {
            //办公
            if (fieldFragment != null && !fieldFragment.isHidden()) {
                transaction.hide(fieldFragment);
            }
            // Reuses the tagged fragment and refreshes it, or adds a new one that loads on its
            // own, then always opens on the team page (0).
            officeFragment = getSupportFragmentManager().findFragmentByTag("OaOffice");
            if (officeFragment == null) {
                officeFragment = new OaOfficeFragment();
                transaction.add(R.id.fragment_container, officeFragment, "OaOffice");
                updateTabStyles(false, true);
            } else {
                ((OaOfficeFragment) officeFragment).refreshData();
            }
            //默认显示团队页
            ((OaOfficeFragment) officeFragment).setCurrentPage(0);
            updateTabStyles(false, true);
            transaction.show(officeFragment);
        } else if (statType == 2) {
            //外勤
            if (officeFragment != null && !officeFragment.isHidden()) {
                transaction.hide(officeFragment);
            }
            fieldFragment = getSupportFragmentManager().findFragmentByTag("OaField");
            if (fieldFragment == null) {
                fieldFragment = new OaFieldFragment();
                transaction.add(R.id.fragment_container, fieldFragment, "OaField");
                updateTabStyles(false, true);
            } else {
                ((OaFieldFragment) fieldFragment).reloadAllLists();
            }
            //默认显示团队页
            ((OaFieldFragment) fieldFragment).setPage(0);
            updateTabStyles(false, true);
            transaction.show(fieldFragment);
        }
        // Same header rule as switchFragment case 1: the statistics header and the switch action
        // show only when statTabSelected, otherwise the plain statistics title is shown.
        if (statTabSelected) {
            if (menuSwitch != null) {
                menuSwitch.setVisible(true);
            }
            statHeadLayout.setVisibility(View.VISIBLE);
            toolbarTitle.setVisibility(View.GONE);
        } else {
            if (menuSwitch != null) {
                menuSwitch.setVisible(false);
            }
            toolbarTitle.setVisibility(View.VISIBLE);
            statHeadLayout.setVisibility(View.GONE);
            toolbarTitle.setText(getString(R.string.field_stat_tab));
        }
        // commitAllowingStateLoss avoids the exception if the state has already been saved, at the
        // cost of the change being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /***
     * 更新我的和团队的样式
     * @param mySelect 我的是否选中
     * @param teamSelect 团队是否选中
     */
    public void updateTabStyles(boolean mySelect, boolean teamSelect) {
        if (myTabText != null && teamTabText != null) {
            myTabText.setSelected(mySelect);
            if (mySelect) {
                myTabText.setTextSize(18.0F);
            } else {
                myTabText.setTextSize(15.0F);
            }
            teamTabText.setSelected(teamSelect);
            if (teamSelect) {
                teamTabText.setTextSize(18.0F);
            } else {
                teamTabText.setTextSize(15.0F);
            }
        }
    }

    /**
     * 初始化tab
     */
    private void initTabs() {
        signTabButton = (NaviTabButton) findViewById(R.id.tab_button_sign);
        statTabButton = (NaviTabButton) findViewById(R.id.tab_button_statistics);
        // 初始化签到tab
        signTabButton.setTitle(getString(R.string.field_sign_tab));
        signTabButton.setIndex(0);
        signTabButton.setSelectedImage(getResources().getDrawable(R.drawable.ic_tab_sign_press));
        signTabButton.setUnselectedImage(getResources().getDrawable(R.drawable.ic_tab_sign_normal));

        // 初始化统计tab
        statTabButton.setTitle(getString(R.string.field_stat_tab));
        statTabButton.setIndex(1);
        statTabButton.setSelectedImage(getResources().getDrawable(R.drawable.ic_tab_stat_press));
        statTabButton.setUnselectedImage(getResources().getDrawable(R.drawable.ic_tab_stat_normal));
        // Builds the sign tab at start without force; currentIndex -1 guarantees it runs.
        switchFragment(0, false);
    }

    /**
     * 设置统计tab是否选中
     *
     * @param index 1 为选中
     */
    public void setStatTabMode(int index) {
        // Only index 1 counts as selected; the toolbar is updated at once only while the
        // statistics tab is the current one, otherwise the flag waits for the next switchFragment
        // or switchStatistics.
        statTabSelected = index == 1;
        if (currentIndex == 1) {
            if (statTabSelected) {
                if (menuSwitch != null) {
                    menuSwitch.setVisible(true);
                }
                statHeadLayout.setVisibility(View.VISIBLE);
            } else {
                if (menuSwitch != null) {
                    menuSwitch.setVisible(false);
                }
                statHeadLayout.setVisibility(View.GONE);
                toolbarTitle.setVisibility(View.VISIBLE);
                toolbarTitle.setText(getString(R.string.field_stat_tab));
            }
        }
    }

    public boolean isStatTabSelected() {
        return statTabSelected;
    }

    /**
     * 设置统计类型
     *
     * @param type 1：办公，2：外勤
     */
    public void setStatType(int type) {
        this.statType = type;
    }

    public int getStatType() {
        return statType;
    }


    /**
     * 切换fragment
     *
     * @param which 0：考勤签到，1：统计，
     * @param force 是否强制切换
     */
    public synchronized void switchFragment(int which, boolean force) {
        Debugger.d("FieldSignInMainActivity", "setFragmentIndicator which:" + which);
        // Skips all work once the activity is no longer alive, since fragment transactions and
        // view updates would target a dead screen.
        if (isActivityAlive()) {
            if (currentIndex != which || force) {
                long currentTime = System.currentTimeMillis();
                // A repeat switch to the same tab within 1000 ms of its last switch is ignored
                // unless forced; a negative gap, from the clock moving back, is let through.
                // Example: to tab 1 at t=0, tab 0 at t=300, tab 1 at t=600 gives a gap of 600, so
                // it is ignored.
                if (force || !fragmentSwitchTimes.containsKey(which) || (currentTime - fragmentSwitchTimes.get(which)) > 1000 || (currentTime - fragmentSwitchTimes.get(which)) < 0) {
                    // Title, header and both tab buttons are reset first, so each case only turns
                    // on what it needs.
                    toolbarTitle.setVisibility(View.GONE);
                    statHeadLayout.setVisibility(View.GONE);
                    signTabButton.setSelectedButton(false);
                    statTabButton.setSelectedButton(false);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    switch (which) {
                        //签到tab
                        case 0:
                            if (menuSwitch != null) {
                                menuSwitch.setVisible(false);
                            }
                            signTabButton.setSelectedButton(true);
                            // Kept in the field because signStatusListener delivers location
                            // results to it.
                            signFragment = getSupportFragmentManager().findFragmentByTag("OaSign");
                            if (signFragment == null) {
                                signFragment = new OaSignFragment();
                                transaction.add(R.id.fragment_container, signFragment, "OaSign");
                            }
                            transaction.show(signFragment);
                            //隐藏统计界面
                            if (statType == 1) {
                                // Only the statistics fragment matching the current statType is
                                // hidden; the other type is assumed hidden already by
                                // switchStatistics.
                                Fragment office = getSupportFragmentManager().findFragmentByTag("OaOffice");
                                if (office != null) {
                                    transaction.hide(office);
                                }
                            } else if (statType == 2) {
                                Fragment field = getSupportFragmentManager().findFragmentByTag("OaField");
                                if (field != null) {
                                    transaction.hide(field);
                                }
                            }
                            toolbarTitle.setVisibility(View.VISIBLE);
                            toolbarTitle.setText(getString(R.string.oa_sign_card));
                            break;
                        //统计tab
                        case 1:
                            statTabButton.setSelectedButton(true);
                            Fragment oaSignFragment = getSupportFragmentManager().findFragmentByTag("OaSign");
                            if (oaSignFragment != null) {
                                transaction.hide(oaSignFragment);
                            }
                            if (statType == 1) {
                                // submitText is assigned only in onCreateOptionsMenu, so this
                                // branch needs the menu to exist; the label names the other
                                // statistics type, as in switchStatistics.
                                submitText.setText(R.string.oa_field_statistics);
                                officeFragment = getSupportFragmentManager().findFragmentByTag("OaOffice");
                                if (officeFragment == null) {
                                    officeFragment = new OaOfficeFragment();
                                    transaction.add(R.id.fragment_container, officeFragment, "OaOffice");
                                    updateTabStyles(false, true);
                                } else {
                                    ((OaOfficeFragment) officeFragment).refreshData();
                                }
                                transaction.show(officeFragment);
                            } else if (statType == 2) {
                                submitText.setText(R.string.oa_office_statistics);
                                fieldFragment = getSupportFragmentManager().findFragmentByTag("OaField");
                                if (fieldFragment == null) {
                                    fieldFragment = new OaFieldFragment();
                                    transaction.add(R.id.fragment_container, fieldFragment, "OaField");
                                    updateTabStyles(false, true);
                                } else {
                                    ((OaFieldFragment) fieldFragment).reloadAllLists();
                                }
                                transaction.show(fieldFragment);
                            }
                            if (statTabSelected) {
                                if (menuSwitch != null) {
                                    menuSwitch.setVisible(true);
                                }
                                statHeadLayout.setVisibility(View.VISIBLE);
                                toolbarTitle.setVisibility(View.GONE);
                            } else {
                                if (menuSwitch != null) {
                                    menuSwitch.setVisible(false);
                                }
                                toolbarTitle.setVisibility(View.VISIBLE);
                                statHeadLayout.setVisibility(View.GONE);
                                toolbarTitle.setText(getString(R.string.field_stat_tab));
                            }
                            break;
                        default:
                            break;
                    }
                    // The index and time are recorded only after a commit, so ignored calls do not
                    // push the 1000 ms window forward.
                    transaction.commitAllowingStateLoss();
                    this.currentIndex = which;
                    fragmentSwitchTimes.put(which, System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Baseline for signStatusListener, which holds back any result that arrives within 1000 ms
        // of this time.
        startTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();

        GaoDeMapHelper.getInstance().init(getApplication());
        // Registered here and removed in onDestroy, so the callback stops once the activity ends.
        GaoDeMapHelper.getInstance().addListener(this.signStatusListener);
        startTimeTask();
    }

    /**
     * 检查定位权限
     */
    public void checkLocationPermission(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            LocationManager locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager counts as GPS off.
            boolean enabled = locManager != null && locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The timer stops while the permission dialog is open so ticks do not
                        // reopen it; startLocation restarts the timer after a grant.
                        stopTimeTask();
                        // Request code 99 is the one onRequestPermissionsResult checks for.
                        ChatUiHelper.showPermissionDialog(activity,
                                getString(R.string.common_dialog_permission_title_location),
                                getString(R.string.common_dialog_permission_message_location), FieldSignInMainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                99);
                    } else {
                        startLocation();
                    }
                } else {
                    startLocation();
                }
            } else {
                stopTimeTask();
                ToastUtils.makeText(activity, activity.getString(R.string.common_permission_gps_point), Toast.LENGTH_SHORT).show();
                if (signStatusListener != null) {
                    // With GPS off the sign fragment still gets a result: empty strings and 999 as
                    // the distance, sent through the same one-second hold-back.
                    signStatusListener.onLocationResult("", "", "", 999);
                }
            }
        }
    }

    /**
     * 停止定时任务
     */
    public void stopTimeTask() {
        if (timeTaskManager != null) {
            timeTaskManager.stop();
        }
    }

    /**
     * 重启定时任务
     */
    public void restartTimeTask() {
        Debugger.d("FieldSignInMainActivity", "reStartTimeTask");
        if (timeTaskManager != null) {
            // The restart takes a fresh base time, so the tick arithmetic in startTimeTask counts
            // from the restart.
            final long baseTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
            timeTaskManager.restart(baseTime);
        }
    }

    /**
     * 开始定时任务
     */
    private void startTimeTask() {
        // 定时任务开始，开始定位
        if (timeTaskManager == null) {
            timeTaskManager = new SecondTimer();
        }
        // Stopping first means calling start again never leaves two runs of the same timer.
        timeTaskManager.stop();
        final long baseTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
        timeTaskManager.start(baseTime, new SecondTimer.OnTickListener() {
            @Override
            public void onTick(long curMillis) {
                // Whole seconds since baseTime; the check runs at 0, 5, 10 and so on. Example:
                // 7000 ms gives 7, which is skipped, and 10000 ms gives 10, which runs.
                long incMillis = curMillis - baseTime;
                long deltaTime = (incMillis / 1000);
                //每5秒钟执行定位
                if (deltaTime % 5 == 0) {
                    Debugger.d("FieldSignInMainActivity", "openTimeTask startLocation");
                    checkLocationPermission(FieldSignInMainActivity.this);
                }
            }
        });
    }

    private void startLocation() {
        // Brings the timer back after a stop by the permission or GPS branches, so the periodic
        // checks resume once location is available.
        if (timeTaskManager != null && !timeTaskManager.isRunning()) {
            restartTimeTask();
        }
        Debugger.d("FieldSignInMainActivity", "startLocation");
        GaoDeMapHelper.getInstance().startLocation();
    }

    private GaoDeMapHelper.LocationResultCallback signStatusListener = new GaoDeMapHelper.LocationResultCallback() {

        @Override
        public void onLocationResult(final String address, final String shortAddress,
                                     final String poiName, final int distance) {
            // Example: a result at 300 ms after startTime is posted to run 700 ms later; one at
            // 1500 ms is delivered at once.
            long currentTime = SystemConfig.getInstance().getCalendar().getTimeInMillis();
            long time = currentTime - startTime;
            if (time >= 1000) {
                if (signFragment != null) {
                    ((OaSignFragment) signFragment).onLocationResult(address, shortAddress, poiName, distance);
                }
            } else {
                // 如果定位返回的时候小于1秒，则延迟返回
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // signFragment is checked again when the delayed run fires, since it is
                        // read then and not when the task was posted.
                        if (signFragment != null) {
                            ((OaSignFragment) signFragment).onLocationResult(address, shortAddress, poiName, distance);
                        }
                    }
                }, 1000 - time);
            }
        }
    };

    /**
     * 请求权限结果回调
     *
     * @param requestCode  请求码
     * @param permissions  权限组列表
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial the check runs again, which shows the dialog once more if the permission is
        // still missing, or starts location if it was granted elsewhere.
        if (requestCode == 99) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else {
                checkLocationPermission(FieldSignInMainActivity.this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so a re-created menu does not duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_attendance_right, menu);

        menuSwitch = menu.findItem(R.id.menu_switch);
        // The label is searched for from the root of the action view; submitText stays null until
        // this runs, and switchStatistics and switchFragment case 1 rely on it.
        submitText = (TextView) menuSwitch.getActionView().getRootView().findViewById(R.id.toolbar_submit_text);
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchStatistics();
            }
        });
        // The switch action starts hidden; switchFragment, switchStatistics and setStatTabMode
        // show it only while the statistics header is shown.
        menuSwitch.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除键盘监听
        if (layoutObserver != null && layoutObserver.isAlive()) {
            // The observer is removed only while it is still alive, since a dead ViewTreeObserver
            // throws on removal.
            layoutObserver.removeOnGlobalLayoutListener(layoutListener);
        }
        // 停止定时任务
        stopTimeTask();
        // Clears department choices held by the shared repository so the next visit starts without
        // them.
        OaSignRepository.getInstance().clearSelectedDepts();
        // Undoes the addListener in initData so the helper stops calling into this activity.
        GaoDeMapHelper.getInstance().removeListener(this.signStatusListener);
    }

}
