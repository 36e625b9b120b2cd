/*
 * Builds its whole screen in code: a black image view, scaled to fit and closed by a tap, into
 * which GlideUtils loads the picture whose URL comes in the intent extra.
 */
package com.fenvilin.player.strongclasslib.custom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvilin.player.strongclasslib.utils.GlideUtils;

/**
 * Shows the picture at EXTRA_IMAGE_URL over the whole screen; a tap closes it.
 */
public class PreviewImagesActivity extends Activity {

    public static final String EXTRA_IMAGE_URL = "image_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // getStringExtra gives null when the starting intent lacks EXTRA_IMAGE_URL.
        GlideUtils.loadImage(this, getIntent().getStringExtra(EXTRA_IMAGE_URL), imageView);
    }
}
