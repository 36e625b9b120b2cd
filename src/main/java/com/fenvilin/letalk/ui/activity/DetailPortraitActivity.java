/*
 * Shows a user's avatar full screen. It reads the image URL from the launching intent and loads it
 * into a zoomable view only when the caller marks it as a contact avatar. A tap on the image
 * closes the screen.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.libs.photoview.PhotoView;

/**
 * Description: 查看用户大头像
 */
public class DetailPortraitActivity extends Activity {

    /**
     * Static, so every instance shares it and it keeps the last URL read; getStringExtra sets it
     * to null when the extra is absent.
     */
    public static String avatarUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_portrait);
        Intent intent = getIntent();
        if (intent != null) {
            avatarUrl = intent.getStringExtra("key_avatar_url");
            PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            boolean isContactAvatar = intent.getBooleanExtra("is_image_contact_avatar", false);
            Debugger.d("DetailPortraitActivity", "isContactAvatar:" + isContactAvatar);
            // When the flag is false or missing, the photo view is left empty, but tapping it
            // still closes the screen.
            if (isContactAvatar) {
                Glide.with(this).load(avatarUrl).into(photoView);
            }
        }
    }

}
