/*
 * Renders the login user's profile page: name, account number, avatar, related children and
 * parents, organization, schools, classes, subjects and taught classes, plus role-specific entry
 * rows. Data comes from the IM service's login and contact managers, the account database and,
 * after a server request, a UserDetailEvent delivered on the main thread. updateFromService is the
 * full path: it resolves the login user, picks the role rows through updateRoleViews, then hands
 * the cached detail to refreshUserInfo and asks UserCache for a fresh one. Events later call
 * refreshUserInfo or updateFromService again, and the detail survives recreation through the saved
 * instance state.
 */
package com.fenvilin.letalk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.databinding.MyFragmentBinding;
import com.fenvilin.letalk.datebase.dao.AccountDatabase;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.RoleSchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserChildInfo;
import com.fenvilin.letalk.datebase.entity.UserClass;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.datebase.entity.UserParentInfo;
import com.fenvilin.letalk.datebase.entity.UserSubjectInfo;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.FriendEvent;
import com.fenvilin.letalk.imservice.event.UserRoleChangeEvent;
import com.fenvilin.letalk.imservice.event.request.UserDetailEvent;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.manager.UserCache;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.callback.MyFragmentCallback;
import com.fenvilin.letalk.ui.activity.SettingActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.DisplayNameUtils;
import com.fenvilin.libs.utils.DensityUtils;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The base class supplies the generated binding in the binding field, which every method
 * null-checks before touching views.
 */
public class MyFragment extends BaseDataBindingFragment<MyFragmentBinding> {

    /**
     * Login user captured by updateFromService; refreshUserInfo does nothing until this is set, so
     * events arriving before the first updateFromService are ignored.
     */
    private UserEntity currentUser;
    /**
     * Server profile of the login user, filled from saved state, the account database, the
     * settings click, or a successful UserDetailEvent; refreshUserInfo also needs this to be
     * non-null.
     */
    private UserDetail userDetail;


    /**
     * Stays 0 until updateFromService reads the login role, and 0 lands in the default branch of
     * updateRoleViews.
     */
    private int roleType = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Restores the detail written by onSaveInstanceState under the same key, so
        // refreshUserInfo can draw it without waiting for the database or server.
        if (savedInstanceState != null && savedInstanceState.containsKey("USER_DETAIL")) {
            userDetail = savedInstanceState.getParcelable("USER_DETAIL");
        }
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_my;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyFragmentCallback callback = new MyFragmentCallback(this);

        // Binding may be null, so the callback is only attached when the layout was inflated
        // through data binding.
        if (this.binding != null) {
            this.binding.setCallback(callback);
        }
        initView();
        // The view can be recreated while this instance lives on, so registration is guarded to
        // avoid a second register; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Only draws at startup when already logged in; onResume calls updateFromService again
        // regardless, and that method tolerates a null service.
        if (IMServiceManager.getInstance().getLoginStatus().isLoggedIn()) {
            updateFromService(IMServiceManager.getInstance().getService());
        }
    }

    @Override
    protected boolean isDataBindingEnabled() {
        return Boolean.TRUE;
    }

    /**
     * Hides every role row, the organization row and the content area up front, so nothing shows
     * before updateFromService decides which rows the role allows.
     */
    private void initView() {
        if (binding != null) {
            binding.role102Entry.setVisibility(View.GONE);
            binding.role100Entry.setVisibility(View.GONE);
            binding.role100And102Entry.setVisibility(View.GONE);

            binding.role101FirstEntry.setVisibility(View.GONE);


            binding.role101SecondEntry.setVisibility(View.GONE);

            binding.commonEntry.setVisibility(View.GONE);
            binding.organizationLayout.setVisibility(View.GONE);

            binding.role103Entry.setVisibility(View.GONE);

            binding.settingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转设置页面
                    userDetail = AccountDatabase.getInstance().getUserDetail(LoginManager.getInstance().getLoginUserId());
                    if (userDetail != null) {
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        // Passed under the same key the saved state uses, so the settings screen
                        // receives the profile object directly.
                        intent.putExtra("USER_DETAIL", userDetail);
                        startActivity(intent);
                    }
                }
            });
            hideExtraView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, which also re-requests the detail from the server each time the
        // page comes back.
        updateFromService(IMServiceManager.getInstance().getService());
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void hideExtraView() {
        if (binding != null && binding.contentLayout != null) {
            binding.contentLayout.setVisibility(View.GONE);
        }

    }

    private void showExtraView() {
        if (binding != null && binding.contentLayout != null) {
            binding.contentLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Both cases call refreshUserInfo, which redraws text from the already held detail and does
     * not query the server.
     */
    public void onEventMainThread(FriendEvent event) {
        switch (event.event) {
            case FRIEND_INFO_OK: {
                refreshUserInfo();
            }
            break;
            case FRIEND_INFO_UPDATE: {
                // The update payload is treated as a list of user ids; the page only redraws when
                // the login user's id is in it, so changes to other contacts are skipped.
                if (event.data != null && event.data instanceof List && IMServiceManager.getInstance().getService() != null && IMServiceManager.getInstance().getLoginManager() != null) {
                    List<Long> userIds = (List<Long>) (event.data);
                    if (userIds.contains(IMServiceManager.getInstance().getLoginManager().getLoginUserId())) {
                        refreshUserInfo();
                    }

                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only GetUserDetail replies are handled; other request types pass through untouched.
     */
    public void onEventMainThread(UserDetailEvent event) {
        switch (event.type) {
            case GetUserDetail: {
                switch (event.status) {
                    case TIMEOUT:
                    case RSP_FAILURE: {
                        // Removing the sticky event stops the same failure from being redelivered
                        // the next time this fragment registers.
                        EventBus.getDefault().removeStickyEvent(event);
                    }
                    break;
                    case RSP_SUCCESS: {
                        UserDetail detail = (UserDetail) event.data;
                        // A detail for some other user is ignored and left sticky, so only the
                        // login user's profile ever replaces the field.
                        if (detail != null && LoginManager.getInstance().getLoginUserId() == detail.userId) {
                            userDetail = detail;
                            // Stored before redrawing so the settings click and later
                            // updateFromService calls read this newer copy from the database.
                            AccountDatabase.getInstance().saveUserDetail(userDetail);
                            refreshUserInfo();
                            EventBus.getDefault().removeStickyEvent(event);
                        }

                    }
                    break;
                    default: {

                    }

                }

            }
            break;
        }
    }


    public void onEventMainThread(UserRoleChangeEvent event) {
        switch (event) {
            case USER_ROLE_CHANGE:
                // A role change only redraws text from the held detail; USER_ROLE_UP_UI does the
                // full pass, which also re-evaluates the role rows and requests new data.
                refreshUserInfo();
                break;
            case USER_ROLE_UP_UI:
                updateFromService(IMServiceManager.getInstance().getService());
                break;
            default:
                break;
        }
    }


    private void updateFromService(IMService service) {
        // Each manager and the database are checked in turn; if any is missing the page stays as
        // it was, including the hidden content area from initView.
        if (service != null && binding != null && service.getLoginManager() != null) {
            LoginManager lm = service.getLoginManager();
            if (service.getContactManager() != null) {
                ContactManager cm = service.getContactManager();
                if (service.getAccountDatabase() != null) {
                    AccountDatabase db = service.getAccountDatabase();
                    // Content is revealed only once all service parts exist, even if the login
                    // user turns out to be null below.
                    showExtraView();
                    currentUser = lm.getLoginUser();
                    if (currentUser != null) {
                        // Role rows are set before refreshUserInfo runs, because refreshUserInfo
                        // may hide two of them afterwards when the organization resolves to the
                        // learning center.
                        this.roleType = (int) lm.getRoleType();
                        updateRoleViews(this.roleType);
                        ContactEntity contact = cm.getContact(currentUser.getPeerId());
                        // Name falls back from the contact's remark to the contact's name to the
                        // user's own name; if all are empty the previous text stays.
                        if (contact != null && !TextUtils.isEmpty(contact.getRemark())) {
                            binding.nameText.setText(contact.getRemark());
                        } else if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                            binding.nameText.setText(contact.getName());
                        } else if (!TextUtils.isEmpty(currentUser.getName())) {
                            binding.nameText.setText(currentUser.getName());
                        }
                        // Shows a literal placeholder when the account number is empty;
                        // refreshUserInfo later uses an empty string instead, so the placeholder
                        // only lasts until detail data arrives.
                        binding.letalkNumberText.setText(getString(R.string.my_info_letalk_number, TextUtils.isEmpty(currentUser.getLetalkNumber()) ? "无" : currentUser.getLetalkNumber()));
                        if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
                            // The thumbnail is requested at the avatar's 70dp size converted to
                            // pixels for this screen's density.
                            int width = DensityUtils.dp2px(getContext(), 70.0F);
                            String url = GroupNavigator.buildThumbnailUrl(width, contact.getAvatar());
                            AvatarLoader.loadAvatar(getActivity(), binding.avatarImage, url, contact.getAvatarType());
                        } else {
                            // With no contact or no avatar URL, the default image is chosen from
                            // the contact, which may be null here.
                            binding.avatarImage.setImageResource(DisplayNameUtils.getDefaultAvatar(contact));
                        }
                        // A held detail is drawn at once; otherwise the database copy is tried,
                        // and with neither the detail-dependent fields stay as they were.
                        if (userDetail == null) {
                            userDetail = db.getUserDetail(lm.getLoginUserId());
                            if (userDetail != null) {
                                refreshUserInfo();
                            }
                        } else {
                            refreshUserInfo();
                        }

                        // Always asks for a fresh detail, even when one was just drawn; a
                        // successful reply replaces the field in the UserDetailEvent handler.
                        UserCache.getInstance().requestUserDetail(LoginManager.getInstance().getLoginUserId());
                    }
                }

            }
        }

    }

    /**
     * Redraws every detail-based field from userDetail and the contact; it does not touch the role
     * rows except for hiding two of them in the learning-center case.
     */
    private void refreshUserInfo() {
        if (userDetail != null && currentUser != null && IMServiceManager.getInstance().getService() != null && binding != null
                && IMServiceManager.getInstance().getService().getContactManager() != null) {
            ContactEntity contact = IMServiceManager.getInstance().getService().getContactManager().getContact(currentUser.getPeerId());
            if (contact != null && !TextUtils.isEmpty(contact.getRemark())) {
                binding.nameText.setText(contact.getRemark());
            } else if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                binding.nameText.setText(contact.getName());
            } else if (!TextUtils.isEmpty(userDetail.name)) {
                binding.nameText.setText(userDetail.name);
            }
            binding.letalkNumberText.setText(getString(R.string.my_info_letalk_number, TextUtils.isEmpty(userDetail.letalkNumber) ? "" : userDetail.letalkNumber));
            if (contact != null && !TextUtils.isEmpty(contact.getAvatar())) {
                int width = DensityUtils.dp2px(getContext(), 70.0F);
                String url = GroupNavigator.buildThumbnailUrl(width, contact.getAvatar());
                AvatarLoader.loadAvatar(getActivity(), binding.avatarImage, url, contact.getAvatarType());
            } else {
                binding.avatarImage.setImageResource(DisplayNameUtils.getDefaultAvatar(contact));
            }


            // Only children with relation 1 or 2 and a non-empty name are listed, each followed by
            // a full-width comma; for A (1), B (3), C (2) this builds "A，C，", and dropping the
            // last character gives "A，C".
            if (userDetail.children != null && !userDetail.children.isEmpty() ) {
                StringBuilder builder = new StringBuilder("");

                for (UserChildInfo info : userDetail.children) {
                    if ((info.relation == 1L || info.relation == 2L) && !TextUtils.isEmpty(info.name) ) {
                        builder.append(info.name).append("，");
                    }
                }
                // An empty builder means no child qualified, so the no-association text is shown
                // rather than an empty field.
                if (builder.length() > 0 ) {
                    binding.childrenText.setText(builder.substring(0, builder.length() - 1));
                } else {
                    binding.childrenText.setText(getString(R.string.associated_no));
                }
            } else {
                binding.childrenText.setText(getString(R.string.associated_no));
            }

            // Same filter and comma trimming as the children list, applied to the parents.
            if (userDetail.parents != null && !userDetail.parents.isEmpty()) {
                StringBuilder builder = new StringBuilder("");

                for (UserParentInfo info : userDetail.parents) {
                    if ((info.relation == 1L || info.relation == 2L) && !TextUtils.isEmpty(info.name) ) {
                        builder.append(info.name).append("，");
                    }
                }
                if (builder.length() > 0 ) {
                    binding.parentsText.setText(builder.substring(0, builder.length() - 1));
                } else {
                    binding.parentsText.setText(getString(R.string.associated_no));
                }
            } else {
                binding.parentsText.setText(getString(R.string.associated_no));
            }

            if (IMServiceManager.getInstance().getService() != null && IMServiceManager.getInstance().getService().getLoginManager() != null && IMServiceManager.getInstance().getService().getLoginManager().getLoginUser() != null) {
                UserEntity userEntity = IMServiceManager.getInstance().getService().getLoginManager().getLoginUser();
                // Starts from the not-set text and uses the organization's name when one exists; a
                // school id of 0 with organization type 100 replaces it with the learning-center
                // text.
                String centerName = getString(R.string.my_info_not_setting);
                if (userEntity.getOrganization() != null) {
                    centerName = userEntity.getOrganization().name;
                }
                if (userEntity.getSchool() != null && userEntity.getSchool().id == 0L && userEntity.getOrganization() != null && userEntity.getOrganization().type == 100L) {
                    centerName = getString(R.string.my_info_learning_center);
                }
                binding.organizationText.setText(centerName);
                binding.organizationLayout.setVisibility(View.VISIBLE);
                binding.organizationArrow.setVisibility(View.VISIBLE);
                binding.organizationLayout.setClickable(true);
            } else {
                binding.organizationText.setText(getString(R.string.my_info_not_setting));
                binding.organizationLayout.setVisibility(View.VISIBLE);
                binding.organizationArrow.setVisibility(View.GONE);
                binding.organizationLayout.setClickable(false);
            }

            // This check runs after the block above and overrides its arrow and clickability: only
            // a detail with two or more schools leaves the row clickable, so one school turns it
            // off even when an organization was found.
            if (userDetail.schools != null && userDetail.schools.size() > 1) {
                binding.organizationLayout.setClickable(true);
                binding.organizationArrow.setVisibility(View.VISIBLE);
            } else {
                binding.organizationLayout.setClickable(false);
                binding.organizationArrow.setVisibility(View.GONE);
            }

            // Compares the shown text with the learning-center string, so both that case and an
            // organization whose name equals the string hide these two rows, overriding
            // updateRoleViews.
            if (getString(R.string.my_info_learning_center).equals(binding.organizationText.getText().toString())) {
                binding.role100Entry.setVisibility(View.GONE);
                binding.role100And102Entry.setVisibility(View.GONE);
            }

            // 所在机构
            if ((userDetail.schools != null && !userDetail.schools.isEmpty()) || (userDetail.children != null && !userDetail.children.isEmpty())) {

                StringBuilder classAndSchoolBuilder = new StringBuilder("");
                Set<Long> classAndSchoolId = new HashSet<Long>();

                if (userDetail.children != null && !userDetail.children.isEmpty()) {
                    for (UserChildInfo childInfo : userDetail.children) {
                        // Uses the same relation 1 or 2 filter as the children list, and a school
                        // id already taken is skipped even if its name differs.
                        if ((childInfo.relation ==1L || childInfo.relation == 2L)
                                && !classAndSchoolId.contains(childInfo.schoolId)
                                && !TextUtils.isEmpty(childInfo.schoolName) ) {
                            classAndSchoolBuilder.append(childInfo.schoolName).append("，");
                            classAndSchoolId.add(childInfo.schoolId);
                        }
                    }
                }

                if (userDetail.schools != null && !userDetail.schools.isEmpty() ) {
                    for (RoleSchoolInfo info : userDetail.schools) {
                        if (!classAndSchoolId.contains(info.schoolId)) {
                            if (!TextUtils.isEmpty(info.schoolName) ) {
                                classAndSchoolBuilder.append(info.schoolName).append("，");
                                classAndSchoolId.add(info.schoolId);
                            }
                        }
                    }
                }

                // When no name qualifies, schoolText keeps whatever it showed before.
                if (classAndSchoolBuilder.length() > 0 ) {
                    binding.schoolText.setText(classAndSchoolBuilder.substring(0, classAndSchoolBuilder.length() - 1));
                }
            } else {
                binding.schoolText.setText(getString(R.string.my_info_not_setting));
            }

            // 所在班级
            if ((userDetail.classes != null && !userDetail.classes.isEmpty()) || (userDetail.children != null && !userDetail.children.isEmpty())) {
                StringBuilder classBuilder = new StringBuilder("");
                Set<Long> classIds = new HashSet<Long>();

                if (userDetail.classes != null && !userDetail.classes.isEmpty()) {
                    for (UserClass uc : userDetail.classes) {
                        if (!classIds.contains(uc.id) && !TextUtils.isEmpty(uc.name) ) {
                            classBuilder.append(uc.name).append("，");
                            classIds.add(uc.id);
                        }
                    }
                }
                if (userDetail.children != null && !userDetail.children.isEmpty()) {
                    for (UserChildInfo info : userDetail.children) {
                        if ((info.relation == 1L || info.relation == 2L )
                                && !classIds.contains(info.classId)
                                && !TextUtils.isEmpty(info.className) ) {
                            classBuilder.append(info.className).append("，");
                            classIds.add(info.classId);
                        }
                    }
                }
                if (classBuilder.length() > 0 ) {
                    binding.classText.setText(classBuilder.substring(0, classBuilder.length() - 1));
                } else {
                    binding.classText.setText("未设置");
                }
            } else {
                binding.classText.setText("无");
            }

            if (userDetail.subjects != null && !userDetail.subjects.isEmpty()) {
                StringBuilder classBuilder = new StringBuilder("");
                for (UserSubjectInfo info : userDetail.subjects) {
                    // Stage and subject names are joined with no gap, and each pair is then
                    // separated by the full-width comma.
                    classBuilder.append(info.stageName).append(info.subjectName).append("，");
                }
                binding.subjectText.setText(classBuilder.substring(0, classBuilder.length() - 1));
            } else {
                binding.subjectText.setText(getString(R.string.my_info_not_setting));
            }

            if (userDetail.teachingClasses != null && !userDetail.teachingClasses.isEmpty()) {
                StringBuilder classBuilder = new StringBuilder("");
                // Taught classes are listed in order with no id de-duplication, unlike the class
                // list above.
                for (UserClass uc : userDetail.teachingClasses) {
                    classBuilder.append(uc.name).append("，");
                }
                binding.teachingClassText.setText(classBuilder.substring(0, classBuilder.length() - 1));
            } else {
                binding.teachingClassText.setText(getString(R.string.my_info_not_setting));
            }

            // Passes the same detail to the view model so layout expressions bound to it see the
            // current profile.
            binding.getViewModel().setUserDetail(userDetail);
        }
    }

    /**
     * The common row is shown for every role; 100 adds role100Entry and the shared 100/102 row,
     * 101 adds both 101 rows, 102 adds role102Entry and the shared row, 103 adds role103Entry, and
     * any other value shows only the common row.
     */
    private void updateRoleViews(int roleType) {
        if (binding != null) {
            switch (roleType) {
                case 100: {
                    binding.role102Entry.setVisibility(View.GONE);
                    binding.role100Entry.setVisibility(View.VISIBLE);
                    binding.commonEntry.setVisibility(View.VISIBLE);
                    binding.role100And102Entry.setVisibility(View.VISIBLE);

                    binding.role101FirstEntry.setVisibility(View.GONE);

                    binding.role101SecondEntry.setVisibility(View.GONE);
                    binding.role103Entry.setVisibility(View.GONE);
                }
                break;
                case 101: {
                    binding.role102Entry.setVisibility(View.GONE);
                    binding.role100Entry.setVisibility(View.GONE);
                    binding.commonEntry.setVisibility(View.VISIBLE);
                    binding.role100And102Entry.setVisibility(View.GONE);

                    binding.role101FirstEntry.setVisibility(View.VISIBLE);

                    binding.role101SecondEntry.setVisibility(View.VISIBLE);

                    binding.role103Entry.setVisibility(View.GONE);
                }
                break;
                case 102: {
                    binding.role102Entry.setVisibility(View.VISIBLE);
                    binding.role100Entry.setVisibility(View.GONE);
                    binding.commonEntry.setVisibility(View.VISIBLE);
                    binding.role100And102Entry.setVisibility(View.VISIBLE);

                    binding.role101FirstEntry.setVisibility(View.GONE);
                    binding.role101SecondEntry.setVisibility(View.GONE);
                    binding.role103Entry.setVisibility(View.GONE);
                }
                break;
                case 103: {
                    binding.role102Entry.setVisibility(View.GONE);
                    binding.role100Entry.setVisibility(View.GONE);
                    binding.commonEntry.setVisibility(View.VISIBLE);
                    binding.role100And102Entry.setVisibility(View.GONE);

                    binding.role101FirstEntry.setVisibility(View.GONE);

                    binding.role101SecondEntry.setVisibility(View.GONE);
                    binding.role103Entry.setVisibility(View.VISIBLE);
                }
                break;
                default: {
                    binding.role102Entry.setVisibility(View.GONE);
                    binding.role100Entry.setVisibility(View.GONE);
                    binding.commonEntry.setVisibility(View.VISIBLE);
                    binding.role100And102Entry.setVisibility(View.GONE);

                    binding.role101FirstEntry.setVisibility(View.GONE);

                    binding.role101SecondEntry.setVisibility(View.GONE);
                    binding.role103Entry.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when present, which is why onCreateView checks containsKey before reading
        // it back.
        if (userDetail != null) {
            outState.putParcelable("USER_DETAIL", userDetail);
        }
    }
}
