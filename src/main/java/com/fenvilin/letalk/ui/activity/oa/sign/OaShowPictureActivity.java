/*
 * Shows photos full screen in a swipeable pager, each with a watermark giving the time, date,
 * address and the chosen user's name. The intent supplies the start index, the photo list and the
 * name. One page view is inflated per photo up front, and Glide loads each image; once a bitmap is
 * ready, the watermark's bottom margin is set from the bitmap height. Labels are bound each time
 * the adapter instantiates a page. A LocationEvent whose name matches a photo URL fills in that
 * photo's address and refreshes the pager, so the address appears. Tapping an image closes the
 * screen.
 */
package com.fenvilin.letalk.ui.activity.oa.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.event.LocationEvent;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.utils.DateHelper;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.photoview.PhotoView;
import com.fenvilin.libs.view.LeTalkViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：查看大图
 */
public class OaShowPictureActivity extends AppCompatActivity {
    private LeTalkViewPager viewPager;
    private List<View> pageViews = new ArrayList<>();
    private PicturePagerAdapter pagerAdapter;
    private ArrayList<Photo> photos;
    private int currentIndex;
    private String realName;//选中用户的名字
    private TextView numberText;
    /**
     * Keyed by photo URL so the Glide callback can find its page's watermark. Photos sharing a URL
     * share one entry, which holds the later page's layout.
     */
    private Map<String, LinearLayout> watermarkLayouts = new HashMap<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_oa_show_picture);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        readIntentExtras();
        setupPager();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        numberText = findViewById(R.id.tv_number);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without "serialNub" the index stays 0, and without "photolists" the list stays null,
        // which closes the screen in setupPager.
        if (intent != null && intent.hasExtra("serialNub")) {
            currentIndex = intent.getIntExtra("serialNub", 0);
        }
        if (intent != null && intent.hasExtra("photolists")) {
            photos = intent.getParcelableArrayListExtra("photolists");
        }
        if (intent != null && intent.hasExtra("realName")) {
            realName = intent.getStringExtra("realName");
        }
    }

    /**
     * 设置viewPager的属性
     */
    private void setupPager() {
        if (photos != null && photos.size() != 0) {
            // The counter is one-based: index 0 of 5 photos shows "1/5".
            setNumberText(String.valueOf(currentIndex + 1) + "/" + photos.size());
            for (Photo p : photos) {
                long time = p.getTime();
                // a 10-digit timestamp is in seconds
                if (String.valueOf(time).length() == 10) {
                    p.setTime(time * 1000);
                }
                final View view = getLayoutInflater().inflate(R.layout.fragment_photo, null);
                PhotoView mImageView = view.findViewById(R.id.image);
                LinearLayout layout = view.findViewById(R.id.watermark_layout);
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the image closes the viewer.
                        OaShowPictureActivity.this.finish();
                    }
                });
                watermarkLayouts.put(p.getUrl(), layout);
                loadPhoto(mImageView, p.getUrl());
                pageViews.add(view);
            }
            pagerAdapter = new PicturePagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            // Each page view already exists, so the pager can start at currentIndex directly.
            viewPager.setCurrentItem(currentIndex);
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
        } else {
            finish();
        }
    }

    private void setNumberText(String number) {
        numberText.setText(number);
    }

    /**
     * Fills one page's watermark from its Photo. The address is cleared first and its row hidden
     * when empty, and the name row is hidden when realName is empty. Time uses "HH:mm" and the
     * date uses a year-month-day pattern with Chinese unit characters.
     */
    private void bindPhotoInfo(Photo p, View view) {
        TextView timeText = view.findViewById(R.id.tv_time);
        TextView dateText = view.findViewById(R.id.tv_date);
        TextView addressText = view.findViewById(R.id.tv_address);
        TextView userNameText = view.findViewById(R.id.tv_user_name);
        LinearLayout addressLayout = view.findViewById(R.id.tv_address_layout);
        long time = p.getTime();
        String timeString = DateHelper.formatTimestamp(time, "HH:mm");
        String dateString = DateHelper.formatTimestamp(time, "yyyy年MM月dd日");
        timeText.setText(timeString);
        dateText.setText(dateString);
        addressText.setText("");
        if (TextUtils.isEmpty(p.getAddress())) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setText(p.getAddress());
        }
        if (TextUtils.isEmpty(realName)) {
            userNameText.setVisibility(View.GONE);
        } else {
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(realName);
        }
        Debugger.d("OaShowPictureActivity", "onResourceReady screen:" + DensityUtils.getScreenHeight(this));
    }

    private void loadPhoto(PhotoView photoView, String url) {
        loadPhotoWithGlide(photoView, url);
    }

    private void loadPhotoWithGlide(final PhotoView photoView, final String url) {
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.tt_default_album_grid_image);
        options.placeholder(R.drawable.tt_default_album_grid_image);
        // The placeholder and the error image use the same drawable. Both listener methods return
        // false, so Glide still puts the result into the view, and a successful load also
        // repositions the watermark.
        Glide.with(this).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                LinearLayout layout = watermarkLayouts.get(url);
                adjustWatermarkMargin(layout, bitmap);
                return false;
            }
        }).into(photoView);
    }

    /**
     * 调整水印图片的布局位置
     *
     * @param view 自定义水印view
     * @param map  原图宽高
     */
    private void adjustWatermarkMargin(LinearLayout view, Bitmap map) {
        // The watermark becomes visible once a bitmap is ready. margin is half the screen height
        // left after the bitmap and w_bottom, clamped at 0. If the watermark plus w_ok is taller
        // than that gap, it is raised by the gap plus w_ok; otherwise it sits w_ok from the
        // bottom. For example, with a screen of 1920, a bitmap of 1000, w_bottom 112 and w_ok 60,
        // margin is 404. A 200-high watermark (260) gets 60, while a 400-high one (460) gets 464.
        view.setVisibility(View.VISIBLE);
        int w_url = view.getHeight() + getResources().getDimensionPixelSize(R.dimen.dp_px_30);
        int w_img = map.getHeight();
        int w_screen = DensityUtils.getScreenHeight(this);
        int w_bottom = getResources().getDimensionPixelSize(R.dimen.dp_px_56);
        int w_ok = getResources().getDimensionPixelSize(R.dimen.dp_px_30);
        int margin = (w_screen - w_img - w_bottom) / 2;
        margin = margin < 0 ? 0 : margin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int bottomMargin;
        if (w_url > margin) {
            bottomMargin = margin + w_ok;
        } else {
            bottomMargin = w_ok;
        }
        bottomMargin = bottomMargin < w_ok ? w_ok : bottomMargin;
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        view.setLayoutParams(layoutParams);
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
            // Keeps the counter in step with swipes, e.g. page 2 of 5 shows "3/5".
            currentIndex = position;
            setNumberText(String.valueOf(currentIndex + 1) + "/" + photos.size());
        }
    }

    public class PicturePagerAdapter extends PagerAdapter {
        List<View> views;

        PicturePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged remove and re-instantiate every page, which
            // reruns bindPhotoInfo so a changed address shows.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Views come from the prebuilt list and are only detached here, so re-instantiation
            // reuses the same view with its loaded image.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Debugger.d("OaShowPictureActivity", "instantiateItem start");
            View view = views.get(position);
            Photo p = photos.get(position);
            // Labels are bound here rather than at inflation, so every re-instantiation reflects
            // the Photo's current time and address.
            bindPhotoInfo(p, view);
            container.addView(view);
            return view;
        }
    }

    public void onEventMainThread(LocationEvent locationEvent) {
        if (locationEvent != null) {
            switch ((locationEvent.getType())) {
                case LOCATION_SUCCESS:
                    // The event's name is matched as a substring of each photo URL, and only the
                    // first matching photo receives the address.
                    String url = locationEvent.getName();
                    boolean updateSuccess = false;
                    Debugger.d("OaShowPictureActivity", "LocationEvent address:" + locationEvent.getAddress());
                    if (photos != null && photos.size() > 0) {
                        for (Photo p : photos) {
                            if (p.getUrl().contains(url)) {
                                p.setAddress(locationEvent.getAddress());
                                updateSuccess = true;
                                break;
                            }
                        }
                    }
                    if (updateSuccess && pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering LocationEvent to this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
