/*
 * Collects a teacher's real name, nickname, course, course tip and avatar, and hands them back to
 * the calling activity as result extras. The avatar comes from the camera (after a runtime
 * permission check) or a one-photo picker. The chosen local path goes to UpLoadImageService. The
 * ImageUploadEvent2 that later arrives through EventBus carries the uploaded URL, which becomes
 * imagePath and is also written to the logged-in user and their contact entry. Every text edit and
 * every successful upload rerun updateSubmitButton, which enables submit only when all four fields
 * hold non-blank text and imagePath is set. submit then applies length checks before calling
 * setResult and finish.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.datebase.entity.UserEntity;
import com.fenvilin.letalk.helper.CameraHelper;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent2;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.imservice.service.UpLoadImageService;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.dialog.ImageChooseDialog;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class PersonalTeacherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Singleton taken when the activity is constructed; here it only supplies the IM token
     * attached to upload requests.
     */
    private LoginManager loginManager = LoginManager.getInstance();
    private ImageChooseDialog photoDialog;
    private CameraHelper photoHelper;
    private InputMethodManager inputMethodManager;
    private ClearEditText realNameEdit,nickNameEdit,courseEdit,courseTipEdit;
    private View userPhotoLayout; //编辑头像
    private SimpleDraweeView avatarView;

    private IMService imService;
    /**
     * Read in onCreate and changed in place when an upload succeeds, so the new avatar URL is
     * saved on this same object.
     */
    private UserEntity currentUser;

    /**
     * Stays null until an upload event succeeds, so it holds the uploaded URL rather than the
     * local file path. updateSubmitButton treats null as "no avatar yet".
     */
    private String imagePath = null;

    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and toolbar are set up before the service lookup. If no IM service exists, the
        // activity finishes without registering on EventBus.
        initViews();
        initData();

        imService = IMServiceManager.getInstance().getIMService();
        if (imService == null){
            finish();
            return;
        }
        currentUser = imService.getLoginManager().getLoginUser();
        // Registration lets onEventMainThread receive upload results; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_teacher;
    }

    private Toolbar toolbar;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        photoHelper = new CameraHelper(this);
        avatarView = (SimpleDraweeView)findViewById(R.id.iv_myfoto);
        userPhotoLayout = findViewById(R.id.rl_userfoto);
        // Tapping the avatar row opens the chooser dialog, whose buttons route back into this
        // activity's onClick.
        userPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });
        realNameEdit = (ClearEditText) findViewById(R.id.tv_userRealName);
        // Each of the four fields re-evaluates the submit button on every change.
        realNameEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });
        nickNameEdit = (ClearEditText) findViewById(R.id.tv_nickName);
        nickNameEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });

        courseEdit = (ClearEditText) findViewById(R.id.tv_course);
        courseEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });

        courseTipEdit = (ClearEditText) findViewById(R.id.tv_course_tip);
        courseTipEdit.setOnTextChanged(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });

        submitButton = (Button)findViewById(R.id.btn_yes);
        // Submit starts disabled because no avatar has been uploaded yet.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.bg_register_yes);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0); //强制隐藏键盘
                submit();
            }
        });
    }

    private void showPhotoDialog() {
        // The dialog is built lazily once and reused. This activity is passed as its click
        // listener, so the dialog's button ids reach onClick.
        if (photoDialog == null) {
            photoDialog = new ImageChooseDialog(this, this);
        }
        // The isShowing check keeps repeated taps from showing the dialog again while it is open.
        if (photoDialog != null && !photoDialog.isShowing()) {
            photoDialog.show();
        }
    }

    private void initData() {
        initToolbar();
        setToolbarTitle(getString(R.string.teacher_personal), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar home arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        // Each handled button dismisses the chooser first. Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.btn_chooseshot:
                if (photoDialog != null)
                    photoDialog.dismiss();
                checkCameraPermission();
                break;
            case R.id.btn_choosefromlocal:
                if (photoDialog != null)
                    photoDialog.dismiss();
                openAlbum();
                break;
            case R.id.btn_cancel:
                if (photoDialog != null)
                    photoDialog.dismiss();
                break;
        }
    }

    /**
     * 检查相机使用权限
     */
    @TargetApi(23)
    private void checkCameraPermission() {
        // When camera permission is missing, it is requested with code 1 and the answer arrives in
        // onRequestPermissionsResult; otherwise the camera opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, does nothing. A denial shows a
        // dialog offering the app settings, and a grant opens the camera. The request code is not
        // checked.
        if (grantResults.length == 0) {

        } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            final DialogBuilder dialogBuilder = new DialogBuilder(this, R.style.LeTalk_Dialog);
            // Cancel only dismisses; the second button opens the system app settings and then
            // dismisses. Touches outside the dialog do not close it.
            dialogBuilder.withTitle(getString(R.string.common_policy_permissions))
                    .withTitleColor(R.color.color_ff333333)
                    .withDividerColor("")
                    .withMessage(getString(R.string.chat_settings_policy_remind))
                    .withMessageColor(R.color.color_ff5a5a5a)
                    .withDialogColor("")
                    .setCancelableOnTouchOutside(false)
                    .withDuration(300)
                    .withEffect(AnimationType.Fadein)
                    .withButton1Text(getString(R.string.common_cancel))
                    .withButton2Text(getString(R.string.common_go_setting))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GroupNavigator.openAppSettings(PersonalTeacherActivity.this);
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        } else {
            openCamera();
        }
    }

    /**
     * 从本地相册选择
     */
    protected void openAlbum() {
        // The picker allows one photo and includes a camera tile. Its selection comes back under
        // CAMERA_FROM_ALBUM as the "SELECTED_PHOTOS" string list.
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, CAMERA_FROM_ALBUM);
    }

    private void openCamera() {
        try {
            // If preparing the capture intent throws IOException, no activity starts and a toast
            // asks for an SD card.
            startActivityForResult(photoHelper.getTakePhotoIntent(), CAMERA_FOM_REAL);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(this, getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request codes that tell the two onActivityResult sources apart.
     */
    private static final int CAMERA_FOM_REAL = 1;
    private static final int CAMERA_FROM_ALBUM = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // path stays null for cancelled results, unknown request codes or an empty picker
        // selection, so no upload starts.
        String path = null;
        switch (requestCode) {
            case CAMERA_FOM_REAL:
                if (resultCode == RESULT_OK && requestCode == CAMERA_FOM_REAL) {
                    // The captured photo is added to the gallery, then its path is read from the
                    // same helper that built the capture intent.
                    photoHelper.addToGallery();
                    path = photoHelper.getPhotoPath();
                }
                break;
            case CAMERA_FROM_ALBUM:
                if (resultCode == RESULT_OK && requestCode == CAMERA_FROM_ALBUM) {
                    List<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    // Only the first selected photo is used.
                    if (photos != null && photos.size() > 0) {
                        path = photos.get(0);
                    }
                }
                break;
        }
        if (!TextUtils.isEmpty(path)) {
            // The upload service receives the local path and the IM token. The resulting URL
            // arrives later as ImageUploadEvent2, so imagePath is not touched here.
            Intent intent = new Intent(this, UpLoadImageService.class);
            intent.putExtra("com.mogujie.tt.upload.image.intent", path);
            intent.putExtra("IM_TOKEN", loginManager.getImToken());
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateSubmitButton() {
        // Each field must be non-empty both raw and trimmed, and an avatar must be uploaded. For
        // example, a real name of two spaces passes the first check but fails the trimmed one, so
        // the button stays disabled.
        if (!TextUtils.isEmpty(realNameEdit.getText().toString())
                       && !TextUtils.isEmpty(realNameEdit.getText().toString().trim())
                       && null != imagePath
                       && !TextUtils.isEmpty(nickNameEdit.getText().toString())
                       && !TextUtils.isEmpty(nickNameEdit.getText().toString().trim())
                       && !TextUtils.isEmpty(courseEdit.getText().toString())
                       && !TextUtils.isEmpty(courseEdit.getText().toString().trim())
                       && !TextUtils.isEmpty(courseTipEdit.getText().toString())
                       && !TextUtils.isEmpty(courseTipEdit.getText().toString().trim())) {

            // The enabled state also switches the text color to white.
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.bg_register_no);
            submitButton.setTextColor(getResources().getColor(
                    R.color.color_ffffffff));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    private void submit() {
        // validate
        if (!validateInput() || courseTipEdit.getText().toString().isEmpty()) {
            return;
        }
        // The caller receives the uploaded avatar URL and the trimmed texts under these keys in
        // its onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("path", imagePath);
        intent.putExtra("name", realNameEdit.getText().toString().trim());
        intent.putExtra("nickName", nickNameEdit.getText().toString().trim());
        intent.putExtra("course", courseEdit.getText().toString().trim());
        intent.putExtra("courseTip", courseTipEdit.getText().toString().trim());
        this.setResult(RESULT_OK, intent);

        PersonalTeacherActivity.this.finish();
    }

    private boolean validateInput() {
        // Fields are checked in order, and only the first failing one shows its toast. Lengths are
        // of untrimmed text with a minimum of 2, and the course tip has no length check.
        if (realNameEdit.getText().toString().length() < 2) {
            ToastUtils.makeText(this, R.string.teacher_name_length_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (nickNameEdit.getText().toString().length() < 2) {
            ToastUtils.makeText(this, R.string.teacher_nickName_length_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (courseEdit.getText().toString().length() < 2) {
            ToastUtils.makeText(this, R.string.teacher_course_length_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. On any other
     * status, a failure toast shows and imagePath keeps its previous value.
     */
    public void onEventMainThread(ImageUploadEvent2 event) {
        // status 3 means the upload has finished
        if (event.getStatus() != 3) {
            ToastUtils.makeText(this, getString(R.string.my_info_header_image_upload_fail), Toast.LENGTH_SHORT).show();
        } else {
            imagePath = event.getUrl();

            // The new URL is saved to the user record in the database and set as the login user.
            currentUser.setAvatar(imagePath);
            imService.getDbManager().saveUser(currentUser);
            imService.getLoginManager().setLoginUser(currentUser);

            // The contact for the user's own peer id is updated too. The avatar preview refreshes
            // only when that contact exists, using its gender in the loader call.
            ContactEntity contactEntity = imService.getContactManager().findContact(currentUser.getPeerId());
            if (contactEntity != null) {
                contactEntity.setAvatar(imagePath);
                imService.getContactManager().updateContact(contactEntity);

                String avatarPath = GroupNavigator.getAvatarUrl(imagePath);
                AvatarLoader.loadAvatar(this, avatarView, avatarPath, contactEntity.getGender());
            }

            // Re-evaluated now that imagePath may make the form complete.
            updateSubmitButton();
        }
    }
}
