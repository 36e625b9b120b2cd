/*
 * Builds the settings screen inside a SettingActivity by inflating one layout and wiring each row
 * to a sub-page, a confirm dialog or a direct action. The sub-pages (chat background, account
 * security, notifications, about) replace the shared fragment_container with a slide animation and
 * go on the back stack, so pressing back returns here. Clear cache, clear session and logout all
 * reuse the one DialogBuilder built in initView and reconfigure it on each click. The IM service
 * fetched in onCreate and the SettingActivity captured in onAttach decide whether cache clearing
 * and account security do anything.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meltavel.log.watcher.DebuggerManager;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.manager.ConfigManager;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.ChatPermissionChecker;
import com.fenvilin.letalk.imservice.manager.ConnectionManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.SessionCacheManager2;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.scheme.DeepLinkOpener;
import com.fenvilin.letalk.ui.activity.SettingActivity;
import com.fenvilin.letalk.utils.ChatNavigator;
import com.fenvilin.letalk.utils.EventTracker;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import e.a.d_2;
import e.a.f_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host is a SettingActivity; for any other host it stays null,
     * and then the account-security row and the clear-cache confirm return without acting.
     */
    private SettingActivity activity;
    private View rootView;
    /**
     * Read once in onCreate; when it is null the clear-cache confirm returns without clearing.
     */
    private IMService imService;
    /**
     * One dialog shared by the three confirm prompts. Each click sets title, message,
     * cancelability and both listeners again before show, so nothing from an earlier prompt
     * carries over.
     */
    private DialogBuilder dialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingActivity) {
            activity = (SettingActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an IM service the host is finished. When getActivity is null the finish is
        // skipped, and the fragment keeps a null imService.
        imService = IMServiceManager.getInstance().getService();
        if (imService == null && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tt_fragment_setting, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    /**
     * 初始化页面
     */
    private void initView() {
        // With no host, no listener is attached and the DialogBuilder is never created, so every
        // row stays inert.
        if (getActivity() == null) {
            return;
        }

        /**设置当前界面名称**/
        setPageTitle(getResources().getString(R.string.setting_page_name));


        View rlAccountSecurity = rootView.findViewById(R.id.rl_account_security);
        View rlFeedback = rootView.findViewById(R.id.rl_feedback);
        View rlMessageNotifacation = rootView.findViewById(R.id.rl_message_notifacation);
        View rlBgImage = rootView.findViewById(R.id.rl_bg_image);
        View rl_log_upload = rootView.findViewById(R.id.rl_log_upload);
        rlBgImage.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rl_log_upload.setOnClickListener(this);
        rlAccountSecurity.setOnClickListener(this);
        rlMessageNotifacation.setOnClickListener(this);
        View rlClearCache = rootView.findViewById(R.id.rl_clear_cache);
        View rlClearSession = rootView.findViewById(R.id.rl_clear_session);
        View rlAbout = rootView.findViewById(R.id.rl_about);
        rlAbout.setOnClickListener(this);
        View btLogout = rootView.findViewById(R.id.bt_logout);
        // Created once with the host activity and the LeTalk_Dialog style; all three dialog
        // handlers below rely on it existing before any click.
        dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded check matters because getString on a fragment that is not attached
                // throws IllegalStateException.
                if (SettingFragment.this.isAdded()) {
                    dialog.setTitleText(R.string.clear_cache)
                            .setTitleColor(R.color.color_ff333333)
                            .setDividerColor("#11000000")
                            .setMessageText(R.string.clear_cache_tip)
                            .setMessageColor(R.color.color_ff5a5a5a)
                            .setDialogColor("#FFFFFF")
                            .setTouchOutsideCancelable(true)
                            .setDuration(300)
                            .setEffect(AnimationType.Fadein)
                            .setCancelText(SettingFragment.this.getString(R.string.tt_cancel))
                            .setConfirmText(SettingFragment.this.getString(R.string.tt_ok))
                            .setOnCancelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }).setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Needs the SettingActivity host, the IM service and its login info.
                            // If any of these is missing the handler returns before clearing, and
                            // the dialog stays open.
                            if (activity == null || imService == null || imService.getLoginInfo() == null) {
                                return;
                            }
                            // Starts the cache clean-up and then dismisses the dialog. The finish
                            // or error toast comes from clearCacheData's own callbacks, not from
                            // here.
                            clearCacheData();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }).show();
                }
            }
        });


        rlClearSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingFragment.this.isAdded()) {
                    dialog.setTitleText(R.string.clear_session)
                            .setTitleColor(R.color.color_ff333333)
                            .setDividerColor("#11000000")
                            .setMessageText(R.string.clear_session_tip)
                            .setMessageColor(R.color.color_ff5a5a5a)
                            .setDialogColor("#FFFFFF")
                            .setTouchOutsideCancelable(true)
                            .setDuration(300)
                            .setEffect(AnimationType.Fadein)
                            .setCancelText(SettingFragment.this.getString(R.string.tt_cancel))
                            .setConfirmText(SettingFragment.this.getString(R.string.tt_ok))
                            .setOnCancelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the clear-cache confirm, no host or service check runs before
                            // this; clearSessionData only calls singleton managers and the file
                            // system.
                            clearSessionData();
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });


        btLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingFragment.this.isAdded()) {
                    // Logout uses setTouchOutsideCancelable(false), so the user must press cancel
                    // or OK. Both clear prompts allow dismissal by an outside touch.
                    dialog.setTitleText(R.string.exit_teamtalk)
                            .setTitleColor(R.color.color_ff333333)
                            .setDividerColor("#11000000")
                            .setMessageText(R.string.exit_teamtalk_tip)
                            .setMessageColor(R.color.color_ff5a5a5a)
                            .setDialogColor("#FFFFFF")
                            .setTouchOutsideCancelable(false)
                            .setDuration(300)
                            .setEffect(AnimationType.Fadein)
                            .setCancelText(SettingFragment.this.getString(R.string.tt_cancel))
                            .setConfirmText(SettingFragment.this.getString(R.string.tt_ok))
                            .setOnCancelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The logout is tracked with the elapsed realtime, and auto-login is
                            // turned off before logout is called. The connection is then dropped
                            // and the host finished, and the dialog is dismissed last.
                            EventTracker.trackLogout(getActivity(), SystemClock.elapsedRealtime());
                            LoginManager.getInstance().setAutoLogin(false);
                            LoginManager.getInstance().logout();
                            ConnectionManager.getInstance().disconnect();
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled starts as true, so the home item is reported as consumed even when there is no
        // activity to call onBackPressed on. Other items are passed to the superclass.
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Handles the six rows registered with this listener; clear cache, clear session and
        // logout have their own anonymous listeners.
        switch (v.getId()) {
            case R.id.rl_bg_image:
                if (isAdded() && getActivity()!=null) {
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    // Each sub-page opens the same way: enter, exit, pop-enter and pop-exit
                    // animations are set, fragment_container is replaced, the transaction is added
                    // to the back stack with no name so back pops to this screen, and it is
                    // committed. LEFT_TITLE passes the title string to the new fragment.
                    FragmentTransaction transaction = manager.beginTransaction().setCustomAnimations(
                            R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                    Fragment fragment = new SettingChatBgFragment();
                    Bundle args = new Bundle();
                    args.putString("LEFT_TITLE", getResources().getString(R.string.setting_chat_bg));
                    fragment.setArguments(args);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;


            case R.id.rl_account_security:

                // Also needs the SettingActivity host and its userInfo. Returning here instead of
                // breaking has the same effect, because nothing runs after the switch.
                if (activity == null || activity.userInfo == null || !isAdded() || getActivity() == null) {
                    return;
                }
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction().setCustomAnimations(
                        R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                Fragment fragment = new AccountSecurityFragment();
                Bundle args = new Bundle();
                args.putString("LEFT_TITLE", getResources().getString(R.string.my_info_setting));
                fragment.setArguments(args);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.rl_message_notifacation:
                /**新消息通知**/
                if (isAdded()) {
                    FragmentManager managerNew = getActivity().getSupportFragmentManager();
                    FragmentTransaction transactionNew = managerNew.beginTransaction().setCustomAnimations(
                            R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                    Fragment fragmentNew = new NewMessageNitifacation();
                    Bundle argsNew = new Bundle();
                    argsNew.putString("LEFT_TITLE", getResources().getString(R.string.my_info_setting));
                    fragmentNew.setArguments(argsNew);
                    transactionNew.replace(R.id.fragment_container, fragmentNew);
                    transactionNew.addToBackStack(null);
                    transactionNew.commit();
                }
                break;
            case R.id.rl_feedback:
                if (isAdded() && getActivity() != null) {
                    // A fixed deep-link string, handed first to ChatNavigator.navigate and then to
                    // a new DeepLinkOpener.
                    final String openUrl = "ltcdv://app.example?data={\"url\":\"https://static.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID\", \"head\":\"1\"}";
                    ChatNavigator.navigate(getActivity(), openUrl);
                    new DeepLinkOpener(openUrl).open(getActivity());
                }
                break;
            case R.id.rl_about:
                if (isAdded() && getActivity() != null) {
                    FragmentManager managerAbout = getActivity().getSupportFragmentManager();
                    FragmentTransaction transactionAbout = managerAbout.beginTransaction().setCustomAnimations(
                            R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                    Fragment fragmentAbout = new AbountFragment();
                    Bundle argsAbout = new Bundle();
                    argsAbout.putString("LEFT_TITLE", getResources().getString(R.string.setting_about_letalk));
                    fragmentAbout.setArguments(argsAbout);
                    transactionAbout.replace(R.id.fragment_container, fragmentAbout);
                    transactionAbout.addToBackStack(null);
                    transactionAbout.commit();
                }
                break;
            case R.id.rl_log_upload:
                // Log uploads are limited to one per day, using the last upload time in
                // milliseconds stored in ConfigManager under the LOG_UPLOAD_TIME key name. For
                // example, a stored 1,000,000 and a current 50,000,000 give a gap of 49,000,000,
                // which is under 86,400,000, so only the toast is shown.
                long upload_record = ConfigManager.getInstance().getLong(ConfigManager.ConfigKey.LOG_UPLOAD_TIME.name());
                long current = System.currentTimeMillis();
                if (current - upload_record >= TimeUnit.DAYS.toMillis(1)) {
                    DebuggerManager.getDefault().uploadLogs();
                    // The time is read again after uploadLogs returns instead of reusing current,
                    // and it is written only on the upload path.
                    ConfigManager.getInstance().putLong(ConfigManager.ConfigKey.LOG_UPLOAD_TIME.name(), System.currentTimeMillis());
                } else
                    ToastUtils.makeText(getContext(), getString(R.string.setting_not_repeat_upload_log), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Clears per-user session data: the ChatPermissionChecker cache, the directory named by the
     * login id under the cache root, and everything in SessionCacheManager2. This work is the body
     * of the f_2 passed to d_2.a, and the result is shown by the toasts in the object given to the
     * last .a call.
     */
    private void clearSessionData() {
        d_2.a(new f_2<Void>() {
            @Override
            public void a(e.a.e_2<Void> e) throws Exception {
                ChatPermissionChecker.getInstance().clearCache();
                // Example: a cache root of /cache and a login id of 42 give /cache/42. The
                // directory is deleted only if it exists.
                String imageDir = LoginManager.getInstance().getCacheRootPath() + File.separator + LoginManager.getInstance().getLoginId();
                File file = new File(imageDir);
                if (file.exists()) {
                    FileUtils2.deleteDir(file);
                }
                SessionCacheManager2.getInstance().clearAll();
                // Reached only when every step above returns normally; an exception from any of
                // them leaves the method before this call.
                e.m_();
            }
        })
                .b(e.a.j.a_2.b())
                .a(e.a.a.b.a_2.a())
                .a(new e.a.h.a_2<Void>() {
                    @Override
                    public void c_() {
                        // Shows clear_finish centered, and only while the fragment is added and
                        // has an activity.
                        if (SettingFragment.this.isAdded() && getActivity() != null) {
                            Toast toast = ToastUtils.makeText(getActivity(), R.string.clear_finish, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void a_(Void v) {

                    }

                    @Override
                    public void a(Throwable e) {
                        if (SettingFragment.this.isAdded() && getActivity() != null) {
                            // String.valueOf turns a null message into the text null, so the toast
                            // still gets a string.
                            Toast toast = ToastUtils.makeText(getActivity(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
    }

    /**
     * Does the same work as clearSessionData. Before clearing SessionCacheManager2 it also calls
     * FileUtils2.deleteFilesBefore on the LeTalk folder at the external storage root, with the
     * current time as the cutoff.
     */
    private void clearCacheData() {
        d_2.a(new f_2<Void>() {
            @Override
            public void a(e.a.e_2<Void> e) throws Exception {
                ChatPermissionChecker.getInstance().clearCache();
                String imageDir = LoginManager.getInstance().getCacheRootPath() + File.separator + LoginManager.getInstance().getLoginId();
                File file = new File(imageDir);
                if (file.exists()) {
                    FileUtils2.deleteDir(file);
                }
                // The path ends in a separator, as in <external root>/LeTalk/.
                File targetDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "LeTalk" + File.separator);
                FileUtils2.deleteFilesBefore(targetDir, System.currentTimeMillis());
                SessionCacheManager2.getInstance().clearAll();
                e.m_();
            }
        })
                .b(e.a.j.a_2.b())
                .a(e.a.a.b.a_2.a())
                .a(new e.a.h.a_2<Void>() {
                    @Override
                    public void c_() {
                        if (SettingFragment.this.isAdded() && getActivity() != null) {
                            // Same finish and error toasts, with the same attachment check, as in
                            // clearSessionData.
                            Toast toast = ToastUtils.makeText(getActivity(), R.string.clear_finish, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void a_(Void v) {

                    }

                    @Override
                    public void a(Throwable e) {
                        if (SettingFragment.this.isAdded() && getActivity() != null) {
                            Toast toast = ToastUtils.makeText(getActivity(), String.valueOf(e.getMessage()), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
    }
}
