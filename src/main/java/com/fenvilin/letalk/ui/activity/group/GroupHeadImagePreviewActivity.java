/*
 * Shows a group's current avatar full screen and lets the user replace it. The menu opens a
 * chooser dialog for the camera or the gallery. The picked image is cropped to a square of at most
 * 512 pixels, compressed off the main thread and handed to an upload service. That service reports
 * back through an EventBus ImageUploadEvent, and on success the decoded URL goes to the view
 * model, whose LiveData result either reloads the avatar or shows an error. A progress overlay
 * covers the screen from the start of compression until one of those outcomes.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.HeadImageBinding;
import com.fenvilin.letalk.crop.ImageCropper;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.UpLoadImageService;
import com.fenvilin.letalk.media.CameraCaptureHelper;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.ui.activity.CropActivityNew;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.GroupHeadSetViewModel;
import com.fenvilin.letalk.ui.widget.dialog.ChoosePhotoDialog;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.photoview.PhotoView;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import de.greenrobot.event.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the click listener for the ChoosePhotoDialog buttons; their ids are dispatched in
 * onClick.
 */
public class GroupHeadImagePreviewActivity extends BaseDataBindingActivity<HeadImageBinding> implements View.OnClickListener {

    private PhotoView photoView;

    private ChoosePhotoDialog moreDialog;

    private CameraCaptureHelper cameraHelper;

    /**
     * Fixed destination in the cache directory that every crop request writes to; set in
     * onDataLoaded.
     */
    private Uri cropUri; //裁剪的Url

    private Toolbar toolbar;

    //监听数据
    private GroupHeadSetViewModel viewModel;

    //上传之后的路径
    private String realImageUrl = "";

    //裁剪过后的头像
    private Uri imageUri;

    //群ID
    private long groupId;

    private GroupEntity group;

    /**
     * Kept so onDestroy can dispose it and stop a pending compression result from reaching a
     * destroyed activity.
     */
    private ValueDisposableObserver<String, String> uploadObserver;

    @Override
    protected void initViews() {
        super.initViews();
        // Scoped to this activity, so the same view model instance serves every avatar update made
        // while it lives.
        viewModel = ViewModelProviders.of(this).get(GroupHeadSetViewModel.class);
        findViews();
        initToolbar();
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        cropUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));
        // Defaults to -1 when the launch intent carries no DATA extra.
        groupId = getLaunchIntent().getLongExtra("DATA", -1);
        // Registered here and unregistered in onDestroy; finish() still leads to onDestroy, so the
        // registration stays balanced when the activity closes early.
        EventBus.getDefault().register(this);
        if (IMProxy.getInstance().getIMService().getUserInfoManager() == null) {
            finish();
        }

        group = GroupManager.getInstance().getGroup(groupId);
        if (group == null) {
            finish();
        } else {
            // The default group drawable serves both while loading and when the load fails.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_group_default);
            options.error(R.drawable.ic_group_default);


            // The stored avatar value is passed through ChatUiHelper to get the URL Glide loads.
            String avatarUrl = ChatUiHelper.getRealAvatarUrl(group.getAvatar());
            Glide.with(this)
                    .load(avatarUrl)
                    .apply(options)
                    .into(photoView);

        }

    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops any compression result still on its way to the main thread.
        if (uploadObserver != null && !uploadObserver.isDisposed()) {
            uploadObserver.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_head_image;
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        cameraHelper = new CameraCaptureHelper(this);
        // Tapping the image calls finish() directly rather than onBackPressed, so no result intent
        // is set on this path.
        photoView = binding.getRoot().findViewById(R.id.image);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupHeadImagePreviewActivity.this.finish();
            }
        });
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getString(R.string.group_header), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Cleared first so that a repeated call does not add the menu items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_get_more_new, menu);
        MenuItem item = menu.findItem(R.id.menu_more);
        item.setTitle("");
        // Pairs the normal and pressed icons in one state drawable; the title is blanked so only
        // the icon shows.
        Drawable drawable = StringUtils.createStateDrawable(ContextCompat.getDrawable(this, R.drawable.get_more), ContextCompat.getDrawable(this, R.drawable.get_more_press));
        item.setIcon(drawable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_more) {
            showMoreDialog();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The dialog is built once and reused, and the isShowing check keeps a second tap from showing
     * it twice.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new ChoosePhotoDialog(this, this);
        }
        if (!moreDialog.isShowing()) {
            moreDialog.show();
        }
    }


    @Override
    public void onClick(View v) {

        // Each button dismisses the dialog before acting, so the camera or gallery screen opens
        // over a closed dialog.
        switch (v.getId()) {
            case R.id.btn_chooseshot:
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                openCamera();
                break;

            case R.id.btn_choosefromlocal:
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                openGalleryPicker();
                break;

            case R.id.btn_cancel:
                if (moreDialog != null) {
                    moreDialog.dismiss();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void openCamera() {

        // Request code 1 serves both the permission request and the camera activity;
        // onRequestPermissionsResult and onActivityResult each treat 1 as the camera path.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ChatUiHelper.showPermissionDialog(this, getString(R.string.common_dialog_permission_title_camera),
                    getString(R.string.common_dialog_permission_message_camera), this, new String[]{Manifest.permission.CAMERA}, 1);

        } else {
            startCamera();
        }
    }

    private void startCamera() {
        try {
            // Creating the intent can throw IOException; the catch reports it with a toast asking
            // for an SD card.
            Intent intent = cameraHelper.createTakePictureIntent();
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(this, getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Request code 2 is read back in onActivityResult from the SELECTED_PHOTOS extra; only one
     * photo can be picked.
     */
    protected void openGalleryPicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setMaxCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, 2);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array means the request gave no answer, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    // On denial a non-cancelable dialog offers to open the app's settings page so
                    // the user can grant the camera permission there.
                    final DialogBuilder builder = new DialogBuilder(this, R.style.LeTalk_Dialog);
                    builder.withTitle(getString(R.string.common_policy_permissions))
                            .withTitleColor(R.color.color_ff333333)
                            .withDividerColor("#11000000")
                            .withMessage(getString(R.string.chat_settings_policy_remind))
                            .withMessageColor(R.color.color_ff5a5a5a)
                            .withDialogColor("#FFFFFF")
                            .withCancelable(false)
                            .withDuration(100)
                            .withEffect(DialogAnimation.Fadein)
                            .withCancelText(getString(R.string.common_cancel))
                            .withConfirmText(getString(R.string.common_go_setting))
                            .setCancelClick(new View.OnClickListener() { //取消的回调
                                @Override
                                public void onClick(View v) {
                                    builder.dismiss();
                                }
                            }).setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatUiHelper.goToApplicationSettings(GroupHeadImagePreviewActivity.this);
                            builder.dismiss();
                        }
                    }).show();
                }
                break;
            default:
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            List<String> results;
            switch (requestCode) {
                case 1:
                    // onPictureTaken runs before the picture path is read and passed to the
                    // cropper.
                    cameraHelper.onPictureTaken();
                    startCrop(Uri.parse(cameraHelper.getPicturePath()));
                    break;
                case 2:
                    results = null;
                    if (data != null) {
                        results = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    // Only the first selected path is cropped; an empty or missing list does
                    // nothing.
                    if (results != null && results.size() > 0) {
                        startCrop(Uri.parse(results.get(0)));
                    }
                    break;
                // The crop screen started by startCrop returns here under
                // ImageCropper.REQUEST_CROP.
                case ImageCropper.REQUEST_CROP:
                    handleCropResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void startCrop(Uri uri) {
        // The output is square (1:1), at most 512 by 512, and written to cropUri by
        // CropActivityNew; the result comes back through onActivityResult.
        ImageCropper.of(uri, cropUri).withAspectRatio(1.0F, 1.0F).withMaxResultSize(512, 512).withCropActivity(CropActivityNew.class).start(this);
    }


    private void uploadImage(File file) {
        // The service receives the file path wrapped in an ImageMessage together with the login
        // token; its outcome arrives as an ImageUploadEvent in onEventMainThread.
        ImageMessage imageMessage = new ImageMessage(file.getPath());
        Intent imageIntent = new Intent(this, UpLoadImageService.class);
        imageIntent.putExtra("UPLOAD_IMAGE", imageMessage);
        imageIntent.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
        startService(imageIntent);
    }

    private void handleCropResult(Intent result) {
        if (result != null) {
            // A null crop output sets a result with an empty input_url, but the activity stays
            // open and no upload starts.
            imageUri = ImageCropper.getOutput(result);
            if (imageUri != null) {
                compressAndUpload(imageUri.getPath().toString());
            } else {
                Intent intent = new Intent();
                intent.putExtra("input_url", "");
                setResult(RESULT_OK, intent);
            }
        }
    }

    private void compressAndUpload(String filePath) {

        // The loading view stays up until a network failure, an upload failure, or a server
        // result code.
        showLoading();
        // The observer is built with filePath; compression runs on an io thread and its result is
        // delivered here on the main thread.
        uploadObserver = new ValueDisposableObserver<String, String>(filePath) {
            @Override
            public void onNext(String value) {
                // Skipped once the activity is no longer alive, so no upload starts for a closed
                // screen.
                if (isActivityAlive()) {
                    if (!NetworkUtils.isNetworkAvailable(GroupHeadImagePreviewActivity.this)) {
                        hideLoading();
                        ToastUtils.makeText(GroupHeadImagePreviewActivity.this, getString(R.string.network_check), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // value here is the compressed path emitted by the Observable, or the original
                    // path if compression failed.
                    File file = new File(value);
                    uploadImage(file);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On a compression error the path given at construction is uploaded instead, as
                // long as the network is available.
                if (isActivityAlive()) {
                    if (!NetworkUtils.isNetworkAvailable(GroupHeadImagePreviewActivity.this)) {
                        hideLoading();
                        ToastUtils.makeText(GroupHeadImagePreviewActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(value);
                    uploadImage(file);
                }
            }

            @Override
            public void onComplete() {
            }
        };
        io.reactivex.Observable.create(new ValueObserver<String, String>(filePath) {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> e) throws Exception {

                // The Tiny callback is asynchronous, so the latch blocks this io thread until it
                // fires and only then emits.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // A one-element array lets the callback hand back a path; it starts as the
                // original file, so a failed compression emits the uncompressed crop.
                final String[] destPath = new String[]{value};
                Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
                // The compression target size is set to 400.
                compressOptions.size = 400.0f;
                Tiny.getInstance().source(new File(value)).asFile().withOptions(compressOptions).compress(new FileCallback() {
                    @Override
                    public void callback(boolean success, String path, Throwable error) {
                        if (success) {
                            destPath[0] = path;
                        }
                        countDownLatch.countDown();
                    }
                });
                countDownLatch.await();
                e.onNext(destPath[0]);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(uploadObserver);
    }

    private void showLoading() {
        binding.flProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.flProgress.setVisibility(View.GONE);
    }

    /**
     * The result is always RESULT_OK. Without a crop output both extras are empty strings.
     * Otherwise input_url holds realImageUrl, which is still empty if the upload has not
     * succeeded, and input_group_id is a long, so readers must match the type to the case.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (imageUri == null) {
            intent.putExtra("input_url", "");
            intent.putExtra("input_group_id", "");
        } else {
            intent.putExtra("input_url", realImageUrl);
            intent.putExtra("input_group_id", groupId);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * EventBus calls this on the main thread because of the onEventMainThread method name.
     */
    public void onEventMainThread(ImageUploadEvent event) {
        ImageUploadEvent.ChatSyncAction action = event.getAction();
        switch (action) {
            case IMAGE_UPLOAD_SUCCESS:

                Debugger.d("GroupHeadImagePreviewActivity", "img upload success");
                ImageMessage imgage = (ImageMessage) event.getData();
                String imageUrl = imgage.getUrl();
                try {
                    // The returned URL is percent-encoded; if decoding throws, realImageUrl keeps
                    // its previous value and the update below still runs.
                    realImageUrl = URLDecoder.decode(imageUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Debugger.d("GroupHeadImagePreviewActivity", "UnsupportedEncodingException E:" + e.getMessage());
                }
                //刷新头像
                Debugger.d("GroupHeadImagePreviewActivity", "img upload mRealImageURL :" + realImageUrl + ";imageUrl:" + imageUrl);

                // The group id is set on the view model before the update is requested.
                viewModel.setGroupId(groupId);
                updateGroupAvatar(realImageUrl, groupId);
                break;
            case IMAGE_UPLOAD_FAILED:
                Debugger.d("GroupHeadImagePreviewActivity", "img upload failed");
                // On failure the overlay is hidden, and the event message is shown, or the network
                // timeout text if the message is empty.
                hideLoading();
                String message = event.getMessage();
                ToastUtils.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.network_timeout) : message, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }

    private void updateGroupAvatar(String imgUrl, Long groupId) {
        // Observed with this activity as lifecycle owner, so updates stop once it is destroyed.
        // Observed once: a second observer would at once get the last upload's result.
        LiveData<Pair<Integer, String>> result = viewModel.setGroupHead(imgUrl, groupId);
        if (result.hasObservers()) {
            return;
        }
        result.observe(this, new Observer<Pair<Integer, String>>(){
            @Override
            public void onChanged(@Nullable Pair<Integer, String> integerStringPair) {
                if (integerStringPair != null) {
                    Debugger.d("GroupHeadImagePreviewActivity", "integerStringPair.first:" + String.valueOf(integerStringPair.first));
                    // Result code 0 hides the overlay and reloads the avatar from realImageUrl;
                    // any other code shows the message in second, falling back to the network
                    // timeout text.
                    if (integerStringPair.first == 0) {
                        hideLoading();
                        RequestOptions options = new RequestOptions();
                        options.placeholder(R.drawable.ic_group_default);
                        options.error(R.drawable.ic_group_default);
                        Glide.with(GroupHeadImagePreviewActivity.this)
                                .load(realImageUrl)
                                .apply(options)
                                .into(photoView);
                    } else {
                        hideLoading();
                        String message = integerStringPair.second;
                        ToastUtils.makeText(GroupHeadImagePreviewActivity.this, TextUtils.isEmpty(message) ? getString(R.string.network_timeout) : message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
