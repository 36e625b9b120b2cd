/*
 * Runs the app's launch screen: a 1.5-second fade-in splash, runtime permission checks, an
 * optional timed advertisement, and then a login, main or guide-banner screen. The view model
 * supplies banner info plus two navigation LiveData streams. handleNavigationResult consumes both:
 * it starts the next activity or shows the swipeable guide banner. Banner bitmaps can arrive late
 * through a local broadcast that fills in the cached BannerInfo in place. Deep links arriving
 * through onCreate or onNewIntent record a start type and a target link in LeTalkApplication.
 * Those values decide whether the ad is loaded and where navigation goes.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.account.AccountDatabase;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.BannerInfo;
import com.fenvilin.letalk.imservice.service.LoadBannerService;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.base.ActivityStack;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.helper.GroupNavigator;
import com.fenvilin.letalk.ui.viewmodel.UserGuideViewModel;
import com.fenvilin.letalk.ui.widget.GuideBanner;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.libs.banner.holder.BannerHolder;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.dialog.AnimationType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideActivity extends BaseActivity {
    /**
     * Kept so onDestroy can recycle the ad bitmap once it is no longer displayed.
     */
    private Bitmap advertisingBitmap;

    private LinearLayout splashPage;
    private RelativeLayout advertisingLayout;
    private ImageView advertisingImage;
    private TextView skipText;
    private GuideBanner guideBanner;

    /**
     * Created only when an ad bitmap is available; the skip button and onDestroy cancel it so it
     * stops ticking and firing.
     */
    private CountDownTimer countDownTimer;

    private UserGuideViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate and setContentView, because a
        // title feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvilin.letalk.imservice.handler.banner");
        // Registered before the launcher check, so it is registered even when the activity
        // finishes at once; onDestroy unregisters it in both cases.
        LocalBroadcastManager.getInstance(this).registerReceiver(bannerReceiver, filter);

        // 避免从桌面启动程序后，会重新实例化入口类的activity
        if (isLauncherLaunch()) {
            finish();
        } else {
            setupWindow(null, true);
            setContentView(getLayoutId());
            bindViews();
            handleDeepLink();

            // Assigned only on the path that builds the UI; every later callback that reads
            // viewModel relies on this branch having run.
            viewModel = ViewModelProviders.of(this).get(UserGuideViewModel.class);
        }
    }

    /**
     * Returns true only when this activity is not the first in ActivityStack and its intent is a
     * MAIN action with the LAUNCHER category. For example, tapping the home-screen icon while the
     * app already has activities open yields true.
     */
    private boolean isLauncherLaunch() {
        boolean isMainActivity = false;
        if (!ActivityStack.isFirstActivity(this)) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    isMainActivity = true;
                }
            }
        }
        return isMainActivity;
    }

    private void bindViews() {
        splashPage = findViewById(R.id.splash_page);
        advertisingLayout = findViewById(R.id.rl_advertising);
        advertisingImage = findViewById(R.id.iv_advertising);
        skipText = findViewById(R.id.tv_skip);
        guideBanner = findViewById(R.id.sgb);

        // Tapping the ad stores its link and switches to the jump-target stream instead of normal
        // navigation.
        advertisingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdvertisingClick();
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the pending onFinish and further skip-label updates before moving straight
                // to navigation.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                dispatchStep(STEP_AD_COUNTDOWN);
            }
        });
    }

    /**
     * 处理外部跳转带有的scheme
     */
    private void handleDeepLink() {
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if ("letalk".equals(scheme) && "strong.letalk.find".equals(host)) {
                    // Start type 1 marks an external launch; onPostCreate then skips loading the
                    // ad, and handleNavigationResult opens MainActivity even while a GIF is
                    // running.
                    LeTalkApplication.setStartType(1);
                    String data = uri.getQueryParameter("data");
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // The data parameter must be a JSON object; malformed JSON is only
                            // logged, and no link is stored.
                            JSONObject jsonObj = new JSONObject(data);
                            if (jsonObj.has("url")) {
                                String url = jsonObj.getString("url");
                                // A web page the link names opens only on the app's own hosts.
                                String page = new UrlJumpProtocol(url).getUrl();
                                if (!TextUtils.isEmpty(url) && (!URLUtil.isNetworkUrl(page) || ServerConfig.isAppHost(page))) {
                                    LeTalkApplication.setLink(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void onAdvertisingClick() {
        // Does nothing unless the banner info is loaded and carries a non-empty link.
        LiveData<BannerInfo> liveBannerInfo = viewModel.getBannerInfo();
        if (liveBannerInfo != null) {
            BannerInfo bannerInfo = liveBannerInfo.getValue();
            if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.link)) {
                LeTalkApplication.setLink(bannerInfo.link);
                dispatchStep(STEP_AD_JUMP);
            }
        }
    }

    /**
     * Fills in the bitmap on the BannerInfo object already held by the LiveData, without emitting
     * a new value. startCountdown reads it later, so an image decoded before the splash animation
     * ends (and before permissions are granted) is shown as the ad; one decoded afterwards is not.
     */
    private BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenvilin.letalk.imservice.handler.banner".equals(intent.getAction()) && intent.hasExtra("HOME_BANNER_FILE_PATH")) {
                // isDestroyed exists only from API 17, so older devices check isFinishing alone;
                // the same guard recurs throughout the class.
                if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    LiveData<BannerInfo> liveBannerInfo = viewModel.getBannerInfo();
                    if (liveBannerInfo != null && liveBannerInfo.getValue() != null) {
                        BannerInfo bannerInfo = liveBannerInfo.getValue();
                        String filePathUrl = intent.getStringExtra("HOME_BANNER_FILE_PATH");
                        if (FileUtils2.isFileExist(filePathUrl) && bannerInfo != null) {
                            bannerInfo.bitmap = BitmapFactory.decodeFile(filePathUrl);
                        }
                    }
                }
            }
        }
    };

    /**
     * Step codes for dispatchStep: skipping the ad leads to normal navigation, and clicking it
     * leads to the ad's jump target.
     */
    private static final int STEP_AD_COUNTDOWN = 0;
    private static final int STEP_AD_JUMP = 1;

    /**
     * 跳过与广告点击的处理
     */
    private void dispatchStep(int step) {
        switch (step) {
            case STEP_AD_COUNTDOWN:
                observeNavigationTarget();
                break;
            case STEP_AD_JUMP:
                // The hasObservers check stops repeated clicks from adding duplicate observers,
                // which would run handleNavigationResult more than once per value.
                if (!this.viewModel.getJumpTarget().hasObservers()) {
                    viewModel.getJumpTarget().observe(this, (Observer<Pair<Integer, List<Bitmap>>>) this::handleNavigationResult);
                }
                break;
            default:
                break;
        }
    }

    private void handleNavigationResult(@Nullable Pair<Integer, List<Bitmap>> target) {
        // Values can be delivered after the activity has started finishing; starting activities
        // then is skipped.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        if (target == null || target.first == null) {
            return;
        }
        // The first element selects the outcome: 1 opens login, 2 opens the main screen, and 3
        // shows the guide banner with the bitmaps in the second element.
        switch (target.first) {
            case 1:
                startActivity(new Intent(UserGuideActivity.this, LoginActivity.class));
                finish();
                break;
            case 2:
                // While LeTalkApplication reports a GIF running, MainActivity is started only for
                // deep-link launches (start type 1). Otherwise this activity just finishes without
                // starting another.
                if (!LeTalkApplication.isGifRunning()) {
                    startActivity(new Intent(UserGuideActivity.this, MainActivity.class));
                } else {
                    if (LeTalkApplication.getStartType() == 1) {
                        startActivity(new Intent(UserGuideActivity.this, MainActivity.class));
                    }
                }
                finish();
                break;
            case 3:
                showBanner(target.second);
        }
    }

    /**
     * Replaces both the splash and the ad views with the guide banner. It reads the
     * isFromBannerHome extra here because navigateToNextPage uses it when the banner is dismissed.
     */
    public void showBanner(List<Bitmap> bitmaps) {
        guideBanner.setVisibility(View.VISIBLE);
        splashPage.setVisibility(View.GONE);
        advertisingLayout.setVisibility(View.GONE);
        fromBannerHome = getIntent().getBooleanExtra("isFromBannerHome", false);
        setupBanner(bitmaps);
    }

    private boolean fromBannerHome;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        startSplashAnimation();

        // Ads are loaded only for launches that are not deep links. When the banner info arrives
        // without a bitmap, startBannerService is asked to fetch it, and bannerReceiver then fills
        // it in when a broadcast with a file path arrives.
        if (LeTalkApplication.getStartType() != 1) {
            // 点击图标进入程序时，才去拿链接启动广告
            viewModel.loadBanner();
            viewModel.getBannerInfo().observe(this, (Observer<BannerInfo>) bannerInfo -> {
                if (bannerInfo != null && bannerInfo.bitmap == null) {
                    startBannerService();
                }
            });
        }
    }

    private void startSplashAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(1500);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runtime permissions do not exist below API 23, so the countdown starts directly.
                // Otherwise it starts only if everything is already granted; if not, it resumes
                // from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkAndRequestPermissions()) {
                    startCountdown();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        alpha.setAnimationListener(animationListener);
        splashPage.startAnimation(alpha);
    }

    private void startBannerService() {
        LiveData<BannerInfo> liveBannerInfo = viewModel.getBannerInfo();
        if (liveBannerInfo != null && liveBannerInfo.getValue() != null) {
            BannerInfo bannerInfo = liveBannerInfo.getValue();
            if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.bannerUrl)) {
                Intent intent = new Intent(this, LoadBannerService.class);
                // The service receives only the banner URL; nothing is started when the URL is
                // empty or the info has not loaded.
                intent.putExtra("HOME_BANNER__URL", bannerInfo.bannerUrl);
                startService(intent);
            }
        }
    }

    private boolean checkAndRequestPermissions() {
        boolean granted = true;
        // Only permissions still missing are collected, so a device that granted the storage
        // permissions but not phone state requests just that one.
        Set<String> permissions = new HashSet<>();
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (read != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (write != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        int locate = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (locate != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!permissions.isEmpty()) {
            String[] params = permissions.toArray(new String[permissions.size()]);
            // Request code 1 must match the case handled in onRequestPermissionsResult; returning
            // false makes the animation listener wait for that callback.
            ActivityCompat.requestPermissions(UserGuideActivity.this, params, 1);
            granted = false;
        }
        return granted;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives new deep links here rather than in onCreate, so the link is
        // parsed again.
        handleDeepLink();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (for example, an interrupted request) is ignored, which leaves the
        // screen waiting on the splash.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {
            case 1:
                // A single denied permission is enough to show the dialog instead of continuing.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDialog();
                        return;
                    }
                }
                startCountdown();
                break;
            default:
                break;
        }
    }
    /**
     * Both buttons close this activity; the second one first opens the app's system settings page
     * so the user can grant the permissions there.
     */
    private void showPermissionDialog() {
        DialogBuilder dialog = new DialogBuilder(UserGuideActivity.this, R.style.LeTalk_Dialog);
        dialog.withTitle(getString(R.string.common_policy_permissions))
                .withTitleColor(R.color.color_ff333333)
                .withDividerColor("#11000000")
                .withMessage(getString(R.string.chat_settings_policy_remind))
                .withMessageColor(R.color.color_ff5a5a5a)
                .withDialogColor("#FFFFFF")
                .withCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(AnimationType.Fadein);
        dialog.withButton1Text(getString(R.string.common_cancel));
        dialog.withButton2Text(getString(R.string.common_go_setting));

        dialog.setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    dialog.dismiss();
                    finish();
                }
            }
        });

        dialog.setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    GroupNavigator.openAppSettings(UserGuideActivity.this);
                    dialog.dismiss();
                    finish();
                }
            }
        });

        // Showing a dialog on a finishing or destroyed activity is skipped, since the activity's
        // window may no longer be valid.
        if (isFinishing()|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        dialog.show();
    }


    /**
     * Tick length in milliseconds; also the divisor that turns the remaining time into whole
     * seconds for the skip label.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;

    private void startCountdown() {
        LiveData<BannerInfo> liveBannerInfo = viewModel.getBannerInfo();
        if (liveBannerInfo != null) {
            BannerInfo bannerInfo = liveBannerInfo.getValue();
            if (bannerInfo != null && bannerInfo.bitmap != null) {
                showAdImage(bannerInfo.bitmap);
                // Total duration is 2 × 1000 × 2 = 4000 ms with 1000 ms ticks. Integer division
                // means a tick with 2500 ms left shows 2, and a tick at about 3999 ms shows 3.
                countDownTimer = new CountDownTimer(2 * COUNT_DOWN_INTERVAL * 2, COUNT_DOWN_INTERVAL) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String content = String.format(getString(R.string.guide_skip), millisUntilFinished / COUNT_DOWN_INTERVAL);
                        updateSkipText(content);
                    }

                    @Override
                    public void onFinish() {
                        observeNavigationTarget();
                    }
                };
                countDownTimer.start();
            } else {
                // Without a decoded ad bitmap, the ad step is skipped and navigation is observed
                // right away.
                observeNavigationTarget();
            }
        }
    }

    private void observeNavigationTarget() {
        // The guard matters because both onFinish and the skip button call this; without it the
        // same value would be handled twice.
        if (!viewModel.getNavigationTarget().hasObservers()) {
            viewModel.getNavigationTarget().observe(UserGuideActivity.this, (Observer<Pair<Integer, List<Bitmap>>>) this::handleNavigationResult);
        }
    }

    /**
     * A null bitmap leaves the splash visible unchanged.
     */
    public void showAdImage(Bitmap bitmap) {
        if (bitmap != null) {
            advertisingBitmap = bitmap;
            advertisingImage.setImageBitmap(advertisingBitmap);
            advertisingLayout.setVisibility(View.VISIBLE);
            splashPage.setVisibility(View.GONE);
        }
    }

    public void updateSkipText(String content) {
        if (!TextUtils.isEmpty(content)) {
            SpannableString spannableString = new SpannableString(content);
            ForegroundColorSpan colorSpanSkip = new ForegroundColorSpan(Color.parseColor("#48bb7d"));
            // Only the final character of the label gets the colour span; the span covers the
            // range from length−1 to length.
            spannableString.setSpan(colorSpanSkip, content.length() - 1, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            skipText.setText(spannableString);
        }
    }

    /**
     * 设置Banner样式
     */
    private void setupBanner(List<Bitmap> list) {
        // Indicator sizes are passed as plain numbers, with delay and period both 5; the list
        // becomes the banner's data, which onDestroy later recycles.
        guideBanner.setIndicatorWidth(6)
                .setIndicatorHeight(6)
                .setIndicatorGap(12)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(BannerHolder.class)
                .setTransformerClass(null)
                .setBarPadding(0f, 10f, 0f, 10f)
                .setDelay(5L)
                .setPeriod(5L)
                .setSource(list)
                .startScroll();

        // Both the jump and skip actions on the banner lead to the same navigation.
        guideBanner.setOnJumpClickL(new GuideBanner.OnJumpClickListener() {
            @Override
            public void onJumpClick() {
                navigateToNextPage();
            }

            @Override
            public void onSkipClick() {
                navigateToNextPage();
            }
        });
    }


    private void navigateToNextPage() {
        // A finishing or destroyed activity only calls finish, so no new screen is started from
        // it.
        if (isFinishing()) {
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            finish();
        } else {
            // When the banner was opened from inside the app (the isFromBannerHome extra), closing
            // it just returns to the caller.
            if (this.fromBannerHome) {
                finish();
            } else {
                AccountDatabase.AccountInfo info = AccountDatabase.getInstance().getAccountInfo();
                if (info == null) {
                    // 无用户记录，则跳至登录界面
                    startActivity(new Intent(UserGuideActivity.this, LoginActivity.class));
                    finish();
                } else {
                    // For login type 0, a stored token decides between main and login. Any other
                    // type needs both a stored user name and password to go to main.
                    if (info.getLoginType() == 0) {
                        if (TextUtils.isEmpty(info.getToken())) {
                            startActivity(new Intent(this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(info.getUserName()) && !TextUtils.isEmpty(info.getPassword())) {
                            startActivity(new Intent(this, MainActivity.class));
                        } else {
                            startActivity(new Intent(this, LoginActivity.class));
                        }
                        finish();
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Bitmaps are recycled before the list is cleared, because the banner's list is the only
        // reference this class keeps to them.
        if (guideBanner != null && guideBanner.getData() != null && !guideBanner.getData().isEmpty()) {
            List<Bitmap> bitmaps = guideBanner.getData();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }

        if (advertisingBitmap != null && !advertisingBitmap.isRecycled()) {
            advertisingBitmap.recycle();
        }
        advertisingBitmap = null;

        // Unregistered here to pair with the registration in onCreate, so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bannerReceiver);

        // Cancelling keeps a running countdown from calling observeNavigationTarget after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }



}
