/*
 * Launch screen that fades in a splash view and then waits for storage and phone-state permissions
 * on Android 6.0 and later. Once they are granted, it either shows an advertising image with a
 * four-second skip countdown or moves on at once. Where it goes next comes from
 * UserGuideViewModel: it observes the secondary images after the countdown or skip, and the
 * primary images after a tap on the ad. Each emitted Pair's first value selects login, main or a
 * swipeable guide banner of bitmaps. The ad bitmap sits on the view model's SettingBanner config;
 * when the config arrives without one, a download service is started and a local broadcast later
 * fills it in.
 */
package com.fenvilin.letalk.ui.activity.login;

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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.setting.SettingBanner;
import com.fenvilin.letalk.imservice.manager.IMMessageManager;
import com.fenvilin.letalk.imservice.service.UpLoadBannerService;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.ui.activity.MainActivity;
import com.fenvilin.letalk.ui.activity.base.ActivityTracker;
import com.fenvilin.letalk.ui.activity.base.BaseActivity;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.viewmodel.UserGuideViewModel;
import com.fenvilin.letalk.ui.widget.GuideBanner;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.libs.animation.scale.ScaleAnimator;
import com.fenvilin.libs.view.DialogBuilder;
import com.fenvilin.libs.view.effects.DialogAnimation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户启动引导页
 *
 */
public class UserGuideActivity extends BaseActivity {
    private LinearLayout splashLayout;
    private RelativeLayout advertisingLayout;
    private ImageView advertisingImage;
    /**
     * 跳过
     */
    private TextView skipText;
    private GuideBanner guideBanner;
    private TextView guideSkipText;
    /**
     * Kept so onDestroy can recycle the ad image.
     */
    private Bitmap advertisingBitmap;
    /**
     * 计时器开始倒计时
     */
    private CountDownTimer countDownTimer;
    private UserGuideViewModel viewModel;
    /**
     * Read from the intent only when the guide banner is shown. When true, leaving the guide just
     * finishes instead of routing to login or main.
     */
    private boolean isFromBannerHome;

    /**
     * Fills the config's bitmap from the downloaded file. It only mutates the SettingBanner object
     * in place, so LiveData observers are not notified. The bitmap is used only when
     * showSplashCountdown next reads the config, and not at all if that decision was already made.
     */
    private BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvilin.letalk.imservice.handler.banner".equals(action)) {
                // 获取banner地址
                if (intent.hasExtra("HOME_BANNER_FILE_PATH") && !isFinishing() &&
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    // The isFinishing check also keeps viewModel from being used after onCreate
                    // finished early without creating it. isDestroyed exists only from API 17,
                    // hence the version test.
                    LiveData<SettingBanner> guideConfig = viewModel.getGuideConfig();
                    if (guideConfig != null && guideConfig.getValue() != null) {
                        SettingBanner config = guideConfig.getValue();
                        String filePath = intent.getStringExtra("HOME_BANNER_FILE_PATH");
                        if (FileUtils2.fileExists(filePath) && null != config) {
                            config.bitmap = BitmapFactory.decodeFile(filePath);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide;
    }

    @Override
    protected boolean needsImService() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不显示系统的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Registered before the launcher check, so onDestroy's unregister always has a matching
        // registration whichever branch runs.
        IntentFilter backfilter = new IntentFilter();
        backfilter.addAction("com.fenvilin.letalk.imservice.handler.banner");
        LocalBroadcastManager.getInstance(this).registerReceiver(bannerReceiver, backfilter);

        // When this check is true the activity finishes with no views bound and no view model
        // created.
        if (isLauncherIntent()) {
            finish();
        } else {
            // 设置标题View
            setToolbarTitle(null, true);
            setContentView(getLayoutId());
            bindViews();
            handleDeepLink();
            // 创建ViewModel
            viewModel = ViewModelProviders
                    .of(this)
                    .get(UserGuideViewModel.class);
        }
    }

    /**
     * Returns true only when ActivityTracker does not report this as the single activity and the
     * intent has the MAIN action with the LAUNCHER category. Any other intent, including a deep
     * link, gives false.
     */
    private boolean isLauncherIntent() {
        if (!ActivityTracker.isSingleActivity(this)) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action);
            }
        }
        return false;
    }

    private void bindViews() {
        splashLayout = (LinearLayout) findViewById(R.id.splash_page);
        advertisingLayout = (RelativeLayout) findViewById(R.id.rl_advertising);
        advertisingImage = (ImageView) findViewById(R.id.iv_advertising);
        skipText = (TextView) findViewById(R.id.tv_skip);
        guideBanner = (GuideBanner) findViewById(R.id.sgb);
        guideSkipText = (TextView) findViewById(R.id.guide_skip);
        advertisingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBanner();
            }
        });
        // Cancelling stops the countdown text and keeps onFinish from calling openNextScreen a
        // second time.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                dispatchNavigation(0);
            }
        });
        guideSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-scrolling is stopped before leaving. The banner's own jump callback in
                // setupBannerGuide takes the same route.
                guideBanner.stopScroll();
                navigateAfterGuide();
            }
        });
    }

    /**
     * Acts only on scheme "letalk" with host "strong.letalk.find". It sets start type 1, which
     * makes onPostCreate skip the guide config and lets navigateByResult open main despite a
     * running GIF. The "data" query parameter is parsed as JSON; for example, data={"url":"x"}
     * stores "x" as the pending link when it passes the host rule. Malformed JSON is printed and
     * ignored, with start type 1 already set.
     */
    private void handleDeepLink() {
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if ("letalk".equals(scheme) && "strong.letalk.find".equals(host)) {
                    LeTalkApplication.setStartType(1);
                    String notificationData = uri.getQueryParameter("data");
                    if (!TextUtils.isEmpty(notificationData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(notificationData);
                            if (jsonObject.has("url")) {
                                String url = jsonObject.getString("url");
                                // A web page the link names opens only on the app's own hosts.
                                String page = new UrlJumpProtocol(url).getUrl();
                                // URLUtil.isNetworkUrl is true for http and https pages, so such a
                                // page is kept only on an app host. A link whose resolved page is
                                // not a web address is kept as is.
                                if (!TextUtils.isEmpty(url) && (!URLUtil.isNetworkUrl(page) || ServerConfig.isAppHost(page)))
                                    LeTalkApplication.setLink(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 点击以后界面 跳转
     */
    private void openBanner() {
        // Does nothing until the config has loaded and carries a non-empty link, so taps before
        // that are ignored.
        LiveData<SettingBanner> guideConfig = viewModel.getGuideConfig();
        if (guideConfig != null && guideConfig.getValue() != null) {
            SettingBanner entity = guideConfig.getValue();
            if (entity != null && !TextUtils.isEmpty(entity.link)) {
                if (countDownTimer != null) {
                    // As with the skip, onFinish must not call openNextScreen after the tap.
                    countDownTimer.cancel();
                }
                // The link is stored on the application before navigation starts.
                LeTalkApplication.setLink(entity.link);
                dispatchNavigation(1);
            }
        }
    }

    /**
     * 分发导航
     *
     * @param action the action
     */
    private void dispatchNavigation(int action) {
        // Action 0 goes through openNextScreen and the secondary images, and 1 observes the
        // primary images; any other value does nothing. The hasObservers check keeps repeated taps
        // from registering more than one observer.
        switch (action) {
            case 0:
                openNextScreen();
                break;
            case 1:
                if (!viewModel.getPrimaryImages().hasObservers()) {
                    viewModel.getPrimaryImages().observe(this, new Observer<Pair<Integer, List<Bitmap>>>() {
                        @Override
                        public void onChanged(@Nullable Pair<Integer, List<Bitmap>> integerListPair) {
                            navigateByResult(integerListPair);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Ignores results once the activity is finishing or destroyed, and ignores any null pair or
     * first value. First value 1 opens login. 2 finishes and opens main unless
     * LeTalkApplication.isGifRunning() is true with a start type other than 1. 3 shows the guide
     * banner, or opens login when the list is null or empty, so (3, empty list) lands on login.
     * Other values are ignored.
     */
    private void navigateByResult(Pair<Integer, List<Bitmap>> pair) {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            if (pair != null && pair.first != null) {
                switch (pair.first) {
                    case 1:
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        break;
                    case 2:
                        if (!LeTalkApplication.isGifRunning()
                                || LeTalkApplication.getStartType() == 1) {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                        finish();
                        break;
                    case 3:
                        List<Bitmap> listImg = pair.second;
                        if (null == listImg || listImg.size() == 0) {
                            startActivity(new Intent(this, LoginActivity.class));
                            finish();
                        } else {
                            showBannerImages(listImg);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 这里也需要获取更新UI信息
     */
    public void showBannerImages(List<Bitmap> images) {
        //初始化引导页视图列表
        guideSkipText.setVisibility(View.VISIBLE);
        guideBanner.setVisibility(View.VISIBLE);
        // Hides both the splash and ad views, so only the banner and its skip text remain.
        splashLayout.setVisibility(View.GONE);
        advertisingLayout.setVisibility(View.GONE);
        isFromBannerHome = getIntent().getBooleanExtra("isFromBannerHome", false);
        setupBannerGuide(images);
    }

    /**
     * Returns false; onCreate calls setContentView itself, and only after the launcher check
     * passes.
     */
    @Override
    protected boolean shouldInflateLayout() {
        return false;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs on every creation, including recreation after a configuration change, which
        // restarts the fade and the countdown path.
        startFadeInAnimation();
        // With start type 1 from a deep link, the repository is not prepared and no config
        // observer is added here.
        if (LeTalkApplication.getStartType() != 1) {
            viewModel.ensureRepository();
            viewModel.getGuideConfig().observe(this, new Observer<SettingBanner>() {
                @Override
                public void onChanged(@Nullable SettingBanner config) {
                    // A config that already carries a bitmap needs no download, and a null config
                    // starts nothing.
                    if (config != null && config.bitmap == null) {
                        startBannerUploadService();
                    }
                }
            });
        }
    }

    /**
     * 启动界面渐变显示
     */
    private void startFadeInAnimation() {
        // A 1.5-second fade of the splash layout from transparent to opaque. The countdown path
        // begins only when the fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        //设置动画持续时长
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showSplashCountdown();
                } else {
                    // When permissions are missing, hasRequiredPermissions has already shown the
                    // request dialog, and onRequestPermissionsResult continues the flow.
                    if (hasRequiredPermissions()) {
                        showSplashCountdown();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        splashLayout.startAnimation(alphaAnimation);
    }

    /**
     * 获取banner信息，并启动下载服务
     */
    private void startBannerUploadService() {
        LiveData<SettingBanner> guideConfig = viewModel.getGuideConfig();
        if (guideConfig != null && guideConfig.getValue() != null) {
            SettingBanner entity = guideConfig.getValue();
            // An empty image URL starts no service, so no broadcast will later supply a bitmap.
            if (entity != null && !TextUtils.isEmpty(entity.imageUrl)) {
                Intent intent = new Intent(this, UpLoadBannerService.class);
                intent.putExtra("HOME_BANNER__URL", entity.imageUrl);
                startService(intent);
            }
        }
    }

    private boolean hasRequiredPermissions() {
        // Collects only the permissions not yet granted, and the dialog asks for just those.
        Set<String> permissions = new HashSet<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!permissions.isEmpty()) {
            String[] permissionArray = permissions.toArray(new String[permissions.size()]);
            // Request code 1 is the case handled in onRequestPermissionsResult.
            ChatUiHelper.showPermissionDialog(this,
                    getString(R.string.common_dialog_permission_title_phone_status_and_storage),
                    getString(R.string.common_dialog_permission_message_phone_status_and_storage),
                    this,
                    permissionArray,
                    1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, changes nothing, and the
        // splash stays up.
        if (grantResults.length != 0) {
            switch (requestCode) {
                case 1:
                    // 用户拒绝 就进行提示
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDeniedDialog();
                            return;
                        }
                    }
                    // 用户允许了 就显示倒计时
                    showSplashCountdown();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示权限拒绝对话框
     */
    private void showPermissionDeniedDialog() {
        // Both buttons finish the activity, and the second opens the app's settings first.
        // Touching outside does not dismiss the dialog.
        final DialogBuilder dialog = new DialogBuilder(this, R.style.LeTalk_Dialog);
        dialog.
                withTitle(getString(R.string.common_policy_permissions)).
                withTitleColor(R.color.color_ff333333).
                withDividerColor("#11000000").
                withMessage(getString(R.string.chat_settings_policy_remind)).
                withMessageColor(R.color.color_ff5a5a5a).
                withDialogColor("#FFFFFF").
                setCancelableOnTouchOutside(false).
                withDuration(100).
                withEffect(DialogAnimation.Fadein).
                withButton1Text(getString(R.string.common_cancel)).
                withButton2Text(getString(R.string.common_go_setting)).
                setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing() &&
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                            dialog.dismiss();
                            finish();
                        }
                    }
                }).
                setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinishing() &&
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                            ChatUiHelper.goToApplicationSettings(UserGuideActivity.this);
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
        // The dialog is shown only while the activity is still alive.
        if (!isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            dialog.show();
        }
    }

    /**
     * 设置显示时长,4s后跳转，或者点击跳过 跳转到主界面
     */
    private void showSplashCountdown() {
        // Without a config bitmap, including when the download broadcast has not arrived yet, it
        // moves on at once. A null LiveData does nothing.
        LiveData<SettingBanner> data = viewModel.getGuideConfig();
        if (data != null) {
            SettingBanner config = data.getValue();
            if (config != null && config.bitmap != null) {
                showAdvertisingImage(config.bitmap);
                // Ticks about once a second over 4000 ms. The count is truncated by integer
                // division, so 2999 ms left shows 2.
                countDownTimer = new CountDownTimer(4000L, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        String skipCountdown = String.format(
                                getString(R.string.guide_skip),
                                (millisUntilFinished / 1000));
                        showSkipCountdownText(skipCountdown);
                    }

                    @Override
                    public void onFinish() {
                        openNextScreen();
                    }
                };
                countDownTimer.start();
            } else {
                openNextScreen();
            }
        }
    }

    /**
     * Navigation happens only when the view model posts a Pair; an observer added when a value is
     * already set receives it right away. The hasObservers check keeps the skip and the timer from
     * registering two observers.
     */
    private void openNextScreen() {
        if (!viewModel.getSecondaryImages().hasObservers()) {
            viewModel.getSecondaryImages().observe(this, new Observer<Pair<Integer, List<Bitmap>>>() {
                @Override
                public void onChanged(@Nullable Pair<Integer, List<Bitmap>> integerListPair) {
                    navigateByResult(integerListPair);
                }
            });
        }
    }

    /**
     * 显示中心广告
     */
    public void showAdvertisingImage(Bitmap bitmap) {
        // A null bitmap is ignored and leaves the splash view showing.
        if (bitmap != null) {
            advertisingBitmap = bitmap;
            advertisingImage.setImageBitmap(advertisingBitmap);
            advertisingLayout.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取文字的显示
     *
     * @param message 消息
     */
    public void showSkipCountdownText(String message) {
        if (!TextUtils.isEmpty(message)) {
            SpannableString span = new SpannableString(message);
            // Only the last character is colored: for a 6-character message the span covers index
            // 5 to 6.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#48bb7d")),
                    message.length() - 1, message.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            skipText.setText(span);
        }
    }

    /**
     * 初始化滚动banner 的 配置界面
     *
     * @param list 图片
     */
    private void setupBannerGuide(List<Bitmap> list) {
        // Indicators are 6 by 6 with a gap of 12. Delay and period are both 5, in the banner's own
        // units.
        guideBanner.setIndicatorWidth(6.0f)
                .setIndicatorHeight(6.0f)
                .setIndicatorGap(12.0f)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(ScaleAnimator.class)
                .setUnselectAnimClass(null)
                .setIndicatorMargins(0, 10, 0, 10)
                .setDelay(5)
                .setPeriod(5)
                .setSource(list)
                .setup();
        // The jump callback routes exactly like the guide's skip text.
        guideBanner.setOnJumpClickL(new GuideBanner.OnJumpClickListener() {
            @Override
            public void onJump() {
                navigateAfterGuide();
            }
        });
    }

    /**
     * Navigate after guide.
     */
    private void navigateAfterGuide() {
        // A finishing or destroyed activity just finishes without starting anything. So does one
        // opened with isFromBannerHome, which returns to its caller.
        if (isFinishing()) {
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            finish();
        } else {
            if (isFromBannerHome) {
                finish();
            } else {
                // With no stored login info, login opens. Login type 0 opens main only with a
                // non-empty password. Any other type needs both a third-party token and a password
                // MD5, so type 2 with a token but an empty MD5 opens login.
                LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();
                if (loginInfo == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                    if (loginInfo.getLoginType() == 0) {
                        if (TextUtils.isEmpty(loginInfo.getPwd())) {
                            startActivity(new Intent(this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(loginInfo.getThirdToken()) && !TextUtils.isEmpty(loginInfo.getPwdMd5())) {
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
        // Banner bitmaps are recycled and the list cleared before super.onDestroy, while this
        // activity still holds them; not on a configuration change, when the ViewModel keeps them
        // for the recreated activity.
        if (!isChangingConfigurations() && guideBanner != null && guideBanner.getData() != null && !guideBanner.getData().isEmpty()) {
            List<Bitmap> bitmaps = guideBanner.getData();
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Debugger.d("UserGuideActivity", "onDestroy" + "  bitmap  recycle");
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
        if (!isChangingConfigurations() && advertisingBitmap != null && !advertisingBitmap.isRecycled()) {
            Debugger.d("UserGuideActivity", "onDestroy" + "  mBitmap  recycle");
            advertisingBitmap.recycle();
        }
        // The reference is dropped even when the bitmap was kept for a configuration change.
        advertisingBitmap = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bannerReceiver);
        // Cancelled so onFinish cannot navigate from a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Uses the application context, since this activity is going away. This call runs on every
        // destroy, including configuration changes.
        IMMessageManager.getInstance().loadSystemFaultNotice(getApplicationContext());
        super.onDestroy();
    }


}
