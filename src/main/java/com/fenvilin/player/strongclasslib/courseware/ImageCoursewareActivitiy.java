/*
 * Shows a single image courseware with a menu bar that short taps can show or hide. Both
 * orientations use the same layout, but only the portrait one wires the full-screen button.
 * initContent binds the views after the base class has set the layout, and loadCourseware sets the
 * title and loads the image through Glide. setLoadFailed swaps the image for the failure panel.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.custom.TouchImageView;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

public class ImageCoursewareActivitiy extends BaseImageCoursewareActivity {

    private TouchImageView imageView;
    private RelativeLayout menuBar;

    private TextView exitButton;
    private TextView titleView;
    private TextView listNoView;

    private RelativeLayout loadFailLayout;
    private TextView fullScreenButton;
    private RelativeLayout titleLayout;

    @Override
    protected void initContent() {
        // Views are bound once, after onCreate's layout hook has run.
        imageView = (TouchImageView) findViewById(R.id.courseware_touch_image);
        menuBar = (RelativeLayout) findViewById(R.id.courseware_menu_bar);
        exitButton = (TextView) findViewById(R.id.btn_exit_courseware);
        titleView = (TextView) findViewById(R.id.txt_courseware_title);
        listNoView = (TextView) findViewById(R.id.txt_courseware_list_no);
        loadFailLayout = (RelativeLayout) findViewById(R.id.courseware_load_fail);
        titleLayout = (RelativeLayout) findViewById(R.id.courseware_title_bg);

        exitButton.setOnClickListener(this);

        listNoView.setVisibility(View.GONE);
    }

    @Override
    protected void setControlsVisible(boolean state) {
        super.setControlsVisible(state);
        // GONE hides the bar, and isControlsVisible then reads false, so the next tap shows it
        // again.
        menuBar.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean shouldHandleTouch(MotionEvent event) {
        if (isControlsVisible() && titleLayout != null && titleLayout.getVisibility() == View.VISIBLE) {
            // Taps inside the title bar's height leave the controls as they are; taps below it
            // toggle them.
            return event.getY() >= titleLayout.getHeight();
        }
        return true;
    }

    @Override
    protected void setLoadFailed(boolean state) {
        super.setLoadFailed(state);
        if (state) {
            // The failure panel and the image are shown one at a time.
            loadFailLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            loadFailLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isControlsVisible() {
        return menuBar.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void setPortraitLayout() {

        setContentView(R.layout.cmake_image_courseware_view);
        fullScreenButton = ((TextView) findViewById(R.id.btn_full_courseware));
        fullScreenButton.setOnClickListener(this);
    }

    @Override
    protected void setLandscapeLayout() {
        setContentView(R.layout.cmake_image_courseware_view);

    }


    @Override
    protected void loadCourseware() {
        titleView.setText(coursewareName);
        // The same drawable is used as the placeholder and as the error image.
        GlideUtils.loadImageWithOptions(this, coursewareUrl, imageView, DiskCacheStrategy.DATA, R.drawable.defualt_tran_pic_1_1,
                R.drawable.defualt_tran_pic_1_1);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_exit_courseware) {
            // Exit only finishes; this screen holds no player to release.
            finish();
        } else if (id == R.id.btn_full_courseware) {
            rotateToLandscape();
        }
    }

}
