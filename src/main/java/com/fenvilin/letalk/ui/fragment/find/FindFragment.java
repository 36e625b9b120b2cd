/*
 * Runs the discovery tab. It loads the user's children list and the server's role-and-school list
 * on an IO thread, merges them on the main thread into one role list for a drop-down popup in the
 * activity toolbar, and swaps a FindSubFragment into the container for the chosen entry.
 * requestData is the central path: it fills remoteChildrenList, localChildrenList and
 * serverRoleSchoolList off the main thread, then handleResult rebuilds roleSchoolList and hands
 * chooseCurFindRoleSchool's pick to initChildFragment. EventBus events for login, role opening and
 * child binding start the request again, and isRequesting stops the login and visibility paths
 * from starting a second one while one runs. curRoleSchool and needRequestData decide whether the
 * sub page is rebuilt or kept.
 */
package com.fenvilin.letalk.ui.fragment.find;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.find.FindChildren;
import com.fenvilin.letalk.http.entity.find.FindRoleSchool;
import com.fenvilin.letalk.http.entity.lesson.RoleInfo;
import com.fenvilin.letalk.http.entity.lesson.SchoolInfo;
import com.fenvilin.letalk.http.rsp.find.FindChildrenResponse;
import com.fenvilin.letalk.http.rsp.find.FindRoleSchoolResponse;
import com.fenvilin.letalk.imservice.event.ChildBindState;
import com.fenvilin.letalk.imservice.event.FindConfigEvent;
import com.fenvilin.letalk.imservice.event.LoginEvent;
import com.fenvilin.letalk.imservice.event.UserRoleAction;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.FindGuidePageActivity;
import com.fenvilin.letalk.ui.adapter.FindRoleSchoolAdapter;
import com.fenvilin.letalk.ui.entity.EntityWrapper;
import com.fenvilin.letalk.ui.fragment.base.BaseFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.ConstraintHeightListView;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Response;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发现页Fragment
 */
public class FindFragment extends BaseFragment {

    private static final String TAG = "FindFragment";

    /**
     * 列表为空时所要显示的页面
     */
    private LeTalkEmptyView emptyView;
    /**
     * Arrow next to the role label; rotateArrow turns it when the popup opens or closes, and
     * updateCurRoleInfo hides it when there are fewer than two entries.
     */
    private ImageView roleArrowView;
    /**
     * Bind-child prompt, made visible by initChildFragment only when the chosen entry has role id
     * 102 and childrenList is null or empty.
     */
    private View inBindChildView;
    /**
     * 切换角色控件
     */
    private View changeRoleView;
    /**
     * Toolbar label that updateCurRoleInfo sets to the chosen entry's role name.
     */
    private TextView curRoleText;

    /**
     * 子女列表（远程请求结果和本地缓存）
     */
    private EntityWrapper<List<FindChildren>> remoteChildrenList;
    /**
     * Filled only when requestData runs with isNeedLocalData true, so a call with false reuses
     * whatever an earlier run loaded; it is written on the IO thread and read in handleResult on
     * the main thread.
     */
    private EntityWrapper<List<FindChildren>> localChildrenList;
    /**
     * Children list last applied by handleResult; it decides the bind prompt in initChildFragment
     * and the guide page type in hideLoadingView.
     */
    private List<FindChildren> childrenList;
    /**
     * 切换角色弹窗
     */
    private PopupWindow rolePopup;
    /**
     * Created once and kept across view rebuilds; updateCurRoleInfo pushes the selected entry and
     * roleSchoolList into it.
     */
    private FindRoleSchoolAdapter roleAdapter;
    private ConstraintHeightListView roleListView;

    /**
     * 存储选中的发现页角色和学校信息
     */
    private FindRoleSchool curRoleSchool;
    /**
     * 当前发现页请求状态
     */
    private boolean isRequesting = false;
    /**
     * 存储当前发现页角色和学校列表信息
     */
    private List<FindRoleSchool> roleSchoolList = new ArrayList<>();
    /**
     * 最近一次成功请求到的服务器角色和学校列表
     */
    private volatile List<FindRoleSchool> serverRoleSchoolList = new ArrayList<>();
    /**
     * Mirrors tab visibility through onHiddenChanged; hideLoadingView opens the guide page only
     * while this is true.
     */
    private boolean showGuidePage = true;

    /**
     * Set only by initCurRole, true when the login-derived entry differs from the previous
     * curRoleSchool; initChildFragment reads it to force a rebuild of the sub page.
     */
    private boolean needRequestData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d(TAG, "onCreate()");
        // EventBus rejects registering the same subscriber twice, hence the check. The fragment
        // stays registered until onDestroy, so events can arrive while its view is gone, and that
        // is why the handlers check isAdded or isActivityAlive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * With show true the arrow turns from 180 to 0 degrees, with false from 0 to 180. The pivot is
     * the view's current centre, so an unmeasured view with width 0 turns about its top-left
     * corner.
     */
    private void rotateArrow(ImageView imageView, boolean show) {
        float fromDegrees = 180f;
        float toDegrees = 0f;
        float pivotX = imageView.getWidth() / 2f;
        float pivotY = imageView.getHeight() / 2f;
        if (!show) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX,
                pivotY);
        animation.setDuration(300);
        // 设置保持动画最后的状态
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    /**
     * 初始化角色切换控件
     */
    private void initView() {
        // The switcher and its arrow live in the host activity's toolbar, not in this fragment's
        // layout, so these lookups go through getActivity() and need the activity's layout to be
        // set.
        final View toolbarContent = getActivity().findViewById(R.id.ll_toolbar_content);
        changeRoleView = getActivity().findViewById(R.id.ll_change_role);
        roleArrowView = (ImageView) getActivity().findViewById(R.id.iv_role_arrow);
        changeRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRolePopup(toolbarContent);
                // showRolePopup always shows the window, so this normally takes the first branch
                // and turns the arrow from 0 to 180; the dismiss listener turns it back.
                if (rolePopup != null && rolePopup.isShowing())
                    rotateArrow(roleArrowView, false);
                else
                    rotateArrow(roleArrowView, true);
            }
        });

        curRoleText = (TextView) getActivity().findViewById(R.id.tv_cur_role);
        // The popup content is inflated once without a parent, and the same window is reused on
        // every open.
        View popupView = View.inflate(getContext(), R.layout.popup_find_change_role, null);
        roleListView = (ConstraintHeightListView) popupView.findViewById(R.id.choose_list);
        // Focusable makes taps outside and the back key go to the popup.
        rolePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        rolePopup.setFocusable(true);
        rolePopup.setOutsideTouchable(true);
        // A transparent background drawable is set so outside touches can dismiss the popup.
        rolePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Restores the arrow on every dismiss, including the ones caused by an outside touch or
        // the back key.
        rolePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateArrow(roleArrowView, true);
            }
        });
        // Tapping the frame around the list, outside any item, closes the popup.
        FrameLayout popupLayout = (FrameLayout) popupView.findViewById(R.id.pop_layout);
        popupLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((rolePopup != null) && (rolePopup.isShowing())) {
                    rolePopup.dismiss();
                    rotateArrow(roleArrowView, true);
                }
            }
        });
        // The adapter is kept across view recreation, so the entries and selection it already
        // holds stay until updateCurRoleInfo replaces them.
        if (roleAdapter == null)
            roleAdapter = new FindRoleSchoolAdapter(getContext());
        roleListView.setAdapter(roleAdapter);
        roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check covers a click after roleSchoolList was rebuilt shorter. While
                // curRoleSchool is null a click only closes the popup.
                if (position < roleSchoolList.size() && curRoleSchool != null) {
                    FindRoleSchool roleSchool = roleSchoolList.get(position);
                    // Entries are compared by role id only, so another entry with the same role id
                    // does not call changeRole. For role id 102, for example another child, it
                    // goes to initChildFragment, which rebuilds the sub page if the entry is not
                    // equal to curRoleSchool.
                    if (curRoleSchool.getRoleId() != roleSchool.getRoleId()) {
                        changeRole(roleSchool);
                    } else if (roleSchool.getRoleId() == 102) {
                        initChildFragment(roleSchool);
                    }
                }
                // The popup closes after any item click, whether or not the role changed.
                if ((rolePopup != null) && (rolePopup.isShowing())) {
                    rolePopup.dismiss();
                    rotateArrow(roleArrowView, true);
                }
            }
        });

        // Sets the label and curRoleSchool from the login info at once, before any network data
        // arrives.
        initCurRole();
    }

    //显示角色选择器
    public void showRolePopup(View anchor) {
        int popupHeight;
        // 隐藏PopupWindow
        if ((rolePopup != null) && (rolePopup.isShowing())) {
            rolePopup.dismiss();
        }
        // On API 24 and above the popup is placed by screen coordinates just below the anchor. The
        // window starts with height MATCH_PARENT, so the first open sets it to the screen height
        // minus the anchor's bottom. For example, screen 1920, anchor top 72 and height 144 give a
        // height of 1704 and a y of 216, and later opens keep that height because it is smaller
        // than the screen. This branch relies on initView having created rolePopup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            popupHeight = rolePopup.getHeight();
            if ((popupHeight == ViewGroup.LayoutParams.MATCH_PARENT) || (DensityUtils.getScreenHeight(getContext())
                    <= popupHeight))
                rolePopup.setHeight(DensityUtils.getScreenHeight(getContext())
                        - location[1]
                        - anchor.getHeight());
            rolePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]
                    + anchor.getHeight());
            rolePopup.update();
        } else if (rolePopup != null) {
            // 在当前位置的下方显示PopupWindow
            rolePopup.showAsDropDown(anchor, 0, 0);
            rolePopup.update();
        }
        // setSelection is posted so it runs after the list has laid out the adapter's rows. A
        // negative index, meaning no matching entry, skips scrolling.
        if (roleAdapter != null) {
            final int selectedIndex = roleAdapter.indexOfSelectedSchool();
            if (selectedIndex >= 0 && selectedIndex < roleAdapter.getCount()) {
                roleListView.post(new Runnable() {
                    @Override
                    public void run() {
                        roleListView.setSelection(selectedIndex);
                    }
                });
            }
        }
    }

    /**
     * 初始化当前的角色选择器的内容
     */
    private void initCurRole() {
        ContactUser loginContact = IMLoginManager.getInstance().getLoginInfo();
        // Without a login user the empty page is shown and curRoleSchool and needRequestData keep
        // their old values.
        if (loginContact == null) {
            hideLoadingView(false);
            return;
        }

        // The entry is built from the login user's current role and school; the school id stays at
        // its default when the login info has no school.
        RoleInfo curRole = loginContact.getCurRole();
        FindRoleSchool findRoleSchool = new FindRoleSchool();
        findRoleSchool.setUserId(String.valueOf(curRole.userId));
        findRoleSchool.setRoleId((int) curRole.roleId);
        if (loginContact.getSchools() != null) {
            findRoleSchool.setSchoolId((int) loginContact.getSchools().schoolId);
        }
        // Role id 100 with school id 0 gets a fixed string resource as its label instead of the
        // server's role name.
        if (findRoleSchool.getRoleId() == 100 && findRoleSchool.getSchoolId() == 0) {
            findRoleSchool.setRoleName(getString(R.string.my_info_learning_center));
        } else {
            findRoleSchool.setRoleName(curRole.roleName);
        }
        Debugger.d(TAG, "initCurRoleInfo, findRoleSchool is " + findRoleSchool + ";mIsNeedReqData:" + needRequestData);
        // needRequestData is true only when the login role differs from the stored one.
        // initChildFragment then rebuilds the sub page even if the empty page is hidden.
        if (curRoleSchool != null && findRoleSchool.equals(curRoleSchool)) {
            needRequestData = false;
        } else {
            needRequestData = true;
        }
        // curRoleSchool is replaced here, so later same-entry checks in initChildFragment compare
        // against this login-derived entry.
        curRoleSchool = findRoleSchool;
        // On the first call roleSchoolList is usually still empty, so the arrow is hidden and the
        // switcher is not clickable until handleResult fills the list.
        updateCurRoleInfo(findRoleSchool);
    }

    /**
     * Called on every selection, and also by initChildFragment before its rebuild check, so the
     * label and popup list follow the chosen entry even when the sub page is kept.
     */
    private void updateCurRoleInfo(FindRoleSchool findRoleSchool) {
        if (findRoleSchool == null) {
            Debugger.d(TAG, "updateCurRoleInfo, findRoleSchool is null!");
            return;
        }
        curRoleText.setText(findRoleSchool.getRoleName());
        if (null != roleAdapter) {
            roleAdapter.setSelectedSchool(findRoleSchool);
            roleAdapter.setSchools(roleSchoolList);
        }

        // This runs after initView's setOnClickListener, which makes the view clickable, so
        // setClickable(false) here holds. With one entry the arrow is gone and taps on the label
        // do nothing.
        if (roleSchoolList.size() < 2) {
            roleArrowView.setVisibility(View.GONE);
            changeRoleView.setClickable(false);
        } else {
            roleArrowView.setVisibility(View.VISIBLE);
            changeRoleView.setClickable(true);
        }
    }

    /**
     * 点击后切换角色
     *
     * @param findRoleSchool 选中的角色和学校
     */
    private void changeRole(FindRoleSchool findRoleSchool) {
        // The login manager is updated in memory first, so the sub page and the USER_ROLE_CHANGE
        // event use the new role at once. The server call below runs later and its result is only
        // logged. The value passed to setLastLoginTime here is the role id, and getLastLoginTime
        // later forms part of the children cache file name.
        IMLoginManager.getInstance().setLastActiveTime(SystemClock.elapsedRealtime());
        IMLoginManager.getInstance().setLastLoginTime(findRoleSchool.getRoleId());
        RoleInfo currentRoleInfo = new RoleInfo();
        currentRoleInfo.roleId = findRoleSchool.getRoleId();
        currentRoleInfo.roleName = findRoleSchool.getRoleName();
        IMLoginManager.getInstance().getLoginInfo().setCurRole(currentRoleInfo);
        // The school info keeps the entry's school id for every role, while the server request
        // below sends 0 for role id 102.
        SchoolInfo schoolInfo = new SchoolInfo();
        schoolInfo.schoolId = findRoleSchool.getSchoolId();
        schoolInfo.schoolName = findRoleSchool.getSchoolName();
        schoolInfo.userId = IMLoginManager.getInstance().getPeerId();
        IMLoginManager.getInstance().getLoginInfo().setSchools(schoolInfo);
        // Runs while curRoleSchool still holds the old entry, so the same-entry check fails and
        // the sub page is rebuilt for the new role.
        initChildFragment(findRoleSchool);
        EventBus.getDefault().post(UserRoleAction.USER_ROLE_CHANGE);
        StatisticsUtils.reportUseTime(getContext(), SystemClock.elapsedRealtime());
        // 请求角色校正数据
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> emitter) throws Exception {
                // The fixed routing parameters and the token go as plain fields, and the role data
                // goes as one JSON string under "data".
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("_s", "tutor");
                    params.put("type", "w");
                    params.put("_m", "updateMChangeRole");
                    params.put("device", "android");
                    params.put("vercode", "2.9.1");
                    params.put("ticket", IMLoginManager.getInstance().getToken());
                    Map<String, Object> data = new HashMap<>();
                    data.put("userId", IMLoginManager.getInstance().getPeerId());
                    data.put("roleId", findRoleSchool.getRoleId());
                    data.put("schoolId", findRoleSchool.getRoleId() == 102 ? 0 : findRoleSchool.getSchoolId());
                    params.put("data", JsonParser.toJson(data));
                    HttpApi api = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
                    // This call blocks, which is acceptable because subscribeOn moves the whole
                    // block to the IO scheduler. Only the HTTP status is checked; the body is not
                    // read.
                    Response response = api.invoke("https://api.school-app.example/api/w/invoke.htm", params).execute();
                    emitter.onNext(response.isSuccessful());
                } catch (Exception e) {
                    Debugger.e(TAG, "requestChangeRole, Exception = " + e.getMessage());
                    emitter.onError(new Throwable(e));
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without limit, since at most one value is emitted.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The result is only logged; a failed request does not undo the local role
                        // change.
                        logResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    private void logResult(Boolean aBoolean) {
                        Debugger.d(TAG, "requestChangeRole, result is " + aBoolean);
                    }
                });
    }

    /**
     * 收到事件后更新Tab
     *
     * @param findEvent 发现页配置事件
     */
    public void onEventMainThread(FindConfigEvent findEvent) {

        Debugger.d(TAG, "onEventMainThread, findEvent is " + findEvent);
        // The isAdded check is needed because the subscription lives until onDestroy, past the
        // view's lifetime.
        if (!isAdded()) {
            return;
        }
        switch (findEvent) {
            case FIND_CONFIG_LOAD_SUCCESS:
            case FIND_CONFIG_LOAD_FAILURE:
                // Both load outcomes end the loading page. Success hides the empty page and may
                // open the guide, while failure shows the empty page with a message chosen by
                // connectivity. FIND_SHOW_FRAGMENT, which this fragment posts itself, falls to
                // default.
                hideLoadingView(findEvent == FindConfigEvent.FIND_CONFIG_LOAD_SUCCESS);
                break;
            default:
                break;
        }
    }

    /**
     * A bind or unbind changes the children list, so it reloads with the cache. Unlike the login
     * and visibility paths, this does not check isRequesting.
     */
    public void onEventMainThread(ChildBindState state) {
        if (!isActivityAlive())
            return;
        switch (state) {
            case BIND_CHILD_SUCCESS:
            case UNBIND_CHILD_SUCCESS:
                emptyView.showLoadingViewPage();
                requestData(true);
                break;
        }
    }

    /**
     * 打开新角色后重新请求数据
     */
    public void onEventMainThread(UserRoleAction userRoleAction) {
        // Only USER_ROLE_OPEN reloads; USER_ROLE_CHANGE, which changeRole posts, is ignored here.
        if (!isActivityAlive())
            return;
        switch (userRoleAction) {
            case USER_ROLE_OPEN:
                // The loading page replaces only an empty page, so a sub page already on screen
                // stays visible during the refresh.
                if (emptyView.isEmptyViewPageShown())
                    emptyView.showLoadingViewPage();
                requestData(true);
                break;
        }
    }

    /**
     * 登录成功后刷新当前角色，未在请求中时重新请求数据
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        switch (loginEvent) {
            case LOGIN_OK:
            case LOCAL_LOGIN_MSG_SERVICE:
                if (!isActivityAlive()) {
                    Debugger.d(TAG, "onEventMainThread,  socketEvent !isCanHandler()");
                    return;
                }
                // initCurRole runs first so needRequestData reflects whether the login role
                // differs from curRoleSchool before handleResult reaches initChildFragment.
                initCurRole();

                // Skipped while a request is running. requestData(false) does not reread the cache
                // and relies on the localChildrenList from an earlier run.
                if (!isRequesting) {
                    if (emptyView.isEmptyViewPageShown()) {
                        emptyView.showLoadingViewPage();
                        Debugger.d(TAG, "onEventMainThread,  socketEvent mEmptyView.showLoadingViewPage");
                    }
                    requestData(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debugger.d(TAG, "onDestroy()");
        // Ends event delivery, which started in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.main_find_tab));
        emptyView = (LeTalkEmptyView) view.findViewById(R.id.empty_view);
        inBindChildView = view.findViewById(R.id.in_bind_child);
        Button bindChildBtn = (Button) view.findViewById(R.id.btn_bind_child);
        bindChildBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the login service is not bound yet, the tap only starts binding, and the user
                // has to tap again to open the bind screen.
                if (IMProxy.getInstance().getLoginService() != null) {
                    ChatUiHelper.goToRelatedBind(getActivity(), 2);
                } else {
                    IMProxy.getInstance().bindToIMService();
                }
            }
        });
        // initView needs emptyView already assigned, because initCurRole calls hideLoadingView
        // when no one is logged in. The loading page shown next then covers that until requestData
        // finishes.
        initView();
        // 第一次进入Fragment的时候显示loading界面
        emptyView.showLoadingViewPage();
        // 首次主动请求网络获取角色信息
        requestData(true);
    }

    /**
     * 初始化子Fragment
     */
    private void initChildFragment(FindRoleSchool findRoleSchool) {
        Debugger.d(TAG, "initChildFragment, findRoleSchool is " + findRoleSchool);
        // A null entry comes from an empty roleSchoolList and leads to the empty page.
        if (findRoleSchool == null) {
            hideLoadingView(false);
            return;
        }
        updateCurRoleInfo(findRoleSchool);
        // The bind prompt shows only for role id 102 with no children known; any other role hides
        // it.
        if (findRoleSchool.getRoleId() == 102) {
            if (null == childrenList || childrenList.isEmpty()) {
                inBindChildView.setVisibility(View.VISIBLE);
            } else {
                inBindChildView.setVisibility(View.GONE);
            }
        } else {
            inBindChildView.setVisibility(View.GONE);
        }

        // The rebuild is skipped only when the entry equals curRoleSchool, a page is already
        // showing and needRequestData is false. For example, a login with an unchanged role keeps
        // the sub page, while an earlier failure that left the empty page forces a rebuild.
        // needRequestData is reset only by initCurRole, so after a login with a new role every
        // call rebuilds until the next login matches.
        if (curRoleSchool != null && curRoleSchool.equals(findRoleSchool)) {
            Debugger.d(TAG, "initChildFragment, same findRoleSchool, findRoleSchool is " + findRoleSchool + ";mIsNeedReqData:" + needRequestData);
            if (!emptyView.isEmptyViewPageShown() && !needRequestData) {
                Debugger.d(TAG, "initChildFragment, mEmptyView isEmptyViewPageShown");
                return;
            }
        }
        curRoleSchool = findRoleSchool;
        FindSubFragment findSubFragment = new FindSubFragment();
        Bundle bundle = new Bundle();
        // Long.valueOf needs a numeric user id; handleResult fills empty ids with the peer id, and
        // initCurRole and the popup take theirs from the login role or from that list.
        bundle.putLong("userId", Long.valueOf(findRoleSchool.getUserId()));
        bundle.putLong("roleId", findRoleSchool.getRoleId());
        bundle.putLong("schoolId", findRoleSchool.getSchoolId());
        findSubFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, findSubFragment);
        // The transaction goes through the activity's fragment manager and runs synchronously,
        // replacing any previous sub page. It does not throw if the state was already saved.
        transaction.commitNowAllowingStateLoss();
        // Stores the entry's user id for every role, not only for child entries.
        LoginPrefs.getInstance().setSelectChildId(Long.valueOf(findRoleSchool.getUserId()));
    }

    private void hideLoadingView(boolean isSuccess) {
        if (isSuccess) {
            emptyView.hideEmptyPage();
            Debugger.d(TAG, "hideLoadingView,  mEmptyView.hideEmptyPage, mIsShowGuidePage is " + showGuidePage);

            // The guide opens only while the tab is visible and there is more than one entry to
            // switch between.
            if (showGuidePage && roleSchoolList.size() > 1) {
                int showType = 2;
                long curRole = IMLoginManager.getInstance().getLoginInfo().getCurRole().roleId;
                // The role is read from the login info, not from curRoleSchool. Type 4 is used
                // only for role id 102 with at least two children: three children give 4, one
                // child gives 2.
                if (curRole != 102 || childrenList == null || childrenList.size() <= 1) {
                    showType = 2;
                } else {
                    showType = 4;
                }
                FindGuidePageActivity.openFindGuidePage(getContext(), showType);
            }

        } else {
            // The message depends on connectivity at the moment of failure, not at the time of the
            // request.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                emptyView.showEmptyViewPage(R.drawable.ic_empty_content, R.string.empty_no_data);
            } else {
                emptyView.showEmptyViewPage(R.drawable.ic_empty_content, R.string.network_unavailable);
            }
            Debugger.d(TAG, "hideLoadingView,  mEmptyView.showEmptyViewPage");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called when a transaction shows or hides this fragment, for example on tab switches.
        showGuidePage = !hidden;
        if (!hidden) {
            //若没有加载完成，或显示空白页，请求数据
            if (!isRequesting && (roleSchoolList.isEmpty()
                    || emptyView.isEmptyViewPageShown())) {
                // Reloads without the cache when no entries were loaded or an empty page is
                // showing, but never while a request is running.
                if (emptyView.isEmptyViewPageShown()) {
                    emptyView.showLoadingViewPage();
                    Debugger.d(TAG, "onHiddenChanged,  mEmptyView.showLoadingViewPage");
                }
                requestData(false);
            }
            //每次切换回发现页，都发送事件
            EventBus.getDefault().post(FindConfigEvent.FIND_SHOW_FRAGMENT);
        }
    }

    /**
     * Always marked successful, and the data stays unset when there is no activity. The cache name
     * prefix matches the one writeChildrenCache uses, so both read and write the file for the
     * current getLastLoginTime value.
     */
    private EntityWrapper<List<FindChildren>> getLocalChildrenList() {
        EntityWrapper<List<FindChildren>> entityWrapper = new EntityWrapper<>();
        entityWrapper.setSuccess(true);
        Activity activity = getActivity();
        if (activity != null) {
            File cacheDir = activity.getCacheDir();
            List<FindChildren> cacheData = FileUtils2.readFileCacheToList("find_children_" + IMLoginManager.getInstance().getLastLoginTime() + "_", cacheDir, FindChildren.class);
            entityWrapper.setData(cacheData);
        }
        return entityWrapper;
    }

    /**
     * Success and data are set only for a 2xx response; another status sets neither, so the
     * wrapper keeps its defaults. Exceptions, such as network or parsing errors, mark failure with
     * a message chosen by connectivity.
     */
    private EntityWrapper<List<FindChildren>> getRemoteChildrenList() {
        EntityWrapper<List<FindChildren>> result = new EntityWrapper<>();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("_s", "home");
            params.put("type", "w");
            params.put("_m", "findChildrenList");
            params.put("device", "android");
            params.put("vercode", "2.9.1");
            params.put("ticket", IMLoginManager.getInstance().getToken());
            HttpApi api = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
            Response response = api.invoke("https://api.school-app.example/api/w/invoke.htm", params).execute();
            if (response.isSuccessful()) {
                // The body is decoded with the platform default charset, which is UTF-8 on
                // Android.
                String respString = new String(((ResponseBody) response.body()).bytes(), Charset.defaultCharset());
                FindChildrenResponse childrenResponse = JsonParser.parseResult(respString, FindChildrenResponse.class);
                result.setSuccess(true);
                result.setData(childrenResponse.getChildren());
            }
        } catch (Exception e) {
            Debugger.e(TAG, "getFindChildrenFromRemoteServer, Exception = " + e);
            result.setSuccess(false);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                result.setMessage(getString(R.string.network_timeout));
            } else {
                result.setMessage(getString(R.string.network_unavailable));
            }
        }
        return result;
    }

    /**
     * Returns null on any exception or non-2xx status, which lets requestData keep the previous
     * serverRoleSchoolList. Only the current role-school list of the response is used.
     */
    private List<FindRoleSchool> getRoleSchoolList() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("_s", "user");
            params.put("type", "w");
            params.put("_m", "nowRoleSchools_and_expectRoles");
            params.put("device", "android");
            params.put("vercode", "2.9.1");
            params.put("ticket", IMLoginManager.getInstance().getToken());
            Map<String, Object> data = new HashMap<>();
            data.put("userId", IMLoginManager.getInstance().getPeerId());
            params.put("data", JsonParser.toJson(data));
            HttpApi api = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
            Response response = api.invoke("https://api.school-app.example/api/w/invoke.htm", params).execute();
            if (response.isSuccessful()) {
                String respString = new String(((ResponseBody) response.body()).bytes(), Charset.defaultCharset());
                FindRoleSchoolResponse findRoleSchoolResponse = JsonParser.parseResult(respString, FindRoleSchoolResponse.class);
                Debugger.e(TAG, "getNowRoleSchoolList, FindRoleSchoolResponse = " + findRoleSchoolResponse.getRoleSchoolList());
                return findRoleSchoolResponse.getRoleSchoolList().getNowRoleSchoolList();
            }
        } catch (Exception e) {
            Debugger.e(TAG, "getNowRoleSchoolList, Exception = " + e);
        }
        return null;
    }

    /**
     * isNeedLocalData decides whether the file cache is reread. The three loads run one after
     * another on the IO thread, and their results reach the main thread through fields rather than
     * through the emitted value.
     */
    private void requestData(final boolean isNeedLocalData) {
        final ContactUser contactUser = IMLoginManager.getInstance().getLoginInfo();
        // The guard needs a current role because the merge below reads roleId and roleName from
        // it.
        if (contactUser == null || contactUser.getCurRole() == null) {
            hideLoadingView(false);
            Debugger.w(TAG, "requestData login user info is null or non parent role!");
            return;
        }
        // Set on the main thread and cleared by onComplete or onError on the main thread.
        isRequesting = true;
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                // 先加载一次本地缓存
                if (isNeedLocalData) {
                    localChildrenList = getLocalChildrenList();
                    Debugger.d(TAG, "subscribe, mLocalChildrenList is " + localChildrenList);
                }
                // 后获取最新的列表
                remoteChildrenList = getRemoteChildrenList();
                Debugger.d(TAG, "subscribe, mRemoteChildrenList is " + remoteChildrenList);

                // 切换角色展示接口
                List<FindRoleSchool> schools = getRoleSchoolList();
                // A failed role request keeps the last good list; the field is volatile because it
                // is written here and read in handleResult on the main thread.
                if (null != schools) {
                    serverRoleSchoolList = schools;
                }

                EntityWrapper<List<FindChildren>> entityWrapper = new EntityWrapper<>();
                // 新建列表并使用远程加载成功的子女列表,有可能是空的
                List<FindChildren> mergedChildrenList = new ArrayList<>();
                // The merged list starts from the remote children only when that request succeeded
                // with data, and only then is the wrapper marked successful.
                if (remoteChildrenList != null && remoteChildrenList.isSuccess()
                        && remoteChildrenList.getData() != null) {
                    mergedChildrenList.addAll(remoteChildrenList.getData());
                    entityWrapper.setSuccess(true);
                }
                Debugger.d(TAG, "subscribe, mFindRoleSchoolList is " + schools);
                // 如果远程加载成功而且当前角色不是家长,就添加当前角色到列表
                if (remoteChildrenList.isSuccess()) {
                    if (contactUser.getCurRole().roleId != 102) {
                        FindChildren findChildren = new FindChildren();
                        findChildren.setSchoolId((int) contactUser.getSchools().schoolId);
                        findChildren.setStudentId((int) IMLoginManager.getInstance().getPeerId());
                        findChildren.setStudentName(contactUser.getCurRole().roleName);
                        mergedChildrenList.add(findChildren);
                    }
                }
                // The merged list, including the self entry, goes only to the cache. handleResult
                // uses the raw remote wrapper instead. For example, two children under role 100
                // write three entries to the cache.
                entityWrapper.setData(mergedChildrenList);
                writeChildrenCache(entityWrapper);
                //发射数据更新事件
                emitter.onNext(1);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onComplete() {
                        isRequesting = false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        isRequesting = false;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        handleResult(integer);
                    }

                    private void handleResult(Integer result) {
                        // roleSchoolList is rebuilt from the server list on every result, before
                        // the liveness check. It holds the same objects, so the user ids filled in
                        // below also stick to serverRoleSchoolList.
                        roleSchoolList.clear();
                        roleSchoolList.addAll(serverRoleSchoolList);
                        if (!isActivityAlive()) {
                            Debugger.d(TAG, "requestData, fragment is not attached!");
                            return;
                        }
                        EntityWrapper<List<FindChildren>> entityWrapper = null;
                        // A successful remote list wins. Otherwise a non-empty cache is used, and
                        // if the cache is empty the failed remote wrapper is kept, whose data may
                        // be null.
                        if (result == 1) {
                            // 远程成功优先，否则使用非空的本地缓存
                            List<FindChildren> localList = null;
                            if (localChildrenList != null) {
                                localList = localChildrenList.getData();
                            }
                            if (remoteChildrenList != null && remoteChildrenList.isSuccess()) {
                                entityWrapper = remoteChildrenList;
                            } else if (localList == null || localList.isEmpty()) {
                                entityWrapper = remoteChildrenList;
                            } else {
                                entityWrapper = localChildrenList;
                            }
                        }


                        if (entityWrapper != null && entityWrapper.getData() != null) {
                            FindRoleSchool parentRole = null;
                            Debugger.d(TAG, "onNext entityWrapper:" + entityWrapper.getData().size());
                            // When there is at least one child, the server's role-102 entry is
                            // dropped, keeping the last one found; its school name is reused for
                            // the child entries built below.
                            if (entityWrapper.getData().size() > 0) {
                                Iterator<FindRoleSchool> iterator = roleSchoolList.iterator();
                                while (iterator.hasNext()) {
                                    FindRoleSchool findRoleSchool = iterator.next();
                                    if (findRoleSchool.getRoleId() == 102) {
                                        parentRole = findRoleSchool;
                                    }
                                }

                                if (parentRole != null) {
                                    Debugger.d(TAG, "subscribe parentRole:" + parentRole.toString());
                                    roleSchoolList.remove(parentRole);
                                }
                            }
                            // Each child is inserted at index 0, so children end up in reverse
                            // order ahead of the server entries: children A and B give B, then A,
                            // then the server roles.
                            for (FindChildren child : entityWrapper.getData()) {
                                FindRoleSchool findRoleSchool = new FindRoleSchool();
                                // The self entry, whose student id equals the peer id, takes the
                                // login's current role id and school name instead of becoming a
                                // role-102 entry.
                                if (child.getStudentId() == IMLoginManager.getInstance().getPeerId()) {
                                    findRoleSchool.setRoleId((int) contactUser.getCurRole().roleId);
                                    findRoleSchool.setSchoolId(child.getSchoolId());
                                    findRoleSchool.setRoleName(child.getStudentName());
                                    findRoleSchool.setUserId(String.valueOf(child.getStudentId()));
                                    findRoleSchool.setSchoolName(contactUser.getSchools().schoolName);
                                } else {
                                    findRoleSchool.setRoleId(102);
                                    findRoleSchool.setRoleName(child.getStudentName() + getString(R.string.common_parent));
                                    findRoleSchool.setSchoolId(child.getSchoolId());
                                    findRoleSchool.setUserId(String.valueOf(child.getStudentId()));
                                    findRoleSchool.setSchoolName(parentRole != null ? parentRole.getSchoolName() : null);
                                }
                                roleSchoolList.add(0, findRoleSchool);
                            }
                        }
                        // Empty user ids are filled with the login peer id so initChildFragment
                        // can parse every entry's id.
                        for (FindRoleSchool roleSchool : roleSchoolList) {
                            if (TextUtils.isEmpty(roleSchool.getUserId())) {
                                roleSchool.setUserId(String.valueOf(contactUser.getPeerId()));
                            }
                            if (roleSchoolList.size() > 1 && roleSchool.getRoleId() == 100 && roleSchool.getSchoolId() == 0) {

                            }
                        }
                        Debugger.d(TAG, "onNext mFindRoleSchoolList:" + roleSchoolList.toString());
                        // childrenList changes only when a wrapper was chosen, and it may receive
                        // a failed remote wrapper's data.
                        if (entityWrapper != null) {
                            childrenList = entityWrapper.getData();
                        }
                        // Picks the entry matching the current role, or the first one; an empty
                        // list yields null and the empty page.
                        initChildFragment(chooseCurFindRoleSchool(roleSchoolList));
                    }
                });
    }

    // 写入子女信息列表到本地文件缓存
    private void writeChildrenCache(EntityWrapper<List<FindChildren>> entityWrapper) {
        List<FindChildren> data = entityWrapper.getData();
        // 获取列表失败,终止写入
        if (!entityWrapper.isSuccess()) {
            Debugger.d(TAG, "writeChildListCache, failed to request and drop write cache!");
            return;
        } else if (entityWrapper.getData().size() == 0) {
            Debugger.d(TAG, "writeChildListCache, failed to request no data");
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            File cacheDir = activity.getCacheDir();
            // Uses the same name prefix as getLocalChildrenList, so the next read with the same
            // getLastLoginTime value finds this file.
            FileUtils2.writeFileCache(data, cacheDir, "find_children_" + IMLoginManager.getInstance().getLastLoginTime() + "_", true);
        }
    }

    /**
     * 从角色学校列表中选择与当前角色相同的一项，找不到则选择列表第一项。
     *
     * @param roleSchoolList 角色学校列表
     * @return FindRoleSchool
     */
    private FindRoleSchool chooseCurFindRoleSchool(List<FindRoleSchool> roleSchoolList) {
        // Matching is by role id only and returns the first entry in list order. With several
        // children under role 102, that is the child inserted last by handleResult, even if
        // another child was chosen before.
        Debugger.d(TAG, "chooseCurFindRoleSchool, findRoleSchoolList is " + roleSchoolList);
        if (roleSchoolList != null && curRoleSchool != null) {
            for (FindRoleSchool findRoleSchool : roleSchoolList) {
                if (curRoleSchool.getRoleId() == findRoleSchool.getRoleId()) {
                    return findRoleSchool;
                }
            }
        }
        // 如果前面找不到,则使用列表第一个的作为默认角色
        return roleSchoolList != null && roleSchoolList.size() > 0
                ? roleSchoolList.get(0) : null;
    }
}
