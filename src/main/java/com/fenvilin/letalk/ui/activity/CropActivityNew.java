package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.CropActivityBinding;
import com.fenvilin.letalk.crop.ImageCropper;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen ImageCropper starts: shows the image; confirm cuts the largest centred part of
 * the requested aspect ratio, scales it down to the maximum size and writes it as JPEG to the
 * output Uri; cancel returns without a result.
 */
public class CropActivityNew extends BaseDataBindingActivity<CropActivityBinding> {

    private Uri inputUri;
    private Uri outputUri;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(ImageCropper.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT_URI);
        if (inputUri == null || outputUri == null) {
            finish();
            return;
        }
        binding.ucropView.getCropImageView().setImageURI(inputUri);
        binding.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        binding.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    crop();
                    setResult(Activity.RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT_URI, outputUri));
                } catch (IOException e) {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {
        finish();
    }

    private void crop() throws IOException {
        Bitmap source;
        InputStream in = getContentResolver().openInputStream(inputUri);
        if (in == null) {
            throw new IOException("cannot read " + inputUri);
        }
        try {
            source = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (source == null) {
            throw new IOException("not an image: " + inputUri);
        }
        Intent intent = getIntent();
        float ratioX = intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_RATIO_Y, 0f);
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.round(height * ratioX / ratioY);
            } else {
                height = Math.round(width * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height);
        int maxX = intent.getIntExtra(ImageCropper.EXTRA_MAX_SIZE_X, 0);
        int maxY = intent.getIntExtra(ImageCropper.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            float scale = Math.min((float) maxX / width, (float) maxY / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        OutputStream out = getContentResolver().openOutputStream(outputUri);
        if (out == null) {
            throw new IOException("cannot write " + outputUri);
        }
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
