/*
 * Lets an Activity obtain media and hands the outcome to a ResultCallback as a JSON string. It can
 * start a camera capture, a photo picker, a video recorder or a choice dialog, asking for camera
 * or audio permissions first where needed. The host Activity has to forward its activity results
 * to handleActivityResult and its permission results to handlePermissionResult, so the request
 * codes used here come back to this class. When uploading is enabled, chosen files go to upload
 * services, and each ImageUploadEvent they post over EventBus is turned into JSON for the
 * callback. The multiSelect flag set by the last opening method decides the image JSON shape, and
 * unregisterEvents ends the EventBus registration made in the constructor.
 */
package com.fenvilin.letalk.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.UpLoadImageService;
import com.fenvilin.letalk.imservice.service.UpLoadVideoService;
import com.fenvilin.letalk.ui.activity.MediaPlayerActivity;
import com.fenvilin.letalk.ui.activity.MediaRecordingActivity;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.widget.dialog.ChoosePhotoDialog;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.anim.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as the click listener for the choice dialog's buttons, which onClick maps to camera,
 * local pick or cancel.
 */
public class MediaObtainPolicy implements View.OnClickListener {

    private final static String TAG = "MediaObtainPolicy";

    /**
     * The constructor only accepts an Activity, which is why later code casts this freely to
     * Activity.
     */
    private Context context;

    /**
     * While false, uploadImages and uploadVideo return at once, so no progress dialog, upload or
     * callback follows. handleActivityResult still returns the captured path.
     */
    private boolean uploadEnabled = false;

    private ChoosePhotoDialog chooseDialog;

    /**
     * Handed to the photo picker as its maximum count; openPictureChooser sets it, and
     * showChooserDialog keeps whatever the last value was.
     */
    private int maxSelect = 1; // default is one
    /**
     * Set to true by openPictureChooser and false by showChooserDialog; onEventMainThread reads it
     * to pick a list or a single path for the image result.
     */
    private boolean multiSelect = false; // false: select one / true: select few

    /**
     * Stays null unless the Activity implements ResultCallback, in which case upload results are
     * only logged.
     */
    private ResultCallback callback;

    private CameraCaptureHelper cameraHelper;

    public CameraCaptureHelper getCameraHelper() {
        return cameraHelper;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    /**
     * The isRegistered check makes repeat calls harmless. Without a call, EventBus keeps a
     * reference to this object and the Activity it holds.
     */
    public void unregisterEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Order matters here: the context check comes first, so a non-Activity throws before the
     * camera helper is built or anything is registered.
     */
    public MediaObtainPolicy(Context context) {
        if (context instanceof Activity) {
            this.context = context;
        } else {
            throw new IllegalArgumentException("illegal context");
        }

        cameraHelper = new CameraCaptureHelper(context);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (context instanceof ResultCallback) {
            callback = (ResultCallback) context;
        }
    }

    /**
     * EventBus delivers ImageUploadEvent here on the main thread. Success and failure are handled
     * the same way, since either one must end the progress dialog and report whatever paths the
     * event carries.
     */
    public void onEventMainThread(ImageUploadEvent event) {
        ImageUploadEvent.ChatSyncAction uploadAction = event.getAction();
        switch (uploadAction) {
            case IMAGE_UPLOAD_SUCCESS:
            case IMAGE_UPLOAD_FAILED: {
                Debugger.d(TAG, "onEventMainThread， img upload success");
                // get img path
                ArrayList<ChatMessage> imageMessages = event.getImageMessages();
                Debugger.d(TAG, "onEventMainThread， imageMessages is " + imageMessages);
                // create json object
                String result;
                // Multi-select gives an object with a "path" array. Each URL is decoded and empty
                // ones are skipped, e.g. two messages with a%20b.jpg and an empty URL give
                // {"path":["a b.jpg"]}. If the list is null the map stays empty.
                if (multiSelect) {
                    Map<String, Object> jsonObject = new HashMap<>();
                    List<String> pathList = new ArrayList<>();
                    if (imageMessages != null) {
                        for (ChatMessage imageMessage : imageMessages) {
                            // Assumes every message in an image upload event is an ImageMessage;
                            // any other subclass would throw ClassCastException here.
                            ImageMessage message = (ImageMessage) imageMessage;
                            String path = message.getUrl();
                            try {
                                // When decoding throws, path keeps the raw URL, so the undecoded
                                // value is still reported.
                                path = URLDecoder.decode(path, "utf-8");
                            } catch (Exception e) {
                                Debugger.e(TAG, "onEventMainThread, Exception = " + e.getMessage());
                            }
                            if (!TextUtils.isEmpty(path)) {
                                pathList.add(path);
                            }
                        }
                        jsonObject.put("path", pathList);
                    }
                    // convert to json
                    result = JsonParser.toJson(jsonObject);
                } else {
                    // Single-select writes one "path" string. With several messages each one
                    // overwrites the key, so only the last survives; a missing or empty path
                    // becomes "".
                    Map<String, String> jsonObject = new HashMap<>();
                    if (imageMessages != null) {
                        for (ChatMessage imageMessage : imageMessages) {
                            ImageMessage message = (ImageMessage) imageMessage;
                            String path = message.getUrl();
                            try {
                                path = URLDecoder.decode(path, "utf-8");
                            } catch (Exception e) {
                                Debugger.e(TAG, "onEventMainThread, Exception = " + e.getMessage());
                            }
                            if (TextUtils.isEmpty(path)) {
                                path = "";
                            }
                            jsonObject.put("path", path);
                        }
                    }
                    // convert to json
                    result = JsonParser.toJson(jsonObject);
                }
                Debugger.d(TAG, "onEventMainThread, take picture result = " + result);
                // The callback runs before the progress dialog is taken down, and it runs for
                // failed uploads too.
                if (callback != null) {
                    callback.onResult(result);
                }
                // dismiss progress
                ((Activity) context).dismissDialog(1);
                break;
            }
            case VIDEO_UPLOAD_FAILED:
            case VIDEO_UPLOAD_SUCCESS: {
                // The event's data is cast to VideoMessage; both URLs come from its entity and are
                // decoded separately below.
                VideoMessage videoMessage = (VideoMessage) event.getData();
                VideoMessageEntity videoEntity = videoMessage.videoMessageEntity;

                String thumbUrl = videoEntity.imageUrl;
                String videoUrl = videoEntity.videoUrl;
                String videoPath = "";
                String thumbPath = "";
                // Each path is decoded on its own. If one URL fails to decode, only that path
                // stays "".
                try {
                    thumbPath = URLDecoder.decode(thumbUrl, "utf-8");
                } catch (Exception e) {
                    Debugger.e(TAG, "onEventMainThread, Exception = " + e.getMessage());
                }
                try {
                    videoPath = URLDecoder.decode(videoUrl, "utf-8");
                } catch (Exception e) {
                    Debugger.e(TAG, "onEventMainThread, Exception = " + e.getMessage());
                }
                // All four values go in as strings, so size and duration appear in the JSON as
                // quoted numbers, e.g. "size":"1048576".
                Map<String, String> jsonObject = new HashMap<>();
                jsonObject.put("videoPath", TextUtils.isEmpty(videoPath) ? "" : videoPath);
                jsonObject.put("thumbnailPath", TextUtils.isEmpty(thumbPath) ? "" : thumbPath);
                jsonObject.put("size", String.valueOf(videoEntity.videoSize));
                jsonObject.put("duration", String.valueOf(videoEntity.videoDuration));

                // convert to json
                String result = JsonParser.toJson(jsonObject);

                Debugger.d(TAG, "onEventMainThread, take video result = " + result);
                if (callback != null) {
                    callback.onResult(result);
                }
                // remove progress
                ((Activity) context).removeDialog(1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Need camera and record permission when recording
     */
    public void requestRecordPermissions() {
        // Collects only the permissions not yet granted, so the dialog asks for just what is
        // missing.
        Set<String> permissions = new HashSet<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        // Request code 34 is the one handlePermissionResult checks to decide whether recording may
        // start once the user answers.
        if (!permissions.isEmpty()) {
            String[] permissionList = permissions.toArray(new String[permissions.size()]);
            ChatUiHelper.showPermissionDialog((Activity) context,
                    context.getString(R.string.common_dialog_permission_title_camera_and_record),
                    context.getString(R.string.common_dialog_permission_message_camera_and_record),
                    context,
                    permissionList,
                    34);
        } else {
            startRecordVideo();
        }
    }

    /**
     * A max of zero or below falls back to 1, e.g. max 9 lets the picker take nine photos and max
     * 0 lets it take one. showType 1 goes straight to the camera, 2 to the local picker, and any
     * other value shows the choice dialog.
     */
    public void openPictureChooser(int max, int showType) {
        if (max > 0) {
            maxSelect = max;
        } else {
            maxSelect = 1;
        }
        if (showType == 1) {
            // show camera
            checkCameraThenTakePicture();
        } else if (showType == 2) {
            // select pictures
            pickFromLocal();
        } else {
            if (chooseDialog == null) {
                chooseDialog = new ChoosePhotoDialog(context, this);
            }
            if (!chooseDialog.isShowing()) {
                chooseDialog.show();
            }
        }
        // Set after the launch calls, yet it still comes before any upload result, which arrives
        // later through activity results and the upload service.
        multiSelect = true;
    }

    /**
     * Single-select entry point; it keeps the dialog instance across calls and does not show it
     * twice.
     */
    public void showChooserDialog() {
        if (chooseDialog == null) {
            chooseDialog = new ChoosePhotoDialog(context, this);
        }
        if (!chooseDialog.isShowing()) {
            chooseDialog.show();
        }
        multiSelect = false;
    }

    /**
     * An out-of-range index falls back to the first image, e.g. index 5 with three paths previews
     * paths.get(0).
     */
    public void openPreviewAt(int index, List<String> paths) {
        Debugger.d(TAG, "openPicture, pathList is " + paths + ", index is " + index);

        if (paths != null && !paths.isEmpty()) {
            if (index < 0 || index >= paths.size()) {
                index = 0;
            }
            Intent intent = new Intent(context, PreviewMessageImagesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CUR_IMAGES", paths.get(index));
            // Copied into an ArrayList because putStringArrayList needs that type; the copy also
            // leaves the caller's list apart from the bundle.
            bundle.putStringArrayList("KEY_IMAGES", new ArrayList<>(paths));
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
        } else {
            Debugger.d(TAG, "openPicture, failed to open picture, path is null");
        }
    }

    /**
     * Same as openPreviewAt with the first image as the current one.
     */
    public void openPreview(List<String> paths) {
        Debugger.d(TAG, "openPicture, pathList is " + paths);

        if (paths != null && !paths.isEmpty()) {
            Intent intent = new Intent(context, PreviewMessageImagesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CUR_IMAGES", paths.get(0));
            bundle.putStringArrayList("KEY_IMAGES", new ArrayList<>(paths));
            intent.putExtras(bundle);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
        } else {
            Debugger.d(TAG, "openPicture, failed to open picture, path is null");
        }
    }

    /**
     * The player gets a VideoMessage holding only the local path and an empty entity, passed as a
     * serializable extra under the same key handleActivityResult reads back from the recorder.
     */
    public void openVideo(String path) {
        Debugger.d(TAG, "openVideo, path is " + path);

        if (TextUtils.isEmpty(path)) {
            Debugger.d(TAG, "openVideo, failed to open video, path is null");
        } else {
            VideoMessage videoMessage = new VideoMessage();
            videoMessage.setVideoPath(path);
            VideoMessageEntity videoMessageEntity = new VideoMessageEntity();
            videoMessage.setVideoMessageEntity(videoMessageEntity);

            Intent intent = new Intent(context, MediaPlayerActivity.class);
            intent.putExtra("VIDEO_MESSAGE_DATA", videoMessage);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the camera and local branches dismiss the dialog themselves before they launch
        // anything.
        switch (v.getId()) {
            case R.id.btn_chooseshot:
                checkCameraThenTakePicture();
                break;
            case R.id.btn_choosefromlocal:
                pickFromLocal();
                break;
            case R.id.btn_cancel:
                if (chooseDialog != null) {
                    chooseDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the choice dialog first so it is not left open behind the permission prompt or the
     * camera. Request code 17 routes the user's answer back through handlePermissionResult to
     * startTakePicture.
     */
    private void checkCameraThenTakePicture() {
        if (chooseDialog != null) {
            chooseDialog.dismiss();
        }
        Set<String> permissions = new HashSet<>();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (!permissions.isEmpty()) {
            String[] permissionList = permissions.toArray(new String[0]);
            ChatUiHelper.showPermissionDialog((Activity) context,
                    context.getString(R.string.common_dialog_permission_title_camera),
                    context.getString(R.string.common_dialog_permission_message_camera),
                    context,
                    permissionList,
                    17);
        } else {
            startTakePicture();
        }
    }

    private void pickFromLocal() {
        if (chooseDialog != null) {
            chooseDialog.dismiss();
        }
        startPhotoPicker();
    }

    /**
     * Returns the picture or video path for camera and recorder results and null in every other
     * case. That includes cancelled results, unknown codes and the photo picker, whose paths go to
     * the upload only.
     */
    public String handleActivityResult(int requestCode, int resultCode, Intent data) {
        String result = null;
        Debugger.d(TAG, "onActivityResult, requestCode is " + requestCode + ", resultCode is " + resultCode);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1: {
                    // onPictureTaken runs before getPicturePath is read, and the single path is
                    // wrapped in a list so the camera and picker share uploadImages.
                    cameraHelper.onPictureTaken();
                    result = cameraHelper.getPicturePath();
                    // upload image
                    Debugger.d(TAG, "onActivityResult, take picture path is " + result);
                    List<String> paths = new ArrayList<>();
                    paths.add(result);
                    uploadImages(paths);
                    break;
                }
                case 51: {
                    List<String> photos = null;
                    if (data != null) {
                        // A missing Intent or an empty list is only logged, so nothing is uploaded
                        // and no callback follows.
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    if (photos == null || photos.size() == 0) {
                        Debugger.w(TAG, "onActivityResult, photos is null!");
                    } else {
                        Debugger.d(TAG, "onActivityResult, choose picture path is " + photos);
                        uploadImages(photos);
                    }
                    break;
                }
                case 3025: {
                    // A missing VideoMessage or an empty video path shows a toast instead of
                    // uploading.
                    VideoMessage videoMessage = (VideoMessage) data.getSerializableExtra("VIDEO_MESSAGE_DATA");
                    if (videoMessage == null || TextUtils.isEmpty(videoMessage.getVideoPath())) {
                        ToastUtils.makeText(context, context.getString(R.string.chat_record_video), Toast.LENGTH_SHORT).show();
                    } else {
                        Debugger.d(TAG, "onActivityResult, take video path is "
                                + videoMessage.getVideoPath() + ", thumbnail path is " + videoMessage.getImagePath());
                        uploadVideo(videoMessage);
                        result = videoMessage.getVideoPath();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * An empty grantResults array ends here without doing anything, so neither the camera nor the
     * recorder starts.
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 17) {
            // Only the first entry is checked, as this request asks for the camera alone.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(context.getString(R.string.chat_settings_policy_remind));
            } else {
                startTakePicture();
            }
        } else if (requestCode == 34) {
            // Every permission in the record request must be granted; a single denial shows the
            // settings reminder instead of starting the recorder.
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (!allGranted) {
                showPermissionDialog(context.getString(R.string.chat_settings_policy_remind));
            } else {
                startRecordVideo();
            }
        }
    }

    /***              function about picture operation          */
    /**
     * start to take pictures
     */
    private void startTakePicture() {

        // Any exception from building or starting the capture Intent is reported to the user as a
        // toast asking for storage, instead of being thrown.
        try {
            Intent intent = cameraHelper.createTakePictureIntent();
            ((Activity) context).startActivityForResult(intent, 1);
        } catch (Exception e) {
            Debugger.e(TAG, "startTakePicture, Exception = " + e.getMessage());
            ToastUtils.makeText(context,
                    context.getString(R.string.common_confirm_insert_SD_card), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * start to record video
     */
    private void startRecordVideo() {
        Intent intent = new Intent(context, MediaRecordingActivity.class);
        ((Activity) context).startActivityForResult(intent, 3025);
    }

    /**
     * Request code 51 matches the picker branch in handleActivityResult. The picker's own camera
     * and GIF options are turned on, and its count is limited by maxSelect.
     */
    private void startPhotoPicker() {
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        intent.setMaxCount(maxSelect);
        intent.setShowCamera(true);
        intent.setShowGif(true);
        ((Activity) context).startActivityForResult(intent, 51);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Confirm opens the app settings and
     * cancel only closes the dialog; neither one retries the action.
     */
    private void showPermissionDialog(String message) {
        final DialogBuilder dialog = new DialogBuilder(context, R.style.LeTalk_Dialog);
        dialog.withTitle(context.getString(R.string.common_policy_permissions))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#11000000")
                .withMessage(message)
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(false)
                .withDuration(100)
                .withEffect(DialogAnimation.Fadein)
                .withCancelText(context.getString(R.string.common_cancel))
                .withConfirmText(context.getString(R.string.common_go_setting))
                .withCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .withConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatUiHelper.goToApplicationSettings(context);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * upload images
     *
     * @param path image path
     */
    public void uploadImages(List<String> path) {
        // With uploading disabled nothing happens at all, so the progress dialog is never shown
        // and the callback is never reached.
        if (!uploadEnabled) {
            return;
        }

        // show progress
        ((Activity) context).showDialog(1);

        // A null path list still starts the service, with an empty message list.
        ArrayList<ChatMessage> sendImageList = new ArrayList<>();
        if (path != null) {
            for (String p : path) {
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.setPath(p);
                imageMessage.setLoadStatus(2);
                sendImageList.add(imageMessage);
            }
        }
        // upload service
        Intent upLoadService = new Intent(context, UpLoadImageService.class);
        // The token is read at send time from IMLoginManager, so the current login's token goes
        // along with the messages.
        upLoadService.putExtra("UPLOAD_IMAGE", sendImageList);
        upLoadService.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
        context.startService(upLoadService);
    }

    /**
     * Mirrors uploadImages for one video. The message travels under the same UPLOAD_IMAGE key, and
     * the result comes back as a VIDEO_UPLOAD event in onEventMainThread.
     */
    private void uploadVideo(VideoMessage videoMessage) {
        if (!uploadEnabled) {
            return;
        }

        // show progress
        ((Activity) context).showDialog(1);

        // upload video service
        Intent upLoadVideoService = new Intent(context, UpLoadVideoService.class);
        upLoadVideoService.putExtra("UPLOAD_IMAGE", videoMessage);
        upLoadVideoService.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
        context.startService(upLoadVideoService);
    }
}
