/*
 * Lists the device's photo albums and opens a grid of the tapped album's images, passing along the
 * chat session key from the launching Intent. measureSideWidth loads the album list and has to run
 * before alignSideWidths, which builds the adapter from that list. The cancel text and any
 * RESULT_OK from the grid both close this screen.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.base.LeTalkBaseActivity;
import com.fenvilin.letalk.ui.adapter.album.AlbumAdapter;
import com.fenvilin.letalk.ui.adapter.album.AlbumItem;
import com.fenvilin.letalk.ui.adapter.album.AlbumManager;

import java.io.Serializable;
import java.util.List;

public class PickPhotoActivity extends LeTalkBaseActivity {

    List<AlbumItem> albumList = null;
    ListView listView = null;
    AlbumAdapter albumAdapter = null;
    AlbumManager albumManager = null;

    private String chatSessionKey;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the album grid (request 1) closes this list as well; any other result
        // leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.tt_activity_pick_photo, rootView);
        measureSideWidth();
        alignSideWidths();
    }

    private void measureSideWidth() {
        // The launching Intent must carry extras, since getExtras is used without a null check.
        chatSessionKey = getIntent().getExtras().getString("chat_session_key");
        albumManager = AlbumManager.getInstance(getApplicationContext());
        albumList = albumManager.getAlbums(true);

    }


    private void alignSideWidths() {

        setTitleText(getResources().getString(R.string.my_album));
        setRightText(getResources().getString(R.string.common_cancel));
        rightContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel also returns RESULT_OK, with no data, and plays the album exit animation.
                setResult(RESULT_OK, null);
                finish();
                overridePendingTransition(R.anim.tt_stay, R.anim.tt_album_exit);
            }
        });

        listView = (ListView) findViewById(R.id.list);
        albumAdapter = new AlbumAdapter(this, albumList);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PickPhotoActivity.this, ImageGridActivity.class);
                // The album's image list is sent as a Serializable extra, so its runtime type has
                // to be serializable.
                intent.putExtra("imagelist", (Serializable) albumList.get(position).imageList);
                intent.putExtra("name", albumList.get(position).bucketName);
                intent.putExtra("chat_session_key", chatSessionKey);


                startActivityForResult(intent, 1);
            }
        });
    }
}
