/*
 * Shows the signed-in user's profile and lets them replace the avatar. It also opens the
 * school-application and role screens, filled from server replies. onCreate pulls the login
 * profile from the IM service and finishes the host when any required manager is absent.
 * onViewCreated binds the rows and, when switchMyInfo is 0, fills them. A chosen photo goes
 * through onActivityResult, is compressed by Tiny, then passes through the handler to
 * uploadAvatar, whose HTTP callback posts success or failure back through the same handler to
 * saveAvatar or onUploadFailed. The school and role rows send keyed requests whose keys (16385,
 * 16388) let onResult tell the two replies apart.
 */
package com.fenvilin.letalk.ui.fragment.setting;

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
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.UserDetailBinding;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.http.entity.contact.RoleChoice;
import com.fenvilin.letalk.http.entity.ApplyInfo;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.ui.activity.HeadImagePreviewActivity;
import com.fenvilin.letalk.ui.activity.setting.ApplyInfoActivity;
import com.fenvilin.letalk.ui.activity.MyQrInfoActivity;
import com.fenvilin.letalk.ui.activity.setting.OpenRolesActivity;
import com.fenvilin.letalk.ui.activity.setting.UserInfoActivity;
import com.fenvilin.letalk.ui.fragment.base.BaseDataBindingFragment;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own rows and as the HttpManager2 result callback, so replies
 * to both keyed requests come back to onResult and onResultError here.
 */
public class UserInfoFragment extends BaseDataBindingFragment<UserDetailBinding> implements
        View.OnClickListener, HttpManager2.ResultCallback {

    /**
     * Set only when the host is a UserInfoActivity; with any other host it stays null, which is
     * why each use of it is guarded.
     */
    private UserInfoActivity activity;
    /**
     * Login profile from IMLoginManager; loadUserInfo replaces it, and saveAvatar writes the new
     * avatar URL into it before persisting it.
     */
    private ContactUser userInfo;
    private View userPhotoLayout;
    private View qrCodeLayout;
    private View schoolLayout;
    private View roleLayout;
    private SimpleDraweeView avatarView;
    /**
     * A value of 0 makes initData load the profile into the views; any other value leaves the
     * layout as inflated.
     */
    private int switchMyInfo;
    /**
     * Peer id of the logged-in user, sent as "userId" by both the school and role requests.
     */
    private long userId;
    /**
     * Stays 0 when the profile has no school; it is forwarded to the role screen.
     */
    private long schoolId;
    /**
     * Declared as ArrayList because it is passed straight to putParcelableArrayListExtra; it is
     * cleared and refilled on each school reply.
     */
    private ArrayList<ApplyInfo> applyInfos = new ArrayList<>();
    /**
     * Built as an ArrayList so the cast at the role-screen launch holds; it is cleared and
     * refilled on each role reply.
     */
    private List<RoleChoice> roleChoices = new ArrayList<>();
    /**
     * Overlay shown while an avatar is being compressed and uploaded.
     */
    private FrameLayout progressLayout;
    /**
     * Builds the camera capture intent; it is assigned only at the end of loadUserInfo, so
     * takePhoto depends on that having run.
     */
    private CameraCaptureHelper loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UserInfoActivity) {
            activity = (UserInfoActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SWITCH_MYINFO")) {
                switchMyInfo = savedInstanceState.getInt("SWITCH_MYINFO");
            }
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("SWITCH_MYINFO")) {
                switchMyInfo = bundle.getInt("SWITCH_MYINFO");
            }

        }
        // Each missing piece (IM service, login manager, session manager) closes the host; a
        // missing login profile instead triggers back navigation.
        if (IMProxy.getInstance().getIMService() == null) {
            if (activity != null) {
                activity.finish();
            }
        } else {
            IMLoginManager loginManager = IMProxy.getInstance().getIMService().getUserInfoManager();
            if (loginManager == null) {
                if (activity != null) {
                    activity.finish();
                }
            } else {
                userInfo = loginManager.getLoginInfo();
                // userId comes from the manager's peer id, not from the profile object.
                userId = loginManager.getPeerId();
                if (userInfo == null) {
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                } else {
                    // With no school entry, schoolId keeps its default of 0.
                    if (userInfo.getSchools() != null) {
                        schoolId = userInfo.getSchools().schoolId;
                    }
                    if (IMProxy.getInstance().getIMService().getDbSessionManager() == null) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }

                }
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_fragment_user_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run before initData, because loadUserInfo draws into avatarView, which
        // initViews looks up.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Looks up the tappable rows and the progress overlay, and registers this fragment as the
     * click listener for the photo, QR code, school and role rows.
     */
    private void initViews() {
        setTitle(getString(R.string.my_information));
        userPhotoLayout = binding.getRoot().findViewById(R.id.rl_userfoto);
        avatarView = (SimpleDraweeView) binding.getRoot().findViewById(R.id.iv_myfoto);
        schoolLayout = binding.getRoot().findViewById(R.id.school);
        schoolLayout.setOnClickListener(this);
        roleLayout = binding.getRoot().findViewById(R.id.role);
        qrCodeLayout = binding.getRoot().findViewById(R.id.rl_qrcode);
        qrCodeLayout.setClickable(true);
        userPhotoLayout.setClickable(true);
        roleLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        userPhotoLayout.setOnClickListener(this);
        progressLayout = (FrameLayout) binding.getRoot().findViewById(R.id.fl_progress);
        // Hidden at start; showProgress reveals it once a picked image starts compressing.
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar home button as a back press, and returns false even when it handled
        // the item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return false;
    }

    private void initData() {
        // Only case 0 loads the profile, and with it the camera helper; other values skip both.
        switch (switchMyInfo) {
            case 0:
                loadUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes used here: 3 for the avatar preview screen, 2 for the local picker, and 1
        // for both the camera permission request and the capture intent.
        switch (v.getId()) {
            case R.id.rl_userfoto:
                // On a successful return from the preview screen, onActivityResult reloads the
                // avatar from the contact database instead of uploading anything.
                startActivityForResult(new Intent(getActivity(), HeadImagePreviewActivity.class), 3);
                break;
            case R.id.rl_qrcode:
                // isAdded guards getString and getContext, which need an attached fragment.
                if (this.isAdded()) {
                    Intent intentQrId = new Intent(getContext(), MyQrInfoActivity.class);
                    intentQrId.putExtra("key_peerid",
                            IMLoginManager.getInstance().getPeerId());
                    intentQrId.putExtra("LEFT_TITLE", getString(R.string.my_information));
                    startActivity(intentQrId);
                }
                break;
            case R.id.school:
                if (this.isAdded()) {
                    openSchoolApply();
                }
                break;
            case R.id.role:
                if (this.isAdded()) {
                    openRoleChoice();
                }
                break;
            case R.id.btn_chooseshot:
                if (this.isAdded()) {
                    requestCameraPermission();
                }
                break;
            case R.id.btn_choosefromlocal:
                if (this.isAdded()) {
                    pickPhotoFromLocal();
                }
                break;
            default:

                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        // ContextCompat reports the permission state on every API level; below M the permission is
        // granted at install, so this goes straight to takePhoto.
        int ret = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            // Passes request code 1, which onRequestPermissionsResult matches below.
            ChatUiHelper.showPermissionDialog(getActivity(),
                    getString(R.string.common_dialog_permission_title_camera),
                    getString(R.string.common_dialog_permission_message_camera), this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty arrays; returning here avoids reading
        // index 0.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1) {
            // Only the camera permission is requested under code 1, so the first result is the one
            // that matters.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Shown when the permission is refused; it cannot be cancelled by tapping outside,
                // so the user must pick cancel or go to the app settings.
                final DialogBuilder dialog = new DialogBuilder(getActivity(), R.style.LeTalk_Dialog);
                dialog.setTitleText(getString(R.string.common_policy_permissions))
                        .setTitleColor(R.color.color_ff333333)
                        .setDividerColor("#11000000")
                        .setMessageText(getString(R.string.chat_settings_policy_remind))
                        .setMessageColor(R.color.color_ff5a5a5a)
                        .setDialogColor("#FFFFFF")
                        .setCancelable(false)
                        .setDuration(100)
                        .setEffect(DialogAnimation.Fadein)
                        .setCancelText(getString(R.string.common_cancel))
                        .setConfirmText(getString(R.string.common_go_setting))
                        .setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatUiHelper.goToApplicationSettings(getActivity());
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                takePhoto();
            }
        }
    }

    private void takePhoto() {
        try {
            // createTakePictureIntent can throw IOException, which is reported as a prompt to
            // insert storage instead of crashing.
            startActivityForResult(loadingDialog.createTakePictureIntent(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils
                    .makeText(getContext(), getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Re-reads the login profile and fills name, id, avatar and sex. Each missing service or
     * record finishes the host and returns before the camera helper is created.
     */
    private void loadUserInfo() {
        if (IMProxy.getInstance().getIMService() == null) {
            getActivity().finish();
            return;
        }
        IMLoginManager loginManager = IMProxy.getInstance().getIMService().getUserInfoManager();
        if (loginManager == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        userInfo = loginManager.getLoginInfo();
        if (userInfo != null) {
            setTextView(R.id.tv_userrealname, userInfo.getName());
            setTextView(R.id.tv_userlenum, userInfo.getLeId());

            if (IMProxy.getInstance().getIMService() == null) {
                getActivity().finish();
                return;
            }
            // The avatar and its sex-based placeholder come from the contact record for this peer,
            // not from the login profile.
            ContactEntity user = IMContactManager.getInstance()
                    .getUser(userInfo.getPeerId());
            if (user == null) {
                getActivity().finish();
                return;
            }
            String avatar = user.getAvatar();
            // The avatar URL is resized to 70dp converted to pixels for the current screen.
            String resizedUrl = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dp2px(getContext(), 70), avatar);
            FrescoUtils.setAvatarImage(activity, avatarView, resizedUrl, user.getSex());
            // Sex codes 1, 2 and 3 map to male, female and keep-secret; any other value leaves the
            // text view unchanged.
            switch (userInfo.getSex()) {
                case 1:
                    setTextView(R.id.tv_usersex, getString(R.string.sex_male));
                    break;
                case 2:
                    setTextView(R.id.tv_usersex, getString(R.string.sex_female));
                    break;
                case 3:
                    setTextView(R.id.tv_usersex, getString(R.string.common_keep_secret));
            }

        }
        // Reached only when none of the early returns above fired, including when userInfo is
        // null.
        loadingDialog = new CameraCaptureHelper(getActivity());
    }

    private void setTextView(int resId, String text) {
        // Ids missing from the inflated layout are skipped rather than causing a crash.
        TextView textView = (TextView) binding.getRoot().findViewById(resId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    protected void pickPhotoFromLocal() {
        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
        // One photo at most, with camera and GIF entries offered; the result comes back under
        // request code 2 as the "SELECTED_PHOTOS" list.
        intent.setMaxCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, 2);
    }

    /**
     * 接收用户选择头像
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 takes the first selected path. Code 3 returns early, so the compression block
        // below never runs for it. Any other code leaves headImage null and does nothing.
        String headImage = null;
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<String> images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (images != null && images.size() > 0) {
                        headImage = images.get(0);
                    }
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK)
                    loadAvatarFromDb();
                return;
        }
        if (!TextUtils.isEmpty(headImage)) {
            // Shown before compression starts; saveAvatar, onUploadFailed or the upload's
            // IOException branch hide it again.
            showProgress();

            // Final copy so the anonymous callback can fall back to the uncompressed file.
            final String originalFilePath = headImage;
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 400.0F;

            // the original file is uploaded when compression fails
            Tiny.getInstance().source(new File(headImage)).asFile()
                    .withOptions(options).compress(new FileCallback() {
                @Override
                public void callback(boolean isSuccessful, String filePath, Throwable t) {
                    // isDestroyed exists only from API 17, so older devices check isFinishing
                    // alone. A result for a gone fragment is dropped, and no upload starts.
                    if (isAdded() && !getActivity().isFinishing()
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                            || !getActivity().isDestroyed())) {
                        if (isSuccessful) {
                            // Hands the file to the handler instead of uploading from the
                            // callback, so uploadAvatar runs on the handler's looper. Both
                            // branches send code 3 and differ only in which file they carry.
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = new File(filePath);
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            msg.obj = new File(originalFilePath);
                            handler.sendMessage(msg);
                        }
                    }
                }
            });
        }

    }

    private void loadAvatarFromDb() {
        if (userInfo != null) {
            // Loads the contact off the main thread and delivers it on the main thread; value
            // holds the peer id given to the constructor.
            Observable.create(new ValueObserver<Long, ContactEntity>(userInfo.getPeerId()) {
                @Override
                public void subscribe(ObservableEmitter<ContactEntity> e) throws Exception {
                    IMContactManager contactManager = IMProxy.getInstance().getIMService().getFriendManager();
                    ContactEntity user = contactManager.loadUser(value);
                    // A missing contact emits nothing, so only onComplete fires and the avatar
                    // stays as it was.
                    if (user != null) {
                        e.onNext(user);
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new ValueDisposableObserver(userInfo.getPeerId()) {
                        @Override
                        public void onNext(Object contactEntity) {
                            onContactLoaded((ContactEntity) contactEntity);
                        }

                        public void onContactLoaded(ContactEntity contactEntity) {
                            // The load can finish after the fragment detached; without this check,
                            // getContext would be unusable.
                            if (UserInfoFragment.this.isAdded()) {
                                String filePath = ChatUiHelper.getResizedAvatarUrl(
                                        DensityUtils.dp2px(UserInfoFragment.this.getContext(), 70),
                                        contactEntity.getAvatar());
                                FrescoUtils.setAvatarImage(activity, avatarView, filePath, contactEntity.getSex());
                            }
                        }

                        // Errors from the load are ignored, leaving the current avatar in place.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }
            );
        }
    }

    /**
     * Multipart upload of one file under field "fileData". Query parameters are _s=user,
     * _m=setPhoto, type=w and the session ticket, and the body is JSON of the form {"userId":
     * peerId}. Results come back as handler code 2 carrying the photo URL, or code 1 on any
     * failure.
     */
    private void uploadAvatar(File fileHeadImage) {
        if (!isAdded()) {
            return;
        }
        // Without the host or the IM service and session manager there is no token to send, so the
        // screen is left.
        if (activity == null
                || IMProxy.getInstance().getIMService() == null
                || IMProxy.getInstance().getIMService().getDbSessionManager() == null) {
            getActivity().onBackPressed();
            return;
        }
        IMLoginManager loginManager = IMProxy.getInstance().getIMService().getUserInfoManager();
        LoginPrefs prefs = IMProxy.getInstance().getIMService().getDbSessionManager();
        // Its token becomes the ticket parameter; without it the upload cannot be authorised, so
        // the host finishes.
        LoginPrefs.LoginInfo loginInfo = prefs.getLoginInfo();
        if (loginInfo == null) {
            getActivity().finish();
            return;
        }
        HttpManager2.Param paramS = new HttpManager2.Param("_s", "user");
        HttpManager2.Param paramM = new HttpManager2.Param("_m", "setPhoto");
        HttpManager2.Param paramType = new HttpManager2.Param("type", "w");
        HttpManager2.Param paramTicket = null;
        String body= null;
        Map<String, Object> map = new HashMap<>();
        map.put("userId",loginManager.getPeerId());
        body = JsonParser.toJson(map);
        paramTicket = new HttpManager2.Param("ticket", loginInfo.getToken());
        SystemConfig systemConfig = SystemConfig.getInstance();
        // SystemConfig is initialised on demand before WEB_URL, the upload endpoint, is read from
        // it.
        if (!systemConfig.isInitialized()) {
            systemConfig.init(getActivity().getApplication());
        }
        String url = systemConfig.getConfigString(SystemConfig.SystemConfigKey.WEB_URL);
        try {
            HttpManager2.getInstance().uploadFiles(url,
                    new File[]{fileHeadImage},
                    new String[]{"fileData"},
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Failures for a fragment that is gone are dropped instead of posted.
                            if (UserInfoFragment.this.isAdded() && !getActivity().isFinishing()
                                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                                    || !getActivity().isDestroyed())) {
                                handler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (UserInfoFragment.this.isAdded() && !getActivity().isFinishing()
                                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                                    || !getActivity().isDestroyed())) {
                                // OkHttp responses must have their body closed to release the
                                // connection; failed replies close it before reporting code 1.
                                if (!response.isSuccessful()) {//状态码非200-300之间
                                    response.body().close();
                                    handler.sendEmptyMessage(1);
                                } else {
                                    if (response.isRedirect()) {
                                        throw new IOException("Unexpected redirect!");
                                    }
                                    // string() reads the whole body and closes it.
                                    String json = response.body().string();
                                    ApiResponse apiResponse = JsonParser.parseResponse(json);
                                    // Success needs both the API success flag and a "photoUrl"
                                    // field in datas; either missing reports code 1.
                                    if (apiResponse.success) {
                                        JsonObject datas = apiResponse.datas;
                                        if (datas != null && datas.has("photoUrl")) {
                                            String photoUrl = datas.get("photoUrl").getAsString();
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
                                }
                            } else {
                                // The reply is discarded when the fragment is gone, but the body
                                // is still closed.
                                response.body().close();
                            }
                        }
                    },
                    null,
                    body,
                    paramS, paramM, paramType, paramTicket
            );
        } catch (IOException e) {
            // A synchronous IOException from uploadFiles only hides the overlay; no failure toast
            // is shown.
            e.printStackTrace();
            hideProgress();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only positive values are saved. A 0 needs no entry because the field defaults to 0 when
        // nothing is restored.
        if (switchMyInfo > 0) {
            outState.putInt("SWITCH_MYINFO", switchMyInfo);
        }
    }

    public void openSchoolApply() {
        Map<String, Object> paramData = new HashMap<>();
        // Does nothing when the user has no school.
        if (userInfo.getSchools() == null) {
            return;
        }
        paramData.put("userId", userId);
        paramData.put("schoolId", userInfo.getSchools().schoolId);
        // Key 16385 tags this request so onResult builds the application list from its reply.
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(16385L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy",
                    "tutor", "user_apply_info", JsonParser.toJson(paramData), item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResult(HttpManager2.KeyedItem requestKey, ApiResponse response) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone; replies
        // for a detached or closing screen are dropped.
        if (!(UserInfoFragment.this.isAdded() && !getActivity().isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !getActivity().isDestroyed()))) {
            return;
        }
        // Replies without a key cannot be routed and are ignored.
        if (requestKey == null) return;
        JsonObject datas = response.datas;
        Intent intent = null;
        // "now" becomes status 1 and "apply" becomes status 2, in that order. With both present,
        // the list is [now (inactive), apply]; with only one, that entry keeps whatever active
        // value was parsed.
        if (16385L == requestKey.key) {
            applyInfos.clear();
            if (datas.has("now")) {
                ApplyInfo applyNow = JsonParser.fromJsonElement(datas.get("now"), ApplyInfo.class);
                applyNow.status = 1;
                applyInfos.add(applyNow);
            }
            if (datas.has("apply")) {
                ApplyInfo applyInfo = JsonParser.fromJsonElement(datas.get("apply"), ApplyInfo.class);
                applyInfo.status = 2;
                applyInfos.add(applyInfo);
            }
            if (applyInfos.size() >= 2) {
                applyInfos.get(0).active = false;
            }
            intent = new Intent(getActivity(), ApplyInfoActivity.class);
            intent.putParcelableArrayListExtra("applyInfo", applyInfos);
            intent.putExtra("schoolId", userInfo.getSchools().schoolId);
            startActivity(intent);

        } else if (16388L == requestKey.key) {
            // Current roles come first and are marked selected, then the expected roles unmarked,
            // so the role screen gets them in that order.
            roleChoices.clear();
            if (datas.has("nowRoleSchoolList")) {
                if (datas.get("nowRoleSchoolList").isJsonArray()) {
                    JsonArray jsonArray = datas.getAsJsonArray("nowRoleSchoolList");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        RoleChoice roleChoice = new RoleChoice();
                        // Each current-role element must carry roleId and roleName; no other
                        // fields are read.
                        roleChoice.roleId = jsonObject.get("roleId").getAsInt();
                        roleChoice.roleName = jsonObject.get("roleName").getAsString();
                        roleChoice.selected = true;
                        roleChoices.add(roleChoice);
                    }
                }
            }
            if (datas.has("expectRoleList")) {
                if (datas.get("expectRoleList").isJsonArray()) {
                    // Expected roles are parsed as a whole; a null list adds nothing. For current
                    // [A] and expected [B, C], the screen receives [A selected, B, C].
                    List<RoleChoice> roleList = JsonParser.parseList(datas.get("expectRoleList"), RoleChoice.class);
                    if (roleList != null) {
                        for (int i = 0; i < roleList.size(); i++) {
                            roleList.get(i).selected = false;
                            roleChoices.add(roleList.get(i));
                        }
                    }
                }
            }
            intent = new Intent(getActivity(), OpenRolesActivity.class);
            intent.putExtra("schoolId", schoolId);
            intent.putExtra("USER_ID", userId);
            // The cast holds because roleChoices was created as an ArrayList; RoleChoice is passed
            // as a Parcelable element.
            intent.putParcelableArrayListExtra("openRoles", (ArrayList<? extends Parcelable>) roleChoices);
            startActivity(intent);
        }
    }

    @Override
    public void onResultError(HttpManager2.KeyedItem requestKey, String errMsg) {
        if (!(UserInfoFragment.this.isAdded() && !getActivity().isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !getActivity().isDestroyed()))) {
            return;
        }
        if (errMsg==null){
            ToastUtils.makeText(getActivity(),getString(R.string.network_check), Toast.LENGTH_SHORT).show();
        }else {
            ToastUtils.makeText(getActivity(),errMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void openRoleChoice() {
        Map<String, Object> paramData = new HashMap<>();
        paramData.put("userId", userId);
        // Key 16388 routes the reply to the role branch of onResult; the current login token is
        // passed with the request.
        HttpManager2.KeyedItem item = new HttpManager2.KeyedItem(16388L, null);
        try {
            HttpManager2.getInstance().requestParsed("https://api.service.example/api/w/invoke.htm",
                    IMLoginManager.getInstance().getToken(),
                    "user", "nowRoleSchools_and_expectRoles",
                    JsonParser.toJson(paramData), item, this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on handler code 1: tells the user the avatar upload failed and hides the overlay.
     */
    protected void onUploadFailed() {
        ToastUtils.makeText(getActivity(), getString(R.string.my_info_header_image_upload_fail),
                Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    /**
     * Runs on handler code 2. It stores the new URL in the profile, persists it to LoginPrefs and
     * passes the updated profile to autoLoginThirdParty. It then updates the stored contact and
     * redraws the avatar at 50dp. The overlay is hidden even when userInfo is null.
     */
    protected void saveAvatar(String photoUrl) {
        if (userInfo != null) {
            if (IMProxy.getInstance().getIMService() == null) {
                getActivity().onBackPressed();
                return;
            }
            LoginPrefs loginPrefs = IMProxy.getInstance().getIMService().getDbSessionManager();
            IMLoginManager loginManager = IMProxy.getInstance().getLoginService();
            IMContactManager contactManager = IMProxy.getInstance().getMsgService();
            if (loginPrefs == null || loginManager == null || contactManager == null) {
                getActivity().onBackPressed();
                return;
            }
            // LoginPrefs is initialised on demand before the profile is written.
            if (!loginPrefs.isInitialized()) {
                loginPrefs.init(getActivity().getApplication());
            }
            userInfo.setAvatar(photoUrl);
            loginPrefs.setUserInfo(userInfo);
            loginManager.autoLoginThirdParty(userInfo);
            ContactEntity userContact = contactManager.getUser(userInfo.getPeerId());
            // Without a contact record, the profile is still saved, but the avatar view is not
            // redrawn.
            if (userContact != null) {
                userContact.setAvatar(photoUrl);
                contactManager.updateFriend(userContact);
                String filePath = ChatUiHelper.getResizedAvatarUrl(DensityUtils.dp2px(LeTalkApplication.getInstance(), 50), photoUrl);
                FrescoUtils.setAvatarImage(activity, avatarView, filePath, userContact.getSex());
            }

        }
        hideProgress();
    }

    /**
     * Message codes: 1 upload failed, 2 upload succeeded (photo url),
     * 3 upload the given file, 4 hide the progress view.
     */
    static class UserInfoHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a finished fragment in memory; a
         * cleared reference makes handleMessage return.
         */
        protected WeakReference<UserInfoFragment> fragmentRef;

        public UserInfoHandler(UserInfoFragment fragement) {
            fragmentRef = new WeakReference<>(fragement);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == fragmentRef || null == fragmentRef.get()) {
                return;
            }
            UserInfoFragment fragment = fragmentRef.get();
            // The same liveness check as the callbacks, plus a null host check, so messages for a
            // closed screen are dropped; unknown codes fall through the switch untouched.
            if (fragment != null && fragment.isAdded() && fragment.getActivity() != null
                    && !fragment.getActivity().isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    || !fragment.getActivity().isDestroyed())) {
                switch (msg.what) {
                    case 2:
                        fragment.saveAvatar((String) msg.obj);
                        break;
                    case 1:
                        fragment.onUploadFailed();
                        break;
                    case 3:
                        fragment.uploadAvatar((File) msg.obj);
                        break;
                    case 4:
                        fragment.hideProgress();
                        break;
                }
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the fragment, and every message is handled there.
     */
    private final Handler handler = new UserInfoHandler(UserInfoFragment.this);
}
