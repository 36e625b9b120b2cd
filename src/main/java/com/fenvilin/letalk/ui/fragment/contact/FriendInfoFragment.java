/*
 * Shows a contact's profile screen and the actions available for that contact. loadUserDetail
 * reads the local contact and the disk cache on an IO thread, then requests the server copy. A
 * successful reply is written to the disk cache and to the contact record, and may trigger a
 * second request for an archive link. Each result reaches applyUserInfo on the main thread, which
 * stores the profile and calls refreshUserViews to fill the avatar, name, gender, account,
 * organization or school rows and role chips. The action buttons and the top-right popup (remark,
 * share card, delete) depend on how the screen was entered and on whether the peer is already a
 * friend. Friend operations report back through sticky EventBus events, registered in
 * onViewCreated and unregistered in onDestroy.
 */
package com.fenvilin.letalk.ui.fragment.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.async.ContextTask;
import com.fenvilin.letalk.binding.FragmentFriendInfoBinding;
import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.OaInfo;
import com.fenvilin.letalk.http.entity.contact.UserClass;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.http.entity.share.CardShare;
import com.fenvilin.letalk.http.response.UrlResponse;
import com.fenvilin.letalk.http.response.UserInfoResponse;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.ui.activity.DetailPortraitActivity;
import com.fenvilin.letalk.ui.activity.ShareActivity;
import com.fenvilin.letalk.ui.activity.contact.FriendInfoActivity;
import com.fenvilin.letalk.ui.activity.group.SendFriendRequestActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友详情
 */
public class FriendInfoFragment extends BaseDataBindingFragment<FragmentFriendInfoBinding> implements View.OnClickListener {

    private static final String TAG = "FriendInfoFragment";

    /**
     * Host activity, assigned in onAttach only when the context is a FriendInfoActivity. onCreate,
     * refreshUserViews, updateActionButtons and the avatar click all dereference it, so the
     * fragment must be hosted by that activity.
     */
    private FriendInfoActivity activity;

    /**
     * Built once in initPopupMenu and toggled from the toolbar item. onOptionsItemSelected lowers
     * the window alpha to 0.7 when it shows this popup, so every path that closes the popup sets
     * the alpha back to 1.
     */
    private PopupWindow popupWindow;// 右上角弹出窗

    /**
     * This row belongs to the popup content, not to the fragment layout. showProgress,
     * hideProgress and updateActionButtons all toggle it, which is why initPopupMenu runs before
     * any of them.
     */
    private LinearLayout deleteLayout;// 删除好友

    private ContextTask task;

    //用户角色名称
    private List<String> roleNames;

    /**
     * Profile read from the disk cache inside the Observable on the IO thread. The observer later
     * reads it on the main thread as the fallback in onComplete and onError; applyUserInfo treats
     * a null value as nothing to show.
     */
    private UserInfoResponse cachedResponse;

    /**
     * Peer id, used as the cache file suffix, the contact lookup key and the friend-map key.
     * onCreate reads the saved state first and the arguments second, so an argument value wins
     * when both exist.
     */
    private long peerId;

    private FrameLayout progressLayout;

    private ImageView genderView;

    private TextView nameView;// 昵称

    private TextView leNumberView;

    private SimpleDraweeView avatarView;// 头像

    /**
     * Null until onCreateOptionsMenu inflates the menu, which happens only for a friend or for
     * group entry. The item starts disabled, and updateActionButtons enables it once a profile has
     * been applied.
     */
    private MenuItem menuItem;// 菜单

    private TextView organizationView;// 机构

    private TextView departmentView;// 院系

    private TextView postView;// 职务

    private LinearLayout roleLayout;

    private RelativeLayout organizationLayout;

    private RelativeLayout departmentLayout;

    private RelativeLayout postLayout;

    private TextView schoolNameView;// 学校

    private RelativeLayout schoolLayout;

    private TextView classNameView;// 班级

    private RelativeLayout classLayout;

    private RelativeLayout phoneLayout;// 电话

    private TextView phoneView;

    private RelativeLayout archivesLayout;// 档案

    /**
     * Link returned by requestArchivesInfo. The archive row's click does nothing while this is
     * empty.
     */
    private String archivesUrl;

    private TextView addFriendView;// 添加好友

    private LinearLayout sendMessageLayout;// 发消息

    private TextView sendMessageView;

    /**
     * Uses two tags. The plain tag holds Boolean true while a confirm request is in flight. The
     * tag keyed by R.id.tv_validated holds the time of the last accepted click in milliseconds.
     */
    private TextView validatedView;// 通过验证

    /**
     * Set together with userInfoResponse in applyUserInfo; refreshUserViews, its only consumer of
     * both, is reached only from there. onCreate may seed it earlier from the activity.
     */
    private UserDetail userDetail;

    private UserInfoResponse userInfoResponse;

    //用户状态，为 2 时提示用户不存在
    private int userStatus = -1;

    /**
     * Keeps a typed reference to the host only when it is the expected activity; any other host
     * leaves activity null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FriendInfoActivity) {
            activity = (FriendInfoActivity) context;
        }
    }

    /**
     * Restores peerId and copies any profile the activity already holds. That lets shareUserCard
     * work and lets onError skip its toast before the network replies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("key_peerid")) {
            this.peerId = savedInstanceState.getLong("key_peerid");
        }
        // Read after the saved state on purpose, so a peer id in the arguments overrides a
        // restored one.
        Bundle data = getArguments();
        if (data != null && data.containsKey("key_peerid")) {
            this.peerId = data.getLong("key_peerid");
        }
        this.userDetail = this.activity.getUserDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_info;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters here: the popup and views must exist before showProgress touches
        // addFriendView, deleteLayout and progressLayout. Loading starts only after the sticky
        // EventBus registration.
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.setColor(getActivity(), getResources().getColor(R.color.color_31d5c7), 0, true);
        initPopupMenu();
        initViews();
        // onDestroy unregisters, while the view can be recreated on the same instance, so the
        // check avoids registering twice. registerSticky also delivers a FriendEvent posted before
        // this point, such as a pending confirm result.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        showProgress();
        loadUserDetail();
    }

    /**
     * 获取用户详情，先读缓存再请求网络
     */
    private void loadUserDetail() {
        // Receives at most one cache emission (when offline), then either a network response via
        // onNext or a completion or error. A successful network reply is never followed by
        // onComplete, so the cache is not re-applied over fresh data.
        Observer<UserInfoResponse> observer = new Observer<UserInfoResponse>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(UserInfoResponse response) {
                handleResponse(response);
            }

            public void handleResponse(UserInfoResponse response) {
                applyUserInfo(response);
            }

            @Override
            public void onError(Throwable e) {
                // Only touches UI while attached. The toast appears only when no profile is known
                // yet, either from the activity in onCreate or from an earlier applyUserInfo; the
                // cached copy is then shown if there is one.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    hideProgress();
                    if (userDetail == null) {
                        ToastUtils.makeText(getActivity(), getString(R.string.my_info_get_failed), Toast.LENGTH_SHORT).show();
                    }
                    applyUserInfo(cachedResponse);
                }
            }

            @Override
            public void onComplete() {
                // Reached on a non-2xx reply or a transport failure. applyUserInfo does its own
                // lifecycle check, so none is needed here.
                applyUserInfo(cachedResponse);
            }
        };
        // subscribe runs on an IO thread and results are observed on the main thread. Example
        // offline trace: the cache is emitted and shown, the request still goes out, it fails, the
        // emitter completes, and onComplete applies the same cache again.
        Observable.create(new ObservableOnSubscribe<UserInfoResponse>() {

            @Override
            public void subscribe(ObservableEmitter<UserInfoResponse> emitter) throws Exception {
                // Runs on the IO thread together with the cache read. It returns null when the
                // login service is missing or no row exists for the peer.
                ContactEntity localEntity = queryLocalUser(peerId);
                //先加载缓存
                cachedResponse = loadCachedUserInfo();
                //无网络时直接发送缓存
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    emitter.onNext(cachedResponse);
                }
                // A blank entity lets requestUserDetail fill in a fresh contact record for a peer
                // that is not stored locally yet.
                if (localEntity == null) {
                    localEntity = new ContactEntity();
                }
                // Only enqueues the request and returns at once. The emitter stays open until the
                // callback calls onNext, onError or onComplete.
                requestUserDetail(peerId, emitter, localEntity);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Reads the entry named "user_oa_" plus peerId under cache/user, the same directory and name
     * that requestUserDetail writes. The read and the write both pass true as the last argument,
     * so keep them in step if either changes.
     */
    private UserInfoResponse loadCachedUserInfo() {
        // 读取缓存的用户信息
        File dir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
        // mkdir creates only the last directory level; the application cache directory above it is
        // expected to exist.
        if (!dir.exists()) {
            dir.mkdir();
        }
        return FileUtils2.readFileCacheToBean("user_oa_" + peerId, dir, UserInfoResponse.class, true);
    }

    /**
     * 请求网络数据并设置对应缓存
     */
    private void requestUserDetail(final long leId, final ObservableEmitter<UserInfoResponse> emitter, final ContactEntity contactEntity) {
        Debugger.d(TAG, "reqNetUserDetail start");
        // The request carries the peer id and the _s/_m pair selecting the service and method,
        // plus the device and the login manager's ticket, as requestArchivesInfo does.
        Map<String, Object> params = new HashMap<>();
        params.put("lekeUserId", leId);
        params.put("_s", "im");
        params.put("_m", "getUserInfo");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getTicket());

        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                .getWithParams("https://im.service.example/api/w/getUserInfo.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any non-2xx status completes the stream, so the observer's onComplete
                        // falls back to the cache.
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "reqNetUserDetail success");
                            try {
                                byte[] bytes = response.body().bytes();
                                String result = new String(bytes, Charset.defaultCharset());
                                // The parsed response can be null or unsuccessful. It is still
                                // forwarded at the onNext below, so applyUserInfo either shows
                                // nothing or toasts the server message.
                                UserInfoResponse resp = JsonParser.parseResult(result, UserInfoResponse.class);
                                if (resp != null && resp.success) {
                                    final OaInfo oaInfo = resp.getOaInfo();
                                    final UserDetail userDetail = resp.getUserDetail();
                                    //保存网络数据到本地
                                    File dir = new File(LeTalkApplication.getInstance().getCacheDir() + File.separator + "user");
                                    if (!dir.exists()) {
                                        dir.mkdir();
                                    }
                                    // Only successful responses are written, so the cache file
                                    // only ever holds a success payload.
                                    FileUtils2.writeFileCache(resp, dir, "user_oa_" + leId, true);
                                    if (userDetail != null) {
                                        //记录用户状态
                                        userStatus = userDetail.isCanceled;
                                        //更新数据库生成临时联系人
                                        contactEntity.setPeerId(userDetail.userId);
                                        // Status is forced to -1 only when the message service's
                                        // user map lacks the peer. Otherwise the entity keeps
                                        // whatever status it already had.
                                        if (!IMProxy.getInstance().getMsgService().getUserMap().containsKey(userDetail.userId)) {
                                            //会话中没有该联系人时，设置status = -1
                                            contactEntity.setStatus(-1);
                                        }
                                        contactEntity.setAvatar(userDetail.photoUrl);
                                        contactEntity.setMainName(userDetail.nick);
                                        contactEntity.setRealName(userDetail.userName);
                                        contactEntity.setLeId(userDetail.loginName);
                                        contactEntity.setSex(userDetail.sex);
                                        contactEntity.setLocalPath("");
                                        // The school and role list is stored as JSON text on the
                                        // contact.
                                        contactEntity.setSchoolJson(JsonParser.toJson(userDetail.nowRoleSchoolList));
                                        IMProxy.getInstance().getMsgService().updateFriend(contactEntity);
                                    }
                                    if (oaInfo != null) {
                                        // The archive request is chained only when OA info is
                                        // present; otherwise archivesLayout is never touched by
                                        // this load.
                                        requestArchivesInfo(oaInfo.getLekeUserId(), oaInfo.getUserId());
                                    }
                                }
                                emitter.onNext(resp);
                            } catch (Throwable e) {
                                emitter.onError(e);
                                Debugger.e(TAG, "reqNetUserDetail, Exception = " + e);
                            }
                        } else {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        //请求失败 直接complete
                        emitter.onComplete();
                        Debugger.e(TAG, "reqNetUserDetail, onFailure, Throwable is  " + t);
                    }
                });

    }

    // 档案请求
    private void requestArchivesInfo(long leId, long userId) {
        // Fire-and-forget second request. The archive row is shown only on a successful reply with
        // a non-empty URL and hidden on an exception or transport failure. A non-2xx status only
        // logs and leaves the row as it was.
        Debugger.d(TAG, "reqArchivesInfo start");
        Map<String, Object> params = new HashMap<>();
        params.put("lekeUserId", leId);
        params.put("userId", userId);
        params.put("_s", "oa");
        params.put("_m", "getInfoButton");
        params.put("device", "android");
        params.put("ticket", IMLoginManager.getInstance().getTicket());
        HttpManager2.getInstance().apiRetrofit.create(HttpApi.class)
                .getWithParams("https://oa.service.example/oaapi/signin/getInfoButton.htm", params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Debugger.d(TAG, "reqArchivesInfo success");
                            try {
                                byte[] bytes = response.body().bytes();
                                String result = new String(bytes, Charset.defaultCharset());
                                UrlResponse urlResponse = JsonParser.parseResult(result, UrlResponse.class);
                                // All three conditions must hold; a successful reply with an empty
                                // URL neither shows nor hides the row.
                                if (urlResponse != null && urlResponse.success && !TextUtils.isEmpty(urlResponse.getUrl())) {
                                    archivesUrl = urlResponse.getUrl();
                                    archivesLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Throwable e) {
                                Debugger.e(TAG, "reqArchivesInfo, Exception = " + e);
                                archivesLayout.setVisibility(View.GONE);
                            }
                        } else {
                            Debugger.e(TAG, "reqArchivesInfo, response failed");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Debugger.e(TAG, "reqArchivesInfo, onFailure, Throwable is  " + t);
                        archivesLayout.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 通过用户id  查询数据库
     */
    private ContactEntity queryLocalUser(long leId) {
        // The database is initialized lazily with the logged-in user's id before the lookup, so
        // this screen can open before any other code has opened the database.
        DatabaseManager dbManager = IMProxy.getInstance().getIMService().getDbManager();
        if (!dbManager.isInitialized()) {
            //数据库对象没有初始化的话，先初始化数据库
            IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
            if (loginManager == null) { // 获取不到登录类，直接返回null
                return null;
            }
            dbManager.init(LeTalkApplication.getInstance(), loginManager.getLoginId());
        }
        return dbManager.getFriendByPeerId(leId);
    }

    /**
     * 应用数据到对应的界面
     */
    private void applyUserInfo(UserInfoResponse response) {
        Debugger.d(TAG, "updateResult start");
        // Because && binds tighter than ||, the API check pairs only with isDestroyed, which
        // exists from API 17. On older devices only the first three checks apply, and a detached
        // fragment returns before any view is touched.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
            return;
        }
        // Progress is hidden before the null and failure checks, so the spinner never stays up
        // after any result, including a missing cache.
        hideProgress();
        if (response == null) {
            Debugger.d(TAG, "updateResult response is null");
            return;
        }
        // A failed response shows the server message, or the network-timeout text when the message
        // is empty, and leaves the current views as they are.
        if (!response.success) {
            String errorMessage = response.message;
            if (TextUtils.isEmpty(errorMessage))
                errorMessage = getString(R.string.network_timeout);
            ToastUtils.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        //请求数据，成功，可能是缓存也可能是网络
        UserDetail userDetail = response.getUserDetail();
        if (userDetail == null) {
            Debugger.d(TAG, "updateResult UserDetail is null");
            return;
        }
        // The activity copy is updated too, because the avatar click reads the profile from the
        // activity, not from this fragment.
        activity.setUserDetail(userDetail);
        this.userInfoResponse = response;
        this.userDetail = userDetail;

        refreshUserViews();
    }


    /**
     * 右上角菜单弹框
     */
    private void initPopupMenu() {

        setToolbarTransparent();
        // 更多菜单项
        View contentView = View.inflate(getActivity(), R.layout.friend_menu_dialog, null);
        ImageView arrowView = (ImageView) contentView.findViewById(R.id.arrow_up);
        // MULTIPLY with white keeps the arrow image's own colors, since multiplying by full white
        // changes nothing.
        arrowView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), android.R.color.white), PorterDuff.Mode.MULTIPLY));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
        // Adds an 8dp right margin to the arrow, for example 24px on a density-3 screen.
        layoutParams.setMargins(0, 0, DensityUtils.dp2px(getActivity(), 8), 0);
        // Any touch on the popup content dismisses it and restores the alpha. It returns false so
        // the row click listeners below still receive the tap.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                return false;
            }
        });
        LinearLayout remarkLayout = (LinearLayout) contentView.findViewById(R.id.ll_remark);
        remarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu row closes the popup and restores full window alpha before running its
                // own action.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                openRemarkPage();
            }
        });
        LinearLayout shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                shareUserCard();
            }
        });
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                }
                // Looks up the contact from memory or the database for the delete dialog. The
                // outcome arrives as a DEL_FRIEND_SUCCESS or DEL_FRIEND_FAILURE event in
                // onEventMainThread.
                ContactEntity contactEntity = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(peerId);
                ChatUiHelper.showDeleteFriendDialog(getActivity(), contactEntity);
            }
        });

        // 更多菜单项
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A focusable, outside-touchable popup with a non-null background lets taps outside it
        // reach the touch interceptor below and close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                // An outside tap restores the alpha, dismisses the popup and is consumed; every
                // other event returns false and is handled normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp);
                    popupWindow.dismiss();
                    consume = true;
                }
                return consume;
            }
        });
        // Resets the alpha for any dismissal, including the back key, which none of the other
        // handlers cover.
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
     * 打开备注页
     */
    private void openRemarkPage() {
        // The four animations are, in order, enter, exit, pop-enter and pop-exit, so going back
        // slides the other way.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        Fragment fragment = new FriendRemarkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("LEFT_TITLE", getString(R.string.message_details));
        fragment.setArguments(bundle);
        ft.replace(R.id.fragment_container, fragment);
        // Adding to the back stack makes the back key return to this profile instead of closing
        // the activity.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 分享该用户的名片
     */
    private void shareUserCard() {
        // Does nothing until a profile is known. The card takes id, image and name from the
        // profile plus a fixed description string.
        if (userDetail != null) {
            CardShare share = new CardShare();
            share.id = userDetail.userId;
            share.img = userDetail.photoUrl;
            share.name = userDetail.userName;
            share.describe = getString(R.string.card);

            ShareMessage shareMessage = new ShareMessage();
            shareMessage.share = share;
            // The card is sent both as an object and as its JSON text, with the display type taken
            // from the card.
            shareMessage.setContent(JsonParser.toJson(share));
            shareMessage.setDisplayType(share.getType());
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            // setPackage restricts the intent to this application's own components.
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("KEY_TRANSPOND_CONTENT", shareMessage);
            startActivity(intent);
        }
    }

    private void initViews() {
        // Every lookup goes through the binding root. This must run before showProgress or
        // hideProgress, which use several of these fields.
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);

        avatarView = (SimpleDraweeView) binding.getRoot().findViewById(R.id.iv_avatar);
        // Clears any image so no stale avatar shows before the profile arrives.
        avatarView.setImageDrawable(null);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the activity's profile, which applyUserInfo keeps current; a tap before
                // any profile is known does nothing.
                if (activity.getUserDetail() != null) {
                    Intent avatarIntent = new Intent(getActivity(), DetailPortraitActivity.class);
                    avatarIntent.putExtra("key_avatar_url", ChatUiHelper.getRealAvatarUrl(activity.getUserDetail().photoUrl));
                    avatarIntent.putExtra("is_image_contact_avatar", true);
                    startActivity(avatarIntent);
                }
            }
        });

        nameView = (TextView) binding.getRoot().findViewById(R.id.tv_name);
        genderView = (ImageView) binding.getRoot().findViewById(R.id.iv_gender);
        leNumberView = (TextView) binding.getRoot().findViewById(R.id.tv_le_number);
        roleLayout = (LinearLayout) binding.getRoot().findViewById(R.id.role_layout);

        organizationLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_organization);
        organizationView = (TextView) binding.getRoot().findViewById(R.id.tv_organization);
        departmentLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_department);
        departmentView = (TextView) binding.getRoot().findViewById(R.id.tv_department);
        postLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_post);
        postView = (TextView) binding.getRoot().findViewById(R.id.tv_post);

        schoolLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_school);
        schoolNameView = (TextView) binding.getRoot().findViewById(R.id.tv_school_name);
        classLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_class);
        classNameView = (TextView) binding.getRoot().findViewById(R.id.tv_class_name);

        addFriendView = (TextView) binding.getRoot().findViewById(R.id.tv_add_friend);

        archivesLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_archives);
        archivesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays inert until requestArchivesInfo has stored a link.
                if (!TextUtils.isEmpty(archivesUrl)) {
                    ChatUiHelper.openUrlInApp(getActivity(), archivesUrl);
                }

            }
        });

        sendMessageLayout = (LinearLayout) binding.getRoot().findViewById(R.id.ll_send_message);
        sendMessageView = (TextView) binding.getRoot().findViewById(R.id.tv_send_message);

        validatedView = (TextView) binding.getRoot().findViewById(R.id.tv_validated);
        validatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two guards stop repeat confirms. Example: a click at 5000 ms sets the Boolean
                // tag and the time. A failure event at 5300 clears the tag. A click at 5800 is 800
                // ms after the stored time, within 1000, so it only shows the processing toast.
                if (v.getTag() != null && (v.getTag() instanceof Boolean) && (Boolean) v.getTag()) {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_system_processing_tip), Toast.LENGTH_SHORT).show();
                } else {
                    long currTime = System.currentTimeMillis();
                    if (v.getTag(R.id.tv_validated) != null && (currTime - (long) v.getTag(R.id.tv_validated)) <= 1000) {
                        ToastUtils.makeText(getActivity(), getString(R.string.common_system_processing_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        showProgress();
                        // Sends the confirm for peerId with 0 as the second argument. The result
                        // arrives as a CONFIRM_NEW_FRIEND event, which resets the Boolean tag.
                        IMProxy.getInstance().getIMService().getFriendManager().confirmFriend(peerId, 0);// 通过好友验证
                        // 更新view
                        v.setTag(true);
                        v.setTag(R.id.tv_validated, System.currentTimeMillis());
                        validatedView.setEnabled(false);
                    }
                }
            }
        });

        addFriendView.setOnClickListener(this);
        sendMessageLayout.setOnClickListener(this);

        phoneLayout = (RelativeLayout) binding.getRoot().findViewById(R.id.rl_phone);
        phoneView = (TextView) binding.getRoot().findViewById(R.id.tv_phone_str);
        phoneLayout.setOnClickListener(this);

        // Caps the name width at the screen width minus 80dp; on a 1080px screen at density 3 that
        // is 1080 − 240 = 840px.
        nameView.setMaxWidth(DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 80f));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this id back on recreation. The profile is saved only when one is known.
        outState.putLong("key_peerid", peerId);
        if (userDetail != null) {
            outState.putParcelable("USER_DETAIL", userDetail);
        }
    }


    /**
     * 刷新界面，信息在userDetail
     */
    private void refreshUserViews() {
        if (userDetail != null) {
            // OA info is read from the same response that supplied userDetail; both are set
            // together in applyUserInfo.
            OaInfo oaInfo = userInfoResponse.getOaInfo();
            ContactEntity contactEntity = IMProxy.getInstance().getIMService().getFriendManager().getCachedOrDbUser(peerId);
            //头像
            if (TextUtils.isEmpty(userDetail.photoUrl)) {
                // With no photo URL, a default avatar is chosen by sex from the contact entity,
                // which may be null here.
                avatarView.setImageResource(UserNameUtils.getSexAvatarRes(contactEntity));
            } else {
                // Requests an avatar resized to the dp_px_100 dimension in pixels and passes the
                // sex along to the image helper.
                FrescoUtils.setAvatarImage(activity, avatarView, ChatUiHelper.getResizedAvatarUrl(getResources().getDimensionPixelSize(R.dimen.dp_px_100), userDetail.photoUrl), userDetail.sex);
            }
            //电话
            if (oaInfo != null && !TextUtils.isEmpty(oaInfo.getPhone())) {
                phoneLayout.setVisibility(View.VISIBLE);
                phoneView.setText(oaInfo.getPhone());
            } else {
                phoneLayout.setVisibility(View.GONE);
            }
            //昵称, 管理员设置的昵称，群备注
            GroupEntity groupEntity = GroupManager.getInstance().getGroup(activity.getGroupId());
            // Scans the current group's members for this peer. When GroupManager returns no group,
            // groupMemberEntity stays null and only the contact feeds the name.
            GroupMemberEntity groupMemberEntity = null;
            if (groupEntity != null) {
                for (GroupMemberEntity memberEntity : groupEntity.getMemberList()) {
                    if (memberEntity.getPeerId() == userDetail.userId) {
                        groupMemberEntity = memberEntity;
                        break;
                    }
                }
            }
            // With a local contact, the remark (group member first or contact, as the helper
            // decides) is copied into userDetail and the display name is built from both. Without
            // one, the name comes from the profile alone.
            if (contactEntity != null) {
                userDetail.remark = UserNameUtils.getRemarkFromEither(groupMemberEntity, contactEntity);
                String name = UserNameUtils.getGroupDisplayName(groupMemberEntity, contactEntity);
                nameView.setText(name);
            } else {
                String name = UserNameUtils.getUserDetailName(userDetail);
                nameView.setText(name);
            }

            //性别
            if (userDetail.sex == null) {
                genderView.setVisibility(View.GONE);
            } else if (userDetail.sex.intValue() == 1) {
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.detail_info_male);
            } else if (userDetail.sex.intValue() == 2) {
                genderView.setVisibility(View.VISIBLE);
                genderView.setImageResource(R.drawable.detail_info_fmale);
            } else {
                genderView.setVisibility(View.GONE);
            }
            //账号
            leNumberView.setVisibility(View.VISIBLE);
            // The account line is always shown, with an empty login name formatted in when none is
            // set.
            String leNumberText = String.format(getString(R.string.my_info_letalk_number), TextUtils.isEmpty(userDetail.loginName) ? "" : userDetail.loginName);
            leNumberView.setText(leNumberText);
            //机构，院系，职务
            schoolLayout.setVisibility(View.GONE);
            // School and class rows are reset to hidden on every refresh; only the role checks
            // below can show them again.
            classLayout.setVisibility(View.GONE);
            if (oaInfo != null) {
                // Each OA row is shown only when its text is non-empty, but the text is set either
                // way.
                organizationLayout.setVisibility(TextUtils.isEmpty(oaInfo.getOrganization()) ? View.GONE : View.VISIBLE);
                organizationView.setText(oaInfo.getOrganization());
                departmentLayout.setVisibility(TextUtils.isEmpty(oaInfo.getDepartment()) ? View.GONE : View.VISIBLE);
                departmentView.setText(oaInfo.getDepartment());
                postLayout.setVisibility(TextUtils.isEmpty(oaInfo.getPost()) ? View.GONE : View.VISIBLE);
                postView.setText(oaInfo.getPost());
            } else {
                organizationLayout.setVisibility(View.GONE);
                departmentLayout.setVisibility(View.GONE);
                postLayout.setVisibility(View.GONE);
            }

            // Buttons are updated before the slower role layout work below, and progress is hidden
            // again in case this refresh came from a cache emission.
            updateActionButtons();
            hideProgress();
            //用户角色
            List<RoleSchoolInfo> centerRole = new ArrayList<>();
            List<RoleSchoolInfo> studentRoles = new ArrayList<>();
            List<RoleSchoolInfo> parentInfo = new ArrayList<>();
            List<RoleSchoolInfo> nonParentRoles = new ArrayList<>();
            // The four lists are rebuilt from scratch on each refresh, while roleNames is reused
            // and cleared. The existing comment explains how each role is classified.
            if (userDetail.nowRoleSchoolList != null) {
                if (roleNames == null) {
                    roleNames = new ArrayList<>();
                } else {
                    roleNames.clear();
                }
                // A role with id 100 and school id 0 is a center role. It only counts toward
                // centerRole and studentRoles and adds no name. For example, roles [100/0, 100/5 "Y",
                // 102/5 "Z"] give centerRole 1, studentRoles 2, parentInfo 1, nonParentRoles 1 and
                // roleNames ["Y", "Z"].
                for (RoleSchoolInfo info : userDetail.nowRoleSchoolList) {
                    if (info.roleId == 100 && info.schoolId == 0) {//没有学校的中心角色
                        studentRoles.add(info);
                        centerRole.add(info);
                        continue;
                    } else if (info.roleId == 100) {
                        studentRoles.add(info);
                    }
                    if (info.roleId == 102) {//是否有家长角色
                        parentInfo.add(info);
                    } else {
                        nonParentRoles.add(info);
                    }
                    // A role with an empty name still counts toward the lists above but produces
                    // no chip.
                    if (TextUtils.isEmpty(info.roleName)) {
                        continue;
                    }
                    roleNames.add(info.roleName);
                }
            }
            // Old chips are removed at once; the new ones are added only after layout, inside the
            // posted Runnable.
            roleLayout.removeAllViews();
            // Posting defers the work until after layout, so getWidth returns the real width; a
            // width of 0 leaves the row empty.
            roleLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (roleNames == null || roleNames.size() == 0) {
                        return;
                    }
                    //当前最大宽度
                    int layoutWidth = roleLayout.getWidth();
                    final int childDp = getResources().getDimensionPixelSize(R.dimen.dp_px_50);
                    int unKnowDp = getResources().getDimensionPixelSize(R.dimen.dp_px_16);
                    //两个角色标签之间的距离
                    int padding = getResources().getDimensionPixelSize(R.dimen.dp_px_4);
                    if (layoutWidth <= 0 || roleNames.size() <= 0) {
                        return;
                    }
                    // haveDp is the remaining width. Example with childDp 100, padding 8, unKnowDp
                    // 32 and width 300: a 60px name counts 108 (192 left); a 150px name counts 150
                    // (42 left, still at least 32, so it is added); a 90px name counts 108 (−66
                    // left), so the ellipsis view replaces it and the loop stops.
                    int haveDp = layoutWidth;
                    for (int i = 0; i < roleNames.size(); i++) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tv_role_text, null);
                        TextView roleText = (TextView) view.findViewById(R.id.tv_role);
                        roleText.setText(roleNames.get(i));
                        //测量内容宽度
                        roleText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int textWidth = roleText.getMeasuredWidth();
                        if (textWidth < childDp) {
                            //不足50dp，设置布局宽度
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) roleText.getLayoutParams();
                            params.width = childDp;
                            roleText.setLayoutParams(params);
                            // Only widened chips count the gap between chips; a chip wider than
                            // childDp counts its measured width alone.
                            textWidth = childDp + padding;
                        }
                        haveDp = haveDp - textWidth;
                        Debugger.d(TAG, "mRoleLayout :" + layoutWidth + ";textWidth:" + textWidth + ";childDp:" + childDp + ";unKnowDp:" + unKnowDp + ";haveDp:" + haveDp);
                        // The chip that crosses the limit is not added; one ellipsis view takes
                        // its place and no further names are tried.
                        if (haveDp < unKnowDp) {
                            //角色拼接后面插入省略号→
                            View unKnowView = LayoutInflater.from(getActivity()).inflate(R.layout.un_know_view, null);
                            roleLayout.addView(unKnowView);
                            break;
                        }
                        roleLayout.addView(view);
                    }
                    roleLayout.invalidate();
                }
            });
            //学校班级
            if (oaInfo == null && userDetail.nowRoleSchoolList != null) {
                // Student case: no school-less center role and every role has id 100. For example,
                // roles [100/5] give studentRoles 1, equal to the list size, so the school row is
                // shown.
                if (centerRole.size() == 0 && (studentRoles.size() != 0 && studentRoles.size() == userDetail.nowRoleSchoolList.size())) {
                    organizationLayout.setVisibility(View.GONE);
                    departmentLayout.setVisibility(View.GONE);
                    postLayout.setVisibility(View.GONE);
                    // Shows the first student role that has a non-zero school id.
                    for (RoleSchoolInfo info : studentRoles) {
                        if (info.schoolId != 0) {
                            schoolLayout.setVisibility(View.VISIBLE);
                            schoolNameView.setText(info.schoolName);
                            break;
                        }
                    }
                    final List<UserClass> studentClassList = userDetail.studentClassList;
                    if (studentClassList != null && studentClassList.size() > 0) {
                        classLayout.setVisibility(View.VISIBLE);
                        // Shows only the first class of the student's class list.
                        classNameView.setText(studentClassList.get(0).name);
                    }
                }
                // Parent-only means at least one 102 role and nothing in nonParentRoles. School-less
                // center roles count toward neither list. Either case hides every organization and
                // school row and ends the method.
                boolean isParent = parentInfo.size() > 0 && nonParentRoles.size() == 0;
                // Center case: every role is a school-less center role. For example, [100/0] gives
                // centerRole 1 against a list size of 1.
                boolean center = (centerRole.size() != 0 && userDetail.nowRoleSchoolList.size() == centerRole.size());
                Debugger.d(TAG, "initData isParent:" + isParent + ";isStudentCenter:" + center);
                // For the center or parent-only case, every organization and school row is hidden.
                // The return ends the method, since nothing follows it.
                if (center || isParent) {
                    organizationLayout.setVisibility(View.GONE);
                    departmentLayout.setVisibility(View.GONE);
                    postLayout.setVisibility(View.GONE);
                    schoolLayout.setVisibility(View.GONE);
                    classLayout.setVisibility(View.GONE);
                    return;
                }
                // Every other mix shows the first role with a non-zero school id. For example,
                // [101/0, 103/7] shows school 7's name; a list whose schools are all 0 leaves the
                // school row hidden.
                if (oaInfo == null && userDetail.nowRoleSchoolList != null) {
                    for (RoleSchoolInfo info : userDetail.nowRoleSchoolList) {
                        if (info.schoolId != 0) {//显示第一所学校
                            schoolLayout.setVisibility(View.VISIBLE);
                            schoolNameView.setText(info.schoolName);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新界面元素
     */
    private void updateActionButtons() {
        // Does nothing without the IM service, leaving the buttons in whatever state they already
        // had.
        if (IMProxy.getInstance().getIMService() != null) {
            // Group entry enables the menu whether or not the peer is a friend; the other two
            // entries enable it only for friends.
            if (activity.getGroupId() > 0) {//群转过来的
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                }
                // A friend gets send message and delete, with add and validate hidden.
                if (IMProxy.getInstance().getIMService().getFriendManager().getUserMap().containsKey(peerId)) {// 如果联系人中有就不显示“添加到联系人”
                    addFriendView.setVisibility(View.GONE);
                    sendMessageLayout.setVisibility(View.VISIBLE);
                    sendMessageView.setText(getString(R.string.chat_info_send));
                    deleteLayout.setVisibility(View.VISIBLE);
                    validatedView.setVisibility(View.GONE);
                } else {
                    // A non-friend from a group gets the add button. Send message starts hidden,
                    // and updateSendMessageButton may show it again.
                    addFriendView.setVisibility(View.VISIBLE);
                    sendMessageLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    validatedView.setVisibility(View.GONE);
                    updateSendMessageButton();
                }
            } else {
                // A null verification flag counts as false and falls through to the default entry.
                if (activity.getVerification() != null && activity.getVerification()) {// 申请验证信息跳转过来的
                    if (IMProxy.getInstance().getIMService().getFriendManager().getUserMap().containsKey(peerId)) {// 如果联系人中有就不显示“已验证”
                        addFriendView.setVisibility(View.GONE);
                        sendMessageLayout.setVisibility(View.VISIBLE);
                        sendMessageView.setText(getString(R.string.chat_info_send));
                        deleteLayout.setVisibility(View.VISIBLE);
                        validatedView.setVisibility(View.GONE);
                        if (menuItem != null) {
                            menuItem.setEnabled(true);
                        }
                    } else {
                        // A peer who sent a pending request gets only the validate button; send
                        // message may again be shown by updateSendMessageButton.
                        validatedView.setVisibility(View.VISIBLE);
                        addFriendView.setVisibility(View.GONE);
                        sendMessageLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        updateSendMessageButton();
                    }
                } else {
                    if (IMProxy.getInstance().getIMService().getFriendManager().getUserMap().containsKey(peerId)) {// 如果联系人中有就不显示“添加到联系人”
                        addFriendView.setVisibility(View.GONE);
                        sendMessageLayout.setVisibility(View.VISIBLE);
                        sendMessageView.setText(getString(R.string.chat_info_send));
                        deleteLayout.setVisibility(View.VISIBLE);
                        validatedView.setVisibility(View.GONE);
                        if (menuItem != null) {
                            menuItem.setEnabled(true);
                        }
                    } else {
                        addFriendView.setVisibility(View.VISIBLE);
                        sendMessageLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        validatedView.setVisibility(View.GONE);
                        updateSendMessageButton();
                    }
                }
            }
            // Add friend is hidden when RoleUtils.isOnlyStudent(..., false) holds for either the
            // peer's roles or the logged-in user's roles.
            if (addFriendView.getVisibility() == View.VISIBLE) {
                // Looks up the logged-in user's profile. Either role list may be null and is
                // passed to RoleUtils as it is.
                UserDetail detail = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(IMLoginManager.getInstance().getLoginId());
                List<RoleSchoolInfo> peerRoles = userDetail == null ? null : userDetail.nowRoleSchoolList;
                List<RoleSchoolInfo> myRoles = detail == null ? null : detail.nowRoleSchoolList;
                if (RoleUtils.isOnlyStudent(peerRoles, false) || RoleUtils.isOnlyStudent(myRoles, false)) {
                    addFriendView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so the toolbar never keeps an item from a previous screen.
        menu.clear();
        // No menu is shown without the IM service, or when the peer is neither a friend nor
        // reached through a group. For example, a stranger opened through a verification request
        // gets no menu.
        if ((IMProxy.getInstance().getIMService() == null
                || ((!IMProxy.getInstance().getIMService().getFriendManager().getUserMap().containsKey(peerId))
                && activity.getGroupId() <= 0))) {
            return;
        }
        inflater.inflate(R.menu.menu_menu, menu);
        menuItem = menu.findItem(R.id.menu_menu);
        menuItem.setTitle("");
        menuItem.setEnabled(false);//起始状态为不可用，请求数据之后更改状态为true
        Drawable normalIcon = ContextCompat.getDrawable(getActivity(), R.drawable.detail_info_menu);
        Drawable pressedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.detail_info_menu);
        // Both states use the same drawable, so pressing the icon does not change its look.
        menuItem.setIcon(StringUtils.createStateDrawable(normalIcon, pressedIcon));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_menu) {
            // Each tap toggles the popup. Opening it dims the window to 70% alpha.
            if (popupWindow != null && !popupWindow.isShowing()) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.7f;
                getActivity().getWindow().setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On API 19 and later the popup is anchored below the toolbar at its right
                    // edge, pulled up by 12dp (36px at density 3).
                    popupWindow.showAsDropDown(toolbar, 0, -DensityUtils.dp2px(getActivity(), 12),
                            Gravity.RIGHT);
                } else {
                    try {
                        // Older APIs place the popup at the top right, at y equal to the status
                        // bar height plus the toolbar height. For example, 72 + 168 puts it 240px
                        // down. If this lookup throws, the popup is not shown.
                        int resourceId = getActivity().getResources().getIdentifier("status_bar_height",
                                "dimen", "android");
                        int heightStatusBar = getActivity().getResources().getDimensionPixelSize(resourceId);
                        int heightToolBar = toolbar.getHeight();
                        int heightFinish = heightStatusBar + heightToolBar;
                        popupWindow.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, 0,
                                heightFinish);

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
            // The menu tap is consumed here and is not passed on to the activity.
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 更新发消息按钮状态
     */
    private void updateSendMessageButton() {
        // Callers set sendMessageLayout to GONE first. Without the IM service, or with no login
        // service, it stays hidden.
        if (IMProxy.getInstance().getIMService() != null) {
            // 如果在会话中，则允许发消息
            if (IMProxy.getInstance().getMsgService().getUserMap().containsKey(peerId)) {
                sendMessageView.setText(getString(R.string.chat_info_send));
                sendMessageLayout.setVisibility(View.VISIBLE);
            } else {
                IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                if (loginManager != null) {
                    // Asks whether the logged-in user may chat with this peer; only CAN_CHAT shows
                    // the send button.
                    UserDetail detail = IMProxy.getInstance().getIMService().getDbSessionManager().getUserDetail(loginManager.getLoginId());
                    //判断与对方聊天权限
                    if (IMProxy.getInstance().getFileService().checkChatPermission(detail, userDetail) == IMMessageManager.ChatPermission.CAN_CHAT) {
                        sendMessageView.setText(getString(R.string.chat_info_send));
                        sendMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        sendMessageLayout.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    // eventbus 回调方法
    public void onEventMainThread(FriendEvent event) {
        // Events that arrive while the fragment is detached are ignored.
        if (isAdded()) {
            switch (event.action) {
                case FRIEND_INFO_UPDATE:
                    // Only a visible fragment reacts. The data must be a list of ids, and the
                    // unchecked cast expects Long values to match peerId.
                    if (event.data != null && event.data instanceof List && isVisible()) {
                        List<Long> result = (List<Long>) event.data;
                        if (result.contains(peerId)) {
                            updateActionButtons();
                        }
                    }
                    break;
                case DEL_FRIEND_FAILURE:// 删除好友失败
                    ToastUtils.makeText(getActivity(), getString(R.string.friend_delete_failed), Toast.LENGTH_SHORT).show();
                    // Each handled result event is removed from the sticky store, so a later
                    // registration does not replay it.
                    EventBus.getDefault().removeStickyEvent(event);
                    break;
                case DEL_FRIEND_SUCCESS:// 删除好友成功
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(event);
                    // A successful delete hides progress and finishes the host activity.
                    getActivity().finish();
                    break;
                case CONFIRM_NEW_FRIEND_SUCCESS:// 验证通过
                    // After a successful confirm the button stays disabled. The Boolean tag is
                    // cleared, but the time tag stays.
                    validatedView.setEnabled(false);
                    validatedView.setTag(false);
                    EventBus.getDefault().removeStickyEvent(event);
                    hideProgress();
                    break;
                case CONFIRM_NEW_FRIEND_FAILURE:// 验证未通过
                    // After a failed confirm the button is enabled again so the user can retry,
                    // still subject to the 1000 ms guard.
                    validatedView.setTag(false);
                    validatedView.setEnabled(true);
                    hideProgress();
                    EventBus.getDefault().removeStickyEvent(event);
                    break;
                default:
                    break;
            }
        }
    }

    private void hideProgress() {
        // Mirrors showProgress. Both need the popup and the views to be initialized.
        addFriendView.setEnabled(true);
        deleteLayout.setEnabled(true);
        sendMessageLayout.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
    }


    private void showProgress() {
        addFriendView.setEnabled(false);
        deleteLayout.setEnabled(false);
        sendMessageLayout.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // userStatus comes from isCanceled in a successful network reply and stays -1
            // otherwise, so a profile shown only from cache never blocks adding.
            case R.id.tv_add_friend:
                //状态为2的暂时无法添加好友
                if (2 == userStatus) {
                    ToastUtils.makeText(getActivity(), getString(R.string.common_user_not_exist), Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent(getActivity(), SendFriendRequestActivity.class);
                    data.putExtra("USER_ID", peerId);
                    startActivity(data);
                }
                break;
            case R.id.rl_phone:
                // ACTION_DIAL opens the dialer with the shown number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phoneView.getText().toString());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.ll_send_message:
                // Opens the chat through a session key built from peerId and 1.
                ChatUiHelper.openChatBySessionKey(getActivity(), SessionKeyBuilder.buildSessionKey(peerId, 1));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        // Unregistered here rather than when the view is destroyed, which is why onViewCreated
        // checks isRegistered before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
