/*
 * Shows a grid of photos from one album bucket, given by "EXTRA_BUCKET_ID" and titled from "name".
 * ImageScanner loads the photos asynchronously, after which a PhotoSelectAdapter is built whose
 * selection changes update the send button count. Tapping a photo, or Preview with a selection,
 * opens MessagePreviewActivity with request code 3. Its result either ends this screen with the
 * preview's data or replaces the current selection. Send returns the selected photos as "DATA"
 * with RESULT_OK.
 */
package com.fenvilin.letalk.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.album.PhotoSelectAdapter;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.ui.helper.ImageScanner;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片列表
 */
public class MessageImageGridActivity extends BaseActivity {

    /**
     * Stays null until ImageScanner reports the photos.
     */
    private List<Photo> photos = null;
    /**
     * sendButton, staticContext and adapter are static so updateSendButton and getAdapter work
     * without an instance. They refer to whichever instance was created last, and are cleared when
     * that instance is destroyed.
     */
    private static TextView sendButton = null;
    private GridView gridView = null;
    private TextView previewButton = null;
    private String title = null;
    private String bucketId = null;
    private static Context staticContext = null;
    private static PhotoSelectAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that onDestroy can tell whether this instance is still the one the static
        // fields point to.
        staticContext = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("name")) {
            title = bundle.getString("name");
        }

        if (bundle != null && bundle.containsKey("EXTRA_BUCKET_ID")) {
            this.bucketId = bundle.getString("EXTRA_BUCKET_ID");
        }

        initTitle();
        initViews();
        loadPhotos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_image_grid;
    }

    private void initTitle(){
        setupToolbar();
        // The "name" extra is required, as title is used without a null check. A 15-character
        // title becomes its first 11 characters plus "...", while titles of 12 or fewer are kept
        // whole.
        if (title.length() > 12) {
            title = title.substring(0, 11) + "...";
        }
        setToolbarTitle(title, false);
    }

    private void loadPhotos() {
        Bundle bundle = new Bundle();
        // Only onPhotosLoaded is used; the other two callbacks are left empty.
        bundle.putBoolean("SHOW_GIF", false);
        bundle.putInt("QUERY_PHOTO_TYPE", 2);
        bundle.putString("EXTRA_BUCKET_ID", bucketId);
        ImageScanner.loadImages(this, bundle, new ImageScanner.ScanCallback() {
            @Override
            public void onHasImages(boolean hasImages) {}

            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> directories) {}

            @Override
            public void onPhotosLoaded(List<Photo> photoList) {
                photos = photoList;
                setupAdapter();
            }
        });
    }

    private void setupAdapter() {
        // Replaces the static adapter, so getAdapter returns the one built for this screen's
        // latest load.
        adapter = new PhotoSelectAdapter(this, photos);
        adapter.setOnPhotoSelectListener(new PhotoSelectAdapter.OnPhotoSelectListener() {
            @Override
            public void onSelectionChanged(int number) {
                MessageImageGridActivity.updateSendButton(number);
            }

            @Override
            public void onPhotoClick(int position) {
                //强制进入预览
                Intent intent = new Intent(MessageImageGridActivity.this, MessagePreviewActivity.class);
                // "from" 0 opens preview at the tapped photo. The Preview button uses "from" 1 and
                // position 0 instead.
                intent.putExtra("from", 0);
                intent.putExtra("position", position);
                startActivityForResult(intent, 3);
            }
        });
        gridView.setAdapter(adapter);
    }

    private void initViews() {
        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        sendButton = (TextView)findViewById(R.id.finish);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (adapter != null && adapter.getSelectedPhotos().size() > 0) {
                    // Resets the label to plain send before the screen closes.
                    updateSendButton(0);

                    Intent intent = new Intent();
                    // The selection is copied into a new ArrayList for the result extra.
                    intent.putExtra("DATA", new ArrayList<>(adapter.getSelectedPhotos()));
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    ToastUtils.makeText(MessageImageGridActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });
        previewButton = (TextView)findViewById(R.id.preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getSelectedPhotos().size() > 0) {
                    Intent intent = new Intent(MessageImageGridActivity.this, MessagePreviewActivity.class);
                    intent.putExtra("from", 1); // 此处是从“预览”按钮进入预览所以，该项为预览
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 3);
                }else {
                    ToastUtils.makeText(MessageImageGridActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // Going up clears the selection and finishes without setting a result.
            if (adapter != null) {
                adapter.setSelectedPhotos(null);
            }
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From preview, "finish" true passes its data straight up and closes this screen.
        // Otherwise the "result" list becomes the selection; for example, three photos make the
        // label the send text plus "(3)".
        if (resultCode == RESULT_OK && requestCode == 3) {
            boolean isFinish = data.getBooleanExtra("finish", false);
            if (isFinish){
                setResult(RESULT_OK, data);
                finish();
            }else {
                List<Photo> result = data.getParcelableArrayListExtra("result");
                adapter.setSelectedPhotos(result);
                updateSendButton(result.size());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.setSelectedPhotos(null);
        }
        // Static fields are cleared only if they still belong to this instance, so a newer
        // instance's references are left in place.
        if (staticContext == this) {
            sendButton = null;
            staticContext = null;
            adapter = null;
        }
    }

    // 点击图片的check后及关闭预览照片界面更新发送按钮
    public static void updateSendButton(int number) {
        // Does nothing when no instance is alive.
        if (sendButton == null || staticContext == null) {
            return;
        }
        // 0 shows the bare send label; for example, 2 shows the label followed by "(2)".
        if (number == 0) {
            sendButton.setText(staticContext.getResources().getString(R.string.common_send));
        } else {
            sendButton.setText(staticContext.getResources().getString(R.string.common_send) + "(" + number + ")");
        }
    }

    public static PhotoSelectAdapter getAdapter() {
        return adapter;
    }
}
