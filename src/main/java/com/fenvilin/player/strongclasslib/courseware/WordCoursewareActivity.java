/*
 * Shows a document courseware as a series of page images, with a layout for each orientation. In
 * landscape it shows one zoomable image, a horizontal thumbnail strip and previous/next buttons;
 * in portrait it shows every page in a scrolling list with a full-screen button. loadCourseware
 * flattens the image paths of the first courseware file into fileInfo, then setCurrentPage updates
 * the label and setupAdapter wires the adapter for the current orientation. curNo is the 1-based
 * current page, shared by the paging buttons, thumbnail clicks and saved state. initContent finds
 * views in the inflated layout, so it only works after a layout method has called setContentView.
 */
package com.fenvilin.player.strongclasslib.courseware;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.courseware.adapter.ImageListAdapter;
import com.fenvilin.player.strongclasslib.courseware.adapter.ThumbListAdapter;
import com.fenvilin.player.strongclasslib.custom.TouchImageView;
import com.fenvilin.player.strongclasslib.entity.courseware.CoursewareFile;
import com.fenvilin.player.strongclasslib.entity.courseware.PageIndex;
import com.fenvilin.player.strongclasslib.utils.DebounceUtils;
import com.fenvilin.player.strongclasslib.utils.ViewUtils;

import java.util.ArrayList;

public class WordCoursewareActivity extends BaseImageCoursewareActivity {
    private RecyclerView thumbList;// 缩略图
    private ListView imageList;
    private TextView nextButton;
    private TextView preButton;
    private TextView fullButton;

    private RelativeLayout menuBar;// 顶部菜单栏
    private TextView exitButton;
    private TextView titleText;
    private TextView listNoText;
    private RelativeLayout loadFailView;
    private TouchImageView touchImage;
    private RelativeLayout titleBg;

    private ImageListAdapter imageListAdapter;
    private ThumbListAdapter thumbAdapter;

    /**
     * Flat list of every image path across all pages, in order. showImage and both adapters index
     * into it, and it is saved in the Bundle so a restored activity does not rebuild it.
     */
    private ArrayList<String> fileInfo = new ArrayList<>();
    /**
     * 1-based, so the matching list or thumbnail position is always curNo - 1.
     */
    private int curNo = 1;// 当前显示的页数

    @Override
    protected void setLandscapeLayout() {
        super.setLandscapeLayout();
        // Both orientations inflate the same layout, but each method only looks up its own views.
        // The other orientation's fields stay null, which is why later code null-checks
        // touchImage, imageList, thumbList and the buttons.
        setContentView(R.layout.cmake_word_courseware_view);

        touchImage = (TouchImageView) findViewById(R.id.courseware_touch_image);
        thumbList = (RecyclerView) findViewById(R.id.courseware_thumb_image_list);
        nextButton = (TextView) findViewById(R.id.btn_courseware_next);
        preButton = (TextView) findViewById(R.id.btn_courseware_pre);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(layoutManager);

        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void setPortraitLayout() {
        super.setPortraitLayout();
        setContentView(R.layout.cmake_word_courseware_view);

        imageList = (ListView) findViewById(R.id.courseware_image_list);
        fullButton = (TextView) findViewById(R.id.btn_full_courseware);

        fullButton.setOnClickListener(this);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // These views exist in both orientations, so exit and the title work either way.
        menuBar = (RelativeLayout) findViewById(R.id.courseware_menu_bar);
        exitButton = (TextView) findViewById(R.id.btn_exit_courseware);
        titleText = (TextView) findViewById(R.id.txt_courseware_title);
        listNoText = (TextView) findViewById(R.id.txt_courseware_list_no);
        loadFailView = (RelativeLayout) findViewById(R.id.courseware_load_fail);
        titleBg = (RelativeLayout) findViewById(R.id.courseware_title_bg);

        exitButton.setOnClickListener(this);
    }

    @Override
    protected void setLoadFailed(boolean failed) {
        super.setLoadFailed(failed);
        // On failure the fail view is shown and whichever content view this orientation has is
        // hidden; success reverses both.
        if (failed) {
            loadFailView.setVisibility(View.VISIBLE);
            if (touchImage != null) {
                touchImage.setVisibility(View.GONE);
            }
            if (imageList != null) {
                imageList.setVisibility(View.GONE);
            }
        } else {
            loadFailView.setVisibility(View.GONE);
            if (touchImage != null) {
                touchImage.setVisibility(View.VISIBLE);
            }
            if (imageList != null) {
                imageList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setControlsVisible(boolean visible) {
        super.setControlsVisible(visible);
        // menuBar visibility is the single record of whether controls are shown, and
        // isControlsVisible reads it back. INVISIBLE keeps the bar's space in the layout.
        menuBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only acts in landscape. With curNo 3 and pageCount 5: curNo becomes 4, the strip selects and
     * scrolls to index 3, and image 3 loads. On the last page nothing happens.
     */
    protected void showNextPage() {
        if (isLandscape) {// 竖屏下不能上一页不能翻页
            if (curNo < pageCount) {
                // Must run first, because the next two calls read the updated curNo.
                setCurrentPage(curNo + 1);
                scrollThumbTo(curNo - 1);
                showImage(curNo - 1);
            }
        }
    }

    /**
     * Mirror of showNextPage; on page 1 it does nothing.
     */
    protected void showPrevPage() {
        if (isLandscape) {
            if (curNo > 1) {
                setCurrentPage(curNo - 1);
                scrollThumbTo(curNo - 1);
                showImage(curNo - 1);
            }
        }
    }

    @Override
    protected boolean shouldHandleTouch(MotionEvent motionEvent) {
        if (!isControlsVisible()) {
            return true;
        }
        if (titleBg != null && titleBg.getVisibility() == View.VISIBLE) {
            if (motionEvent.getY() < titleBg.getHeight()) {
                return false;
            }
        }
        if (isLandscape) {
            // 横屏下用户点击的是底部图标，则忽略
            if (thumbList != null && thumbList.getVisibility() == View.VISIBLE) {
                // Anything below the strip's top edge counts as a touch on the strip.
                if (motionEvent.getY() > thumbList.getY()) {
                    return false;
                }
            }
            // 横屏下点击了上一页或下一页按钮，应该忽略
            if (nextButton != null && nextButton.getVisibility() == View.VISIBLE) {
                if (ViewUtils.isPointVisible(nextButton, motionEvent.getX(), motionEvent.getY())) {
                    return false;
                }
            }
            if (preButton != null && preButton.getVisibility() == View.VISIBLE) {
                if (ViewUtils.isPointVisible(preButton, motionEvent.getX(), motionEvent.getY())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean isControlsVisible() {
        return menuBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs after super.onClick, so the base class still sees clicks that are dropped here as
        // too rapid.
        if (DebounceUtils.isRapidClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_exit_courseware) {
            finish();
        } else if (viewId == R.id.btn_full_courseware) {
            rotateToLandscape();
        } else if (viewId == R.id.btn_courseware_pre) {
            showPrevPage();
        } else if (viewId == R.id.btn_courseware_next) {
            showNextPage();
        }
    }

    /**
     * 设置文档类课件当前显示的页数
     */
    private void setCurrentPage(int pageNo) {
        // Out-of-range values are ignored and curNo and the label stay as they were. With
        // pageCount 5, pageNo 6 is ignored and pageNo 2 shows "2/5".
        if (pageNo > 0 && pageNo <= pageCount) {
            curNo = pageNo;
            listNoText.setText(pageNo + "/" + pageCount);
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        super.saveState(outState);
        // In portrait the list scroll position is the real page, so curNo is refreshed from the
        // first visible row before saving; row 0 gives page 1.
        if (imageList != null) {
            curNo = imageList.getFirstVisiblePosition() + 1;
        }
        outState.putInt("curNo", curNo);
        // Saving fileInfo lets loadCourseware skip rebuilding it after restore.
        outState.putSerializable("fileInfo", fileInfo);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (null != savedInstanceState) {
            curNo = savedInstanceState.getInt("curNo");
            fileInfo = savedInstanceState.getStringArrayList("fileInfo");
        }
    }

    @Override
    protected void loadCourseware() {
        titleText.setText(coursewareName);
        // Builds the path list only when it is empty, so a restored list is reused. Only the first
        // courseware file is read, and every path of every page is appended in page order.
        if (null == fileInfo || fileInfo.size() <= 0) {
            CoursewareFile coursewareFile = courseware.files.get(0);
            for (int k = 0; k < coursewareFile.pages.size(); k++) {
                PageIndex pageIndex = coursewareFile.pages.get(k);
                for (int i = 0; i < pageIndex.paths.size(); i++) {
                    String imagePath = pageIndex.paths.get(i);
                    fileInfo.add(imagePath);
                }
            }
        }
        // With one page or none, the paging buttons are hidden; they only exist in landscape.
        if (pageCount <= 1) {
            if (preButton != null) {
                preButton.setVisibility(View.GONE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(View.GONE);
            }
        }
        setCurrentPage(curNo);
        setupAdapter();
    }

    /**
     * 显示图片
     * @param position 图片索引
     */
    private void showImage(int position) {
        // Out-of-range positions are ignored. In portrait touchImage is null, so nothing is
        // loaded.
        if (position >= 0 && position < fileInfo.size()) {
            String imagePath = fileInfo.get(position);
            if (touchImage != null) {
                loadImage(imagePath, touchImage);
            }
        }
    }

    /**
     * 滚动底部队列到指定位置，并更新指示
     */
    private void scrollThumbTo(int pos) {
        // notifyDataSetChanged rebinds every cell, so the old highlight is cleared and the new one
        // drawn.
        if (pos >= 0 && thumbList != null && thumbAdapter != null) {
            thumbAdapter.setSelectedPosition(pos);
            thumbList.scrollToPosition(pos);
            thumbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 为横竖屏列表页面设置对应的适配器类
     */
    private void setupAdapter() {
        // 0-based position of the current page, used by both branches.
        int index = curNo - 1;
        if (isLandscape) {// 底部缩略图
            thumbAdapter = new ThumbListAdapter(this, fileInfo);
            thumbAdapter.setOnItemClickListener(new ThumbListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (isLandscape) {
                        // Tapping the thumbnail of the page already shown does nothing.
                        if (position >= 0 && position < pageCount && position != curNo - 1) {
                            setCurrentPage(position + 1);
                            scrollThumbTo(position);
                            showImage(position);
                        }
                    }
                }
            });
            if (thumbList != null) {
                thumbList.setAdapter(thumbAdapter);
            }
            // Applies the starting selection and loads the starting image once the strip has its
            // adapter.
            scrollThumbTo(index);
            showImage(index);
        } else {// 列表
            imageListAdapter = new ImageListAdapter(this, fileInfo);
            if (imageList != null) {
                imageList.setAdapter(imageListAdapter);
            }
            // Restores the current page in portrait by scrolling the list to it.
            if (index < pageCount && index >= 0) {
                imageList.setSelection(index);
            }
        }
    }
}
