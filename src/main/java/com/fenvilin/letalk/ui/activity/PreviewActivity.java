/*
 * Previews the album images held in a selection map obtained from ImageGridActivity, one page per
 * map entry, and lets the user toggle each image's selection. Pages are built in the map's key
 * iteration order, and onPageSelected walks that same order to turn a page index back into the map
 * key stored in currentPosition. A toggle changes the AlbumImage, the select count and the grid's
 * send button at once. Keys deselected here are collected and removed from the map only when the
 * back button is pressed, followed by syncSelection.
 */
package com.fenvilin.letalk.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.adapter.album.AlbumAdapter2;
import com.fenvilin.letalk.ui.adapter.album.AlbumImage;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.util.HashMap;
import java.util.Map;

public class PreviewActivity extends Activity implements ViewPager.OnPageChangeListener {

    private LeTalkViewPager viewPager;
    private ImageView[] dots;
    private ViewGroup dotContainer;
    private ImageView backButton;
    private ImageView selectButton;
    /**
     * Selection object from ImageGridActivity; its image map has Integer keys and AlbumImage
     * values.
     */
    private final AlbumAdapter2 gridSelection = ImageGridActivity.measureSideWidth();
    /**
     * Keys deselected on this screen; key and value are the same, so the map acts as a set.
     */
    private Map<Integer, Integer> unselectedPositions = new HashMap<Integer, Integer>();
    private ImageView[] pageViews;
    /**
     * This is the map key of the shown image, not a page index; it stays -1 until initPagerData
     * reads the first key.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_preview);

        initViews();
        initPagerData();
    }

    private void initViews() {
        viewPager = (LeTalkViewPager) findViewById(R.id.viewPager);
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
        backButton = (ImageView) findViewById(R.id.back_btn);
        selectButton = (ImageView) findViewById(R.id.select_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 把点击【选择】按钮选中后取消的图片的选中状态修改了
                for (int pos : unselectedPositions.keySet()) {
                    // Keys deselected here are dropped from the map only on leaving, so an image
                    // reselected before then keeps its entry.
                    if (gridSelection.getImageMap().containsKey(pos)) {
                        gridSelection.getImageMap().remove(pos);
                    }
                }
                // Pushes the map, fetched again from measureSideWidth, back to the grid.
                ImageGridActivity.syncSelection(ImageGridActivity.measureSideWidth().getImageMap());
                unselectedPositions.clear();

                finish();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when the shown key has no entry, e.g. an empty map leaves
                // currentPosition at -1.
                if (gridSelection.getImageMap().containsKey(currentPosition)) {

                    AlbumImage image = gridSelection.getImageMap().get(currentPosition);
                    // 选中状态变化了
                    image.setSelected(!image.isSelected());

                    // The AlbumImage is flipped in place, so its new state holds even if its key
                    // is never removed.
                    if (image.isSelected()) { // 选中
                        // The count follows each toggle, e.g. with 3 selected, deselecting and
                        // then reselecting gives 2 and then 3.
                        int count = gridSelection.getSelectCount() + 1;
                        gridSelection.setSelectCount(count);
                        // A reselected key has to leave the pending set, or the back button would
                        // still remove it.
                        if (unselectedPositions.containsKey(currentPosition)) {
                            unselectedPositions.remove(currentPosition);
                        }
                        ImageGridActivity.updateSendButton(count);
                        selectButton.setImageResource(R.drawable.tt_album_img_selected);
                    } else {

                        int count = gridSelection.getSelectCount() - 1;
                        gridSelection.setSelectCount(count);

                        // 添加到取消选中的集合中
                        unselectedPositions.put(currentPosition, currentPosition);

                        ImageGridActivity.updateSendButton(count);
                        selectButton.setImageResource(R.drawable.tt_album_img_select_nor);
                    }


                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initPagerData() {
        // One page view per map entry; the loop below fills the array in key order.
        pageViews = new ImageView[gridSelection.getImageMap().size()];
        // Dots are added only for two or more images; with one image, dots stays null.
        if (gridSelection.getImageMap().size() > 1) {
            dots = new ImageView[gridSelection.getImageMap().size()];
            for (int m = 0; m < dots.length; m++) {
                ImageView imageView = new ImageView(this);
                // The 10 by 10 size and the 5-unit margins are raw pixels, not dp.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));//大小
                dots[m] = imageView;
                if (m == 0) {
                    dots[m].setBackgroundResource(R.drawable.tt_default_dot_down);
                } else {
                    dots[m].setBackgroundResource(R.drawable.tt_default_dot_up);
                }

                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mParams.leftMargin = 5;//位置
                mParams.rightMargin = 5;
                dotContainer.addView(imageView, mParams);
            }
        }
        // Starts at -1 so the pre-increment stores the first image at index 0.
        int count = -1;
        for (Integer position : gridSelection.getImageMap().keySet()) {

            AlbumImage image = gridSelection.getImageMap().get(position);

            ImageView imageView = new ImageView(this);
            pageViews[++count] = imageView;


            // Falls back to the thumbnail when the full image cannot be decoded; if both fail, the
            // page stays blank.
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(image.getImagePath(), this);
            if (bitmap == null) {
                bitmap = ImageUtils.decodeScaledBitmap(image.getThumbnailPath(), this);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // The first key in iteration order becomes the key of page 0.
            if (count == 0) {
                currentPosition = position;
            }

        }

        viewPager.setAdapter(new PreviewAdapter());
        viewPager.setOnPageChangeListener(this);
        // Page 0 is already current, so this does not trigger onPageSelected; the loop above has
        // already set currentPosition for it.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Marks dot arg0 as current and every other dot as not; dots exists only when there are more
     * than one image.
     */
    private void updateDots(int arg0) {
        for (int i = 0; i < dots.length; i++) {
            if (i == arg0) {
                dots[i].setBackgroundResource(R.drawable.tt_default_dot_down);
            } else {
                dots[i].setBackgroundResource(R.drawable.tt_default_dot_up);
            }
        }
    }

    /**
     * This method will be invoked when a new page becomes selected.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // Counts keys in iteration order up to the page index, e.g. keys 4, 9 and 12 with page 1
        // give currentPosition 9, then shows that image's state on the select button.
        int count = -1;
        for (Integer key : gridSelection.getImageMap().keySet()) {
            ++count;
            if (count == position) {
                currentPosition = key;
                if (gridSelection.getImageMap().get(key).isSelected()) {
                    selectButton.setImageResource(R.drawable.tt_album_img_selected);
                } else {
                    selectButton.setImageResource(R.drawable.tt_album_img_select_nor);
                }
            }
        }

        updateDots(position);
    }

    /**
     * 预览图片的适配器
     */
    public class PreviewAdapter extends PagerAdapter {

        /**
         * The page count is fixed at the map size captured in initPagerData.
         */
        @Override
        public int getCount() {
            return pageViews.length;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        /**
         * Adds the prebuilt view for this position; an exception from addView, such as the view
         * still having a parent, is ignored and the same view is returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewGroup) container).addView(pageViews[position]);
            } catch (Exception e) {

            }
            return pageViews[position];
        }

    }

}
