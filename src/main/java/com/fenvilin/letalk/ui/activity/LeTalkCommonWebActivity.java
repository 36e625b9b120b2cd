/*
 * Hosts a web page in a Cordova web view and links it to native features: toolbar and popup menus,
 * third-party sharing, picking media, recording audio and uploading it, looking up location, and
 * device and user data that go through AesCipher.encrypt before the page gets them. onCreate reads
 * config and intent extras, binds and styles the views, creates the Cordova interface, then loads
 * the start URL, which builds the engine on the first load. The page drives the activity through
 * plugin callbacks and the "CourseDetails" JavaScript object. The activity answers by loading
 * "javascript:" URLs that call named page functions. Shared fields such as nativeHeadMap,
 * shareEntity, mediaResultType and the custom back and close flags are set by those callbacks and
 * read later by the menu, share, result and key handlers.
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
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.meltavel.cordova.lib.Config;
import com.meltavel.cordova.lib.ConfigXmlParser;
import com.meltavel.cordova.lib.CordovaInterfaceImpl;
import com.meltavel.cordova.lib.CordovaPreferences;
import com.meltavel.cordova.lib.CordovaWebView;
import com.meltavel.cordova.lib.CordovaWebViewImpl;
import com.meltavel.cordova.lib.PluginEntry;
import com.meltavel.cordova.lib.PluginManager;
import com.meltavel.cordova.lib.engine.SystemWebChromeClient;
import com.meltavel.cordova.lib.engine.SystemWebView;
import com.meltavel.cordova.lib.engine.SystemWebViewClient;
import com.meltavel.cordova.lib.engine.SystemWebViewEngine;
import com.meltavel.cordova.plugin.letalk.LeTalkCorePlugin;
import com.meltavel.cordova.plugin.letalk.LeTalkERPCorePlugin;
import com.meltavel.cordova.plugin.letalk.entity.CMakeVideoEntity;
import com.meltavel.cordova.plugin.letalk.entity.ChatProtocolEntity;
import com.meltavel.cordova.plugin.letalk.entity.ChoiceEntity;
import com.meltavel.cordova.plugin.letalk.entity.NativeHeadEntity;
import com.meltavel.cordova.plugin.letalk.entity.ThirdShareEntity;
import com.meltavel.cordova.plugin.media.recorder.Mp3RecordHelper;
import com.meltavel.lekemobileclassmainmodule.login.LoginManager;
import com.meltavel.log.watcher.Debugger;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.JsonSyntaxException;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.contact.UserDetail;
import com.fenvilin.letalk.http.entity.pay.PayCourseDetails;
import com.fenvilin.letalk.http.entity.share.CourseShare;
import com.fenvilin.letalk.imservice.entity.ShareMessage;
import com.fenvilin.letalk.imservice.event.UploadResult;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.imservice.service.UpLoadVideoService;
import com.fenvilin.letalk.imservice.support.MessageIdGenerator;
import com.fenvilin.letalk.js.PurchaseJsObject;
import com.fenvilin.letalk.media.MediaObtainPolicy;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.security.codec.StringCodec;
import com.fenvilin.letalk.ui.activity.oa.sign.GaoDeFineTuningActivity;
import com.fenvilin.letalk.ui.activity.org.OrgContactActivity;
import com.fenvilin.letalk.ui.adapter.ThirdShareAdapter;
import com.fenvilin.letalk.ui.entity.setting.LocationInfo;
import com.fenvilin.letalk.ui.entity.setting.ThirdShare;
import com.fenvilin.letalk.ui.helper.ChatUiHelper;
import com.fenvilin.letalk.ui.helper.GaoDeMapHelper;
import com.fenvilin.letalk.ui.widget.ImageViewActionProvider;
import com.fenvilin.letalk.ui.widget.TextViewActionProvider;
import com.fenvilin.letalk.ui.widget.progress.SmoothProgressBar;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.zbar.crypto.AesCipher;
import com.fenvilin.libs.display.DensityUtils;
import com.fenvilin.libs.graphics.BitmapTint;
import com.fenvilin.libs.graphics.ClipboardUtil;
import com.fenvilin.libs.graphics.ColorUtil;
import com.fenvilin.libs.graphics.DpUtil;
import com.fenvilin.libs.graphics.ScreenUtil;
import com.fenvilin.libs.graphics.TypefaceCache;
import com.fenvilin.libs.statusbar.StatusBarUtils;
import com.fenvilin.libs.view.LeTalkEmptyView;
import com.fenvilin.libs.view.ShadowLayout;
import com.fenvilin.libs.view.ToastUtils;
import com.fenvilin.player.strongclasslib.course.CourseDetailActivity;
import com.fenvilin.player.strongclasslib.model.StringValue;
import com.fenvilin.player.strongclasslib.player.CMakePlayerActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as plugin host, purchase callback, media result callback, share click
 * listener and click listener for the toolbar action providers, so every callback below lands on
 * this activity's fields.
 */
public class LeTalkCommonWebActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, LeTalkCorePlugin.LeTalkActivity, LeTalkERPCorePlugin.ErpActivity, WbShareCallback, PurchaseJsObject.PurchaseCallback, MediaObtainPolicy.ResultCallback, ThirdShareAdapter.ShareClickListener, ImageViewActionProvider.OnViewClickListener, TextViewActionProvider.OnViewClickListener {

    /**
     * Reset from the "KeepRunning" preference on each loadPage. It goes to handleResume as is;
     * onPause ORs it with a pending Cordova activity result callback before handlePause.
     */
    protected boolean keepRunning = true;

    protected CordovaInterfaceImpl cordovaInterface;
    protected SystemWebViewEngine webViewEngine;
    protected CordovaWebView cordovaWebView;
    protected CordovaPreferences cordovaPreferences;
    protected ArrayList<PluginEntry> pluginEntries;

    /**
     * *************colorset**************
     */
    protected int toolbarColor;
    protected int iconDefaultColor;
    protected int progressBarColor;
    protected int titleColor;
    protected int urlColor;
    protected int menuTextColor;
    protected int statusBarColor;
    protected int iconDisabledColor;
    protected int dividerColor;
    protected int iconPressedColor;
    protected int menuDropShadowColor;
    protected int menuColor;


    /**
     * When this stays 0, onOffsetChanged skips all of its translation and alpha work.
     */
    protected int toolbarScrollFlags;
    protected String titleDefault;
    protected String titleFont;
    protected String urlFont;
    protected String menuTextFont;

    protected float titleSize;
    protected float dividerHeight;
    protected float progressBarHeight;
    protected float menuDropShadowSize;
    protected float menuTextSize;
    protected float urlSize;

    /**
     * When true, onBackPressed ignores web history and goes straight to closeActivity.
     */
    protected boolean backPressToClose;
    protected boolean updateTitleFromHtml;
    protected boolean showDivider;
    protected boolean gradientDivider;
    protected boolean showProgressBar;


    protected boolean showMenuRefresh;
    protected boolean showMenuShareVia;
    protected boolean showMenuCopyLink;
    protected boolean showMenuOpenWith;

    protected int iconSelector;
    protected int stringResRefresh;
    protected int stringResShareVia;
    protected int stringResCopyLink;
    protected int stringResOpenWith;

    protected int menuSelector;
    protected int animationCloseEnter;
    protected int animationCloseExit;
    protected int stringResCopiedToClipboard;

    /**
     * Besides being the first URL loaded, it decides whether JavaScript is enabled and which host
     * appendToken accepts.
     */
    protected String startUrl;
    protected String launchUrl;

    protected CoordinatorLayout coordinatorLayout;
    protected AppBarLayout appBar;
    protected Toolbar toolbar;

    protected RelativeLayout toolbarLayout;
    protected TextView titleView;
    protected ImageButton closeButton;
    protected ImageButton backButton;
    protected ImageButton forwardButton;
    protected ImageButton moreButton;
    protected ImageView shareButton;
    protected SystemWebView webView;
    private LeTalkEmptyView emptyView;

    protected View gradientView;
    protected View dividerView;
    protected SmoothProgressBar progressBar;

    protected RelativeLayout menuLayout;
    protected ShadowLayout shadowLayout;
    protected LinearLayout menuBackground;
    protected LinearLayout menuRefreshLayout;
    protected TextView menuRefreshText;

    protected LinearLayout menuShareViaLayout;
    protected TextView menuShareViaText;

    protected LinearLayout menuCopyLinkLayout;
    protected TextView menuCopyLinkText;

    protected LinearLayout menuOpenWithLayout;
    protected TextView menuOpenWithText;

    /**
     * Set by customBack from the page. While true, back presses and the back button call the
     * page's clickBack() instead of navigating.
     */
    private boolean isCustomBack = false;
    /**
     * Set by customClose. While true, closeActivity calls the page's clickClose() instead of
     * leaving.
     */
    private boolean isCustomClose = false;
    /**
     * Chosen just before requestLocate by runLatLonCheck (false) or runPunchclockCheck (true). The
     * location callback reads it to pick the page function that receives the result.
     */
    private boolean isClockIn = false;

    /**
     * Created lazily for each media request and released after onResult or in onDestroy. Whether
     * it is null also decides which branch of onActivityResult runs.
     */
    private MediaObtainPolicy mediaPolicy;
    /**
     * Name of the page function that onResult calls. Each media method sets it to its own name,
     * e.g. "takePicture".
     */
    private String mediaResultType;
    /**
     * Lets onPageStarted reset emptyView only on the first page start; later starts keep whatever
     * error state it shows.
     */
    private boolean needEmptyReset = true;

    /**
     * Toolbar entries grouped by groupId. Gson's LinkedTreeMap iterates in insertion order, so
     * menu items follow the order in which groups first appear in the page's list.
     */
    private Map<Integer, List<NativeHeadEntity>> nativeHeadMap = new LinkedTreeMap<>();
    private LinearLayout menuContainer;
    private PopupWindow morePopup;
    private ImageView arrowUp;
    private View moreDialogView;

    private PopupWindow sharePopup;
    private RecyclerView shareRecycler;
    private RecyclerView otherRecycler;
    private ThirdShareAdapter shareAdapter;
    private ThirdShareAdapter otherAdapter;

    private Tencent qqApi;
    private IWXAPI wxApi;
    private WbShareHandler weiboHandler;
    /**
     * Entity from the last showShareDialog call. The share actions read it after the popup has
     * closed, so it must stay set until a target is tapped.
     */
    private ThirdShareEntity shareEntity;

    private LocationInfo mapLocationInfo;
    private Mp3RecordHelper mRecordHelper;

    private View shadowLineView;
    private GaoDeMapHelper.LocationResultCallback locationCallback;
    /**
     * Compared with ChoiceEntity.choiceType in openOrgContact; a match turns on department
     * selection in the contact picker.
     */
    private int mLocationType = 1;
    /**
     * Last lat/lon string from the map callback. openFineTuning opens the fine-tuning page only
     * once this is set.
     */
    private String locationStr;
    private AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;

    /**
     * The calls run in an order that matters: parseConfig fills cordovaPreferences and
     * pluginEntries before anything uses them, readIntentExtras sets startUrl that
     * applyWebViewConfig reads, and initShareSdks creates cordovaInterface, which loadPage needs
     * when it builds the web view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debugger.d("LeTalkCommonWebActivity", "create this activity");
        // Load config.xml settings.
        parseConfig();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_letalk_cordova_webview);

        // EventBus rejects a second registration of the same subscriber, so registration happens
        // only when it has not already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        readIntentExtras();
        bindViews();
        initToolbarAndMenu();
        applyWebViewConfig();
        initShareSdks(savedInstanceState);
        loadPage(startUrl);
    }

    /**
     * Besides the QQ, WeChat and Weibo handles, this builds cordovaInterface and restores its
     * saved state after recreation. The close button starts hidden because there is no history
     * yet; onPageFinished shows it once the page can go back.
     */
    private void initShareSdks(Bundle savedInstanceState) {
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplication());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();
        cordovaInterface = createCordovaInterface();
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }

        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Reuses a live policy, so several requests in a row share one instance until
     * releaseMediaPolicy runs.
     */
    private void initMediaPolicy() {
        if (mediaPolicy == null) {
            mediaPolicy = new MediaObtainPolicy(this);
        }
        mediaPolicy.setUploadEnabled(true);
    }

    /**
     * Unregisters the policy's events and nulls the field. After that, onActivityResult and
     * onRequestPermissionsResult stop routing to it.
     */
    private void releaseMediaPolicy() {
        if (mediaPolicy != null) {
            mediaPolicy.unregisterEvents();
            mediaPolicy = null;
        }
    }

    /**
     * Every style field comes from an intent extra, with a fallback from the theme or resources.
     * If the intent is null, all fields keep their defaults and startUrl stays null.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // theme
            TypedValue typedValue = new TypedValue();

            // Index positions follow this array: 0 is colorPrimaryDark (status bar default), 1 is
            // colorPrimary (toolbar default), 2 is colorAccent (icon default). The last two
            // entries are requested but not read.
            TypedArray a = obtainStyledAttributes(
                    typedValue.data,
                    new int[]{
                            R.attr.colorPrimaryDark,
                            R.attr.colorPrimary,
                            R.attr.colorAccent,
                            android.R.attr.textColorPrimary,
                            android.R.attr.textColorSecondary
                    }
            );
            int def_status_bar_color = a.getColor(
                    0,
                    ContextCompat.getColor(this, R.color.LeTalkGray)
            );
            int def_toolbar_color = a.getColor(
                    1,
                    ContextCompat.getColor(this, R.color.color_FFFFFF)
            );
            int def_icon_color = a.getColor(
                    2,
                    ContextCompat.getColor(this, R.color.LeTalkBlack)
            );
            // A TypedArray must be recycled after reading; every getColor call above has to come
            // before this.
            a.recycle();

            //浏览器相关外观
            statusBarColor = intent.getIntExtra("statusBarColor", def_status_bar_color);
            toolbarColor = intent.getIntExtra("toolbarColor", def_toolbar_color);
            toolbarScrollFlags = intent.getIntExtra("toolbarScrollFlags", AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            // This second read is the value that stays, so when the extra is absent the flags are
            // 0 for applyWebViewConfig and onOffsetChanged.
            toolbarScrollFlags = intent.getIntExtra("toolbarScrollFlags", 0);
            iconDefaultColor = intent.getIntExtra("iconDefaultColor", def_icon_color);
            // The disabled icon color defaults to a translucent form of the default icon color, so
            // it depends on the line above having run first.
            iconDisabledColor = intent.getIntExtra("iconDisabledColor", ColorUtil.toTranslucent(iconDefaultColor));
            iconPressedColor = intent.getIntExtra("iconPressedColor", iconDefaultColor);
            iconSelector = intent.getIntExtra("iconSelector", R.drawable.selector_grey);
            showDivider = intent.getBooleanExtra("showDivider", true);
            gradientDivider = intent.getBooleanExtra("gradientDivider", false);
            dividerColor = intent.getIntExtra("dividerColor", ContextCompat.getColor(this, android.R.color.white));
            dividerHeight = intent.getFloatExtra("dividerHeight", getResources().getDimension(R.dimen.defaultDividerHeight));
            showProgressBar = intent.getBooleanExtra("showProgressBar", true);
            progressBarColor = intent.getIntExtra("progressBarColor", ContextCompat.getColor(this, R.color.color_53ea6f));
            progressBarHeight = intent.getFloatExtra("progressBarHeight", getResources().getDimension(R.dimen.defaultMenuCornerRadius));
            titleDefault = intent.getStringExtra("titleDefault");
            updateTitleFromHtml = intent.getBooleanExtra("updateTitleFromHtml", true);
            titleSize = intent.getFloatExtra("titleSize", getResources().getDimension(R.dimen.largest_font_size));
            titleFont = intent.getStringExtra("titleFont") == null ? "Roboto-Medium.ttf" : intent.getStringExtra("titleFont");
            titleColor = intent.getIntExtra("titleColor", ContextCompat.getColor(this, R.color.color_FFFFFF));
            urlSize = intent.getFloatExtra("urlSize", getResources().getDimension(R.dimen.defaultUrlSize));
            urlFont = intent.getStringExtra("urlFont") == null ? "Roboto-Regular.ttf" : intent.getStringExtra("urlFont");
            urlColor = intent.getIntExtra("urlColor", ContextCompat.getColor(this, R.color.color_FFFFFF));
            menuColor = intent.getIntExtra("menuColor", ContextCompat.getColor(this, R.color.color_FFFFFF));
            menuDropShadowColor = intent.getIntExtra("menuDropShadowColor", ContextCompat.getColor(this, R.color.LeTalkBlack10));
            menuDropShadowSize = intent.getFloatExtra("menuDropShadowSize", getResources().getDimension(R.dimen.defaultMenuDropShadowSize));
            menuSelector = intent.getIntExtra("menuSelector", R.drawable.selector_grey);
            menuTextSize = intent.getFloatExtra("menuTextSize", getResources().getDimension(R.dimen.defaultMenuTextSize));
            menuTextFont = intent.getStringExtra("menuTextFont") == null ? "Roboto-Regular.ttf" : intent.getStringExtra("menuTextFont");
            menuTextColor = intent.getIntExtra("menuTextColor", ContextCompat.getColor(this, R.color.LeTalkBlack));
            showMenuRefresh = intent.getBooleanExtra("showMenuRefresh", true);
            stringResRefresh = intent.getIntExtra("stringResRefresh", R.string.common_refresh);
            showMenuShareVia = intent.getBooleanExtra("showMenuShareVia", true);
            stringResShareVia = intent.getIntExtra("stringResShareVia", R.string.share_via);
            showMenuCopyLink = intent.getBooleanExtra("showMenuCopyLink", true);
            stringResCopyLink = intent.getIntExtra("stringResCopyLink", R.string.copy_link);
            showMenuOpenWith = intent.getBooleanExtra("showMenuOpenWith", true);
            stringResOpenWith = intent.getIntExtra("stringResOpenWith", R.string.open_with);
            animationCloseEnter = intent.getIntExtra("animationCloseEnter", R.anim.modal_activity_close_enter);
            animationCloseExit = intent.getIntExtra("animationCloseExit", R.anim.modal_activity_close_exit);
            backPressToClose = intent.getBooleanExtra("backPressToClose", false);
            stringResCopiedToClipboard = intent.getIntExtra("stringResCopiedToClipboard", R.string.copied_to_clipboard);
            // getData() must be non-null here; the code calls toString on it directly.
            String uri = intent.getData().toString();

            // A URI starting with "letalk" whose "uri" query parameter decodes to a host accepted
            // by ServerConfig.isAppHost loads that decoded target. Any other URI, including one
            // whose parameter is missing or on a foreign host, is loaded exactly as given.
            String target = intent.getData().getQueryParameter("uri");
            if (!TextUtils.isEmpty(uri) && uri.startsWith("letalk") && !TextUtils.isEmpty(target)
                    && ServerConfig.isAppHost(URLDecoder.decode(target))) {
                startUrl = URLDecoder.decode(target);
            } else {
                startUrl = uri;
            }
            // URIs containing "erp-sign" register the map location callback right away, so that
            // later location requests from the page have a listener to answer them.
            if (uri.contains("erp-sign")) {
                initMapApp();
            }


        }
    }

    /**
     * emptyView is reset as soon as it is found, and the shadow line starts hidden until the page
     * calls showShadowView.
     */
    protected void bindViews() {

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        titleView = (TextView) findViewById(R.id.title);

        /*           操作按钮               */
        moreButton = (ImageButton) findViewById(R.id.more);
        backButton = (ImageButton) findViewById(R.id.back);
        closeButton = (ImageButton) findViewById(R.id.close);
        shareButton = (ImageView) findViewById(R.id.share);
        forwardButton = (ImageButton) findViewById(R.id.forward);


        webView = (SystemWebView) findViewById(R.id.webView);
        emptyView = (LeTalkEmptyView) findViewById(R.id.empty_view);
        emptyView.reset();

        gradientView = findViewById(R.id.gradient);
        dividerView = findViewById(R.id.divider);

        progressBar = (SmoothProgressBar) findViewById(R.id.cordova_webView_progressBar);
        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        shadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);
        menuBackground = (LinearLayout) findViewById(R.id.menuBackground);

        menuRefreshLayout = (LinearLayout) findViewById(R.id.menuRefresh);
        menuRefreshText = (TextView) findViewById(R.id.menuRefreshTv);

        menuShareViaLayout = (LinearLayout) findViewById(R.id.menuShareVia);
        menuShareViaText = (TextView) findViewById(R.id.menuShareViaTv);

        menuCopyLinkLayout = (LinearLayout) findViewById(R.id.menuCopyLink);
        menuCopyLinkText = (TextView) findViewById(R.id.menuCopyLinkTv);

        menuOpenWithLayout = (LinearLayout) findViewById(R.id.menuOpenWith);
        menuOpenWithText = (TextView) findViewById(R.id.menuOpenWithTv);
        shadowLineView = findViewById(R.id.web_shadow_line);
        shadowLineView.setVisibility(View.GONE);
    }

    /**
     * App bar height is the toolbar height plus the divider height, unless a gradient divider is
     * used, which is drawn as a separate view below the toolbar. For example, a 56dp toolbar with
     * a 1dp divider gives a 57dp app bar; with a gradient divider it stays 56dp.
     */
    protected void initToolbarAndMenu() {
        setSupportActionBar(toolbar);

        //set size
        float statusBarHeight = getResources().getDimension(R.dimen.toolbarHeight);
        float appBarHeight = !gradientDivider ? statusBarHeight + dividerHeight : statusBarHeight;
        FrameLayout.LayoutParams appBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) appBarHeight);
        appBar.setLayoutParams(appBarParams);
        coordinatorLayout.requestLayout();

        float toolbarHeight = getResources().getDimension(R.dimen.toolbarHeight);
        LinearLayout.LayoutParams toolbarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) toolbarHeight);
        toolbarLayout.setMinimumHeight((int) toolbarHeight);
        toolbarLayout.setLayoutParams(toolbarLayoutParams);
        coordinatorLayout.requestLayout();

        // Sets an initial title width from the forward button's visibility; updateTitleWidth then
        // narrows it from the web history.
        int maxWidth = getTitleMaxWidth();
        titleView.setMaxWidth(maxWidth);
        updateTitleWidth();

        // Only the forward and more icons get tinted state lists here; the back and close icons
        // keep their layout drawables.
        setTintedIcon(forwardButton, R.drawable.forward);
        setTintedIcon(moreButton, R.drawable.more);

        // With a gradient divider, the gradient view is pushed down by exactly the toolbar height
        // so it sits just below the toolbar.
        if (gradientDivider) {
            float d = getResources().getDimension(R.dimen.toolbarHeight);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) gradientView.getLayoutParams();
            params.setMargins(0, (int) d, 0, 0);
            gradientView.setLayoutParams(params);
        }

        // The bar's top margin is toolbar height minus bar height, which puts it on the toolbar's
        // bottom edge; e.g. 168px minus 6px gives 162px.
        progressBar.setMinimumHeight((int) progressBarHeight);
        CoordinatorLayout.LayoutParams progressBarParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) progressBarHeight);
        progressBarParams.setMargins(0, (int) getResources().getDimension(R.dimen.toolbarHeight) - (int) progressBarHeight, 0, 0);
        progressBar.setLayoutParams(progressBarParams);


        //more menu
        FrameLayout.LayoutParams containerParams;
        // The popup for a group of several menu entries is inflated once here, 128dp wide, and
        // refilled by showMenuPopup on every use. The arrow is tinted white with MULTIPLY.
        moreDialogView = View.inflate(this, R.layout.native_more_dialog, null);
        arrowUp = (ImageView) moreDialogView.findViewById(R.id.arrow_up);
        arrowUp.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.MULTIPLY));
        containerParams = (FrameLayout.LayoutParams) arrowUp.getLayoutParams();
        // The right margin is only a starting value; onClick(int, View) replaces it with a left
        // margin that points at the tapped item.
        containerParams.setMargins(0, 0, DensityUtils.dpToPx(this, 16), 0);

        menuContainer = (LinearLayout) moreDialogView.findViewById(R.id.ll_container);
        morePopup = new PopupWindow(moreDialogView, DensityUtils.dpToPx(this, 128), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        // A background drawable is set so outside touches and back presses can dismiss the popup
        // on older platform versions; a transparent color keeps it invisible.
        morePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // A touch outside the popup restores full window alpha, which showPopupAt lowered to 0.7,
        // and dismisses the popup, consuming the event.
        morePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
                    morePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Restores alpha on every dismiss path, including back presses and programmatic dismissal,
        // not only outside touches.
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0f;
                LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
            }
        });

        morePopup.setAnimationStyle(R.style.LeTalk_PopupWindow_Top);


        //share menu
        View shareDialogView = View.inflate(this, R.layout.third_share_dialog, null);
        TextView tvCancel = (TextView) shareDialogView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            }
        });
        shareRecycler = (RecyclerView) shareDialogView.findViewById(R.id.recycleView_share);
        otherRecycler = (RecyclerView) shareDialogView.findViewById(R.id.recycleView_other);

        LinearLayoutManager shareLayoutManager = new LinearLayoutManager(this);
        shareLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareRecycler.setLayoutManager(shareLayoutManager);

        LinearLayoutManager otherLayoutManager = new LinearLayoutManager(this);
        otherLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        otherRecycler.setLayoutManager(otherLayoutManager);
        shareAdapter = new ThirdShareAdapter(this, null);
        otherAdapter = new ThirdShareAdapter(this, null);
        shareRecycler.setAdapter(shareAdapter);
        otherRecycler.setAdapter(otherAdapter);
        shareAdapter.setClickListener(this);
        otherAdapter.setClickListener(this);
        // Full width and wrapping height; showShareDialog anchors it to the bottom of
        // coordinatorLayout.
        sharePopup = new PopupWindow(shareDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sharePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
                    sharePopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
                lp.alpha = 1.0f;
                LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
            }
        });

        sharePopup.setAnimationStyle(R.style.Animation_PopupWindow_Time);
    }

    /**
     * setSupportActionBar is called again before the default title is hidden, because titleView
     * shows the page title instead.
     */
    protected void applyWebViewConfig() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_ffffff), 0, true);

        //appbar
        appBar.addOnOffsetChangedListener(this);

        AppBarLayout.LayoutParams appBarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Below Jelly Bean the toolbar never scrolls, which matches onOffsetChanged doing nothing
        // on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            appBarParams.setScrollFlags(0);
        } else {
            appBarParams.setScrollFlags(toolbarScrollFlags);
        }
        toolbar.setLayoutParams(appBarParams);

        //icons and text
        titleView.setText(titleDefault);
        titleView.setTypeface(TypefaceCache.loadTypeface(this, titleFont));
        titleView.setTextColor(titleColor);

        updateTitleWidth();

        closeButton.setBackgroundResource(iconSelector);
        backButton.setBackgroundResource(iconSelector);
        forwardButton.setBackgroundResource(iconSelector);
        moreButton.setBackgroundResource(iconSelector);

        // Both branches hide moreButton, so the in-layout menu can open only through a click on
        // R.id.more routed to onClick(View).
        if (showMenuRefresh || showMenuShareVia || showMenuCopyLink || showMenuOpenWith) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
        }


        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(true);
        if (startUrl.contains("file://")) {
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
        }

        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // The page reaches PurchaseJsObject as "CourseDetails". Its callbacks (onShare,
        // onPurchaseSuccess, onPlay, onInitView) post to the UI thread because JavaScript
        // interface methods are called on a background thread.
        webView.addJavascriptInterface(new PurchaseJsObject(LeTalkCommonWebActivity.this, LeTalkCommonWebActivity.this), "CourseDetails");

        //gradient
        gradientView.setVisibility(showDivider && gradientDivider ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(showDivider && !gradientDivider ? View.VISIBLE : View.GONE);
        if (gradientDivider) {
            // The gradient bitmap spans the full screen width and is dividerHeight tall, then the
            // view's own height is set to match.
            Bitmap bitmap = BitmapTint.createGradientBitmap(ScreenUtil.getScreenWidth(this), (int) dividerHeight, dividerColor);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                gradientView.setBackgroundDrawable(bitmapDrawable);
            } else {
                gradientView.setBackground(bitmapDrawable);
            }

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) gradientView.getLayoutParams();
            params.height = (int) dividerHeight;
            gradientView.setLayoutParams(params);
        } else {
            dividerView.setBackgroundColor(dividerColor);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            params.height = (int) dividerHeight;
            dividerView.setLayoutParams(params);
        }

        //progress bar
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
        // SRC_IN replaces the progress drawable's color while keeping its shape.
        progressBar.getProgressDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
        progressBar.setMinimumHeight((int) progressBarHeight);
        CoordinatorLayout.LayoutParams progressBarParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) progressBarHeight);
        progressBarParams.setMargins(0, (int) getResources().getDimension(R.dimen.toolbarHeight) - (int) progressBarHeight, 0, 0);
        progressBar.setLayoutParams(progressBarParams);


        //more menu
        GradientDrawable menuDrawable = new GradientDrawable();
        menuDrawable.setCornerRadius(getResources().getDimension(R.dimen.defaultMenuCornerRadius));
        menuDrawable.setColor(menuColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            menuBackground.setBackground(menuDrawable);
        } else {
            menuBackground.setBackgroundDrawable(menuDrawable);
        }

        shadowLayout.setShadowColor(menuDropShadowColor);
        shadowLayout.setShadowSize(menuDropShadowSize);

        RelativeLayout.LayoutParams menuDropShadowParams = (RelativeLayout.LayoutParams) shadowLayout.getLayoutParams();
        // The shadow size is taken off the default margin so that the card, not its shadow, sits
        // at that margin. For example, a 16px margin with a 4px shadow becomes 12px.
        int menuLayoutMargin = (int) (getResources().getDimension(R.dimen.defaultMenuLayoutMargin) - menuDropShadowSize);
        menuDropShadowParams.setMargins(0, menuLayoutMargin, menuLayoutMargin, 0);
        shadowLayout.setLayoutParams(menuDropShadowParams);

        // Each of the four menu rows follows the same pattern: visible by its show flag, with
        // selector background, label string, pixel text size, font and color from the extras.
        menuRefreshLayout.setVisibility(showMenuRefresh ? View.VISIBLE : View.GONE);
        menuRefreshLayout.setBackgroundResource(menuSelector);
        menuRefreshText.setText(stringResRefresh);
        menuRefreshText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuRefreshText.setTypeface(TypefaceCache.loadTypeface(this, menuTextFont));
        menuRefreshText.setTextColor(menuTextColor);

        menuShareViaLayout.setVisibility(showMenuShareVia ? View.VISIBLE : View.GONE);
        menuShareViaLayout.setBackgroundResource(menuSelector);
        menuShareViaText.setText(stringResShareVia);
        menuShareViaText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuShareViaText.setTypeface(TypefaceCache.loadTypeface(this, menuTextFont));
        menuShareViaText.setTextColor(menuTextColor);

        menuCopyLinkLayout.setVisibility(showMenuCopyLink ? View.VISIBLE : View.GONE);
        menuCopyLinkLayout.setBackgroundResource(menuSelector);
        menuCopyLinkText.setText(stringResCopyLink);
        menuCopyLinkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuCopyLinkText.setTypeface(TypefaceCache.loadTypeface(this, menuTextFont));
        menuCopyLinkText.setTextColor(menuTextColor);

        menuOpenWithLayout.setVisibility(showMenuOpenWith ? View.VISIBLE : View.GONE);
        menuOpenWithLayout.setBackgroundResource(menuSelector);
        menuOpenWithText.setText(stringResOpenWith);
        menuOpenWithText.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        menuOpenWithText.setTypeface(TypefaceCache.loadTypeface(this, menuTextFont));
        menuOpenWithText.setTextColor(menuTextColor);
    }

    //标题栏宽度
    protected int getTitleMaxWidth() {
        if (forwardButton.getVisibility() == View.VISIBLE) {
            return (int) (ScreenUtil.getScreenWidth(this) - DpUtil.dpToPx(this, 100));
        } else {
            return (int) (ScreenUtil.getScreenWidth(this) - DpUtil.dpToPx(this, 52));
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so pressed and disabled are added
     * before the empty default set. Added in another order, the default would hide the other two.
     */
    protected void setTintedIcon(ImageButton icon, @DrawableRes int iconId) {
        StateListDrawable res = new StateListDrawable();

        Bitmap pressed = BitmapTint.tintResource(this, iconId, iconPressedColor);
        final BitmapDrawable pressedBitmapTint = new BitmapDrawable(getResources(), pressed);
        res.addState(new int[]{android.R.attr.state_pressed}, pressedBitmapTint);

        Bitmap disabled = BitmapTint.tintResource(this, iconId, iconDisabledColor);
        final BitmapDrawable disabledBitmapTint = new BitmapDrawable(getResources(), disabled);
        res.addState(new int[]{-android.R.attr.state_enabled}, disabledBitmapTint);

        Bitmap bitmap = BitmapTint.tintResource(this, iconId, iconDefaultColor);
        final BitmapDrawable defaultBitmapTint = new BitmapDrawable(getResources(), bitmap);
        res.addState(new int[]{}, defaultBitmapTint);

        icon.setImageDrawable(res);
    }

    /**
     * Loads the url into the Cordova web view, creating the web view first if needed.
     */
    public void loadPage(String url) {
        if (this.cordovaWebView == null) {
            initCordovaWebView();
        }
        this.keepRunning = cordovaPreferences.getBoolean("KeepRunning", true);

        this.cordovaWebView.loadUrlIntoView(url, true);
    }

    /**
     * Create the Cordova interface that forwards plugin messages to this activity.
     */
    private CordovaInterfaceImpl createCordovaInterface() {
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return handleMessage(id, data);
            }
        };
    }

    /**
     * Each build clears the engine cache. The custom chrome and web view clients are installed
     * before init, so Cordova starts with them. onCordovaInit then gets the plugin manager.
     */
    private void initCordovaWebView() {
        webViewEngine = new SystemWebViewEngine(webView);
        webViewEngine.clearCache();
        this.cordovaWebView = new CordovaWebViewImpl(webViewEngine);
        setupBackground();
        if (!cordovaWebView.isInitialized()) {
            webView.setWebChromeClient(new PageChromeClient(webViewEngine));
            webView.setWebViewClient(new PageWebViewClient(webViewEngine));
            this.cordovaWebView.init(cordovaInterface, pluginEntries, cordovaPreferences);
        }
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());

        // A "DefaultVolumeStream" preference of "media", in any case, makes the volume keys
        // control the music stream.
        if ("media".equals(cordovaPreferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * A background color is applied only when the preference exists. Focus from touch is requested
     * so the page view receives input.
     */
    protected void setupBackground() {
        if (cordovaPreferences.contains("BackgroundColor")) {
            int backgroundColor = cordovaPreferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            cordovaWebView.getView().setBackgroundColor(backgroundColor);
        }
        cordovaWebView.getView().requestFocusFromTouch();
    }

    /**
     * Initialize preferences.
     */
    protected void parseConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        // Change config enforced preference values
        cordovaPreferences = parser.getPreferences();
        cordovaPreferences.setPreferencesBundle(getIntent().getExtras());
        // Init members from config.xml
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        Config.parser = parser;
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        return com.fenvilin.letalk.ui.activity.base.ActivityDialogs.createKeyAwareDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debugger.d("LeTalkCommonWebActivity", "Started the activity.");
        if (this.cordovaWebView == null) {
            return;
        }
        this.cordovaWebView.handleStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debugger.d("LeTalkCommonWebActivity", "Resumed the activity.");
        if (this.cordovaWebView == null) {
            return;
        }
        // Force the window to have focus so the page receives user input.
        this.getWindow().getDecorView().requestFocus();

        this.cordovaWebView.handleResume(this.keepRunning);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weiboHandler != null) {
            weiboHandler.doResultIntent(intent, this);
        }
        if (this.cordovaWebView == null) {
            return;
        }
        this.cordovaWebView.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debugger.d("LeTalkCommonWebActivity", "Paused the activity.");

        if (this.cordovaWebView == null) {
            return;
        }
        // The web view keeps running while an activity launched for a result is pending, even if
        // KeepRunning is false, so the result still reaches its plugin.
        boolean keepRunning = this.keepRunning || cordovaInterface.activityResultCallback != null;
        this.cordovaWebView.handlePause(keepRunning);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debugger.d("LeTalkCommonWebActivity", "Stopped the activity.");

        if (this.cordovaWebView == null) {
            return;
        }
        this.cordovaWebView.handleStop();
    }

    @Override
    public void finish() {
        Debugger.d("LeTalkCommonWebActivity", "finish");
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debugger.d("LeTalkCommonWebActivity", "Destroy the activity.");
        if (this.cordovaWebView != null) {
            this.cordovaWebView.handleDestroy();
        }

        releaseMediaPolicy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GaoDeMapHelper.getInstance().removeListener(locationCallback);
    }

    @Override
    public void onBackPressed() {
        Debugger.d("LeTalkCommonWebActivity", "onBackPressed, " +
                "mIsCustomClose is " + isCustomClose + ", mIsCustomBack is " + isCustomBack);
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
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
     * Handles clicks wired from the layout by view id. When there is no history and no custom
     * back, the back button calls finish directly instead of closeActivity, so custom close and
     * the close animation do not apply there.
     */
    public void onClick(View v) {
        Debugger.d("LeTalkCommonWebActivity", "onClick, mIsCustomClose is " + isCustomClose + ", mIsCustomBack is " + isCustomBack);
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
                // The share button is hidden on every native back step; the next page has to turn
                // it on again through onInitView.
                shareButton.setVisibility(View.INVISIBLE);
            } else {
                finish();
            }
        } else if (id == R.id.forward) {
            webView.goForward();
        } else if (id == R.id.more) {
            showMenu();
        } else if (id == R.id.menuLayout) {
            hideMenu();
        } else if (id == R.id.menuRefresh) {
            webView.reload();
            hideMenu();
        } else if (id == R.id.menuShareVia) {
            // Shares the current page URL as plain text through the system chooser, titled with
            // stringResShareVia.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(stringResShareVia)));
            hideMenu();
        } else if (id == R.id.menuCopyLink) {
            ClipboardUtil.copyText(this, webView.getUrl());
            // The snackbar background takes the toolbar color, and its text views get the title
            // color and font through applyTextStyle.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(stringResCopiedToClipboard), Snackbar.LENGTH_LONG);

            View view = snackbar.getView();
            view.setBackgroundColor(toolbarColor);
            if (view instanceof ViewGroup) {
                applyTextStyle((ViewGroup) view);
            }

            snackbar.show();
            hideMenu();
        } else if (id == R.id.menuOpenWith) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
            hideMenu();
        }
    }

    /**
     * Walks the whole view tree depth-first and styles every TextView at any depth. Empty or null
     * groups end the recursion.
     */
    protected void applyTextStyle(ViewGroup parent) {
        if (parent == null || parent.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTextColor(titleColor);
                tv.setTypeface(TypefaceCache.loadTypeface(LeTalkCommonWebActivity.this, titleFont));
                tv.setLineSpacing(0, 1.1f);
                tv.setIncludeFontPadding(false);
            }
            if (v instanceof ViewGroup) {
                applyTextStyle((ViewGroup) v);
            }
        }
    }

    /**
     * The layout is made visible before the fly-out animation starts, otherwise the animation
     * would not be seen.
     */
    protected void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);

        Animation popupFlyout = AnimationUtils.loadAnimation(this, R.anim.popup_flyout_show);
        shadowLayout.startAnimation(popupFlyout);
    }

    /**
     * The layout goes GONE only when the hide animation ends, so it stays visible while the
     * animation plays.
     */
    protected void hideMenu() {

        Animation popupFlyout = AnimationUtils.loadAnimation(this, R.anim.popup_flyout_hide);
        shadowLayout.startAnimation(popupFlyout);
        popupFlyout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * With custom close, the page decides through clickClose(), and the page may later call
     * close(). Otherwise the default back handling runs, followed by the configured close
     * animations.
     */
    protected void closeActivity() {
        if (isCustomClose) {
            webView.loadUrl("javascript: clickClose()");
        } else {
            super.onBackPressed();
            overridePendingTransition(
                    animationCloseEnter,
                    animationCloseExit
            );
        }

    }

    /**
     * The first check adds nothing, so only the "exit" message finishes the activity. Every id,
     * handled or not, returns null to the plugin layer.
     */
    public Object handleMessage(String id, Object data) {
        if (!"onReceivedError".equals(id) && "exit".equals(id)) {
            finish();
        }
        return null;
    }

    @Override
    public void showShadowView(boolean isShow) {
        if (shadowLineView != null) {
            shadowLineView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (toolbarScrollFlags != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


            //divider
            com.nineoldandroids.view.ViewHelper.setTranslationY(gradientView, (float) verticalOffset);
            com.nineoldandroids.view.ViewHelper.setAlpha(gradientView, 1 - ((float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange()));

            //progress bar
            com.nineoldandroids.view.ViewHelper.setTranslationY(progressBar, Math.max(verticalOffset, progressBarHeight - appBarLayout.getTotalScrollRange()));

            //more menu
            float menuLayoutHeight = getResources().getDimension(R.dimen.defaultMenuLayoutMargin);
            com.nineoldandroids.view.ViewHelper.setTranslationY(menuLayout, Math.max(verticalOffset, -menuLayoutHeight));


        }
    }

    /**
     * Sets the toolbar title from the page title and drives the progress bar.
     */
    private class PageChromeClient extends SystemWebChromeClient {
        private PageChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Debugger.d("LeTalkCommonWebActivity", "onReceivedTitle, title is " + title);
            // A title starting with "http" (which also covers "https"), usually a bare URL, is
            // blanked. The page can send "hideTitle" to blank it on purpose.
            if (title.startsWith("http") || title.startsWith("https")) {
                title = "";
            }

            if (title.equals("hideTitle")) {
                title = "";
            }
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.animateToProgress(progress);
        }
    }

    /**
     * Handles page-load events to switch between the web view and the empty view and to update
     * toolbar buttons, and routes special URLs to native screens.
     */
    private class PageWebViewClient extends SystemWebViewClient {
        private PageWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Returns the URL unchanged unless its host equals startUrl's host and
         * ServerConfig.isAppHost accepts it. Otherwise it appends the IM login token as the value
         * of an unnamed query parameter, joined with "&" when the URL already has "?" and with "?"
         * when it does not.
         */
        private String appendToken(String url) {
            String host = Uri.parse(url).getHost();
            if (host == null || !host.equals(Uri.parse(startUrl).getHost()) || !ServerConfig.isAppHost(url)) {
                return url;
            }
            return url + (url.contains("?") ? "&" : "?") + "=" + IMLoginManager.getInstance().getToken();
        }

        /**
         * Every start hides the web view and tags it Pair(true, 0), meaning no error yet.
         * onReceivedError replaces the tag, and onPageFinished shows the view only if the tag
         * still says true. Passing an empty list to showMenu clears the previous page's native
         * toolbar items.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Debugger.d("LeTalkCommonWebActivity", "onPageStarted, url is " + url);
            if (isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            if (needEmptyReset) {
                emptyView.reset();
                needEmptyReset = false;
            }
            webView.setVisibility(View.GONE);
            webView.setTag(new Pair<>(true, 0));
            showMenu(new ArrayList<NativeHeadEntity>());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Debugger.d("LeTalkCommonWebActivity", "onReceivedError, failingUrl is " + failingUrl);
            if (isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // After an error, mixed content is refused from Lollipop on.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            webView.setVisibility(View.GONE);
            webView.setTag(new Pair<>(false, errorCode));
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (NetworkUtils.isNetworkAvailable(LeTalkCommonWebActivity.this)) {
                emptyView.showError(R.drawable.ic_no_network, R.string.network_timeout);
            } else {
                emptyView.showError(R.drawable.ic_no_network, R.string.network_unavailable);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Debugger.d("LeTalkCommonWebActivity", "onPageFinished, url is " + url);
            if (isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            if (url.contains("_newpage=") || url.contains("_newtab")) {
                webView.clearHistory();
                url = url.replaceAll(url.contains("_newpage=") ? "_newpage=" : "_newtab", "noTab");
                ChatUiHelper.openWebLink(LeTalkCommonWebActivity.this, url);
            } else {
                updateTitleWidth();
                // The web view becomes visible only when onPageStarted's tag survived without an
                // onReceivedError replacing it.
                Pair<Boolean, Integer> pair = (Pair<Boolean, Integer>) webView.getTag();
                if (pair != null && pair.first != null && pair.first) {
                    emptyView.hide();
                    webView.setVisibility(View.VISIBLE);
                }
                // With history, both back and close show, and the back button is enabled from
                // canGoBack. Without history, close hides and the title width is recomputed.
                // Forward stays hidden in both cases.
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
                    updateTitleWidth();
                }
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            Debugger.d("LeTalkCommonWebActivity", "onPageCommitVisible, url is " + url);
            if (isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }

            updateTitleWidth();
            Pair<Boolean, Integer> pair = (Pair<Boolean, Integer>) webView.getTag();
            if (pair != null && pair.first != null && pair.first) {
                emptyView.hide();
                webView.setVisibility(View.VISIBLE);
            }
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
                updateTitleWidth();
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debugger.d("LeTalkCommonWebActivity", "shouldOverrideUrlLoading onPageFinished url:" + url);
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("cmake")) {
                ChatUiHelper.openUrlInApp(view.getContext(), url);
                return true;
            } else if (url.startsWith("tel")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                return true;
            } else if (url.contains("_newpage=") || url.contains("_newtab")) {
                url = url.replaceAll(url.contains("_newpage=") ? "_newpage=" : "_newtab", "noTab");
                ChatUiHelper.openWebLink(LeTalkCommonWebActivity.this, url);
                return true;
            } else {
                url = appendToken(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
                Debugger.d("LeTalkCommonWebActivity", "shouldOverrideUrlLoading url:" + url);
                if (url.endsWith(".mp4")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    view.getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("cmake")) {
                    ChatUiHelper.openUrlInApp(view.getContext(), url);
                    return true;
                } else if (url.startsWith("tel")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    return true;
                } else if (url.contains("_newpage=") || url.contains("_newtab")) {
                    url = url.replaceAll(url.contains("_newpage=") ? "_newpage=" : "_newtab", "noTab");
                    ChatUiHelper.openWebLink(LeTalkCommonWebActivity.this, url);
                    return true;
                } else {
                    url = appendToken(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }

    @Override
    public void onResult(String s) {
        Debugger.d("LeTalkCommonWebActivity", "onMediaObtainResult, mResultType is " + mediaResultType + ", result is " + s);
        if (!TextUtils.isEmpty(s)) {
            webView.loadUrl("javascript:" + mediaResultType + "(" + s + ")");
        }
        releaseMediaPolicy();
    }

    /**
     * Click handler bound from the layout; it asks the page to run its own share() function.
     */
    public void share(View view) {
        webView.loadUrl("javascript: share()");
    }

    @Override
    public void openChat(ChatProtocolEntity chatProtocolEntity) {
        ChatUiHelper.openChatFromProtocol(this, chatProtocolEntity);
    }

    @Override
    public void showCMakeVideo(CMakeVideoEntity cMakeVideoEntity) {
        if (cMakeVideoEntity == null) {
            Debugger.w("LeTalkCommonWebActivity", "openCMakeVideo, cMakeVideoEntity is null!");
            return;
        }

        String fileId = cMakeVideoEntity.fileId;
        String mediaType = cMakeVideoEntity.mediaType;
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(mediaType)) {
            Debugger.w("LeTalkCommonWebActivity", "openCMakeVideo, illegal arguments!");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("file_id", fileId);
        if (mediaType.equals("mp3")) {
            intent.setAction("com.fenvilin.player.strongclasslib.courseware.AudioCoursewareActivity");
        } else if (mediaType.equals("doc")) {
            intent.setAction("com.fenvilin.player.strongclasslib.courseware.WordCoursewareActivity");
        } else if (mediaType.equals("ppt")) {
            intent.setAction("com.fenvilin.player.strongclasslib.courseware.PPTCoursewareActivity");
        } else if (mediaType.equals("img")) {
            intent.setAction("com.fenvilin.player.strongclasslib.courseware.ImageCoursewareActivitiy");
        } else if (mediaType.equals("mp4")) {
            intent.setAction("com.fenvilin.player.strongclasslib.courseware.VideoCoursewareActivity");
        } else {
            ToastUtils.makeToast(getApplicationContext(),  "不支持的课件类型！", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onInitView(final int type) {
        LeTalkCommonWebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onShare(final String h5Info) {
        LeTalkCommonWebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (h5Info != null) {
                    String shareInfo = StringCodec.base64DecodeUtf8(h5Info);
                    PayCourseDetails details;
                    try {
                        details = JsonParser.fromJson(shareInfo, PayCourseDetails.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    if (details == null) {
                        return;
                    }
                    CourseShare share = new CourseShare();
                    share.id = details.courseId;
                    share.name = details.courseName;
                    share.img = details.img;
                    share.num = details.count;
                    share.url = details.url;
                    share.price = new BigDecimal(String.valueOf(details.price)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                    ShareMessage shareMessage = new ShareMessage();
                    shareMessage.setContent(JsonParser.toJson(share));

                    shareMessage.setDisplayType(share.getType());
                    Intent intent = new Intent(LeTalkCommonWebActivity.this, ShareActivity.class);
                    intent.setPackage(getPackageName());
                    // The ShareMessage carries the course as JSON content plus the display type
                    // taken from CourseShare, and ShareActivity receives it under this key.
                    intent.putExtra("KEY_TRANSPOND_CONTENT", shareMessage);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPurchaseSuccess(long courseId) {
        final long cid = courseId;
        LeTalkCommonWebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LeTalkCommonWebActivity.this, CourseDetailActivity.class);
                intent.putExtra("course_detail_id", cid);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPlay(int cwId) {
        final int cw_id = cwId;
        LeTalkCommonWebActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LeTalkCommonWebActivity.this, CMakePlayerActivity.class);
                intent.putExtra("cwid", (long) cw_id);
                intent.putExtra("isdemo", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void goBack() {
        if (isCustomBack) {
            isCustomBack = false;
            onBackPressed();
        }
    }

    @Override
    public void close() {
        if (isCustomClose) {
            isCustomClose = false;
            finish();
        }
    }

    @Override
    public void runPhoneIdCheck() {
        Debugger.d("LeTalkCommonWebActivity", "H5GetPhoneID start");
        requestPhoneId();
    }

    @Override
    public void runUserInfoCheck() {
        Debugger.d("LeTalkCommonWebActivity", "H5GetUserInfo start");
        String userInfo = buildUserInfo();
        String encryptUserInfo = AesCipher.encrypt(userInfo);
        webView.loadUrl("javascript: checkUserInfo('" + encryptUserInfo + "')");
        Debugger.d("LeTalkCommonWebActivity", "H5GetUserInfo success encryptInfo:" + encryptUserInfo);
    }

    @Override
    public void runLatLonCheck() {
        Debugger.d("LeTalkCommonWebActivity", "H5CheckLatLon start");
        isClockIn = false;
        requestLocate();
        Debugger.d("LeTalkCommonWebActivity", "H5CheckLatLon success");
    }

    @Override
    public void runPunchclockCheck() {
        Debugger.d("LeTalkCommonWebActivity", "H5Punchclock start");
        isClockIn = true;
        requestLocate();
        Debugger.d("LeTalkCommonWebActivity", "H5Punchclock success");
    }

    @Override
    public boolean showTitle(String param) {
        Debugger.d("LeTalkCommonWebActivity", "showTitle, param is " + param);
        if (titleView == null) {
            return false;
        }
        titleView.setText(param);
        return true;
    }

    @Override
    public boolean customClose(String param) {
        Debugger.d("LeTalkCommonWebActivity", "customClose, param is " + param);
        isCustomClose = !TextUtils.isEmpty(param);
        return true;
    }

    @Override
    public boolean customBack(String param) {
        Debugger.d("LeTalkCommonWebActivity", "customBack, param is " + param);
        isCustomBack = !TextUtils.isEmpty(param);
        return true;
    }

    @Override
    public boolean showMenu(List<NativeHeadEntity> list) {
        nativeHeadMap.clear();
        if (list == null || list.isEmpty()) {
            invalidateOptionsMenu();
        } else {
            for (NativeHeadEntity entity : list) {
                if (!nativeHeadMap.containsKey(entity.groupId)) {
                    nativeHeadMap.put(entity.groupId, new ArrayList<NativeHeadEntity>());
                }
                nativeHeadMap.get(entity.groupId).add(entity);
            }
            invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean openThirdShare(ThirdShareEntity sc) {
        if (sc == null || sc.shareTypes == null || sc.shareTypes.length == 0 || sharePopup == null) {
            return false;
        }
        showShareDialog(sc);
        return true;
    }

    @Override
    public boolean takeMultiPicture(int maxCount, int imageDirection) {
        initMediaPolicy();
        if (mediaPolicy != null) {
            mediaPolicy.openPictureChooser(maxCount, imageDirection);
        }
        mediaResultType = "takeMultiPicture";
        return true;
    }

    @Override
    public boolean takePicture() {
        initMediaPolicy();
        if (mediaPolicy != null) {
            mediaPolicy.showChooserDialog();
        }
        mediaResultType = "takePicture";
        return true;
    }

    @Override
    public boolean takeVideo() {
        initMediaPolicy();
        if (mediaPolicy != null) {
            mediaPolicy.requestRecordPermissions();
        }
        mediaResultType = "takeVideo";
        return true;
    }

    @Override
    public boolean openMultiPicture(int startIndex, List<String> images) {
        initMediaPolicy();
        if (mediaPolicy != null) {
            mediaPolicy.openPreviewAt(startIndex, images);
        }
        mediaResultType = "openMultiPicture";
        return true;
    }

    @Override
    public boolean openPicture(List<String> images) {
        initMediaPolicy();
        if (mediaPolicy != null) {
            mediaPolicy.openPreview(images);
        }
        mediaResultType = "openPicture";
        return true;
    }

    @Override
    public boolean openVideo(String videoUrl) {
        initMediaPolicy();
        if (mediaPolicy != null) {
            mediaPolicy.openVideo(videoUrl);
        }
        mediaResultType = "openVideo";
        return true;
    }

    @Override
    public boolean openCourse() {
        return false;
    }

    @Override
    public boolean showToast(String content) {
        if (TextUtils.isEmpty(content)) {
            Debugger.w("LeTalkCommonWebActivity", "showToast, content is null");
            return false;
        }
        ToastUtils.makeToast(this, content, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void queryDeviceInfo() {
        String deviceInfo = JsonParser.toJson(StringUtils.getDeviceInfo(this));
        Debugger.d("LeTalkCommonWebActivity", "h5QueryDeviceInfo data:" + deviceInfo);
        webView.loadUrl("javascript: queryDeviceInfo(" + deviceInfo + ")");
    }

    @Override
    public void showChoice(ChoiceEntity choiceEntity) {
        openOrgContact(choiceEntity);
    }

    @Override
    public void selectLocationInfo() {
        openFineTuning();
    }

    @Override
    public void enterMobileClass(String json) {
        String token = IMLoginManager.getInstance().getToken();
        String userName = IMLoginManager.getInstance().getLoginInfo().getLeId();
        String password = IMLoginManager.getInstance().getPassword();
        long schoolId = IMLoginManager.getInstance().getLoginInfo().getSchools().schoolId;
        long UserId = IMLoginManager.getInstance().getPeerId();

        String lessonId = null;

        try {
            JSONObject jsonObject = new JSONObject(json);
            lessonId = jsonObject.getString("lessonId");
        } catch (JSONException e) {
            e.printStackTrace();
            lessonId = "0";
        }
        LoginEnterClassData loginEnterClassData = new LoginEnterClassData((int) UserId, Integer.valueOf(lessonId), (int) schoolId, userName, password, token);
        Debugger.d("json data", "json data lessonId:" + lessonId);
        LoginManager.getInstance().setEnterClassParam(this, loginEnterClassData);

    }

    @Override
    public void openNative(String url) {
        if (TextUtils.isEmpty(url)) {
            Debugger.w("LeTalkCommonWebActivity", "openNative, url is " + url);
            return;
        }
        UrlJumpProtocol protocol = new UrlJumpProtocol(url);
        String pageName = protocol.getUrl();
        if (!TextUtils.isEmpty(pageName)) {
            protocol.jumpTo(this);
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            Debugger.e("LeTalkCommonWebActivity", "openNative, Exception = " + e);
        }
    }

    @Override
    public void recordAudio() {
        Set<String> permissions = new HashSet<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!permissions.isEmpty()) {
            String[] requestPermissions = permissions.toArray(new String[0]);
            ChatUiHelper.showPermissionDialog(this,
                    getString(R.string.common_dialog_permission_title_record),
                    getString(R.string.common_dialog_permission_message_record), this, requestPermissions, 102);
        } else {
            startAudioRecord();
        }
    }

    private void startAudioRecord() {
        // One Mp3RecordHelper is reused across recordings.
        if (mRecordHelper == null) {
            mRecordHelper = new Mp3RecordHelper();
        }
        mRecordHelper.startRecord(this, new Mp3RecordHelper.RecordResultListener() {
            @Override
            public void onRecordFailed(String e) {
                if (TextUtils.isEmpty(e)) {
                    // An empty failure message is replaced with the app's generic recording error
                    // before the toast is shown.
                    e = LeTalkCommonWebActivity.this.getString(R.string.common_record_error_point);
                }
                ToastUtils.makeToast(LeTalkCommonWebActivity.this, e, R.drawable.ic_sigh_mark,
                        (int) LeTalkCommonWebActivity.this.getResources().getDimension(R.dimen.dp_px_190),
                        (int) LeTalkCommonWebActivity.this.getResources().getDimension(R.dimen.dp_px_35), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRecordComplete(Context context, String file, int duration) {
                if (context == null || TextUtils.isEmpty(file)) {
                    return;
                }
                // The duration is stored under the file path so that the UploadResult handler can
                // report it. It is found there only when the upload result's path equals this same
                // string.
                recordDurations.put(file, duration);
                Intent intent = new Intent(context, UpLoadVideoService.class);
                intent.putExtra("UPLOAD_RECORD_FILE", file);
                intent.putExtra("IM_TOKEN", IMLoginManager.getInstance().getToken());
                intent.putExtra("UPLOAD_TYPE", -1);
                context.startService(intent);
            }
        });
    }

    private void showShareDialog(ThirdShareEntity sdkInfoEntity) {
        // Maps each requested type to an entry. Types 1 through 6 go in the top row and 1001 to
        // 1003 in the second; unknown types are ignored. QQ and WeChat entries are shown disabled
        // when their apps are missing. For example, [5, 5, 1002, 9] gives one WeChat entry (the
        // second is skipped as equal), a copy-link entry, and nothing for 9.
        shareEntity = sdkInfoEntity;
        int[] shareArr = sdkInfoEntity.shareTypes;
        List<ThirdShare> shares = new ArrayList<>();
        List<ThirdShare> others = new ArrayList<>();
        boolean wxEnabled = wxApi != null ? wxApi.isWXAppInstalled() : false;
        boolean qqEnabled = isQqInstalled(this);
        ThirdShare share;
        for (int shareType : shareArr) {
            switch (shareType) {
                case 6:
                    share = new ThirdShare(shareType, R.drawable.wb_share, R.string.share_to_wb, true);
                    if (!shares.contains(share)) {
                        shares.add(share);
                    }
                    break;
                case 1:
                    share = new ThirdShare(shareType, R.drawable.inside_share_selector, R.string.share_forward_to_friends, true);
                    if (!shares.contains(share)) {
                        shares.add(share);
                    }
                    break;
                case 1001:
                    share = new ThirdShare(shareType, R.drawable.browser_open, R.string.share_pen_browser, true);
                    if (!others.contains(share)) {
                        others.add(share);
                    }
                    break;
                case 2:
                    share = new ThirdShare(shareType, R.drawable.qq_share, R.string.share_to_qq, qqEnabled);
                    if (!shares.contains(share)) {
                        shares.add(share);
                    }
                    break;
                case 3:
                    share = new ThirdShare(shareType, R.drawable.qzone_share, R.string.share_to_qzone, qqEnabled);
                    if (!shares.contains(share)) {
                        shares.add(share);
                    }
                    break;
                case 5:
                    share = new ThirdShare(shareType, R.drawable.wx_share, R.string.share_to_weChat, wxEnabled);
                    if (!shares.contains(share)) {
                        shares.add(share);
                    }
                    break;
                case 4:
                    share = new ThirdShare(shareType, R.drawable.wx_cir_share, R.string.share_to_weChat_cir, wxEnabled);
                    if (!shares.contains(share)) {
                        shares.add(share);
                    }
                    break;
                case 1002:
                    share = new ThirdShare(shareType, R.drawable.copy_link_selector, R.string.copy_link, true);
                    if (!others.contains(share)) {
                        others.add(share);
                    }
                    break;
                case 1003:
                    share = new ThirdShare(shareType, R.drawable.collect_link_selector, R.string.common_collect_link, true);
                    if (!others.contains(share)) {
                        others.add(share);
                    }
                    break;
                default:
                    break;
            }
        }
        // An empty row is hidden instead of showing an empty strip; the adapter keeps its previous
        // data in that case.
        if (shares.size() > 0) {
            shareAdapter.setShares(shares);
            shareRecycler.setVisibility(View.VISIBLE);
        } else {
            shareRecycler.setVisibility(View.GONE);
        }
        if (others.size() > 0) {
            otherAdapter.setShares(others);
            otherRecycler.setVisibility(View.VISIBLE);
        } else {
            otherRecycler.setVisibility(View.GONE);
        }
        // The window is dimmed to 0.7 while the sheet shows; the dismiss listener or onShareClick
        // restores it to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        sharePopup.showAtLocation(coordinatorLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Scans every installed package for the QQ package name. It returns false when the list is
     * null or has no match.
     */
    public static boolean isQqInstalled(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().postMessage("onCreateOptionsMenu", menu);
        }
        if (nativeHeadMap == null || nativeHeadMap.isEmpty()) {
            return super.onCreateOptionsMenu(menu);
        }
        addNativeMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void addNativeMenuItems(Menu menu) {

        for (Map.Entry<Integer, List<NativeHeadEntity>> entry : nativeHeadMap.entrySet()) {
            List<NativeHeadEntity> entities = entry.getValue();
            if (entities == null || entities.isEmpty()) {
                continue;
            }
            if (entities.size() == 1 && entities.get(0) != null) {
                NativeHeadEntity headD = entities.get(0);
                addSingleMenuItem(menu, headD);
                continue;
            }
            if (entities.size() >= 2) {
                int count = 0;
                for (NativeHeadEntity entity : entities) {
                    count += entity.count == null ? 0 : entity.count;
                }
                addBadgeMenuItem(menu, count, false, entry.getKey());
            }
        }
    }

    private void addBadgeMenuItem(Menu menu, int badgeCount, boolean isShowNum, int groupId) {
        // The group has no single entity id, so the item gets a fresh id from MessageIdGenerator.
        // A tap reaches onClick(int, View) with the group id.
        ImageViewActionProvider imageProvider = createBadgeProvider(badgeCount, isShowNum, groupId, this);
        int id = MessageIdGenerator.getInstance().nextTimestampId();
        MenuItem menuItem = menu.add(groupId, id, 1, "");
        MenuItemCompat.setActionProvider(menuItem, imageProvider);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void addSingleMenuItem(Menu menu, NativeHeadEntity headD) {
        // Entries without an icon get a text item; entries with an icon get an image item. The
        // entity's own id, order and title define the menu item.
        if (headD == null) {
            return;
        }
        ActionProvider provider;
        if (TextUtils.isEmpty(headD.icon)) {
            provider = createTextProvider(headD, this);
        } else {
            provider = createImageProvider(headD, this);
        }
        if (provider != null) {
            MenuItem menuItem = menu.add(headD.groupId, headD.id, headD.order, headD.title);
            MenuItemCompat.setActionProvider(menuItem, provider);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @NonNull
    private ImageViewActionProvider createBadgeProvider(int badgeCount, boolean isShowNum, int groupId, ImageViewActionProvider.OnViewClickListener listener) {
        ImageViewActionProvider imageProvider = new ImageViewActionProvider(this);
        imageProvider.setOnViewClickListener(groupId, listener);
        imageProvider.setImageResource(R.drawable.sys_mes_menu);
        imageProvider.setTvBadge(badgeCount, isShowNum);
        return imageProvider;
    }

    /**
     * Shows the icon URL when present, otherwise the title text. With neither it returns null and
     * no item is added.
     */
    private ImageViewActionProvider createImageProvider(NativeHeadEntity headD, ImageViewActionProvider.OnViewClickListener listener) {
        ImageViewActionProvider imageProvider = new ImageViewActionProvider(this);
        if (!TextUtils.isEmpty(headD.icon)) {
            imageProvider.setImage(headD.icon);
        } else if (!TextUtils.isEmpty(headD.title)) {
            imageProvider.setTitle(headD.title);
        } else {
            return null;
        }
        imageProvider.setOnViewClickListener(headD.groupId, listener);
        imageProvider.setTvBadge(headD.count == null ? 0 : headD.count, headD.isShowNum);
        return imageProvider;
    }

    @NonNull
    private TextViewActionProvider createTextProvider(NativeHeadEntity headD, TextViewActionProvider.OnViewClickListener listener) {
        TextViewActionProvider textProvider = new TextViewActionProvider(this);
        textProvider.setText(headD.title);
        textProvider.setTvBadge(headD.count == null ? 0 : headD.count, headD.isShowNum);
        textProvider.setOnViewClickListener(headD.groupId, listener);
        return textProvider;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().postMessage("onPrepareOptionsMenu", menu);
        }
        return true;
    }

    @Override
    public void onClick(int groupId, View view) {
        int popupXOffset = 0;
        if (nativeHeadMap == null || nativeHeadMap.isEmpty()) {
            return;
        }
        if (!nativeHeadMap.containsKey(groupId)) {
            return;
        }
        List<NativeHeadEntity> headEntities = nativeHeadMap.get(groupId);
        if (headEntities == null) {
            return;
        }
        if (headEntities.size() >= 2) {
            FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrowUp.getLayoutParams();
            ActionMenuView parent = (ActionMenuView) view.getParent();
            int pWidth = parent.getWidth();
            int childCount = parent.getChildCount();
            // x: horizontal center of the clicked item inside the menu view
            int x = 0;
            int xOffset = 0;
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                if (childView == null) {
                    continue;
                }
                if (childView.equals(view)) {
                    x += childView.getMeasuredWidth() / 2;

                    xOffset = childView.getMeasuredWidth();
                    break;
                } else {
                    int p = childView.getMeasuredWidth();
                    x += p;
                }
            }
            int y = -DensityUtils.dpToPx(this, 7);
            // Example at density 1: items 100, 100 and 100px wide in a 300px view, third tapped,
            // gives x = 250. 300 - 250 + 8 = 58 is not more than 128, so the popup is offset by
            // screen width minus 128, and the arrow's left margin is 128 - 50 - 8 = 70.
            if (pWidth - x + DensityUtils.dpToPx(this, 8) > DensityUtils.dpToPx(this, 128)) {
                arrowParams.setMargins(xOffset / 2 - DensityUtils.dpToPx(this, 8), 0, 0, 0);
            } else {
                popupXOffset = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 128);
                arrowParams.setMargins(DensityUtils.dpToPx(this, 128) - (pWidth - x) - DensityUtils.dpToPx(this, 8), 0, 0, 0);
                view = toolbar;
            }
            showMenuPopup(view, headEntities, popupXOffset, y);
        } else if (headEntities.size() == 1) {
            sendMenuClick(headEntities.get(0));
        }

    }

    private void sendMenuClick(NativeHeadEntity clickHead) {
        // The whole entity is serialized to JSON and passed to the page's clickMenu() as an object
        // literal.
        if (clickHead == null) {
            return;
        }
        String clickMenu = JsonParser.toJson(clickHead);
        webView.loadUrl("javascript: clickMenu(" + clickMenu + ")");
    }

    private void showMenuPopup(View anchor, List<NativeHeadEntity> headEntities, int xOffset, int yOffset) {
        // The rows are rebuilt on every tap. If the popup is already open, the tap closes it
        // instead, so tapping the same item twice opens and then closes it.
        menuContainer.removeAllViews();
        for (NativeHeadEntity headEntity : headEntities) {
            addDividerToMenu();
            View menuView = View.inflate(this, R.layout.menu_image_view, null);
            bindMenuItemView(headEntity, menuView);
            menuContainer.addView(menuView);
        }
        if (morePopup != null && !morePopup.isShowing()) {
            showPopupAt(anchor, xOffset, yOffset);
        } else if (morePopup != null && morePopup.isShowing()) {
            dismissMorePopup();
        }
    }

    private void showPopupAt(View anchor, int xOffset, int yOffset) {
        // Dims the window to 0.7 before showing; dismissMorePopup or the dismiss listener brings
        // it back to 1.0.
        WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
        lp.alpha = 0.7f;
        LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
        morePopup.showAsDropDown(anchor, xOffset, yOffset);
    }

    private void bindMenuItemView(NativeHeadEntity headEntity, View menuView) {
        // The entity is stored as the row's tag, and the click handler reads it from there. The
        // handler does nothing once the activity is finishing or destroyed.
        SimpleDraweeView iconView = (SimpleDraweeView) menuView.findViewById(R.id.iv_icon);
        TextView textView = (TextView) menuView.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(headEntity.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageURI(headEntity.icon);
        }
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (isDestroyed()) {
                        return;
                    }
                }
                NativeHeadEntity clickHead = (NativeHeadEntity) view.getTag();
                dismissMorePopup();
                sendMenuClick(clickHead);
            }
        });
        textView.setText(headEntity.title);
        TextView tvBadge = (TextView) menuView.findViewById(R.id.tv_badge);
        // A badge shows only for a positive count; a null or zero count hides it.
        if (headEntity.count != null && headEntity.count > 0) {
            updateBadge(headEntity, tvBadge);
            tvBadge.setVisibility(View.VISIBLE);
        } else {
            tvBadge.setVisibility(View.GONE);
        }
        menuView.setTag(headEntity);
    }

    private void updateBadge(NativeHeadEntity headEntity, TextView tvBadge) {
        // Numeric badges are 14dp tall. A count of 150 shows "99+" in a 24dp-wide badge with 2dp
        // side padding, and 12 or 7 show as is in a 14dp square. A badge that should show no
        // number is a 12dp dot.
        if (headEntity.isShowNum) {
            String badgeText;
            if (headEntity.count > 99) {
                badgeText = "99+";
            } else {
                badgeText = "" + headEntity.count;
            }
            tvBadge.setText(badgeText);
            tvBadge.getLayoutParams().height = DensityUtils.dpToPx(this, 14);
            if (headEntity.count > 99) {
                tvBadge.getLayoutParams().width = DensityUtils.dpToPx(this, 24);
                tvBadge.setPadding(DensityUtils.dpToPx(this, 2), 0, DensityUtils.dpToPx(this, 2), 0);
            } else if (headEntity.count > 9) {
                tvBadge.getLayoutParams().width = DensityUtils.dpToPx(this, 14);
                tvBadge.setPadding(0, 0, 0, 0);
            } else {
                tvBadge.getLayoutParams().width = DensityUtils.dpToPx(this, 14);
                tvBadge.setPadding(0, 0, 0, 0);
            }
        } else {
            tvBadge.getLayoutParams().height = DensityUtils.dpToPx(this, 12);
            tvBadge.getLayoutParams().width = DensityUtils.dpToPx(this, 12);
            tvBadge.setPadding(0, 0, 0, 0);
        }
    }

    private void dismissMorePopup() {
        // Only acts while the popup is showing, then restores full window alpha.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
            WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
            lp.alpha = 1.0f;
            LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
        }
    }

    private void addDividerToMenu() {
        // A 4px transparent gap is added only after an existing row, so the list never starts with
        // a gap.
        if (menuContainer.getChildCount() > 0) {
            View divider = new View(this);
            divider.setBackgroundResource(R.color.transparent);
            divider.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 128), 4));
            menuContainer.addView(divider);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().postMessage("onOptionsItemSelected", item);
        }
        return true;
    }

    @Override
    public void onShareClick(int shareType) {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            WindowManager.LayoutParams lp = LeTalkCommonWebActivity.this.getWindow().getAttributes();
            lp.alpha = 1.0f;
            LeTalkCommonWebActivity.this.getWindow().setAttributes(lp);
        }
        switch (shareType) {
            case 1:
                openShareUrl();
                break;
            case 1001:
                openInBrowser();
                break;
            case 1002:
                copyShareLink();
                break;
            case 1003:
                openStoreLink();
                break;
            case 6:
                shareToWeibo();
                break;
            case 2:
                shareToQq();
                break;
            case 3:
                shareToQzone();
                break;
            case 5:
                shareWeChat(0);
                break;
            case 4:
                shareWeChat(1);
                break;
            default:
                break;
        }

    }

    private void openStoreLink() {
        // Hands the collect action to the page's toStore() function.
        webView.loadUrl("javascript: toStore()");
    }

    private void copyShareLink() {
        // Copies shareEntity.url as plain text labeled "data" and confirms it with a toast. A
        // missing entity, URL or clipboard service copies nothing.
        if (shareEntity == null || TextUtils.isEmpty(shareEntity.url)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            Debugger.w("LeTalkCommonWebActivity", "copyLink, ClipboardManager is null!");
            return;
        }
        ClipData mClipData = ClipData.newPlainText("data", shareEntity.url);
        cm.setPrimaryClip(mClipData);
        ToastUtils.makeToast(this, getString(R.string.common_copy_success), Toast.LENGTH_SHORT).show();
    }

    private void openInBrowser() {
        // Opens the share URL with ACTION_VIEW, so the system picks the browser.
        if (shareEntity == null || TextUtils.isEmpty(shareEntity.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(shareEntity.url));
        startActivity(intent);
    }

    private void shareToWeibo() {

        if (TextUtils.isEmpty(shareEntity.imageUrl)) {
            shareWeibo(null);
        } else {
            try {
                HttpManager2.getInstance().downloadBitmap(shareEntity.imageUrl, new HttpManager2.KeyedItem(), new HttpManager2.BitmapCallback() {

                    @Override
                    public void onBitmap(HttpManager2.KeyedItem key, Bitmap bitmap) {
                        if (LeTalkCommonWebActivity.this.isFinishing()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (LeTalkCommonWebActivity.this.isDestroyed()) {
                                return;
                            }
                            shareWeibo(bitmap);
                        } else shareWeibo(bitmap);
                    }


                    @Override
                    public void onResultError(HttpManager2.KeyedItem item, String msg) {
                        if (LeTalkCommonWebActivity.this.isFinishing()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (LeTalkCommonWebActivity.this.isDestroyed()) {
                                return;
                            }
                            shareWeibo(null);
                        } else shareWeibo(null);

                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareWeibo(Bitmap bitmap) {
        // A missing bitmap is replaced by the default share drawable, so the message always
        // carries an image.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = buildWeiboText();
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_def);
        }
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;
        weiboHandler.shareMessage(weiboMessage, true);
    }

    /**
     * Title, URL and summary are joined with no separators between them.
     */
    private TextObject buildWeiboText() {
        TextObject textObject = new TextObject();
        textObject.text = shareEntity.title + shareEntity.url + shareEntity.summary;
        return textObject;
    }

    private void openShareUrl() {
        // A native page mapped by UrlJumpProtocol takes priority; otherwise appUrl opens inside
        // the app.
        if (shareEntity == null || TextUtils.isEmpty(shareEntity.appUrl)) {
            return;
        }
        UrlJumpProtocol protocol = new UrlJumpProtocol(shareEntity.appUrl);
        String pageName = protocol.getUrl();
        if (!TextUtils.isEmpty(pageName)) {
            protocol.jumpTo(this);
            return;
        }
        ChatUiHelper.openUrlInApp(this, shareEntity.appUrl);
    }

    private void shareToQq() {
        // Shares a web link card built from the entity's title, summary, link and image URL; the
        // listener ignores every outcome.
        if (shareEntity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareEntity.title);
        bundle.putString("summary", shareEntity.summary);
        bundle.putString("targetUrl", shareEntity.url);
        bundle.putString("imageUrl", shareEntity.imageUrl);
        bundle.putString("appName", "返回乐课");
        qqApi.shareToQQ(this, bundle, new QqShareListener());
    }

    private void shareToQzone() {
        // Qzone takes image URLs as a list, so the single image URL is wrapped in one.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareEntity.title);
        bundle.putString("summary", shareEntity.summary);
        bundle.putString("targetUrl", shareEntity.url);
        ArrayList<String> arrImages = new ArrayList<>();
        arrImages.add(shareEntity.imageUrl);
        bundle.putStringArrayList("imageUrl", arrImages);
        qqApi.shareToQzone(this, bundle, new QqShareListener());
    }

    /**
     * Receives QQ and Qzone share outcomes and ignores them all.
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    public void onWbShareSuccess() {
    }

    @Override
    public void onWbShareCancel() {
    }

    @Override
    public void onWbShareFail() {
    }

    private void shareWeChat(int type, Bitmap bitmap) {
        // Type 1 posts to the WeChat timeline; 0 and any other value send to a chat. A missing
        // bitmap becomes the default drawable, and the bitmap is recycled right after sendReq.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareEntity.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareEntity.title;
        msg.description = shareEntity.summary;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_def);
        }
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        switch (type) {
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
        wxApi.sendReq(req);
        bitmap.recycle();
        Debugger.d("LeTalkCommonWebActivity", "shareToWX  bitmap  recycle");
    }

    private void shareWeChat(final int type) {
        // Does nothing without a share entity. Like the Weibo path, it downloads the image when
        // one is given and falls back to the default image when the download fails.
        if (shareEntity == null) {
            return;
        }
        if (TextUtils.isEmpty(shareEntity.imageUrl)) {
            shareWeChat(type, null);
        } else {
            try {
                HttpManager2.getInstance().downloadBitmap(shareEntity.imageUrl, new HttpManager2.KeyedItem(), new HttpManager2.BitmapCallback() {

                    @Override
                    public void onBitmap(HttpManager2.KeyedItem key, Bitmap bitmap) {
                        if (LeTalkCommonWebActivity.this.isFinishing()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (LeTalkCommonWebActivity.this.isDestroyed()) {
                                return;
                            }
                            shareWeChat(type, bitmap);
                        } else shareWeChat(type, bitmap);
                    }


                    @Override
                    public void onResultError(HttpManager2.KeyedItem item, String msg) {
                        if (LeTalkCommonWebActivity.this.isFinishing()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (LeTalkCommonWebActivity.this.isDestroyed()) {
                                return;
                            }
                            shareWeChat(type, null);
                        } else shareWeChat(type, null);

                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    protected void updateTitleWidth() {

        int maxWidth;
        if (webView.canGoBack()) {
            maxWidth = (int) (ScreenUtil.getScreenWidth(this) - DpUtil.dpToPx(this, 48) * 4);
        } else {
            maxWidth = (int) (ScreenUtil.getScreenWidth(this) - DpUtil.dpToPx(this, 48) * 2);
        }

        titleView.setMaxWidth(maxWidth);
        titleView.requestLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debugger.d("LeTalkCommonWebActivity", "onKeyDown, mIsCustomBack is " + isCustomBack + ", mIsCustomClose is " + isCustomClose);
        if (keyCode == KeyEvent.KEYCODE_BACK && !isCustomBack) {
            shareButton.setVisibility(View.INVISIBLE);
            isCustomBack = false;
            isCustomClose = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
        if (mediaPolicy != null) {
            mediaPolicy.handleActivityResult(requestCode, resultCode, intent);
        } else if (intent != null && intent.getStringExtra("go_finish") != null
                && "finish".equals(intent.getStringExtra("go_finish"))) {
            finish();
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    default:
                        break;
                    case 1:
                        webView.reload();
                        break;
                }
            }
            // The selection JSON goes to choiceOrgUser() inside single quotes, and is empty when
            // the extra is missing.
            if (requestCode == 301 && resultCode == 302 && intent != null) {
                String selectJson = "";
                if (intent.hasExtra("select_dp_info")) {
                    selectJson = intent.getStringExtra("select_dp_info");
                }
                webView.loadUrl("javascript: choiceOrgUser('" + selectJson + "')");
            }
            // Builds a four-key map (formattedAddress, lng, lat, name) with an empty string for
            // each missing extra, then hands it to the page as JSON.
            if (requestCode == 400 && resultCode == 401 && intent != null) {
                HashMap<String, String> mapLocation = new HashMap<>();
                if (intent.hasExtra("fine_tuning_address")) {
                    mapLocation.put("formattedAddress", intent.getStringExtra("fine_tuning_address"));
                } else {
                    mapLocation.put("formattedAddress", "");
                }
                if (intent.hasExtra("fine_tuning_longitude")) {
                    mapLocation.put("lng", intent.getStringExtra("fine_tuning_longitude"));
                } else {
                    mapLocation.put("lng", "");
                }
                if (intent.hasExtra("fine_tuning_latitude")) {
                    mapLocation.put("lat", intent.getStringExtra("fine_tuning_latitude"));
                } else {
                    mapLocation.put("lat", "");
                }
                if (intent.hasExtra("fine_tuning_name")) {
                    mapLocation.put("name", intent.getStringExtra("fine_tuning_name"));
                } else {
                    mapLocation.put("name", "");
                }
                sendLocationResult(mapLocation);
            }
        }
    }

    @Override
    @SuppressLint({"NewApi", "RestrictedApi"})
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cordovaWebView != null) {
            PluginManager pluginManager = cordovaWebView.getPluginManager();
            if (pluginManager != null) {
                pluginManager.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mediaPolicy != null) {
            mediaPolicy.handlePermissionResult(requestCode, permissions, grantResults);
        }
        try {
            if (requestCode == 99) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GaoDeMapHelper.getInstance().startLocation();
                } else {
                    // A denied location permission calls requestLocate again, not the page, so the
                    // page gets no location answer from this path.
                    requestLocate();
                }
            } else if (requestCode == 100) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendPhoneId();
                } else {
                    ToastUtils.makeToast(this, getString(R.string.common_permission_read_phone_point), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 102) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAudioRecord();
                }
            } else {
                cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (JSONException e) {
            Debugger.d("LeTalkCommonWebActivity", "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }

    private void initMapApp() {
        // Initializes the map helper and creates the location callback only once, then adds it as
        // a listener. The callback stores the latest location and sends it to the page.
        Debugger.d("LeTalkCommonWebActivity", "initMapApp init start");
        GaoDeMapHelper.getInstance().init(this);
        if (locationCallback == null) {
            locationCallback = new GaoDeMapHelper.LocationResultCallback() {
                @Override
                public void onLocationResult(String address, String errInfo, String latLon, int errorId) {
                    if (errorId == 999) {
                        //GPS定位关掉
                        Debugger.d("LeTalkCommonWebActivity", "GPS is closed");
                    } else {
                        if (mapLocationInfo == null) {
                            mapLocationInfo = new LocationInfo();
                        }
                        locationStr = latLon;
                        mapLocationInfo.setLatLon(latLon);
                        mapLocationInfo.setAddress(address);
                        mapLocationInfo.setCode(errorId + "");

                        Debugger.d("LeTalkCommonWebActivity", "initMapApp map location err MAP_code:" + errorId + ";address:" + address + ";location:" + latLon);
                        // Builds a single-quoted object literal, not strict JSON. For error id 0
                        // it reads {
                        // latlon:'<latLon>',address:'<address>',code:'0',mobile:'android'}, and it
                        // goes through AesCipher.encrypt before reaching the page.
                        String latlon = StringUtils.concat("{ latlon:'", mapLocationInfo.getLatLon(), "',",
                                "address:'", mapLocationInfo.getAddress(), "',",
                                "code:'", mapLocationInfo.getCode() + "'", ",", "mobile:'android'", "}");
                        String encryptLoc = AesCipher.encrypt(latlon);
                        Debugger.d("LeTalkCommonWebActivity", "initMapApp map data put h5 mIsClockIn:" + isClockIn + ";encryptLoc:" + encryptLoc);
                        // runPunchclockCheck or runLatLonCheck set isClockIn just before locating,
                        // which decides the target function here.
                        if (isClockIn) {
                            webView.loadUrl("javascript: checkPunchclock(\"" + encryptLoc + "\")");
                        } else {
                            webView.loadUrl("javascript: checkLatLon(\"" + encryptLoc + "\")");
                        }
                    }
                }
            };
        }
        GaoDeMapHelper.getInstance().addListener(locationCallback);
    }


    /**
     * 启动定位
     */
    public void requestLocate() {
        GaoDeMapHelper.getInstance().locate(this);
    }

    /**
     * 获取device id
     */
    private void requestPhoneId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(LeTalkCommonWebActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ChatUiHelper.showPermissionDialog(LeTalkCommonWebActivity.this,
                        getString(R.string.common_dialog_permission_title_phone_status),
                        getString(R.string.common_dialog_permission_message_phone_status),
                        LeTalkCommonWebActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        100);
            } else {
                sendPhoneId();
            }
        } else {
            sendPhoneId();
        }
    }


    /**
     * The device id goes through AesCipher.encrypt and reaches the page's checkPhoneID() as a
     * single-quoted string.
     */
    private void sendPhoneId() {
        String deviceId = StringUtils.getDeviceId(this);

        String encryptDeviceId = AesCipher.encrypt(deviceId);
        webView.loadUrl("javascript: checkPhoneID('" + encryptDeviceId + "')");
        Debugger.d("LeTalkCommonWebActivity", "setH5DeviceId success,deviceId:" + encryptDeviceId);
    }


    /**
     * 构造用户信息
     */
    private String buildUserInfo() {
        UserDetail userDetail = LoginPrefs.getInstance().getUserDetail(IMLoginManager.getInstance().getPeerId());
        String userStr = null;
        Map<String, Object> userinfo = new HashMap<>();
        if (userDetail == null) {
            userinfo.put("lekesn", "");
            userinfo.put("logoType", "");
            userStr = JsonParser.toJson(userinfo);
        } else {
            String lekesn = userDetail.loginName;
            String logoType = "1";
            if (userDetail.photoUrl == null || "".equals(userDetail.photoUrl)) {
                logoType = String.valueOf(userDetail.sex);
                if (userDetail.sex == null) {
                    logoType = "4";
                } else if (userDetail.sex == 1) {
                    logoType = "2";
                } else if (userDetail.sex == 2) {
                    logoType = "3";
                }
            } else {
                userinfo.put("logoImge", userDetail.photoUrl);
            }
            userinfo.put("lekesn", lekesn);
            userinfo.put("logoType", logoType);
            userStr = JsonParser.toJson(userinfo);
        }
        return userStr;
    }

    /**
     * 打开实时定位编辑页
     */
    private void openFineTuning() {
        if (!TextUtils.isEmpty(locationStr)) {
            Intent intent = new Intent(LeTalkCommonWebActivity.this, GaoDeFineTuningActivity.class);
            intent.putExtra("KEY_SIGN_LO_LA__STR", locationStr);
            intent.putExtra("select_location", true);
            startActivityForResult(intent, 400);
        } else {
            initMapApp();
            requestLocate();
        }
    }

    /**
     * The location JSON is passed to selectLocationInfo() inside single quotes.
     */
    private void sendLocationResult(HashMap<String, String> location) {

        String json = JsonParser.toJson(location);
        webView.loadUrl("javascript: selectLocationInfo('" + json + "')");
    }

    /**
     * 组织架构
     */
    private void openOrgContact(ChoiceEntity strinfo) {
        int type = strinfo.choiceType;
        Intent intent;
        intent = new Intent(LeTalkCommonWebActivity.this, OrgContactActivity.class);

        intent.putExtra("pageType", 0);
        intent.putExtra("isOrg", true);
        if (type == mLocationType) {
            intent.putExtra("can_select_dp", true);
        } else {
            intent.putExtra("can_select_dp", false);
        }
        if (strinfo != null) {
            intent.putExtra("select_info", strinfo);
        }
        startActivityForResult(intent, 301);

    }

    /**
     * EventBus delivers this on the main thread by its method name. On success, the page's
     * recordAudio() gets the uploaded URL plus the duration stored under the result's path; on
     * failure, it is called with no argument. Other result kinds are ignored.
     */
    public void onEventMainThread(UploadResult uploadResult) {
        if (uploadResult != null) {
            switch (uploadResult.getResult()) {
                case UPLOAD_FILE_SUCCESS:
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("path", uploadResult.getUrl());
                    resultMap.put("duration", recordDurations.get(uploadResult.getPath()));
                    webView.loadUrl("javascript: recordAudio(" + JsonParser.toJson(resultMap) + ")");
                    break;
                case UPLOAD_FAIL:
                    webView.loadUrl("javascript: recordAudio()");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps recorded file path to duration in seconds as reported by the recorder; it is filled in
     * onRecordComplete and read when the upload finishes.
     */
    private Map<String, Integer> recordDurations = new HashMap<>();

    /**
     * Any non-empty value posted as a StringValue event is loaded straight into the web view as a
     * URL.
     */
    public void onEventMainThread(StringValue stringValue) {
        if (stringValue != null) {
            String s = stringValue.value;
            Debugger.d("LeTalkCommonWebActivity", "GotoLivingCordovaEvent url:" + s);
            if (TextUtils.isEmpty(s)) {
                Debugger.d("LeTalkCommonWebActivity", "GotoLivingCordovaEvent url is null");
                return;
            }
            webView.loadUrl(s);
        }
    }
}
