/*
 * Shows the settings home screen inside its host activity and connects each row to one of three
 * things: a child screen swapped into the shared fragment container, a confirmation dialog, or a
 * direct action. onAttach keeps the host activity and onCreate fetches the IM service.
 * onCreateView inflates rootView, which initViews then reads to attach every listener and to find
 * the upgrade badge. onResume and upgrade events from EventBus both refresh that badge, so
 * initViews must run before either of them. Clearing a session or the cache runs on a background
 * scheduler, and the result toast appears on the main thread.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.listener.IUploadResultListener;
import com.meltavel.log.watcher.DebuggerManager;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.manager.UnreadMsgManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.BuglyUpgradeStrategy;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.PrivacyPolicySettingFragment;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.DialogAnimation;
import com.tencent.bugly.beta.Beta;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 设置的主页面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Badge on the new-version row. It is null until initViews has run, and only refreshUpgradeTip
     * changes its visibility.
     */
    private TextView upgradeTipView;
    /**
     * Set in onCreateView. Every findViewById in initViews searches this view.
     */
    private View rootView;//根布局

    /**
     * Holds the host only when it is a SettingActivity and stays null otherwise. The
     * account-security click and the clear-cache confirm button both read it.
     */
    private SettingActivity activity;
    /**
     * Fetched from the proxy in onCreate. The clear-cache confirm button checks it and its message
     * manager before it clears anything.
     */
    private IMService imService;
    /**
     * One builder is shared by the clear-cache, clear-session and logout dialogs. Each click sets
     * the title, message, colours and both button handlers again before show, so no dialog keeps
     * another one's text or actions.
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
        // With no IM service the host activity is finished. The rest of onCreate still runs, so
        // the EventBus registration below still happens and onDestroy balances it.
        imService = IMProxy.getInstance().getIMService();
        if (imService == null && getActivity() != null) {
            getActivity().finish();
        }
        // Registration lasts until onDestroy. onEventMainThread checks isAdded, so events that
        // arrive while the fragment is detached are ignored.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tt_fragment_setting, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired only after inflation, so rootView is already set when initViews reads
        // it.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is checked again on every resume so that it matches upgrade info found while
        // the screen was hidden. This relies on initViews having set upgradeTipView.
        refreshUpgradeTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check stops unregister from being called for an object that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * With the greenrobot EventBus naming convention, the onEventMainThread prefix makes delivery
     * happen on the main thread. Only UPGRADE_NOTIFY causes any work; every other value falls
     * through to the empty default.
     */
    public void onEventMainThread(BuglyUpgradeStrategy.UpgradeEvent event) {
        // Null events, and events that arrive while the fragment is not added, are dropped before
        // the badge is touched.
        if (event == null || !isAdded()) {
            return;
        }
        switch (event) {
            case UPGRADE_NOTIFY:
                refreshUpgradeTip();
                break;
            default:
                break;
        }
    }

    /**
     * The badge is shown when the upgrade library returns upgrade info and hidden when it returns
     * null.
     */
    private void refreshUpgradeTip() {
        // 展示升级提示
        if (Beta.getUpgradeInfo() != null) {
            upgradeTipView.setVisibility(View.VISIBLE);
        } else {
            upgradeTipView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // Resources, the dialog and the user detail all need a host activity. Without one, this
        // method sets no title and no listeners.
        if (getActivity() != null) {
            setTitle(getResources().getString(R.string.setting_page_name));
            View accountSecurityLayout = rootView.findViewById(R.id.rl_account_security);//账户安全
            View feedbackLayout = rootView.findViewById(R.id.rl_feedback);//反馈
            View newMsgNotifyLayout = rootView.findViewById(R.id.rl_message_notifacation); //消息通知
            View rlLayout = rootView.findViewById(R.id.rl_privacy_policy);//隐私政策
            View rlBgImageLayout = rootView.findViewById(R.id.rl_bg_image);//聊天背景
            View rlLogUploadLayout = rootView.findViewById(R.id.rl_log_upload);//日志上传

            // These rows are handled by the shared onClick below, which switches on the view id.
            // The clear-cache, clear-session and logout rows get their own anonymous listeners
            // further down.
            rlBgImageLayout.setOnClickListener(this);
            feedbackLayout.setOnClickListener(this);
            rlLogUploadLayout.setOnClickListener(this);

            rlLayout.setOnClickListener(this);
            accountSecurityLayout.setOnClickListener(this);
            newMsgNotifyLayout.setOnClickListener(this);
            // The cast assumes the host is a SettingActivity. If getUserDetail returns null, a
            // null role list is passed to RoleUtils in the next line.
            UserDetail userDetail =  ((SettingActivity) getActivity()).getUserDetail();
            // The feedback row is shown only when RoleUtils.isOnlyStudent returns true for the
            // current role-school list (called with true as its second argument). Otherwise the
            // row is hidden.
            if(RoleUtils.isOnlyStudent(userDetail==null?null:userDetail.nowRoleSchoolList,true)){
                feedbackLayout.setVisibility(View.VISIBLE);
            }else{
                feedbackLayout.setVisibility(View.GONE);
            }

            upgradeTipView = (TextView) rootView.findViewById(R.id.tab_unHandle_notify); //新版本提示
            View rlClearSession = rootView.findViewById(R.id.rl_clear_session);//清除对话
            View aboutLayout = rootView.findViewById(R.id.rl_about);//关于
            aboutLayout.setOnClickListener(this);
            // Despite its name, this view is the logout button, and its listener below opens the
            // exit-login dialog.
            View clearCacheLayout = rootView.findViewById(R.id.bt_logout);

            // Built once against the host activity with the LeTalk_Dialog style, then reconfigured
            // by each of the three click handlers below.
            dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
            rootView.findViewById(R.id.rl_clear_cache).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipped when the fragment is no longer added, because getString below needs
                    // an attached fragment.
                    if (isAdded()) {
                        dialog.withTitle(R.string.clear_cache).withTitleColor(R.color.color_ff333333).withDividerColor("#11000000").withMessage(R.string.clear_cache_tip).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true).withDuration(100).withEffect(DialogAnimation.Fadein).withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.tt_ok)).setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }).setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the host activity, the IM service or its message manager is
                                // missing, the click returns here and the dialog stays on screen.
                                if (activity == null || imService == null || imService.getMessageManager() == null) {
                                    return;
                                }
                                // clearCache only starts the background work. The dialog is
                                // dismissed right away, and the finished or error toast comes
                                // later.
                                clearCache();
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
                    if (isAdded()) {
                        // Same dialog setup as clear cache, but with the clear-session title and
                        // message. Its confirm button does not check the activity or the service
                        // first.
                        dialog.withTitle(R.string.clear_session).withTitleColor(R.color.color_ff333333).withDividerColor("#11000000").withMessage(R.string.clear_session_tip).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(true).withDuration(100).withEffect(DialogAnimation.Fadein).withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.tt_ok)).setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears local messages, the per-peer cache folder and unread
                                // counts. Unlike clearCache, it does not touch the external media
                                // folder.
                                clearSession();
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });

            clearCacheLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // withCancelable(false) makes this dialog non-cancelable, unlike the other
                        // two, so the user has to choose one of its buttons. The confirm button
                        // uses the exit-login label.
                        dialog.withTitle(R.string.login_exit).withTitleColor(R.color.color_ff333333).withDividerColor("#11000000").withMessage(R.string.login_exit_sure).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").withCancelable(false).withDuration(100).withEffect(DialogAnimation.Fadein).withCancelText(getString(R.string.tt_cancel)).withConfirmText(getString(R.string.setting_exit_login)).setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Steps run in this order: report usage time, set the kicked-out
                                // flag to false, log out, notify the message socket manager of the
                                // disconnect, finish the host activity, and dismiss the dialog
                                // last.
                                StatisticsUtils.reportUseTime(getActivity(), SystemClock.elapsedRealtime());
                                IMLoginManager.getInstance().setKickedOut(false);
                                IMLoginManager.getInstance().logout();
                                MsgSocketManager.getInstance().onMsgServerDisconnected();
                                getActivity().finish();
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item is handled here as a back press, which pops the latest child screen
        // from the back stack. Any other item goes to the superclass, and its result is returned.
        boolean ret = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    @Override
    public void onClick(View v) {
        // Every navigation case replaces fragment_container with a new child fragment, sets slide
        // animations for enter, exit and both pop directions, and adds the change to the back
        // stack so that back returns here. The LEFT_TITLE argument gives the child the label to
        // show.
        switch (v.getId()) {
            case R.id.rl_account_security:
                // Account security opens only when the host activity returns account info.
                // Otherwise the tap does nothing.
                if (activity.getAccountInfo() != null) {
                    if (isAdded() && getActivity() != null) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                                        R.anim.fragment_slide_left_exit,
                                        R.anim.fragment_slide_right_enter,
                                        R.anim.fragment_slide_right_exit);
                        Fragment fragment = new AccountSecurityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("LEFT_TITLE",getResources().getString(R.string.my_info_setting));
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.fragment_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
                break;
            case R.id.rl_bg_image:
                if (isAdded() && getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                                    R.anim.fragment_slide_left_exit,
                                    R.anim.fragment_slide_right_enter,
                                    R.anim.fragment_slide_right_exit);
                    Fragment fragment = new SettingChatBgFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("LEFT_TITLE",getResources().getString(R.string.setting_chat_bg));
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case R.id.rl_message_notifacation:
                // This case checks only isAdded before it calls getActivity.
                if (isAdded()) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                                    R.anim.fragment_slide_left_exit,
                                    R.anim.fragment_slide_right_enter,
                                    R.anim.fragment_slide_right_exit);
                    Fragment fragment = new NewMessageNotification();
                    Bundle bundle = new Bundle();
                    bundle.putString("LEFT_TITLE",getResources().getString(R.string.my_info_setting));
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
                break;
            case R.id.rl_privacy_policy:
                if (isAdded() && getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                                    R.anim.fragment_slide_left_exit,
                                    R.anim.fragment_slide_right_enter,
                                    R.anim.fragment_slide_right_exit);
                    Fragment fragment = new PrivacyPolicySettingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("LEFT_TITLE",getResources().getString(R.string.setting_chat_bg));
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case R.id.rl_feedback: //反馈
                if(isAdded() && getActivity()!=null){
                    // Cookies are set for this address before it is opened through
                    // UrlJumpProtocol.
                    String url = "https://static.meiqia.com/dist/standalone.html?eid=MEIQIA_ENTERPRISE_ID";
                    WebCookieHelper.setCookies(getActivity(),url);
                    new UrlJumpProtocol(url).jumpTo(getActivity());
                }
                break;
            case  R.id.rl_log_upload:

                // Milliseconds since the last successful upload, measured from the timestamp
                // stored in SystemConfig under LOG_UPLOAD_TIME.
                long lastLogUpload = (System.currentTimeMillis() -SystemConfig.getInstance().getRawLong(SystemConfig.SystemConfigKey.LOG_UPLOAD_TIME.name()));
                // 1000*60*60*24 is 86,400,000 ms, which is one day. For example, after an upload
                // at 10:00, a tap at 09:00 the next day gives about 82,800,000 ms and only shows
                // the toast, while a tap at 10:00 or later starts a new upload.
                if(lastLogUpload>=1000*60*60*24){
                    DebuggerManager.getDefault().uploadLogs(new IUploadResultListener() {
                        @Override
                        public void onUpLoadSuccess() {
                            // The timestamp is stored only on success, so a failed upload does not
                            // start the one-day wait.
                            SystemConfig.getInstance().setRawLong(SystemConfig.SystemConfigKey.LOG_UPLOAD_TIME.name(),System.currentTimeMillis());
                        }

                        @Override
                        public void onUploadFail() {

                        }
                    });
                }else{
                    // The toast appears when a successful upload is less than a day old.
                    ToastUtils.makeText(getContext(),getString(R.string.setting_not_repeat_upload_log),Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.rl_about:
                if (isAdded() && getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter,
                                    R.anim.fragment_slide_left_exit,
                                    R.anim.fragment_slide_right_enter,
                                    R.anim.fragment_slide_right_exit);
                    Fragment fragment = new AboutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("LEFT_TITLE",getResources().getString(R.string.setting_about_letalk));
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes local chat history off the main thread. The observable emits no items, only
     * completion or an error, and both outcomes are reported as a toast on the main thread.
     */
    private void clearSession() {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                IMMessageManager.getInstance().clearLocalMessages();
                // The per-peer cache folder is the login manager's second cache directory joined
                // with the current peer id. It is deleted only if it exists.
                File file = new File(IMLoginManager.getInstance().getCacheDir2() + File.separator + IMLoginManager.getInstance().getPeerId());
                if (file.exists()) {
                    FileUtils2.deleteRecursively(file);
                }
                // Unread counts are cleared only after the messages and files have been removed.
                UnreadMsgManager.getInstance().clearAll();
                // Any exception thrown above ends the chain before this point, so the later steps
                // are skipped and onError shows its message.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Void>() {
            @Override
            public void onNext(Void val) {
            }

            @Override
            public void onError(Throwable throwable) {
                // Because the work is asynchronous, the fragment may be gone when this runs, so
                // the toast is skipped unless it is still added. String.valueOf turns a null
                // message into the text "null" instead of failing.
                if (isAdded() && getActivity() != null) {
                    Toast toast = ToastUtils.makeText(getActivity(), String.valueOf(throwable.getMessage()), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onComplete() {
                // Reached only after all three clearing steps have returned. The toast is centred
                // on screen.
                if (isAdded() && getActivity() != null) {
                    Toast toast = ToastUtils.makeText(getActivity(), R.string.clear_finish, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        });
    }

    /**
     * Does the same work as clearSession and also passes the external media folder to
     * deleteExpiredCache, on the io scheduler with the results observed on the main thread.
     */
    private void clearCache() {
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                IMMessageManager.getInstance().clearLocalMessages();
                File file = new File(IMLoginManager.getInstance().getCacheDir2() + File.separator + IMLoginManager.getInstance().getPeerId());
                if (file.exists()) {
                    FileUtils2.deleteRecursively(file);
                }

                // The media folder is the LeTalk directory at the root of external storage.
                File MediaDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "LeTalk" + File.separator);
                // The current time is given as the reference point. Which files count as expired
                // is decided inside FileUtils2.
                FileUtils2.deleteExpiredCache(MediaDir, System.currentTimeMillis());

                // Unread counts are cleared last, after the message and file steps.
                UnreadMsgManager.getInstance().clearAll();
                // Completion is signalled only when every step above returned normally. An
                // exception from any step goes to onError and skips the steps after it.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<Void>() {
            // Never called, because the subscribe block emits no items.
            @Override
            public void onNext(Void val) {
            }

            @Override
            public void onError(Throwable throwable) {
                // Shows the exception message, or "null" when it has none, in a centred long
                // toast, but only while the fragment is still added.
                if (isAdded() && getActivity() != null) {
                    Toast toast = ToastUtils.makeText(getActivity(), String.valueOf(throwable.getMessage()), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onComplete() {
                // Shows the shared clear-finished message once the cache work completes, if the
                // fragment is still added.
                if (isAdded() && getActivity() != null) {
                    Toast toast = ToastUtils.makeText(getActivity(), R.string.clear_finish, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        });
    }

}
