/*
 * Shows the signed-in user's profile page: display name, number, avatar, linked children and
 * parents, schools, student classes, taught subjects and classes, and entries to settings,
 * favorites, feedback and an upgrade dot. refreshIMInfo paints the header from the IM service's
 * login info and contact entities, then hands off to refreshUserInfo. refreshUserInfo first lets
 * updateRoleViews choose which role rows are visible, then fills those rows from the userDetail
 * field. That field is shared by the click handlers, the EventBus handlers and the saved-state
 * bundle. It is replaced when a GetUserDetail response for the logged-in peer id arrives.
 * refreshIMInfo runs after async load when the socket is connected, on every resume, and on
 * connect and role events, and each run also requests a fresh detail.
 */
package com.fenvilin.letalk.ui.fragment.setting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.TtFragmentMyBinding;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.UserChildInfo;
import com.fenvilin.letalk.http.entity.contact.UserClass;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.contact.UserParentInfo;
import com.fenvilin.letalk.http.entity.contact.UserSubjectInfo;
import com.fenvilin.letalk.http.entity.lesson.RoleSchoolInfo;
import com.fenvilin.letalk.imservice.event.ConnectState;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.ResponseEvent;
import com.fenvilin.letalk.imservice.event.UserRoleAction;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.manager.MsgSocketManager;
import com.fenvilin.letalk.imservice.manager.UserDetailManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.media.BuglyUpgradeStrategy;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.lesson.ClassListActivity;
import com.fenvilin.letalk.ui.activity.setting.CollectListActivity;
import com.fenvilin.letalk.ui.activity.setting.SettingActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.RoleUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.UserNameUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.libs.utils.DensityUtils;
import com.tencent.bugly.beta.Beta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyFragment extends BaseDataBindingFragment<TtFragmentMyBinding> {
    /**
     * Detail of the logged-in user. It is restored from the "USER_DETAIL" bundle key, read from
     * LoginPrefs when null, or replaced by a matching GetUserDetail response. While it is null,
     * refreshUserInfo returns at once, so no role row is ever shown.
     */
    private UserDetail userDetail;
    /**
     * Login info captured by refreshIMInfo. refreshUserInfo uses its peer id to look up the user's
     * own contact entity, so before refreshIMInfo has set it the header falls back to userDetail
     * fields.
     */
    private ContactUser currentContact;
    /**
     * One "stage name + subject name" string per subject, rebuilt by each refreshUserInfo and sent
     * as the list content when the discipline row is clicked.
     */
    private ArrayList<String> subjectNames = new ArrayList<>();
    /**
     * Names of the taught classes, cleared and refilled by each refreshUserInfo and sent as the
     * list content when the teaching class row is clicked.
     */
    private ArrayList<String> teachingClassNames = new ArrayList<>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The restore happens right after the view is created, so the first refreshIMInfo finds
        // userDetail set and repaints the role rows directly instead of reading LoginPrefs.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 原来已经有保存，则取出
        if (savedInstanceState != null && savedInstanceState.containsKey("USER_DETAIL")) {
            userDetail = savedInstanceState.getParcelable("USER_DETAIL");
        }
        return view;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_my;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Registered after initView so event handlers find the click listeners and initial
        // visibilities already set. Unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLoadSuccess(Bundle savedInstanceState) {
        // Fills the page only when the message socket is already connected; otherwise the
        // CONNECT_MSG_SERVER_SUCCESS handler does the first fill once the connection is made.
        super.onLoadSuccess(savedInstanceState);
        if (MsgSocketManager.getInstance().isConnected()) {
            refreshIMInfo(IMProxy.getInstance().getIMService());
        }
    }

    @Override
    protected boolean isLoadingAsync() {
        return true;
    }

    /**
     * All role rows and the notify dot start hidden, and refreshUserInfo/updateRoleViews decide
     * later what to show. Every listener is attached once here and reads the fields at click time,
     * so each click sees whatever the last refresh stored. Nothing is set up if binding is null.
     */
    private void initView() {
        if (binding != null) {
            binding.studentChildLayout.setVisibility(View.GONE);
            binding.studentParentLayout.setVisibility(View.GONE);
            binding.studentClassLayout.setVisibility(View.GONE);
            binding.teacherDisciplineLayout.setVisibility(View.GONE);
            binding.teacherClassLayout.setVisibility(View.GONE);
            binding.roleSchoolLayout.setVisibility(View.GONE);
            
            // 隐藏我的页面的小红点
            binding.unhandledNotifyDot.setVisibility(View.GONE);

            binding.settingPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the detail from LoginPrefs at click time rather than trusting the
                    // field, and overwrites the field with it. When LoginPrefs has nothing for the
                    // peer id, the click does nothing.
                    userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
                    if (userDetail != null) {
                        Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                        settingIntent.putExtra("USER_DETAIL", userDetail);
                        startActivity(settingIntent);
                    }
                }
            });

            binding.userContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                    // Does nothing until the login service exists; otherwise it opens the contact
                    // page for the logged-in peer id.
                    if (loginManager != null) {
                        ChatUiHelper.openContactInfo(getActivity(), loginManager.getPeerId(), -1L);
                    }
                }
            });

            binding.studentChildLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This row is shown by updateRoleViews only when a roleId 102 entry exists,
                    // yet it passes 100L. The parents row below is shown for roleId 100 entries
                    // and passes 102L.
                    ChatUiHelper.goToRelatedBindByValue(getContext(), 100L);
                }
            });

            binding.studentParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatUiHelper.goToRelatedBindByValue(getContext(), 102L);
                }
            });

            // 教学班
            binding.teacherClassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ClassListActivity.class);
                    intent.putExtra("class_title", getString(R.string.my_info_teaching_class));
                    // The list holds the names from the last refresh. When that list is empty,
                    // refreshUserInfo disables this row, so a click cannot open the activity with
                    // nothing in it.
                    intent.putStringArrayListExtra("class_content", teachingClassNames);
                    getContext().startActivity(intent);
                }
            });
            // 所教班级、所教科目
            binding.teacherDisciplineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ClassListActivity.class);
                    intent.putExtra("class_title", getString(R.string.my_info_classes));
                    // The content is subjectNames, the combined stage and subject strings, shown
                    // under the my_info_classes title.
                    intent.putStringArrayListExtra("class_content", subjectNames);
                    getContext().startActivity(intent);
                }
            });
            binding.collectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getContext() returns null once the fragment is detached, so the click is
                    // ignored then.
                    if(getContext()!=null) {
                        Intent intent = new Intent(getContext(), CollectListActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            });
            // 意见反馈
            binding.feedbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    // The address is built from a fixed base page, and the login token is appended
                    // under the ticket query parameter. Cookies are set for that final address
                    // before the jump, so they already exist when the page opens.
                    UrlJumpProtocol urlJumpProtocol = new UrlJumpProtocol("https://webApp.feedback.example/advice-feedback/app/index.html#/");
                    url = urlJumpProtocol.getUrl();
                    Map<String, String> params = new HashMap<>();
                    params.put("ticket", IMLoginManager.getInstance().getToken());
                    url = StringUtils.appendParams(url, params);
                    urlJumpProtocol.setUrl(url);
                    // 设置cookie
                    WebCookieHelper.setCookies(getContext(), url);
                    urlJumpProtocol.jumpTo(getActivity());
                }
            });

            // Loaded from the assets each time initView runs. getActivity() is attached here
            // because this runs from onViewCreated.
            Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/fzkatjw.TTF");
            binding.headPoint.setTypeface(fontFace);
            // hideRedDot actually hides contentLayout. showRedDot makes it visible again once
            // refreshIMInfo has the service and all three managers, so the content stays hidden
            // until then.
            hideRedDot();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page repaints from the managers, re-checks the upgrade dot, and sends
        // another detail request through refreshIMInfo.
        refreshIMInfo(IMProxy.getInstance().getIMService());
        // 需要实时更新版本提示
        updateUpgradeEntry();
    }
    
    /**
     * 更新版本升级入口
     */
    private void updateUpgradeEntry() {
        // The dot follows whether Beta currently holds upgrade info. Because this runs on resume
        // and on UPGRADE_NOTIFY, the dot can also turn off again once that info is gone.
        if (Beta.getUpgradeInfo() != null) {
            // 显示红点提示
            binding.unhandledNotifyDot.setVisibility(View.VISIBLE);
        } else {
            binding.unhandledNotifyDot.setVisibility(View.GONE);
        }
    }
    
    private void hideRedDot() {
        // Toggles contentLayout, not the notify dot. The null checks let it be called before or
        // after the binding exists.
        if (binding != null && binding.contentLayout != null) {
            binding.contentLayout.setVisibility(View.GONE);
        }
    }
    
    private void showRedDot() {
        if (binding != null && binding.contentLayout != null) {
            binding.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops handlers from running against a view that
        // is being torn down. The check covers a view that was destroyed without ever being
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    // ============================ eventbus ===========================================
    public void onEventMainThread(FriendEvent event) {
        // FRIEND_INFO_OK always repaints. FRIEND_INFO_UPDATE repaints only when its data is a List
        // holding the logged-in peer id. For example, an update for ids [7, 9] repaints only if
        // the peer id is 7 or 9.
        switch (event.action) {
            case FRIEND_INFO_OK:
                refreshUserInfo();
                break;
            case FRIEND_INFO_UPDATE:
                if (event.data instanceof List && IMProxy.getInstance().getIMService() != null &&
                        IMProxy.getInstance().getLoginService() != null) {
                    IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
                    // contains() takes the peer id boxed, so it matches only elements of the same
                    // boxed type with the same value.
                    if (loginManager != null && ((List) event.data).contains(loginManager.getPeerId())) {
                        refreshUserInfo();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(BuglyUpgradeStrategy.UpgradeEvent event) {
        // Ignored once the fragment is no longer added, because updateUpgradeEntry writes to the
        // binding.
        if (event != null && isAdded()) {
            switch (event) {
                case UPGRADE_NOTIFY:
                    updateUpgradeEntry();
                    break;
                default:
                    break;
            }
        }
    }
    
    public void onEventMainThread(ResponseEvent event) {
        // Only GetUserDetail responses are handled. A success for another user leaves both the
        // field and the sticky event alone. A success for the logged-in user replaces the field,
        // caches it, repaints and removes the sticky event. Failure and timeout only remove the
        // sticky event.
        switch (event.request) {
            case GetUserDetail:
                switch (event.status) {
                    case RSP_SUCCESS:
                        // This local shadows the field. The field is set only after userId equals
                        // the login peer id, so details of other users never reach this page.
                        UserDetail userDetail = (UserDetail) event.data;
                        if (userDetail != null && IMLoginManager.getInstance().getPeerId() == userDetail.userId) {
                            this.userDetail = userDetail;
                            // Caching it in LoginPrefs lets the settings click and a later
                            // refreshIMInfo with an empty field pick up this copy.
                            LoginPrefs.getInstance().saveUserDetail(this.userDetail);
                            refreshUserInfo();
                            // 移除Sticky事件
                            EventBus.getDefault().removeStickyEvent(event);
                        }
                        break;
                    case RSP_FAILURE:
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                    case TIMEOUT:
                        EventBus.getDefault().removeStickyEvent(event);
                        break;
                }
                break;
        }
    }

    public void onEventMainThread(ConnectState event) {
        // Events that arrive while the activity is not alive are dropped. Only a successful
        // message server connection triggers a repaint.
        if (!isActivityAlive()) {
            return;
        }
        switch (event) {
            case CONNECT_MSG_SERVER_SUCCESS:
                refreshIMInfo(IMProxy.getInstance().getIMService());
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(UserRoleAction event) {
        if (!isActivityAlive()) {
            return;
        }
        // Both role events repaint through refreshIMInfo, which also requests a fresh detail. The
        // role rows are then recomputed when the response arrives.
        switch (event) {
            case USER_ROLE_CHANGE:
            case USER_ROLE_UP_UI:
                refreshIMInfo(IMProxy.getInstance().getIMService());
                break;
            default:
                break;
        }
    }

    //============================== 页面刷新 =====================================================

    private void refreshIMInfo(IMService imService) {
        // Returns early while the service, binding or any of its three managers is missing,
        // leaving contentLayout hidden. Once all are present, it paints the header from the
        // contact entity and login info, then the role rows through refreshUserInfo.
        if (imService == null || binding == null || imService.getUserInfoManager() == null) {
            return;
        }
        IMLoginManager loginManager = imService.getUserInfoManager();
        if (imService.getFriendManager() == null) {
            return;
        }
        IMContactManager contactManager = imService.getFriendManager();
        if (imService.getDbSessionManager() == null) {
            return;
        }
        LoginPrefs prefs = imService.getDbSessionManager();
        // The content is revealed only at this point, once every dependency has been checked.
        showRedDot();

        currentContact = loginManager.getLoginInfo();
        if (currentContact != null) {
            ContactEntity groupMember = contactManager.getUser(currentContact.getPeerId());
            // Name precedence is contact remark, then real name, then the login info name. If all
            // three are empty, the previous text stays.
            if (groupMember != null && !TextUtils.isEmpty(groupMember.getRemark())) {
                binding.nickNameText.setText(groupMember.getRemark());
            } else if (groupMember!=null && !TextUtils.isEmpty(groupMember.getRealName())) {
                binding.nickNameText.setText(groupMember.getRealName());
            } else if (!TextUtils.isEmpty(currentContact.getName())) {
                binding.nickNameText.setText(currentContact.getName());
            }
            // Shows the leId, or a fixed placeholder when it is empty. refreshUserInfo later
            // rewrites this line from loginName.
            binding.userNameText.setText(getString(R.string.my_info_letalk_number, TextUtils.isEmpty(currentContact.getLeId()) ? "无" : currentContact.getLeId()));
            if (groupMember != null && !TextUtils.isEmpty(groupMember.getAvatar())) {
                // The avatar URL is resized for a 70dp view converted to pixels, and the sex is
                // passed along to Fresco's setter.
                String avatar = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dp2px(getContext(), 70F), groupMember.getAvatar());
                FrescoUtils.setAvatarImage(getActivity(), binding.userPortrait, avatar, groupMember.getSex());
            } else {
                // The fallback image is chosen from the entity's sex. groupMember is passed as is,
                // even when it is null.
                binding.userPortrait.setImageResource(UserNameUtils.getSexAvatarRes(groupMember));
            }
            // An already-set field (restored or from a response) is painted directly. Otherwise
            // the cached copy is read, and painting happens only if one exists.
            if (userDetail == null) {
                UserDetail data = prefs.getUserDetail(loginManager.getPeerId());
                userDetail = data;
                if (userDetail != null) {
                    refreshUserInfo();
                }
            } else {
                refreshUserInfo();
            }
            // Runs whenever login info exists, even with a cached detail. The answer comes back as
            // a GetUserDetail ResponseEvent.
            UserDetailManager.getInstance().requestUserDetail(IMLoginManager.getInstance().getPeerId());
        }
    }


    /**
     * Paints everything derived from userDetail: role row visibility, header, children, parents,
     * schools, student classes, subjects, taught classes and the feedback row. It overwrites the
     * header from refreshIMInfo, using userDetail.userName as the last name fallback. Returns
     * early while userDetail, the service, binding or the friend manager is missing.
     */
    private void refreshUserInfo() {
        if (userDetail == null || IMProxy.getInstance().getIMService() == null || binding == null) {
            return;
        }
        if (IMProxy.getInstance().getIMService().getFriendManager() == null) {
            return;
        }
        updateRoleViews(userDetail);
        // self is null while currentContact is unset, so the name then comes from
        // userDetail.userName and the avatar from the default for a null entity.
        final ContactEntity self = currentContact == null ? null : IMProxy.getInstance().getIMService().getFriendManager().getUser(currentContact.getPeerId());
        if (self != null && !TextUtils.isEmpty(self.getRemark())) {
            binding.nickNameText.setText(self.getRemark());
        } else if (self != null && !TextUtils.isEmpty(self.getRealName())) {
            binding.nickNameText.setText(self.getRealName());
        } else if (!TextUtils.isEmpty(userDetail.userName)) {
            binding.nickNameText.setText(userDetail.userName);
        }
        // An empty loginName yields an empty string in the format, not the placeholder used by
        // refreshIMInfo.
        binding.userNameText.setText(getString(R.string.my_info_letalk_number, TextUtils.isEmpty(userDetail.loginName) ? "" : userDetail.loginName));
        if (self != null && !TextUtils.isEmpty(self.getAvatar())) {
            String avatar = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dp2px(getContext(), 70F), self.getAvatar());
            FrescoUtils.setAvatarImage(getActivity(), binding.userPortrait, avatar, self.getSex());
        } else {
            binding.userPortrait.setImageResource(UserNameUtils.getSexAvatarRes(self));
        }

        // 若有绑定孩子则设置孩子名字，否则显示“暂无”
        List<UserChildInfo> childInfos = userDetail.childrenList;

        // Only children with status 1 or 2 are listed, joined with 、 and with the trailing
        // separator cut. For example, A (status 1), B (status 0) and C (status 2) give "A、C". If
        // none qualify, the no-children text is shown.
        if (childInfos != null && !childInfos.isEmpty()) {
            // 有绑定孩子的情况
            StringBuilder stringBuilder = new StringBuilder();
            for (UserChildInfo info : childInfos) {
                if (info.status == 1 || info.status == 2) { // 审核未通过的不显示
                    if (!TextUtils.isEmpty(info.childName)) {
                        stringBuilder.append(info.childName).append("、");
                    }
                }
            }
            if (stringBuilder.length() > 0) {
                // Cutting exactly one char works because the separator is a single character.
                binding.patriarchChildText.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
            } else {
                binding.patriarchChildText.setText(getString(R.string.my_info_bind_no_children));
            }
        } else {
            // 没有绑定孩子的情况
            binding.patriarchChildText.setText(getString(R.string.my_info_bind_no_children));
        }
        // 我的家长
        List<UserParentInfo> parentInfos = userDetail.parentList;
        // Parents use the same status 1 or 2 rule. If the list is non-empty but none qualify, the
        // earlier text is left in place.
        if (parentInfos != null && !parentInfos.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (UserParentInfo info : parentInfos) {
                if (info.status == 1L || info.status == 2L) {
                    if (!TextUtils.isEmpty(info.name)) {
                        stringBuilder.append(info.name).append("、");
                    }
                }
            }
            if (stringBuilder.length() > 0) {
                binding.studentParentText.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
            }
        } else {
            binding.studentParentText.setText("");
        }

        List<RoleSchoolInfo> roleSchoolList = userDetail.nowRoleSchoolList;
        // A missing or empty list shows not-setting. Otherwise, entries with schoolId 0 are
        // skipped and school names are deduplicated.
        if (roleSchoolList == null || roleSchoolList.size() == 0) {
            binding.roleSchoolText.setText(R.string.my_info_not_setting);
        } else {
            List<String> schoolNames = new ArrayList<>();
            if (roleSchoolList.size() > 0) {
                for (RoleSchoolInfo roleSchoolInfo : roleSchoolList) {
                    // For example, entries (schoolId 0, "X"), (5, "A"), (6, "A") and (7, "B") give
                    // "A、B". A list of only schoolId 0 entries yields no names and falls to the
                    // letalk_net text.
                    if (roleSchoolInfo.schoolId != 0 && !schoolNames.contains(roleSchoolInfo.schoolName)) {
                        schoolNames.add(roleSchoolInfo.schoolName);
                    }
                }
            }
            if (schoolNames.size() == 0) {
                binding.roleSchoolText.setText(R.string.letalk_net);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < schoolNames.size(); i++) {
                    if (!TextUtils.isEmpty(schoolNames.get(i))) {
                        stringBuilder.append(schoolNames.get(i));
                        if (i != schoolNames.size() - 1) {
                            stringBuilder.append("、");
                        }
                    }
                }
                binding.roleSchoolText.setText(stringBuilder.toString());
            }
        }
        // 学生身份的班级
        if ((userDetail.studentClassList != null && !userDetail.studentClassList.isEmpty())
                || (userDetail.childrenList != null && !userDetail.childrenList.isEmpty())) {
            StringBuilder stringBuilder = new StringBuilder();
            Set<Long> idSet = new HashSet<>();
            if (userDetail.studentClassList != null && !userDetail.studentClassList.isEmpty()) {
                for (UserClass userClass : userDetail.studentClassList) {
                    // Deduplicates by class id, so the same class listed twice appears once. Empty
                    // names are skipped without recording their id.
                    if (!idSet.contains(userClass.id) && !TextUtils.isEmpty(userClass.name)) {
                        stringBuilder.append(userClass.name).append("、");
                        idSet.add(userClass.id);
                    }
                }
            }
            if (stringBuilder.length() > 0) {
                binding.studentClassText.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
            } else {
                binding.studentClassText.setText(R.string.my_info_not_setting);
            }
        } else {
            binding.studentClassText.setText(R.string.my_info_not_setting);
        }
        // Cleared before refilling, so repeated refreshes do not pile up duplicates in the lists
        // passed to ClassListActivity.
        teachingClassNames.clear();
        subjectNames.clear();
        // 所教班级、所教科目
        if (userDetail.subjectList != null && !userDetail.subjectList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (UserSubjectInfo info : userDetail.subjectList) {
                // Stage and subject are joined with no separator; for example, stage "S" and
                // subject "M" give "SM". A null String part appends the text "null".
                stringBuilder.append(info.schoolStageName).append(info.subjectName).append("、");
                subjectNames.add(info.schoolStageName + info.subjectName);
            }
            binding.teacherDisciplineText.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
            // The row is enabled and its arrow shown only when entries exist. A disabled row
            // ignores clicks, so the list activity never opens empty.
            binding.teacherDisciplineLayout.setEnabled(true);
            binding.teacherDisciplineArrow.setVisibility(View.VISIBLE);
        } else {
            binding.teacherDisciplineText.setText(R.string.my_info_not_setting);
            binding.teacherDisciplineLayout.setEnabled(false);
            binding.teacherDisciplineArrow.setVisibility(View.GONE);
        }
        // 教学班
        if (userDetail.teachClassList != null && !userDetail.teachClassList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (UserClass userClass : userDetail.teachClassList) {
                stringBuilder.append(userClass.name).append("、");
                teachingClassNames.add(userClass.name);
            }
            binding.teacherClassText.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
            binding.teacherClassLayout.setEnabled(true);
            binding.teacherClassArrow.setVisibility(View.VISIBLE);
        } else {
            binding.teacherClassText.setText(R.string.my_info_not_setting);
            binding.teacherClassLayout.setEnabled(false);
            binding.teacherClassArrow.setVisibility(View.GONE);
        }
        // 仅有学生角色，隐藏反馈入口
        if(RoleUtils.isOnlyStudent(userDetail==null? null : userDetail.nowRoleSchoolList, true)){
            binding.feedbackLayout.setVisibility(View.GONE);
        }else {
            binding.feedbackLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts role-school entries into buckets: schoolId 0 with roleId 100, other roleId 100, roleId
     * 102, roleId 101, and everything else. It then sets row visibility for three cases: all
     * entries in the first bucket, all in the second, or any other mix.
     */
    private void updateRoleViews(UserDetail userDetail) {
        if(binding==null || userDetail==null){
            return;
        }
        List<RoleSchoolInfo> platformRole = new ArrayList<>();
        List<RoleSchoolInfo> roleFirst = new ArrayList<>();
        List<RoleSchoolInfo> roleSecond = new ArrayList<>();
        List<RoleSchoolInfo> roleThird = new ArrayList<>();
        List<RoleSchoolInfo> otherRole = new ArrayList<>();
        List<RoleSchoolInfo> roleSchoolInfos = userDetail.nowRoleSchoolList != null ? userDetail.nowRoleSchoolList : new ArrayList<RoleSchoolInfo>();
        for (RoleSchoolInfo roleSchoolInfo : roleSchoolInfos) {
            long schoolId = roleSchoolInfo.schoolId;
            long roleId = roleSchoolInfo.roleId;
            if (schoolId == 0 && roleId == 100) {
                platformRole.add(roleSchoolInfo);
            } else if (roleId == 100) {
                roleFirst.add(roleSchoolInfo);
            } else if (roleId == 102) {
                roleSecond.add(roleSchoolInfo);
            } else if (roleId == 101) {
                roleThird.add(roleSchoolInfo);
            } else {
                otherRole.add(roleSchoolInfo);
            }
        }
        // A null or empty list also matches, because both sizes are 0, so only the school row is
        // shown then.
        if (platformRole.size() == roleSchoolInfos.size()) {
            binding.roleSchoolLayout.setVisibility(View.VISIBLE);
            binding.studentClassLayout.setVisibility(View.GONE);
            binding.studentParentLayout.setVisibility(View.GONE);
            binding.teacherClassLayout.setVisibility(View.GONE);
            binding.studentChildLayout.setVisibility(View.GONE);
            binding.teacherDisciplineLayout.setVisibility(View.GONE);
            return;
        }
        // Reached only when at least one entry is not in the first bucket. A list mixing both
        // roleId 100 buckets matches neither case and falls through to the mixed case.
        if (roleFirst.size() == roleSchoolInfos.size()) {
            binding.roleSchoolLayout.setVisibility(View.VISIBLE);
            binding.studentClassLayout.setVisibility(View.VISIBLE);
            binding.studentParentLayout.setVisibility(View.VISIBLE);
            binding.teacherClassLayout.setVisibility(View.GONE);
            binding.studentChildLayout.setVisibility(View.GONE);
            binding.teacherDisciplineLayout.setVisibility(View.GONE);
            return;
        }
        // Mixed case, for example one roleId 101 entry and one roleId 100 entry at a school. The
        // teacher rows stay because 101 is present, and the child row hides because there is no
        // 102. The parent row shows because a 100 entry exists, and the class row shows only if
        // studentClassList is non-empty.
        binding.roleSchoolLayout.setVisibility(View.VISIBLE);
        binding.studentClassLayout.setVisibility(View.GONE);
        binding.studentParentLayout.setVisibility(View.GONE);
        binding.teacherClassLayout.setVisibility(View.VISIBLE);
        binding.studentChildLayout.setVisibility(View.VISIBLE);
        binding.teacherDisciplineLayout.setVisibility(View.VISIBLE);
        if (roleThird.size() == 0) {
            binding.teacherClassLayout.setVisibility(View.GONE);
            binding.teacherDisciplineLayout.setVisibility(View.GONE);
        }
        if (roleSecond.size() == 0) {
            binding.studentChildLayout.setVisibility(View.GONE);
        }
        if (roleFirst.size() > 0) {
            binding.studentParentLayout.setVisibility(View.VISIBLE);
        }
        if (userDetail.studentClassList != null && userDetail.studentClassList.size() > 0) {
            binding.studentClassLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when present. onCreateView reads the same key back, and an absent key leaves
        // the field null.
        if(userDetail!=null){
            outState.putParcelable("USER_DETAIL", userDetail);
        }
    }

}
