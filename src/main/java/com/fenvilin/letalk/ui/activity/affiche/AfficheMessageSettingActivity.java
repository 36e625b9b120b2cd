/*
 * Shows the settings screen for one announcement session and lets the user pin that session to the
 * top of the list. onCreate colors the status bar and toolbar, reads the session key, type, name
 * and head image URL from the intent, and then builds the views. The icon depends on the type, and
 * the label shows the name. The checkbox starts from the pinned state stored in UserSettings, and
 * each click writes the new state back there.
 */
package com.fenvilin.letalk.ui.activity.affiche;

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
import com.fenvilin.letalk.datebase.cache.UserSettings;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.statusbar.StatusBarUtils;

/**
 * 公告消息设置界面
 */
public class AfficheMessageSettingActivity extends BaseActivity {


    /**
     * Stays 0 when the extra is absent, which sends initViews down the head-image branch.
     */
    private int announceType;

    private String announceName;

    private String headImageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_announce_set_layout;
    }

    private CheckBox stickSwitch;

    /**
     * Can stay null when the extra is missing; it is still used as the key for the UserSettings
     * read and write.
     */
    private String sessionKey;

    private boolean stickChecked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("AfficheMessageSettingActivity", "onCreate");
        int color = getResources().getColor(R.color.color_e4eaed);
        StatusBarUtils.setColor(this, color, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        setToolbarTitle("", false);
        // Must run before initViews, which reads every field this call fills.
        loadIntentExtras();
        initViews();
    }

    /**
     * Each extra is read only when present, so a missing one leaves its field at its default of
     * null or 0.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("chat_session_key")) {
            sessionKey = intent.getStringExtra("chat_session_key");
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_TYPE")) {
            announceType = intent.getIntExtra("KEY_ANNOUCE_TYPE", 0);
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_NAME")) {
            announceName = intent.getStringExtra("KEY_ANNOUCE_NAME");
        }

        if (intent != null && intent.hasExtra("KEY_ANNOUCE_HEAD_IMG")) {
            headImageUrl = intent.getStringExtra("KEY_ANNOUCE_HEAD_IMG");
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        stickSwitch = (CheckBox) findViewById(R.id.stick_on_off);

        ImageView imgTag = (ImageView) findViewById(R.id.img_tag);

        TextView textTag = (TextView) findViewById(R.id.text_tag);

        if (!TextUtils.isEmpty(announceName)) {
            textTag.setText(announceName);
        }

        // Types 101 and 102 get fixed drawables; any other type loads headImageUrl through Glide,
        // and an empty URL leaves the layout's default image.
        if (announceType == 101) {
            imgTag.setImageResource(R.drawable.ic_leke_setting);
        } else if (announceType == 102) {
            imgTag.setImageResource(R.drawable.ic_school_setting);
        } else {
            if (!TextUtils.isEmpty(headImageUrl)) {
                Glide.with(this).load(headImageUrl).into(imgTag);
            }
        }

        stickSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every click, so the write is made after UserSettings has been switched
                // to the current login peer id.
                UserSettings.getInstance().switchUser(IMLoginManager.getInstance().getPeerId());
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state.
                UserSettings.getInstance().setSessionTop(sessionKey, stickSwitch.isChecked());

                // Only type 102 also records this flag, and it is set to true on any click,
                // whether the box ends up checked or unchecked.
                if (announceType == 102) {
                    UserSettings.getInstance().setFlag("key_school_announce_stick_switch_handled", true);
                }
            }
        });

        // setChecked does not fire the OnClickListener, so loading the stored state here writes
        // nothing back.
        stickChecked = UserSettings.getInstance().isSessionTop(sessionKey);

        stickSwitch.setChecked(stickChecked);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu selection reaches the superclass handler.
        return true;
    }


    /**
     * Does nothing for a null toolbar; otherwise it colors the toolbar and gives it a back icon
     * that changes while pressed.
     */
    public void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.color_e4eaed));
            setSupportActionBar(toolbar);
            StateListDrawable stateDrawable = new StateListDrawable();
            Bitmap bitmap = BitmapTint.tintResource(this, R.drawable.ic_back_bold, ContextCompat.getColor(this, R.color.color_040505));
            BitmapDrawable normalIcon = new BitmapDrawable(getResources(), bitmap);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.ic_back_press));
            // The negated attribute matches the not-pressed state; a StateListDrawable uses the
            // first matching entry, so the pressed entry is added first.
            stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalIcon);
            toolbar.setNavigationIcon(stateDrawable);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

}
