/*
 * Shows the signed-in user's profile screen and handles changing the avatar, opening nickname
 * editing, the QR screen, and the school and role screens. onCreate reads the login user, its id,
 * school id and stored user detail from the IM service, and backs out when any of these is
 * missing. onViewCreated binds the rows, then fills them when switchMode is 0. An avatar change
 * runs camera or picker, then onActivityResult, then a file-processing callback, then handler
 * message 3, then uploadAvatar, then message 2 (updateHeadImage) or message 1 (error toast). The
 * school and role rows send API requests tagged 16385 and 16388, which onResponse turns into
 * activity launches.
 */
package com.fenvilin.letalk.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.a.i_2;
import com.google.a.o;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.camera.CameraHelper;
import com.fenvilin.letalk.databinding.UserInfoBinding;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.RoleSchoolInfo;
import com.fenvilin.letalk.datebase.entity.SchoolInfo;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.datebase.store.AccountDatabase;
import com.fenvilin.letalk.datebase.store.ConfigManager;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.HttpResponse;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.ApplyInfo;
import com.fenvilin.letalk.http.entity.RoleChoice;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.manager.ContactManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.rx.AsyncJob;
import com.fenvilin.letalk.rx.RxTask;
import com.fenvilin.letalk.ui.activity.ApplyInfoActivity;
import com.fenvilin.letalk.ui.activity.HeadImagePreviewActivity;
import com.fenvilin.letalk.ui.activity.MyQrInfoActivity;
import com.fenvilin.letalk.ui.activity.OpenRolesActivity;
import com.fenvilin.letalk.ui.activity.UserInfoActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.widget.dialog.ImageChooseDialog;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.util.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effects.Type;

import com.zxy.a.a_2;
import com.zxy.a.b.g_2;

import g.ab;
import g.f_2;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserInfoFragment extends BaseDataBindingFragment<UserInfoBinding> implements View.OnClickListener, ApiClient.HttpCallback {

    /**
     * Set only when the host is a UserInfoActivity, otherwise null; several back-out paths check
     * it before calling onBackPressed.
     */
    private UserInfoActivity activity;
    private View avatarLayout, qrCodeLayout, nickNameLayout, schoolLayout;
    private LinearLayout roleLayout;
    private ImageView arrowView;

    private CameraHelper cameraHelper;
    private SimpleDraweeView avatarView;

    /**
     * Created when the fragment is constructed and bound to that thread's looper; background
     * callbacks post results here so that UI work happens on that thread.
     */
    private final Handler handler = new UserInfoHandler(this);

    /**
     * Taken from the login manager in onCreate and taken again in fillUserInfo; updateHeadImage
     * mutates and saves this same object.
     */
    private UserEntity userProfile;

    /**
     * Read once in onCreate from the account database; its roleSchoolList adds extra schools and
     * roles in fillUserInfo.
     */
    private UserDetail userDetail;

    private TextView roleText;

    private ImageChooseDialog photoDialog;

    private long userId;
    /**
     * Stays 0 when the profile has no school; passed unchanged to OpenRolesActivity.
     */
    private long schoolId;

    private FrameLayout progressView;
    /**
     * Only value 0 makes loadData fill the rows; any other value leaves the layout's default text.
     */
    private int switchMode;
    /**
     * Cleared and rebuilt on every 16385 response, then passed as a parcelable list extra.
     */
    private ArrayList<ApplyInfo> applyInfos = new ArrayList<>();

    /**
     * Must hold an ArrayList, because onResponse casts it to ArrayList to pass it as a parcelable
     * list extra.
     */
    private List<RoleChoice> openRoleChoices = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, so the onBackPressed fallbacks in onCreate are
        // skipped.
        if (context instanceof UserInfoActivity) {
            activity = (UserInfoActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first and the arguments second, so when both carry SWITCH_MYINFO the
        // argument value wins.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SWITCH_MYINFO")) {
                this.switchMode = savedInstanceState.getInt("SWITCH_MYINFO");
            }
        }

        Bundle bundle = getArguments();

        if (bundle != null) {

            if (bundle.containsKey("SWITCH_MYINFO")) {
                this.switchMode = bundle.getInt("SWITCH_MYINFO");
            }
        }

        // Each missing dependency (IM service, login manager, login user) sends the host back and
        // stops setup early, leaving the later fields unset.
        if (IMServiceManager.getInstance().getIMService() == null) {
            if (this.activity != null) {
                this.activity.onBackPressed();
            }
            return;
        }

        LoginManager loginManager = IMServiceManager.getInstance().getIMService().getLoginManager();
        if (loginManager == null) {
            if (this.activity != null) {
                this.activity.onBackPressed();
            }
            return;
        }

        userProfile = loginManager.getLoginUser();
        userId = loginManager.getLoginId();
        if (userProfile == null) {
            if (this.activity != null) {
                this.activity.onBackPressed();
            }
            return;
        }

        // Without a school, schoolId keeps its default 0.
        if (userProfile.getSchool() != null) {
            schoolId = userProfile.getSchool().id;
        }

        AccountDatabase accountDatabase = IMServiceManager.getInstance().getIMService().getAccountDatabase();
        if (accountDatabase != null) {
            userDetail = accountDatabase.getUserDetail(userId);
        } else {
            if (this.activity != null) {
                this.activity.onBackPressed();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_user_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before loadData, because fillUserInfo writes to roleText, arrowView,
        // roleLayout and avatarView.
        initViews();
        loadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets the title, looks up each row by id in the bound layout, and registers this fragment as
     * the click listener for the school, role, QR, nickname and avatar rows; the progress overlay
     * starts hidden.
     */
    private void initViews() {
        setupTitle(getString(R.string.my_information));
        avatarLayout = binding.e().findViewById(R.id.rl_userfoto);
        arrowView = (ImageView) binding.e().findViewById(R.id.showarrow5);
        avatarView = (SimpleDraweeView) binding.e().findViewById(R.id.iv_myfoto);
        schoolLayout = binding.e().findViewById(R.id.school);
        roleText = (TextView) binding.e().findViewById(R.id.tv_userrole);
        schoolLayout.setOnClickListener(this);
        roleLayout = (LinearLayout) binding.e().findViewById(R.id.role);
        qrCodeLayout = binding.e().findViewById(R.id.rl_qrcode);
        nickNameLayout = binding.e().findViewById(R.id.rl_nickName);
        nickNameLayout.setClickable(true);
        qrCodeLayout.setClickable(true);
        avatarLayout.setClickable(true);
        roleLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        progressView = (FrameLayout) binding.e().findViewById(R.id.fl_progress);

        progressView.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        return false;
    }

    private void loadData() {
        // Only mode 0 has a fill path; other modes show no profile data.
        switch (switchMode) {
            case 0:
                fillUserInfo();
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Request code 3 is matched in onActivityResult, which reloads the avatar when the
            // preview screen returns RESULT_OK.
            case R.id.rl_userfoto:
                startActivityForResult(new Intent(getActivity(), HeadImagePreviewActivity.class), 3);
                break;

            // Does nothing when the profile has no school.
            case R.id.school:
                if (isAdded()) {
                    requestApplyInfo();
                }
                break;
            case R.id.rl_nickName:
                if (isAdded()) {
                    // Replaces the shared container with the nickname editor using slide
                    // animations, and adds it to the back stack so Back returns to this screen.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                    MeNickFragment meNickFragment = new MeNickFragment();
                    Bundle args = new Bundle();
                    args.putString("LEFT_TITLE", getString(R.string.common_cancel));
                    meNickFragment.setArguments(args);
                    transaction.replace(R.id.fragment_container, meNickFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                break;
            case R.id.role:
                // Taps are ignored only when the whole role text equals the student string; a
                // joined value such as "student,parent" still starts the role request.
                if (isAdded() && !getString(R.string.contact_student).equals(roleText.getText().toString())) {
                    requestRoleChoices();
                }
                break;
            case R.id.rl_qrcode:
                if (isAdded()) {
                    Intent intent = new Intent(getContext(), MyQrInfoActivity.class);
                    // Passes the logged-in user's id so the QR screen can show this user's code.
                    intent.putExtra("key_peerid", LoginManager.getInstance().getLoginId());
                    intent.putExtra("LEFT_TITLE", getString(R.string.my_information));
                    startActivity(intent);

                }
                break;
            // The three dialog buttons each dismiss photoDialog first; the shot button then goes
            // through the camera permission check, and the local button opens the picker.
            case R.id.btn_chooseshot:
                if (isAdded()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                    checkCameraPermission();
                }
                break;
            case R.id.btn_choosefromlocal:
                if (isAdded()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                    openLocalPhotoPicker();
                }
                break;
            case R.id.btn_cancel:
                if (isAdded()) {
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                }
                break;
            default:
                break;

        }

    }

    @TargetApi(23)
    private void checkCameraPermission() {
        // Request code 1 here is matched by case 1 in onRequestPermissionsResult, which opens the
        // camera when permission is granted.
        int checkPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which a cancelled request can produce, is ignored and no dialog
        // appears.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Only the first result is checked, since CAMERA is the only permission requested
                // with code 1.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // On denial, shows a dialog that cannot be dismissed by touching outside; the
                    // second button opens the app's system settings page before dismissing.
                    final DialogBuilder dialogBuilder = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                    dialogBuilder.withTitle((CharSequence) (getString(R.string.common_policy_permissions)))
                            .withTitleColor(R.color.color_ff333333).withDividerColor("#11000000")
                            .withMessage(getString(R.string.chat_settings_policy_remind)).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                            .setCancelableOnTouchOutside(false).withDuration(300).withEffect(Type.Fadein).withButton1Text(getString(R.string.common_cancel)).withButton2Text(getString(R.string.common_go_setting))
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogBuilder.dismiss();
                                }
                            })
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    GroupNavigator.openAppSettings(getActivity());
                                    dialogBuilder.dismiss();
                                }
                            }).show();
                } else {
                    openCamera();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        try {
            // Uses request code 1, handled in onActivityResult; if building the capture intent
            // throws IOException, a toast asks the user to insert storage media instead.
            startActivityForResult(cameraHelper.createCaptureIntent(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(getContext(), getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the real name, number and nickname, the avatar, the gender, and the joined school and
     * role lists into the layout, then sets the role row's arrow and clickability.
     */
    private void fillUserInfo() {

        // A missing IM service finishes the host, while a missing login manager only goes back;
        // both stop before any text is set.
        if (IMServiceManager.getInstance().getIMService() == null) {
            getActivity().finish();
            return;
        }
        LoginManager loginManager = IMServiceManager.getInstance().getIMService().getLoginManager();
        if (loginManager == null) {
            if (activity != null) {
                activity.onBackPressed();
            }
            return;
        }
        userProfile = loginManager.getLoginUser();
        if (userProfile != null) {
            setTextById(R.id.tv_userrealname, userProfile.getRealName());
            setTextById(R.id.tv_userlenum, userProfile.getLeNumber());
            setTextById(R.id.tv_usernickname, userProfile.getNickName());
            if (IMServiceManager.getInstance().getIMService() == null) {
                getActivity().finish();
                return;
            }

            // If the logged-in user is not in the contact list, the host is finished and the
            // school and role rows stay unfilled.
            ContactEntity user = ContactManager.getInstance().findContact(userProfile.getPeerId());

            if (user == null) {
                getActivity().finish();
                return;
            }

            String photo = user.getAvatar();
            // The avatar URL is built for a 70dp square converted to pixels on this device.
            StringBuilder url = new StringBuilder(GroupNavigator.buildAvatarUrl(DensityUtils.dp2px(getContext(), 70.0F), photo));
            AvatarLoader.display(activity, avatarView, url.toString(), user.getGender());
            // Gender codes 1, 2 and 3 map to male, female and private; any other code leaves the
            // field's current text.
            switch (userProfile.getGender()) {
                default:
                    break;
                case 1:
                    setTextById(R.id.tv_usersex, getString(R.string.sex_male));
                    break;
                case 2:
                    setTextById(R.id.tv_usersex, getString(R.string.sex_female));
                    break;
                case 3:
                    setTextById(R.id.tv_usersex, getString(R.string.common_keep_secret));
                    break;
            }

        }
        // Sets remove duplicate names; because they are HashSets, the joined text has no fixed
        // order.
        Set<String> schoolSet = new HashSet<>();

        Set<String> roleSet = new HashSet<>();


        if (userProfile != null) {
            if (userProfile.getSchool() != null) {
                SchoolInfo schoolInfo = userProfile.getSchool();

                schoolSet.add(schoolInfo.name);
                // A profile school with id 0 gives the learning-center role label in place of a
                // named role.
                if (schoolInfo.id == 0) {
                    roleSet.add(getString(R.string.my_info_learning_center));
                }
            }

            // The profile's own role is used only when the school step added nothing.
            if (roleSet.isEmpty()) {
                if (userProfile.getRole() != null) {
                    roleSet.add(userProfile.getRole().name);
                }
            }


        }

        if (userDetail != null) {

            if (userDetail.roleSchoolList != null) {
                List<RoleSchoolInfo> roleSchoolInfos = userDetail.roleSchoolList;
                // Each roleSchoolList entry adds its school name. At schoolId 0, roleId 102 gives
                // the parent label and any other role gives the learning-center label; other
                // schools add the entry's roleName. For example, entries (0, 102) and (5,
                // "Teacher") give roles {parent, Teacher}.
                for (RoleSchoolInfo schoolInfo : userDetail.roleSchoolList) {
                    schoolSet.add(schoolInfo.schoolName);
                    if (schoolInfo.schoolId == 0) {
                        if (schoolInfo.roleId == 102l) {
                            roleSet.add(getString(R.string.common_parent));
                        } else {
                            roleSet.add(getString(R.string.my_info_learning_center));
                        }

                    } else {
                        roleSet.add(schoolInfo.roleName);
                    }
                }
            }
        }

        StringBuffer schoolBuffer = new StringBuffer("");
        StringBuffer roleBuffer = new StringBuffer("");

        // Every value gets a trailing comma, which is cut off below; for example, {"A","B"} builds
        // "A,B," and shows "A,B".
        for (String value : schoolSet) {
            schoolBuffer.append(value).append(",");
        }


        for (String value : roleSet) {
            roleBuffer.append(value).append(",");
        }

        if (schoolBuffer.length() > 0) {
            setTextById(R.id.tv_userschool, schoolBuffer.substring(0, schoolBuffer.length() - 1));
        } else {
            setTextById(R.id.tv_userschool, "");
        }


        if (roleBuffer.length() > 0) {
            setTextById(R.id.tv_userrole, roleBuffer.substring(0, roleBuffer.length() - 1));
        } else {
            setTextById(R.id.tv_userrole, "");
        }

        // Compares with the text just written, so only a single student role hides the arrow and
        // makes the row unclickable, matching the check in onClick.
        if (getString(R.string.contact_student).equals(roleText.getText().toString())) {

            arrowView.setVisibility(View.GONE);
            roleLayout.setClickable(false);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            roleLayout.setClickable(true);
        }

        // The only place cameraHelper is created; openCamera and the camera branch of
        // onActivityResult use it, so they rely on this fill having reached its end.
        cameraHelper = new CameraHelper(getActivity());

    }


    /**
     * Ids missing from the layout are skipped without error.
     */
    private void setTextById(int id, String value) {
        TextView textView = (TextView) binding.e().findViewById(id);
        if (textView != null) {
            textView.setText(value);
        }
    }

    /**
     * Open photo picker so users can select profile photo
     */
    protected void openLocalPhotoPicker() {
        // Limits selection to one photo, shows a camera entry and GIFs inside the picker, and uses
        // request code 2 for onActivityResult.
        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // photoPath stays null when an activity is cancelled or returns nothing, and then no
        // upload starts.
        String photoPath = null;
        switch (requestCode) {
            case 1: // Camera photos
                if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                    // onPhotoTaken is called before the path is read, so the helper has finished
                    // handling the capture when getCurrentPhotoPath runs.
                    cameraHelper.onPhotoTaken();
                    photoPath = cameraHelper.getCurrentPhotoPath();
                }
                break;
            case 2: // Photo library picker

                ArrayList<String> selectedPhotos = null;
                if (resultCode == Activity.RESULT_OK && requestCode == 2) {
                    if (result != null) {
                        // The picker returns paths under "SELECTED_PHOTOS"; only the first is
                        // used, which matches the one-photo limit set when opening it.
                        selectedPhotos = result.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                }

                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    photoPath = selectedPhotos.get(0);

                }

                break;
            case 3:
                if (resultCode == Activity.RESULT_OK && requestCode == 3) {
                    loadAvatar();
                }
                // Returns early so the preview result never reaches the upload step below.
                return;
            default:
                break;
        }
        // Shows the progress overlay and processes the file. The callback always posts message 3:
        // with the output file on success, or with the untouched original file on failure, so the
        // upload goes ahead either way.
        if (!TextUtils.isEmpty(photoPath)) {

            showProgress();
            final String originalPath = photoPath;
            a_2.b_2 options = new a_2.b_2();
            options.f = 400;
            a_2.a().a(new File(photoPath)).b().a(options).a(new g_2() {
                @Override
                public void callback(boolean success, String outfile, Throwable throwable) {
                    // Results are dropped when the fragment is detached or its activity is
                    // finishing or destroyed; isDestroyed exists only from API 17, so older
                    // devices skip that part.
                    if (isAdded() && !UserInfoFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !UserInfoFragment.this.getActivity().isDestroyed())) {
                        if (success) {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = new File(outfile);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = new File(originalPath);
                            handler.sendMessage(msg);
                        }
                    }
                }
            });


        }
    }

    @SuppressWarnings("unchecked")
    private void loadAvatar() {

        if (userProfile != null) {
            e.a.d_2.a(new RxTask<Long, ContactEntity>(userProfile.getPeerId()) {
                @Override
                public void a(e.a.e_2<ContactEntity> emitter) throws Exception {
                    ContactEntity contactEntity = IMServiceManager.getInstance().getIMService().getDatabaseHelper().getContactById(this.param.longValue());
                    // The contact is emitted only when found; completion is always signalled, so a
                    // missing row ends quietly without calling showAvatar.
                    if (contactEntity != null) {
                        emitter.a(contactEntity);
                    }
                    emitter.m_();
                }
            }).b(e.a.j.a_2.b()).a(e.a.a.b.a_2.a()).a(new AsyncJob(userProfile.getPeerId()) {

                @Override
                public void a_(Object value) {
                    showAvatar((ContactEntity) value);
                }

                public void showAvatar(ContactEntity contactEntity) {
                    // Guards getContext, which needs the fragment to be attached when the result
                    // arrives.
                    if (isAdded()) {
                        StringBuilder url = new StringBuilder(GroupNavigator.buildAvatarUrl(DensityUtils.dp2px(getContext(), 70.0F), contactEntity.getAvatar()));
                        AvatarLoader.display(activity, avatarView, url.toString(), contactEntity.getGender());
                    }
                }

                @Override
                public void a(Throwable throwable) {

                }

                @Override
                public void c_() {

                }
            });
        }
    }


    /**
     * Upload a new profile photo for the logged-in user
     *
     * @param photo a new photo file
     */
    private void uploadAvatar(File photo) {
        if (isAdded()) {
            // Goes back when the host, IM service or account database is missing, and finishes
            // when there is no account info to supply the ticket.
            if (activity == null
                    || IMServiceManager.getInstance().getIMService() == null
                    || IMServiceManager.getInstance().getIMService().getAccountDatabase() == null) {
                getActivity().onBackPressed();
                return;
            }
            LoginManager loginManager = IMServiceManager.getInstance().getIMService().getLoginManager();
            AccountDatabase.AccountInfo accountInfo = IMServiceManager.getInstance().getIMService().getAccountDatabase().getAccountInfo();
            if (accountInfo == null) {
                getActivity().finish();
                return;
            }
            // The upload carries service "user", method "setPhoto", type "w" and the account
            // ticket as request parameters, plus a JSON body holding the userId.
            final ApiClient.RequestParam serviceParm = new ApiClient.RequestParam("_s", "user");
            final ApiClient.RequestParam methodParm = new ApiClient.RequestParam("_m", "setPhoto");
            final ApiClient.RequestParam typeParm = new ApiClient.RequestParam("type", "w");
            Map<String, Object> parms = new HashMap<>();
            parms.put("userId", loginManager.getLoginId());
            final ApiClient.RequestParam ticketPram = new ApiClient.RequestParam("ticket", accountInfo.getTicket());
            ConfigManager configManager = ConfigManager.getInstance();
            // The config store is initialized on demand before its web URL is read.
            if (!configManager.isInitialized()) {
                configManager.init(getActivity().getApplication());
            }

            String url = configManager.getConfig(ConfigManager.ConfigKey.WEB_URL);
            String ticket = accountInfo.getTicket();
            try {
                f_2 callback = new f_2() {
                    @Override
                    public void a(g.e_2 call, IOException e) {
                        // A failed call posts message 1, which shows the upload error toast and
                        // hides progress.
                        if (isAdded() && !UserInfoFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !UserInfoFragment.this.getActivity().isDestroyed())) {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void a(g.e_2 call, ab response) throws IOException {
                        // If the screen has gone, the body is closed and nothing is posted;
                        // otherwise a failed first status check also closes the body and reports
                        // an error.
                        if (isAdded() && !UserInfoFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !UserInfoFragment.this.getActivity().isDestroyed())) {
                            if (!response.d()) {
                                response.h().close();
                                handler.sendEmptyMessage(1);
                                return;
                            }
                            if (response.j()) {
                                throw new IOException("Unexpected redirect!");
                            }
                            // A successful response that holds photoUrl posts message 2 with that
                            // URL; a success without photoUrl, or an unsuccessful response, posts
                            // message 1.
                            String res = response.h().g();
                            HttpResponse httpResponse = JsonUtils.parseResponse(res);

                            if (httpResponse.success) {
                                o jsonObject = httpResponse.data;
                                if (jsonObject != null && jsonObject.a("photoUrl")) {
                                    String photoUrl = jsonObject.b("photoUrl").c();

                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = photoUrl;
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            response.h().close();
                        }
                    }
                };
                // The photo is sent under the form field "fileData"; if uploadFiles throws
                // IOException, only the progress overlay is hidden.
                ApiClient.getInstance().uploadFiles(url, new File[]{photo}, new String[]{"fileData"}, callback, null, JsonUtils.toJson(parms), serviceParm, methodParm, typeParm, ticketPram);
            } catch (IOException e) {
                e.printStackTrace();
                hideProgress();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Show an error toast when uploading profile photo failed
     */
    protected void showUploadError() {
        // Reached through handler message 1 on any upload failure; hiding progress here ends the
        // overlay shown in onActivityResult.
        ToastUtils.makeText(getActivity(), getString(R.string.my_info_header_image_upload_fail), Toast.LENGTH_SHORT).show();
        hideProgress();

    }

    /**
     * Update user's photo to new image
     *
     * @param url new photo URL
     */
    protected void updateHeadImage(String url) {
        // Writes the new URL to the profile, saves it in the account database, sets it on the
        // login manager, and updates the matching contact. The contact is redisplayed at 50dp only
        // when it exists.
        if (userProfile != null) {
            if (IMServiceManager.getInstance().getIMService() == null) {
                getActivity().onBackPressed();
                return;
            }
            AccountDatabase accountDatabase = IMServiceManager.getInstance().getIMService().getAccountDatabase();
            LoginManager loginManager = IMServiceManager.getInstance().getLoginManager();
            ContactManager contactManager = IMServiceManager.getInstance().getContactManager();
            if (accountDatabase == null || loginManager == null || contactManager == null) {
                getActivity().onBackPressed();
                return;
            }
            // The account database is initialized on demand before saveUser.
            if (!accountDatabase.isInitialized()) {
                accountDatabase.init(getActivity().getApplication());
            }

            userProfile.setAvatar(url);
            accountDatabase.saveUser(userProfile);
            loginManager.setLoginUser(userProfile);
            ContactEntity contactEntity = contactManager.findContact(userProfile.getPeerId());
            if (contactEntity != null) {
                contactEntity.setAvatar(url);
                contactManager.updateContact(contactEntity);

                StringBuilder urlString = new StringBuilder(GroupNavigator.buildAvatarUrl(DensityUtils.dp2px(LeTalkApplication.getInstance(), 50.0F), url));
                AvatarLoader.display(activity, avatarView, urlString.toString(), contactEntity.getGender());
            }

        }
        // Runs even when userProfile is null, so the overlay never stays on after message 2.
        hideProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-zero mode is saved; a missing key leaves switchMode at its default 0, so
        // restoring gives the same mode.
        if (switchMode > 0) {
            outState.putInt("SWITCH_MYINFO", this.switchMode);
        }

    }

    /**
     * Requests the user's application info for the current school
     */
    public void requestApplyInfo() {
        Map<String, Object> params = new HashMap<>();
        // Nothing is sent when the profile has no school; onResponse also reads the school id
        // again when launching the screen.
        if (userProfile.getSchool() == null) {
            return;
        }
        params.put("userId", userId);
        params.put("schoolId", userProfile.getSchool().id);

        // Request id 16385 is what onResponse uses to route this reply to the apply-info branch.
        ApiClient.RequestTag tag = new ApiClient.RequestTag(16385L, null);

        try {
            // Sends userId and schoolId as JSON to method user_apply_info with this fragment as
            // callback; an encoding failure sends nothing and shows nothing.
            ApiClient.getInstance().invoke("https://api.edu-platform.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "user_apply_info", JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {

        }
    }


    /**
     * Requests the user's current and expected roles
     */
    public void requestRoleChoices() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // Request id 16388 routes the reply to the role-choice branch of onResponse.
        ApiClient.RequestTag tag = new ApiClient.RequestTag(16388L, null);
        try {
            ApiClient.getInstance().invoke("https://api.edu-platform.example/api/w/invoke.htm", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "user", "nowRoleSchools_and_expectRoles", JsonUtils.toJson(params), tag, this);
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    public void onResponse(ApiClient.RequestTag tag, final HttpResponse httpResponse) {
        // The same attached and activity-alive guard as the other callbacks; replies with a null
        // tag are ignored.
        if (isAdded() && !UserInfoFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !UserInfoFragment.this.getActivity().isDestroyed())) {
            if (tag != null) {
                o jsonObject = httpResponse.data;
                if (16385L == tag.requestId) {
                    ApplyInfo applyInfo = new ApplyInfo();
                    applyInfos.clear();
                    // A "now" object becomes entry status 1 and an "apply" object becomes status
                    // 2, added in that order; the previous list is discarded first.
                    if (jsonObject.a("now")) {
                        applyInfo = JsonUtils.fromJson(jsonObject.b("now"), ApplyInfo.class);
                        applyInfo.status = 1;
                        applyInfos.add(applyInfo);
                    }
                    if (jsonObject.a("apply")) {
                        applyInfo = JsonUtils.fromJson(jsonObject.b("apply"), ApplyInfo.class);
                        applyInfo.status = 2;
                        applyInfos.add(applyInfo);
                    }

                    // When both exist, the "now" entry at index 0 is marked inactive; for example,
                    // now plus apply gives [now(active=false), apply]. A single entry keeps the
                    // active value it was parsed with.
                    if (applyInfos.size() >= 2) {
                        applyInfos.get(0).active = false;
                    }
                    Intent intent = new Intent(getActivity(), ApplyInfoActivity.class);
                    intent.putParcelableArrayListExtra("applyInfo", applyInfos);
                    intent.putExtra("schoolId", userProfile.getSchool().id);
                    startActivity(intent);

                } else if (16388L == tag.requestId) {
                    openRoleChoices.clear();

                    // Current roles come first, read by hand from nowRoleSchoolList with
                    // current=true; expected roles follow from expectRoleList with current=false.
                    // Each list is read only when it is a JSON array.
                    if (jsonObject.a("nowRoleSchoolList")) {
                        if (jsonObject.b("nowRoleSchoolList").i()) {
                            i_2 roleArray = jsonObject.c("nowRoleSchoolList");
                            for (int i = 0; i < roleArray.a(); i++) {
                                o roleObj = roleArray.a(i).m();
                                RoleChoice roleChoice = new RoleChoice();
                                roleChoice.roleId = roleObj.b("roleId").g();
                                roleChoice.roleName = roleObj.b("roleName").c();
                                roleChoice.current = true;
                                openRoleChoices.add(roleChoice);
                            }
                        }

                    }

                    if (jsonObject.a("expectRoleList")) {
                        if (jsonObject.b("expectRoleList").i()) {
                            List<RoleChoice> roleChoiceList = new ArrayList<>();
                            roleChoiceList = JsonUtils.fromJsonList(jsonObject.b("expectRoleList"), RoleChoice.class);
                            if (roleChoiceList != null) {
                                for (int i = 0; i < roleChoiceList.size(); i++) {
                                    roleChoiceList.get(i).current = false;
                                    openRoleChoices.add(roleChoiceList.get(i));
                                }
                            }
                        }

                    }
                    Intent intent = new Intent(getActivity(), OpenRolesActivity.class);
                    // The screen receives the school id stored in onCreate, the user id and the
                    // combined role list.
                    intent.putExtra("schoolId", schoolId);
                    intent.putExtra("USER_ID", userId);
                    intent.putParcelableArrayListExtra("openRoles", (ArrayList) openRoleChoices);
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onError(ApiClient.RequestTag tag, String message) {
        if (isAdded() && !UserInfoFragment.this.getActivity().isFinishing() && (Build.VERSION.SDK_INT < 17 || !UserInfoFragment.this.getActivity().isDestroyed())) {
            // Without a server message, a generic network-check toast is shown.
            if (message == null) {
                ToastUtils.makeText(getActivity(), getString(R.string.network_check), Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Static and holding only a weak reference, so queued upload messages do not keep a closed
     * fragment in memory. Code 1 shows the upload error, 2 applies a new avatar URL, 3 uploads a
     * File, and 4 hides progress.
     */
    static class UserInfoHandler extends Handler {

        protected WeakReference<UserInfoFragment> fragmentRef;

        public UserInfoHandler(UserInfoFragment userInfoFragment) {
            this.fragmentRef = new WeakReference<>(userInfoFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            UserInfoFragment userInfoFragment = fragmentRef.get();
            // Messages arriving after the fragment is detached, or after its activity is finishing
            // or destroyed, are dropped; the isDestroyed check applies only from API 17.
            if (userInfoFragment == null || !userInfoFragment.isAdded()
                    || userInfoFragment.getActivity() == null
                    || userInfoFragment.getActivity().isFinishing() || (Build.VERSION.SDK_INT >= 17
                    && userInfoFragment.getActivity().isDestroyed())) {
                return;
            }
            switch (msg.what) {
                case 1:
                    userInfoFragment.showUploadError();
                    break;
                case 2:
                    userInfoFragment.updateHeadImage((String) msg.obj);
                    break;
                case 3:
                    userInfoFragment.uploadAvatar((File) msg.obj);
                    break;
                case 4:
                    userInfoFragment.hideProgress();
                    break;
                default:
                    break;

            }
        }

    }

}
