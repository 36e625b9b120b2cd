/*
 * Lets a user fill in a teacher profile (real name, nickname, course and course tip) with an
 * avatar, then returns the trimmed values and the uploaded avatar URL to the caller through
 * setResult. The avatar comes from the camera, after a CAMERA permission check, or from a photo
 * picker. Either chosen path is handed to UpLoadImageService, and the upload outcome arrives later
 * on the main thread as an ImageUploadEvent through EventBus. A successful upload sets avatarUrl,
 * writes it into the logged-in user record, the session store and the cached friend entry, and
 * refreshes the confirm button. The confirm button is enabled only once all four fields hold
 * non-blank text and avatarUrl is set.
 */
package com.fenvilin.letalk.ui.activity.setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.http.entity.contact.ContactUser;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.imservice.service.UpLoadImageService;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.ClearEditText;
import com.fenvilin.letalk.ui.widget.dialog.ChoosePhotoDialog;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

public class PersonalTeacherActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText realNameInput, nickNameInput, courseInput, courseTipInput;
    private Button confirmButton;
    private SimpleDraweeView avatarView;
    private InputMethodManager inputMethodManager;
    private ChoosePhotoDialog photoDialog;
    private CameraCaptureHelper photoCaptureHelper;
    private IMLoginManager loginManager = IMLoginManager.getInstance();
    /**
     * Stays null until an upload succeeds. updateSubmitButton treats null as no avatar and keeps
     * the button disabled, and submitResult returns this value as the "path" extra.
     */
    private String avatarUrl = null;
    /**
     * Obtained once in onCreate. When it is unavailable the activity finishes before registering
     * with EventBus.
     */
    private IMService imService;

    /**
     * The logged-in user's record, whose avatar is rewritten after each successful upload.
     */
    private ContactUser contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();

        // initViews and initToolbar have already run at this point, so the views exist even when
        // the service is missing and the activity closes at once.
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            finish();
            return;
        }

        contact = imService.getUserInfoManager().getLoginUser();
        // Registration lets onEventMainThread receive ImageUploadEvent. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_teacher;
    }

    private void initViews() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        photoCaptureHelper = new CameraCaptureHelper(this);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_myfoto);
        View portrainView = findViewById(R.id.rl_userfoto);
        portrainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });
        realNameInput = (ClearEditText) findViewById(R.id.tv_userRealName);
        // Each of the four text fields re-evaluates the confirm button on every change, so the
        // button follows the form as the user types.
        realNameInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });
        nickNameInput = (ClearEditText) findViewById(R.id.tv_nickName);
        nickNameInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });
        courseInput = (ClearEditText) findViewById(R.id.tv_course);
        courseInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });
        courseTipInput = (ClearEditText) findViewById(R.id.tv_course_tip);
        courseTipInput.setOnTextChanged(new ClearEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(View view) {
                updateSubmitButton();
            }
        });
        confirmButton = (Button) findViewById(R.id.btn_yes);
        // Starts disabled because the form begins empty and no avatar has been uploaded. The
        // disabled state uses bg_register_yes, here and in the else branch of updateSubmitButton,
        // while the enabled state uses bg_register_no.
        confirmButton.setEnabled(false);
        confirmButton.setBackgroundResource(R.drawable.bg_register_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, then validates and returns the form.
                inputMethodManager.hideSoftInputFromWindow(confirmButton.getWindowToken(), 0);
                submitResult();
            }
        });

    }

    /**
     * The dialog is created lazily on first use and reused after that. The activity is passed as
     * both arguments, and onClick below handles the btn_cancel, btn_chooseshot and
     * btn_choosefromlocal ids.
     */
    private void showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = new ChoosePhotoDialog(this, this);
        }
        if (!photoDialog.isShowing()) {
            photoDialog.show();
        }
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.teacher_personal), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar home arrow acts as back. Any other item falls through to the base class.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            result = true;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //点击头像按钮选择照相或从相册选择
    @Override
    public void onClick(View v) {
        // Each choice first dismisses the dialog if it was ever created, then starts the chosen
        // source. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.btn_chooseshot:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                takePhotoWithPermission();

                break;
            case R.id.btn_choosefromlocal:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                openPhotoPicker();
                break;
        }
    }

    @TargetApi(23)
    private void takePhotoWithPermission() {
        String[] application = new String[1];
        application[0] = Manifest.permission.CAMERA;

        // Without CAMERA granted, a permission dialog is shown with request code 1 and the answer
        // comes back through onRequestPermissionsResult. When the permission is already granted,
        // the camera opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ChatUiHelper.showPermissionDialog(this, getString(R.string.common_dialog_permission_title_camera),
                    getString(R.string.common_dialog_permission_message_camera), this, application, 1);
        } else {
            startCameraCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array does nothing. Only the first result is read, which matches the
        // single CAMERA permission requested.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // On denial, a dialog that does not cancel on an outside touch offers to open the app
            // settings page or to cancel.
            DialogBuilder alert = new DialogBuilder(this, R.style.LeTalk_Dialog);
            alert.withTitle(getString(R.string.common_policy_permissions)).withTitleColor(R.color.color_ff333333)
                    .withDividerColor("#11000000").withMessage(getString(R.string.chat_settings_policy_remind))
                    .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                    .isCancelableOnTouchOutside(false).withDuration(100).withEffect(DialogAnimation.Fadein)
                    .withCancelText(getString(R.string.common_cancel))
                    .withConfirmText(getString(R.string.common_go_setting))
                    .setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    }).setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatUiHelper.goToApplicationSettings(PersonalTeacherActivity.this);
                    alert.dismiss();
                }
            }).show();
        } else {
            startCameraCapture();
        }
    }

    // 调用照片选择器 选择头像
    protected void openPhotoPicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(PersonalTeacherActivity.this);
        // Allows one photo, and request code 2 routes the SELECTED_PHOTOS result to the picker
        // branch of onActivityResult.
        intent.setMaxCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, 2);
    }

    private void startCameraCapture() {
        try {
            // Request code 1 matches the camera branch of onActivityResult. An IOException while
            // building the capture intent shows the insert-SD-card toast instead.
            startActivityForResult(photoCaptureHelper.createTakePictureIntent(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(PersonalTeacherActivity.this, getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // path stays null unless the camera (code 1) or the picker (code 2) returned RESULT_OK
        // with a usable file. A null or empty path skips the upload.
        String path = null;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // onPictureTaken is called before getPicturePath is read.
                    photoCaptureHelper.onPictureTaken();
                    path = photoCaptureHelper.getPicturePath();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    List<String> list = null;
                    if (data != null) {
                        list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    // Only the first selected photo is used. A missing or empty list leaves path
                    // null.
                    if (list != null && list.size() > 0) {
                        path = list.get(0);
                    }
                }
                break;
            default:
                break;
        }

        // 上传图片
        if (!TextUtils.isEmpty(path)) {
            // The file is wrapped in an ImageMessage with load status 2 and sent to
            // UpLoadImageService together with the login token. The result comes back
            // asynchronously as an ImageUploadEvent.
            ImageMessage imageMessage = new ImageMessage();
            imageMessage.setPath(path);
            imageMessage.setLoadStatus(2);
            Intent uploadIntent = new Intent(this, UpLoadImageService.class);
            uploadIntent.putExtra("UPLOAD_IMAGE", imageMessage);
            uploadIntent.putExtra("IM_TOKEN", loginManager.getToken());
            startService(uploadIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateSubmitButton() {
        // Each field must be non-empty both raw and after trimming, so whitespace-only text counts
        // as empty, and avatarUrl must be non-null. Example: name "Li", nickname "L", course
        // "Math", tip "x" and an uploaded avatar enable the button, although validateInput later
        // rejects the one-character nickname.
        if ((!TextUtils.isEmpty(realNameInput.getText().toString())
                && !TextUtils.isEmpty(realNameInput.getText().toString().trim()))
                && (avatarUrl != null)
                && (!TextUtils.isEmpty(nickNameInput.getText().toString())
                && !TextUtils.isEmpty(nickNameInput.getText().toString().trim()))
                && (!TextUtils.isEmpty(courseInput.getText().toString())
                && !TextUtils.isEmpty(courseInput.getText().toString().trim()))
                && (!TextUtils.isEmpty(courseTipInput.getText().toString())
                && !TextUtils.isEmpty(courseTipInput.getText().toString().trim()))) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.bg_register_no);
            confirmButton.setTextColor(getResources().getColor(R.color.color_ffffffff));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.bg_register_yes);
        }
    }

    private void submitResult() {
        // Validation may show a toast and stop here. The result is returned only when validation
        // passes.
        if (!validateInput() || courseTipInput.getText().toString().isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // Text values are trimmed before being returned. avatarUrl holds the decoded URL from the
        // last successful upload.
        intent.putExtra("path", avatarUrl);
        intent.putExtra("name", realNameInput.getText().toString().trim());
        intent.putExtra("nickName", nickNameInput.getText().toString().trim());
        intent.putExtra("course", courseInput.getText().toString().trim());
        intent.putExtra("courseTip", courseTipInput.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks name, then nickname, then course, and stops at the first failure with that field's
     * toast. Lengths are measured on untrimmed text, so " a" (a space and a letter) meets the
     * two-character minimum. The course tip has no length rule here.
     */
    private boolean validateInput() {
        boolean ret = false;

        if (realNameInput.getText().toString().length() < 2) {
            ToastUtils.makeTextFromRes(PersonalTeacherActivity.this, R.string.teacher_name_length_error, Toast.LENGTH_SHORT).show();
            return ret;
        }

        if (nickNameInput.getText().toString().length() < 2) {
            ToastUtils.makeTextFromRes(PersonalTeacherActivity.this, R.string.teacher_nickName_length_error, Toast.LENGTH_SHORT).show();
            return ret;
        }

        if (courseInput.getText().toString().length() < 2) {
            ToastUtils.makeTextFromRes(PersonalTeacherActivity.this, R.string.teacher_course_length_error, Toast.LENGTH_SHORT).show();
            return ret;
        }

        ret = true;

        return ret;
    }

    public void onEventMainThread(ImageUploadEvent event) {
        // Only IMAGE_UPLOAD_SUCCESS changes state. Every other event value shows the upload-failed
        // toast and leaves avatarUrl as it was.
        switch (event.getEvent()) {
            case IMAGE_UPLOAD_SUCCESS:
                ImageMessage imageMessage = (ImageMessage) event.getData();
                String uploadedImageUrl = imageMessage.getUrl();
                try {
                    // The returned URL is URL-decoded as UTF-8. If decoding throws, the raw URL is
                    // kept.
                    uploadedImageUrl = URLDecoder.decode(uploadedImageUrl, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                avatarUrl = uploadedImageUrl;
                // The new avatar is written to the user record, then the session database, then
                // the user-info manager.
                contact.setAvatar(avatarUrl);
                imService.getDbSessionManager().setUserInfo(contact);
                imService.getUserInfoManager().updateUser(contact);

                // The avatar view is refreshed only when the user is also in the friend cache.
                // avatarUrl and the button state are updated either way.
                ContactEntity contactEntity = imService.getFriendManager().findCachedUser(contact.getPeerId());
                if (contactEntity != null) {
                    contactEntity.setAvatar(avatarUrl);
                    imService.getFriendManager().updateFriend(contactEntity);
                    FrescoUtils.setAvatarImage(this, avatarView, ChatUiHelper.getRealAvatarUrl(avatarUrl), contactEntity.getSex());
                }

                updateSubmitButton();

                break;
            default:
                ToastUtils.makeText(this, getString(R.string.my_info_header_image_upload_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
