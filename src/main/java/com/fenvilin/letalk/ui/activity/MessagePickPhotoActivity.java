/*
 * Lists photo albums so the user can pick one when sending images in chat. The intent extras
 * double as PhotoLoader arguments, and the loaded directories fill a list the adapter shows. A tap
 * opens MessageImageGridActivity with the bucket id, name and chat session key. Any RESULT_OK from
 * it is forwarded to this screen's caller, and this screen closes.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.a.a.b_2;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.adapter.album.PhotoDirectoryAdapter;
import com.fenvilin.letalk.ui.helper.PhotoLoader;
import com.fenvilin.letalk.ui.entity.Photo;
import com.fenvilin.letalk.ui.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天内发送图片,消息选择图片Activity
 */
public class MessagePickPhotoActivity extends BaseActivity {


    /**
     * One list object is shared with the adapter; the loader refills it in place, so the adapter
     * never needs a new list.
     */
    List<PhotoDirectory> directories = null;
    ListView listView = null;
    PhotoDirectoryAdapter directoryAdapter = null;

    private String chatSessionKey;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted. Results that are not OK keep the album list open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        // loadDirectories creates the directories list that initListView hands to the adapter; the
        // loader callback then notifies that adapter.
        loadDirectories();
        initListView();
    }

    private void initToolbar() {
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.my_album), false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.tt_activity_pick_photo;
    }

    /**
     * 加载文件夹
     */
    private void loadDirectories() {
        // The intent extras serve as the loader's arguments; without them the screen finishes.
        Bundle savedInstanceState = getIntent().getExtras();
        if (savedInstanceState == null) {
            finish();
            return;
        }

        // Kept only so that it can be forwarded to the photo grid.
        chatSessionKey = savedInstanceState.getString("chat_session_key");
        directories = new ArrayList<>();

        PhotoLoader.load(MessagePickPhotoActivity.this, savedInstanceState, new PhotoLoader.Callback() {
            @Override
            public void onLoadStateChanged(boolean needMore) {

            }

            @Override
            public void onDirectoriesLoaded(List<PhotoDirectory> photoDirectories) {
                directories.clear();
                directories.addAll(photoDirectories);
                directoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotosLoaded(List<Photo> photoList) {

            }
        });
    }


    private void initListView() {
        listView = (ListView) findViewById(R.id.list);
        directoryAdapter = new PhotoDirectoryAdapter(this, directories);
        listView.setAdapter(directoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessagePickPhotoActivity.this, MessageImageGridActivity.class);

                Bundle bundle = new Bundle();
                // position indexes the directories list, which is the list the adapter displays.
                bundle.putString("EXTRA_BUCKET_ID", directories.get(position).getBucketId());
                bundle.putString("name", directories.get(position).getName());
                bundle.putString("chat_session_key", chatSessionKey);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home reports RESULT_OK with no data and plays the album exit animation.
            setResult(RESULT_OK, null);
            finish();
            overridePendingTransition(R.anim.tt_stay, R.anim.tt_album_exit);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b_2.c().a();
    }
}
