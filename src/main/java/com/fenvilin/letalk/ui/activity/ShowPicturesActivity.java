/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching Intent, lets
 * the user delete the current image, and returns the remaining list as the activity result.
 * onCreate finds the views, tints the back icon and reads the list and start index, with saved
 * state overriding the Intent. It then builds the pager. Pages come from a fixed pool of nine
 * inflated views whose PhotoViews are filled by Glide, and after a delete the adapter is rebuilt
 * from that pool over the shortened list. Both the top-left button and the system back key hand
 * back the current list under "imagelists" with RESULT_OK.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.photoview.PhotoView;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.util.ArrayList;
import java.util.List;

public class ShowPicturesActivity extends FragmentActivity implements View.OnClickListener {
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    /**
     * Zero-based index of the image to show first. It is set only from the Intent or saved state,
     * and swiping does not change it.
     */
    private int serialNumber = 0;
    private TextView numberText, deleteText;
    private LinearLayout topLeftLayout;
    private LeTalkViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private List<View> pageViews;
    /**
     * One-based number of the visible page. The page change listener keeps it current, and the
     * delete handler uses currentPage - 1 as the index to remove.
     */
    private int currentPage;

    private ImageView backImage;

    /**
     * Nine page views inflated up front. Image i is always shown in pool slot i, and its PhotoView
     * is held at the same index in photoViews.
     */
    private View[] pageViewPool = new View[9];
    private PhotoView[] photoViews = new PhotoView[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pictures);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_000000),0);

        initViews();
        initBackButton();

        // Must run after initViews and before initPager, which reads imagePaths and serialNumber
        // to label and fill the pages.
        readArguments(savedInstanceState);

        initPager();


    }

    private void initViews() {
        viewPager = (LeTalkViewPager) findViewById(R.id.viewpager);
        topLeftLayout = (LinearLayout) findViewById(R.id.ll_top_left);
        backImage = (ImageView) findViewById(R.id.iv_left_back);
        numberText = (TextView) findViewById(R.id.tv_number);
        deleteText = (TextView) findViewById(R.id.tv_delete);

    }

    private void initBackButton() {

        // A StateListDrawable picks the first entry whose states match, so the empty state set
        // added last acts as the default white icon. Pressed and disabled both get the gray tint.
        StateListDrawable stateListDrawable = new StateListDrawable();

        //按下时颜色
        Bitmap bitmap_pressed = BitmapTint.tintResource(this, R.drawable.ic_back, ContextCompat.getColor(this, R.color.LeTalkGray));
        BitmapDrawable bitmapDrawable_pressed = new BitmapDrawable(getResources(), bitmap_pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, bitmapDrawable_pressed);

        //非可用颜色
        Bitmap bitmap_disabled = BitmapTint.tintResource(this, R.drawable.ic_back, ContextCompat.getColor(this, R.color.LeTalkGray));
        BitmapDrawable bitmapDrawable_disabled = new BitmapDrawable(getResources(), bitmap_disabled);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, bitmapDrawable_disabled);

        //正常颜色
        Bitmap bitmap_enabled = BitmapTint.tintResource(this, R.drawable.ic_back, ContextCompat.getColor(this, R.color.color_FFFFFF));
        BitmapDrawable bitmapDrawable_enabled = new BitmapDrawable(getResources(), bitmap_enabled);
        stateListDrawable.addState(new int[]{}, bitmapDrawable_enabled);

        //将所有状态的颜色都加载进去
        backImage.setImageDrawable(stateListDrawable);
    }

    private void readArguments(Bundle savedInstanceState) {
        /** 解析数据 */
        Intent data = getIntent();
        if (data != null && data.hasExtra("imagelist")) {
            imagePaths = data.getStringArrayListExtra("imagelist");
        }

        if (data != null && data.hasExtra("serialNub")) {
            serialNumber = data.getIntExtra("serialNub", 0);
        }

        if (data != null && data.hasExtra("photolists")) {
            photos = data.getParcelableArrayListExtra("photolists");
        }

        // Saved state is read after the Intent so that, when the activity is recreated, its values
        // replace the Intent's.
        if (savedInstanceState != null && savedInstanceState.containsKey("imagelist")) {
            imagePaths = savedInstanceState.getStringArrayList("imagelist");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("photolists")) {
            photos = savedInstanceState.getParcelableArrayList("photolists");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("serialNub")) {
            serialNumber = savedInstanceState.getInt("serialNub", 0);
        }

    }

    private void initPager() {

        // Turns the zero-based start index into the one-based label, e.g. serialNumber 2 with five
        // images shows "3/5".
        currentPage = serialNumber + 1;
        showPageNumber(currentPage + "/" + imagePaths.size());

        topLeftLayout.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // Inflated with no parent; each view is attached only when the adapter's instantiateItem
        // adds it to the pager.
        for (int j = 0; j < 9; j++) {

            LayoutInflater inflater = getLayoutInflater();
            pageViewPool[j] = inflater.inflate(R.layout.fragment_photo, null);
            photoViews[j] = (PhotoView) pageViewPool[j].findViewById(R.id.image);

        }

        pageViews = new ArrayList<View>();
        for (int i = 0; i < imagePaths.size(); i++) {

            pageViews.add(pageViewPool[i]);
            loadImage(photoViews[i], imagePaths.get(i));

        }

        pagerAdapter = new MyPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached after setCurrentItem, so the first label comes from the
        // showPageNumber call above rather than from onPageSelected.
        viewPager.setCurrentItem(serialNumber);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * 显示分页的提示信息
     *
     * @param text 要显示的内容
     */
    private void showPageNumber(String text) {
        numberText.setText(text);
    }


    //加载图片
    private void loadImage(PhotoView photoView, final String imagePath) {

        // The same drawable serves as placeholder while loading and as the image shown if the load
        // fails.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.tt_default_album_grid_image);
        options.placeholder(R.drawable.tt_default_album_grid_image);

        Glide.with(this)
                .load(imagePath)
                .apply(options)
                .into(photoView);

    }


    /**
     * Pages are the pooled views themselves, so instantiateItem returns the view as its key and
     * isViewFromObject only compares identity.
     */
    public class MyPagerAdapter extends PagerAdapter {

        List<View> pageViews;

        MyPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the pooled view from the pager but keeps it in the list, so it can be added
            // again when the page comes back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The pager reports a zero-based position; adding one keeps the label in step, e.g.
            // position 0 of 4 shows "1/4".
            currentPage = position + 1;
            showPageNumber(currentPage + "/" + imagePaths.size());

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_top_left:
                Intent data = new Intent();
                data.putExtra("imagelists", imagePaths);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_delete:

                // Deleting the only image ends the viewer and returns an empty list.
                if (imagePaths.size() == 1) {
                    imagePaths.clear();
                    Intent data2 = new Intent();
                    data2.putExtra("imagelists", imagePaths);
                    setResult(RESULT_OK, data2);
                    finish();
                } else if (currentPage == imagePaths.size() && currentPage == 2) {//如果删除到最后一张

                    // Reached only on the second of exactly two images: removes index 1 and steps
                    // back one page, so "2/2" becomes "1/1" with item 0 selected.
                    imagePaths.remove(currentPage - 1);
                    // Indexes shift after a removal, so the page list is rebuilt from pool slots 0
                    // to size-1 and every image is reloaded into its new slot.
                    pageViews = new ArrayList<View>();
                    for (int i = 0; i < imagePaths.size(); i++) {

                        pageViews.add(pageViewPool[i]);
                        loadImage(photoViews[i], imagePaths.get(i));

                    }

                    currentPage -= 1;
                    showPageNumber(currentPage + "/" + imagePaths.size());
                    // A fresh adapter is set so the pager drops the pages it built for the longer
                    // list.
                    pagerAdapter = new MyPagerAdapter(pageViews);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(currentPage - 1);
                    pagerAdapter.notifyDataSetChanged();

                } else if (currentPage - 1 < imagePaths.size()) {

                    // Removes the image at the current index and keeps the same page number, e.g.
                    // deleting on "2/3" shows "2/2", with the image that followed now in that
                    // position.
                    imagePaths.remove(currentPage - 1);
                    pageViews = new ArrayList<View>();
                    for (int i = 0; i < imagePaths.size(); i++) {

                        pageViews.add(pageViewPool[i]);
                        loadImage(photoViews[i], imagePaths.get(i));

                    }

                    showPageNumber(currentPage + "/" + imagePaths.size());
                    pagerAdapter = new MyPagerAdapter(pageViews);
                    viewPager.setAdapter(pagerAdapter);

                    viewPager.setCurrentItem(currentPage - 1);
                    pagerAdapter.notifyDataSetChanged();
                }


                break;
        }

    }

    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed, which finishes the activity.
        Intent data = new Intent();
        data.putExtra("imagelists", imagePaths);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("imagelist", imagePaths);
        outState.putInt("serialNub", serialNumber);
    }

}
