/*
 * Shows a group's current avatar and lets the user replace it with a photo taken by the camera or
 * picked from the device. The chosen image is cropped to a square of at most 512 by 512 into a
 * cache file, compressed on a worker thread and handed to LoadImageService along with the IM
 * token. The upload outcome returns as an ImageUploadEvent on the EventBus. On success, the
 * decoded URL is saved through GroupHeadSetViewModel, and the observed result either shows the new
 * avatar or a failure toast. A loading overlay covers the time from compression until one of these
 * outcomes, and back returns the upload result to the caller.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.rx.AsyncJob;
import com.fenvilin.letalk.rx.RxTask;
import com.fenvilin.letalk.databinding.GroupHeadBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.camera.CameraHelper;
import com.fenvilin.letalk.imservice.IMServiceManager;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.service.LoadImageService;
import com.fenvilin.letalk.crop.CropUtil;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.GroupHeadSetViewModel;
import com.fenvilin.letalk.ui.widget.dialog.ImageChooseDialog;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.letalk.utils.AvatarLoader;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.dialog.AnimationType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GroupHeadImagePreviewActivity extends BaseDataBindingActivity<GroupHeadBinding>
        implements View.OnClickListener {
    private Toolbar toolbar;
    private CameraHelper cameraHelper;
    private ImageChooseDialog moreDialog;
    /**
     * A fixed cache file that every crop writes into, so each new crop overwrites the previous
     * one.
     */
    private Uri cropUri;
    /**
     * The crop output. It stays null until a crop returns one, and onBackPressed checks it to
     * decide which extras to return.
     */
    private Uri resultUri;
    /**
     * Holds -1 when the DATA extra is missing.
     */
    private long groupId;
    /**
     * Kept in a field so that onDestroy can reach it after the activity goes away.
     */
    private AsyncJob<String,String> compressTask;
    private GroupHeadSetViewModel viewModel;
    /**
     * The decoded URL of the last successful upload. It starts empty and is updated only by the
     * upload success event.
     */
    private String uploadedUrl = "";
    private GroupEntity groupEntity;
    private SimpleDraweeView avatarView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_head_image;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(GroupHeadSetViewModel.class);
        initViews();
        loadData();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cropUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));
        groupId = getLaunchIntent().getLongExtra("DATA", -1L);
        // This registration is unconditional; onDestroy pairs it with the unregister.
        EventBus.getDefault().register(this);

        if(IMServiceManager.instance().getIMService().getLoginManager() == null){
            finish();
        }

        // Without a matching group there is nothing to edit, so the screen closes.
        groupEntity = GroupManager.getInstance().findGroup(groupId);
        if(groupEntity == null){
            finish();
        }else{
            String groupAvatar = groupEntity.getAvatar();
            // The stored avatar value passes through GroupNavigator.buildAvatarUrl before loading,
            // with the default square group icon as the placeholder.
            AvatarLoader.loadAvatar(this, avatarView, GroupNavigator.buildAvatarUrl(groupAvatar), R.drawable.ic_group_default_square);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (compressTask != null && compressTask.b()){
            compressTask.n_();
        }

        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void initListeners(Bundle savedInstanceState) {

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cameraHelper = new CameraHelper(this);
        avatarView = (SimpleDraweeView) binding.getRoot().findViewById(R.id.image);
    }

    private void loadData() {

        initToolbar();
        setToolbarTitle(getString(R.string.group_header), false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from stacking up if the menu is built again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_get_more_new, menu);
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

    private void showMoreDialog() {
        // The chooser is created lazily once and then reused. This activity is its click listener,
        // so the chooser's buttons arrive in onClick below.
        if (moreDialog == null) {
            moreDialog = new ImageChooseDialog(this, this);
        }

        if (moreDialog != null && !moreDialog.isShowing()) {
            moreDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chooseshot:
                // Each chooser button dismisses the dialog first and then starts its own flow.
                if (moreDialog != null) moreDialog.dismiss();
                checkCameraPermission();
                break;
            case R.id.btn_choosefromlocal:
                if (moreDialog != null) moreDialog.dismiss();
                pickPhoto();
                break;
            case R.id.btn_cancel:
                if (moreDialog != null) moreDialog.dismiss();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        //验证权限
        if (ContextCompat.checkSelfPermission(GroupHeadImagePreviewActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the value onRequestPermissionsResult checks before opening the
            // camera.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        try {
            // getTakePhotoIntent declares IOException, and that failure is reported to the user
            // with the storage prompt instead of opening the camera.
            startActivityForResult(cameraHelper.getTakePhotoIntent(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.makeText(this, getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }

    protected void pickPhoto() {
        // The picker is limited to one photo. Its result comes back with request code 2 and a
        // SELECTED_PHOTOS list.
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array means the request was interrupted, so nothing happens.
        if (grantResults.length != 0) {
            if (requestCode == 1) {
                // A denial shows a dialog the user cannot cancel, whose right button opens the app
                // settings; a grant goes straight to the camera.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
                    dialog.withTitle(getString(R.string.common_policy_permissions))
                            .withTitleColor(R.color.color_ff333333)
                            .withDividerColor("")
                            .withMessage(getString(R.string.chat_settings_policy_remind))
                            .withMessageColor(R.color.color_ff5a5a5a)
                            .withDialogColor("")
                            .withCancelable(false)
                            .withDuration(300)
                            .withEffect(AnimationType.Fadein)
                            .withLeftButtonText(getString(R.string.common_cancel))
                            .withRightButtonText(getString(R.string.common_go_setting))
                            .setLeftButtonClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setRightButtonClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GroupNavigator.openAppSettings(GroupHeadImagePreviewActivity.this);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    takePhoto();
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the avatar stays unchanged. Codes 1 and 2 match those
        // passed by takePhoto and pickPhoto. Both lead into cropImage, and the 69 branch hands its
        // data to handleCropResult.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    // The camera branch adds the new photo to the gallery, then crops from the
                    // path that CameraHelper recorded.
                    cameraHelper.addPhotoToGallery();
                    Uri fileUri = Uri.parse(cameraHelper.getPhotoPath());
                    cropImage(fileUri);
                    break;

                case 2:
                    List<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    // Only the first selected path is used; a missing or empty list does nothing.
                    if (photos != null && photos.size() > 0) {
                        Uri fileUri2 = Uri.parse(photos.get(0));
                        cropImage(fileUri2);
                    }
                    break;

                case 69:
                    handleCropResult(data);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void cropImage(Uri imageUri) {
        // Writes into cropUri at a 1:1 ratio, capped at 512x512, using CropActivityNew as the crop
        // screen.
        CropUtil.of(imageUri, cropUri)
                .withAspectRatio(1.0F, 1.0F)
                .withMaxResultSize(512, 512)
                .withCropActivity(CropActivityNew.class)
                .start(this);
    }

    private void uploadImage(File file) {

        // The reply to this service call does not come back as a return value. It arrives later as
        // an ImageUploadEvent, handled in onEventMainThread.
        ImageMessage imageMessage = new ImageMessage(file.getPath().toString());
        Intent sendImage = new Intent(this, LoadImageService.class);
        sendImage.putExtra("up_image_data_key", 1);
        sendImage.putExtra("com.mogujie.tt.upload.image.intent", imageMessage);
        sendImage.putExtra("IM_TOKEN", LoginManager.getInstance().getImToken());
        startService(sendImage);
    }


    private void handleCropResult(Intent result) {
        if (result != null) {
            // When there is no crop output, an OK result is set with an empty input_url, but the
            // activity stays open.
            resultUri = CropUtil.getOutput(result);
            if (resultUri != null) {
                compressAndUpload(resultUri.getPath().toString());

            } else {
                Intent intent = new Intent();
                intent.putExtra("input_url", "");
                setResult(RESULT_OK, intent);
            }
        }
    }

    private void compressAndUpload(String filePath) {

        // The overlay stays visible until a no-network case, an upload failure or the save result
        // hides it.
        showLoading();

        // Both callbacks check again that the activity is alive and the network is up before
        // uploading. The String path uploads the compressed file, and the Throwable path uploads
        // the original input path.
        compressTask = new AsyncJob(filePath) {

            @Override
            public void a_(Object obj) {
                a((String) obj);

            }

            public void a(final String filePath) {
                if (GroupHeadImagePreviewActivity.this.isActivityAlive()) {
                    if (!NetworkUtils.isNetworkAvailable(GroupHeadImagePreviewActivity.this)) {
                        GroupHeadImagePreviewActivity.this.hideLoading();
                        ToastUtils.makeText(GroupHeadImagePreviewActivity.this, getString(R.string.network_check), Toast.LENGTH_LONG).show();

                    } else {
                        File file = new File(filePath);
                        GroupHeadImagePreviewActivity.this.uploadImage(file);
                    }

                }

            }

            @Override
            public void a(Throwable e) {
                if (GroupHeadImagePreviewActivity.this.isActivityAlive()) {
                    if (!NetworkUtils.isNetworkAvailable(GroupHeadImagePreviewActivity.this)) {
                        GroupHeadImagePreviewActivity.this.hideLoading();
                        ToastUtils.makeText(GroupHeadImagePreviewActivity.this, "", Toast.LENGTH_LONG).show();

                    } else {
                        // compression failed, upload the original file instead
                        File file = new File((String) input);
                        GroupHeadImagePreviewActivity.this.uploadImage(file);
                    }

                }

            }

            @Override
            public void c_() {

            }
        };

        // compress off the main thread, then hand the result to compressTask on the main thread
        e.a.d_2.a(new RxTask<String, String>(filePath) {
            @Override
            public void a(e.a.e_2<String> e) throws Exception {
                // The compressor reports through a callback, so the latch blocks this worker
                // thread until the callback fires. paths[0] starts as the source path and is
                // replaced only on success, so a failed compression of /x.jpg passes /x.jpg on
                // unchanged.
                final CountDownLatch latch = new CountDownLatch(1);
                final String[] paths = {this.source};
                com.zxy.a.a_2.b_2 options = new com.zxy.a.a_2.b_2();
                options.f = 400.0F;
                com.zxy.a.a_2.a().a(new File(this.source))
                        .b()
                        .a(options)
                        .a(new com.zxy.a.b.g_2() {
                            @Override
                            public void callback(boolean success, String path, Throwable throwable) {
                                if (success) {
                                    paths[0] = path;
                                }
                                latch.countDown();
                            }
                        });
                latch.await();
                e.a(paths[0]);
                e.m_();
            }
        }).b(e.a.j.a_2.b()).a(e.a.a.b.a_2.a()).a(compressTask);


    }

    private void showLoading() {
        binding.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        binding.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The result code is always RESULT_OK. Without a crop output, both extras are empty
        // strings. Otherwise the caller gets uploadedUrl and the numeric group id, and uploadedUrl
        // is still empty if the upload has not succeeded yet.
        final Intent intent = new Intent();
        if (resultUri == null){
            intent.putExtra("input_url", "");
            intent.putExtra("input_group_id", "");
        }else {
            intent.putExtra("input_url", uploadedUrl);
            intent.putExtra("input_group_id", groupId);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * EventBus calls this on the main thread for each ImageUploadEvent posted while the activity
     * is registered; other event types are ignored.
     */
    public void onEventMainThread(ImageUploadEvent event){
        ImageUploadEvent.ImageUploadEventType type = event.getEvent();
        switch (type) {
            case IMAGE_UPLOAD_SUCCESS_HEAD:
                Debugger.d( "GroupHeadImagePreviewActivity", "img upload success");

                ImageMessage msg = (ImageMessage) event.getMessageEntity();
                final String tmpUrl = msg.getUrl();
                try {
                    // The URL is stored decoded. If UTF-8 decoding threw an exception, uploadedUrl
                    // would keep its previous value.
                    uploadedUrl = URLDecoder.decode(tmpUrl, "utf-8");
                } catch (UnsupportedEncodingException localUnsupportedEncodingException) {

                }
                // The loading overlay is not hidden here; it stays up until the save result
                // arrives in saveGroupHead.
                viewModel.loadGroup(groupId);
                saveGroupHead(uploadedUrl,groupId);



                break;

            case IMAGE_UPLOAD_FAILED_SET_HEAD:
                Debugger.d("GroupHeadImagePreviewActivity", "img upload failed");
                hideLoading();
                // The event's own message is preferred, and the generic retry text is used only
                // when that message is null or empty.
                String errMsg = event.getErrorMsg();
                if(TextUtils.isEmpty(errMsg)){
                    errMsg = getString(R.string.network_check_request_fail_please_again_req);
                }
                ToastUtils.makeText(GroupHeadImagePreviewActivity.this,errMsg, Toast.LENGTH_SHORT).show();

                break;
        }

    }

    private void saveGroupHead(String uploadedUrl, Long groupId) {

        // The observer is bound to this activity's lifecycle, and each value is a Pair of a status
        // code and a string.
        viewModel.updateGroupHead(uploadedUrl,groupId).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Pair<Integer, String>) o);
            }

            public void handleResult(@Nullable Pair<Integer, String> dataPair) {

                if (dataPair != null) {
                    int code = dataPair.first;
                    // Code 0 counts as success and loads uploadedUrl into the avatar view; any
                    // other code shows the retry toast. A null pair is ignored and leaves the
                    // overlay showing.
                    if(code == 0 ){
                        GroupHeadImagePreviewActivity.this.hideLoading();
                        AvatarLoader.loadImage(GroupHeadImagePreviewActivity.this, avatarView, GroupHeadImagePreviewActivity.this.uploadedUrl, R.drawable.ic_group_default_square);
                    }else {
                        GroupHeadImagePreviewActivity.this.hideLoading();
                        ToastUtils.makeText(GroupHeadImagePreviewActivity.this, getString(R.string.network_check_request_fail_please_again_req), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }


}
