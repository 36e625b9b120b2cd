/*
 * Uploads one or more chat images and reports the outcome on EventBus as an ImageUploadEvent. Each
 * image's file is checked on disk, compressed unless its header marks it as GIF, then uploaded
 * with the token from the intent. On success the message gets the returned URL, with width and
 * height parameters appended for compressed images. Messages that uploaded are gathered into one
 * event posted as success; if none did, or the input, token or network is missing, a failure event
 * is posted instead.
 */
package com.fenvilin.letalk.imservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 上传图片service
 */
public class UpLoadImageService extends IntentService
{

    public UpLoadImageService()
    {
        super(UpLoadImageService.class.getSimpleName());
    }

    public UpLoadImageService(String name)
    {
        super(name);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(Intent intent)
    {
        ArrayList<ImageMessage> imageMessageList = new ArrayList<>();
        // The extra may be an ArrayList of messages or a single ImageMessage.
        Serializable serializable = intent.getSerializableExtra("UPLOAD_IMAGE");
        if (serializable instanceof ArrayList)
        {
            ArrayList<ImageMessage> messages = (ArrayList<ImageMessage>) serializable;
            imageMessageList.addAll(messages);
        }
        else
        {
            imageMessageList.add((ImageMessage) serializable);
        }

        Debugger.d("UpLoadImageService", "onHandleIntent, imageMessageList is " + imageMessageList);
        // An empty list leaves nothing to upload and is reported as a failure.
        if (imageMessageList.isEmpty())
        {
            EventBus.getDefault().post(new ImageUploadEvent
                    (ImageUploadEvent.ChatSyncAction.IMAGE_UPLOAD_FAILED));
        }
        else
        {
            String token = intent.getStringExtra("IM_TOKEN");
            // Without a token or a network connection no upload is attempted.
            if (TextUtils.isEmpty(token) || !NetworkUtils.isNetworkAvailable(getApplicationContext()))
            {
                EventBus.getDefault().post(new ImageUploadEvent
                        (ImageUploadEvent.ChatSyncAction.IMAGE_UPLOAD_FAILED));
            }
            else
            {
                ImageUploadEvent imageUploadEvent = new ImageUploadEvent();
                int total = imageMessageList.size();
                for (int i = 0; i < total; i++)
                {
                    final ImageMessage imageMessage = imageMessageList.get(i);
                    String path = imageMessage.getPath();
                    // Messages with no path, or whose path is not a regular file, are skipped and
                    // left out of the event.
                    if (TextUtils.isEmpty(path))
                    {
                        continue;
                    }
                    File picFile = new File(path);
                    if (!picFile.exists() || !picFile.isFile())
                    {
                        continue;
                    }
                    String p = null;
                    Pair<Integer, Integer> imageSize = null;
                    try
                    {
                        String[] compressFile = new String[1];
                        BufferedSource source = Okio.buffer(Okio.source(picFile));
                        // Only the first four bytes are read and hex-encoded, then compared with
                        // the header the code treats as GIF. GIF files are uploaded as they are,
                        // and imageSize stays null for them, so no size parameters are added.
                        byte[] head = new byte[4];
                        try
                        {
                            source.read(head, 0, head.length);
                        }
                        finally
                        {
                            // Closing in finally releases the file handle even if the read throws.
                            source.close();
                        }
                        String fileHead = bytesToHex(head);
                        if ("47494638".equals(fileHead))
                        { //GIF
                            compressFile[0] = path;
                        }
                        else
                        {
                            // compressImage blocks until Tiny reports back. If compression fails
                            // the original path is uploaded instead, and the size is measured on
                            // whichever file will be sent.
                            compressImage(path, compressFile);
                            if (TextUtils.isEmpty(compressFile[0]))
                            {
                                compressFile[0] = path;
                            }
                            imageSize = ImageUtils.getImageSize(compressFile[0]);
                        }
                        // An empty result means the upload failed and the message is left out. An
                        // exception for one image is printed, and the loop moves on to the next
                        // image.
                        p = uploadFile(token, compressFile[0]);
                        if (!TextUtils.isEmpty(p))
                        {
                            if (null != imageSize)
                            {
                                // Example: a compressed image measuring 800 by 600 gets width=800
                                // and height=600 appended to the returned URL.
                                Map<String, String> param = new HashMap<>();
                                param.put("width", String.valueOf(imageSize.first));
                                param.put("height", String.valueOf(imageSize.second));
                                p = StringUtils.appendParams(p, param);
                            }
                            imageMessage.setUrl(p);
                            imageUploadEvent.addMessage(imageMessage);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                ArrayList<ImageMessage> messageEntities = imageUploadEvent.getMessages();
                Debugger.d("UpLoadImageService", "onHandleIntent, messageEntities is " + messageEntities);
                // One uploaded image is enough for a success event, which carries only the
                // messages that uploaded.
                if (messageEntities != null && !messageEntities.isEmpty())
                {
                    imageUploadEvent.setAction(ImageUploadEvent.ChatSyncAction.IMAGE_UPLOAD_SUCCESS);
                    EventBus.getDefault().post(imageUploadEvent);
                }
                else
                {
                    imageUploadEvent.setAction(ImageUploadEvent.ChatSyncAction.IMAGE_UPLOAD_FAILED);
                    EventBus.getDefault().post(imageUploadEvent);
                }
            }
        }
    }

    private String uploadFile(String token, String picFile)
    {
        SystemConfig.getInstance().init(getApplicationContext());

        HttpManager2 httpManager2 = HttpManager2.getInstance();
        // The whole file is read into memory and sent with the token. The returned string becomes
        // the message URL unless it is empty.
        String result = httpManager2.uploadBytes("https://www.chat.example/api/w/common/upload/fileUpload.htm",
                                                 token,
                                                 FileUtils2.readFileAsBytes(picFile),
                                                 picFile
                                                );

        return result;
    }

    /**
     * Turns Tiny's callback compression into a blocking call. The latch is released in the
     * callback whether or not compression succeeded, and result[0] is set only on success, so an
     * empty slot means failure. An interrupt while waiting propagates to the caller's catch block.
     */
    private void compressImage(String filePath, final String[] result) throws InterruptedException
    {
        Tiny.FileCompressOptions cmOptions = new Tiny.FileCompressOptions();
        cmOptions.size = 1024.0F;

        final CountDownLatch latch = new CountDownLatch(1);
        Tiny.getInstance().source(new File(filePath)).asFile().withOptions(cmOptions).compress(new FileCallback()
        {
            @Override
            public void callback(boolean isSuccess, String path, Throwable throwable)
            {
                if (isSuccess)
                {
                    result[0] = path;
                }
                latch.countDown();
            }
        });
        latch.await();
    }

    /**
     * 字节数组转换成字符
     */
    private static String bytesToHex(byte[] src)
    {
        // Each byte is masked to the range 0 to 255 and written as two lowercase hex digits,
        // padded with a leading zero. For example, bytes 0x0A and 0xFF give "0aff". Null or empty
        // input returns null.
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0)
            return null;
        for (int i = 0; i < src.length; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
            {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


}
