/*
 * Runs a Cordova web page under a custom toolbar and connects it to native features: titles, back
 * and close handling, toolbar menus, sharing, camera and gallery picks, location and device data.
 * onCreate reads the intent extras, binds and styles the views, creates the share SDK handles and
 * the media helper, then loadPageUrl builds the Cordova engine on first use and loads the URL.
 * Page script reaches native code through the Cordova plugin bridge interfaces and the
 * CourseDetails script interface. Native code answers by loading javascript: URLs such as
 * clickBack(), clickMenu(...) or checkLatLon(...). Fields carry the state these paths share, and
 * the web view's tag records whether the current load failed.
 */
package com.fenvilin.letalk.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.meltavel.log.watcher.Debugger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.a.b.g_2;
import com.google.a.u;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.cordova.entity.NativeHeadInfo;
import com.fenvilin.letalk.cordova.entity.ThirdShareInfo;
import com.fenvilin.letalk.cordova.plugins.LeTalkCorePlugin;
import com.fenvilin.letalk.cordova.plugins.LeTalkERPCorePlugin;
import com.fenvilin.letalk.datebase.dao.AccountDatabase;
import com.fenvilin.letalk.datebase.entity.UserDetail;
import com.fenvilin.letalk.helper.DeepLinkOpener;
import com.fenvilin.letalk.helper.MediaPickerHelper;
import com.fenvilin.letalk.http.ApiClient;
import com.fenvilin.letalk.http.JsonUtils;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.CourseDetailsData;
import com.fenvilin.letalk.http.entity.CourseShare;
import com.fenvilin.letalk.http.entity.LocationInfo;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.manager.LoginManager;
import com.fenvilin.letalk.imservice.support.IdGenerator;
import com.fenvilin.letalk.jsbridge.CourseDetailsJsInterface;
import com.fenvilin.letalk.security.cipher.SecurityUtils;
import com.fenvilin.letalk.ui.activity.base.ActivityDialogs;
import com.fenvilin.letalk.ui.adapter.ShareAdapter;
import com.fenvilin.letalk.ui.entity.ThirdShare;
import com.fenvilin.letalk.ui.navigation.GroupNavigator;
import com.fenvilin.letalk.ui.widget.ImageViewActionProvider;
import com.fenvilin.letalk.ui.widget.TextViewActionProvider;
import com.fenvilin.letalk.utils.FileUtils;
import com.fenvilin.letalk.utils.ImageLoaderUtils;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.zbar.crypto.CipherUtils;
import com.fenvilin.libs.display.DisplayUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.utils.BitmapUtil;
import com.fenvilin.libs.utils.ClipboardUtils;
import com.fenvilin.libs.utils.ColorUtils;
import com.fenvilin.libs.utils.DensityUtils;
import com.fenvilin.libs.utils.FontUtils;
import com.fenvilin.libs.utils.ScreenUtils;
import com.fenvilin.libs.view.ShadowLayout;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.player.strongclasslib.course.CourseDetailActivity;
import com.fenvilin.player.strongclasslib.player.CMakePlayerActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;

/**
 * Lifecycle callbacks are passed to the Cordova web view only when it exists. It stays null until
 * loadPageUrl first runs initWebEngine, which is why each forwarding method checks it first.
 * Header menu entries from the page are grouped by groupId in nativeHeadMap. showMenu rebuilds
 * that map, onCreateOptionsMenu turns it into toolbar items, and onClick(int, View) reads it when
 * an item is tapped.
 */
public class LeTalkCordovaWebViewActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener,
        WbShareCallback, LeTalkCorePlugin.CoreActivityBridge, LeTalkERPCorePlugin.ErpActivityBridge,
        CourseDetailsJsInterface.Listener, MediaPickerHelper.Callback, ShareAdapter.Listener,
        ImageViewActionProvider.Listener, TextViewActionProvider.Listener {

    private static final String TAG = "LeTalkCordovaWebViewAct";
    /**
     * Whether the Cordova view keeps running while the activity is paused. loadPageUrl overwrites
     * it with the KeepRunning preference, which defaults to true, and onResume and onPause pass it
     * to the Cordova view.
     */
    protected boolean keepRunning = true;
    /**
     * Set by customBack when the page passes a non-empty parameter. While it is true, back presses
     * call the page's clickBack() instead of moving through native history, until H5CallBack or a
     * hardware back key-down clears it.
     */
    private boolean isCustomBack = false;
    /**
     * Set by customClose when the page passes a non-empty parameter. While it is true,
     * closeActivity calls the page's clickClose() and waits for H5CallClose instead of finishing.
     */
    private boolean isCustomClose = false;
    /**
     * Chooses which page function receives the next location fix: checkPunchclock when true,
     * checkLatLon when false. The location listener reads it only when the fix arrives, so the
     * most recent request wins.
     */
    private boolean isClockIn = false;

    protected int toolbarColor;
    protected int statusBarColor;
    protected int toolbarScrollFlags;
    /**
     * Page address loaded by onCreate. initIntentExtras resolves it from the launching intent's
     * data.
     */
    protected String url;

    protected int iconDefaultColor;
    protected int iconDisabledColor;
    protected int iconPressedColor;
    /**
     * Drawable resource used as the background of the close, back, forward and more buttons in
     * applyToolbarStyle.
     */
    protected int iconSelector;

    protected CoordinatorLayout coordinatorLayout;
    protected AppBarLayout appBar;
    protected Toolbar toolbar;
    protected RelativeLayout toolbarLayout;
    protected TextView titleView;
    protected ImageButton closeButton, backButton, forwardButton;
    protected ImageButton moreButton;
    protected ImageView shareButton;

    /**
     * Its tag holds a Pair<Boolean, Integer> meaning (load succeeded, error code). onPageStarted
     * writes (true, 0), onReceivedError writes (false, code), and onPageFinished plus its delayed
     * reveal read it.
     */
    protected SystemWebView webView;
    private TextView errorText;
    private RelativeLayout errorLayout;
    protected View gradientView;

    protected boolean showDivider;
    protected boolean gradientDivider;
    protected int dividerColor;
    protected float dividerHeight;
    protected View dividerView;

    protected boolean showProgressBar;
    protected int progressBarColor;
    protected float progressBarHeight;
    protected ProgressBar progressBar;
    /**
     * Shown by onPageStarted and hidden by onPageFinished, so it covers the page while it loads.
     */
    private FrameLayout loadingLayout; //  加载动画

    protected String titleDefault;
    protected boolean updateTitleFromHtml;
    protected float titleSize;
    protected String titleFont;
    protected int titleColor;

    protected float urlSize;
    protected String urlFont;
    protected int urlColor;

    protected RelativeLayout menuLayout;
    protected ShadowLayout menuShadowLayout;
    protected int menuColor;
    protected int menuDropShadowColor;
    protected float menuDropShadowSize;
    protected int menuSelector;
    protected LinearLayout menuBackground;
    protected LinearLayout menuRefreshItem;
    protected TextView menuRefreshText;
    protected LinearLayout menuShareViaItem;
    protected TextView menuShareViaText;
    protected LinearLayout menuCopyLinkItem;
    protected TextView menuCopyLinkText;
    protected LinearLayout menuOpenWithItem;
    protected TextView menuOpenWithText;
    protected float menuTextSize;
    protected String menuTextFont;
    protected int menuTextColor;

    protected boolean showMenuRefresh;
    protected int refreshStringRes;
    protected boolean showMenuShareVia;
    protected int shareViaStringRes;
    protected boolean showMenuCopyLink;
    protected int copyLinkStringRes;
    protected boolean showMenuOpenWith;
    protected int openWithStringRes;

    protected int closeEnterAnim;
    protected int closeExitAnim;

    protected boolean backPressToClose;
    protected int copiedToastStringRes;

    // Cordova
    protected String launchUrl;
    /**
     * Preferences from config.xml, built by parseConfigXml. Both initWebEngine and loadPageUrl
     * read from it, so parseConfigXml must run first.
     */
    protected CordovaPreferences cordovaPreferences;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaWebView cordovaWebView;
    protected SystemWebViewEngine webViewEngine;
    protected CordovaInterfaceImpl cordovaInterface;

    /**
     * Its value is also the name of the page function that onMediaObtained calls with the picked
     * result, for example takePicture or openVideo.
     */
    private String resultType;  //用来判断是打开图片还是视频


    /**
     * Dropdown that lists the entries of a multi-entry header group. It is 128dp wide, and the
     * arrow margins computed in onClick(int, View) assume that width.
     */
    private PopupWindow morePopup;
    private LinearLayout moreContainer;
    private View moreView;
    private ImageView arrowUp;

    /**
     * The last request passed to showThirdSharePopup. After a row is tapped, the share handlers
     * read its title, summary, URLs and image from here.
     */
    private ThirdShareInfo thirdShareInfo;
    private PopupWindow sharePopup;
    private RecyclerView shareRecycler;
    private RecyclerView otherRecycler;
    private ShareAdapter shareAdapter;
    private ShareAdapter otherAdapter;
    private IWXAPI wxApi;
    private com.tencent.tauth.c_2 tencentApi;
    private WbShareHandler weiboHandler;

    /**
     * Created in onCreate and released in onDestroy. Activity results and permission results are
     * passed to it before this activity handles them itself.
     */
    private MediaPickerHelper mediaHelper;

    // nativeHead
    private Map<Integer/* 所属item */, List<NativeHeadInfo>> nativeHeadMap = new g_2<>();


    /**
     * Fills each styling and behaviour field from intent extras, falling back to theme colours and
     * app resources, then resolves url. It must run before setupMenuAndToolbar and
     * applyToolbarStyle, which read these fields. The intent must carry a data URI, because its
     * string form and query are read without a null check.
     */
    protected void initIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // trying to read defaults from theme
            final int intValue = new TypedValue().data;

            // The colour lookups below pick values by position in this attribute array, so
            // reordering the array changes which theme colour each field gets.
            TypedArray typedArray = obtainStyledAttributes(intValue, new int[]{
                    R.attr.colorPrimaryDark,
                    R.attr.colorPrimary,
                    R.attr.colorAccent,
                    android.R.attr.textColorPrimary,
                    android.R.attr.textColorSecondary});
            int themeColorDark = typedArray.getColor(0, ContextCompat.getColor(this, R.color.LeTalkGray));
            int themeColor = typedArray.getColor(1, ContextCompat.getColor(this, R.color.color_FFFFFF));
            int themePrimaryTextColor = typedArray.getColor(2, ContextCompat.getColor(this, R.color.LeTalkBlack));
            // The array is recycled as soon as the colours are read, and it must not be used after
            // this point.
            typedArray.recycle();

            int toolbarColor = themeColor;
            int iconDefaultColor = themePrimaryTextColor;

            this.statusBarColor = intent.getIntExtra("statusBarColor", themeColorDark);
            this.toolbarColor = intent.getIntExtra("toolbarColor", toolbarColor);
            this.toolbarScrollFlags = intent.getIntExtra("toolbarScrollFlags", AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            this.toolbarScrollFlags = intent.getIntExtra("toolbarScrollFlags", 0);

            this.iconDefaultColor = intent.getIntExtra("iconDefaultColor", iconDefaultColor);
            // The disabled tint defaults to a colour derived from this.iconDefaultColor, so this
            // line must stay after the default colour is assigned.
            this.iconDisabledColor = intent.getIntExtra("iconDisabledColor", ColorUtils.toDisabledColor(this.iconDefaultColor));
            this.iconPressedColor = intent.getIntExtra("iconPressedColor", this.iconDefaultColor);
            this.iconSelector = intent.getIntExtra("iconSelector", R.drawable.selector_grey);

            this.showDivider = intent.getBooleanExtra("showDivider", true);
            this.gradientDivider = intent.getBooleanExtra("gradientDivider", false);
            this.dividerColor = intent.getIntExtra("dividerColor", ContextCompat.getColor(this, android.R.color.white));
            this.dividerHeight = intent.getFloatExtra("dividerHeight", getResources().getDimension(R.dimen.defaultDividerHeight));

            this.showProgressBar = intent.getBooleanExtra("showProgressBar", true);
            this.progressBarColor = intent.getIntExtra("progressBarColor", ContextCompat.getColor(this, R.color.color_53ea6f));
            this.progressBarHeight = intent.getFloatExtra("progressBarHeight", getResources().getDimension(R.dimen.defaultMenuCornerRadius));

            this.titleDefault = intent.getStringExtra("titleDefault");
            this.updateTitleFromHtml = intent.getBooleanExtra("updateTitleFromHtml", true);
            this.titleSize = intent.getFloatExtra("titleSize", getResources().getDimension(R.dimen.largest_font_size));
            this.titleFont = (intent.getStringExtra("titleFont") == null) ? "Roboto-Medium.ttf" : intent.getStringExtra("titleFont");
            this.titleColor = intent.getIntExtra("titleColor", ContextCompat.getColor(this, R.color.color_FFFFFF));

            this.urlSize = intent.getFloatExtra("urlSize", getResources().getDimension(R.dimen.defaultUrlSize));
            this.urlFont = (intent.getStringExtra("urlFont") == null) ? "Roboto-Regular.ttf" : intent.getStringExtra("urlFont");
            this.urlColor = intent.getIntExtra("urlColor", ContextCompat.getColor(this, R.color.color_FFFFFF));

            this.menuColor = intent.getIntExtra("menuColor", ContextCompat.getColor(this, R.color.color_FFFFFF));
            this.menuDropShadowColor = intent.getIntExtra("menuDropShadowColor", ContextCompat.getColor(this, R.color.LeTalkBlack10));
            this.menuDropShadowSize = intent.getFloatExtra("menuDropShadowSize", getResources().getDimension(R.dimen.defaultMenuDropShadowSize));
            this.menuSelector = intent.getIntExtra("menuSelector", R.drawable.selector_grey);
            this.menuTextSize = intent.getFloatExtra("menuTextSize", getResources().getDimension(R.dimen.defaultMenuTextSize));
            this.menuTextFont = (intent.getStringExtra("menuTextFont") == null) ? "Roboto-Regular.ttf" : intent.getStringExtra("menuTextFont");
            this.menuTextColor = intent.getIntExtra("menuTextColor", ContextCompat.getColor(this, R.color.LeTalkBlack));

            this.showMenuRefresh = intent.getBooleanExtra("showMenuRefresh", true);
            this.refreshStringRes = intent.getIntExtra("stringResRefresh", R.string.common_refresh);
            this.showMenuShareVia = intent.getBooleanExtra("showMenuShareVia", true);
            this.shareViaStringRes = intent.getIntExtra("stringResShareVia", R.string.share_via);
            this.showMenuCopyLink = intent.getBooleanExtra("showMenuCopyLink", true);
            this.copyLinkStringRes = intent.getIntExtra("stringResCopyLink", R.string.copy_link);
            this.showMenuOpenWith = intent.getBooleanExtra("showMenuOpenWith", true);
            this.openWithStringRes = intent.getIntExtra("stringResOpenWith", R.string.open_with);

            this.closeEnterAnim = intent.getIntExtra("animationCloseEnter", R.anim.modal_activity_close_enter);
            this.closeExitAnim = intent.getIntExtra("animationCloseExit", R.anim.modal_activity_close_exit);

            this.backPressToClose = intent.getBooleanExtra("backPressToClose", false);

            this.copiedToastStringRes = intent.getIntExtra("stringResCopiedToClipboard", R.string.copied_to_clipboard);

            // By default the raw data string of the launching intent becomes the page URL.
            String a =  intent.getData().toString();
            //通过URL跳转到H5
            String target = intent.getData().getQueryParameter("uri");
            // A link in the app's own letalk scheme may carry a uri query parameter. It is
            // URL-decoded and loaded only when the decoded value is an app host. Every other case,
            // including a missing parameter, loads the raw data string.
            if(!TextUtils.isEmpty(a) && a.startsWith("letalk") && !TextUtils.isEmpty(target)
                    && ServerConfig.isAppHost(URLDecoder.decode(target))){
                this.url =    URLDecoder.decode(target);
            }else{
                this.url = a;
            }


            if(a.contains("")){
                //初始化定位
                initMapLocation();
            }

        }
    }

    /**
     * Looks up every view of activity_letalk_cordova_webview. setupMenuAndToolbar,
     * applyToolbarStyle and the web clients use these references without null checks, so this must
     * run before them.
     */
    protected void bindViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        titleView = (TextView) findViewById(R.id.title);
        moreButton = (ImageButton) findViewById(R.id.more);
        backButton = (ImageButton) findViewById(R.id.back);
        closeButton = (ImageButton) findViewById(R.id.close);
        shareButton = (ImageView) findViewById(R.id.share);
        forwardButton = (ImageButton) findViewById(R.id.forward);
        webView = (SystemWebView) findViewById(R.id.webView);

        errorText = (TextView) findViewById(R.id.error_show);
        errorLayout = (RelativeLayout) findViewById(R.id.cordova_ll_error_show);
        // Tapping the error panel retries only when a network is available. The reloading web view
        // is kept hidden for 400 ms and then shown again. Without a network, the panel text
        // changes to ask the user to check the connection.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(LeTalkCordovaWebViewActivity.this)) {
                    webView.reload();
                    webView.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }, 400);
                } else {
                    errorText.setText("重新加载失败，请检查您的手机是否联网");
                }
            }
        });
        gradientView = findViewById(R.id.gradient);
        dividerView = findViewById(R.id.divider);
        progressBar = (ProgressBar) findViewById(R.id.cordova_webView_progressBar);

        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        menuShadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);
        menuBackground = (LinearLayout) findViewById(R.id.menuBackground);
        menuRefreshItem = (LinearLayout) findViewById(R.id.menuRefresh);
        menuRefreshText = (TextView) findViewById(R.id.menuRefreshTv);
        menuShareViaItem = (LinearLayout) findViewById(R.id.menuShareVia);
        menuShareViaText = (TextView) findViewById(R.id.menuShareViaTv);
        menuCopyLinkItem = (LinearLayout) findViewById(R.id.menuCopyLink);
        menuCopyLinkText = (TextView) findViewById(R.id.menuCopyLinkTv);
        menuOpenWithItem = (LinearLayout) findViewById(R.id.menuOpenWith);
        menuOpenWithText = (TextView) findViewById(R.id.menuOpenWithTv);
        loadingLayout = (FrameLayout) findViewById(R.id.load_img_layout);

    }

    /**
     * Sizes the app bar, toolbar, gradient and progress bar, tints the button icons, and builds
     * the two popups: the header dropdown and the share panel. onCreate runs it once, after
     * bindViews and before applyToolbarStyle.
     */
    protected void setupMenuAndToolbar() {
        setSupportActionBar(toolbar);

        // AppBar layout height
        float appBarHeight = getResources().getDimension(R.dimen.toolbarHeight);
        // A plain divider sits inside the app bar, so its height is added here. A gradient divider
        // lies below the toolbar and is placed by margin instead. Example: a 56px toolbar with a
        // 1px plain divider gives a 57px app bar.
        if (!gradientDivider)
            appBarHeight += dividerHeight;

        FrameLayout.LayoutParams appBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) appBarHeight);
        appBar.setLayoutParams(appBarLayoutParams);
        coordinatorLayout.requestLayout();

        // Toolbar layout height
        float toolbarHeight = getResources().getDimension(R.dimen.toolbarHeight);
        LinearLayout.LayoutParams toolbarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) toolbarHeight);
        toolbarLayout.setMinimumHeight((int) toolbarHeight);
        toolbarLayout.setLayoutParams(toolbarLayoutParams);
        coordinatorLayout.requestLayout();

        // Title
        int maxWidth = computeTitleMaxWidth();
        titleView.setMaxWidth(maxWidth);
        // computeTitleMaxWidth sets a width based on the forward button. updateTitleMaxWidth then
        // replaces it with a width based on back history, so the second value is the one kept.
        updateTitleMaxWidth();

        // Buttons
        setButtonIcon(backButton, R.drawable.action_back);
        setButtonIcon(forwardButton, R.drawable.forward);
        setButtonIcon(moreButton, R.drawable.more);

        // Gradient view height

        if (gradientDivider) {
            int gradientHeight = (int) getResources().getDimension(R.dimen.toolbarHeight);
            CoordinatorLayout.LayoutParams gradientLayoutParams = (CoordinatorLayout.LayoutParams) gradientView.getLayoutParams();
            gradientLayoutParams.setMargins(0, gradientHeight, 0, 0);
            gradientView.setLayoutParams(gradientLayoutParams);
        }

        // Progress bar
        progressBar.setMinimumHeight((int) progressBarHeight);
        CoordinatorLayout.LayoutParams progressBarLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) progressBarHeight);
        // The top margin makes the bar sit on the toolbar's bottom edge. Example: toolbar 56px and
        // bar 3px give a 53px margin, so the bar covers pixels 53 to 56.
        progressBarLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.toolbarHeight) - (int) progressBarHeight, 0, 0);
        progressBar.setLayoutParams(progressBarLayoutParams);

        // More dialog
        moreView = View.inflate(this, R.layout.native_more_dialog, null);
        arrowUp = (ImageView) moreView.findViewById(R.id.arrow_up);
        arrowUp.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.MULTIPLY));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowUp.getLayoutParams();
        // This 16dp right margin is only the starting value. onClick(int, View) rewrites the arrow
        // margins each time a group is tapped.
        params.setMargins(0, 0, DisplayUtils.dp2px(this, 16F), 0);
        moreContainer = (LinearLayout) moreView.findViewById(R.id.ll_container);
        // 128dp wide with content height. It is focusable, so it receives back presses and outside
        // touches while shown.
        morePopup = new PopupWindow(moreView, DisplayUtils.dp2px(this, 128F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every touch that reaches this interceptor restores full window alpha. An outside touch
        // also dismisses the popup and is consumed, while other touches go on to the popup
        // content.
        morePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    morePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Undoes the 0.7 dimming applied by showMorePopupAt, however the popup was closed.
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        morePopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);


        // 分享面板
        View shareView = View.inflate(this, R.layout.third_share_dialog, null);
        TextView cancelShareTv = shareView.findViewById(R.id.tv_cancel);
        cancelShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
        shareRecycler = shareView.findViewById(R.id.recycleView_share);
        otherRecycler = shareView.findViewById(R.id.recycleView_other);
        LinearLayoutManager shareManager = new LinearLayoutManager(this);
        shareManager.setOrientation(LinearLayout.HORIZONTAL);
        shareRecycler.setLayoutManager(shareManager);
        LinearLayoutManager shareManager2 = new LinearLayoutManager(this);
        shareManager2.setOrientation(LinearLayout.HORIZONTAL);
        otherRecycler.setLayoutManager(shareManager2);
        // Both adapters start with no data. showThirdSharePopup fills them each time the panel
        // opens, and taps come back through onThirdShareClick because this activity is their
        // listener.
        shareAdapter = new ShareAdapter(this, null);
        otherAdapter = new ShareAdapter(this, null);
        shareRecycler.setAdapter(shareAdapter);
        otherRecycler.setAdapter(otherAdapter);

        shareAdapter.setListener(this);
        otherAdapter.setListener(this);

        // Full-width panel with content height. showThirdSharePopup shows it at the bottom of the
        // coordinator layout.
        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sharePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    sharePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Restores the window alpha that showThirdSharePopup lowered to 0.7.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        sharePopup.setAnimationStyle(R.style.Animation_PopupWindow_Time);
    }

    /**
     * Applies the colours, fonts, sizes and visibility flags read from the intent to the views
     * bound earlier. It also registers the app bar offset listener and the CourseDetails script
     * interface, and styles the four slide-in menu panel items.
     */
    protected void applyToolbarStyle() {

        // setup theme
        setSupportActionBar(toolbar);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_48bb7d), 0);


        // setup AppBar layout
        appBar.addOnOffsetChangedListener(this);

        // setup Toolbar layout
        AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        // Below API 16 scrolling is switched off by clearing the flags; otherwise the intent's
        // flags apply. The offset listener registered just above reacts only when these flags are
        // non-zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            toolbarLayoutParams.setScrollFlags(0);
        else
            toolbarLayoutParams.setScrollFlags(this.toolbarScrollFlags);

        toolbar.setLayoutParams(toolbarLayoutParams);


        // Title
        titleView.setText(titleDefault);
        titleView.setTypeface(FontUtils.getTypeface(this, titleFont));
        titleView.setTextColor(titleColor);
        updateTitleMaxWidth();

        // Menu
        closeButton.setBackgroundResource(iconSelector);
        backButton.setBackgroundResource(iconSelector);
        forwardButton.setBackgroundResource(iconSelector);
        moreButton.setBackgroundResource(iconSelector);
        // 更多按钮始终隐藏
        if (showMenuRefresh || showMenuShareVia || showMenuCopyLink || showMenuOpenWith) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
        }


        webView.getSettings().setUseWideViewPort(true);
        // Page script can call a CourseDetailsJsInterface under the name CourseDetails. That
        // object reports back through this activity's Listener methods, such as
        // setShareButtonVisibility, showCourseShare and openCourseDetail.
        webView.addJavascriptInterface(new CourseDetailsJsInterface(this, this), "CourseDetails");

        // On Honeycomb and later the zoom controls are allowed to display; older releases enable
        // built-in zoom instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(true);
        } else {
            webView.getSettings().setBuiltInZoomControls(true);
        }

        // Divider and gradient view

        gradientView.setVisibility((!showDivider || !gradientDivider) ? View.GONE : View.VISIBLE);
        // At most one divider view shows. The gradient shows when showDivider and gradientDivider
        // are both true, the plain line shows when showDivider is true without gradientDivider,
        // and neither shows when showDivider is false.
        dividerView.setVisibility((!showDivider || gradientDivider) ? View.GONE : View.VISIBLE);

        if (gradientDivider) {
            // The gradient bitmap spans the full screen width and is dividerHeight pixels tall.
            // The view's height is then set to the same value so the bitmap is not stretched.
            Bitmap b = BitmapUtil.createGradientBitmap(ScreenUtils.getScreenWidth(this), (int) dividerHeight, this.dividerColor);
            BitmapDrawable dw = new BitmapDrawable(getResources(), b);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                gradientView.setBackgroundDrawable(dw);
            else
                gradientView.setBackground(dw);

            CoordinatorLayout.LayoutParams gradientLayoutParams = (CoordinatorLayout.LayoutParams) gradientView.getLayoutParams();
            gradientLayoutParams.height = (int) dividerHeight;
            gradientView.setLayoutParams(gradientLayoutParams);
        } else {
            dividerView.setBackgroundColor(this.dividerColor);
            LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            dividerLayoutParams.height = (int) dividerHeight;
            dividerView.setLayoutParams(dividerLayoutParams);
        }

        // Progress bar
        progressBar.setVisibility((showProgressBar) ? View.VISIBLE : View.GONE);
        // SRC_IN replaces the progress drawable's colour with progressBarColor and keeps its
        // shape.
        progressBar.getProgressDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
        progressBar.setMinimumHeight((int) progressBarHeight);
        CoordinatorLayout.LayoutParams progressBarLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) progressBarHeight);
        progressBarLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.toolbarHeight) - (int) progressBarHeight, 0, 0);
        progressBar.setLayoutParams(progressBarLayoutParams);
        // The bar starts at 30 until CordovaChromeClient reports real progress.
        progressBar.setProgress(30);

        // Menu layout
        GradientDrawable draw = new GradientDrawable();
        draw.setCornerRadius(getResources().getDimension(R.dimen.defaultMenuCornerRadius));
        draw.setColor(menuColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            menuBackground.setBackground(draw);
        else
            menuBackground.setBackgroundDrawable(draw);

        menuShadowLayout.setShadowColor(menuDropShadowColor);
        menuShadowLayout.setShadowSize(menuDropShadowSize);

        RelativeLayout.LayoutParams shadowRelativeLayoutParams = (RelativeLayout.LayoutParams) menuShadowLayout.getLayoutParams();
        // The drop shadow uses up part of the margin. Example: a 12px layout margin with a 4px
        // shadow leaves an 8px top and right margin.
        int shadowMargin = (int) (getResources().getDimension(R.dimen.defaultMenuLayoutMargin) - menuDropShadowSize);
        shadowRelativeLayoutParams.setMargins(0, shadowMargin, shadowMargin, 0);

        menuShadowLayout.setLayoutParams(shadowRelativeLayoutParams);

        menuRefreshItem.setVisibility((showMenuRefresh) ? View.VISIBLE : View.GONE);
        menuRefreshItem.setBackgroundResource(menuSelector);
        menuRefreshText.setText(refreshStringRes);
        menuRefreshText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuRefreshText.setTypeface(FontUtils.getTypeface(this, menuTextFont));
        menuRefreshText.setTextColor(menuTextColor);

        menuShareViaItem.setVisibility((showMenuShareVia) ? View.VISIBLE : View.GONE);
        menuShareViaItem.setBackgroundResource(menuSelector);
        menuShareViaText.setText(shareViaStringRes);
        menuShareViaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuShareViaText.setTypeface(FontUtils.getTypeface(this, menuTextFont));
        menuShareViaText.setTextColor(menuTextColor);

        menuCopyLinkItem.setVisibility((showMenuCopyLink) ? View.VISIBLE : View.GONE);
        menuCopyLinkItem.setBackgroundResource(menuSelector);
        menuCopyLinkText.setText(copyLinkStringRes);
        menuCopyLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuCopyLinkText.setTypeface(FontUtils.getTypeface(this, menuTextFont));
        menuCopyLinkText.setTextColor(menuTextColor);

        menuOpenWithItem.setVisibility((showMenuOpenWith) ? View.VISIBLE : View.GONE);
        menuOpenWithItem.setBackgroundResource(menuSelector);
        menuOpenWithText.setText(openWithStringRes);
        menuOpenWithText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuOpenWithText.setTypeface(FontUtils.getTypeface(this, menuTextFont));
        menuOpenWithText.setTextColor(menuTextColor);
    }

    /**
     * Reserves 100dp for buttons when the forward button is visible and 52dp otherwise. Example:
     * on a 360px screen at density 1, the title may use 260px or 308px.
     */
    protected int computeTitleMaxWidth() {

        if (forwardButton.getVisibility() == View.VISIBLE) {
            // 前进按钮显示时标题可用宽度更小
            return (int) (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 100));
        } else {
            return (int) (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 52));
        }
    }

    /**
     * Builds a state list from three tinted copies of one icon. States are matched in insertion
     * order, so the pressed and disabled states must come before the empty catch-all state, which
     * matches anything.
     */
    protected void setButtonIcon(ImageButton button, @DrawableRes int icon) {
        StateListDrawable drawable = new StateListDrawable();
        BitmapDrawable dwPressed = new BitmapDrawable(getResources(), BitmapUtil.getTintedBitmap(this, icon, iconPressedColor));
        drawable.addState(new int[]{android.R.attr.state_pressed}, dwPressed);
        BitmapDrawable dwDisabled = new BitmapDrawable(getResources(), BitmapUtil.getTintedBitmap(this, icon, iconDisabledColor));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, dwDisabled);
        BitmapDrawable dwDefault = new BitmapDrawable(getResources(), BitmapUtil.getTintedBitmap(this, icon, iconDefaultColor));
        drawable.addState(new int[]{}, dwDefault);
        button.setImageDrawable(drawable);
    }

    /**
     * Called from onPageStarted; onPageFinished calls hideLoading.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    //加载图片
    private void loadLoadingImage() {
        ImageView loadingIv = (ImageView) findViewById(R.id.load_img);
        ImageLoaderUtils.loadLoadingImage(this, loadingIv);
    }

    /**
     * The order of steps matters. config.xml is parsed before super.onCreate, and initIntentExtras
     * fills the fields that the view setup reads. cordovaInterface must exist before loadPageUrl,
     * because initWebEngine passes it to the Cordova view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debugger.d(TAG, "create this activity");
        // Parsing this early makes cordovaPreferences, pluginEntries and Config.parser ready
        // before any later step reads them.
        parseConfigXml();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letalk_cordova_webview);

        initIntentExtras();
        bindViews();
        setupMenuAndToolbar();
        applyToolbarStyle();
        //加载loading动画
        loadLoadingImage();

        //初始化腾讯第三方的
        tencentApi = com.tencent.tauth.c_2.a("", getApplication());

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "", true);
        /*将应用的appId注册到微信**/
        wxApi.registerApp("");

        // 微博注册初始化
        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();

        // The helper reports finished picks through onMediaObtained. It must be enabled before the
        // page's takePicture, takeVideo, openPicture or openVideo requests arrive.
        mediaHelper = new MediaPickerHelper(this);
        mediaHelper.setEnabled(true);

        // 加载Cordova的内核
        cordovaInterface = createCordovaInterface();
        // Restores Cordova's saved state after the activity was recreated, before any page is
        // loaded.
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }

        // 修改了banner back图标
        StateListDrawable drawable = new StateListDrawable();
        // Replaces the back icon that setupMenuAndToolbar tinted. Here it is white by default and
        // grey when pressed or disabled.
        BitmapDrawable dwPressed = new BitmapDrawable(getResources(), BitmapUtil.getTintedBitmap(this, R.drawable.action_back, ContextCompat.getColor(this, R.color.LeTalkGray)));
        drawable.addState(new int[]{android.R.attr.state_pressed}, dwPressed);
        BitmapDrawable dwDisabled = new BitmapDrawable(getResources(), BitmapUtil.getTintedBitmap(this, R.drawable.action_back, ContextCompat.getColor(this, R.color.LeTalkGray)));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, dwDisabled);
        BitmapDrawable dwDefault = new BitmapDrawable(getResources(), BitmapUtil.getTintedBitmap(this, R.drawable.action_back, ContextCompat.getColor(this, R.color.color_FFFFFF)));
        drawable.addState(new int[]{}, dwDefault);
        backButton.setImageDrawable(drawable);

        //隐藏关闭按钮
        backButton.setVisibility(View.VISIBLE);
        // onPageFinished shows the close button again once the page has history to go back to.
        closeButton.setVisibility(View.GONE);
        //进入加载页面
        loadPageUrl(url);
    }


    /**
     * Public entry point for loading a page. The first call builds the engine. keepRunning is
     * refreshed from the KeepRunning preference on every call, so a page load resets it.
     */
    public void loadPageUrl(String urlPath) {
        if (cordovaWebView == null) {
            initWebEngine();
        }

        keepRunning = cordovaPreferences.getBoolean("KeepRunning", true);
        //启动加载URL
        cordovaWebView.loadUrlIntoView(urlPath, true);
    }

    /**
     * Overrides the interface's message hook so plugin messages reach onMessage2. Only the exit
     * message has an effect there.
     */
    private CordovaInterfaceImpl createCordovaInterface() {
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return LeTalkCordovaWebViewActivity.this.onMessage2(id, data);
            }
        };
    }

    /**
     * Wraps the layout's web view in a system engine with a cleared cache, then builds the Cordova
     * view around it. This activity's clients are installed and the plugins from config.xml are
     * loaded only if that view is not yet initialised.
     */
    private void initWebEngine() {
        // Initialize engine
        webViewEngine = new SystemWebViewEngine(this.webView);
        ((SystemWebViewEngine) webViewEngine).clearCache();

        cordovaWebView = new CordovaWebViewImpl(webViewEngine);

        // Apply preferences to view component
        applyWebBackground();

        // Initialize webView
        if (!cordovaWebView.isInitialized()) {
            /**
             * 设置WebView的代理
             */
            webView.setWebChromeClient(new CordovaChromeClient(webViewEngine));
            webView.setWebViewClient(new CordovaWebViewClient(webViewEngine));
            cordovaWebView.init(cordovaInterface, pluginEntries, cordovaPreferences);
        }

        // This must follow init, because the Cordova view creates its plugin manager during init.
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());

        // Configure volume control stream
        if ("media".equals(cordovaPreferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH))) {
            // With DefaultVolumeStream set to media, in any letter case, the hardware volume keys
            // control the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * The BackgroundColor preference is applied only when config.xml or the extras define it, so
     * the black fallback is not used in practice. The Cordova view also takes focus from touch.
     */
    protected void applyWebBackground() {
        if (cordovaPreferences.contains("BackgroundColor")) {
            int backgroundColor = cordovaPreferences.getInteger("BackgroundColor", Color.BLACK);
            cordovaWebView.getView().setBackgroundColor(backgroundColor);
        }

        cordovaWebView.getView().requestFocusFromTouch();
    }

    /**
     * Reads preferences, the launch URL and the plugin list from the app's config.xml, and
     * attaches the launching intent's extras as the preferences bundle. The parser is also stored
     * in Config.parser for Cordova code that reads it statically.
     */
    protected void parseConfigXml() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        cordovaPreferences = parser.getPreferences();
        cordovaPreferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        Config.parser = parser;
    }

    /**
     * Every dialog id returns the same dialog from ActivityDialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return ActivityDialogs.createDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debugger.d(TAG, "Started the activity.");

        // Start, resume, stop and destroy are relayed to Cordova only once a page has been loaded,
        // because cordovaWebView is null before that.
        if (this.cordovaWebView != null) {
            this.cordovaWebView.handleStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debugger.d(TAG, "Resumed the activity.");
        if (this.cordovaWebView != null) {
            // Force window to have focus
            this.getWindow().getDecorView().requestFocus();

            this.cordovaWebView.handleResume(this.keepRunning);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //weiboHandler
        if (weiboHandler != null) {
            weiboHandler.doResultIntent(intent, this);
        }

        if (this.cordovaWebView != null) {
            this.cordovaWebView.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debugger.d(TAG, "Paused the activity.");

        if (this.cordovaWebView != null) {
            // Keep running while an activity result callback is pending
            this.cordovaWebView.handlePause(this.keepRunning || this.cordovaInterface.activityResultCallback != null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debugger.d(TAG, "Stopped the activity.");

        if (this.cordovaWebView != null) {
            this.cordovaWebView.handleStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debugger.d(TAG, "Destroy the activity.");

        // Both the Cordova view and the media helper are torn down here. Each is checked for null,
        // because a failure early in onCreate can leave either unset.
        if (this.cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
        if (mediaHelper != null) {
            mediaHelper.release();
        }
    }

    /**
     * Handles back in priority order. First it closes an open menu panel. Next it lets the page
     * handle back if it asked for custom back, then steps back in web history unless
     * backPressToClose is set, and finally calls closeActivity.
     */
    @Override
    public void onBackPressed() {
        Debugger.d(TAG, "onBackPressed, mIsCustomClose is " + isCustomClose + ", mIsCustomBack is " + isCustomBack);
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenuPanel();
        } else if (isCustomBack) {
            webView.loadUrl("javascript: clickBack()");
        } else if (!backPressToClose && webView.canGoBack()) {
            isCustomClose = false;
            isCustomBack = false;
            webView.goBack();
        } else {
            closeActivity();
        }
    }

    /**
     * Dispatches toolbar and menu panel clicks by view id. The back button differs from
     * onBackPressed: it ignores backPressToClose, hides the share button after stepping back, and
     * calls finish directly instead of closeActivity when there is no history.
     */
    public void onClick(View v) {
        Debugger.d(TAG, "onClick, mIsCustomClose is " + isCustomClose + ", mIsCustomBack is " + isCustomBack);
        int id = v.getId();
        if (id == R.id.close) {
            closeActivity();
        } else if (id == R.id.back) {
            if (isCustomBack) {
                webView.loadUrl("javascript: clickBack()");
            } else if (webView.canGoBack()) {
                isCustomClose = false;
                isCustomBack = false;
                webView.goBack();
                shareButton.setVisibility(View.INVISIBLE);
            } else {
                finish();
            }
        } else if (id == R.id.forward) {
            webView.goForward();
        } else if (id == R.id.more) {
            showMenuPanel();
        } else if (id == R.id.menuLayout) {
            hideMenuPanel();
        } else if (id == R.id.menuRefresh) {
            webView.reload();
            hideMenuPanel();
        } else if (id == R.id.menuShareVia) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Shares the address the web view currently shows, not the URL the activity was
            // launched with.
            intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(shareViaStringRes)));
            hideMenuPanel();
        } else if (id == R.id.menuCopyLink) {
            ClipboardUtils.copyText(this, webView.getUrl());
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(copiedToastStringRes), Snackbar.LENGTH_LONG);

            View view = snackbar.getView();
            // The snackbar takes the toolbar colour, and applyTextStyleToGroup gives its text the
            // title colour and font.
            view.setBackgroundColor(toolbarColor);

            if (view instanceof ViewGroup) {
                applyTextStyleToGroup((ViewGroup) view);
            }
            snackbar.show();
            hideMenuPanel();
        } else if (id == R.id.menuOpenWith) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
            hideMenuPanel();
        }
    }

    /**
     * Walks the view tree depth first. Every TextView at any depth gets the title colour, font and
     * tighter spacing. A null group or an empty group returns at once.
     */
    protected void applyTextStyleToGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        if (viewGroup.getChildCount() == 0) {
            return;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);

            if (childAt instanceof TextView) {
                TextView tv = ((TextView) childAt);
                tv.setTextColor(titleColor);
                tv.setTypeface(FontUtils.getTypeface(this, titleFont));
                tv.setLineSpacing(0F, 1.1F);
                tv.setIncludeFontPadding(false);
            }

            if (childAt instanceof ViewGroup) {
                applyTextStyleToGroup((ViewGroup) childAt);
            }
        }
    }

    /**
     * Shows the panel first, then slides the shadow layout in with the flyout animation.
     */
    protected void showMenuPanel() {
        menuLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_flyout_show);
        menuShadowLayout.startAnimation(animation);
    }

    /**
     * The panel stays visible while the hide animation runs. It becomes GONE only in
     * onAnimationEnd.
     */
    protected void hideMenuPanel() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_flyout_hide);
        menuShadowLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                menuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * When the page asked for custom close, it gets clickClose() and is expected to call
     * H5CallClose. Otherwise the default back handling closes the activity with the close
     * animations from the intent.
     */
    protected void closeActivity() {
        if (isCustomClose) {
            webView.loadUrl("javascript: clickClose()");
        } else {
            super.onBackPressed();
            overridePendingTransition(closeEnterAnim, closeExitAnim);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (toolbarScrollFlags == 0)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            com.f.c.a_2.j(gradientView, verticalOffset);
            // The second value fades linearly with the offset. Example: offset −28 with a 56px
            // scroll range gives 1 − 28/56 = 0.5, and −56 gives 0. The progress bar value below
            // stops at progressBarHeight minus the range, and the menu value stops at minus its
            // layout margin.
            com.f.c.a_2.a(gradientView, 1F - (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());
            com.f.c.a_2.j(progressBar, Math.max(verticalOffset, progressBarHeight - appBarLayout.getTotalScrollRange()));
            com.f.c.a_2.j(menuLayout, Math.max(verticalOffset, -getResources().getDimension(R.dimen.defaultMenuLayoutMargin)));
        }
    }

    @Override
    public void onMediaObtained(String result) {
        Debugger.d(TAG, "onMediaObtainResult, mResultType is " + resultType + ", result is " + result);
        if (!TextUtils.isEmpty(result)) {
            // The page function named by resultType is called with the result inserted unquoted,
            // so the helper's result must already be valid script. Example: resultType openVideo
            // and result R produce javascript:openVideo(R).
            webView.loadUrl("javascript:" + resultType + "(" + result + ")");
        }
    }

    // 右上角分享按钮点击，交给H5处理
    public void share(View view) {
        webView.loadUrl("javascript: share()");
    }

    /**
     * A value of 1 shows the share icon; any other value makes it INVISIBLE, so it keeps its space
     * in the toolbar. The work is posted to the UI thread because the caller may be on another
     * thread.
     */
    @Override
    public void setShareButtonVisibility(final int visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible == 1) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    //处理H5课程分享
    @Override
    public void showCourseShare(final String encryptShare) {
        // The payload is decrypted, parsed as CourseDetailsData and copied into a CourseShare.
        // That CourseShare is serialised into the ShareMessage handed to ShareActivity. A null
        // payload or a parse failure returns without any feedback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (encryptShare != null) {
                    String json = SecurityUtils.decrypt(encryptShare);
                    CourseDetailsData courseDetailsData = null;
                    try {
                        courseDetailsData = JsonUtils.fromJson(json, CourseDetailsData.class);
                    } catch (u e) {
                        return;
                    }
                    CourseShare courseShare = new CourseShare();
                    courseShare.courseId = courseDetailsData.courseId;
                    courseShare.courseName = courseDetailsData.courseName;
                    courseShare.description = courseDetailsData.description;
                    courseShare.coverUrl = courseDetailsData.coverUrl;
                    courseShare.detailUrl = courseDetailsData.detailUrl;
                    // Going through String.valueOf rounds the decimal text instead of the binary
                    // double. Example: 12.345 becomes 12.35 here, whereas new BigDecimal(12.345)
                    // would hold 12.34499… and round to 12.34.
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(courseDetailsData.price))
                            .setScale(2, BigDecimal.ROUND_HALF_UP);
                    courseShare.price = bigDecimal.doubleValue();

                    ShareMessage shareMessage = new ShareMessage();
                    shareMessage.setContent(JsonUtils.toJson(courseShare));
                    shareMessage.setDisplayText(courseShare.getSummaryText());
                    Intent mIntent = new Intent(LeTalkCordovaWebViewActivity.this, ShareActivity.class);
                    mIntent.putExtra("KEY_TRANSPOND_CONTENT", shareMessage);
                    startActivity(mIntent);
                }
            }
        });
    }

    // 打开课程详情页
    @Override
    public void openCourseDetail(final long planId) {
        // The course id is passed as course_detail_id, and the detail screen is started from the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent courseDetail = new Intent(LeTalkCordovaWebViewActivity.this, CourseDetailActivity.class);
                courseDetail.putExtra("course_detail_id",planId);
                startActivity(courseDetail);
            }
        });
    }

    /**
     * Opens the player for the given course ware id with the isdemo flag always true.
     */
    @Override
    public void openCmakePlayer(final int cwid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LeTalkCordovaWebViewActivity.this, CMakePlayerActivity.class);
                intent.putExtra("cwid", cwid);
                intent.putExtra("isdemo", true);
                startActivity(intent);

            }
        });
    }

    /**
     * This is the page's answer to clickBack(). The flag is cleared first, so the re-entered
     * onBackPressed takes the history-or-close branch instead of calling clickBack() again. The
     * call is ignored unless custom back was on.
     */
    @Override
    public void H5CallBack() {
        if (isCustomBack) {
            isCustomBack = false;
            onBackPressed();
        }
    }

    /**
     * This is the page's answer to clickClose(). Clearing the flag before finishing makes a
     * repeated call do nothing; the call is ignored unless custom close was on.
     */
    @Override
    public void H5CallClose() {
        if (isCustomClose) {
            isCustomClose = false;
            finish();
        }
    }

    /**
     * Starts the permission check; sendPhoneIdToWeb delivers the result to the page, either at
     * once or after the permission dialog.
     */
    @Override
    public void checkPhoneId() {
        Debugger.d(TAG, "H5GetPhoneID start");
        requestPhoneId();
    }

    /**
     * Sends the current user's account and avatar to the page as JSON that CipherUtils has
     * encrypted.
     */
    @Override
    public void checkUserInfo2() {
        Debugger.d(TAG, "H5GetUserInfo start");

        String encryptUserInfo = buildUserInfoJson();
        encryptUserInfo = CipherUtils.encrypt(encryptUserInfo);

        // The encrypted text is wrapped in single quotes, so the page receives it as a string
        // argument.
        webView.loadUrl("javascript: checkUserInfo('" + encryptUserInfo + "')");
        Debugger.d(TAG, "H5GetUserInfo success encryptInfo:" + encryptUserInfo);
    }

    /**
     * Both location requests share checkGpsAndLocate and differ only in isClockIn. A second
     * request made before the first fix arrives changes which page function receives that fix.
     */
    @Override
    public void checkLatLon2() {
        Debugger.d(TAG, "");
        isClockIn = false;
        checkGpsAndLocate();
        Debugger.d(TAG, "H5CheckLatLon success");
    }

    /**
     * Sets the clock-in flag so the fix is delivered to checkPunchclock instead of checkLatLon.
     */
    @Override
    public void checkPunchclock2() {
        Debugger.d(TAG, "H5Punchclock start");
        isClockIn = true;
        checkGpsAndLocate();
        Debugger.d(TAG, "H5Punchclock success");
    }

    /**
     * Returns false only before bindViews has run. Any later title, including null, is shown as
     * given.
     */
    @Override
    public boolean showTitle(String title) {
        Debugger.d(TAG, "showTitle, param is " + title);
        if (titleView == null) {
            return false;
        } else {
            titleView.setText(title);
            return true;
        }
    }

    /**
     * Only the emptiness of param matters: non-empty enables custom close, null or empty disables
     * it. The result is always true.
     */
    @Override
    public boolean customClose(String param) {
        Debugger.d(TAG, "customClose, param is " + param);
        isCustomClose = !TextUtils.isEmpty(param);
        return true;
    }

    /**
     * Same rule as customClose, applied to the back behaviour used by onBackPressed and the back
     * button.
     */
    @Override
    public boolean customBack(String param) {
        Debugger.d(TAG, "customBack, param is " + param);
        isCustomBack = !TextUtils.isEmpty(param);
        return true;
    }

    /**
     * Rebuilds the header groups by groupId in list order, then invalidateOptionsMenu makes the
     * framework rebuild the toolbar through onCreateOptionsMenu. An empty or null list clears all
     * header items. Example: entries with groupIds 1, 2, 1 give group 1 two entries, shown as one
     * dropdown icon, and group 2 one single item.
     */
    @Override
    public boolean showMenu(List<NativeHeadInfo> params) {
        nativeHeadMap.clear();
        if (params == null || params.isEmpty()) {
            invalidateOptionsMenu();
        } else {
            for (NativeHeadInfo info : params) {
                if (nativeHeadMap.containsKey(info.groupId)) {
                    nativeHeadMap.get(info.groupId).add(info);
                } else {
                    nativeHeadMap.put(info.groupId, new ArrayList<NativeHeadInfo>());
                    nativeHeadMap.get(info.groupId).add(info);
                }
            }
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Refuses a request with no share types, or one that arrives before setupMenuAndToolbar has
     * built the panel.
     */
    @Override
    public boolean showThirdShare(ThirdShareInfo params) {
        if (params == null || params.shareTypes == null || params.shareTypes.length == 0 || sharePopup == null) return false;
        showThirdSharePopup(params);
        return true;
    }

    /**
     * The four media requests start the helper and record which page function gets the result. The
     * pick finishes later in onMediaObtained, which reads resultType. Each request returns true
     * even when there is no helper.
     */
    @Override
    public boolean takePicture() {
        if (mediaHelper != null) {
            mediaHelper.takePicture();
        }
        resultType = "takePicture";
        return true;
    }

    @Override
    public boolean takeVideo() {
        if (mediaHelper != null) {
            mediaHelper.takeVideo();
        }
        resultType = "takeVideo";
        return true;
    }

    @Override
    public boolean openPicture(List<String> params) {
        if (mediaHelper != null) {
            mediaHelper.openPicture(params);
        }
        resultType = "openPicture";
        return true;
    }

    @Override
    public boolean openVideo(String param) {
        if (mediaHelper != null) {
            mediaHelper.openVideo(param);
        }
        resultType = "openVideo";
        return true;
    }

    /**
     * Course display is not handled here; the method always reports false.
     */
    @Override
    public boolean showCourse() {
        return false;
    }

    /**
     * Empty text is only logged and reported as false; anything else is shown as a short toast.
     */
    @Override
    public boolean showToast(String toast) {
        boolean result = false;
        if (TextUtils.isEmpty(toast)) {
            Debugger.w(TAG, "showToast, content is null");
        } else {
            ToastUtils.makeText(this, toast, 0).show();
            result = true;
        }
        return result;
    }

    // 打开原生页面。
    @Override
    public void openNative(String url) {
        // A URL that DeepLinkOpener recognises as an app route opens in the app. Any other URL is
        // offered to the system as ACTION_VIEW, and failures, such as no app handling it, are only
        // logged.
        if (TextUtils.isEmpty(url)) {
            Debugger.w(TAG, "openNative, url is " + url);
        } else {
            DeepLinkOpener deepLinkOpener = new DeepLinkOpener(url);
            if (!TextUtils.isEmpty(deepLinkOpener.getRoute())) {
                deepLinkOpener.open(this);
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    Debugger.e(TAG, "openNative, Exception = " + e);
                }
            }
        }
    }

    /**
     * Turns share type codes into two rows: codes 1 to 6 go to the top row and codes 1001 to 1003
     * to the second row. Unknown codes are skipped. Example: types [5, 1002, 7] give a single
     * entry in the top row, copy link in the second row, and no entry for 7.
     */
    private void showThirdSharePopup(ThirdShareInfo info) {

        thirdShareInfo = info;

        int[] shareTypes = info.shareTypes;
        List<ThirdShare> sdList = new ArrayList<>();
        List<ThirdShare> sdList2 = new ArrayList<>();

        // Install checks run each time the panel opens. The result becomes the last constructor
        // argument of the matching entries, while the other entries pass true.
        boolean isWxAPiInstall = false;
        if (wxApi != null) {
            isWxAPiInstall = wxApi.isWXAppInstalled();
        }

        boolean isQQInstall = isQqInstalled(this);

        // The contains checks stop an entry that is equal to one already in the list from being
        // added twice when a code repeats.
        for (final int shareType : shareTypes) {

            switch (shareType) {

                case 1:
                    //分享给好友
                    ThirdShare withFriends = new ThirdShare(shareType, R.drawable.inside_share_selector,
                            R.string.share_forward_to_friends, true);
                    if (!sdList.contains(withFriends)) {
                        sdList.add(withFriends);
                    }
                    break;
                case 2:
                    //QQ好友
                    ThirdShare qqShare = new ThirdShare(shareType, R.drawable.qq_share,
                            R.string.share_to_qq, isQQInstall);
                    if (!sdList.contains(qqShare)) {
                        sdList.add(qqShare);
                    }
                    break;
                case 3:
                    //QQ空间
                    ThirdShare qqZone = new ThirdShare(shareType, R.drawable.qzone_share,
                            R.string.share_to_qzone, isQQInstall);
                    if (!sdList.contains(qqZone)) {
                        sdList.add(qqZone);
                    }
                    break;
                case 4:
                    //微信朋友圈
                    ThirdShare weChatCirShare = new ThirdShare(shareType, R.drawable.wx_cir_share,
                            R.string.share_to_weChat_cir, isWxAPiInstall);
                    if (!sdList.contains(weChatCirShare)) {
                        sdList.add(weChatCirShare);
                    }
                    break;
                case 5:
                    //微信
                    ThirdShare weChatShare = new ThirdShare(shareType, R.drawable.wx_share,
                            R.string.share_to_weChat, isWxAPiInstall);
                    if (!sdList.contains(weChatShare)) {
                        sdList.add(weChatShare);
                    }
                    break;
                case 6:
                    //微博
                    ThirdShare weiboShare = new ThirdShare(shareType, R.drawable.wb_share,
                            R.string.share_to_wb, true);
                    if (!sdList.contains(weiboShare)) {
                        sdList.add(weiboShare);
                    }
                    break;
                case 1001:
                    //用浏览器打开
                    ThirdShare browser = new ThirdShare(shareType, R.drawable.browser_open,
                            R.string.share_pen_browser, true);
                    if (!sdList2.contains(browser)) {
                        sdList2.add(browser);
                    }
                    break;
                case 1002:
                    //复制链接
                    ThirdShare copyLik = new ThirdShare(shareType, R.drawable.copy_link_selector,
                            R.string.copy_link, true);
                    if (!sdList2.contains(copyLik)) {
                        sdList2.add(copyLik);
                    }
                    break;
                case 1003:
                    //收藏
                    ThirdShare collect = new ThirdShare(shareType, R.drawable.collect_link_selector,
                            R.string.common_collect_link, true);
                    if (!sdList2.contains(collect)) {
                        sdList2.add(collect);
                    }
                    break;
            }

        }
        // A row with no entries is hidden. Its adapter keeps the data it had from the previous
        // opening.
        if (sdList.size() > 0) {
            shareAdapter.setData(sdList);
            shareRecycler.setVisibility(View.VISIBLE);
        } else {
            shareRecycler.setVisibility(View.GONE);
        }

        if (sdList2.size() > 0) {
            otherAdapter.setData(sdList2);
            otherRecycler.setVisibility(View.VISIBLE);
        } else {
            otherRecycler.setVisibility(View.GONE);
        }

        // Dims the window to 0.7 while the panel is up; the dismiss listener sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        sharePopup.showAtLocation(coordinatorLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQqInstalled(Context context) {
        // Scans the list of installed packages for the QQ mobile package name. It returns false
        // when the list is null or has no match.
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mobileqq")) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Plugins see the menu first. Header items from nativeHeadMap are added afterwards, and the
     * default result decides whether the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }

        if (nativeHeadMap == null || nativeHeadMap.isEmpty()) {
            return super.onCreateOptionsMenu(menu);
        }

        addNativeHeadMenus(menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Goes through the groups in the map's iteration order. Empty groups add nothing, and a
     * one-entry group with a null entry is skipped.
     */
    private void addNativeHeadMenus(Menu menu) {

        Iterator<Map.Entry<Integer/* 所属item */, List<NativeHeadInfo>>> iterator = nativeHeadMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<NativeHeadInfo>> next = iterator.next();
            List<NativeHeadInfo> nativeHeadInfos = next.getValue();
            if (nativeHeadInfos == null || nativeHeadInfos.isEmpty()) {
                continue;
            }
            if (nativeHeadInfos.size() == 1 && nativeHeadInfos.get(0) != null) { //单个独立按钮
                addSingleMenuItem(menu, nativeHeadInfos.get(0));
            } else if (nativeHeadInfos.size() >= 2) { // 2个以上,创建多个菜单容器
                // The group icon's badge is the sum of its entries' unread counts. Example: counts
                // 3, 0 and 5 give a badge of 8.
                int unreadTotal = 0;
                for (NativeHeadInfo info : nativeHeadInfos) {
                    unreadTotal = unreadTotal + info.unreadCount;
                }
                addGroupedMenuItem(menu, unreadTotal, false, next.getKey());
            }
        }
    }

    /**
     * The group key becomes both the menu group id and the provider's listener key, so a tap
     * arrives as onClick(key, view). The item id comes from IdGenerator and the item is always
     * shown as an action.
     */
    private void addGroupedMenuItem(Menu menu, int unreadTotal, boolean needTips, int key) {

        ImageViewActionProvider imageViewActionProvider = createGroupProvider(unreadTotal, needTips, key, this);
        MenuItem clockIn = menu.add(key, IdGenerator.getInstance().nextId(), 1, "");
        MenuItemCompat.setActionProvider(clockIn, imageViewActionProvider);
        clockIn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Entries without an icon URL get a text provider, and the others get an image provider. The
     * item uses the entry's own groupId, id, order and title.
     */
    private void addSingleMenuItem(Menu menu, NativeHeadInfo info) {
        if (info != null) {
            ActionProvider provider = null;
            if (TextUtils.isEmpty(info.iconUrl)) {
                provider = createTextProvider(info, this);
            } else {
                provider = createImageProvider(info, this);
            }

            if (provider != null) {
                MenuItem item = menu.add(info.groupId, info.id, info.order, info.title);
                MenuItemCompat.setActionProvider(item, provider);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    /**
     * Group icon with the combined unread badge. Taps are reported with the group key.
     */
    @NonNull
    private ImageViewActionProvider createGroupProvider(int unreadTotal, boolean needTips, int key, ImageViewActionProvider.Listener listener) {

        ImageViewActionProvider imageViewActionProvider = new ImageViewActionProvider(this);
        imageViewActionProvider.setListener(key, listener);
        imageViewActionProvider.setImageResource(R.drawable.sys_mes_menu);
        imageViewActionProvider.setBadge(unreadTotal, needTips);
        return imageViewActionProvider;
    }

    /**
     * Prefers the icon URL and falls back to the title. It returns null when both are empty, and a
     * null unread count shows as 0.
     */
    private ImageViewActionProvider createImageProvider(NativeHeadInfo info, ImageViewActionProvider.Listener listener) {
        ImageViewActionProvider provider = new ImageViewActionProvider(this);
        if (!TextUtils.isEmpty(info.iconUrl)) {
            provider.setImageUrl(info.iconUrl);
        } else if (!TextUtils.isEmpty(info.title)) {
            provider.setText(info.title);
        } else {
            return null;
        }
        provider.setListener(info.groupId, listener);
        provider.setBadge(info.unreadCount == null ? 0 : info.unreadCount, info.showCount);
        return provider;
    }

    /**
     * Text-only item. The badge uses the entry's unread count and showCount flag, and taps are
     * reported with its groupId.
     */
    @NonNull
    private TextViewActionProvider createTextProvider(NativeHeadInfo info, TextViewActionProvider.Listener listener) {

        TextViewActionProvider provider = new TextViewActionProvider(this);
        provider.setText(info.title);
        provider.setBadge(info.unreadCount, info.showCount);
        provider.setListener(info.groupId, listener);
        return provider;
    }

    /**
     * Plugins may adjust the menu; the method always returns true, so the menu is displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
        return true;
    }


    /**
     * Handles a tap on a header provider. Unknown groups are ignored, and a one-entry group sends
     * the tap to the page at once. A larger group opens the dropdown with its arrow pointing at
     * the tapped icon.
     */
    @Override
    public void onClick(int groupId, View v) {
        if (nativeHeadMap == null || nativeHeadMap.isEmpty() || !nativeHeadMap.containsKey(groupId)) {
            return;
        }
        List<NativeHeadInfo> infos = nativeHeadMap.get(groupId);
        if (infos == null || infos.size() < 2) {
            if (infos != null && infos.size() == 1) {
                sendMenuClick(infos.get(0));
            }
            return;
        }


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrowUp.getLayoutParams();

        // The provider view is expected to sit directly inside the toolbar's ActionMenuView; any
        // other parent makes this cast fail.
        ActionMenuView parent = (ActionMenuView) v.getParent();
        int parentWidth = parent.getWidth();
        int childCount = parent.getChildCount();
        int preWidth = 0;
        //取当前点击的控件view宽度
        int clickWidth = 0;
        // preWidth ends up as the measured width of the child just before the tapped one plus half
        // the tapped one's width. clickWidth records the tapped child's full width.
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt == null) {
                continue;
            }
            if (childAt.equals(v)) {
                preWidth = preWidth + childAt.getMeasuredWidth() / 2;
                clickWidth = childAt.getMeasuredWidth();
                break;
            }
            preWidth = childAt.getMeasuredWidth();
        }

        int xLoc = 0;
        int yLoc = -DisplayUtils.dp2px(this, 7F);
        // If the space to the right of the tap point plus 8dp exceeds the 128dp popup, the popup
        // drops from the icon with its arrow under the icon's centre. Otherwise it aligns to the
        // right edge under the toolbar. Example at density 1: parentWidth 300 and preWidth 200
        // give 108, which is not above 128, so the arrow margin is 128 − 100 − 8 = 20.
        if (parentWidth - preWidth + DisplayUtils.dp2px(this, 8F) > DisplayUtils.dp2px(this, 128F)) {
            lp.setMargins(clickWidth / 2 - DisplayUtils.dp2px(this, 8F), 0, 0, 0);
        } else {
            v = toolbar;
            xLoc = DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 128F);
            lp.setMargins(DisplayUtils.dp2px(this, 128F) - (parentWidth - preWidth) - DisplayUtils.dp2px(this, 8F), 0, 0, 0);
        }
        showMoreDropdown(v, infos, xLoc, yLoc);
    }

    /**
     * The entry is serialised to JSON and inserted as an object literal, so the page's clickMenu
     * receives an object, not a string.
     */
    private void sendMenuClick(NativeHeadInfo info) {
        if (info != null) {
            String msg = JsonUtils.toJson(info);
            webView.loadUrl("javascript: clickMenu(" + msg + ")");
        }
    }

    /**
     * The item list is rebuilt on every tap. If the popup is already showing, this tap closes it
     * instead, so a second tap on the same icon acts as a toggle.
     */
    private void showMoreDropdown(View anchor, List<NativeHeadInfo> infos, int offsetX, int offsetY) {

        moreContainer.removeAllViews();
        for (NativeHeadInfo info : infos) {
            addMoreDivider();
            View itemView = View.inflate(this, R.layout.menu_image_view, null);
            bindMoreItem(info, itemView);
            moreContainer.addView(itemView);
        }

        if (morePopup != null && !morePopup.isShowing()) {
            showMorePopupAt(anchor, offsetX, offsetY);
        } else if (morePopup != null && morePopup.isShowing()) {
            dismissMorePopup();
        }
    }

    private void showMorePopupAt(View anchor, int offsetX, int offsetY) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        morePopup.showAsDropDown(anchor, offsetX, offsetY);
    }

    /**
     * Binds icon, title and badge to an inflated row. The click handler reads the entry back from
     * the view tag, which the last line sets before any tap can happen.
     */
    private void bindMoreItem(NativeHeadInfo info, View itemView) {
        SimpleDraweeView iconView = itemView.findViewById(R.id.iv_icon);
        TextView titleTv = itemView.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(info.iconUrl)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageURI(info.iconUrl);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while the activity is finishing or destroyed is dropped, so
                // no script is sent to a torn-down web view.
                if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    return;
                }
                Object tag = v.getTag();
                NativeHeadInfo info1 = (NativeHeadInfo) tag;
                dismissMorePopup();
                sendMenuClick(info1);
            }
        });
        titleTv.setText(info.title);

        TextView badgeTv = itemView.findViewById(R.id.tv_badge);
        if (info.unreadCount > 0) {
            updateBadge(info, badgeTv);
            badgeTv.setVisibility(View.VISIBLE);
        } else {
            badgeTv.setVisibility(View.GONE);
        }
        itemView.setTag(info);
    }

    /**
     * With showCount, counts above 99 read "99+" in a 24dp wide badge with 2dp side padding, and
     * smaller counts use a 14dp square. Without it, the badge is a plain 12dp dot. Example: 150
     * shows "99+" and 7 shows "7".
     */
    private void updateBadge(NativeHeadInfo info, TextView badgeTv) {

        if (info.showCount) {
            String text = info.unreadCount > 99 ? "99+" : "" + info.unreadCount;
            badgeTv.setText(text);
            badgeTv.getLayoutParams().height = DisplayUtils.dp2px(this, 14F);
            if (info.unreadCount > 99) {
                badgeTv.getLayoutParams().width = DisplayUtils.dp2px(this, 24F);
                badgeTv.setPadding(DisplayUtils.dp2px(this, 2F), 0, DisplayUtils.dp2px(this, 2F), 0);
            } else if (info.unreadCount > 9) {
                badgeTv.getLayoutParams().width = DisplayUtils.dp2px(this, 14F);
                badgeTv.setPadding(0, 0, 0, 0);
            } else {
                badgeTv.getLayoutParams().width = DisplayUtils.dp2px(this, 14F);
                badgeTv.setPadding(0, 0, 0, 0);
            }
        } else {
            badgeTv.getLayoutParams().height = DisplayUtils.dp2px(this, 12F);
            badgeTv.getLayoutParams().width = DisplayUtils.dp2px(this, 12F);
            badgeTv.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Dismisses only when the popup is showing and restores full window alpha, which the dismiss
     * listener also does.
     */
    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Adds nothing when the container is empty, so spacers only appear between rows and never
     * above the first. Each spacer is a transparent strip 128dp wide and 4px tall.
     */
    private void addMoreDivider() {
        if (moreContainer.getChildCount() <= 0) {
            return;
        }

        View devider = new View(this);
        devider.setBackgroundResource(R.color.transparent);
        devider.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dp2px(this, 128F), 4));
        moreContainer.addView(devider);
    }

    /**
     * Plugins are told about the selection, and every item counts as handled, including those
     * without their own handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().postMessage("onOptionsItemSelected", menuItem);
        }
        return true;
    }

    /**
     * The panel is closed before the action runs. The codes match those used in
     * showThirdSharePopup, and codes 4 and 5 both go to shareToWeChat with scene 1 and 0.
     */
    @Override
    public void onThirdShareClick(int shareType) {

        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }

        switch (shareType) {

            case 1:
                //分享给好友
                openInNativeOrBrowser();
                break;
            case 2:
                //QQ好友
                shareToQq();
                break;
            case 3:
                //QQ空间
                shareToQzone();
                break;
            case 4:
                //微信朋友圈
                shareToWeChat(1);
                break;
            case 5:
                //微信
                shareToWeChat(0);
                break;
            case 6:
                //微博
                shareToWeibo();
                break;
            case 1001:
                //用浏览器打开
                openLinkInBrowser();
                break;
            case 1002:
                //复制链接
                copyLink();
                break;
            case 1003:
                //收藏
                toStore2();
                break;
        }

    }

    /**
     * Collecting is left to the page's toStore().
     */
    private void toStore2() {
        webView.loadUrl("javascript: toStore()");
    }

    /**
     * Copies the share request's target URL, not the page's current address, as plain text
     * labelled data. Nothing happens when there is no request or no target URL.
     */
    private void copyLink() {
        if (thirdShareInfo != null && !TextUtils.isEmpty(thirdShareInfo.targetUrl)) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) {
                Debugger.w(TAG, "copyLink, ClipboardManager is null!");
            } else {
                ClipData clipData = ClipData.newPlainText("data", thirdShareInfo.targetUrl);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.makeText(this, getString(R.string.common_copy_success), 0).show();
            }
        }
    }

    /**
     * Opens the share request's target URL with ACTION_VIEW. Nothing happens when there is no
     * request or the target URL is empty.
     */
    private void openLinkInBrowser() {
        if (thirdShareInfo != null && !TextUtils.isEmpty(thirdShareInfo.targetUrl)) {

            Intent action = new Intent(Intent.ACTION_VIEW);
            action.setData(Uri.parse(thirdShareInfo.targetUrl));
            startActivity(action);
        }
    }

    /**
     * Without an image URL the default picture is shared at once. Otherwise the image loads
     * asynchronously, and the loaded bitmap is shared, or the default picture on error, unless the
     * activity is finishing by then. An encoding exception from loadBitmap is only printed, and
     * nothing is shared.
     */
    private void shareToWeibo() {

        if (TextUtils.isEmpty(thirdShareInfo.imageUrl)) {
            shareWeiboMessage(null);
        } else {
            try {
                ApiClient.getInstance().loadBitmap(thirdShareInfo.imageUrl, new ApiClient.RequestTag(), new ApiClient.BitmapCallback() {
                    @Override
                    public void onSuccess(ApiClient.RequestTag tag, Bitmap bitmap) {
                        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            return;
                        }
                        shareWeiboMessage(bitmap);
                    }

                    @Override
                    public void onError(ApiClient.RequestTag tag, String message) {
                        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            return;
                        }
                        shareWeiboMessage(null);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text comes from buildWeiboText. The image is the given bitmap, or the default
     * wx_share_def picture when none was loaded.
     */
    private void shareWeiboMessage(Bitmap bp) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        TextObject textObject = buildWeiboText();
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject((bp == null) ? BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_def) : bp);
        weiboMessage.imageObject = imageObject;
        weiboHandler.shareMessage(weiboMessage, true);
    }

    /**
     * All three share result callbacks are empty. Results arrive through onNewIntent, which passes
     * the intent to weiboHandler.doResultIntent.
     */
    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }

    /**
     * Title, target URL and summary are joined directly with no separators between them.
     */
    private TextObject buildWeiboText() {
        TextObject textObject = new TextObject();
        textObject.text = thirdShareInfo.title + thirdShareInfo.targetUrl + thirdShareInfo.summary;
        return textObject;
    }

    /**
     * Share type 1 opens nativeUrl: through DeepLinkOpener when it recognises a route, otherwise
     * through GroupNavigator. Nothing happens when nativeUrl is empty.
     */
    private void openInNativeOrBrowser() {
        if (thirdShareInfo != null && !TextUtils.isEmpty(thirdShareInfo.nativeUrl)) {

            DeepLinkOpener deepLinkOpener = new DeepLinkOpener(thirdShareInfo.nativeUrl);
            if (!TextUtils.isEmpty(deepLinkOpener.getRoute())) {
                deepLinkOpener.open(this);
            } else {
                GroupNavigator.navigateTo(this, thirdShareInfo.nativeUrl);
            }
        }
    }

    /**
     * Packs title, summary, target URL and image URL from the stored request into a bundle with
     * req_type 1, then passes it to tencentApi with a ShareUiListener. Nothing happens without a
     * stored request.
     */
    private void shareToQq() {

        if (thirdShareInfo != null) {
            // 分享网页
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", thirdShareInfo.title);
            params.putString("summary", thirdShareInfo.summary);
            params.putString("targetUrl", thirdShareInfo.targetUrl);
            params.putString("imageUrl", thirdShareInfo.imageUrl);
            params.putString("appName", "");

            tencentApi.a(this, params, new ShareUiListener());
        }
    }

    /**
     * Unlike shareToQq, the image URL goes in as a one-element list, and the appName key is not
     * set.
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", thirdShareInfo.title);
        params.putString("summary", thirdShareInfo.summary);
        params.putString("targetUrl", thirdShareInfo.targetUrl);
        // 图片必须为网络图片
        final ArrayList<String> sharePicUrList = new ArrayList<>();
        sharePicUrList.add(thirdShareInfo.imageUrl);
        params.putStringArrayList("imageUrl", sharePicUrList);
        tencentApi.b(this, params, new ShareUiListener());
    }

    /**
     * Builds a web page message from the stored request, using the default thumbnail when no
     * bitmap was loaded. Scene 1 goes to the timeline and any other scene to a chat session. The
     * bitmap is recycled right after sendReq, so callers must not use it again.
     */
    private void sendWeChatMessage(int scene, Bitmap bp) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = thirdShareInfo.targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = thirdShareInfo.title;
        msg.description = thirdShareInfo.summary;
        if (bp == null) {
            bp = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_def);
        }
        msg.setThumbImage(bp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // 上文的WXMediaMessage对象
        req.message = msg;

        // 朋友圈传WXSceneTimeline，会话传WXSceneSession
        switch (scene) {

            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }


        // 提交WEIXIN应用
        wxApi.sendReq(req);

        // 回收到native堆中的bitmap内存
        bp.recycle();
    }

    /*
     * 分享朋友/朋友圈
     * scene = 0,朋友；1，朋友圈
     * */
    private void shareToWeChat(final int scene) {

        // Uses the same flow as shareToWeibo. The image loads asynchronously when a URL is given,
        // the default thumbnail is used on error or without a URL, and results are dropped once
        // the activity is finishing.
        if (thirdShareInfo != null) {
            if (TextUtils.isEmpty(thirdShareInfo.imageUrl)) {
                sendWeChatMessage(scene, null);
            } else {
                try {
                    ApiClient.getInstance().loadBitmap(thirdShareInfo.imageUrl, new ApiClient.RequestTag(), new ApiClient.BitmapCallback() {
                        @Override
                        public void onSuccess(ApiClient.RequestTag tag, Bitmap bitmap) {
                            if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                                return;
                            }
                            sendWeChatMessage(scene, bitmap);
                        }

                        @Override
                        public void onError(ApiClient.RequestTag tag, String message) {
                            if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                                return;
                            }
                            sendWeChatMessage(scene, null);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener passed with QQ and QQ zone shares. Every callback body is empty, so the outcome of
     * a share is not reported anywhere.
     */
    class ShareUiListener implements com.tencent.tauth.b_2 {

        @Override
        public void a(Object object) {

        }

        @Override
        public void a(com.tencent.tauth.d_2 error) {

        }

        @Override
        public void a() {

        }
    }

    /**
     * Reserves room for four 48dp buttons when the page has back history and two otherwise.
     * Example: a 360px screen at density 1 leaves 168px or 264px for the title.
     */
    protected void updateTitleMaxWidth() {
        int maxWidth;
        if (webView.canGoBack()) {
            maxWidth = (int) (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 48) * 4.0F);
        } else {
            maxWidth = (int) (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 48) * 2.0F);
        }
        titleView.setMaxWidth(maxWidth);
        titleView.requestLayout();
    }

    /**
     * Adds the loading overlay, error panel, title updates and toolbar button state on top of
     * Cordova's page callbacks. Each callback also calls the parent client's method unless the
     * activity is finishing or destroyed.
     */
    private class CordovaWebViewClient extends SystemWebViewClient {

        public CordovaWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Marks the new load as successful with the tag (true, 0) and hides the web view behind
         * the loading overlay. It also clears the previous page's header menu items. A destroyed
         * activity still gets the overlay, but the remaining steps are skipped.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Debugger.d(TAG, "onPageStarted, url is " + url);

            if (isFinishing())
                return;

            showLoading();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                return;
            webView.setVisibility(View.GONE);
            webView.setTag(new Pair<Boolean, Integer>(true, 0));
            super.onPageStarted(view, url, favicon);

            LeTalkCordovaWebViewActivity.this.showMenu(new ArrayList<NativeHeadInfo>());
        }

        /**
         * Replaces the tag with (false, errorCode), so onPageFinished shows an error title and the
         * delayed reveal keeps the web view hidden. The error panel is shown, and mixed content is
         * blocked on Lollipop and later.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Debugger.d(TAG, "onPageFinished, failingUrl is " + failingUrl);


            if (isFinishing())
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webView.setVisibility(View.GONE);
            webView.setTag(new Pair<Boolean, Integer>(false, errorCode));
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.common_data_load_failed_click_reload));

            if (view.getTitle() != null) {

                titleView.setText("");

            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Hides the loading overlay and, when updateTitleFromHtml is set, copies the document
         * title to the toolbar. It schedules the web view to reappear and updates the back and
         * close buttons. The parent client is called last.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            Debugger.d(TAG, "onPageFinished, url is " + url);


            if (isFinishing())
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                return;
            hideLoading();

            boolean updateTitle;
            if (updateTitleFromHtml) {

                // Update title from the title tag in HTML
                String title = "";
                if (view.getTitle() != null) {
                    title = view.getTitle();
                }

                // Titles that are only an address, or the marker hideTitle, are blanked. Example:
                // a document titled https… shows an empty toolbar title.
                if (title.startsWith("http") || title.startsWith("https")) {
                    title = "";
                }

                if (title.equals("hideTitle")) {
                    title = "";
                }

                // The load result is kept in the webView tag
                Pair<Boolean, Integer> result = (Pair<Boolean, Integer>) webView.getTag();
                // A missing tag, a missing element or a success flag lets the HTML title through.
                // A recorded failure shows an error message in the title instead.
                if (result != null) {
                    if (result.second == null || result.first == null || result.first) {
                        updateTitle = true;
                    } else {
                        // The load failed with an error code, show an error prompt
                        String tips = getString(R.string.network_error);
                        // Error code −14 selects the page-not-found text; every other code keeps
                        // the general network error text.
                        switch (result.second) {
                            case -14:
                                tips = getString(R.string.network_pag_not_found);
                                break;
                            default:
                        }
                        titleView.setText(tips);
                        updateTitle = false;
                    }

                } else {
                    updateTitle = true;
                }

                // Update title
                if (updateTitle) {
                    titleView.setText(title);
                }
            }
            updateTitleMaxWidth();

            // 默认隐藏，延迟后再显示
            webView.setVisibility(View.GONE);
            // Without a network the web view stays hidden. With one, it is revealed after 400 ms
            // only if the tag still records success, and the error panel is hidden at the same
            // time.
            if (NetworkUtils.isNetworkAvailable(LeTalkCordovaWebViewActivity.this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                            return;
                        }
                        if (webView.getTag() instanceof Pair) {
                            Pair<Boolean, Integer> tag = (Pair<Boolean, Integer>) webView.getTag();
                            if (tag.first != null && tag.first) {
                                errorLayout.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 400);
            }


            // With back history both back and close are shown; forward stays hidden in either
            // case. Without history close is hidden and the title width is recomputed.
            if (view.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.GONE);
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                closeButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                updateTitleMaxWidth();
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            super.onPageFinished(view, url);


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            if (url.endsWith("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, "video/*");
                view.getContext().startActivity(intent);
                result = true;
            } else if (url.startsWith("cmake")) {
                GroupNavigator.navigateTo(view.getContext(), url);
                result = true;
            } else {
                // App-host URLs get the login token appended with &, which assumes the URL already
                // has a query string. Other hosts pass through unchanged.
                url = !ServerConfig.isAppHost(url) ? url : url + "&=" + LoginManager.getInstance().getToken();
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    }

    private class CordovaChromeClient extends SystemWebChromeClient {

        public CordovaChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 is shown as 0, so the bar empties once loading completes. Example: 45
            // shows 45 and 100 shows 0.
            int progress = (newProgress == 100) ? 0 : newProgress;
            progressBar.setProgress(progress);
        }
    }

    /**
     * A hardware back key-down hides the share icon and clears both custom back and custom close.
     * The key then goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Debugger.d(TAG, "onKeyDown, mIsCustomBack is " + isCustomBack + ", mIsCustomClose is " + isCustomClose);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键时隐藏分享按钮
            shareButton.setVisibility(View.INVISIBLE);
            isCustomBack = false;
            isCustomClose = false;

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The media helper sees every result first. A result carrying go_finish=finish closes this
     * activity and is not passed to Cordova; every other result is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mediaHelper != null) {
            mediaHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Both conditions are needed: go_finish must be present and must equal finish exactly.
        if (data != null && data.getStringExtra("go_finish") != null && "finish".equals(data.getStringExtra("go_finish"))) {
            finish();
        } else {
            cordovaInterface.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Records the request code with the Cordova interface before launching, so onActivityResult
     * can route the result back to the plugin that asked for it.
     */
    @Override
    @SuppressLint({"NewApi", "RestrictedApi"})
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Only the exit message finishes the activity, and every message returns null. The
     * onReceivedError test never changes the outcome, because exit already differs from it.
     */
    public Object onMessage2(String id, Object data) {
        if (!"onReceivedError".equals(id) && "exit".equals(id)) {
            finish();
        }
        return null;
    }

    /**
     * Cordova's state goes into the bundle first, and createCordovaInterface's instance restores
     * it in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Plugins are told about configuration changes only after the engine and its plugin manager
     * exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cordovaWebView != null) {
            PluginManager pm = cordovaWebView.getPluginManager();
            if (pm != null) {
                pm.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * The media helper always sees the result. Request code 101 is the location permission and 100
     * the phone-state permission, and every other code goes to Cordova.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mediaHelper != null) {
            mediaHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        try {
            // A denied location request goes back through checkGpsAndLocate, which asks again
            // while GPS is still enabled.
            if (requestCode == 101) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    checkGpsAndLocate();
                }
            } else if (requestCode == 100) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendPhoneIdToWeb();
                } else {
                    ToastUtils.makeText(this, getString(R.string.common_permission_read_phone_point),
                            0).show();
                }
            } else {
                cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
            }

        } catch (JSONException e) {
            // Only Cordova's permission handler declares JSONException here; such a failure is
            // logged and swallowed.
            Debugger.d(TAG, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();

        }

    }

    /**
     * Null unless initMapLocation has run, and startLocation does nothing while it is null.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * Created on the first fix and reused for later fixes, each of which overwrites all three
     * values.
     */
    private LocationInfo locationInfo;

    /**
     * Creates the location client and its listener. The listener turns each fix into an encrypted
     * string and sends it to the page function chosen by isClockIn. locationOption is only built
     * here; startLocation applies it to the client each time.
     */
    private void initMapLocation() {
        Debugger.d(TAG, "initMapApp init start");
        //初始化client
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                if (locationInfo == null) {
                    locationInfo = new LocationInfo();
                }
                String latEncry = "";
                String addEncry = "";
                // The status code starts as 501 for a missing fix or any client error. A fix
                // without an address gives 500, and a fix with an address gives 200. Example:
                // error code 0 and a non-empty address produce code 200, and the longitude and
                // latitude are joined with the longitude first.
                int code = 501;
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        latEncry = FileUtils.join(String.valueOf(aMapLocation.getLongitude()), "",
                                String.valueOf(aMapLocation.getLatitude()));
                        addEncry = aMapLocation.getAddress();

                        if (addEncry == null || "".equals(addEncry)) {
                            code = 500;
                        } else {
                            code = 200;
                        }
                    }


                    Debugger.d(TAG, "initMapApp map location err MAP_code:" + aMapLocation.getErrorCode() + ";code:" + code);
                }
                locationInfo.setLatLon(latEncry);
                locationInfo.setAddress(addEncry);
                locationInfo.setCode("" + code);

                // The payload is a script-style object literal with single-quoted values and a
                // fixed mobile:'android' field, not strict JSON.
                String latLng = FileUtils.concat("{ latlon:'",
                        locationInfo.getLatLon(), "',",
                        "address:'",
                        locationInfo.getAddress(), "',",
                        "code:'",
                        locationInfo.getCode() + "'", ",",
                        "mobile:'android'",
                        "}");
                // The encrypted text is wrapped in double quotes, so the page function receives a
                // string argument.
                latLng = CipherUtils.encrypt(latLng);
                Debugger.d(TAG, "initMapApp map data put h5 mIsClockIn:" + isClockIn + ";encryptLoc:" + latLng);
                if (isClockIn) {
                    webView.loadUrl("javascript: checkPunchclock(\"" + latLng + "\")");
                } else {
                    webView.loadUrl("javascript: checkLatLon(\"" + latLng + "\")");
                }
            }
        });
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置为单次定位
        locationOption.setOnceLocation(true);
        //获取最近3s内精度最高的一次定位结果
        locationOption.setOnceLocationLatest(true);
        //返回地址信息
        locationOption.setNeedAddress(true);
        Debugger.d(TAG, "initMapApp init success");
    }


    /**
     * Stopping before starting restarts a single-shot request, so each call yields a fresh fix
     * through the listener.
     */
    private void startLocation() {
        if (locationClient != null) {
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
            Debugger.d(TAG, "startLocation");
        }
    }

    /**
     * Shows a toast and does nothing else when GPS is off. On Android 6 and later, a missing
     * fine-location permission is requested with code 101 and onRequestPermissionsResult continues
     * from there. Otherwise the fix starts at once.
     */
    public void checkGpsAndLocate() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            101);
                } else {
                    startLocation();
                }
            } else {
                startLocation();
            }
        } else {
            ToastUtils.makeText(this, getString(R.string.common_permission_gps_point),
                    0).show();
        }
    }

    /**
     * On Android 6 and later, a missing phone-state permission is requested with code 100. The
     * device id is then sent from onRequestPermissionsResult, or a toast is shown if the user
     * denies it.
     */
    private void requestPhoneId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        100);
            } else {
                sendPhoneIdToWeb();
            }
        } else {
            sendPhoneIdToWeb();
        }
    }

    /**
     * Reads the device id, encrypts it and passes it to the page's checkPhoneID as a single-quoted
     * string.
     */
    private void sendPhoneIdToWeb() {
        String deviceId = FileUtils.getDeviceId(this);
        deviceId = CipherUtils.encrypt(deviceId);
        webView.loadUrl("javascript: checkPhoneID('" + deviceId + "')");
        Debugger.d(TAG, "setH5DeviceId success,deviceId:" + deviceId);
    }

    /**
     * Returns plain JSON with the keys lekesn, logoType and logoImge; checkUserInfo2 encrypts it.
     * Without a stored user all three values are empty. Example: a user with no avatar and gender
     * 2 gets logoType "2" and a Base64 image of the female default avatar.
     */
    private String buildUserInfoJson() {
        UserDetail userDetail = AccountDatabase.getInstance().getUserDetail(LoginManager.getInstance().getLoginId());
        String encryptUserInfo;
        Map<String, String> userInfoMap = new HashMap<>();
        String logotype = "";
        String logoCode = "";
        String account = "";
        if (userDetail == null) {
            userInfoMap.put("lekesn", account);
            userInfoMap.put("logoType", logotype);
            userInfoMap.put("logoImge", logoCode);
            encryptUserInfo = JsonUtils.toJson(userInfoMap);
        } else {
            account = userDetail.account;
            // With an empty avatar, logoType holds the gender and logoImge a Base64 default
            // picture chosen by gender. A gender other than null, 1 or 2 leaves the image empty.
            // With an avatar, logoType is "1" and logoImge is the avatar URL.
            if (userDetail.avatarUrl == null || "".equals(userDetail.avatarUrl)) {
                logotype = String.valueOf(userDetail.gender);
                if (userDetail.gender == null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.letalk_avatar_sex_default);
                    logoCode = ImageLoaderUtils.compressToBase64(bitmap, 100).toString();
                } else if (userDetail.gender == 1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.letalk_avatar_sex_male);
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.letalk_avatar_sex_male);

                    logoCode = ImageLoaderUtils.compressToBase64(bitmap, 100).toString();
                } else if (userDetail.gender == 2) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.letalk_avatar_sex_female);
                    logoCode = ImageLoaderUtils.compressToBase64(bitmap, 100).toString();
                }

            } else {
                logotype = "1";
                logoCode = userDetail.avatarUrl;
            }
            userInfoMap.put("lekesn", account);
            userInfoMap.put("logoType", logotype);
            userInfoMap.put("logoImge", logoCode);
            encryptUserInfo = JsonUtils.toJson(userInfoMap);
        }
        return encryptUserInfo;
    }
}
