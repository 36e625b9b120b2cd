/*
 * Uploads an image either as a head image or as a chat message image, and reports the outcome
 * through EventBus ImageUploadEvents. onHandleIntent picks the path from the "up_image_data_key"
 * extra and reads the file's first four bytes. GIF files go through unchanged, while other images
 * are compressed by compressImage, which blocks until its callback fires. The head path hands off
 * to uploadToServer, whose Callback later finishes in sendUploadResult. The message path uploads
 * synchronously through uploadImageFile and calls sendUploadResult itself. sendUploadResult adds
 * width and height query parameters when the size is known, then posts the final event.
 */
package com.fenvilin.letalk.imservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.prefs.ConfigManager;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.response.BaseResponse2;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.utils.FileUploader;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.zxy.a.a_2;
import com.zxy.a.b.g_2;

import de.greenrobot.event.EventBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * 图片上传异步intentservice
 */
public class LoadImageService extends IntentService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public LoadImageService() {
        super("LoadImageService");
    }

    public LoadImageService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Any value other than -1 selects the head-image path; a missing extra yields -1 and
        // selects the message path.
        int serviceKey = intent.getIntExtra("up_image_data_key", -1);
        //头像
        if (serviceKey != -1) {
            ImageMessage headImageMessage = (ImageMessage) intent.getSerializableExtra("com.mogujie.tt.upload.image.intent");
            String sessionId = intent.getStringExtra("IM_TOKEN");
            // A missing session token fails at once with IMAGE_UPLOAD_FAILED_SET_HEAD, before the
            // file is opened.
            if (TextUtils.isEmpty(sessionId)) {
                EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED_SET_HEAD, headImageMessage));
            } else {
                String fileUploadPath = headImageMessage.getPath();
                if (TextUtils.isEmpty(fileUploadPath)) {
                    EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED_SET_HEAD, headImageMessage));
                } else {
                    File uploadFile = new File(fileUploadPath);
                    if (uploadFile.exists() && uploadFile.isFile()) {
                        try {
                            BufferedSource source = Okio.buffer(Okio.source(uploadFile));
                            // "GIF8" header takes four bytes
                            byte[] buff = new byte[4];
                            try {
                                // For a file shorter than four bytes the unfilled slots stay zero,
                                // so the hex string cannot equal the GIF signature and the file
                                // takes the compression branch.
                                source.read(buff, 0, buff.length);
                            } finally {
                                // Closing in finally releases the file even when the read throws;
                                // that exception then reaches the IOException handler, which posts
                                // a failure event.
                                source.close();
                            }
                            // For example, the bytes 0x47 0x49 0x46 0x38 give "47494638" and match
                            // the GIF check; any other leading bytes give a different string and
                            // lead to compression.
                            String code = toHexString(buff);
                            Pair pair = null;
                            final String[] compressor = new String[1];
                            // GIFs skip both compression and the size lookup, so pair stays null
                            // and no width or height is appended to the URL later.
                            if ("47494638".equals(code)) {
                                compressor[0] = fileUploadPath;
                            } else {
                                // On a failed compression compressor[0] stays null, and the
                                // original path is uploaded instead.
                                compressImage(fileUploadPath, compressor);
                                if (TextUtils.isEmpty(compressor[0])) {
                                    compressor[0] = fileUploadPath;
                                }
                                try {
                                    // A failed size lookup is only logged; the upload still
                                    // proceeds with pair null.
                                    pair = ImageLoaderUtils.getImageSize(compressor[0]);
                                } catch (Exception e) {
                                    Debugger.e("LoadImageService", "widthAndHeight e:" + e.getMessage() + ";mKey!=1");
                                }
                            }
                            ImageUploadEvent event = new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_SUCCESS_HEAD, headImageMessage);
                            // The success event is built before the upload, but it is posted only
                            // if sendUploadResult later receives a non-empty URL.
                            uploadToServer(headImageMessage, pair, event, compressor[0]);
                        } catch (IOException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED_SET_HEAD, headImageMessage));
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED_SET_HEAD, headImageMessage));
                        }
                    } else {
                        EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED_SET_HEAD, headImageMessage));
                    }
                }
            }
        } else {
            ImageMessage imageMessage = (ImageMessage) intent.getSerializableExtra("com.mogujie.tt.upload.image.intent");
            String clientId = intent.getStringExtra("IM_TOKEN");
            // Unlike the head path, the message path also requires an available network, and its
            // failures use IMAGE_UPLOAD_FAILED rather than the head failure type.
            if (TextUtils.isEmpty(clientId) || !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED, imageMessage));
            } else {
                String fileUploadPath = imageMessage.getPath();
                if (TextUtils.isEmpty(fileUploadPath)) {
                    EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED, imageMessage));
                } else {
                    File uploadFile = new File(fileUploadPath);
                    if (uploadFile.exists() && uploadFile.isFile()) {
                        try {
                            BufferedSource source = Okio.buffer(Okio.source(uploadFile));
                            // "GIF8" header takes four bytes
                            byte[] buff = new byte[4];
                            try {
                                source.read(buff, 0, buff.length);
                            } finally {
                                source.close();
                            }
                            String code = toHexString(buff);
                            final String[] compressor = new String[1];
                            Pair pair = null;
                            if ("47494638".equals(code)) {
                                compressor[0] = fileUploadPath;
                            } else {
                                compressImage(fileUploadPath, compressor);

                                if (TextUtils.isEmpty(compressor[0])) {
                                    compressor[0] = fileUploadPath;
                                }

                                try {
                                    pair = ImageLoaderUtils.getImageSize(compressor[0]);
                                } catch (Exception e) {
                                    Debugger.e("LoadImageService", "widthAndHeight e:" + e.getMessage() + ";mKey=1");
                                }
                            }

                            // This blocks on the worker thread. An empty returned URL becomes a
                            // failure event here.
                            String serverUrl = uploadImageFile(clientId, compressor[0]);
                            ImageUploadEvent event = new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_SUCCESS, imageMessage);
                            if (TextUtils.isEmpty(serverUrl)) {
                                EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED, imageMessage));
                            } else {
                                // serverUrl was checked non-empty just above, so this call always
                                // takes sendUploadResult's success branch.
                                sendUploadResult(serverUrl, imageMessage, pair, event, "");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED, imageMessage));
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED, imageMessage));
                        }
                    } else {
                        EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED, imageMessage));
                    }
                }
            }
        }
    }

    /**
     * A null or empty serverUrl posts IMAGE_UPLOAD_FAILED_SET_HEAD with errMsg, and the passed-in
     * event is not posted. The head path ends here, and the message path ends here on success.
     */
    private void sendUploadResult(String serverUrl, ImageMessage imageMessage, Pair<Integer, Integer> pair, ImageUploadEvent event, String errMsg) {
        if (TextUtils.isEmpty(serverUrl)) {
            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ImageUploadEventType.IMAGE_UPLOAD_FAILED_SET_HEAD, imageMessage, errMsg));
            return;
        }

        // For example, "a.jpg" with pair (640, 480) becomes "a.jpg?width=640&height=480"; the
        // parameters are appended after any query already present.
        if (pair != null) {
            //向url中添加长度和宽度
            serverUrl = Uri.parse(serverUrl).buildUpon().appendQueryParameter("width", "" + pair.first)
                    .appendQueryParameter("height", "" + pair.second)
                    .build().toString();
        }
        // The message is updated in place, so the instance carried by the event holds the final
        // URL.
        imageMessage.setUrl(serverUrl);
        event.setImageMessage(imageMessage);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns whatever fileUploader.upload returns, without checking it; the caller treats an
     * empty result as failure. The MIME type passed along is derived from the file path.
     */
    private String uploadImageFile(String loginId, String filePath) {
        String url = "";
        FileUploader fileUploader = new FileUploader();
        ConfigManager.getInstance().init(getApplicationContext());
        String serviceUrl = "https://www.service.example/api/w/common/upload/fileUpload.htm";
        url = fileUploader.upload(serviceUrl, loginId, FileUtils2.getMimeType(filePath), filePath);
        return url;
    }

    /**
     * Uses the Callback form of FileUploader.upload, so this method returns before the outcome is
     * known and the result is posted later from the callback.
     */
    private void uploadToServer(final ImageMessage imageMessage, final Pair<Integer, Integer> pair, final ImageUploadEvent event, String serverFilePath) {
        final FileUploader fileUploader = new FileUploader();
        ConfigManager.getInstance().init(getApplicationContext());
        String url = "https://api.service.example/api/w/invoke.htm";
        File file = new File(serverFilePath);
        fileUploader.upload(file, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure goes through sendUploadResult with a null URL, which posts
                // IMAGE_UPLOAD_FAILED_SET_HEAD with an empty message.
                sendUploadResult(null, imageMessage, pair, event, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String errMsg = "";
                String resultStr = null;
                if (response.isSuccessful()) {
                    if (response.isRedirect()) {
                        throw new IOException("Unexpected redirect!");
                    }
                    /**
                     * 解析服务端响应结果
                     */
                    ResponseBody body = response.body();
                    String result = body.string();
                    // A success needs both the parsed success flag and a non-empty URL; otherwise
                    // resultStr stays null, and the server's msg (when the body parsed) travels
                    // with the failure event.
                    BaseResponse2 baseResponse = JsonUtils.fromJson(result, BaseResponse2.class);
                    if (baseResponse != null) {
                        errMsg = baseResponse.msg;
                        if (baseResponse.success && !TextUtils.isEmpty(baseResponse.getUrl())) {
                            resultStr = baseResponse.getUrl();
                        }
                    }
                    sendUploadResult(resultStr, imageMessage, pair, event, errMsg);
                } else {
                    // A non-successful response closes the body and reports failure with an empty
                    // message.
                    response.close();
                    sendUploadResult(null, imageMessage, pair, event, errMsg);
                }
            }
        });
    }

    /**
     * Turns the callback-based compression into a blocking call. The one-count latch is released
     * by the callback whether or not compression succeeded, and only success writes the output
     * path into compressor[0]. await has no timeout, so the worker thread waits until the callback
     * fires. An interrupt surfaces as InterruptedException, which onHandleIntent turns into a
     * failure event.
     */
    private void compressImage(String fileUploadPath, final String[] compressor) throws InterruptedException {
        a_2.b_2 options = new a_2.b_2();
        options.f = 1024.0F;
        final CountDownLatch latch = new CountDownLatch(1);
        g_2 callback = new g_2() {
            @Override
            public void callback(boolean success, String outfile, Throwable e) {
                if (success) {
                    compressor[0] = outfile;
                }
                //这里压缩不成功就原路返回，没必要统一处理异常了
                latch.countDown();
            }
        };
        a_2.a().a(new File(fileUploadPath)).b().a(options).a(callback);
        latch.await();
    }

    // 方法: 将字节数组转为16进制字符串
    public static String toHexString(byte[] byteArray) {
        final StringBuilder hexString = new StringBuilder("");
        if (byteArray == null || byteArray.length <= 0)
            return null;
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of a
            // sign-extended int.
            int v = byteArray[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hv);
        }
        return hexString.toString();
    }

}
