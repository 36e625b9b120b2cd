/*
 * Shows the photos of one album bucket in a grid so images can be picked for sending in chat.
 * onCreate reads "name" and "EXTRA_BUCKET_ID", sets the title, binds the views, then PhotoLoader
 * delivers photos and setupAdapter builds the PhotoGridAdapter. The send button, adapter and
 * owning context sit in static fields, so the static updateSendCount and getPhotoAdapter reach the
 * live instance; onDestroy clears them only when this instance owns them. Send posts a
 * SendImagesEvent and returns the selection as the result. Preview opens MessagePreviewActivity
 * with request code 3.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.event.SendImagesEvent;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.album.PhotoGridAdapter;
import com.fenvilin.letalk.ui.helper.PhotoLoader;
import com.fenvilin.letalk.ui.entity.Photo;
import com.fenvilin.letalk.ui.entity.PhotoDirectory;
import com.fenvilin.libs.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageImageGridActivity extends BaseActivity {


    private List<Photo> photos = null;
    private TextView previewButton;


    private String title = null;
    private String bucketId = null;

    /**
     * Static and shared by every instance; activityContext records which instance currently owns
     * these fields.
     */
    private static TextView finishButton = null;
    private static Context activityContext = null;

    private static PhotoGridAdapter photoAdapter = null;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Claims ownership of the static fields before anything can call updateSendCount.
        activityContext = this;
        Bundle extraBundle = getIntent().getExtras();

        if (extraBundle != null && extraBundle.containsKey("name")) {
            title = extraBundle.getString("name");
        }
        if (extraBundle != null && extraBundle.containsKey("EXTRA_BUCKET_ID")) {
            bucketId = extraBundle.getString("EXTRA_BUCKET_ID");
        }
        // initViews has to run before loadPhotos, because setupAdapter writes into gridView.
        setupTitle();
        initViews();
        loadPhotos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_image_grid;
    }

    private void setupTitle() {
        setupToolbar();
        // Titles longer than 12 characters keep their first 11 and gain "...". A 20-character name
        // becomes 14 characters, and a 12-character name is kept whole.
        if (title.length() > 12) {
            title = title.substring(0, 11) + "...";
        }
        setToolbarTitle(title, false);
    }

    private void loadPhotos() {
        Bundle bundle = new Bundle();
        // Asks for this bucket's photos without GIFs, using query type 2. Only onPhotosLoaded is
        // acted on.
        bundle.putBoolean("SHOW_GIF", false);
        bundle.putInt("QUERY_PHOTO_TYPE", 2);
        bundle.putString("EXTRA_BUCKET_ID", bucketId);
        PhotoLoader.load(MessageImageGridActivity.this, bundle, new PhotoLoader.Callback() {
            @Override
            public void onLoadStateChanged(boolean needMore) {
            }

            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> directories) {
            }

            @Override
            public void onPhotosLoaded(List<Photo> photoList) {
                photos = photoList;
                setupAdapter();
            }
        });
    }

    private void setupAdapter() {
        // Each load builds a new adapter and replaces the static reference.
        photoAdapter = new PhotoGridAdapter(this, photos);
        photoAdapter.setOnPhotoActionListener(new PhotoGridAdapter.OnPhotoActionListener() {
            @Override
            public void onSelectCountChanged(int count) {
                updateSendCount(count);
            }

            @Override
            public void onPhotoClick(int position) {
                Intent intent = new Intent(MessageImageGridActivity.this, MessagePreviewActivity.class);
                // A grid tap sends from 0 with the tapped position, while the preview button sends
                // from 1 with position 0.
                intent.putExtra("from", 0);
                intent.putExtra("position", position);
                startActivityForResult(intent, 3);
            }
        });
        gridView.setAdapter(photoAdapter);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(0));
        finishButton = (TextView) findViewById(R.id.finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one photo must be selected; otherwise a toast asks the user to choose
                // images.
                if (photoAdapter != null && photoAdapter.getSelectedPhotos().size() > 0) {
                    updateSendCount(0);
                    Intent data = new Intent();
                    // The selection is copied into an ArrayList for the "DATA" result and is also
                    // posted on the EventBus.
                    data.putExtra("DATA", new ArrayList<Photo>(photoAdapter.getSelectedPhotos()));
                    EventBus.getDefault().post(new SendImagesEvent(null, photoAdapter.getSelectedPhotos()));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.makeTextRes(MessageImageGridActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });

        previewButton = (TextView) findViewById(R.id.preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoAdapter != null && photoAdapter.getSelectedPhotos().size() > 0) {
                    Intent intent = new Intent(MessageImageGridActivity.this, MessagePreviewActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 3);
                } else {
                    ToastUtils.makeTextRes(MessageImageGridActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (photoAdapter != null) {
                // Clears the selection on home so that no choice is kept.
                photoAdapter.setSelectedPhotos((List<Photo>) null);
            }
            MessageImageGridActivity.this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is used by both preview launches.
        if (resultCode == RESULT_OK && requestCode == 3) {
            // When the preview sets "finish", its data is passed straight up to the caller.
            // Otherwise its "result" list becomes the grid selection and the button count is
            // refreshed.
            if (data.getBooleanExtra("finish", false)) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                List<Photo> photos = data.getParcelableArrayListExtra("result");
                photoAdapter.setSelectedPhotos(photos);
                photoAdapter.notifyDataSetChanged();
                updateSendCount(photos.size());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only if no newer instance has taken them over, so a later grid keeps
        // its button and adapter.
        if (activityContext == this) {
            finishButton = null;
            activityContext = null;
            photoAdapter = null;
        }
    }

    /**
     * Does nothing when no instance is registered. A count of 0 shows the plain send label; a
     * count of 3 shows the label followed by "(3)".
     */
    public static void updateSendCount(int count) {
        if (finishButton == null || activityContext == null) {
            return;
        }
        if (count == 0) {
            finishButton.setText(activityContext.getResources().getString(R.string.common_send));
        } else {
            finishButton.setText(activityContext.getResources().getString(R.string.common_send) + "(" + count + ")");
        }
    }

    public static PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }
}
