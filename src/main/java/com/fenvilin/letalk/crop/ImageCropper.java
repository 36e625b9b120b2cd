/*
 * Builds the Intent for the crop screen step by step. of() stores the source and destination Uris
 * as extras, the with* methods add an optional aspect ratio, size limit and target activity, and
 * start launches the screen for a result. The caller then matches REQUEST_CROP in onActivityResult
 * and reads the destination back with getOutput.
 */
package com.fenvilin.letalk.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the crop screen for an image and reads its result. The screen is started with request
 * code 69; on RESULT_OK, getOutput gives the Uri the cropped image was written to.
 */
public class ImageCropper {

    public static final int REQUEST_CROP = 69;
    public static final String EXTRA_INPUT_URI = "com.fenvilin.letalk.crop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.fenvilin.letalk.crop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "com.fenvilin.letalk.crop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.fenvilin.letalk.crop.AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = "com.fenvilin.letalk.crop.MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = "com.fenvilin.letalk.crop.MaxSizeY";

    /**
     * One intent per builder. Each with* call writes its extras into it, so calling one twice
     * keeps the last values.
     */
    private final Intent intent = new Intent();
    private Class<? extends Activity> cropActivity;

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width);
        intent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public ImageCropper withCropActivity(Class<? extends Activity> activityClass) {
        this.cropActivity = activityClass;
        return this;
    }

    public void start(Activity activity) {
        // The target class comes only from withCropActivity, so that must be called before start.
        intent.setClass(activity, cropActivity);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        // Reads the output extra from the result intent; a null intent gives null.
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
