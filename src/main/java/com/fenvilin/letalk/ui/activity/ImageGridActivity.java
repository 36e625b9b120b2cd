/*
 * Shows one album's images in a grid where the user selects pictures and then sends, previews or
 * cancels. The album title and image list arrive as serializable extras named name and imagelist,
 * and AlbumAdapter2 holds the selection map. The adapter, the send button and a context are kept
 * in static fields so the static methods updateSendButton, syncSelection and measureSideWidth can
 * reach the current grid from outside; these methods need onCreate to have run first. Scrolling
 * pauses the adapter's image loading, and idling resumes it.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.activity.base.LeTalkBaseActivity;
import com.fenvilin.letalk.ui.adapter.album.AlbumAdapter2;
import com.fenvilin.letalk.ui.adapter.album.AlbumImage;
import com.fenvilin.libs.view.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册3-显示的activity，带gridview展示本地图片
 */
public class ImageGridActivity extends LeTalkBaseActivity implements View.OnTouchListener {
    private List<AlbumImage> imageList = null;
    /**
     * Static copies set during creation and read by the static helpers; a later instance replaces
     * them.
     */
    private static Context appContext = null;
    private GridView gridView = null;
    private TextView previewButton = null;
    private static AlbumAdapter2 adapter = null;
    private static TextView sendButton = null;
    private IMService imService;
    private String title = null;
    /**
     * The adapter receives this handler; a message with what 0 shows a long toast built from two
     * string resources, and any other code is ignored.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.makeText(ImageGridActivity.this, getString(R.string.the_most_chose) + ""
                            + getString(R.string.unit_picture), Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.tt_activity_image_grid, rootView);

        this.appContext = this;
        title = (String) getIntent().getSerializableExtra("name");
        imageList = (List<AlbumImage>) getIntent().getSerializableExtra("imagelist");
        initViews();
        initAdapter();
        // Closes at once when the IM service is not available, after the views have already been
        // set up.
        imService = IMProxy.getInstance().getIMService();
        if (imService == null) {
            finish();
        }

    }

    private void initAdapter() {
        // Every selection change reported by the adapter updates the count on the send button.
        adapter = new AlbumAdapter2(ImageGridActivity.this, imageList, toastHandler);
        adapter.setOnImageSelectedListener(new AlbumAdapter2.OnImageSelectedListener() {
            @Override
            public void onImageSelected(int count) {
                updateSendButton(count);
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(scrollListener);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only redraws the grid; selection changes reach the activity through the
                // adapter's listener.
                adapter.notifyDataSetChanged();
            }
        });
        // 设置gridview标题
        if (!TextUtils.isEmpty(title) && title.length() > 12) {
            // Titles longer than 12 characters keep their first 11 characters plus an ellipsis, so
            // a 15-character name becomes 11 characters followed by three dots.
            title = title.substring(0, 11) + "...";
        }
        setTitleText(title);
        setRightText(getResources().getString(R.string.common_cancel));
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the adapter's selection before closing.
                adapter.setSelectedMap(null);
                finish();
            }
        });

        sendButton = (TextView) findViewById(R.id.finish);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one image selected, the label is reset and RESULT_OK is returned
                // with no intent data; with none selected, a toast asks the user to choose images.
                if (adapter.getSelectedMap().size() > 0) {
                    List<AlbumImage> infos = new ArrayList<>();
                    for (Integer ii : adapter.getSelectedMap().keySet()) {
                        infos.add(adapter.getSelectedMap().get(ii));
                    }
                    updateSendButton(0);
                    ImageGridActivity.this.setResult(RESULT_OK, null);
                    finish();
                } else {
                    ToastUtils.makeText(ImageGridActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });

        previewButton = (TextView) findViewById(R.id.preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only when something is selected, using request code 3.
                if (adapter.getSelectedMap().size() > 0) {
                    Intent intent = new Intent(ImageGridActivity.this, PreviewActivity.class);
                    startActivityForResult(intent, 3);
                } else {
                    ToastUtils.makeText(ImageGridActivity.this, R.string.chat_need_choose_images, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears every selection when the screen goes away.
        syncSelection(null);
        super.onDestroy();
    }

    /**
     * Shows plain send for a count of zero and otherwise appends the count in brackets, so a count
     * of 3 gives the send label followed by (3).
     */
    public static void updateSendButton(int count) {
        if (count == 0) {
            sendButton.setText(appContext.getResources().getString(R.string.common_send));
        } else {
            sendButton.setText(appContext.getResources().getString(R.string.common_send) + "(" + count + ")");
        }
    }

    /**
     * 同步选中状态，传入 null 时取消全部选择
     */
    public static void syncSelection(Map<Integer, AlbumImage> newSelectedImages) {
        // Marks each currently selected id as selected if the new map still contains it and as
        // unselected otherwise, then installs the new map and uses its size as the count; null
        // unselects them all and sets the count to 0. Ids that appear only in the new map are not
        // passed to setItemSelected here.
        Iterator<Integer> selectedGroupIDs = adapter.getSelectedMap().keySet().iterator();
        if (newSelectedImages != null) {
            while (selectedGroupIDs.hasNext()) {
                int selectedId = selectedGroupIDs.next();
                if (newSelectedImages.containsKey(selectedId)) {
                    adapter.setItemSelected(selectedId, true);
                } else {
                    adapter.setItemSelected(selectedId, false);
                }
            }
            adapter.setSelectedMap(newSelectedImages);
            adapter.setSelectedCount(newSelectedImages.size());
        } else {
            // 取消选择
            while (selectedGroupIDs.hasNext()) {
                int selectedId = selectedGroupIDs.next();
                adapter.setItemSelected(selectedId, false);
            }
            adapter.setSelectedMap(null);
            adapter.setSelectedCount(0);
        }
        // Redraws the grid so the cells match the new selection state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the shared adapter as it stands, which is null before any instance has been created.
     */
    public static AlbumAdapter2 measureSideWidth() {
        return adapter;
    }

    /**
     * 监听GridView滚动状态
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fling and touch scrolling pause image loading, and loading resumes when scrolling
            // stops.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    adapter.pauseLoading();
                    break;
                // 停止滚动
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.resumeLoading();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    adapter.pauseLoading();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch down resumes loading; returning false leaves the event to other handlers.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adapter.resumeLoading();
                break;
        }
        return false;
    }
}
