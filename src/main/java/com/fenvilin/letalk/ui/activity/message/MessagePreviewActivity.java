/*
 * Full-screen pager that previews photos and lets the user toggle which ones are selected, up to
 * nine, before handing the selection back to the caller. onCreate takes the photo list and
 * selection from the grid screen's shared adapter according to the "from" extra, then builds the
 * views and the pager. Page changes move currentPosition and refresh the check box, and the select
 * button acts on that same position. Back (button or key) returns the selection under "result",
 * while send returns a copy under "DATA" with "finish" set, and only when something is selected.
 */
package com.fenvilin.letalk.ui.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.MessagePreviewAdapter;
import com.fenvilin.letalk.ui.adapter.album.PhotoSelectAdapter;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.utils.FrescoUtils;
import com.fenvilin.libs.view.LeTalkViewPager;
import com.fenvilin.libs.view.SmoothCheckBox;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessagePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private LeTalkViewPager viewPager;

    private MessagePreviewAdapter previewAdapter;

    /**
     * Fetched from the grid screen's static accessor when the activity is constructed, so that
     * accessor must return a live adapter before this screen starts.
     */
    private final PhotoSelectAdapter albumHolder = MessageImageGridActivity.getAdapter();

    private List<Photo> allPhotos = new ArrayList<>();

    private List<Photo> selectedPhotos = new ArrayList<>();

    private TextView sendButton;

    private ImageView backButton;

    private SmoothCheckBox selectButton;

    /**
     * Index into allPhotos of the page on screen; the select button and updateCheckState both read
     * it.
     */
    private int currentPosition;

    private boolean barsHidden = false;

    private RelativeLayout bottomLayout;

    private RelativeLayout topLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_messagepreview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so both window calls
        // precede super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // A missing "from" counts as 1. With 0 the pager shows every album photo and edits the
        // adapter's selection list directly. With 1 the pager shows only the selected photos and
        // edits a separate copy, so unchecking one keeps its page: with 3 selected and one
        // unchecked, there are still 3 pages but the label reads "(2)".
        int pre = getIntent().getIntExtra("from", 1);
        if (pre == 0) {
            allPhotos = albumHolder.getPhotos();
            selectedPhotos = albumHolder.getSelectedPhotos();
        } else if (pre == 1) {
            allPhotos = albumHolder.getSelectedPhotos();
            selectedPhotos.addAll(allPhotos);
        }
        currentPosition = getIntent().getIntExtra("position", 0);

        initViews();
        initViewPager();
    }


    private void initViews() {
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton = (ImageView) findViewById(R.id.back_btn);
        selectButton = (SmoothCheckBox) findViewById(R.id.select_btn);
        viewPager = (LeTalkViewPager) findViewById(R.id.viewPager);
        bottomLayout = (RelativeLayout) findViewById(R.id.pre_bottom_layout);
        topLayout = (RelativeLayout) findViewById(R.id.pre_top_layout);
        updateSendButton(selectedPhotos.size());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Photo image = allPhotos.get(currentPosition);
                if (selectedPhotos.contains(image)) {
                    selectedPhotos.remove(image);
                    selectButton.setChecked(false);
                } else {
                    // At the nine-photo cap a new pick is refused with a toast, and the return
                    // skips the label update since nothing changed.
                    if (selectedPhotos.size() >= 9) {
                        ToastUtils.makeText(MessagePreviewActivity.this, getString(R.string.image_select_up_to_nine), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selectedPhotos.add(image);
                        selectButton.setChecked(true);
                    }
                }
                updateSendButton(selectedPhotos.size());
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending an empty selection is blocked with a toast instead of finishing.
                if (selectedPhotos.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    // Wrapped in a new ArrayList so the result carries its own list rather than
                    // the one this screen keeps editing.
                    intent.putExtra("DATA", new ArrayList<Photo>(selectedPhotos));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.makeText(MessagePreviewActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Flips both bars between GONE and VISIBLE together, with barsHidden tracking which state is
     * showing.
     */
    public void toggleBars() {
        if (!barsHidden) {
            barsHidden = true;
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            barsHidden = false;
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the count to the send label, e.g. 3 gives the send string followed by "(3)"; a count
     * of 0 shows the plain label.
     */
    public void updateSendButton(int i) {
        if (i == 0) {
            sendButton.setText(getResources().getString(R.string.common_send));
        } else {
            sendButton.setText(getResources().getString(R.string.common_send) + "(" + i + ")");
        }
    }

    private void initViewPager() {
        previewAdapter = new MessagePreviewAdapter(this, allPhotos);
        viewPager.setAdapter(previewAdapter);
        viewPager.addOnPageChangeListener(this);
        // updateCheckState is called directly afterwards so the check box matches the opening page
        // even if no page-selected event fires.
        viewPager.setCurrentItem(currentPosition);
        updateCheckState();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateCheckState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateCheckState() {
        Photo image = allPhotos.get(currentPosition);
        // Pages whose path is not a valid image file hide the check box, so they cannot be toggled
        // from this screen.
        if (FrescoUtils.isValidImageFile(image.getPath())) {
            selectButton.setVisibility(View.VISIBLE);
            if (selectedPhotos.contains(image)) {
                selectButton.setChecked(true);
            } else {
                selectButton.setChecked(false);
            }
        } else {
            selectButton.setVisibility(View.GONE);
        }

    }


    protected void finishWithSelection() {
        Intent result = new Intent();
        // Unlike send, this uses the key "result" and sets no "finish" flag, so the caller can
        // tell a plain back from a send.
        result.putParcelableArrayListExtra("result", (ArrayList<? extends Parcelable>) selectedPhotos);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        // Only the first back event of a press is handled, so a held key does not finish twice;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithSelection();
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

}
