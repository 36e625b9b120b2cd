package com.fenvilin.letalk.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the system camera into a new file of the app's picture folder, and hands
 * the file to the media scanner once the camera has returned.
 */
public class CameraCaptureHelper {

    private static final String AUTHORITY = "com.fenvilin.letalk.fileProvider";

    private final Context context;
    private String picturePath;

    public CameraCaptureHelper(Context context) {
        this.context = context;
    }

    /**
     * The camera intent writing into a fresh file; IOException when the file can't be made.
     */
    public Intent createTakePictureIntent() throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new IOException("no picture folder");
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        picturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Tells the media scanner about the photo just taken.
     */
    public void onPictureTaken() {
        if (picturePath == null) {
            return;
        }
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(picturePath)));
        context.sendBroadcast(scan);
    }

    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Keeps the path of a photo being taken across the screen being recreated.
     */
    public void saveState(Bundle outState) {
        if (picturePath != null) {
            outState.putString("camera_picture_path", picturePath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("camera_picture_path")) {
            picturePath = savedInstanceState.getString("camera_picture_path");
        }
    }
}
