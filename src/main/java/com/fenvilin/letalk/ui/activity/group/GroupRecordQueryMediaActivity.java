/*
 * Shows the images and videos found for a query in a four-column grid, and lets the user either
 * open one item or choose up to nine to save or forward. Two flags drive the behaviour. With
 * selectMode true a tap opens a preview, and with it false a tap toggles selection; normalMode
 * decides whether home closes the screen. Every view-model result arrives through observers
 * registered with observeForever in initViews and removed in onDestroy. Media lists fill the grid,
 * a save response triggers media scans, filtered records open TranspondActivity, and a single
 * record opens the video player or the image preview.
 */
package com.fenvilin.letalk.ui.activity.group;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.binding.RecordQueryMediaBinding;
import com.fenvilin.letalk.datebase.entity.ChatMessage;
import com.fenvilin.letalk.http.response.FileListResponse;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.entity.VideoMessage;
import com.fenvilin.letalk.ui.activity.MediaPlayerActivity;
import com.fenvilin.letalk.ui.activity.PreviewMessageImagesActivity;
import com.fenvilin.letalk.ui.activity.TranspondActivity;
import com.fenvilin.letalk.ui.activity.base.BaseDataBindingActivity;
import com.fenvilin.letalk.ui.adapter.MediaAdapter;
import com.fenvilin.letalk.ui.entity.media.PictureAndVideoEntity;
import com.fenvilin.letalk.ui.entity.media.MediaItem;
import com.fenvilin.letalk.ui.viewmodel.ChatRecordQueryViewModel;
import com.fenvilin.libs.view.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupRecordQueryMediaActivity extends BaseDataBindingActivity<RecordQueryMediaBinding> {

    /**
     * True lets home finish the activity; it is cleared while choosing items and set again on
     * cancel.
     */
    private boolean normalMode = true;
    /**
     * True means taps open a preview and the check menu offers to start choosing; false means taps
     * toggle selection.
     */
    private boolean selectMode;

    private MediaAdapter mediaAdapter;

    /**
     * Current grid items. Each media load replaces this list, and selection counting, save and
     * forward all scan it.
     */
    private List<MediaItem> mediaList = new ArrayList<>();
    private ArrayList<ChatMessage> forwardMessages = new ArrayList<>();
    private String queryData;
    private MenuItem checkMenuItem;

    private ChatRecordQueryViewModel viewModel;

    private Observer<FileListResponse> saveResultObserver = new Observer<FileListResponse>() {
        @Override
        public void onChanged(@Nullable FileListResponse file) {
            onSaveResult(file);
        }

        // Runs only while the activity is alive. It dismisses the loading dialog from saveMedia,
        // then on failure shows the response message, or a default failure text when that message
        // is empty.
        public void onSaveResult(@Nullable FileListResponse file) {
            if (isActivityAlive()) {
                dismissLoadingDialog();
                if (!file.isSuccess) {
                    String msg = TextUtils.isEmpty(file.message) ? getString(R.string.common_save_fail)
                            : file.message;
                    ToastUtils.makeText(GroupRecordQueryMediaActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else if (file.files != null && !file.files.isEmpty()) {
                    try {
                        for (File temp : file.files) {
                            Uri uri = Uri.fromFile(temp);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                        ToastUtils.makeText(GroupRecordQueryMediaActivity.this, getString(R.string.common_save_success), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        ToastUtils.makeText(GroupRecordQueryMediaActivity.this, getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private Observer<List<ChatMessage>> forwardObserver = new Observer<List<ChatMessage>>() {
        @Override
        public void onChanged(@Nullable List<ChatMessage> messages) {
            onForwardReady(messages);
        }

        public void onForwardReady(@Nullable List<ChatMessage> messages) {
            if (messages != null && !messages.isEmpty()) {
                // The result is held as an ArrayList so it can go into the intent as a
                // Serializable extra; a null or empty list starts nothing.
                forwardMessages = (ArrayList<ChatMessage>) messages;
                for (ChatMessage msg : forwardMessages) {
                    if (msg instanceof ImageMessage) {
                        // Image messages are also added with ImageMessage.addToImageMessageList
                        // before the forward screen opens.
                        ImageMessage.addToImageMessageList((ImageMessage) msg);
                    }
                }
                Intent intent = new Intent(GroupRecordQueryMediaActivity.this, TranspondActivity.class);
                intent.putExtra("LEFT_TITLE", getString(R.string.chat_info_transport));
                intent.putExtra("CLS_AND_GRADE_TYPE", 4);
                intent.putExtra("KEY_TRANSPOND_CONTENT", forwardMessages);
                startActivity(intent);
            }
        }
    };

    private Observer<List<MediaItem>> mediaObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            onMediaLoaded((List<MediaItem>) o);
        }

        public void onMediaLoaded(@Nullable List<MediaItem> mediaItems) {
            if (mediaItems != null && !mediaItems.isEmpty()) {
                // A non-empty load sets selectMode back to true, so taps open previews again. It
                // also reveals the check item if the menu already exists; onCreateOptionsMenu
                // covers a menu built later.
                selectMode = true;
                binding.emptyView.hideEmpty();
                binding.llContent.setVisibility(View.VISIBLE);
                mediaList = mediaItems;
                mediaAdapter.setItems(mediaList, selectMode);
                // Scrolls to position size, one past the last index, moving the grid to its last
                // rows.
                binding.rvView.smoothScrollToPosition(mediaItems.size());

                if (checkMenuItem != null) {
                    checkMenuItem.setVisible(true);
                }
            } else {
                binding.llContent.setVisibility(View.GONE);
                binding.emptyView.showEmpty(R.drawable.ic_empty_content, R.string.empty_no_data);

                if (checkMenuItem != null) {
                    checkMenuItem.setVisible(false);
                }
            }
        }
    };

    private Observer<ChatMessage> previewObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            onMessageClick((ChatMessage) o);
        }

        public void onMessageClick(@Nullable ChatMessage message) {
            if (message != null) {
                // Display type 1011 is cast to VideoMessage for the player. Any other type is cast
                // to ImageMessage, added to the shared image list and shown in the preview screen
                // with a custom enter animation.
                if (message.getDisplayType() == 1011) {
                    VideoMessage videoMessage = (VideoMessage) message;
                    Intent intent = new Intent(GroupRecordQueryMediaActivity.this, MediaPlayerActivity.class);
                    intent.putExtra("VIDEO_MESSAGE_DATA", videoMessage);
                    startActivity(intent);
                } else {
                    ImageMessage imageMessage = (ImageMessage) message;
                    ImageMessage.addToImageMessageList(imageMessage);
                    Intent intent = new Intent(GroupRecordQueryMediaActivity.this, PreviewMessageImagesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CUR_MESSAGE", imageMessage);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.tt_image_enter, R.anim.tt_stay);
                }
            }
        }
    };

    @Override
    protected void onDataLoaded(Bundle savedInstanceState) {
        Intent intent = getLaunchIntent();
        if (intent != null && intent.hasExtra("DATA")) {
            queryData = intent.getStringExtra("DATA");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("DATA")) {
            queryData = savedInstanceState.getString("DATA");
        }

        // Uses the viewModel set in initViews and the query resolved above; a saved DATA value
        // overrides the launch extra because it is read second.
        viewModel.loadMedia(queryData);
    }

    @Override
    protected void onDataError(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_record_query_media;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar();
        setToolbarTitle(getString(R.string.image_video), false);

        viewModel = ViewModelProviders.of(this).get(ChatRecordQueryViewModel.class);
        // observeForever ignores the activity lifecycle, so these four observers receive values
        // even while the screen is stopped; onDestroy removes them.
        viewModel.getMediaRecords().observeForever(mediaObserver);
        viewModel.getResponseData().observeForever(saveResultObserver);
        viewModel.getFilteredRecords().observeForever(forwardObserver);
        viewModel.getRecordAt().observeForever(previewObserver);

        mediaAdapter = new MediaAdapter(this);
        // Four columns: view type 2 takes a single cell and every other type spans the full row.
        // For example, one full-width item followed by eight type-2 items occupies three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 4;
                switch (mediaAdapter.getItemViewType(position)) {
                    case 2:
                        spanSize = 1;
                        break;
                    default:
                        break;
                }
                return spanSize;
            }
        });
        binding.rvView.setLayoutManager(layoutManager);
        binding.rvView.setAdapter(mediaAdapter);

        mediaAdapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
            @Override
            public void onClick(MediaItem item) {
                // In this state a tap on any non-type-1 item asks for the record keyed by the
                // entity's height value; the result comes back through previewObserver.
                if (selectMode) {
                    if (item.getItemType() != 1) {
                        PictureAndVideoEntity entity = (PictureAndVideoEntity) item;
                        final int size = entity.height;
                        viewModel.loadRecordAt(queryData, size);
                    }
                } else {
                    // an already selected item may still be deselected at the limit
                    if (getSelectedCount() >= 9
                            && (item.getItemType() == 1 || !((PictureAndVideoEntity) item).selected)) {
                        // With nine already chosen, tapping a type-1 item also lands here and
                        // shows the toast.
                        ToastUtils.makeText(GroupRecordQueryMediaActivity.this, getString(R.string.image_select_up_to_nine), Toast.LENGTH_SHORT).show();
                    } else {
                        // Below the limit, type-1 items are ignored and other items flip their
                        // selected flag.
                        if (item.getItemType() != 1) {
                            PictureAndVideoEntity entity = (PictureAndVideoEntity) item;
                            entity.selected = !entity.selected;
                            // Finds the entity's index with equals so only that cell is redrawn.
                            // The save and forward labels are then recoloured: color_afafaf with
                            // zero selected, color_4ea375 otherwise. The loop stops at the first
                            // match.
                            for (int i = 0; i < mediaList.size(); i++) {
                                MediaItem temp = mediaList.get(i);
                                if (temp.equals(entity)) {
                                    mediaAdapter.notifyItemChanged(i);

                                    int count = getSelectedCount();
                                    if (count == 0) {
                                        binding.tvSave.setTextColor(getResources().getColor(R.color.color_afafaf));
                                        binding.tvForward.setTextColor(getResources().getColor(R.color.color_afafaf));
                                    } else {
                                        binding.tvSave.setTextColor(getResources().getColor(R.color.color_4ea375));
                                        binding.tvForward.setTextColor(getResources().getColor(R.color.color_4ea375));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });

        binding.tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the path of every selected entity in grid order; with nothing selected
                // no save starts and no dialog appears.
                List<String> saveFiles = new ArrayList<>();
                for (MediaItem item : mediaList) {
                    if (item.getItemType() != 1) {
                        PictureAndVideoEntity entity = (PictureAndVideoEntity) item;
                        if (entity.selected) {
                            saveFiles.add(entity.path);
                        }
                    }
                }
                if (saveFiles != null && !saveFiles.isEmpty()) {
                    saveMedia(saveFiles);
                }
            }
        });

        binding.tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Integer> forwardMessageIds = new ArrayList<>();
                for (MediaItem item : mediaList) {
                    if (item.getItemType() != 1) {
                        PictureAndVideoEntity entity = (PictureAndVideoEntity) item;
                        if (entity.selected) {
                            // The height value of each selected entity is what loadFiltered
                            // receives; the results reach forwardObserver, which opens
                            // TranspondActivity.
                            forwardMessageIds.add(entity.height);
                        }
                    }
                }
                if (!forwardMessageIds.isEmpty()) {
                    viewModel.loadFiltered(queryData, forwardMessageIds);
                }
            }
        });
    }

    private void saveMedia(List<String> paths) {
        // The dialog shown here stays up until saveResultObserver dismisses it when the response
        // arrives.
        showLoadingDialog();
        viewModel.loadResponse(paths);
    }

    /**
     * Counts selected flags over non-type-1 items with a full scan of mediaList, so it always
     * reflects the current list, even after a reload.
     */
    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).getItemType() != 1) {
                PictureAndVideoEntity entity = (PictureAndVideoEntity) mediaList.get(i);
                if (entity.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home closes the screen only in normal mode. While choosing, home fails both tests and
        // goes to the superclass handler instead.
        if (item.getItemId() == android.R.id.home && normalMode) {
            finish();
        } else if (item.getItemId() == R.id.menu_check) {
            // selectMode is read before being flipped at the end, so true here means entering
            // choose mode and false means leaving it.
            if (selectMode) {
                setBackButtonIcon();
                // 切换为选择模式
                normalMode = false;
                checkMenuItem.setTitle(getString(R.string.common_cancel));
                binding.llAction.setVisibility(View.VISIBLE);
                if (getSelectedCount() == 0) {
                    binding.tvSave.setTextColor(getResources().getColor(R.color.color_afafaf));
                    binding.tvForward.setTextColor(getResources().getColor(R.color.color_afafaf));
                } else {
                    binding.tvSave.setTextColor(getResources().getColor(R.color.color_4ea375));
                    binding.tvForward.setTextColor(getResources().getColor(R.color.color_4ea375));
                }
            } else {
                refreshToolbar();
                // 切换为普通模式
                normalMode = true;
                checkMenuItem.setTitle(getString(R.string.common_choose));
                binding.llAction.setVisibility(View.GONE);

                // Leaving choose mode clears the selected flag on type-2 items, so the next round
                // of choosing starts with nothing selected.
                for (MediaItem media : mediaList) {
                    if (media.getItemType() == 2) {
                        ((PictureAndVideoEntity) media).selected = false;
                    }
                }
            }

            // Flipping after both branches and passing the flag to the adapter makes the grid
            // redraw in the new mode.
            selectMode = !selectMode;
            mediaAdapter.setItems(mediaList, selectMode);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sys_show_pic, menu);
        checkMenuItem = menu.findItem(R.id.menu_check);
        // The menu may be built before or after the first load. Hiding the check item while the
        // empty page shows keeps it in step with mediaObserver, which toggles it when data
        // arrives.
        if (binding.emptyView.isShowingEmptyViewPage()) {
            checkMenuItem.setVisible(false);
        } else {
            checkMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes every forever observer added in initViews; otherwise the view model, which can
        // outlive this activity, would keep calling into it.
        super.onDestroy();
        viewModel.getResponseData().removeObserver(saveResultObserver);
        viewModel.getMediaRecords().removeObserver(mediaObserver);
        viewModel.getFilteredRecords().removeObserver(forwardObserver);
        viewModel.getRecordAt().removeObserver(previewObserver);
    }
}
