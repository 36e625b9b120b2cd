/*
 * Shows a swipeable gallery of image URLs passed in the launching intent and can save the visible
 * image to the device gallery. onCreate reads the list and the starting image, initViews wires the
 * pager, the save button and the counter, and initPager builds one MessageImageFragment for each
 * non-empty entry. initPager then replaces imageList with only those entries, so the counter and
 * the save index line up with the pages. Page selection updates currentIndex, which both the
 * "n/total" counter and the save button read. saveImage downloads on an IO thread and reports back
 * on the main thread through a progress spinner and a toast.
 */
package com.fenvilin.letalk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.ui.fragment.message.MessageImageFragment;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.ImageUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.spinkit.SpinKitView;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.view.LeTalkViewPager;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.letalk.utils.StringUtils;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreivewWrongImgActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private LeTalkViewPager viewPager;
    /**
     * Image URLs; after initPager it holds only the non-empty entries, in the same order as the
     * pages.
     */
    private List<String> imageList;
    /**
     * The entry to open on; it is compared with equals, so it must match a list item exactly.
     */
    private String currentImage;
    private TextView indexText;
    /**
     * The pager adapter reads this same list instance, so clearing it changes the page count.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Zero-based index of the visible page; the counter displays it plus one.
     */
    private int currentIndex = 0;

    private SpinKitView saveProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("PreivewWrongImgActivity", "onCreate");

        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pre_wrong_img);
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.color_ffffff), 0, true);

        Intent intent = getIntent();
        // A missing extra leaves imageList null; the save button and the counter then do nothing,
        // and the pager gets an empty adapter.
        if (intent != null) {
            currentImage = intent.getStringExtra("KEY_WRONG_IMG_CURRENT");
            imageList = intent.getStringArrayListExtra("KEY_WRONG_IMG_LIST");
        }
        initViews();
        initPager();
    }


    private void initViews() {
        viewPager = (LeTalkViewPager) this.findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);

        saveProgress = (SpinKitView) findViewById(R.id.progress_save);
        saveProgress.setVisibility(View.GONE);

        indexText = (TextView) findViewById(R.id.text_index);

        TextView save = (TextView) this.findViewById(R.id.btn_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageList != null && imageList.size() > 0) {
                    // currentIndex indexes the filtered list that initPager kept in step with the
                    // pages.
                    String imgUrl = imageList.get(currentIndex);
                    saveImage(imgUrl);
                }
            }
        });

        // Shows an early counter from the raw list; initPager overwrites it once empty entries are
        // dropped, e.g. five raw entries with one empty show 1/5 and then 1/4.
        if (imageList != null && imageList.size() > 0) {
            String index = StringUtils.concat(currentIndex + 1 + "", "/", imageList.size() + "");
            showIndex(index);
        }

    }

    /**
     * Sets the first character of the text to an absolute size of 20dp converted to pixels, so in
     * "3/7" the 3 stands out; the rest keeps the TextView's own size.
     */
    private void showIndex(String index) {
        SpannableString builder = new SpannableString(index);
        AbsoluteSizeSpan first = new AbsoluteSizeSpan(DensityUtils.toPx(PreivewWrongImgActivity.this, 20.0F));
        builder.setSpan(first, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        indexText.setText(builder);
    }

    private void initPager() {
        if (viewPager != null && fragments != null) {
            try {
                // Removes pages from any earlier build so that a second run does not duplicate
                // them.
                viewPager.removeAllViews();
                fragments.clear();
                // Start page; it stays 0 when currentImage is null or matches no entry.
                int index = 0;
                List<String> pageImages = new ArrayList<>();

                if (imageList != null && imageList.size() > 0) {
                    for (int i = 0; i < imageList.size(); i++) {
                        String image = imageList.get(i);
                        if (!TextUtils.isEmpty(image)) {
                            MessageImageFragment messageFragment = new MessageImageFragment();
                            messageFragment.setImageUrl(image);
                            fragments.add(messageFragment);
                            pageImages.add(image);
                            // If the same URL appears twice, the later page wins, because index is
                            // overwritten.
                            if (imageList.get(i).equals(currentImage)) {
                                index = fragments.size() - 1;
                            }
                        }
                    }
                    // From here imageList and fragments have the same length and order, e.g. [a,
                    // "", b] becomes [a, b].
                    imageList = pageImages;
                    if (!imageList.isEmpty()) {
                        showIndex(StringUtils.concat(currentIndex + 1 + "", "/", imageList.size() + ""));
                    }
                }
                viewPager.setAdapter(new WrongImgPagerAdapter(getSupportFragmentManager(), fragments));
                // Keeps two pages on each side alive, so neighbouring images stay loaded while
                // swiping.
                viewPager.setOffscreenPageLimit(2);
                // For a nonzero index, ViewPager reports onPageSelected to the listener set in
                // initViews, and that call updates currentIndex and the counter.
                viewPager.setCurrentItem(index);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageSelected(int position) {
        // Keeps the index that the save button reads in step with the visible page.
        currentIndex = position;

        String index = StringUtils.concat(currentIndex + 1 + "", "/", imageList.size() + "");
        showIndex(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Retrofit's execute() blocks, so the download runs inside Observable.create on
     * Schedulers.io(); any exception thrown in subscribe reaches onError and shows the failure
     * toast.
     */
    private void saveImage(final String imagePath) {
        saveProgress.setVisibility(View.VISIBLE);

        // 保存到缓存目录，再保存到系统图库
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // The target file lives in the download directory and is named from the image URL
                // by FileUtils2.getCacheFileName.
                String pngFile = StringUtils.getDownloadPath(FileUtils2.getCacheFileName(imagePath));
                if (!TextUtils.isEmpty(pngFile)) {
                    File file = new File(pngFile);
                    Response<ResponseBody> response = HttpManager2.getInstance()
                            .apiRetrofit
                            .create(HttpApi.class)
                            .getUrl(imagePath)
                            .execute();
                    // A non-2xx HTTP status ends in onError without writing the file.
                    if (response.isSuccessful()) {
                        BufferedSink sink = Okio.buffer(Okio.sink(file));
                        try {
                            sink.writeAll(response.body().source());
                            sink.flush();
                        } finally {
                            response.body().close();
                            sink.close();
                        }

                        // 保存到系统图库
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), pngFile, "letalk", "letalk");
                        // insertImage copies the file into MediaStore and returns a content URI
                        // string, which is turned back into a file path for the scanner broadcast.
                        String realFilePath = ImageUtils.getRealPathFromUri(PreivewWrongImgActivity.this, Uri.parse(url));
                        // 扫描SD卡
                        Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");// 扫描广播
                        Uri uri = Uri.fromFile(new File(realFilePath));
                        scannerIntent.setData(uri);
                        // Asks the media scanner to index that path so gallery apps list it.
                        PreivewWrongImgActivity.this.sendBroadcast(scannerIntent);

                        // onComplete hides the spinner and shows the success toast on the main
                        // thread.
                        e.onComplete();
                    } else {
                        e.onError(new Exception("response failed"));
                    }

                }


            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Void value) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        saveProgress.setVisibility(View.GONE);
                        ToastUtils.makeText(PreivewWrongImgActivity.this, getString(R.string.common_save_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        saveProgress.setVisibility(View.GONE);
                        ToastUtils.makeText(PreivewWrongImgActivity.this, getString(R.string.common_save_success), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Serves pages directly from the activity's fragment list; FragmentPagerAdapter detaches
     * off-screen fragments rather than destroying them.
     */
    private class WrongImgPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments;

        private WrongImgPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
