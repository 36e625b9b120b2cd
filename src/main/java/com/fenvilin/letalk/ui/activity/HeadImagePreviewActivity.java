/*
 * Shows the logged-in user's current avatar full screen and lets the user replace it by taking a
 * photo or picking one from the gallery. Either source goes to startCrop, which crops to a square
 * of at most 512 by 512 into a fixed cache file. The crop result is compressed and passed through
 * WeakHandler to uploadAvatar on the main thread. The upload callbacks run off the main thread and
 * post a failure (what 1) or success (what 2) message back, and onUploadSuccess then writes the
 * new URL into the login info, the contact store and the displayed image. onDataLoaded must run
 * first, because it sets cropUri, contact and captureManager, which the later steps use.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.HeadImageBinding;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.crop.ImageCropper;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.LoginPrefs.LoginInfo;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.datebase.cache.SystemConfig.SystemConfigKey;
import com.fenvilin.letalk.http.ApiResponse;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.manager.IMContactManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.dialog.ChoosePhotoDialog;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.photoview.PhotoView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadImagePreviewActivity extends BaseDataBindingActivity<HeadImageBinding> implements View.OnClickListener {


    /**
     * 头像 PhotoView
     */
    private PhotoView avatarView;

    /**
     * Fixed crop destination in the app cache directory, set in onDataLoaded; every crop writes to
     * the same file, so a new crop replaces the previous one.
     */
    private Uri cropUri;
    /**
     * Logged-in user read in initAvatarView; handleSelectedImage and onUploadSuccess use its peer
     * id, so they must not run before it is set.
     */
    private ContactUser contact;
    /**
     * 裁剪后的URI
     */
    private Uri resultUri;

    /**
     * 拍照管理
     */
    private CameraCaptureHelper captureManager;

    /**
     * 拍照或选照对话框
     */
    private ChoosePhotoDialog moreDialog;
    /**
     * Posts upload work and results to the main thread; it holds the activity only weakly, so a
     * queued message does not keep a closed screen in memory.
     */
    private final Handler handler = new WeakHandler(this);

    /**
     * Request code for the camera permission dialog; onRequestPermissionsResult matches against
     * it.
     */
    private static final int PERMISSION_REQUEST_CAMERA_CODES = 1;
    private static final int REQUEST_SELECT_IMAGE_CODE = 2;

    /**
     * Handler message codes: 3 carries the compressed File to upload and 4 only hides the loading
     * overlay; codes 1 (failure) and 2 (success) are written as literals where they are sent and
     * handled.
     */
    private static final int REQUEST_UPLOAD_IMAGE_CODE = 3;
    private static final int EXIT_UI = 4;
    private static final String RESULT_DATA_KEY = "input_url";



    static class WeakHandler extends Handler {

        protected WeakReference<HeadImagePreviewActivity> activityRef;

        public WeakHandler(HeadImagePreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops the message if the activity was collected, is finishing or, on API 17 and
            // above where isDestroyed exists, is already destroyed, so no UI call reaches a dead
            // screen.
            if (activityRef == null) {
                return;
            }

            HeadImagePreviewActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }

            switch (msg.what) {

                case REQUEST_UPLOAD_IMAGE_CODE: {
                    activity.uploadAvatar((File) msg.obj);
                    break;
                }
                case EXIT_UI: {
                    activity.hideLoading();
                    break;
                }
                // What 1 carries an error text that may be empty or null; onUploadFailed then
                // falls back to its default failure string.
                case 1: {
                    activity.onUploadFailed((String) msg.obj);
                    break;
                }
                // What 2 carries the photo URL returned by the server.
                case 2: {
                    activity.onUploadSuccess((String) msg.obj);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {

        // The crop output path must be set before any crop starts; initAvatarView may finish the
        // activity when there is no login manager or login info.
        cropUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));

        initAvatarView();
        initToolbar();
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_head_image;
    }


    private void initAvatarView() {

        captureManager = new CameraCaptureHelper(this);
        avatarView = (PhotoView) binding.getRoot().findViewById(R.id.image);

        IMLoginManager loginManager = IMLoginManager.getInstance();
        // Without a login manager or a logged-in user nothing can be shown or uploaded, so the
        // screen closes.
        if (loginManager == null) {
            finish();
            return;
        }

        // Tapping the enlarged avatar closes the preview.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        this.contact = loginManager.getLoginInfo();

        if (this.contact == null) {
            finish();
            return;
        }

        // Type 1 only loads the current avatar from the contact store; nothing is uploaded here.
        handleSelectedImage(1, null);

    }


    /**
     * 初始化title栏
     */
    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(this.getString(R.string.my_info_head_portrait), false);
    }

    /**
     * toolbar menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces any existing items with a single icon-only more button whose drawable switches
        // between the normal and pressed images.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_get_more_new, menu);
        MenuItem item = menu.findItem(R.id.menu_more);
        item.setTitle("");
        item.setIcon(StringUtils.createStateDrawable(ContextCompat.getDrawable(this, R.drawable.get_more),
                ContextCompat.getDrawable(this, R.drawable.get_more_press)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            showMoreDialog();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 拍照或选照
     */
    private void showMoreDialog() {
        // The dialog is built lazily once and then reused; this activity is its click listener, so
        // the dialog's buttons arrive in onClick.
        if (moreDialog == null) {
            moreDialog = new ChoosePhotoDialog(HeadImagePreviewActivity.this, this);
        }
        if (!moreDialog.isShowing()) {
            moreDialog.show();
        }
    }

    /**
     * Onclick
     */
    @Override
    public void onClick(View v) {
        // Every option first dismisses the dialog; camera goes through the permission check and
        // gallery opens the photo picker.
        switch (v.getId()) {
            case R.id.btn_chooseshot:
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                openCameraWithPermission();
                break;
            case R.id.btn_choosefromlocal:
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                openGallery();
                break;
            case R.id.btn_cancel:
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 检查相机权限，如果没有权限,将弹出提示框提示用户授予相机权限并引导用户去设置界 面开启．
     */
    @TargetApi(23)
    private void openCameraWithPermission() {
        // When the permission is missing, the permission and PERMISSION_REQUEST_CAMERA_CODES are
        // handed to a dialog helper, and the user's answer is handled in
        // onRequestPermissionsResult under that code.
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) { // 没有权限
            ChatUiHelper.showPermissionDialog(
                    this,
                    getString(R.string.common_dialog_permission_title_camera),
                    getString(R.string.common_dialog_permission_message_camera),
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA_CODES);
        } else {
            openCamera();
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        try {
            // The helper creates the target file for the photo and can throw IOException; in that
            // case a long toast asking for an SD card is shown. The request code 1 is handled by
            // case 1 in onActivityResult.
            Intent intent = captureManager.createTakePictureIntent();
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(this, getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }

    protected void openGallery() {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        // Allows a single selection only and shows camera and GIF entries in the picker; the
        // result comes back under REQUEST_SELECT_IMAGE_CODE.
        intent.setMaxCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means there is no answer to act on, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == PERMISSION_REQUEST_CAMERA_CODES) {

            // On denial, a dialog offers to open the app settings and its cancel button only
            // dismisses it; on grant, the camera opens directly.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
                dialog.withTitle(getString(R.string.common_policy_permissions))
                        .withTitleColor(R.color.color_ff333333)
                        .withDividerColor("")
                        .withMessage(getString(R.string.chat_settings_policy_remind))
                        .withMessageColor(R.color.color_ff5a5a5a)
                        .withDialogColor("")
                        .isCancelableOnTouchOutside(false)
                        .withDuration(100)
                        .withEffect(DialogAnimation.Fadein)
                        .withButton1Text(getString(R.string.common_cancel))
                        .withButton2Text(getString(R.string.common_go_setting))
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatUiHelper.goToApplicationSettings(HeadImagePreviewActivity.this);
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                openCamera();
            }

        }
    }

    /**
     * 拍照、从相册获取图片或裁剪后的回调
     * 1、拍照
     * 2、REQUEST_SELECT_IMAGE_CODE 从相册获取
     * 69、裁剪头像
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any cancelled or failed result, including a cancelled crop, is ignored and leaves the
        // current avatar unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {

            case 1: {

                // Rebuilds the helper if it is missing before the taken photo's path is read; that
                // path is then sent to the cropper.
                if (captureManager == null) {
                    captureManager = new CameraCaptureHelper(this);
                    Debugger.d("HeadImagePreviewActivity", "onActivityResult mCaptureManager reCreate");

                }
                captureManager.onPictureTaken();
                String mediaPath = captureManager.getPicturePath();
                startCrop(Uri.parse(mediaPath));

                break;

            }

            // The picker returns paths under SELECTED_PHOTOS; only the first path is used, and an
            // empty or missing list does nothing.
            case REQUEST_SELECT_IMAGE_CODE: {
                List<String> mList = null;
                if (data != null) {
                    mList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                if (mList != null && mList.size() > 0) {
                    String mPath = mList.get(0);
                    startCrop(Uri.parse(mPath));
                }
                break;

            }

            // The crop screen returns under ImageCropper's request code, and its output goes on to
            // compression and upload.
            case ImageCropper.REQUEST_CROP: {
                //裁剪头像返回
                handleCropResult(data);
                break;
            }

            default:
                break;
        }

    }

    /**
     * SaveInstanceState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * 裁剪图片
     */
    public void startCrop(Uri photoUri) {

        // Crops the source into cropUri as a square scaled down to at most 512 by 512, using
        // CropActivityNew; the result comes back to onActivityResult.
        ImageCropper.of(photoUri, cropUri)
                .withAspectRatio(1.0F, 1.0F)
                .withMaxResultSize(512, 512)
                .withCropActivity(CropActivityNew.class)
                .start(this);
    }


    protected void onUploadFailed(String errMsg) {
        // An empty or null message, as sent on a network failure, shows the default upload failure
        // text; the overlay is hidden in either case.
        ToastUtils.makeText(
                this,
                TextUtils.isEmpty(errMsg) ? getString(R.string.my_info_header_image_upload_fail) : errMsg,
                Toast.LENGTH_SHORT
        ).show();

        hideLoading();

    }

    protected void onUploadSuccess(String imgUrl) {

        // If any service piece is missing, the screen closes through onBackPressed, which still
        // returns the crop path to the caller.
        if (contact != null) {

            if (IMProxy.getInstance().getIMService() == null) {
                onBackPressed();
                return;
            }

            LoginPrefs db = IMProxy.getInstance().getIMService().getDbSessionManager();
            IMLoginManager userInfoManager = IMProxy.getInstance().getLoginService();
            IMContactManager msgService = IMProxy.getInstance().getMsgService();


            if (db == null || userInfoManager == null || msgService == null) {
                onBackPressed();
                return;
            }

            // The prefs are initialized on demand before anything is written to them.
            if (!db.isInitialized()) {
                db.init(getApplication());
            }

            // The new URL goes into the login info, which is saved and passed to
            // autoLoginThirdParty; the stored contact is updated too, and the displayed image is
            // reloaded with the new URL only when that contact exists.
            contact.setAvatar(imgUrl);
            db.setUserInfo(contact);
            userInfoManager.autoLoginThirdParty(contact);


            ContactEntity user = msgService.getUser(contact.getPeerId());
            if (user != null) {
                user.setAvatar(imgUrl);
                msgService.updateFriend(user);

                loadAvatar(user.getSex(), imgUrl);

            }
        }


        hideLoading();


    }


    /**
     * Resolves the stored icon into a full URL and loads it into the PhotoView, with a placeholder
     * and error image chosen by sex.
     */
    private void loadAvatar(Integer sex, String icon) {
        RequestOptions options = new RequestOptions();
        setSexPlaceholder(sex, options);
        String url = ChatUiHelper.getRealAvatarUrl(icon);
        Glide.with(this).load(url).apply(options).into(avatarView);
    }

    private void setSexPlaceholder(Integer sex, RequestOptions options) {

        // Sex 1 uses the male image, 2 the female image, and any other value the default; for
        // example, the 3 substituted in handleSelectedImage falls to the default. A null sex sets
        // no placeholder at all.
        if (sex != null) {

            switch (sex) {

                case 1: {
                    options.error(R.drawable.letalk_avatar_sex_male);
                    options.placeholder(R.drawable.letalk_avatar_sex_male);
                    break;
                }
                case 2: {
                    options.error(R.drawable.letalk_avatar_sex_female);
                    options.placeholder(R.drawable.letalk_avatar_sex_female);
                    break;
                }
                default: {
                    options.error(R.drawable.letalk_avatar_sex_default);
                    options.placeholder(R.drawable.letalk_avatar_sex_default);
                    break;
                }
            }

        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(final File tempFile) {

        // The upload needs the service's prefs to get the login token; without them the screen
        // closes and returns the crop path.
        if (IMProxy.getInstance().getIMService() == null || IMProxy.getInstance().getIMService().getDbSessionManager() == null) {
            onBackPressed();
            return;
        }


        IMLoginManager userInfoManager = IMProxy.getInstance().getIMService().getUserInfoManager();
        LoginInfo loginInfo = IMProxy.getInstance().getIMService().getDbSessionManager().getLoginInfo();
        if (loginInfo == null) {
            finish();
            return;
        }

        // The user id is serialized to JSON and sent with these four parameters; the token comes
        // from the stored login info.
        HttpManager2.Param param1 = new HttpManager2.Param("", "user");
        HttpManager2.Param param2 = new HttpManager2.Param("", "setPhoto");
        HttpManager2.Param param3 = new HttpManager2.Param("type", "");
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userInfoManager.getPeerId());
        HttpManager2.Param param4 = new HttpManager2.Param("ticket", loginInfo.getToken());
        SystemConfig config = SystemConfig.getInstance();
        // The upload endpoint is read from SystemConfig, which is initialized first when needed.
        if (!config.isInitialized()) {
            config.init(getApplication());
        }


        String apiUrl = config.getConfigString(SystemConfigKey.WEB_URL);
        loginInfo.getToken();

        try {

            // Sends the file under the field name fileData; both callbacks run off the main
            // thread, so they only post messages to handler.
            HttpManager2.getInstance().uploadFiles(apiUrl, new File[]{tempFile}, new String[]{"fileData"},
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                            // Skips posting once the screen is finishing or destroyed.
                            if (isFinishing()) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (isDestroyed()) {
                                    return;
                                }
                            }


                            // Empty text makes onUploadFailed show its default failure string.
                            Message message = new Message();
                            message.obj = "";
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            if (isFinishing()) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (isDestroyed()) {
                                    return;
                                }
                            }


                            Message message = new Message();

                            //网络请求失败
                            if (!response.isSuccessful()) {
                                // For a non-2xx response the body is closed and an empty message
                                // with what 1 is sent, so obj reaches onUploadFailed as null and
                                // the default text is shown.
                                response.body().close();
                                message.obj = "";
                                message.what = 1;
                                handler.sendEmptyMessage(1);
                                return;
                            }

                            if (response.isRedirect()) {
                                throw new IOException("Unexpected redirect!");
                            }

                            // The body is parsed as the API envelope; a false success flag sends
                            // the envelope's message as the failure text.
                            ApiResponse res = JsonParser.parseResponse(response.body().string());

                            //业务处理错误
                            if (!res.success) {
                                message.obj = res.message;
                                message.what = 1;
                                handler.sendMessage(message);
                                return;
                            }

                            JsonObject object = res.datas;
                            // Success also requires a photoUrl entry in the data object; without
                            // it, the envelope message is reported as a failure.
                            boolean success = object != null && object.has("photoUrl");

                            //业务处理失败
                            if (!success) {
                                message.obj = res.message;
                                message.what = 1;
                                handler.sendMessage(message);
                                return;
                            }

                            // The URL reaches onUploadSuccess through what 2.
                            String icon = object.get("photoUrl").getAsString();
                            message.what = 2;
                            message.obj = icon;

                            handler.sendMessage(message);


                        }
                    },
                    null,
                    JsonParser.toJson(data),
                    param1, param2, param3, param4);
        } catch (IOException e) {
            // If the upload call itself throws, the overlay is hidden and no toast is shown.
            e.printStackTrace();
            hideLoading();
        }

    }


    /**
     * 处理截取头像后回调
     */
    private void handleCropResult(Intent data) {
        // A null intent does nothing; a null output URI sets an empty result instead of uploading.
        if (data != null) {
            resultUri = ImageCropper.getOutput(data);
            if (resultUri != null) {
                // Passes the crop file's path as type 2 so it is compressed and uploaded.
                handleSelectedImage(2, resultUri.getPath().toString());
            } else {
                Intent intent = new Intent();
                intent.putExtra(RESULT_DATA_KEY, "");
                setResult(RESULT_OK, intent);
            }
        }
    }


    private void showLoading() {
        this.binding.flProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.binding.flProgress.setVisibility(View.GONE);
    }


    /**
     * type 为 1 时显示当前头像，否则压缩所选图片后上传
     */
    private void handleSelectedImage(int type, final String localImage) {

        // Looks up the stored contact for the logged-in peer; if it is absent, the screen closes
        // for either type.
        ContactEntity contact = IMContactManager.getInstance().getUser(this.contact.getPeerId());
        if (contact != null) {

            // A missing sex becomes 3, which setSexPlaceholder treats as the default image.
            Integer sex = contact.getSex() == null ? Integer.valueOf(3) : contact.getSex();

            if (type == 1) {
                loadAvatar(sex, contact.getAvatar());

            } else {
                // The overlay stays visible until onUploadSuccess, onUploadFailed or the upload's
                // exception path hides it.
                showLoading();
                final Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
                // Compresses using Tiny's size option set to 400; the output file path comes back
                // in the callback.
                compressOptions.size = 400.0f;
                Tiny.getInstance().source(new File(localImage)).asFile().withOptions(compressOptions).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outFile, Throwable throwable) {

                        if (isFinishing()) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (isDestroyed()) {
                                return;
                            }
                        }

                        // Uploads the compressed file when compression succeeded; otherwise the
                        // uncompressed crop file is uploaded, so a compression failure never stops
                        // the upload.
                        if (isSuccess) {
                            Message message = handler.obtainMessage();
                            message.what = REQUEST_UPLOAD_IMAGE_CODE;
                            message.obj = new File(outFile);
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = REQUEST_UPLOAD_IMAGE_CODE;
                            message.obj = new File(localImage);
                            handler.sendMessage(message);
                        }
                    }
                });

            }

        } else {
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the crop file path, or an empty string when no crop was produced, under
        // input_url with RESULT_OK even when nothing changed.
        if (resultUri == null) {
            intent.putExtra(RESULT_DATA_KEY, "");
        } else {
            intent.putExtra(RESULT_DATA_KEY, resultUri.getPath().toString());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
