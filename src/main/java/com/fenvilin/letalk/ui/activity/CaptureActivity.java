/*
 * Runs a QR code scanning screen: a camera preview with an animated scan line, plus an album
 * button that lets the user pick one image to decode instead. Text read from the camera arrives in
 * onQrDecoded, which tries two decryptions, parses the result as JSON with an integer "type", and
 * routes it through handleScanResult to a user profile, a group join, a server status update, a
 * desktop login notification, or a plain link. Camera setup needs both a live preview surface and
 * the camera permission, and onPause tears down the decoder handler and camera driver so that
 * onResume can rebuild them. Group joins and network calls finish later, through an EventBus group
 * event and HTTP callbacks that read the fields erpInfo, peerId and groupInfo stored while
 * parsing.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.ActivityQrScanBinding;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.entity.setting.ErpInfo;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.letalk.imservice.manager.GroupManager;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.protobuf.helper.SessionKeyBuilder;
import com.fenvilin.letalk.security.Security;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.entity.setting.SettingItem;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.CaptureViewModel;
import com.fenvilin.letalk.ui.viewmodel.GroupQrInfoViewModel;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.PhotoPickerIntent;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.camera.CameraManager;
import com.fenvilin.letalk.zbar.crypto.AesCipher;
import com.fenvilin.letalk.zbar.decode.CaptureHandler;
import com.fenvilin.letalk.zbar.decode.ScanFeedback;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.libs.view.effect.DialogAnimation;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SurfaceHolder callback to learn when the preview surface exists. It is also the
 * HttpManager2 callback for the status update posted by updateQrCodeStatus.
 */
public class CaptureActivity extends BaseDataBindingActivity<ActivityQrScanBinding>  implements SurfaceHolder.Callback, HttpManager2.DataCallback {
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean surfaceReady;
    /**
     * Scan window in camera-frame pixels, filled in by initCamera from the on-screen crop layout.
     * All four values stay 0 and cropReady stays false until the camera has opened successfully
     * once.
     */
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;
    private boolean cropReady = false;
    /**
     * Decoder handler bound to this activity. It is null while paused, before the camera opens, or
     * after opening failed, so getHandler can return null.
     */
    private CaptureHandler captureHandler;
    private ScanFeedback feedback;
    /**
     * Beep player, created lazily by setupBeep and released in onDestroy. playBeep is false
     * whenever the ringer is not in normal mode, and vibrate is set true on each resume.
     */
    private MediaPlayer beep;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Pattern that isExpired uses to read expiry strings from scanned codes. Text in any other
     * shape fails to parse and is treated as not expired.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Set by parseQrContent for type 3 codes and read later by onSuccess, so it must still hold
     * the scanned entry when the status update response arrives.
     */
    private ErpInfo erpInfo;
    /**
     * For type 4 codes this holds the raw scanned text, before decryption. notifyPcScan sends it
     * to the server and forwards it to the confirm screen.
     */
    private String peerId;
    private CaptureViewModel viewModel;
    boolean cameraOn = true;
    private DialogBuilder permissionDialog;

    /**
     * Group from the most recent group code. onEventMainThread keeps it to ignore join results for
     * any other group.
     */
    private GroupQrInfoViewModel.GroupInfo groupInfo;

    /**
     * Rewinds the beep once it ends, so the next start() plays the clip from the beginning instead
     * of from its end.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    public boolean isCropReady() {
        return cropReady;
    }

    public void setCropReady(boolean cropReady) {
        this.cropReady = cropReady;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        setToolbarTitle(getString(R.string.qr_code_scan), false);
        // The activity-scoped view model; decodeImageFile uses it to decode images picked from the
        // album.
        viewModel = ViewModelProviders.of(this).get(CaptureViewModel.class);
        if (!EventBus.getDefault().isRegistered(this)) {
            // Priority 100 is passed on registration so GroupEvent reaches onEventMainThread. The
            // guard prevents a second registration, and onDestroy unregisters.
            EventBus.getDefault().register(this, 100);
        }
    }

    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    protected void onDataLoaded(Bundle reloadBundle) {
        // CameraManager is initialised here, before any surface callback can reach initCamera,
        // which depends on CameraManager.get().
        CameraManager.init(getApplication());
        surfaceReady = false;
        feedback = new ScanFeedback(this);

        // Moves the scan line vertically from the top of its parent to 90% of the parent's height,
        // with no horizontal movement. With REVERSE mode and a repeat count of -1, it sweeps down
        // and back up without end, 1500 ms each way.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0.9f);
        animation.setDuration(1500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        binding.captureScanLine.setAnimation(animation);
        // Without camera permission, the request is made with request code 3.
        // onRequestPermissionsResult handles that code and opens the camera once permission is
        // granted.
        if (ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ChatUiHelper.showPermissionDialog(this, getString(R.string.common_dialog_permission_title_camera), getString(R.string.common_dialog_permission_message_camera), this, new String[]{Manifest.permission.CAMERA}, 3);
        }
    }

    @Override
    protected void onDataError(Bundle reloadBundle) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = binding.capturePreview.getHolder();
        // If the surface survived the pause, the camera reopens right away. Otherwise this
        // activity registers as the callback, and surfaceCreated opens the camera when the surface
        // appears.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The beep plays only in normal ringer mode, so silent and vibrate modes get vibration
        // alone.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        setupBeep();
        vibrate = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. Only request code 4, the album picker started from the
        // menu, is handled.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4: {
                List<String> list = null;
                if (data != null) {
                    // Only the first selected path is decoded, which matches the picker's limit of
                    // one photo.
                    list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                if (list != null && list.size() > 0) {
                    String path = list.get(0);
                    decodeImageFile(path);
                }
            }
            break;
        }
    }

    private void decodeImageFile(String path) {
        // The view model decodes the file and delivers a Pair of result type and payload through
        // this observer. The raw Observer value is cast to Pair before handling.
        viewModel.startCapture(path).observe(CaptureActivity.this, new Observer() {
            @Override
            public void onChanged(@Nullable Object data) {
                handleResult((Pair) data);
            }

            public void handleResult(@Nullable Pair<Integer, Object> data) {
                // A null result, or a null type, means the image held no readable code, so only
                // the failure toast is shown.
                if (data != null && data.first != null) {
                    handleScanResult(data);
                } else {
                    ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Routes a (type, payload) pair to its action. Type 0 expects String text, 1 a Long user id, 2
     * GroupInfo, 3 ErpInfo and 4 SettingItem. A wrong payload class, or any other type including
     * -1, shows the failure toast. parseQrContent and the album decoder must both use these codes.
     */
    private void handleScanResult(@Nullable Pair<Integer, Object> data) {
        if (data != null) {
            switch (data.first) {
                case 0: {
                    Object content = data.second;
                    if (!(content instanceof String)) {
                        ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Plain or undecrypted text goes to handleUrl, which decides between an in-app
                    // jump, an image preview and a failure toast.
                    handleUrl((String) content);
                }
                break;
                case 1: {
                    Object content = data.second;
                    if (!(content instanceof Long)) {
                        ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ChatUiHelper.openContactInfo(this, (Long) content, -1);
                }
                break;
                case 2: {
                    Object content = data.second;
                    if (!(content instanceof GroupQrInfoViewModel.GroupInfo)) {
                        ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Group codes start a join request; the result comes back later through
                    // onEventMainThread.
                    handleGroupQr((GroupQrInfoViewModel.GroupInfo) content);
                }
                break;
                case 3: {
                    Object content = data.second;
                    if (!(content instanceof ErpInfo)) {
                        ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Type 3 is reported to the server, and onSuccess or onFailure continues the
                    // flow.
                    updateQrCodeStatus((ErpInfo) content);
                }
                break;
                case 4: {
                    Object content = data.second;
                    // 异步通知PC扫码
                    if (TextUtils.isEmpty(peerId) || content == null || !(content instanceof SettingItem)) {
                        ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The expire time is turned into a string and becomes notifyPcScan's argument,
                    // which is later passed on to the confirm screen.
                    notifyPcScan(((SettingItem) content).getExpireTime() + "");
                }
                break;
                default:
                    ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleGroupQr(GroupQrInfoViewModel.GroupInfo gi) {
        // The group is stored before it is validated, so onEventMainThread can match the join
        // result against this group id.
        groupInfo = gi;
        if (gi == null || gi.groupId <= 0L) {
            ToastUtils.makeText(CaptureActivity.this, R.string.qr_code_get_fail, Toast.LENGTH_SHORT).show();
        } else {
            // Shows dialog 1 and stops the scan line while the join request runs. The outcome
            // arrives as a GROUP_SCAN_ADD_MEMBER event.
            showDialog(1);
            binding.captureScanLine.clearAnimation();
            GroupManager.getInstance().requestScanJoinGroup(gi.groupId.longValue());
        }
    }

    public void handleUrl(String qrcode) {
        // Tries an app jump link first. If there is none, any URL opens in the image preview.
        // Anything else gets the failure toast.
        UrlJumpProtocol jump = new UrlJumpProtocol(qrcode);
        String path = jump.getUrl();
        if (!TextUtils.isEmpty(path)) {
            jump.jumpTo(this);
        } else if (StringUtils.isUrl(qrcode)) {
            ChatUiHelper.showImagePreviewAlt(this, qrcode);
        } else {
            ToastUtils.makeText(CaptureActivity.this, getString(R.string.qr_code_get_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing happens and the
        // denial dialog is not shown.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 3: {
                // Repeats the onResume setup, because onResume may have run before permission was
                // granted. Here the ringer check also allows for a null AudioManager.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SurfaceView surfaceView = findViewById(R.id.capture_preview);
                    SurfaceHolder surfaceHolder = surfaceView.getHolder();
                    if (surfaceReady) {
                        initCamera(surfaceHolder);
                    } else {
                        surfaceHolder.addCallback(this);
                        surfaceHolder
                                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    }
                    playBeep = true;
                    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        playBeep = false;
                    }
                    setupBeep();
                    vibrate = true;
                } else {
                    showPermissionDenied();
                }
            }
            break;
            default:
                break;
        }
    }

    private void showPermissionDenied() {
        // A new dialog is built only when none is showing, so repeated denials do not stack
        // dialogs. Both buttons dismiss it and finish the activity; the second button first opens
        // the app settings so the user can grant the camera.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
            permissionDialog
                    .withTitle(getString(R.string.common_policy_permissions))
                    .withTitleColor(R.color.color_ff333333)
                    .withDividerColor("#11000000")
                    .withMessage(getString(R.string.chat_settings_policy_remind))
                    .withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF")
                    .setCancelableOnTouchOutside(false).withDuration(100)
                    .withEffect(DialogAnimation.Fadein)
                    .withButton1Text(getString(R.string.common_cancel))
                    .withButton2Text(getString(R.string.common_go_setting))
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                            }
                            finish();
                        }
                    }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatUiHelper.goToApplicationSettings(CaptureActivity.this);
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    finish();
                }
            });
            permissionDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quitting the handler stops decoding before the driver closes. Clearing the field lets
        // initCamera build a fresh handler on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_scan;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_confirm);
        if (menuItem != null) {
            // The shared confirm menu item is relabelled as the album button.
            menuItem.setTitle(getString(R.string.common_album));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            if (item.getItemId() == R.id.menu_confirm) {
                // The album picker allows one photo, with no camera tile and no GIFs. It uses
                // request code 4, which onActivityResult matches.
                PhotoPickerIntent intent = new PhotoPickerIntent(this);
                intent.setMaxCount(1);
                intent.setShowCamera(false);
                intent.setShowGif(false);
                startActivityForResult(intent, 4);
            }
            // For every item except home, the base class's answer is returned, including after the
            // picker has started.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // feedback is created in onDataLoaded, so this call depends on that having run. The beep
        // is released and nulled so no later call touches a released player.
        feedback.shutdown();
        if (beep != null) {
            beep.release();
            beep = null;
        }
        permissionDialog = null;
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        groupInfo = null;
    }

    public void onQrDecoded(String content) {
        // Reports activity to the feedback object, then beeps and vibrates before any decryption.
        // The content is tried with Security.DecryptMsg first and AesCipher.decrypt second; empty
        // output from both means the raw text is handled as plain type 0.
        feedback.onActivity();
        playFeedback();
        String ret = new String(Security.getInstance().DecryptMsg(content), Charset.forName("UTF-8"));
        if (TextUtils.isEmpty(ret)) {
            ret = AesCipher.decrypt(content);
            if (TextUtils.isEmpty(ret)) {
                //非加密二维码 不做解析
                handleScanResult(new Pair<Integer, Object>(0, content));
            } else {
                parseQrContent(ret, content);
            }
        } else {
            parseQrContent(ret, content);
        }

    }

    /***
     * 解析二维码 并分类
     */
    public void parseQrContent(String ret, String encryptQrContent) {
        // Expects JSON shaped like {"type": n, "content": {...}}. A non-object, a missing or
        // non-primitive type, or an unknown type maps to -1. Text that is not JSON falls back to
        // type 0 with the raw scanned text.
        try {
            JsonElement qrSchemeElm = new JsonParser().parse(ret);
            if (qrSchemeElm != null && qrSchemeElm.isJsonObject()) {
                if (qrSchemeElm.getAsJsonObject().has("type") && qrSchemeElm.getAsJsonObject().get("type").isJsonPrimitive()) {
                    switch (qrSchemeElm.getAsJsonObject().get("type").getAsInt()) {
                        case 1: {
                            JsonElement content = qrSchemeElm.getAsJsonObject().get("content");
                            if (content != null && content.isJsonObject() && content.getAsJsonObject().has("userId")) {
                                // Only the presence of userId is checked here; its value is read
                                // as a long and boxed for the Pair.
                                Long userId = content.getAsJsonObject().get("userId").getAsLong();
                                handleScanResult(new Pair<Integer, Object>(1, userId));
                            } else {
                                handleScanResult(new Pair<Integer, Object>(-1, null));
                            }
                        }
                        break;
                        case 2: {
                            JsonElement content = qrSchemeElm.getAsJsonObject().get("content");
                            if (content != null && content.isJsonObject() && content.getAsJsonObject().has("groupId")) {
                                // The whole content object is mapped to GroupInfo; handleGroupQr
                                // later rejects a groupId of 0 or less.
                                GroupQrInfoViewModel.GroupInfo groupInfo = JsonUtils.fromJsonElement(content, GroupQrInfoViewModel.GroupInfo.class);
                                handleScanResult(new Pair<Integer, Object>(2, groupInfo));
                            } else {
                                handleScanResult(new Pair<Integer, Object>(-1, null));
                            }
                        }
                        break;
                        case 3: {
                            JsonElement content = qrSchemeElm.getAsJsonObject().get("content");
                            if (content != null && content.isJsonObject() && content.getAsJsonObject().has("erp_id")) {
                                // The parsed entry goes into the field erpInfo, not a local
                                // variable, because onSuccess needs it after the network round
                                // trip.
                                erpInfo = JsonUtils.fromJsonElement(content, ErpInfo.class);
                                // An expired code shows a dialog whose OK button restarts the
                                // preview. No result is routed to handleScanResult.
                                if (isExpired(erpInfo.getExpireTime())) {
                                    showDialogMessage(getResources().getString(R.string.qr_code_expire_time_please_refresh));
                                } else {
                                    handleScanResult(new Pair<Integer, Object>(3, erpInfo));
                                }
                            } else {
                                handleScanResult(new Pair<Integer, Object>(-1, null));
                            }
                        }
                        break;
                        case 4: {
                            // peerId takes the raw text before content is checked, so any type 4
                            // code sets it, even one without a content object.
                            peerId = encryptQrContent;
                            JsonElement content = qrSchemeElm.getAsJsonObject().get("content");
                            if (content != null && content.isJsonObject()) {
                                SettingItem item = JsonUtils.fromJsonElement(content, SettingItem.class);
                                // The expire time is made into a string and read with the same
                                // pattern as type 3 codes.
                                if (isExpired(item.getExpireTime() + "")) {
                                    showDialogMessage(getResources().getString(R.string.qr_code_expire_time_please_refresh));
                                } else {
                                    handleScanResult(new Pair<Integer, Object>(4, item));
                                }
                            } else {
                                // A missing content object is passed on as (4, null), which
                                // handleScanResult answers with the failure toast.
                                handleScanResult(new Pair<Integer, Object>(4, null));
                            }
                        }
                        break;
                        default:
                            handleScanResult(new Pair<Integer, Object>(-1, null));
                    }
                } else {
                    handleScanResult(new Pair<Integer, Object>(-1, null));
                }
            } else {
                handleScanResult(new Pair<Integer, Object>(-1, null));
            }
        } catch (JsonSyntaxException e) {
            // 不是JSON格式
            handleScanResult(new Pair<Integer, Object>(0, encryptQrContent));
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Opening the driver comes first, because the camera resolution read next is only
            // known after it opens.
            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getCameraResolution();
            // camera resolution is in landscape, so x and y are swapped against the portrait layout
            int width = point.y;
            int height = point.x;

            // Scales the crop layout from view pixels into frame pixels. Example: with a 720x1280
            // container, a 1080x1920 portrait frame, and a crop box at left 110, top 200, size
            // 500x500, the result is x = 110*1080/720 = 165, y = 200*1920/1280 = 300, and a crop
            // of 750x750. Multiplying before dividing keeps integer precision.
            int x = binding.captureCropLayout.getLeft() * width / binding.captureContainer.getWidth();
            int y = binding.captureCropLayout.getTop() * height / binding.captureContainer.getHeight();

            int cropWidth = binding.captureCropLayout.getWidth() * width / binding.captureContainer.getWidth();
            int cropHeight = binding.captureCropLayout.getHeight() * height / binding.captureContainer.getHeight();

            setCropLeft(x);
            setCropTop(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
            setCropReady(true);
        } catch (IOException | RuntimeException e) {
            return;
        }
        // An existing handler is kept. A new one is made only after onPause has cleared it, or on
        // first open.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback repeats before surfaceDestroyed.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera itself is closed in onPause. This only makes the next onResume wait for a new
        // surface.
        surfaceReady = false;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    private void setupBeep() {
        // The player is built once, and only when beeping is wanted. A later resume in normal
        // ringer mode creates it then.
        if (playBeep && beep == null) {
            // Volume keys adjust the music stream, the same stream the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beep = new MediaPlayer();
            beep.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beep.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beep.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The asset descriptor is closed once the player has taken its source. On
                // IOException the player is dropped, and later scans only vibrate.
                file.close();
                beep.setVolume(0.50f, 0.50f);
                beep.prepare();
            } catch (IOException e) {
                beep = null;
            }
        }
    }

    private void playFeedback() {
        if (playBeep && beep != null) {
            beep.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms on every decoded scan while vibrate is true.
            vibrator.vibrate(200L);
        }
    }

    /***
     * 二维码是否过期
     */
    public boolean isExpired(String expireTime) {
        // Returns true only when the text parses and lies strictly before the current time, so a
        // time equal to now counts as valid. A parse failure is logged and also counts as valid.
        Long current = System.currentTimeMillis();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(expireTime));
            Long expireTime2 = calendar.getTimeInMillis();
            if (current > expireTime2) {
                // 已过期
                return true;
            }
        } catch (ParseException e) {
            Debugger.e(CaptureActivity.class.getSimpleName(), e.getMessage());
        }
        return false;
    }


    /***
     * 二维码失效提示
     */
    public void showDialogMessage(String message) {
        // Shared prompt for expired codes and server errors. It can be closed by touching outside,
        // but only the OK button sends the message that restarts the preview.
        DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.withTitle(getString(R.string.common_dialog_title_prompt)).withTitleColor(R.color.color_ff333333).withDividerColor("#11000000")
                .withMessage(message).withMessageColor(R.color.color_ff5a5a5a).withDialogColor("#FFFFFF").setCancelableOnTouchOutside(true)
                .withDuration(100).withEffect(DialogAnimation.Fadein)
                .withButton1Text(getString(R.string.tt_ok))
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tells the capture handler to resume previewing, so scanning continues
                        // after the prompt.
                        captureHandler.sendEmptyMessage(R.id.restart_preview);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }


    @Override
    public void onSuccess(HttpManager2.KeyedItem reqKeyedItem, String resultBody) {
        // Uses the field erpInfo stored by parseQrContent, not the request key, to open the
        // confirm screen in mode 1 with its id and expire time. The scanner then closes.
        ChatUiHelper.goToErpWebLoginConfirm(this, 1, erpInfo.getErpId(), erpInfo.getExpireTime());
        finish();
    }

    @Override
    public void onFailure(HttpManager2.KeyedItem reqKeyedItem, String resultBody) {
        // A null body means no response was received. Any other body is shown as the server's
        // message in the prompt dialog.
        if (resultBody == null) {
            // 网络问题
            ToastUtils.makeText(CaptureActivity.this, getString(R.string.network_error_please_check), Toast.LENGTH_SHORT).show();
        } else {
            // 传入有误或者其他
            showDialogMessage(resultBody);
        }
    }

    /***
     * 发送扫描结果的信息到服务器端
     */
    private void updateQrCodeStatus(ErpInfo erpInfo) {
        // The logged-in user's login name is sent as leke_no next to erp_id.
        String lekeNo = com.fenvilin.letalk.datebase.cache.LoginPrefs.getInstance().getLoginInfo().getLoginName();
        Map map = new HashMap<>();
        map.put("erp_id", erpInfo.getErpId());
        map.put("leke_no", lekeNo);
        // The JSON body is encrypted with AesCipher before posting. The key 16405L and a null
        // second value go into the request key unchanged.
        HttpManager2.getInstance().postData("https://erp.example/app/updateQrCodeStatus",
                AesCipher.encrypt(JsonUtils.toJson(map)),
                new HttpManager2.KeyedItem(16405L, null), this);
    }

    private void notifyPcScan(String encryptQrContent) {
        // Without a network no request is made, and the user only sees the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.makeText(this, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            Debugger.d(CaptureActivity.class.getSimpleName(), "req pcQrScanNotify start ");
            HttpManager2.getInstance().postForm("https://api.example/api/w/invoke.htm",
                    "tutor",
                    "nofityCodeScan",
                    "w",
                    peerId,
                    null,
                    new HttpManager2.SimpleCallback() {
                        @Override
                        public void onResponseText(HttpManager2.KeyedItem reqKey, String text) {
                            try {
                                JSONObject jObject = new JSONObject(text);
                                boolean isSuccess = jObject.optBoolean("success");
                                int code = jObject.optInt("code");
                                // Both success true and code 200 are needed; anything else is
                                // reported as a timeout.
                                if (!isSuccess || code != 200) {
                                    // 请求不成功
                                    ToastUtils.makeText(CaptureActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                                } else {
                                    JSONObject data = jObject.optJSONObject("data");
                                    String state = data.optString("state");
                                    String error = data.optString("error");
                                    // State 1 or 3 counts as accepted. The confirm screen opens in
                                    // mode 2 with peerId and the expire-time string, and the
                                    // scanner closes.
                                    if (Integer.parseInt(state) == 1 || Integer.parseInt(state) == 3) {
                                        Debugger.d(CaptureActivity.class.getSimpleName(), " req pcQrScanNotify success ");
                                        ChatUiHelper.goToErpWebLoginConfirm(CaptureActivity.this, 2, peerId, encryptQrContent);
                                        finish();
                                    } else {
                                        // An empty server error is replaced by the generic network
                                        // message.
                                        if (TextUtils.isEmpty(error)) {
                                            error = getString(R.string.network_error_please_check);
                                        }
                                        ToastUtils.makeText(CaptureActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged, so the user sees no message and
                                // stays on the scanner.
                                Debugger.e(CaptureActivity.class.getSimpleName(), "pcQrScanNotify e " + e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(HttpManager2.KeyedItem reqKey) {
                            // A response with no text is reported as a timeout.
                            ToastUtils.makeText(CaptureActivity.this, getString(R.string.network_timeout), Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    public void onEventMainThread(GroupEvent event) {
        // Only GROUP_SCAN_ADD_MEMBER is handled, and only for the group requested by handleGroupQr
        // while this activity is not finishing.
        switch (event.getResult()) {
            case GROUP_SCAN_ADD_MEMBER: {
                if (groupInfo == null) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                GroupEntity gi = event.getGroup();
                if (gi == null) {
                    return;
                }
                if (groupInfo.groupId.longValue() != gi.getPeerId()) {
                    return;
                }
                try {
                    // Status 0 with the current user already among the group's members opens the
                    // group chat, using session type 2.
                    if ((gi.getGroupStatus() == 0)
                            && (GroupManager.getInstance().findGroupMember(groupInfo.groupId.longValue(),
                            IMLoginManager.getInstance().getPeerId()) != null)) {
                        ChatUiHelper.openChatBySessionKey(CaptureActivity.this, SessionKeyBuilder.buildSessionKey(groupInfo.groupId.longValue(), 2));
                        break;
                    } else {
                        List<Long> shareUserIds = event.getUids();
                        // Status 1, or the sharer's id appearing in the event's uid list, opens
                        // the delete-group screen. Otherwise status 0 opens the group QR info
                        // screen, and other statuses open nothing.
                        if ((1 == gi.getGroupStatus()) || ((shareUserIds != null) && shareUserIds.contains(groupInfo.sharerUserId))) {
                            ChatUiHelper.openGroupDeleteGroup(CaptureActivity.this, gi);
                        } else if (gi.getGroupStatus() == 0) {
                            ChatUiHelper.openGroupQrInfo(CaptureActivity.this, groupInfo);
                        }
                    }
                } catch (NullPointerException exception) {
                    // A NullPointerException anywhere in these checks falls back to the group QR
                    // info screen.
                    ChatUiHelper.openGroupQrInfo(CaptureActivity.this, groupInfo);
                }
                // The scanner closes after a deletion, info or fallback screen has been opened.
                finish();
            }
            break;
            default:
                break;
        }
    }
}
