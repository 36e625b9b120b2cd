/*
 * Shows settings for an announcement or news session: a header image and name, plus a checkbox
 * that pins the session. onCreate styles the status bar and toolbar, reads the session key, type,
 * name and head image from the intent, then builds the views. Each checkbox click writes the pin
 * flag for the session key into ConfigStore. The checkbox's starting state is read back from
 * ConfigStore for the same key.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.prefs.ConfigStore;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.libs.bitmap.BitmapUtil;
import com.fenvilin.statusbarutil.StatusBarHelper;

public class AnnounceAndNewsSettingActivity extends BaseActivity {

    private CheckBox stickCheckBox;
    private String chatSessionKey;
    private boolean stickOn;
    private int announceType;
    private String announceName;
    private String announceHeadImg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_announce_set_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("AnnounceAndNewsSettingActivity", "onCreate");

        StatusBarHelper.setColor(this, getResources().getColor(R.color.color_e4eaed), 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setToolbarTitle("", false);

        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Each extra is read only when present, so missing extras leave the fields at null or 0.
        if (intent != null && intent.hasExtra("chat_session_key")) {
            chatSessionKey = intent.getStringExtra("chat_session_key");
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_TYPE")) {
            announceType = intent.getIntExtra("KEY_ANNOUCE_TYPE", 0);
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_NAME")) {
            announceName = intent.getStringExtra("KEY_ANNOUCE_NAME");
        }


        if (intent != null && intent.hasExtra("KEY_ANNOUCE_HEAD_IMG")) {
            announceHeadImg = intent.getStringExtra("KEY_ANNOUCE_HEAD_IMG");
        }
    }

    private void initViews() {
        stickCheckBox = (CheckBox) findViewById(R.id.stick_on_off);

        ImageView tagImg = (ImageView) findViewById(R.id.img_tag);
        TextView tagText = (TextView) findViewById(R.id.text_tag);

        if (!TextUtils.isEmpty(announceName)) {
            tagText.setText(announceName);
        }

        // Types 101 and 102 use fixed local drawables. Any other type loads the head image URL
        // with Glide, and an empty URL leaves the image as laid out.
        if (announceType == 101) {
            tagImg.setImageResource(R.drawable.ic_leke_setting);
        } else if (announceType == 102) {
            tagImg.setImageResource(R.drawable.ic_school_setting);
        } else {
            if (!TextUtils.isEmpty(announceHeadImg)) {
                Glide.with(this).load(announceHeadImg).into(tagImg);
            }
        }

        stickCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current login id is stored again on every click, next to the pin flag.
                ConfigStore.getInstance().setAnnounceLoginId(LoginManager.getInstance().getLoginId());
                ConfigStore.getInstance().setAnnounceStick(chatSessionKey, stickCheckBox.isChecked());
                // Only type 102 also records that the school announcement pin switch has been
                // handled.
                if (announceType == 102) {
                    ConfigStore.getInstance().putBoolean("key_school_announce_stick_switch_handled", true);
                }

            }
        });

        // setChecked does not fire an OnClickListener, so restoring the stored state here writes
        // nothing back to ConfigStore.
        stickOn = ConfigStore.getInstance().getAnnounceStick(chatSessionKey);
        stickCheckBox.setChecked(stickOn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returning true consumes every menu selection, but only the home item finishes the
        // activity.
        return true;
    }

    public void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_e4eaed));
            setSupportActionBar(toolbar);
            // A StateListDrawable with a single empty-state entry shows the tinted back arrow in
            // every state.
            StateListDrawable stateListDrawable = new StateListDrawable();
            Bitmap back = BitmapUtil.getTintedBitmap(AnnounceAndNewsSettingActivity.this, R.drawable.ic_back_back, ContextCompat.getColor(AnnounceAndNewsSettingActivity.this, R.color.color_040505));
            BitmapDrawable mDefaultContentDrawable = new BitmapDrawable(getResources(), back);
            stateListDrawable.addState(new int[0], mDefaultContentDrawable);
            toolbar.setNavigationIcon(stateListDrawable);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }


}
