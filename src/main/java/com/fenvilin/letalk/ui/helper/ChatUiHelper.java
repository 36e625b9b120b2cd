/*
 * Collects the app's static UI helpers: notice and confirmation dialogs, explicit-intent
 * navigation to its screens, clickable and coloured text spans, avatar address building, and
 * keyword matching for contact, user and group search. Most dialog methods first check that the
 * activity is not finishing; several also require it to be the activity ActivityTracker reports as
 * current, and some check the finishing and destroyed state again just before show(). Search works
 * in two steps. A match*Keyword method resets the entity's SearchElement, then tries pinyin first
 * letters, pinyin tokens and plain name fields in order, and the first success writes its range.
 * The highlight methods later paint such ranges with ForegroundColorSpan. The static dialogs list
 * is the only state the class changes; showSystemFaultDialog uses it so that one confirmation
 * closes every fault dialog still open.
 */
package com.fenvilin.letalk.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.cordova.plugin.letalk.LeTalkCordovaActivity;
import com.meltavel.cordova.plugin.letalk.entity.ChatProtocolEntity;
import com.meltavel.cordova.plugin.spoken.SpokenActivity;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.contact.SearchUser;
import com.fenvilin.letalk.http.entity.share.CardShare;
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.http.entity.share.GoodsShare;
import com.fenvilin.letalk.http.entity.share.OtherShare;
import com.fenvilin.letalk.imservice.callback.TaskListener;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.preview.ImagePreview;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.activity.CaptureActivity;
import com.fenvilin.letalk.ui.activity.ErpWebLoginConfirmActivity;
import com.fenvilin.letalk.ui.activity.MonitorActivity;
import com.fenvilin.letalk.ui.activity.PreivewWrongImgActivity;
import com.fenvilin.letalk.ui.activity.affiche.AfficheListActivity;
import com.fenvilin.letalk.ui.activity.affiche.AfficheMessageSettingActivity;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.ui.activity.group.GroupAddManagerActivity;
import com.fenvilin.letalk.ui.activity.group.GroupAdminListActivity;
import com.fenvilin.letalk.ui.activity.group.GroupAfficheActivity;
import com.fenvilin.letalk.ui.activity.group.GroupDeleteGroupActivity;
import com.fenvilin.letalk.ui.activity.group.GroupInfoAboutActivity;
import com.fenvilin.letalk.ui.activity.GroupManagerMemberActivity;
import com.fenvilin.letalk.ui.activity.GroupMemberSelectActivity;
import com.fenvilin.letalk.ui.activity.GroupQrCodeActivity;
import com.fenvilin.letalk.ui.activity.group.GroupQrInfoActivity;
import com.fenvilin.letalk.ui.activity.group.GroupQrQuestionActivity;
import com.fenvilin.letalk.ui.activity.group.GroupRecordQueryChatActivity;
import com.fenvilin.letalk.ui.activity.login.LoginActivity;
import com.fenvilin.letalk.ui.activity.message.MessageActivity;
import com.fenvilin.letalk.ui.activity.message.MessageTodoActivity;
import com.fenvilin.letalk.ui.activity.QueryMessageActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormMainActivity;
import com.fenvilin.letalk.ui.activity.oa.form.FormPreviewActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.FieldSignInMainActivity;
import com.fenvilin.letalk.ui.activity.oa.sign.UserSignListActivity;
import com.fenvilin.letalk.ui.activity.setting.ParentStudentChatLimitActivity;
import com.fenvilin.letalk.ui.activity.setting.PhoneVerifyCodeActivity;
import com.fenvilin.letalk.ui.activity.setting.PswResetActivity;
import com.fenvilin.letalk.ui.activity.setting.RelatedBindActivity;
import com.fenvilin.letalk.ui.activity.setting.UserInfoActivity;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.callback.DatePickListener;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.ConfigurableDialog;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so callers use the class directly and it holds no per-instance state.
 */
public class ChatUiHelper {

    /**
     * Log tag passed to every Debugger call in this class.
     */
    private static String TAG = "IMUIHelper";

    /**
     * Fault dialogs opened by showSystemFaultDialog that are still attached to a window. Entries
     * are removed by the detach listener, by the OK handler, or all at once by clear().
     */
    private static List<Dialog> dialogs = new ArrayList<>();

    /**
     * 长按联系人对话框
     */
    public static void showContactLongClickMenu(final ContactEntity contactEntity, final Context ctx) {
        // Does nothing unless the entity is non-null and ctx is an Activity. The menu is an
        // AlertDialog built on ctx with three actions, and each action dismisses it before acting.
        Debugger.d(TAG, "handle contact long click");
        if (contactEntity != null) {
            if (ctx instanceof Activity) {
                // The peer id is read once here, so the look-info action uses the value from when
                // the menu opened. The other actions read contactEntity when clicked.
                final long peerId = contactEntity.getPeerId();
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                View view = LayoutInflater.from(ctx).inflate(R.layout.contact_dialog_long_click_layout, null);
                builder.setView(view);
                final Dialog dialog = builder.create();
                // The menu can be closed with back or with a tap outside it, without choosing an
                // action.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                view.findViewById(R.id.look_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debugger.d(TAG, "handle contact look info");
                        dialog.dismiss();
                        // Passes -1 as the group id. openContactInfo chooses the own-profile
                        // screen or the friend screen by comparing peerId with the logged-in
                        // user's id.
                        ChatUiHelper.openContactInfo(ctx, peerId, -1);
                    }
                });
                view.findViewById(R.id.start_chat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debugger.d(TAG, "handle contact start chat");
                        dialog.dismiss();
                        ChatUiHelper.openChatBySessionKey(ctx, contactEntity.getSessionKey());
                    }
                });
                view.findViewById(R.id.delete_friend).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Debugger.d(TAG, "handle contact delete friend");
                        dialog.dismiss();

                        // The confirmation is posted to the main looper 100 ms later instead of
                        // being shown directly. It therefore opens after this menu has been
                        // dismissed, not inside the same click.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDeleteFriendDialog(ctx, contactEntity);
                            }
                        }, 100);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 显示删除好友对话框
     */
    public static void showDeleteFriendDialog(final Context ctx, final ContactEntity contactEntity) {
        // The confirmation is built only for a non-null entity and an Activity that is not
        // finishing; otherwise the call does nothing.
        if (contactEntity != null) {
            if (ctx instanceof Activity) {
                if (!((Activity) ctx).isFinishing()) {
                    final String msg = ctx.getString(R.string.friend_delete_make_sure);
                    final DialogBuilder builder = new DialogBuilder(ctx, R.style.LeTalk_Dialog);
                    builder.setDialogTitle(ctx.getString(R.string.friend_delete_contact))
                            .setTitleColor(R.color.color_ff333333)
                            .setMessage(String.format(msg, UserNameUtils.getDisplayName(contactEntity)))
                            .setMessageColor(R.color.color_ff5a5a5a)
                            .setContentColor("#FFFFFF")
                            .setDialogCancelable(true)
                            .setDuration(100)
                            .setAnimation(DialogAnimation.Fadein)
                            .setNegativeText(ctx.getString(R.string.common_cancel))
                            .setPositiveText(ctx.getString(R.string.common_delete))
                            .setNegativeListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                }
                            })
                            .setPositiveListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Debugger.d(TAG, "delete friend start");
                                    builder.dismiss();
                                    // Without a network the delete request is never sent: a short
                                    // toast appears and the listener returns, and the dialog has
                                    // already been dismissed.
                                    if (!NetworkUtils.isNetworkAvailable(ctx)) {
                                        ToastUtils.makeText(ctx, ctx.getString(R.string.network_timeout),
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The deletion goes through the friend manager of the running
                                    // IM service, keyed by the contact's peer id. This helper does
                                    // not touch any list or view itself.
                                    IMProxy.getInstance().getIMService().getFriendManager()
                                            .deleteFriend(ctx, contactEntity.getPeerId());
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Maps a login failure to a string resource. Only LOGIN_AUTH_FAILED has its own message; every
     * other value falls back to the unexpected-error text. A switch on a null enum throws
     * NullPointerException, so code must not be null.
     */
    public static int getLoginErrorMessageRes(LoginEvent code) {
        int resId = R.string.login_error_unexpected;
        switch (code) {
            case LOGIN_AUTH_FAILED:
                resId = R.string.login_error_general_failed;
                break;

            default:
                break;
        }

        return resId;
    }

    /**
     * Same pattern for connection states: the server-address failure and the server-connect
     * failure each have a string, and anything else gets the unexpected-error text that
     * getLoginErrorMessageRes also uses. A null state throws NullPointerException in the switch.
     */
    public static int getConnectErrorMessageRes(ConnectState state) {
        int resId;

        switch (state) {
            case REQ_MSG_SERVER_ADDRS_FAILED:
                resId = R.string.req_msg_server_addrs_failed;
                break;

            case CONNECT_MSG_SERVER_FAILED:
                resId = R.string.connect_msg_server_failed;
                break;

            default:
                resId = R.string.login_error_unexpected;
                break;
        }

        return resId;
    }

    public static void showKickOutDialog(final Activity activity) {
        Debugger.d(TAG, "showKitOutDialog");
        if (activity != null && !activity.isFinishing()) {
            // The notice appears only on the activity that ActivityTracker reports as current. Any
            // other activity logs and returns.
            if (!activity.equals(ActivityTracker.getCurrent())) {
                Debugger.d(TAG, "showKitOutDialog activity is not active");
                return;
            }

            final DialogBuilder builder = new DialogBuilder(activity, R.style.LeTalk_Dialog);
            // The message is formatted with the kick-out time and the kick-out message held by
            // IMLoginManager. Back and outside taps cannot cancel the dialog, so its single
            // confirm button is the only way out.
            builder.setDialogTitle(activity.getString(R.string.common_crowd_out_notify))
                    .setTitleColor(R.color.color_ff333333)
                    .setMaskColor("#11000000")
                    .setMessage(String.format(activity.getString(R.string.common_crowd_out_notify_point),
                            IMLoginManager.getInstance().getKickOutTime(),
                            IMLoginManager.getInstance().getKickOutMessage()))
                    .setMessageColor(R.color.color_ff5a5a5a)
                    .setContentColor("#FFFFFF")
                    .setDialogCancelable(false)
                    .setDialogCanceledOnTouchOutside(false)
                    .setDuration(100)
                    .setAnimation(DialogAnimation.Fadein)
                    .setButtonColor(activity.getResources().getColor(R.color.color_48bb7d))
                    .setButtonBackground(R.drawable.dialog_only_one_btn_bg)
                    .setNegativeText(activity.getString(R.string.common_confirm))
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Debugger.d(TAG, "showKitOutDialog click login out");
                            builder.dismiss();
                            // All tracked activities are finished before goToLogin, which starts
                            // the login screen and then finishes this activity as well.
                            ActivityTracker.finishAll();
                            goToLogin(activity);
                        }
                    });
            // The state is checked again right before showing. Activity.isDestroyed exists only
            // from API 17 (JELLY_BEAN_MR1), so older devices rely on the isFinishing check alone.
            if (activity != null && !activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed()) {
                        builder.show();
                    }
                } else {
                    builder.show();
                }
            }
        } else {
            Debugger.d(TAG, "showKitOutDialog activity is finish");
        }
    }

    public static void showTestDialog(final Context context) {
        // Two-button dialog holding a custom text-field view, whose height is 40 dp converted to
        // pixels by DensityUtils.
        final DialogBuilder builder = new DialogBuilder(context, R.style.LeTalk_Dialog);
        builder.setDialogTitle(context.getString(R.string.dialog_test_title))
                .setTitleColor(R.color.color_ff333333)
                .setMaskColor("#00000000")
                .setMessage(context.getString(R.string.dialog_test_message))
                .setMessageColor(R.color.color_ff5a5a5a)
                .setContentColor("#FFFFFF")
                .setDialogCancelable(true)
                .setDuration(100)
                .setAnimation(DialogAnimation.Fadein)
                .setNegativeText(context.getString(R.string.tt_cancel))
                .setPositiveText(context.getString(R.string.tt_ok))
                .setCustomView(R.layout.view_test_edit_text, context, DensityUtils.dp2px(context, 40.0F))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field lives in the custom view set above. Its text, possibly empty, goes
                // unchanged to UrlJumpProtocol, which decides where to jump, and the dialog is
                // dismissed afterwards.
                ClearEditText editText = (ClearEditText) builder.getContentView().findViewById(R.id.cet_content);
                String text = editText.getText().toString();
                new UrlJumpProtocol(text).jumpTo(context);
                builder.dismiss();
            }
        })
                .show();
    }

    /**
     * 显示修改会话权限dialog
     */
    public static void showChatPermissionChangeDialog(String message, final Activity activity) {
        Debugger.d(TAG, "showChatPermissionChangeDialog");
        // A null or empty message aborts before any activity check, so callers do not need to
        // filter empty texts.
        if (TextUtils.isEmpty(message)) {
            Debugger.d(TAG, "showChatPermissionChangeDialog message is null");
            return;
        }
        if (activity != null) {
            if (!activity.isFinishing()) {
                // Only the foreground activity, as tracked by ActivityTracker, shows the notice;
                // for any other activity the change is dropped without a log.
                if (!activity.equals(ActivityTracker.getCurrent())) {
                    return;
                }
                // The builder is created on ActivityTracker.getCurrent(), which equals activity at
                // this point because of the check above.
                final DialogBuilder builder = new DialogBuilder(ActivityTracker.getCurrent(), R.style.LeTalk_Dialog);
                builder.setDialogTitle(activity.getString(R.string.common_chat_level_change_title_point))
                        .setTitleColor(R.color.color_ff333333)
                        .setMaskColor("#11000000")
                        .setMessage(message)
                        .setMessageColor(R.color.color_ff5a5a5a)
                        .setContentColor("#FFFFFF")
                        .setDialogCancelable(true)
                        .setDialogCanceledOnTouchOutside(true)
                        .setDuration(100)
                        .setAnimation(DialogAnimation.Fadein)
                        .setButtonColor(activity.getResources().getColor(R.color.color_48bb7d))
                        .setButtonBackground(R.drawable.dialog_only_one_btn_bg)
                        .setNegativeText(activity.getString(R.string.common_me_know))
                        .setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                            }
                        });
                // Checked again before show(); isDestroyed is consulted only where the API level
                // (17 or later) provides it.
                if (!activity.isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!activity.isDestroyed()) {
                            builder.show();
                        }
                    } else {
                        builder.show();
                    }
                }
            }
        }
    }

    public static void showSystemFaultDialog(String title, String content) {
        // The host is whatever activity ActivityTracker reports as current, so a caller without an
        // activity can raise the dialog. Each call creates a new non-cancellable dialog, so
        // several can be open at once.
        final Activity activity = ActivityTracker.getCurrent();
        if (activity != null) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sys_fault_layout, null);
                builder.setView(view);
                final Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
                TextView contentView = (TextView) view.findViewById(R.id.dialog_content);
                TextView okView = (TextView) view.findViewById(R.id.dialog_ok);
                // Long fault text scrolls inside the content view instead of making the dialog
                // grow.
                contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                titleView.setText(title);
                contentView.setText(content);
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // This listener removes an entry from dialogs when a window goes away
                        // without anyone pressing OK on it.
                        dialogs.remove(dialog);
                    }
                });
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing OK on any one fault dialog closes every tracked fault dialog:
                        // this one first, then the rest.
                        dialog.dismiss();
                        if (dialogs.contains(dialog)) dialogs.remove(dialog);
                        if (dialogs.size() > 0) {
                            // Iterates over a copy because each dismiss() can detach a view and
                            // run the listener above, which removes entries from dialogs.
                            // Iterating the live list at the same time would throw
                            // ConcurrentModificationException.
                            for (Iterator iterator = new ArrayList<>(dialogs).iterator(); iterator.hasNext(); ) {
                                Dialog item = (Dialog) iterator.next();
                                item.dismiss();
                            }
                            // clear() also drops entries whose detach callback has not run yet.
                            dialogs.clear();
                        }
                    }
                });
                dialog.show();
                // Added after show(). The list keeps each dialog until its window is removed,
                // either by dismissal or when its activity is destroyed.
                dialogs.add(dialog);
            }
        }
    }

    /**
     * 消息对话框，无任何功能，仅接受用户，点击之后关闭dialog
     */
    public static void showMessageDialog(final Activity activity, String title, String message, String buttonText) {
        if (activity != null && !activity.isFinishing()) {
            // Returns without showing anything unless activity is the current tracked one, so a
            // message for a screen the user has left is not shown.
            if (!activity.equals(ActivityTracker.getCurrent())) return;

            final DialogBuilder builder = new DialogBuilder(activity, R.style.LeTalk_Dialog);
            // A single centered button closes the dialog. Back also cancels it, because cancelable
            // is true.
            builder.setDialogTitle(title)
                    .setTitleColor(R.color.color_ff333333)
                    .setMaskColor("#00000000")
                    .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                    .setMessage(message)
                    .setMessageColor(R.color.color_ff5a5a5a)
                    .setContentColor("#FFFFFF")
                    .setDialogCancelable(true)
                    .setDuration(100)
                    .setAnimation(DialogAnimation.Fadein)
                    .setButtonBackground(R.drawable.dialog_only_one_btn_bg)
                    .setButtonColor(activity.getResources().getColor(R.color.color_2cd18a))
                    .setNegativeText(buttonText)
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
            // Unlike the kick-out dialog, this one does not check finishing or destroyed state
            // again before show().
            builder.show();
        }
    }

    public static ConfigurableDialog showCustomDialog(final Activity activity, String title, int userIconRes,
                                                      String content, int contentColor, int confirmButtonColor,
                                                      String confirmButtonText, int cancelTextColor,
                                                      String cancelText, boolean cancelAble) {
        // Builds and shows the dialog at once, then returns it so the caller can keep a reference
        // and dismiss it later. cancelAble controls both back-button and outside-touch
        // cancellation.
        final ConfigurableDialog dialog = new ConfigurableDialog(activity, R.style.LeTalk_Dialog);
        dialog.setTitle(title)
                .setIconRes(userIconRes)
                .setMessage(content)
                .setMessageColor(contentColor)
                .setTitleColor(confirmButtonColor)
                .setConfirmText(confirmButtonText)
                .setConfirmVisibility(TextUtils.isEmpty(confirmButtonText) ? View.GONE : View.VISIBLE)
                .setCancelTextColor(cancelTextColor)
                .setDialogCancelable(cancelAble)
                .setDialogCanceledOnTouchOutside(cancelAble)
                .setAnimation(DialogAnimation.Fadein)
                .setConfirmColor(activity.getResources().getColor(R.color.color_2cd18a)).setCancelText(cancelText)
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        return dialog;
    }

    /**
     * activity must not be null, because it is dereferenced before any check. The dialog cannot be
     * cancelled, so the user must either log out or verify the phone number.
     */
    public static void showAuthenticationDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
            final DialogBuilder builder = new DialogBuilder(activity, R.style.LeTalk_Dialog);
            builder.setDialogTitle(activity.getString(R.string.common_authentication_notify))
                    .setTitleColor(R.color.color_ff333333)
                    .setMaskColor("#11000000")
                    .setMessage(activity.getString(R.string.common_authentication_point))
                    .setMessageColor(R.color.color_ff5a5a5a)
                    .setContentColor("#FFFFFF")
                    .setDialogCancelable(false)
                    .setDialogCanceledOnTouchOutside(false)
                    .setDuration(100)
                    .setAnimation(DialogAnimation.Fadein)
                    .setNegativeText(activity.getString(R.string.common_login_out))
                    .setPositiveText(activity.getString(R.string.verification))
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Debugger.d(TAG, "showAuthenticationDialog click login out");
                            builder.dismiss();
                            // Logout runs in this order: report usage time with the current
                            // elapsedRealtime, clear the kicked-out flag, log out, mark the
                            // message socket disconnected, then finish the activity.
                            StatisticsUtils.reportUseTime(activity, SystemClock.elapsedRealtime());
                            IMLoginManager.getInstance().setKickedOut(false);
                            IMLoginManager.getInstance().logout();
                            MsgSocketManager.getInstance().onMsgServerDisconnected();
                            activity.finish();
                        }
                    }).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Debugger.d(TAG, "showAuthenticationDialog click verify");
                    // Opens phone verification with the unverified phone held by IMLoginManager
                    // and a fixed source tag, which arrives as the fromType extra. The message
                    // socket is then marked disconnected before the dialog is dismissed.
                    openPhoneVerify(IMLoginManager.getInstance().getUnverifiedPhone(), "action_authentication_from_dialog", activity);
                    MsgSocketManager.getInstance().onMsgServerDisconnected();
                    builder.dismiss();
                }
            });
            if (!activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed()) {
                        builder.show();
                    }
                } else {
                    builder.show();
                }
            }
        }
    }

    /**
     * Same structure as showAuthenticationDialog with a bind-phone message; activity must likewise
     * be non-null.
     */
    public static void showBindPhoneDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
            final DialogBuilder builder = new DialogBuilder(activity, R.style.LeTalk_Dialog);
            builder.setDialogTitle(activity.getString(R.string.common_authentication_notify))
                    .setTitleColor(R.color.color_ff333333)
                    .setMaskColor("#11000000")
                    .setMessage(activity.getString(R.string.bind_phone_point))
                    .setMessageColor(R.color.color_ff5a5a5a)
                    .setContentColor("#FFFFFF")
                    .setDialogCancelable(false)
                    .setDialogCanceledOnTouchOutside(false)
                    .setDuration(100)
                    .setAnimation(DialogAnimation.Fadein)
                    .setNegativeText(activity.getString(R.string.common_login_out))
                    .setPositiveText(activity.getString(R.string.bind))
                    .setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Debugger.d(TAG, "showBindPhoneDialog click login out");
                            builder.dismiss();
                            StatisticsUtils.reportUseTime(activity, SystemClock.elapsedRealtime());
                            IMLoginManager.getInstance().setKickedOut(false);
                            IMLoginManager.getInstance().logout();
                            MsgSocketManager.getInstance().onMsgServerDisconnected();
                            activity.finish();
                        }
                    }).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    Debugger.d(TAG, "showBindPhoneDialog click bind phone");
                    // Opens the password-reset screen with type 3, the logged-in user's peer id
                    // and a fixed source tag, then marks the message socket disconnected.
                    openPswReset(3, IMLoginManager.getInstance().getPeerId(), "action_from_bind_phone_dialog", activity);
                    MsgSocketManager.getInstance().onMsgServerDisconnected();
                }
            });
            if (!activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isDestroyed()) {
                        builder.show();
                    }
                } else {
                    builder.show();
                }
            }
        }
    }

    public static void goToLogin(Activity activity) {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LoginActivity in the
        // task, and login_not_auto is set to true. The calling activity is finished after the
        // start.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("login_not_auto", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sends the key under chat_session_key, the extra name used by every chat opener here, along
     * with fromCreateGroup as from_create_group.
     */
    public static void openChatWithCreateFlag(Context ctx, String key, boolean fromCreateGroup) {
        Intent intent = new Intent(ctx, MessageActivity.class);
        intent.putExtra("chat_session_key", key);
        intent.putExtra("from_create_group", fromCreateGroup);
        ctx.startActivity(intent);
    }

    public static void openChatFromProtocol(Context ctx, ChatProtocolEntity chatProtocol) {
        // Protocol type 0 maps to session type 1 and any other value maps to 2. For example,
        // peerId 42 with protocolType 0 gets the key SessionKeyBuilder builds for (42, 1). The
        // whole protocol entity is also attached as ChatProtocol.
        int sessionType = chatProtocol.protocolType == 0 ? 1 : 2;
        String sessionKey = SessionKeyBuilder.buildSessionKey(chatProtocol.peerId, sessionType);
        Debugger.d(TAG, "openChatActivity, sessionKey is " + sessionKey);
        Intent intent = new Intent(ctx, MessageActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("ChatProtocol", chatProtocol);
        ctx.startActivity(intent);

    }

    /**
     * Only the session key is passed, so MessageActivity receives neither the create-group flag
     * nor a protocol entity.
     */
    public static void openChatBySessionKey(Context ctx, String sessionKey) {
        Intent intent = new Intent(ctx, MessageActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        ctx.startActivity(intent);
    }

    /**
     * chatMessage must be non-null. Its session key, the message itself under DATA, and maxCount
     * under MAX_COUNT are sent.
     */
    public static void openQueryMessage(Context ctx, ChatMessage chatMessage, int maxCount) {
        Intent intent = new Intent(ctx, QueryMessageActivity.class);
        intent.putExtra("chat_session_key", chatMessage.getSessionKey());
        intent.putExtra("DATA", chatMessage);
        intent.putExtra("MAX_COUNT", maxCount);
        ctx.startActivity(intent);
    }

    public static void openContactInfo(Context ctx, long peerId, long groupId) {
        Intent intent;
        // The logged-in user's own peer id opens UserInfoActivity and any other id opens
        // FriendInfoActivity. Both receive the same key_peerid and key_groupid extras.
        if (peerId == IMLoginManager.getInstance().getPeerId()) {
            intent = new Intent(ctx, UserInfoActivity.class);
        } else {
            intent = new Intent(ctx, FriendInfoActivity.class);
        }
        intent.putExtra("key_peerid", peerId);
        intent.putExtra("key_groupid", groupId);
        ctx.startActivity(intent);
    }

    /**
     * A shared item tapped in a chat or in its link records: a card opens that user's profile; a
     * course, goods or other share opens its address in the app, with the user's ticket when it is
     * one of the app's own hosts.
     */
    public static void openShare(Context ctx, ShareMessage message) {
        int displayType = message.getDisplayType();
        String url = "";
        // The card branch opens a profile and leaves url empty, so the method returns at the
        // emptiness check below. A display type other than the four listed also leaves url empty
        // and does nothing.
        if (displayType == 40964) {
            CardShare cardShare = (CardShare) message.share;
            openContactInfo(ctx, cardShare.id, -1L);
        } else if (displayType == 40961) {
            url = ((CourseShare) message.share).url;
        } else if (displayType == 40962) {
            url = ((GoodsShare) message.share).url;
        } else if (displayType == 40963) {
            url = ((OtherShare) message.share).url;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // When UrlJumpProtocol resolves the address to a target, that target gets the login ticket
        // if ServerConfig.isAppHost accepts it, cookies are written for it, and the protocol
        // jumps. Otherwise the raw address is shown in the image viewer.
        UrlJumpProtocol protocol = new UrlJumpProtocol(url);
        String jumpUrl = protocol.getUrl();
        if (!TextUtils.isEmpty(jumpUrl)) {
            if (ServerConfig.isAppHost(jumpUrl)) {
                Map<String, String> params = new HashMap<>();
                params.put("ticket", IMLoginManager.getInstance().getToken());
                // StringUtils.appendParams adds the ticket to the target. The result is stored
                // back with setUrl so that jumpTo uses the ticketed address.
                jumpUrl = StringUtils.appendParams(jumpUrl, params);
            }
            protocol.setUrl(jumpUrl);
            WebCookieHelper.setCookies(ctx, jumpUrl);
            protocol.jumpTo(ctx);
        } else {
            // Fallback path: the share address itself, not a resolved target, is parsed. On an app
            // host the ticket is added as a query parameter through Uri.Builder before cookies are
            // set and the preview opens.
            Uri rawUri = Uri.parse(url);
            if (ServerConfig.isAppHost(url)) {
                rawUri = rawUri.buildUpon().appendQueryParameter("ticket", IMLoginManager.getInstance().getToken()).build();
            }
            WebCookieHelper.setCookies(ctx, rawUri.toString());
            showImagePreviewAlt(ctx, rawUri.toString());
        }
    }

    public static void goToVoiceCenter(Context context, String url) {
        // Any exception while starting the activity, not only ActivityNotFoundException, is logged
        // and swallowed, so a failed launch leaves the caller on its current screen. The user id
        // is sent as a decimal string.
        try {
            Intent intent = new Intent(context, SpokenActivity.class);
            intent.putExtra("LAUNCH_URL_KEY", url);
            intent.putExtra("USER_ID", String.valueOf(IMLoginManager.getInstance().getPeerId()));
            context.startActivity(intent);
        } catch (Exception e) {
            Debugger.e(TAG, "goToVoiceCenter, Exception = " + e);
        }
    }

    public static void goToNativeActivity(Context context, String url) {
        try {
            // Same launch pattern as goToVoiceCenter, aimed at LeTalkCordovaActivity with the same
            // two extras.
            Intent intent = new Intent(context, LeTalkCordovaActivity.class);
            intent.putExtra("LAUNCH_URL_KEY", url);
            intent.putExtra("USER_ID", String.valueOf(IMLoginManager.getInstance().getPeerId()));
            context.startActivity(intent);
        } catch (Exception e) {
            Debugger.e(TAG, "goToNativeActivity, Exception = " + e);
        }
    }

    public static void goToGroupMemberSelect(Context context, String key) {
        Intent intent = new Intent(context, GroupMemberSelectActivity.class);
        intent.putExtra("chat_session_key", key);
        context.startActivity(intent);
    }

    /**
     * 打开公告列表
     */
    public static void openAfficheList(Context context, String sessionKey, int type, String name, String headImageUrl, String settingImageUrl) {
        // Sends the session key and the four display values under KEY_ANNOUCE_* extras. The
        // setting image is the one extra that openAfficheMessageSetting does not send.
        Intent intent = new Intent(context, AfficheListActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("KEY_ANNOUCE_TYPE", type);
        intent.putExtra("KEY_ANNOUCE_NAME", name);
        intent.putExtra("KEY_ANNOUCE_HEAD_IMG", headImageUrl);
        intent.putExtra("KEY_ANNOUCE_SETTING_IMG", settingImageUrl);
        context.startActivity(intent);
    }

    public static void openAfficheMessageSetting(Context context, String sessionKey, int type, String name, String headImg) {
        Intent intent = new Intent(context, AfficheMessageSettingActivity.class);
        intent.putExtra("chat_session_key", sessionKey);
        intent.putExtra("KEY_ANNOUCE_TYPE", type);
        intent.putExtra("KEY_ANNOUCE_NAME", name);
        intent.putExtra("KEY_ANNOUCE_HEAD_IMG", headImg);
        context.startActivity(intent);
    }

    /**
     * 打开关联绑定
     */
    public static void goToRelatedBindByValue(Context context, long peerId) {
        // Peer id 100 maps to type 0, 102 maps to type 1, and every other id maps to -1. The type
        // is the only extra RelatedBindActivity receives.
        int type = -1;
        if (peerId == 100) {
            type = 0;
        } else if (peerId == 102) {
            type = 1;
        }

        try {
            Intent intent = new Intent(context, RelatedBindActivity.class);
            intent.putExtra("type", type);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToRelatedActivity e " + e.getMessage());
        }
    }

    public static void goToParentStudentChatLimit(Context context) {
        try {
            Intent intent = new Intent(context, ParentStudentChatLimitActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToParentStudentChatLimitActivity e " + e.getMessage());
        }
    }
    /**
     * Unlike goToRelatedBindByValue, the int argument is passed straight through as the type extra
     * without mapping.
     */
    public static void goToRelatedBind(Context context, int peerId) {
        try {
            Intent intent = new Intent(context, RelatedBindActivity.class);
            intent.putExtra("type", peerId);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToRelatedActivity e " + e.getMessage());
        }
    }

    public static void openFieldSignIn(Context context) {
        try {
            Intent intent = new Intent(context, FieldSignInMainActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "openOaSignActivity e " + e.getMessage());
        }
    }

    public static void openFormPreview(Context context, String url) {
        // An empty or null url does nothing. rowId is read from the url's query string and is null
        // when absent, in which case form_row_id is sent as null. Only ActivityNotFoundException
        // is caught.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String rowId = uri.getQueryParameter("rowId");
                Intent intent = new Intent(context, FormPreviewActivity.class);
                intent.putExtra("form_row_id", rowId);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Debugger.e(TAG, "openFormPreviewAct e " + e.getMessage());
            }
        }
    }

    public static void openUserSignList(Context context, String url) {
        try {
            Intent intent = new Intent(context, UserSignListActivity.class);
            intent.putExtra("oa_sign_record_url", url);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "openOaSignActivity e " + e.getMessage());
        }
    }


    public static void openFormMain(Context context) {
        try {
            Intent intent = new Intent(context, FormMainActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "openOaSignActivity e " + e.getMessage());
        }
    }

    public static void openMonitor(Context context) {
        try {
            Intent intent = new Intent(context, MonitorActivity.class);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "openOaSignActivity e " + e.getMessage());
        }
    }


    public static void openMessageTodo(Context context) {
        // No try block here, so a launch failure propagates to the caller instead of being logged.
        Intent intent = new Intent(context, MessageTodoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Scan type, uuid and expiry text are forwarded under fixed extra names as given; the expiry
     * is not parsed here.
     */
    public static void goToErpWebLoginConfirm(Context context, int type, String uuid, String expireTime) {
        try {
            Intent intent = new Intent(context, ErpWebLoginConfirmActivity.class);
            intent.putExtra("scan_type", type);
            intent.putExtra("uuid", uuid);
            intent.putExtra("expireTime", expireTime);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToErpWebLoginConfirmActivtity e " + e.getMessage());
        }
    }

    public static void openGroupInfoAbout(FragmentActivity activity, long groupId, int type) {
        Intent intent = new Intent(activity, GroupInfoAboutActivity.class);
        intent.putExtra("key_peerid", groupId);
        intent.putExtra("GROUP_INFO_TYPE", type);
        activity.startActivity(intent);
    }

    public static void openGroupManagerMember(Context context, long groupId) {
        Intent intent = new Intent(context, GroupManagerMemberActivity.class);
        intent.putExtra("key_peerid", groupId);
        context.startActivity(intent);
    }

    public static void openGroupAddManager(Context context, long groupId) {
        Intent intent = new Intent(context, GroupAddManagerActivity.class);
        intent.putExtra("key_peerid", groupId);
        context.startActivity(intent);
    }

    public static void openGroupAdminList(Context context, long groupId) {
        Intent intent = new Intent(context, GroupAdminListActivity.class);
        intent.putExtra("key_peerid", groupId);
        context.startActivity(intent);
    }

    /**
     * Same screen as openGroupInfoAbout, but with select_group_member_key set and started for a
     * result with request code 3024. The calling activity's onActivityResult must check that code
     * to receive what the screen returns.
     */
    public static void openGroupInfoAboutForSelect(FragmentActivity activity, long groupId, int type) {
        Intent intent = new Intent(activity, GroupInfoAboutActivity.class);
        intent.putExtra("key_peerid", groupId);
        intent.putExtra("GROUP_INFO_TYPE", type);
        intent.putExtra("select_group_member_key", true);
        activity.startActivityForResult(intent, 3024);
    }


    public static void goToApplicationSettings(Context context) {
        try {
            // Opens the system application-settings screen. A device with no handler for the
            // action gets a log entry instead of a crash.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToApplicationSettings e " + e.getMessage());
        }
    }

    public static void openGroupQrCode(Context context, long groupId) {
        try {
            Intent intent = new Intent(context, GroupQrCodeActivity.class);
            // The group id goes under the generic DATA key, as in openGroupAffiche, so the
            // receiving screen must read DATA as a long.
            intent.putExtra("DATA", groupId);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "openGroupQrCode e " + e.getMessage());
        }
    }

    public static void openGroupAffiche(Context context, long groupId, String key) {
        try {
            Intent intent = new Intent(context, GroupAfficheActivity.class);
            intent.putExtra("DATA", groupId);
            intent.putExtra("chat_session_key", key);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToGroupAffiche e " + e.getMessage());
        }
    }

    public static void openGroupChatRecordQuery(Context context, String key) {
        try {
            Intent intent = new Intent(context, GroupRecordQueryChatActivity.class);
            // Here DATA carries the session key string, not a group id.
            intent.putExtra("DATA", key);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToGroupChatRecordQuery e " + e.getMessage());
        }
    }

    public static void openGroupQrInfo(Context context, GroupQrInfoViewModel.GroupInfo groupInfo) {
        try {
            Intent intent = new Intent(context, GroupQrInfoActivity.class);
            intent.putExtra("DATA", groupInfo);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToGroupBriefInfo e " + e.getMessage());
        }
    }

    public static void openGroupQrQuestion(Context context, GroupEntity group) {
        try {
            Intent intent = new Intent(context, GroupQrQuestionActivity.class);
            intent.putExtra("group_entity", group);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToGroupQrQuestionActivity e " + e.getMessage());
        }
    }

    public static void openGroupDeleteGroup(Context context, GroupEntity group) {
        try {
            Intent intent = new Intent(context, GroupDeleteGroupActivity.class);
            intent.putExtra("group_entity", group);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToGroupDeleteGroupActivity e " + e.getMessage());
        }
    }

    /**
     * current and list are passed as given; the list goes through putStringArrayListExtra.
     */
    public static void openPreviewWrongImg(Context context, String current, ArrayList<String> list) {
        try {
            Intent intent = new Intent(context, PreivewWrongImgActivity.class);
            intent.putExtra("KEY_WRONG_IMG_CURRENT", current);
            intent.putStringArrayListExtra("KEY_WRONG_IMG_LIST", list);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToPreivewWrongImgActivity e " + e.getMessage());
        }
    }

    /**
     * Starts phone verification with the phone number and a source tag under fromType.
     * showAuthenticationDialog calls it from this class.
     */
    public static void openPhoneVerify(String phone, String from, Context context) {
        try {
            Intent intent = new Intent(context, PhoneVerifyCodeActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("fromType", from);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToAuthentication e " + e.getMessage());
        }
    }

    /**
     * Used in this class by showBindPhoneDialog. The type, user id and source tag are sent as the
     * type, UserId and fromType extras.
     */
    private static void openPswReset(int type, long userId, String from, Context context) {
        try {
            Intent intent = new Intent(context, PswResetActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("UserId", userId);
            intent.putExtra("fromType", from);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debugger.e(TAG, "goToBindPhone e " + e.getMessage());
        }
    }

    public static void setAgreementLinks(final Activity activity, TextView agreementTv) {
        if (activity != null && !activity.isFinishing()) {
            // The view's current text is copied into a SpannableStringBuilder, so the view must
            // already hold the agreement text before this call.
            String agreement = agreementTv.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(agreement);
            // The first span starts at the first left title bracket and covers a fixed 10
            // characters. The text must contain that bracket with at least 10 characters from it,
            // or setSpan throws IndexOutOfBoundsException.
            int startProtocolIndex = agreement.indexOf(activity.getString(R.string.common_left_big_parentheses));
            int length = 10;
            //第一个《》标题的链接
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Clearing the highlight colour stops the TextView from painting a pressed
                    // background over the link after a tap.
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    }
                    String startUrl = "http://static.demo.example/pages/mobile/accept/index.html";
                    new UrlJumpProtocol(startUrl).jumpTo(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Colours the link and removes the underline that ClickableSpan's default
                    // drawing adds.
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.color_2cd18a));
                    ds.setUnderlineText(false);
                }
            }, startProtocolIndex, startProtocolIndex + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            //最后一个《》标题的链接
            int endProtocolIndex = agreement.lastIndexOf(activity.getString(R.string.common_left_big_parentheses));
            // The last span starts at the last left title bracket and covers a fixed 8 characters,
            // with the same bounds requirement. With only one bracket in the text, both spans
            // start at the same index.
            length = 8;
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    }
                    String endUrl = "http://static.demo.example/pages/mobile/service/index.html";
                    new UrlJumpProtocol(endUrl).jumpTo(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.color_2cd18a));
                    ds.setUnderlineText(false);
                }
            }, endProtocolIndex, endProtocolIndex + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // LinkMovementMethod routes taps to the ClickableSpan objects; without it the links
            // are drawn but do nothing.
            agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
            agreementTv.setText(style);
        }
    }

    public static void highlightSingleRange(TextView textView, String text, SearchElement searchElement) {
        // Nothing happens for a null view, null or empty text, or a null element. The plain text
        // is set first, so an out-of-range element still leaves the text visible, just without
        // colour.
        if (textView != null && text != null && !text.isEmpty() && searchElement != null) {
            int start = searchElement.startIndex;
            int end = searchElement.endIndex;
            textView.setText(text);
            // A start below 0 or an end past the text length leaves the text uncoloured. For
            // "abc", the range 1..3 passes and 2..5 returns here.
            if (start < 0 || end > text.length()) {
                return;
            }

            int color = Color.rgb(69, 192, 26);
            // Setting the text again with BufferType.SPANNABLE makes getText() return a Spannable,
            // so the span can be attached in place.
            textView.setText(text, TextView.BufferType.SPANNABLE);
            Spannable span = (Spannable) textView.getText();
            ForegroundColorSpan spanColor = new ForegroundColorSpan(color);
            span.setSpan(spanColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void highlightRanges(TextView textView, String text, List<SearchElement> searchElementList) {
        // Requires a non-empty list. Each element colours its own range on the same Spannable, so
        // ranges may overlap.
        if (textView != null && text != null && !text.isEmpty() && searchElementList != null && searchElementList.size() != 0) {
            textView.setText(text);

            textView.setText(text, TextView.BufferType.SPANNABLE);
            for (SearchElement i : searchElementList) {
                int start = i.startIndex;
                int end = i.endIndex;
                // The first element outside the text ends the method. Ranges coloured before it
                // stay, and any after it are not applied.
                if (start < 0 || end > text.length()) {
                    return;
                }
                int color = Color.rgb(57, 184, 129);
                Spannable span = (Spannable) textView.getText();
                ForegroundColorSpan spanColor = new ForegroundColorSpan(color);
                span.setSpan(spanColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Null, empty or whitespace-only input gives an empty string. An address containing http
     * anywhere is returned unchanged, as is a file-scheme URI. Anything else is taken as a
     * relative path and prefixed with the file-server base, so "a/b.png" becomes that base
     * followed by "a/b.png".
     */
    public static String getRealAvatarUrl(String url) {
        // 自定义头像和系统头像显示处理
        if (TextUtils.isEmpty(url) || url.trim().isEmpty()) {
            url = "";
        } else {
            if (!(url.toLowerCase().contains("http") || url.toLowerCase().startsWith("https"))) {
                try {
                    if ("file".equals(Uri.parse(url).getScheme())) {
                        return url;
                    }
                } catch (NullPointerException e) {
                    Debugger.e(TAG, "getRealAvatarUrl e " + e.getMessage());
                }
                url = "http://file.demo.example/" + url;
            }
        }
        return url;
    }

    /**
     * Same handling of empty and file inputs as getRealAvatarUrl, except that only addresses
     * starting with http count as absolute. A relative path gets a resize segment: size 80 with
     * "a.png" gives the base plus "resize_80x80/a.png". An absolute address is rewritten by
     * FrescoUtils.toResizedUri for the same size.
     */
    public static String getResizedAvatarUrl(int size, String url) {
        // 自定义头像和系统头像显示处理
        if (TextUtils.isEmpty(url) || url.trim().isEmpty()) {
            url = "";
        } else {
            if (!(url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
                try {
                    if ("file".equals(Uri.parse(url).getScheme())) {
                        return url;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                url = "http://file.demo.example/resize_" + size + "x" + size + "/" + url;
            } else {
                url = FrescoUtils.toResizedUri(Uri.parse(url), size).toString();
            }
        }
        return url;
    }

    /**
     * Returns false for an empty keyword or a null user. The checks are joined with short-circuit
     * ||, so the first one that matches decides which range is left in the element.
     */
    public static boolean matchUserKeyword(String keyword, SearchUser searchUser) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(keyword) && (searchUser != null)) {
            // Resetting first means a range from an earlier search cannot survive when nothing
            // matches this time.
            searchUser.getImInfo().reset();

            isMatch = matchTokenFirstChars(keyword, searchUser.getExtraInfo(),
                    searchUser.getImInfo()) ||
                    matchPinyinTokens(keyword, searchUser.getExtraInfo(),
                            searchUser.getImInfo()) ||
                    matchKeywordRange(searchUser.getName(), keyword,
                            searchUser.getImInfo()) ||
                    matchKeywordRange(searchUser.getName(), keyword,
                            searchUser.getImInfo());
        }

        return isMatch;
    }

    /**
     * Tries pinyin first letters, pinyin tokens, remark, real name and LeId in that order, and the
     * first hit fixes the SearchElement range. The pinyin checks give positions in the pinyin
     * data, while the field checks give character positions in that field, so a highlighter must
     * know which source matched.
     */
    public static boolean matchContactKeyword(String keyword, final ContactEntity contact) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(keyword) && (contact != null)) {
            contact.getSearchElement().reset();

            isMatch = matchTokenFirstChars(keyword, contact.getPinyinElement(),
                    contact.getSearchElement()) ||
                    matchPinyinTokens(keyword, contact.getPinyinElement(),
                            contact.getSearchElement()) ||
                    matchKeywordRange(contact.getRemark(), keyword,
                            contact.getSearchElement()) ||
                    matchKeywordRange(contact.getRealName(), keyword,
                            contact.getSearchElement()) ||
                    matchKeywordRange(contact.getLeId(), keyword,
                            contact.getSearchElement());
        }

        return isMatch;
    }

    /**
     * Group version of the same search: pinyin first letters, then pinyin tokens, then the main
     * name, with the same reset and first-hit rule.
     */
    public static boolean matchGroupKeyword(String keyword, GroupEntity group) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(keyword) && (group != null)) {
            group.getSearchElement().reset();

            isMatch = matchTokenFirstChars(keyword, group.getPinyinElement(),
                    group.getSearchElement()) ||
                    matchPinyinTokens(keyword, group.getPinyinElement(),
                            group.getSearchElement()) ||
                    matchKeywordRange(group.getMainName(), keyword,
                            group.getSearchElement()) ||
                    matchKeywordRange(group.getMainName(), keyword,
                            group.getSearchElement());
        }

        return isMatch;
    }

    /**
     * Case-sensitive substring search. On the first occurrence, elem gets the start index and the
     * exclusive end; on no match elem is left untouched. For example, target "Alice" with keyword
     * "li" gives 1..3. An empty target returns false, and keyword must not be null.
     */
    public static boolean matchKeywordRange(String target, String keyword, SearchElement elem) {
        boolean isMatch = false;
        if (!TextUtils.isEmpty(target)) {
            int startIndex = target.indexOf(keyword);

            if (startIndex != -1) {
                elem.startIndex = startIndex;
                elem.endIndex = startIndex + keyword.length();
                isMatch = true;
            }
        }

        return isMatch;
    }

    /**
     * Returns true only when keyword occurs in non-empty text. With bold set, text that lacks the
     * keyword (or an empty keyword) is still written to the view uncoloured; with bold false the
     * view is left as it was.
     */
    public static boolean highlightKeyword(TextView textView, String text, String keyword, boolean bold) {
        boolean isHighlight = false;

        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(keyword)) {
                if (bold) {
                    textView.setText(text);
                }
            } else {
                int firstIndex = text.indexOf(keyword);
                if (firstIndex == -1) {
                    if (bold) {
                        textView.setText(text);
                    }
                } else {
                    SearchElement searchElement;
                    List<SearchElement> searchElementArrayList = new ArrayList<>();
                    // Checks every index, so overlapping occurrences are all collected: text "aaa"
                    // with keyword "aa" gives 0..2 and 1..3. Each step runs indexOf, so the cost
                    // grows with text length times keyword length.
                    for (int i = 0; i < text.length(); ++i) {
                        int start = text.indexOf(keyword, i);
                        if (start == i) {
                            searchElement = new SearchElement();
                            searchElement.startIndex = i;
                            searchElement.endIndex = i + keyword.length();
                            searchElementArrayList.add(searchElement);
                        }
                    }

                    // highlightRanges both sets the text and colours every collected range.
                    highlightRanges(textView, text, searchElementArrayList);
                    isHighlight = true;
                }
            }
        }

        return isHighlight;
    }

    /**
     * Upper-cases the keyword and searches for it as a substring of tokenFirstChars, so the range
     * written is a position in that string. For example, tokenFirstChars "ZSF" with keyword "sf"
     * gives 1..3. pinyinElement must not be null.
     */
    private static boolean matchTokenFirstChars(String keyword, final PinyinHelper.PinyinElement
            pinyinElement, SearchElement searchElement) {
        return matchKeywordRange(pinyinElement.tokenFirstChars,
                keyword.toUpperCase(), searchElement);
    }

    private static boolean matchPinyinTokens(String keyword, final PinyinHelper.PinyinElement
            pinyinElement, SearchElement elem) {
        // Lets the keyword run across consecutive pinyin tokens. It records token indices with an
        // exclusive end, not character positions.
        boolean isMatch = false;

        if (!TextUtils.isEmpty(keyword)) {
            String fixedKeyword = keyword.toUpperCase();
            // elem is cleared even when nothing matches, which removes any range written earlier
            // in the same search.
            elem.reset();
            int tokenCount = pinyinElement.tokenPinyinList.size();
            int firstMatchIndex = -1;
            int lastMatchIndex = -1;
            boolean totalMatch = true;
            // 依次用拼音分词匹配关键字的前缀
            for (int i = 0; i < tokenCount; ++i) {
                String pinyinStr = pinyinElement.tokenPinyinList.get(i);

                int pinyinLen = pinyinStr.length();
                int keyLen = fixedKeyword.length();
                int tmpLen = Math.min(keyLen, pinyinLen);
                // Compares as many keyword characters as this token holds. With tokens ZHANG and
                // SAN and keyword "zhangs", ZHANG uses five letters and leaves "S", and SAN starts
                // with "S", so the keyword is used up and the range is tokens 0..2.
                if (pinyinStr.startsWith(fixedKeyword.substring(0, tmpLen))) {
                    if (firstMatchIndex == -1) {
                        firstMatchIndex = i;
                    }

                    lastMatchIndex = i + 1;
                    // A keyword longer than the token carries its unmatched tail to the next
                    // token. A keyword that fits is fully used, which ends the loop.
                    if (keyLen > pinyinLen) {
                        fixedKeyword = fixedKeyword.substring(tmpLen, keyLen);
                    } else {
                        fixedKeyword = "";
                        break;
                    }
                } else if (firstMatchIndex != -1) {
                    // Tokens must be adjacent: start again from the token after the first match.
                    i = firstMatchIndex;
                    // Trace with tokens WANG, WANG, LI and keyword "wangli": the first WANG leaves
                    // "LI" and the second WANG fails, so i is set back to 0 and the loop's ++i
                    // resumes at 1. From there WANG and LI both match, giving tokens 1..3.
                    firstMatchIndex = -1;
                    fixedKeyword = keyword.toUpperCase();
                }
            }

            // Characters left over after the last token mean only part of the keyword matched,
            // which counts as no match.
            if (!fixedKeyword.isEmpty()) {
                totalMatch = false;
            }

            if (totalMatch && firstMatchIndex >= 0 && lastMatchIndex > 0) {
                elem.startIndex = firstMatchIndex;
                elem.endIndex = lastMatchIndex;
                isMatch = true;
            }
        }

        return isMatch;
    }

    /**
     * Ignores sessionType, so every session type gets the same default portrait.
     */
    public static int getDefaultPortraitRes(int sessionType) {
        return R.drawable.tt_default_user_portrait_corner;
    }

    /**
     * Starts the capture screen with the given text as its LEFT_TITLE extra.
     */
    public static void openCapture(Context ctx, String leftTitle) {
        Intent intent = new Intent(ctx, CaptureActivity.class);
        intent.putExtra("LEFT_TITLE", leftTitle);
        ctx.startActivity(intent);
    }

    /**
     * Opens the url with ACTION_VIEW, limited to this app's own package, so only this app's
     * activities can handle it. Any failure, including a null url (Uri.parse throws) or no
     * matching activity, is logged and shown as a short unsupported-link toast.
     */
    public static void openUrlInApp(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            Debugger.e(TAG, "url2Act e " + e.getMessage());
            ToastUtils.makeText(context, context.getString(R.string.common_to_no_support_point), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the image viewer for a single url at index 0. The indicator, bottom bar and count are
     * hidden, saving is enabled, and the slide animations are used for enter and exit.
     */
    public static void showImagePreview(Context context, String url) {
        new ImagePreview.ImagePreviewBuilder(context)
                .setStartIndex(0)
                .setTopBarColor(R.color.color_4ea375)
                .setBottomBarColor(R.color.color_4ea375)
                .setTitleColor(R.color.color_333333)
                .setSubTitleColor(android.R.color.white)
                .setTitleSize(context.getResources().getDimension(R.dimen.largest_font_size))
                .setShowIndicator(false)
                .setShowBottomBar(false)
                .setSaveEnabled(true)
                .setShowCount(false)
                .setBackground(android.R.color.black)
                .setEmptyIcon(R.drawable.selector_white)
                .setDividerColor(R.color.color_53ea6f)
                .setPageMargin(0)
                .setFullScreen(false)
                .setEnterExitAnim(R.anim.slide_left_in, R.anim.hold, R.anim.hold, R.anim.slide_right_out)
                .show(url);
    }

    /**
     * Same viewer configuration as showImagePreview. openShare calls this one for addresses that
     * UrlJumpProtocol does not resolve.
     */
    public static void showImagePreviewAlt(Context context, String url) {
        new ImagePreview.ImagePreviewBuilder(context)
                .setStartIndex(0)
                .setTopBarColor(R.color.color_4ea375)
                .setBottomBarColor(R.color.color_4ea375)
                .setTitleColor(R.color.color_333333)
                .setSubTitleColor(android.R.color.white)
                .setTitleSize(context.getResources().getDimension(R.dimen.largest_font_size))
                .setShowIndicator(false)
                .setShowBottomBar(false)
                .setSaveEnabled(true)
                .setShowCount(false)
                .setBackground(android.R.color.black)
                .setEmptyIcon(R.drawable.selector_white)
                .setDividerColor(R.color.color_53ea6f)
                .setPageMargin(0)
                .setFullScreen(false)
                .setEnterExitAnim(R.anim.slide_left_in, R.anim.hold, R.anim.hold, R.anim.slide_right_out)
                .show(url);
    }

    /**
     * Does nothing for an empty url, a null context, or a url that UrlJumpProtocol resolves to no
     * target. Cookies are written for the resolved target before jumpTo, so they are already set
     * when the page loads.
     */
    public static void openWebLink(Context context, String realUrl) {
        if (!TextUtils.isEmpty(realUrl) && context != null) {
            UrlJumpProtocol protocol = new UrlJumpProtocol(realUrl);
            String realParseUrl = protocol.getUrl();
            if (!TextUtils.isEmpty(realParseUrl)) {
                WebCookieHelper.setCookies(context, realParseUrl);
                protocol.jumpTo(context);
            }
        }
    }

    public static void showServiceDialog(final Context ctx) {
        // Two-button dialog that cannot be cancelled. Confirming opens the dialer with a fixed
        // number; the call itself is not placed.
        final DialogBuilder builder = new DialogBuilder(ctx, R.style.LeTalk_Dialog);
        builder.setDialogTitle(ctx.getResources().getString(R.string.letalk_lx_kefu))
                .setTitleColor(R.color.color_ff333333)
                .setMaskColor("#11000000")
                .setMessageRes(R.string.letalk_call_service_message)
                .setMessageColor(R.color.color_ff5a5a5a)
                .setContentColor("#FFFFFF")
                .setDialogCancelable(false)
                .setDuration(100)
                .setAnimation(DialogAnimation.Fadein)
                .setNegativeText(ctx.getString(R.string.tt_cancel))
                .setPositiveText(ctx.getString(R.string.tt_ok))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                }).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0000-00000000"));
                // Without a matching dialer activity nothing is started, and the dialog still
                // closes.
                if (ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    ctx.startActivity(intent);
                }
                builder.dismiss();
            }
        }).show();
    }

    public static com.bigkoo.pickerview.view.TimePickerView showDateTimePicker(
            Activity activity, Calendar cal, boolean[] type, final DatePickListener listener) {
        // Returns null when activity is null or finishing; otherwise returns the picker already
        // shown. The range runs from 1 January 2019 to today as given by SystemConfig's calendar,
        // and cal sets the initial position.
        if (activity != null && !activity.isFinishing()) {
            Calendar systemDate = SystemConfig.getInstance().getCalendar();
            int mYear = systemDate.get(Calendar.YEAR); // 获取当前年份
            int mMonth = systemDate.get(Calendar.MONTH); // 获取当前月份
            int mDay = systemDate.get(Calendar.DAY_OF_MONTH); // 获取当前月份的日期号码

            //起始时间
            Calendar startDate = Calendar.getInstance();
            // Calendar months start at zero, so (2019, 0, 1) is 1 January 2019. The time of day
            // stays at the current time taken by getInstance().
            startDate.set(2019, 0, 1);
            //最大时间限制
            Calendar endDate = Calendar.getInstance();
            // Only year, month and day are copied from the configured calendar into endDate; its
            // time of day comes from the device clock through getInstance().
            endDate.set(mYear, mMonth, mDay);

            // A selected date is reported through onDateSelected. A null listener is allowed, and
            // every callback here checks for it.
            com.bigkoo.pickerview.listener.OnTimeSelectListener timeSelectListener = new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    if (listener != null) {
                        listener.onDateSelected(date);
                    }
                }
            };
            com.bigkoo.pickerview.builder.TimePickerBuilder builder = new com.bigkoo.pickerview.builder.TimePickerBuilder(activity, timeSelectListener);
            //自定义布局
            builder.setDate(cal)
                    .setRangDate(startDate, endDate)
                    .setLayoutRes(R.layout.pickerview_custom_time, new
                            com.bigkoo.pickerview.listener.CustomListener() {
                                @Override
                                public void customLayout(View v) {
                                    // The custom layout supplies its own finish and cancel views.
                                    // Their handlers only forward the click to the listener and do
                                    // not dismiss the picker themselves.
                                    final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onConfirmClick(v);
                                            }
                                        }
                                    });
                                    tvCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onCancelClick(v);
                                            }
                                        }
                                    });
                                }
                            }).setDividerColor(ContextCompat.getColor(activity, R.color.color_39b881))
                    .setContentTextSize(16)
                    .setType(type)
                    .setTextXOffset(10, 10, 10, 0, 0, 0)
                    .setLineSpacingMultiplier(2.5f).isCenterLabel(false)
                    .setBgColor(-1);
            // The chain above ends with setBgColor(-1), which is 0xFFFFFFFF, opaque white. build()
            // creates the picker, which is shown before it is returned.
            com.bigkoo.pickerview.view.TimePickerView dialog = builder.build();
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    public static com.bigkoo.pickerview.view.TimePickerView showYearMonthPicker(
            Activity activity, Calendar cal, boolean[] type, final DatePickListener listener) {
        // Same as showDateTimePicker but with the year-month layout and 年/月 labels. The upper
        // bound is SystemConfig's calendar object itself, time of day included.
        if (activity != null && !activity.isFinishing()) {
            //起始时间
            Calendar startDate = Calendar.getInstance();
            startDate.set(2019, 0, 1);
            //最大时间限制
            Calendar endDate = SystemConfig.getInstance().getCalendar();

            com.bigkoo.pickerview.listener.OnTimeSelectListener timeSelectListener = new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    if (listener != null) {
                        listener.onDateSelected(date);
                    }
                }
            };
            com.bigkoo.pickerview.builder.TimePickerBuilder builder = new com.bigkoo.pickerview.builder.TimePickerBuilder(activity, timeSelectListener);
            //自定义布局
            builder.setDate(cal)
                    .setRangDate(startDate, endDate)
                    .setLayoutRes(R.layout.pickerview_year_month_time, new
                            com.bigkoo.pickerview.listener.CustomListener() {
                                @Override
                                public void customLayout(View v) {
                                    final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onConfirmClick(v);
                                            }
                                        }
                                    });
                                    tvCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onCancelClick(v);
                                            }
                                        }
                                    });
                                }
                            }).setDividerColor(ContextCompat.getColor(activity, R.color.color_39b881))
                    .setContentTextSize(16)
                    .setType(type)
                    .setTextXOffset(10, 10, 10, 0, 0, 0)
                    .setLineSpacingMultiplier(2.5f)
                    .setLabel("年", "月", "", "", "", "")
                    .isCenterLabel(false)
                    .setBgColor(-1);
            com.bigkoo.pickerview.view.TimePickerView dialog = builder.build();
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    public static com.bigkoo.pickerview.view.TimePickerView showFullDateTimePicker(
            Activity activity, Calendar cal, boolean[] type, final DatePickListener listener) {
        if (activity != null && !activity.isFinishing()) {
            // Same picker setup with no date range, so any date can be chosen. All six columns
            // have labels, and type decides which columns appear.
            com.bigkoo.pickerview.listener.OnTimeSelectListener timeSelectListener = new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    if (listener != null) {
                        listener.onDateSelected(date);
                    }
                }
            };
            com.bigkoo.pickerview.builder.TimePickerBuilder builder = new com.bigkoo.pickerview.builder.TimePickerBuilder(activity, timeSelectListener);
            //自定义布局
            builder.setDate(cal)
                    .setLayoutRes(R.layout.pickerview_year_month_time, new
                            com.bigkoo.pickerview.listener.CustomListener() {
                                @Override
                                public void customLayout(View v) {
                                    final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                                    TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onConfirmClick(v);
                                            }
                                        }
                                    });
                                    tvCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onCancelClick(v);
                                            }
                                        }
                                    });
                                }
                            }).setDividerColor(ContextCompat.getColor(activity, R.color.color_39b881))
                    .setContentTextSize(16)
                    .setType(type)
                    .setTextXOffset(10, 10, 10, 0, 0, 0)
                    .setLineSpacingMultiplier(2.5f)
                    .setLabel("年", "月", "日", "时", "分", "秒")
                    .isCenterLabel(false)
                    .setBgColor(-1);
            com.bigkoo.pickerview.view.TimePickerView dialog = builder.build();
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * 显示政策弹框
     */
    public static void showPolicyDialog(final TaskListener listener, final boolean accept) {
        // Hosted on the current tracked activity and not cancellable, so only its two buttons can
        // close it. Nothing happens when there is no current activity or it is finishing.
        Activity activity = ActivityTracker.getCurrent();
        if (activity != null) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_policy_layout, null);
                builder.setView(view);
                final Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                TextView contentView = (TextView) view.findViewById(R.id.dialog_content);
                TextView accept_policy = (TextView) view.findViewById(R.id.btn_agree);
                TextView quit_policy = (TextView) view.findViewById(R.id.btn_un_agree);

                // The link spans are built from the layout's content text, which must contain the
                // bracketed titles that setPolicyLinks searches for.
                setPolicyLinks(activity, contentView);

                // Agreeing passes the caller's accept flag unchanged to onFinish, and declining
                // calls onStart. Both dismiss the dialog first.
                accept_policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onFinish(accept);
                        }
                    }
                });

                quit_policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Turns three bracketed titles in the text into links. The first and last links open the same
     * page, and the middle one opens another.
     */
    private static void setPolicyLinks(final Activity activity, TextView textView) {
        if (activity != null && !activity.isFinishing()) {
            String agreement = textView.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(agreement);
            //第一个《》标题的链接
            int startFirstProtocolIndex = agreement.indexOf(activity.getString(R.string.common_left_big_parentheses), 0);
            // end + 1 makes the exclusive span end include the right bracket itself; brackets at 3
            // and 8 give the span 3..9.
            int end = agreement.indexOf(activity.getString(R.string.common_right_big_parentheses), 0);
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    }
                    String privacyUrl = "http://static.demo.example/pages/mobile/service/index.html";
                    new UrlJumpProtocol(privacyUrl).jumpTo(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.color_2cd18a));
                    ds.setUnderlineText(false);
                }
            }, startFirstProtocolIndex, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //第二个《》标题的链接
            int startSecondProtocolIndex = agreement.indexOf(activity.getString(R.string.common_left_big_parentheses), end + 1);
            // The search for the second title starts just after the first title's closing bracket.
            int endSecondProtocolIndex = agreement.indexOf(activity.getString(R.string.common_left_big_parentheses), startSecondProtocolIndex + 1);
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    }
                    String privacyUrl = "http://static.demo.example/pages/mobile/accept/index.html";
                    new UrlJumpProtocol(privacyUrl).jumpTo(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.color_2cd18a));
                    ds.setUnderlineText(false);
                }
            }, startSecondProtocolIndex, endSecondProtocolIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //最后一个《》标题的链接
            int startThirdProtocolIndex = agreement.lastIndexOf(activity.getString(R.string.common_left_big_parentheses));
            // The last link runs from the last left bracket to the last right bracket, again
            // including the closing bracket.
            int endThirdProtocolIndex = agreement.lastIndexOf(activity.getString(R.string.common_right_big_parentheses));
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                    }
                    String agreementUrl = "http://static.demo.example/pages/mobile/service/index.html";
                    new UrlJumpProtocol(agreementUrl).jumpTo(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.color_2cd18a));
                    ds.setUnderlineText(false);
                }
            }, startThirdProtocolIndex, endThirdProtocolIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(style);
        }
    }

    public static void showPermissionDialog(final Activity context, String title, String message, final Object fragment, final String[]
            permissions, final int requestCode) {
        // Shows an explanation dialog and requests the permissions once it is dismissed, whichever
        // way it closes: OK, back or an outside tap. Returns early for an empty message or when
        // context is not the current tracked activity.
        Debugger.d(TAG, "showPermissionPointDialog");
        if (TextUtils.isEmpty(message)) {
            Debugger.d(TAG, "showPermissionPointDialog message is null");
            return;
        }
        if (context != null && !context.isFinishing()) {
            if (!context.equals(ActivityTracker.getCurrent())) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_layout, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
            TextView contentView = (TextView) view.findViewById(R.id.dialog_content);
            TextView okView = (TextView) view.findViewById(R.id.dialog_ok);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            titleView.setText(title);
            contentView.setText(message);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // A support-library Fragment makes the request itself, so the result reaches
                    // that fragment. Any other object, including null, falls back to
                    // ActivityCompat on the activity.
                    if (fragment instanceof Fragment) {
                        ((Fragment) fragment).requestPermissions(permissions, requestCode);
                    } else {
                        ActivityCompat.requestPermissions(context, permissions, requestCode);
                    }
                }
            });
            dialog.show();
            // The window is adjusted after show(). Its width becomes 85 percent of the screen, so
            // 1080 px gives 918, and the transparent background lets the layout's own background
            // show.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = (int) (DensityUtils.getScreenWidth(context) * 0.85);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public static void showPasswordRuleDialog(final Activity activity) {
        // One-button notice on the password rule that cannot be cancelled. activity must be
        // non-null, and no finishing check is made before show().
        final DialogBuilder builder = new DialogBuilder(activity, R.style.LeTalk_Dialog);
        builder.setTitleRes(R.string.register_set_password_rule_str)
                .setTitleColor(R.color.color_ff333333)
                .setMaskColor("#00000000")
                .setMessageRes(R.string.register_weekpasword)
                .setMessageColor(R.color.color_ff5a5a5a)
                .setContentColor("#FFFFFF")
                .setDialogCancelable(false)
                .setDuration(100)
                .setAnimation(DialogAnimation.Fadein)
                .setButtonColor(activity.getResources().getColor(R.color.color_48bb7d))
                .setButtonBackground(R.drawable.dialog_only_one_btn_bg)
                .setNegativeText(activity.getString(R.string.common_me_know))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
        builder.show();
    }
}
