/*
 * Uploads either a video message, meaning a thumbnail image plus a video file, or a single record
 * file, chosen by the UPLOAD_TYPE extra. A video upload fills the message's entity with the
 * returned URLs and size and posts an ImageUploadEvent. A record upload posts an UploadResult and
 * deletes the local file once it succeeds. Both send their files in one multi-file request with
 * the token from the intent.
 */
package com.fenvilin.letalk.imservice.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.event.ImageUploadEvent;
import com.fenvilin.letalk.imservice.event.UploadResult;
import com.fenvilin.letalk.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;

public class UpLoadVideoService extends IntentService
{

    private static final String TAG = "UpLoadVideoService";

    /**
     * This is a field, so it changes only when an intent carries an IM_TOKEN extra. Otherwise it
     * keeps the value from the previous intent handled by this instance, starting at 0.
     */
    private int uploadType;

    public UpLoadVideoService()
    {
        super(UpLoadVideoService.class.getSimpleName());
    }

    public UpLoadVideoService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // A null intent is reported as a failed video upload with no message attached.
        if (intent == null)
        {
            Debugger.d(TAG, "onHandleIntent, intent is null");
            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ChatSyncAction.VIDEO_UPLOAD_FAILED));
        }
        else
        {
            String token = intent.getStringExtra("IM_TOKEN");
            if (intent.hasExtra("IM_TOKEN"))
            {
                uploadType = intent.getIntExtra("UPLOAD_TYPE", 0);
            }
            // Type -1 selects the record-file upload; any other value, including the default 0,
            // uploads a video.
            if (uploadType == -1)
            {
                if (intent.hasExtra("UPLOAD_RECORD_FILE"))
                {
                    String file = intent.getStringExtra("UPLOAD_RECORD_FILE");
                    uploadRecordFile(file, token);
                }
            }
            else
            {
                uploadVideo(intent, token);
            }
        }
    }

    private void uploadVideo(Intent intent, String token)
    {
        Serializable serializable = intent.getSerializableExtra("UPLOAD_IMAGE");

        // The extra must be a VideoMessage. It is read before the token check because the failure
        // events below carry it.
        VideoMessage videoMessage = (VideoMessage) serializable;

        if (TextUtils.isEmpty(token) || !NetworkUtils.isNetworkAvailable(getApplicationContext()))
        {
            Debugger.d(TAG, "onHandleIntent, token is empty: " + TextUtils.isEmpty(token));
            EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ChatSyncAction.VIDEO_UPLOAD_FAILED, videoMessage));
        }
        else
        {
            String imagePath = videoMessage.getImagePath();
            String videoPath = videoMessage.getVideoPath();
            File imageFile = new File(imagePath);
            File videoFile = new File(videoPath);
            // Both files must exist as regular files. The thumbnail goes first in the upload
            // array.
            boolean isExist = imageFile.exists() && imageFile.isFile()
                    && videoFile.exists() && videoFile.isFile();
            if (!isExist)
            {
                EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ChatSyncAction.VIDEO_UPLOAD_FAILED, videoMessage));
            }
            else
            {
                File[] videoFiles = new File[2];
                videoFiles[0] = imageFile;
                videoFiles[1] = videoFile;

                JsonObject response = HttpManager2.getInstance().uploadFilesSync("https://fs.chat.example/api/w/upload/multi/binary.htm",
                                                                        token, videoFiles);
                // A missing response or a missing files array counts as a failure.
                if (response == null || response.isJsonNull() || response.getAsJsonArray("files") == null)
                {
                    EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ChatSyncAction.VIDEO_UPLOAD_FAILED, videoMessage));
                }
                else
                {
                    VideoMessageEntity videoMessageEntity = videoMessage.videoMessageEntity;
                    JsonArray jsonArray = response.getAsJsonArray("files");
                    for (int i = 0; i < jsonArray.size(); i++)
                    {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        String url = jsonObject.get("url").getAsString();
                        long videoSize = jsonObject.get("size").getAsLong();
                        String ext = jsonObject.get("ext").getAsString();
                        // Each returned entry is sorted by its ext: jpg or png sets the thumbnail
                        // URL, and any other extension sets the video URL and size. For example,
                        // entries with ext png and mp4 fill imageUrl, then videoUrl and videoSize.
                        if ("jpg".equals(ext) || "png".equals(ext))
                        {
                            videoMessageEntity.imageUrl = url;
                        }
                        else
                        {
                            videoMessageEntity.videoUrl = url;
                            videoMessageEntity.videoSize = videoSize;
                        }
                    }
                    // Success is posted once the files array is present, whatever number of
                    // entries it held.
                    EventBus.getDefault().post(new ImageUploadEvent(ImageUploadEvent.ChatSyncAction.VIDEO_UPLOAD_SUCCESS, videoMessage));
                }
            }
        }
    }

    private void uploadRecordFile(String file, String token)
    {
        // An empty path, a missing file or a null response ends the method without posting an
        // UploadResult.
        if (!TextUtils.isEmpty(file))
        {
            File file1 = new File(file);
            if (file1.exists())
            {
                File[] uploadFile = new File[1];
                uploadFile[0] = file1;
                JsonObject jsonObject = HttpManager2.getInstance().uploadFilesSync("https://fs.chat.example/api/w/upload/multi/binary.htm", token, uploadFile);
                if (jsonObject != null && !jsonObject.isJsonNull())
                {
                    JsonArray jsonArray = jsonObject.getAsJsonArray("files");
                    String url = "";
                    // Only the first entry's URL is used. An empty or absent array leaves the URL
                    // empty, which is reported as a failure.
                    if (jsonArray != null && 0 < jsonArray.size())
                    {
                        JsonObject fileJson = jsonArray.get(0).getAsJsonObject();
                        url = fileJson.get("url").getAsString();
                    }
                    if (TextUtils.isEmpty(url))
                    {
                        EventBus.getDefault().post(new UploadResult(file, url, UploadResult.UploadStatus.UPLOAD_FAIL));
                    }
                    else
                    {
                        EventBus.getDefault().post(new UploadResult(file, url, UploadResult.UploadStatus.UPLOAD_FILE_SUCCESS));
                        // The local record file is deleted only after the success result has been
                        // posted.
                        file1.delete();
                        Debugger.d(TAG, "jsonArray:" + jsonArray);
                    }
                }
            }
        }
    }
}
