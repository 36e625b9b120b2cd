/*
 * Lists the device's photo albums. It hands its own intent extras to ImageScanner and fills one
 * shared directory list, which backs the PhotoDirectoryAdapter, once the scan reports. Tapping an
 * album opens MessageImageGridActivity for that bucket with request code 1, and any RESULT_OK from
 * it is forwarded up before this screen closes. Going up returns RESULT_OK with no data and plays
 * an exit animation, and onDestroy clears Fresco's memory caches.
 */
package com.fenvilin.letalk.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.album.PhotoDirectoryAdapter;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;
import com.fenvilin.letalk.ui.helper.ImageScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择
 */
public class MessagePickPhotoActivity extends BaseActivity {

    private String chatSessionKey;
    List<PhotoDirectory> directories = null;
    ListView listView = null;
    PhotoDirectoryAdapter adapter = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards any RESULT_OK whatever the request code; other results leave this screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        // loadAlbums creates the directories list before initViews hands that same list to the
        // adapter. The scan callback then uses the adapter, so it must arrive after initViews has
        // run.
        loadAlbums();
        initViews();
    }

    private void initTitleBar(){
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.my_album), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_pick_photo;
    }

    private void loadAlbums() {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            finish();
        } else {
            chatSessionKey = bundle.getString("chat_session_key");
            directories = new ArrayList<PhotoDirectory>();
            ImageScanner.loadImages(this, bundle, new ImageScanner.ScanCallback() {
                @Override
                public void onHasImages(boolean hasImages) {}

                @Override
                public void onDirectoriesLoaded(List<PhotoDirectory> directories) {
                    // Clearing and refilling keeps the list instance the adapter holds. Assigning
                    // a new list to the field would leave the adapter showing the old one.
                    MessagePickPhotoActivity.this.directories.clear();
                    MessagePickPhotoActivity.this.directories.addAll(directories);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPhotosLoaded(List<Photo> photos) {}
            });
        }
    }

    private void initViews() {
        listView = (ListView)findViewById(R.id.list);
        adapter = new PhotoDirectoryAdapter(this, directories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessagePickPhotoActivity.this, MessageImageGridActivity.class);
                Bundle bundle = new Bundle();
                // position indexes the same list the adapter displays, so it selects the tapped
                // album.
                bundle.putString("EXTRA_BUCKET_ID", directories.get(position).getBucketId());
                bundle.putString("name", directories.get(position).getDisplayName());
                bundle.putString("chat_session_key", chatSessionKey);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // The caller gets RESULT_OK with a null intent, which it must handle.
            setResult(RESULT_OK, null);
            finish();
            // Called after finish so that the album exit animation plays as this screen closes.
            overridePendingTransition(R.anim.tt_stay, R.anim.tt_album_exit);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the images Fresco keeps in memory when the album screen goes away.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

}
