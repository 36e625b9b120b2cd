/*
 * Shows one user's profile page inside FriendInfoActivity: avatar, display name, role, classes,
 * subjects and children, with buttons to add, chat, delete or confirm a friend request.
 * onViewCreated starts an AsyncLoadTask that first publishes a locally cached UserDetail, then
 * fetches a fresh one from the server and writes it back to the cache and the contact store. Both
 * results flow through bindUserInfo, which fills the views and then calls updateButtons. peerId
 * and userDetail are the state that binding, sharing, the buttons and event handling all read.
 * FriendEvent messages from EventBus drive the progress display and buttons after delete or
 * confirm requests, and a toolbar menu opens a popup with remark and share actions.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.AsyncLoadFunction;
import com.fenvilin.letalk.async.AsyncLoadTask;
import com.fenvilin.letalk.async.ErrorCallback;
import com.fenvilin.letalk.async.LoaderTask;
import com.fenvilin.letalk.async.OnLoadSuccessListener;
import com.fenvilin.letalk.async.ProgressCallback;
import com.fenvilin.letalk.databinding.FriendInfoBinding;
import com.fenvilin.letalk.datebase.ContactDatabase;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMember;
import com.fenvilin.letalk.datebase.entity.RoleSchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserChildInfo;
import com.fenvilin.letalk.datebase.entity.UserClass;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.entity.UserSubjectInfo;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.ApiService;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ShareCard;
import com.fenvilin.letalk.http.response.ApiResponse;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.manager.ChatPermissionChecker;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.protobuf.util.MessageFactory;
import com.fenvilin.letalk.ui.activity.DetailPortraitActivity;
import com.fenvilin.letalk.ui.activity.FriendInfoActivity;
import com.fenvilin.letalk.ui.activity.SendFriendRequestActivity;
import com.fenvilin.letalk.ui.activity.ShareActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.tencent.bugly.crashreport.BuglyLog;

import de.greenrobot.event.EventBus;

import g.aa;
import g.ac;
import g.p;
import g.z;

import h.c_2;
import h.d_2;
import h.e_2;
import h.m;

import i.b_2;
import i.l;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * onClick here handles the add-contact, chat and delete buttons; the validate button and the
 * avatar use their own listeners.
 */
public class FriendInfoFragment extends BaseDataBindingFragment<FriendInfoBinding> implements View.OnClickListener {

    /**
     * Id of the user being shown; it is compared with event payloads and the load input, and used
     * for friend lookups, chat and friend requests.
     */
    private long peerId;

    /**
     * Assigned only when the host context is a FriendInfoActivity; onCreate, bindUserInfo and
     * updateButtons read it directly, so this fragment needs that host.
     */
    private FriendInfoActivity activity;
    /**
     * Starts as the host's copy and is replaced by every cached or fresh result; while it is null,
     * a load error shows a toast and sharing does nothing.
     */
    private UserDetail userDetail;

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView letalkNumberView;
    private TextView realNameView;
    private TextView roleView;
    private TextView teacherSubjectView;
    private TextView teacherAdminClassView;
    private TextView teacherClassView;
    private TextView patriarchChildView;
    private TextView childClassView;
    private Button chatButton;
    private Button deleteButton;
    private Button addContactButton;
    private Button validateButton;

    private LinearLayout teacherSubjectLayout;
    private LinearLayout teacherAdminClassLayout;
    private LinearLayout teacherClassLayout;
    private LinearLayout patriarchChildLayout;
    private LinearLayout childClassLayout;
    private View line1View;

    private FrameLayout progressLayout;
    /**
     * Null until onCreateOptionsMenu inflates the menu, which leaves it disabled; updateButtons
     * enables it in the friend and group cases.
     */
    private MenuItem menuItem;

    /**
     * Built once per view in initPopupMenu; while it is shown the window is dimmed to alpha 0.7,
     * and the dismiss paths set alpha back to 1.
     */
    private PopupWindow popupWindow;
    /**
     * Kept so that a running load can be cancelled when the view is recreated or the fragment is
     * destroyed.
     */
    private AsyncLoadTask loadTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only when it is the expected activity type.
        if (context instanceof FriendInfoActivity) {
            activity = (FriendInfoActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first and the arguments second, so when both carry key_peerid the
        // argument value wins; with neither, peerId stays 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
            peerId = savedInstanceState.getLong("key_peerid");
        }
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("key_peerid")) {
            peerId = bundle.getLong("key_peerid");
        }
        // Takes whatever detail the host already holds, so sharing and the error check see it
        // before the load reports.
        userDetail = activity.getUserDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_info;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The popup and the views must exist before showProgress below, which disables buttons
        // that initViews looks up.
        initPopupMenu();
        initViews();
        // The view can be created more than once while the fragment lives, and unregistering
        // happens only in onDestroy, so registration is guarded; registerSticky also delivers any
        // pending sticky FriendEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Buttons stay disabled and the spinner shows until a detail is published or returned, or
        // until the load fails with nothing shown.
        showProgress();
        // A task left running by an earlier view is cancelled, so only one load writes into these
        // views.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // The task's single input is peerId; the load function below publishes early results and
        // returns the final one to the callbacks set after it.
        loadTask = new AsyncLoadTask<>(getContext());

        //加载好友资料：先读本地缓存，再请求服务器（最多重试3次）
        loadTask.setLoadFunction(new AsyncLoadFunction<Long, UserDetail, UserDetail>() {
            @Override
            public UserDetail load(LoaderTask loaderTask, Long userId) throws Exception {
                // A null id yields a null result, which the success listener treats as nothing to
                // bind.
                if (userId != null) {
                    ContactDatabase contactDatabase = IMServiceManager.getInstance().getIMService().getDatabase();
                    // The store is opened under the logged-in user's id, so the contact lookup
                    // below has something to read even if the service has not opened it yet.
                    if (!contactDatabase.isOpen()) {
                        // 打开数据库
                        contactDatabase.open(LeTalkApplication.getInstance(), IMServiceManager.getInstance().getLoginManager().getLoginId());
                    }

                    // Cancellation is polled between blocking steps, and a cancelled load returns
                    // null instead of continuing.
                    if (loaderTask.isCancelled()) {
                        return null;
                    }

                    ContactEntity contactEntity = contactDatabase.getContact(userId);
                    // A stored contact with a detail path points at the JSON written by an earlier
                    // successful fetch below, so a repeat visit can show data before the network
                    // answers.
                    if (contactEntity != null && !TextUtils.isEmpty(contactEntity.getDetailPath())) {
                        File file = new File(contactEntity.getDetailPath());
                        if (file != null && file.exists() && file.isFile()) {
                            e_2 bufferedSource = m.a(m.a(file));
                            String jsonValue = bufferedSource.q();
                            bufferedSource.close();
                            // A null parse result is skipped, and the server request below runs
                            // either way.
                            UserDetail u = JsonUtils.fromJsonSafely(jsonValue, UserDetail.class);
                            if (u != null) {
                                // The cached copy is published rather than returned, so the
                                // progress callback binds it while the load keeps going.
                                loaderTask.publish(u);
                            }
                        }
                    }

                    if (loaderTask.isCancelled()) {
                        return null;
                    }

                    // The query parameters name the server service and method and carry login data
                    // and the app version from LoginManager.
                    Map<String, Object> query = new HashMap<>();
                    query.put("ticket", LoginManager.getInstance().getTicket());
                    query.put("_s", "user");
                    query.put("_m", "get_userDetailInfo");
                    query.put("type", "w");
                    query.put("device", "android");
                    query.put("vercode", LoginManager.getInstance().getVersionCode());

                    ApiService apiService = ApiClient.getInstance().retrofit.a(ApiService.class);
                    Map<String, Object> queryBody = new HashMap<>();
                    queryBody.put("userId", userId);
                    // The form has a single field, data, holding the JSON of queryBody; for userId
                    // 42 it is {"userId":42}.
                    p.a_2 builder = new p.a_2();
                    String request = JsonUtils.toJson(queryBody);
                    builder.a("data", request);
                    p formBody = builder.a();
                    // retryCount goes 1, 2, 3, 4 on successive passes, and the test at the loop's
                    // end breaks once it exceeds 3, so up to four requests are sent when none
                    // returns or throws; the exception caught below is rethrown on the third pass.
                    int retryCount = 0;
                    while (true) {
                        // Checked before every attempt, so cancelling stops further requests.
                        if (loaderTask.isCancelled()) {
                            return null;
                        }
                        retryCount++;
                        // A new call object is made on each pass; the same query map and form are
                        // reused.
                        b_2<ac> callback = apiService.invoke("https://api.service.example/api/w/invoke.htm", query, formBody);
                        try {
                            l<ac> response = callback.a();
                            // Only a response that passes this check is read; otherwise the pass
                            // falls through to the retry test.
                            if (response.a()) {
                                try {
                                    // The body bytes are decoded with the platform default charset
                                    // before being parsed into ApiResponse.
                                    String body = new String(response.b().e(), Charset.defaultCharset());
                                    ApiResponse result = JsonUtils.fromJson(body, ApiResponse.class);
                                    // A response with success false also falls through and is
                                    // retried.
                                    if (result.success) {
                                        if (result.data != null) {
                                            // Published first, so the views update before the
                                            // cache and contact writes below.
                                            loaderTask.publish(result.data);
                                            // Fresh data is cached as JSON at
                                            // <cacheDir>/user/user_<userId>, the path the cache
                                            // branch above reads on the next load.
                                            File dir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                            if (!dir.exists()) {
                                                dir.mkdir();
                                            }
                                            File file = new File(dir, "user_" + userId);
                                            if (!file.exists()) {
                                                file.createNewFile();
                                            }
                                            d_2 sink = m.a(m.b(file));
                                            sink.b(JsonUtils.toJson(result.data));
                                            sink.flush();
                                            sink.close();
                                            UserDetail userDetail = result.data;
                                            // With no stored contact a new entity is made, so the
                                            // path and profile fields are still saved.
                                            if (contactEntity == null) {
                                                contactEntity = new ContactEntity();
                                            }
                                            contactEntity.setPeerId(result.data.userId);
                                            // Users not in the contact map are saved with contact
                                            // type -1.
                                            if (!IMServiceManager.getInstance().getContactManager().getContactMap().containsKey(userDetail.userId)) {
                                                contactEntity.setContactType(-1);
                                            }
                                            contactEntity.setAvatar(userDetail.avatar);
                                            contactEntity.setUserName(userDetail.userName);
                                            contactEntity.setRealName(userDetail.realName);
                                            contactEntity.setLeNumber(userDetail.leNumber);
                                            contactEntity.setGender(userDetail.gender);
                                            // Storing the file's path here is what links the
                                            // contact to the cache read at the start of the next
                                            // load.
                                            contactEntity.setDetailPath(file.getAbsolutePath());
                                            IMServiceManager.getInstance().getContactManager().saveContact(contactEntity);
                                            // Returning ends the loop; the success listener
                                            // receives the same object that was just published.
                                            return result.data;
                                        } else {
                                            // success with no data ends the load with a null
                                            // result and no retry.
                                            return null;
                                        }
                                    }
                                } catch (com.google.a.p e) {
                                    // On passes 1 and 2 this exception is swallowed and the loop
                                    // tries again; on pass 3 the request is logged and the
                                    // exception rethrown to the error callback.
                                    if (retryCount == 3) {
                                        z raw = callback.d();
                                        aa requestBody = raw.d();
                                        if (requestBody != null) {
                                            c_2 source = new c_2();
                                            try {
                                                requestBody.a(source);
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                            String url = raw.a().toString();
                                            // The logged URL is cut at the first '?', so
                                            // "path?a=1" is logged as "path" and the query map is
                                            // left out; the body text follows it.
                                            BuglyLog.i(ContactManager.class.getSimpleName(), "Url=" + (url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url) + " --Body--  " + source.a(Charset.forName("UTF-8")));
                                        }
                                        // Rethrowing ends the load and reaches the error callback.
                                        throw e;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Network failures are not retried: the first one ends the load.
                            throw e;
                        }
                        // Reached after any pass that neither returned nor threw.
                        if (retryCount > 3) {
                            break;
                        }
                    }
                    // All attempts were used up without data, so the load ends with null.
                    return null;
                } else {
                    return null;
                }
            }
        });
        loadTask.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgress(int requestCode, Object... objects) {
                // Work is skipped once the fragment is detached or the activity is finishing or
                // destroyed; isDestroyed exists only from API 17, so older versions check just
                // isFinishing.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    if (objects != null) {
                        if (isAdded()) {
                            // Only a UserDetail in the first slot is bound; the host's copy is
                            // updated too, so avatar taps use the same data.
                            if (objects.length > 0 && objects[0] instanceof UserDetail) {
                                activity.setUserDetail((UserDetail) objects[0]);
                                userDetail = (UserDetail) objects[0];
                                bindUserInfo();
                                hideProgress();
                            }
                        }
                    }
                }
            }
        });
        loadTask.setOnLoadSuccessListener(new OnLoadSuccessListener<Long, UserDetail>() {
            @Override
            public void onLoadSuccess(int requestCode, UserDetail result, Long inputParam) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    // The spinner is hidden only when the finished load was for the current
                    // peerId; a null result still hides it but binds nothing.
                    if (inputParam != null && inputParam == peerId) {
                        hideProgress();
                    }
                    if (result != null) {
                        activity.setUserDetail(result);
                        userDetail = result;
                        bindUserInfo();
                    }
                }
            }
        });
        loadTask.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int requestCode, Exception e, Object inputParams) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                    if (isAdded()) {
                        // A toast appears only if nothing was shown yet; when a cached copy was
                        // bound, a failed server fetch stays silent.
                        if (userDetail == null) {
                            ToastUtils.makeText(getActivity(), getString(R.string.my_info_get_failed), 0).show();
                            hideProgress();
                        }
                    }
                }
            }
        });
        // prepare is called before execute, and peerId is the single input.
        loadTask.prepare();
        loadTask.execute(peerId);
    }

    /**
     * 初始化popmenu
     */
    private void initPopupMenu() {
        // The page title is set here as well.
        setTitle(getString(R.string.message_details));
        View menuView = View.inflate(getActivity(), R.layout.friend_menu_dialog, null);
        ImageView arrowImg = (ImageView) menuView.findViewById(R.id.arrow_up);
        arrowImg.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), PorterDuff.Mode.MULTIPLY));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowImg.getLayoutParams();
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(getActivity(), 16.0F), 0);
        // A touch on the menu's own background closes the popup and restores the window alpha;
        // returning false leaves the event unconsumed.
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                return false;
            }
        });
        LinearLayout remarkLayout = (LinearLayout) menuView.findViewById(R.id.ll_remark);
        // Each action closes the popup and restores the alpha before it runs, so the dimmed window
        // does not stay behind the next screen.
        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                //跳转到好友备注页面
                navigateToRemark();
            }
        });
        LinearLayout shareLayout = (LinearLayout) menuView.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                //分享名片
                shareCard();

            }
        });
        // -2 is WRAP_CONTENT for both sides; the focusable and outside-touchable settings let a
        // tap outside close the popup.
        popupWindow = new PopupWindow(menuView, -2, -2, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Any touch reaching the popup restores the window alpha first; an ACTION_OUTSIDE touch
        // also dismisses it and is consumed.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Runs on every dismiss, including ones not made by the listeners above, so the window is
        // not left dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        popupWindow.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);
    }

    /**
     * 跳转到好友备注页面
     */
    private void navigateToRemark() {
        // The remark page replaces this fragment in the host's fragment_container; the four
        // animations cover enter and exit and the reverse pair used when popping.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        Fragment remarkFragment = new FriendRemarkFragment();
        Bundle bundle = new Bundle();
        // LEFT_TITLE carries this page's title to the remark page.
        bundle.putString("LEFT_TITLE", getString(R.string.message_details));
        remarkFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, remarkFragment);
        // Added to the back stack, so back returns here.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 分享名片
     */
    private void shareCard() {
        // Does nothing until some detail is known.
        if (userDetail != null) {
            ShareCard shareCard = new ShareCard();
            shareCard.userId = userDetail.userId;
            shareCard.avatar = userDetail.avatar;
            shareCard.name = userDetail.realName;
            shareCard.title = getString(R.string.card);
            ShareMessage shareMessage = new ShareMessage();
            shareMessage.shareCard = shareCard;
            // The card is serialised as JSON for the message content, and the summary comes from
            // the card itself.
            shareMessage.setContent(JsonUtils.toJson(shareCard));
            shareMessage.setSummary(shareCard.getSummary());

            Intent intent = new Intent(getActivity(), ShareActivity.class);
            // ShareActivity receives the finished message under KEY_TRANSPOND_CONTENT.
            intent.putExtra("KEY_TRANSPOND_CONTENT", shareMessage);
            startActivity(intent);
        }
    }


    /**
     * 初始化View
     */
    private void initViews() {
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        avatarView = (SimpleDraweeView) binding.getRoot().findViewById(R.id.iv_avtvar);
        // Cleared so that no image shows before bindUserInfo loads the avatar.
        avatarView.setImageDrawable(null);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the host's copy, which the load callbacks keep in step with userDetail;
                // taps before any detail arrives do nothing.
                if (activity.getUserDetail() != null) {
                    Intent intent = new Intent(getActivity(), DetailPortraitActivity.class);
                    intent.putExtra("key_avatar_url", GroupNavigator.getAvatarUrl(activity.getUserDetail().avatar));
                    intent.putExtra("is_image_contact_avatar", true);
                    startActivity(intent);
                }
            }
        });
        nameView = (TextView) binding.getRoot().findViewById(R.id.tv_name);
        letalkNumberView = (TextView) binding.getRoot().findViewById(R.id.tv_le_number);
        realNameView = (TextView) binding.getRoot().findViewById(R.id.tv_real_name);
        roleView = (TextView) binding.getRoot().findViewById(R.id.tv_role);
        teacherSubjectView = (TextView) binding.getRoot().findViewById(R.id.tv_teacher_subject);
        teacherAdminClassView = (TextView) binding.getRoot().findViewById(R.id.tv_teacher_admin_class);
        teacherClassView = (TextView) binding.getRoot().findViewById(R.id.tv_teacher_class);
        patriarchChildView = (TextView) binding.getRoot().findViewById(R.id.tv_patriarch_child);
        childClassView = (TextView) binding.getRoot().findViewById(R.id.tv_child_class);

        teacherSubjectLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_teacher_subject);
        teacherAdminClassLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_teacher_admin_class);
        teacherClassLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_teacher_class);
        patriarchChildLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_patriarch_child);
        childClassLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_child_class);
        line1View = binding.getRoot().findViewById(R.id.v_line1);

        addContactButton = (Button) binding.getRoot().findViewById(R.id.bt_add_contact);
        chatButton = (Button) binding.getRoot().findViewById(R.id.bt_chat);
        deleteButton = (Button) binding.getRoot().findViewById(R.id.bt_del);
        validateButton = (Button) binding.getRoot().findViewById(R.id.bt_validated);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true Boolean tag means a confirm request is still pending; it is set true
                // below and reset to false by the CONFIRM_NEW_FRIEND events.
                if (view.getTag() != null && view.getTag() instanceof Boolean && (boolean) view.getTag()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_system_processing_tip), 0).show();
                } else {
                    // A second tag, keyed by the button's id, keeps the time of the last confirm
                    // sent; a tap within 1000 ms of it only shows the tip. Example: sent at
                    // t=5000, a failure clears the first tag, a tap at t=5800 gives 800 <= 1000
                    // and is refused, and a tap at t=6100 is sent.
                    if (System.currentTimeMillis() - (view.getTag(R.id.bt_validated) == null ? 0 : (Long) view.getTag(R.id.bt_validated)) <= 1000) {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_system_processing_tip), 0).show();
                    } else {
                        // The tags and the disabled state are set right after sending, so repeated
                        // taps are blocked until a FriendEvent answers.
                        showProgress();
                        IMServiceManager.getInstance().getIMService().getFriendManager().confirmFriendRequest(peerId, 0);
                        view.setTag(true);
                        view.setTag(R.id.bt_validated, System.currentTimeMillis());
                        validateButton.setEnabled(false);
                    }
                }
            }
        });
        addContactButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The name is capped at the screen width minus 80dp, leaving room for the gender icon
        // drawn to its right.
        nameView.setMaxWidth(DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 80.0F));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // peerId is written so that onCreate can restore it when no arguments carry it.
        outState.putLong("key_peerid", peerId);
        if (userDetail != null) {
            outState.putParcelable("USER_DETAIL", userDetail);
        }
    }

    /**
     * 绑定用户数据
     */
    private void bindUserInfo() {
        if (userDetail != null) {
            // May be null for a non-friend; the default-avatar and display-name helpers receive
            // that case.
            ContactEntity contactEntity = IMServiceManager.getInstance().getIMService().getFriendManager().getFriend(peerId);
            if (TextUtils.isEmpty(userDetail.avatar)) {
                avatarView.setImageResource(DisplayNameUtils.getDefaultAvatar(contactEntity));
            } else {
                // A 48dp thumbnail URL is requested, and gender is passed on to the loader.
                AvatarLoader.loadAvatar(activity, avatarView, GroupNavigator.getThumbnailUrl(DensityUtils.dip2px(getContext(), 48.0F), userDetail.avatar), userDetail.gender);
            }

            GroupMember member = null;
            // When the page was opened from a group, the matching member record is looked up so
            // the display name and remark can reflect it; with no group or no match, member stays
            // null.
            GroupEntity currGroup = GroupManager.getInstance().getGroup(activity.getGroupId());
            if (currGroup != null) {
                for (GroupMember groupMember : currGroup.getMembers()) {
                    if (groupMember.getUserId() == userDetail.userId) {
                        member = groupMember;
                        break;
                    }
                }
            }
            if (contactEntity != null) {
                // The remark is written back into userDetail, and whether it is empty decides
                // below if the real-name line shows.
                userDetail.remark = DisplayNameUtils.getRemark(member, contactEntity);
                nameView.setText(DisplayNameUtils.getDisplayName(member, contactEntity));
            } else {
                nameView.setText(DisplayNameUtils.getUserDisplayName(userDetail));
            }
            // The real-name line shows only when a remark is set; for a non-friend the remark is
            // whatever the loaded detail carried.
            if (TextUtils.isEmpty(userDetail.remark)) {
                realNameView.setVisibility(View.GONE);
            } else {
                realNameView.setVisibility(View.VISIBLE);
            }

            // Gender 1 puts the male icon to the right of the name, 2 puts the female icon there,
            // and null or any other value shows none; setBounds is needed because
            // setCompoundDrawables uses the drawable's bounds.
            if (userDetail.gender == null) {
                nameView.setCompoundDrawables(null, null, null, null);
            } else if (userDetail.gender == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_male_new);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            } else if (userDetail.gender == 2) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_female_new);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            } else {
                nameView.setCompoundDrawables(null, null, null, null);
            }
            // Missing values are shown as empty strings inside the formatted labels.
            letalkNumberView.setText(getString(R.string.my_info_letalk_number, TextUtils.isEmpty(userDetail.leNumber) ? "" : userDetail.leNumber));
            realNameView.setText(getString(R.string.my_info_name, TextUtils.isEmpty(userDetail.realName) ? "" : userDetail.realName));
            if (userDetail.roleSchools != null) {
                StringBuffer stringBuffer = new StringBuffer("");
                // Role names are de-duplicated through a HashSet, so a role held at several
                // schools appears once and the order is not fixed.
                Set<String> roleNames = new HashSet<>();
                for (RoleSchoolInfo r : userDetail.roleSchools) {
                    if (!roleNames.contains(r.roleName)) {
                        roleNames.add(r.roleName);
                    }
                }
                for (String s : roleNames) {
                    stringBuffer.append(s).append(",");
                }
                // Each list is joined with a trailing separator that substring drops: classes A
                // and B give "A,B," and then "A,B".
                if (stringBuffer.length() > 0) {
                    roleView.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
                }
            }
            // Each section is made visible only when its list yields text.
            if (userDetail.adminClasses != null) {
                StringBuffer stringBuffer = new StringBuffer("");
                for (UserClass u : userDetail.adminClasses) {
                    stringBuffer.append(u.className).append(",");
                }
                if (stringBuffer.length() > 0) {
                    teacherAdminClassLayout.setVisibility(View.VISIBLE);
                    teacherAdminClassView.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
                }
            }
            if (userDetail.subjects != null) {
                StringBuffer stringBuffer = new StringBuffer("");
                for (UserSubjectInfo u : userDetail.subjects) {
                    stringBuffer.append(u.subjectName).append(",");
                }
                if (stringBuffer.length() > 0) {
                    teacherSubjectLayout.setVisibility(View.VISIBLE);
                    teacherSubjectView.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
                }
            }
            if (userDetail.teachClasses != null) {
                StringBuffer stringBuffer = new StringBuffer("");
                for (UserClass u : userDetail.teachClasses) {
                    stringBuffer.append(u.className).append(",");
                }
                if (stringBuffer.length() > 0) {
                    teacherClassLayout.setVisibility(View.VISIBLE);
                    teacherClassView.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
                }
            }
            if (userDetail.children != null) {
                StringBuffer stringBuffer = new StringBuffer("");
                for (UserChildInfo u : userDetail.children) {
                    // Children with status 0 are marked as pending, status 1 and 2 are listed
                    // plainly, and other statuses are skipped; the full-width comma is one
                    // character, so dropping the last character still removes it.
                    if (u.status == 0) {
                        stringBuffer.append(u.childName).append("(待确认)").append("，");
                    } else if (u.status == 1 || u.status == 2) {
                        stringBuffer.append(u.childName).append("，");
                    }
                }
                if (stringBuffer.length() > 0) {
                    patriarchChildLayout.setVisibility(View.VISIBLE);
                    patriarchChildView.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
                }
            }
            if (userDetail.childClasses != null) {
                StringBuffer stringBuffer = new StringBuffer("");
                for (UserClass u : userDetail.childClasses) {
                    stringBuffer.append(u.className).append(",");
                }
                if (stringBuffer.length() > 0) {
                    childClassLayout.setVisibility(View.VISIBLE);
                    childClassView.setText(stringBuffer.substring(0, stringBuffer.length() - 1));
                }
            }
            // Buttons depend on friend state, so they are recalculated after each bind;
            // hideProgress then re-enables them.
            updateButtons();
            hideProgress();
        }
    }

    /**
     * 根据条件更改用户按钮显示状态
     */
    private void updateButtons() {
        // Nothing changes while the IM service is unavailable.
        if (IMServiceManager.getInstance().getIMService() != null) {
            // Opened from a group (group id above 0): the menu is enabled even for non-friends, so
            // remark and share stay available.
            if (activity.getGroupId() > 0) {
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                }
                if (IMServiceManager.getInstance().getIMService().getFriendManager().getFriendMap().containsKey(peerId)) {
                    addContactButton.setVisibility(View.GONE);
                    chatButton.setVisibility(View.VISIBLE);
                    chatButton.setText(getString(R.string.chat_info_send));
                    deleteButton.setVisibility(View.VISIBLE);
                    validateButton.setVisibility(View.GONE);
                } else {
                    addContactButton.setVisibility(View.VISIBLE);
                    chatButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    validateButton.setVisibility(View.GONE);
                    updateChatButton();
                }
            } else {
                // In verification mode a non-friend gets only the validate button, plus chat when
                // updateChatButton allows it.
                if (activity.getVerification() != null && activity.getVerification()) {
                    if (IMServiceManager.getInstance().getIMService().getFriendManager().getFriendMap().containsKey(peerId)) {
                        addContactButton.setVisibility(View.GONE);
                        chatButton.setVisibility(View.VISIBLE);
                        chatButton.setText(getString(R.string.chat_info_send));
                        deleteButton.setVisibility(View.VISIBLE);
                        validateButton.setVisibility(View.GONE);
                        if (menuItem != null) {
                            menuItem.setEnabled(true);
                        }
                    } else {
                        validateButton.setVisibility(View.VISIBLE);
                        addContactButton.setVisibility(View.GONE);
                        chatButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        updateChatButton();
                    }
                } else {
                    // Otherwise a friend gets chat, delete and an enabled menu, and a non-friend
                    // gets add-contact plus chat when allowed.
                    if (IMServiceManager.getInstance().getIMService().getFriendManager().getFriendMap().containsKey(peerId)) {
                        addContactButton.setVisibility(View.GONE);
                        chatButton.setVisibility(View.VISIBLE);
                        chatButton.setText(getString(R.string.chat_info_send));
                        deleteButton.setVisibility(View.VISIBLE);
                        validateButton.setVisibility(View.GONE);
                        if (menuItem != null) {
                            menuItem.setEnabled(true);
                        }
                    } else {
                        addContactButton.setVisibility(View.VISIBLE);
                        chatButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        validateButton.setVisibility(View.GONE);
                        updateChatButton();
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so the host's items are not shown next to this page's menu.
        menu.clear();
        if (IMServiceManager.getInstance().getIMService() != null && (IMServiceManager.getInstance().getIMService().getFriendManager().getFriendMap().containsKey(peerId) || activity.getGroupId() > 0)) {
            inflater.inflate(R.menu.menu_menu, menu);
            menuItem = menu.findItem(R.id.menu_menu);
            // Inflated only for friends or in group context, and disabled until updateButtons has
            // checked the friend state.
            menuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_menu) {
            // The menu item toggles the popup: opening dims the window to 0.7, and closing
            // restores 1.
            if (popupWindow != null && !popupWindow.isShowing()) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.7f;
                getActivity().getWindow().setAttributes(lp);
                // showAsDropDown with a gravity argument exists from API 19; 5 is Gravity.RIGHT,
                // so the popup aligns with the toolbar's right edge.
                if (Build.VERSION.SDK_INT >= 19) {
                    popupWindow.showAsDropDown(toolbar, 0, 0, 5);
                } else {
                    try {
                        // Earlier versions place it at the top right, offset by the system
                        // status_bar_height dimension plus the toolbar height; any exception is
                        // only printed.
                        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
                        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
                        popupWindow.showAtLocation(toolbar, Gravity.RIGHT | Gravity.TOP, 0, statusBarHeight + toolbar.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (popupWindow != null && popupWindow.isShowing()) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * 更改立即聊天按钮显示状态
     */
    private void updateChatButton() {
        // A user already in the contact map can always be chatted with; anyone else is checked by
        // ChatPermissionChecker against the logged-in user's own detail.
        if (IMServiceManager.getInstance().getIMService() != null) {
            if (IMServiceManager.getInstance().getContactManager().getContactMap().containsKey(peerId)) {
                chatButton.setText(getString(R.string.chat_start));
                chatButton.setVisibility(View.VISIBLE);
            } else {
                UserDetail charUser = IMServiceManager.getInstance().getIMService().getUserDetailManager().getUserDetail(IMServiceManager.getInstance().getLoginManager().getLoginId());
                ChatPermissionChecker.ChatPermission permission = IMServiceManager.getInstance().getChatPermissionChecker().checkChatPermission(charUser, userDetail);
                // Only CAN_CHAT shows the button; any other result hides it.
                if (permission == ChatPermissionChecker.ChatPermission.CAN_CHAT) {
                    chatButton.setText(getString(R.string.chat_start));
                    chatButton.setVisibility(View.VISIBLE);
                } else {
                    chatButton.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * EventBus calls this on the main thread, as the method name asks; it returns early once the
     * fragment is detached.
     */
    public void onEventMainThread(FriendEvent friendEvent) {
        if (!isAdded()) {
            return;
        }
        switch (friendEvent.type) {
            case FRIEND_INFO_UPDATE: {
                // data is a list of user ids; buttons refresh only when the list contains peerId
                // and the fragment is visible.
                if (friendEvent.data != null && (friendEvent.data instanceof List) && isVisible()) {
                    if (((List) friendEvent.data).contains(peerId)) {
                        updateButtons();
                    }
                }
                break;
            }
            case DEL_FRIEND_SUCCESS: {
                hideProgress();
                // Sticky events are removed after handling, so a later registerSticky does not
                // replay them.
                EventBus.getDefault().removeStickyEvent(friendEvent);
                // A deleted friend closes the whole page.
                getActivity().finish();
                break;
            }
            case DEL_FRIEND_FAILURE: {
                ToastUtils.makeText(getActivity(), getString(R.string.friend_delete_failed), 0).show();
                EventBus.getDefault().removeStickyEvent(friendEvent);
            }
            break;
            case CONFIRM_NEW_FRIEND_SUCCESS: {
                // Success keeps the button disabled and clears only the pending tag.
                validateButton.setEnabled(false);
                validateButton.setTag(false);
                EventBus.getDefault().removeStickyEvent(friendEvent);
                hideProgress();
            }
            break;
            case CONFIRM_NEW_FRIEND_FAILURE: {
                // Failure clears the pending tag and re-enables the button so the user can try
                // again, subject to the 1000 ms check in its listener.
                validateButton.setTag(false);
                validateButton.setEnabled(true);
                hideProgress();
                EventBus.getDefault().removeStickyEvent(friendEvent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Re-enables the three action buttons and hides the spinner; the validate button is managed
     * separately through its tags.
     */
    private void hideProgress() {
        addContactButton.setEnabled(true);
        deleteButton.setEnabled(true);
        chatButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Counterpart of hideProgress, blocking the same three buttons while work is pending.
     */
    private void showProgress() {
        addContactButton.setEnabled(false);
        deleteButton.setEnabled(false);
        chatButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_add_contact: {
                Intent intent = new Intent(getActivity(), SendFriendRequestActivity.class);
                intent.putExtra("USER_ID", peerId);
                startActivity(intent);
                break;
            }
            case R.id.bt_chat: {
                // Opens the chat session built from peerId and type 1, then finishes this page.
                GroupNavigator.startChat(getActivity(), MessageFactory.getSessionKey(peerId, 1));
                getActivity().finish();
                break;
            }
            case R.id.bt_del: {
                // The stored friend entity is handed to the delete dialog; the outcome arrives
                // later as a DEL_FRIEND event.
                ContactEntity contactEntity = IMServiceManager.getInstance().getIMService().getFriendManager().getFriend(peerId);
                GroupNavigator.showDeleteFriendDialog(getActivity(), contactEntity);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker; the load function also checks isCancelled between
        // its steps.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        // Unregistering here matches the guarded registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
