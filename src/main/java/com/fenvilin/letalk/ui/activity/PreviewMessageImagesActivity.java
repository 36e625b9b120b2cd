/*
 * Shows a swipeable set of chat images, one MessageImageFragment per page, with a row of dots
 * marking the current page. Pages come from the static ImageMessage list when that list and a
 * CUR_MESSAGE extra are both present. Otherwise they come from the KEY_IMAGES paths, each wrapped
 * in a new ImageMessage as either a local path or a URL. initPager finds the page of the requested
 * image and opens on it, and the dots are built lazily by onPageSelected. The activity finishes
 * without building pages when IMProxy has no IMService.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.imservice.entity.ImageMessage;
import com.fenvilin.letalk.imservice.service.IMProxy;
import com.fenvilin.letalk.imservice.service.IMService;
import com.fenvilin.letalk.ui.fragment.message.MessageImageFragment;
import com.fenvilin.libs.view.LeTalkViewPager;

import java.io.File;
import java.util.ArrayList;

/**
 * 一组图片，可左右切换
 */
public class PreviewMessageImagesActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Read from IMProxy in onCreate; null makes the activity finish before any pages are built.
     */
    public IMService imService;

    private LeTalkViewPager viewPager;


    private ImageMessage currentMessage;
    /**
     * Page index to open on; it stays -1 when no page matched, and the pager then remains on page
     * 0.
     */
    private int currentIndex = -1;

    private LinearLayout dotContainer;
    /**
     * Stays empty until initDots fills it; onPageSelected treats an empty list as the signal to
     * build the dots.
     */
    private ArrayList<ImageView> dotViews = new ArrayList<>();

    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Set from ImageMessage.getImageMessageList(); this class only reads it.
     */
    private ArrayList<ImageMessage> messages = null;

    private ArrayList<String> imagePaths;

    private String currentImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both window calls run before super.onCreate and setContentView, since window features
        // must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_message_images);

        messages = ImageMessage.getImageMessageList();

        try {
            Intent intent = getIntent();
            // A missing extra gives null, which makes initPager use the KEY_IMAGES paths instead
            // of the message list.
            this.currentMessage = (ImageMessage) intent.getSerializableExtra("CUR_MESSAGE");

            if (intent.hasExtra("KEY_IMAGES")) {
                // 外部传入的图片参数
                this.imagePaths = intent.getStringArrayListExtra("KEY_IMAGES");
                // Must match one entry of KEY_IMAGES exactly for that page to open first.
                this.currentImagePath = intent.getStringExtra("KEY_CUR_IMAGES");
            }

            initViews();


            imService = IMProxy.getInstance().getIMService();
            if (imService == null) {
                // finish() does not end onCreate here; it only skips initPager, so the pager is
                // left without an adapter.
                finish();
            } else {
                initPager();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        try {
            viewPager = (LeTalkViewPager) this.findViewById(R.id.viewpager);
            viewPager.setOnPageChangeListener(this);
            dotContainer = (LinearLayout) findViewById(R.id.viewGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPager() {
        if (viewPager != null && fragments != null) {
            try {
                // Removes pages from any earlier build before the list is refilled.
                viewPager.removeAllViews();
                fragments.clear();

                if (messages != null && currentMessage != null) {
                    // Null entries get no page, so after a null, fragment indexes are lower than
                    // list indexes.
                    for (int i = 0; i < messages.size(); ++i) {

                        ImageMessage data = messages.get(i);
                        if (data != null) {
                            MessageImageFragment messageFragment = new MessageImageFragment();
                            messageFragment.setImageMessage(data);
                            fragments.add(messageFragment);

                            // 找到当前指定要显示的图片
                            if (data.getMsgId() == currentMessage.getMsgId()
                                    || currentMessage.getId().equals(data.getId())) {
                                // The match uses msgId or id; if several entries match, the last
                                // one decides the start page.
                                currentIndex = fragments.size() - 1;
                            }
                        }

                    }
                } else if (imagePaths != null && !imagePaths.isEmpty() && !TextUtils.isEmpty(currentImagePath)) {
                    // 根据传入的路径创建图片fragment
                    for (int i = 0; i < imagePaths.size(); ++i) {
                        String path = imagePaths.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            MessageImageFragment messageFragment = new MessageImageFragment();

                            ImageMessage data = new ImageMessage();
                            // An existing file on disk is treated as a local image, and anything
                            // else as a network URL.
                            if (new File(path).exists()) {
                                // 本地路径
                                data.setPath(path);
                            } else {
                                // 网络路径
                                data.setUrl(path);
                            }
                            messageFragment.setImageMessage(data);
                            fragments.add(messageFragment);

                            // 找到当前指定要显示的图片
                            if (currentImagePath.equals(path)) {
                                // The match is an exact string comparison; with no match,
                                // currentIndex stays -1.
                                currentIndex = fragments.size() - 1;
                            }
                        }

                    }
                }


                viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager(), fragments));
                // Keeps two pages on each side alive, so neighbouring images stay loaded while
                // swiping.
                viewPager.setOffscreenPageLimit(2);
                if (currentIndex >= 0) {
                    // A jump to a nonzero page also reaches onPageSelected, which builds the dots.
                    viewPager.setCurrentItem(currentIndex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds one 12 by 12 px dot per non-null message, with the current one highlighted. It does
     * nothing for a null or empty list, nor when the pages come from the KEY_IMAGES paths.
     */
    private void initDots() {
        try {
            if (messages == null || messages.size() == 0 || currentMessage == null) {
                return;
            }
            // Clears earlier dots so a rebuild does not add a second row.
            dotContainer.removeAllViews();
            dotViews.clear();
            for (int i = 0; i < messages.size(); ++i) {


                ImageMessage msg = (ImageMessage) messages.get(i);
                if (msg != null) {
                    // 初始化很多小圆点
                    ImageView imageView = new ImageView(this);
                    if (i == currentIndex) {
                        imageView.setBackgroundResource(R.drawable.tt_default_dot_down);
                    } else {
                        imageView.setBackgroundResource(R.drawable.tt_default_dot_up);
                    }

                    dotViews.add(imageView);
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(12, 12));
                    // The margins are 5 raw pixels on each side.
                    mParams.leftMargin = 5;//位置
                    mParams.rightMargin = 5;
                    dotContainer.addView(imageView, mParams);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }


    @Override
    public void onPageSelected(int index) {
        try {
            // Dots are built on the first selection; for path-based pages initDots returns early,
            // so this check runs again on every swipe.
            if (dotViews.isEmpty()) {
                initDots();
            }
            if (dotViews != null) {
                // Highlights the dot at the page index and resets all the others.
                for (int i = 0; i < dotViews.size(); i++) {
                    if (i == index) {
                        dotViews.get(i).setBackgroundResource(R.drawable.tt_default_dot_down);
                    } else {
                        dotViews.get(i).setBackgroundResource(R.drawable.tt_default_dot_up);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onDestroy() {
        // Empties the list the adapter shares, so the adapter reports zero pages from here on.
        this.fragments.clear();
        super.onDestroy();
    }

    /**
     * Reads the activity's fragment list directly; FragmentPagerAdapter detaches off-screen
     * fragments rather than destroying them.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments;

        private MessagePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }
    }
}
