package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a video with the device's camera app into the user's video folder, makes a JPEG
 * thumbnail beside it and returns both paths as a VideoMessage under "VIDEO_MESSAGE_DATA".
 * Cancelling, or a camera that wrote nothing, returns RESULT_CANCELED.
 */
public class MediaRecordingActivity extends Activity {

    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dir = StringUtils.getVideoDir(IMLoginManager.getInstance().getLoginId());
        if (savedInstanceState != null && savedInstanceState.containsKey("video_path")) {
            videoFile = new File(savedInstanceState.getString("video_path"));
            return;
        }
        videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
        Uri output = FileProvider.getUriForFile(this, "com.fenvilin.letalk.fileProvider", videoFile);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("video_path", videoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || !videoFile.isFile() || videoFile.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        VideoMessage videoMessage = new VideoMessage();
        videoMessage.setVideoPath(videoFile.getAbsolutePath());
        videoMessage.setImagePath(writeThumbnail(videoFile));
        // UpLoadVideoService fills the entity with the uploaded URLs
        videoMessage.setVideoMessageEntity(new VideoMessageEntity());
        Intent result = new Intent();
        result.putExtra("VIDEO_MESSAGE_DATA", videoMessage);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The first frame as "NAME.jpg" next to the video; null when no frame can be read.
     */
    private static String writeThumbnail(File video) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        File thumb = new File(video.getParentFile(), video.getName().replace(".mp4", ".jpg"));
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
