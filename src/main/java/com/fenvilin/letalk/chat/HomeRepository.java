/*
 * Supplies the home screen's data as LiveData: a banner fetched over HTTP with a cached fallback,
 * and the launch state, which is 1 for login, 2 for the main page, or 3 with a list of guide
 * bitmaps. The banner request is enqueued on Retrofit, and its callback posts into a
 * MutableLiveData that the method has already returned; a usable banner is also stored as JSON in
 * SystemConfig for later fallback. The guide and state checks run on an RxJava IO thread and
 * deliver on the main thread through one shared disposable field, so starting either one cancels
 * the other if it is still running. release() nulls the API service and disposes that
 * subscription, so it belongs at the end of the repository's use.
 */
package com.fenvilin.letalk.chat;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.meltavel.log.watcher.Debugger;
import com.google.gson.JsonParseException;
import com.fenvilin.letalk.LeTalkApplication;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.ResponseCallback;
import com.fenvilin.letalk.http.entity.setting.SettingBanner;
import com.fenvilin.letalk.http.response.HomeBannerResponse;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.datebase.cache.LoginPrefs;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.rx.ValueDisposableObserver;
import com.fenvilin.letalk.rx.ValueObserver;
import com.fenvilin.letalk.utils.FileUtils2;
import com.fenvilin.letalk.utils.NetworkUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.libs.utils.AppInfo;
import com.fenvilin.libs.utils.DensityUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.AnalyticsConfig;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页的数据操作类
 */
public class HomeRepository {

    /**
     * Retrofit interface built in the constructor; loadHomeBanner depends on it, and release()
     * sets it to null.
     */
    private HttpApi apiService;
    /**
     * Subscription of whichever of loadGuideBitmaps or checkGuideState ran last; each disposes the
     * previous one before replacing it, and release() disposes and clears it.
     */
    private ValueDisposableObserver<MutableLiveData<Pair<Integer, List<Bitmap>>>, Pair<Integer, List<Bitmap>>> disposable;

    public HomeRepository(){
        // Built from the shared Retrofit instance in HttpManager2, so it uses that client's
        // configuration.
        apiService = HttpManager2.getInstance().apiRetrofit.create(HttpApi.class);
    }

    /**
     * 加载首页 banner
     */
    public LiveData<SettingBanner> loadHomeBanner(Context context){

        // Returned at once and filled later by the callback; when no network is available nothing
        // is ever posted, not even the cached banner.
        final MutableLiveData<SettingBanner> liveData = new MutableLiveData<>();

        if(NetworkUtils.isNetworkAvailable(context)){

            // Query parameters name the service ("home") and method ("getHomeBanner") on the
            // generic invoke endpoint, along with device type and the version code from the login
            // manager.
            Map<String, Object> params = new HashMap<>();
            params.put("ticket", "VFZSSlBRPT07Wlg1aVUyQjRZR2hsWTM1b1ltMVRaMkJ0ZUdsZzsxMjEy");
            params.put("_s", "home");
            params.put("_m", "getHomeBanner");
            params.put("type", "w");
            params.put("device", "Android");
            params.put("vercode", IMLoginManager.getInstance().getVersion2());
            // The analytics channel is sent as a one-key JSON object under the single form field
            // "data", for example data={"channelNo":"<channel>"}.
            final Map<String, String> postParams = new HashMap<>();
            postParams.put("channelNo", AnalyticsConfig.getChannel(context));
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("data", JsonParser.toJson(postParams));
            FormBody body = builder.build();
            Call<ResponseBody> call = apiService.invoke("https://api.service.example/api/w/invoke.htm", params, body);
            // This field shadows the outer liveData and is what the callbacks post into;
            // handleResponse must set it before any callback runs.
            ResponseCallback<MutableLiveData<SettingBanner>, ResponseBody> responseCallback = new ResponseCallback<MutableLiveData<SettingBanner>, ResponseBody>() {

                private MutableLiveData<SettingBanner> liveData;

                @Override
                public void handleResponse(MutableLiveData<SettingBanner> liveData) {
                    this.liveData = liveData;
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Non-success replies post nothing. The cached banner is read in onFailure
                    // and when the body cannot be read or parsed.
                    if(response.isSuccessful()){
                        try {
                            // The whole body is read as text in the platform default charset; an
                            // IOException here falls through to the cached banner below.
                            String result = new String(response.body().bytes(), Charset.defaultCharset());
                            // A malformed body throws JsonParseException, which is caught below
                            // and also falls back to the cache.
                            HomeBannerResponse bannerResponse = JsonParser.parseResult(result, HomeBannerResponse.class);

                            SettingBanner banner = bannerResponse.homeBanner;
                            // Only a banner with a non-empty imageUrl is published and cached;
                            // otherwise nothing is posted and the previously stored banner is left
                            // as it was.
                            if(banner != null && !TextUtils.isEmpty(banner.imageUrl)){

                                // The cache file name comes from the image URL, the same mapping
                                // getCachedHomeBanner uses; the bitmap is attached only if that
                                // file already exists, and this code never downloads it.
                                String fileNewName = FileUtils2.getCacheFileName(banner.imageUrl);
                                String filePath = StringUtils.getCacheDir().getAbsolutePath() + File.separator + fileNewName;
                                if(FileUtils2.fileExists(filePath)){
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    banner.bitmap = bitmap;
                                }

                                // postValue is used because the value may be set from a thread
                                // other than the main thread.
                                liveData.postValue(banner);

                                // The stored JSON under HOME_BANNER is what getCachedHomeBanner
                                // reads on a later failure.
                                cacheHomeBanner(banner);
                            }

                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            // Fallback path: the last stored banner, if any, is published instead.
                            SettingBanner cacheBanner = getCachedHomeBanner();
                            if(cacheBanner != null) liveData.postValue(cacheBanner);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // On network failure the last stored banner is published; if nothing was
                    // stored, the LiveData stays empty.
                    SettingBanner cacheBanner = getCachedHomeBanner();
                    if(cacheBanner != null) liveData.setValue(cacheBanner);

                }
            };
            // Must come before enqueue so that the callback's own liveData field is set before any
            // response arrives.
            responseCallback.handleResponse(liveData);
            call.enqueue(responseCallback);

        }

        return liveData;
    }

    /**
     * 首次引导页的数据加载
     */
    @SuppressWarnings("unchecked")
    public LiveData<Pair<Integer, List<Bitmap>>> loadGuideBitmaps(Context context){

        // Receives exactly one Pair: (1, null) for login, (2, null) for the main page, or (3,
        // bitmaps) for the guide images.
        final MutableLiveData<Pair<Integer, List<Bitmap>>> result = new MutableLiveData<>();

        // Cancels a previous load or state check that is still running, so its result never
        // reaches its own LiveData.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

        // The observer carries the result LiveData as its value; onError and onComplete do
        // nothing, so an exception thrown in subscribe leaves result without any value.
        disposable = new ValueDisposableObserver(result) {

            @Override
            public void onNext(Object value) {
                postResult((Pair<Integer, List<Bitmap>>) value);
            }

            public void postResult(Pair<Integer, List<Bitmap>> result) {
                ((MutableLiveData) value).postValue(result);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        Observable.create(new ValueObserver<Context, Pair<Integer, List<Bitmap>>>(context) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, List<Bitmap>>> emitter) throws Exception {

                // 判断登录状态的值
                SharedPreferences preferences = value.getSharedPreferences("login.ini", Context.MODE_PRIVATE);
                // Builds a key such as "2.3.0_230" from versionName "2.3.0" and versionCode 230,
                // which is compared with the value saved in login.ini.
                String app_version = AppInfo.getVersionName(value) + "_" + AppInfo.getVersionCode(value);
                // An empty default means no version was ever saved, which counts as a new version.
                String version = preferences.getString("app_version", "");

                boolean isNewVersion = true;    // 默认是新的版本

                // Only an exact match counts as the same version; a first install or any upgrade
                // or downgrade shows the guide.
                if(!TextUtils.isEmpty(version) && version.equals(app_version)){     // 不是新到的版本，根据登录成功的信息，继续引导
                    isNewVersion = false;
                }

                if(!isNewVersion){  // 不是新到的版本

                    // 判断状态
                    if(!LoginPrefs.getInstance().isInitialized()){
                        // LoginPrefs is initialised lazily with the application context before it
                        // is read.
                        LoginPrefs.getInstance().init(LeTalkApplication.getInstance());
                    }

                    // A null loginInfo falls through to the guide images, even when the version
                    // has not changed.
                    LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();

                    // 1 - 表示要登录  2 - 表示要进入主页面
                    if(loginInfo != null){      // 非新到的版本
                        // Account logins need a saved password; other login types need both the
                        // MD5 password and the third-party token, and a missing one means login
                        // (1).
                        if (loginInfo.getLoginType() == IMLoginManager.LOGIN_TYPE_ACCOUNT) {
                            if (TextUtils.isEmpty(loginInfo.getPwd())) {  // 需要登录
                                emitter.onNext(new Pair<>(1, null));
                            } else {    // 不需要登录
                                emitter.onNext(new Pair<>(2, null));
                            }
                        } else {
                            if (!TextUtils.isEmpty(loginInfo.getPwdMd5()) && !TextUtils.isEmpty(loginInfo.getThirdToken())) {    // 不需要登录
                                emitter.onNext(new Pair<>(2, null));
                            } else {
                                emitter.onNext(new Pair<>(1, null));
                            }
                        }
                        // Returns without onComplete; the emitted value is already enough for the
                        // observer.
                        return;
                    }
                }

                int screenWidth = DensityUtils.getScreenWidth(value);
                int screenHeight = DensityUtils.getScreenHeight(value);

                // buildGuideImages creates a new four-entry array on each call, so here it only
                // sizes the list; the loop below uses a second instance.
                List<Bitmap> bitmaps = new ArrayList<>(buildGuideImages().size());

                // 加载引导页
                com.zxy.tiny.Tiny.BitmapCompressOptions cmp = new com.zxy.tiny.Tiny.BitmapCompressOptions();
                cmp.config = Bitmap.Config.ARGB_8888;
                cmp.width = screenWidth / 2;
                cmp.height = screenHeight / 2;
                SparseIntArray array = buildGuideImages();
                // SparseIntArray keeps its keys sorted, so the images come in ascending
                // resource-id order, which is not necessarily the order of the put calls. Keys and
                // values are the same id.
                for (int index=0; index<array.size(); index++){

                    // 开始加载
                    int resId = array.get(array.keyAt(index));

                    final int reqWidth = screenWidth;
                    final int reqHeight = screenHeight;

                    int valWidth;
                    int valHeight;

                    Bitmap bitmap = null;
                    Bitmap bitmaps2 = null;

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Because inDensity equals the display density, decodeResource does not
                    // rescale the drawable for density, so outWidth and outHeight are the image's
                    // own pixel size.
                    options.inDensity = value.getResources().getDisplayMetrics().densityDpi;
                    bitmaps2 = BitmapFactory.decodeResource(value.getResources(), resId, options);

                    valWidth = options.outWidth;
                    valHeight = options.outHeight;

                    // An image that covers the screen on both sides is decoded again with
                    // subsampling. For example, 2160x3840 on a 1080x1920 screen gives ratios of 2
                    // and 2, so inSampleSize is 2 and the result is 1080x1920.
                    if (reqHeight <= valHeight && reqWidth <= valWidth) {
                        // Calculate inSampleSize
                        if (valHeight > reqHeight || valWidth > reqWidth) {
                            // Calculate ratios of height and width to requested height and width
                            final int heightRatio = Math.round((float) valHeight / (float) reqHeight);
                            final int widthRatio = Math.round((float) valWidth / (float) reqWidth);

                            // Choose the smallest ratio as inSampleSize value, this will guarantee
                            // a final image with both dimensions larger than or equal to the
                            // requested height and width.
                            options.inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                        } else {
                            // An image exactly the size of the screen is decoded at full size.
                            options.inSampleSize = 1;
                        }

                        // Do the actual decoding with the sample size
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        options.outHeight /= 2;
                        options.outWidth /= 2;
                        options.inJustDecodeBounds = false;

                        try {
                            // Any Throwable, including OutOfMemoryError, is logged and reported to
                            // the crash reporter; bitmap stays null and this image is skipped.
                            bitmap = BitmapFactory.decodeResource(LeTalkApplication.getInstance().getResources(), resId, options);
                        } catch (Throwable e) {
                            Debugger.d("UserGuideRepository", "showGuide e1:" + e.getMessage());
                            CrashReport.postCatchedException(e);
                        }
                    } else {
                        // 得到宽度和长度的比例
                        float valW = (float)reqHeight / (float)valHeight;
                        float valH = (float)reqWidth / (float)valWidth;
                        // The larger ratio makes both sides cover the screen: 1.6875 turns
                        // 720x1280 into 1215x2160.
                        float ration = valW > valH ? valW : valH;

                        Matrix matrix = new Matrix();
                        matrix.postScale(ration, ration);

                        int currWidth = (int)((float)valWidth * ration);
                        int currHeight = (int)((float)valHeight * ration);

                        try {
                            // If scaling fails, bitmaps2 keeps the unscaled decode and the crop
                            // below runs on it; a failure there is caught as well.
                            bitmaps2 = Bitmap.createBitmap(bitmaps2, 0, 0, valWidth, valHeight, matrix, true);
                        } catch (Throwable e) {
                            Debugger.d("UserGuideRepository", "showGuide e3:" + e.getMessage());
                            CrashReport.postCatchedException(e);
                        }

                        // Center-crop offsets; in the example, (1215 - 1080) / 2 = 67 pixels are
                        // cut from the left, and 0 from the top.
                        int widthDistance = currWidth > reqWidth ? (currWidth - reqWidth) / 2 : 0;
                        int heightDistance = currHeight > reqHeight ? (currHeight - reqHeight) / 2 : 0;

                        // The crop size is capped at the screen size, which gives 1080x2160 in the
                        // example.
                        int width = reqWidth > currWidth ? currWidth : reqWidth;
                        int heigth = reqHeight > currHeight ? currHeight : reqHeight;

                        try {
                            bitmap = Bitmap.createBitmap(bitmaps2, widthDistance, heightDistance, width, heigth);
                        } catch (Throwable e) {
                            Debugger.d("UserGuideRepository", "showGuide e1:" + e.getMessage());
                            CrashReport.postCatchedException(e);
                            bitmap = null;
                        }
                    }

                    // Images that failed to decode are dropped, so the list can hold fewer than
                    // four bitmaps or none.
                    if(bitmap != null){
                        bitmaps.add(bitmap);
                    }
                }

                Debugger.d("UserGuideRepository", "showGuide bitmap list size:" + bitmaps.size());

                array.clear();
                if(bitmaps.size() == 0) bitmaps = new ArrayList<>();

                // Reached on a new version, or when no login info is saved; the list may be empty.
                emitter.onNext(new Pair<Integer, List<Bitmap>>(3, bitmaps));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable);

        return result;
    }

    /**
     * 查询引导状态
     */
    @SuppressWarnings("unchecked")
    public LiveData<Pair<Integer, List<Bitmap>>> checkGuideState(Context context){
        // Unlike loadGuideBitmaps, this never decodes images; it emits only (1, null) or (2,
        // null).
        final MutableLiveData<Pair<Integer, List<Bitmap>>> result = new MutableLiveData<>();

        // Shares the disposable field with loadGuideBitmaps, so calling this cancels a guide load
        // that is still pending.
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }

        // Same observer shape as in loadGuideBitmaps: results are posted to result, and errors
        // leave it empty.
        disposable = new ValueDisposableObserver(result) {
            @Override
            public void onNext(Object value) {
                postResult((Pair<Integer, List<Bitmap>>) value);
            }

            public void postResult(Pair<Integer, List<Bitmap>> result) {
                ((MutableLiveData) value).postValue(result);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        Observable.create(new ValueObserver<Context, Pair<Integer, List<Bitmap>>>(context) {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, List<Bitmap>>> emitter) throws Exception {

                // 判断登录状态的值
                SharedPreferences preferences = value.getSharedPreferences("login.ini", Context.MODE_PRIVATE);
                String app_version = AppInfo.getVersionName(value) + "_" + AppInfo.getVersionCode(value);
                String version = preferences.getString("app_version", "");

                boolean isNewVersion = true;

                if(!TextUtils.isEmpty(version) && version.equals(app_version)){     // 不是新到的版本，根据登录成功的信息，继续引导
                    isNewVersion = false;
                }

                if(!isNewVersion){  // 不是新到的版本

                    // 判断状态
                    if(!LoginPrefs.getInstance().isInitialized()){
                        LoginPrefs.getInstance().init(LeTalkApplication.getInstance());
                    }

                    LoginPrefs.LoginInfo loginInfo = LoginPrefs.getInstance().getLoginInfo();

                    // 1 - 表示要登录  2 - 表示要进入主页面
                    if(loginInfo == null){
                        emitter.onNext(new Pair<>(1, null));    // 要登录
                        return;
                    } else {
                        if (loginInfo.getLoginType() == IMLoginManager.LOGIN_TYPE_ACCOUNT) {
                            if (TextUtils.isEmpty(loginInfo.getPwd())) {  // 需要登录
                                emitter.onNext(new Pair<>(1, null));
                            } else {    // 不需要登录
                                emitter.onNext(new Pair<>(2, null));
                            }
                        } else {
                            if (!TextUtils.isEmpty(loginInfo.getPwdMd5()) && !TextUtils.isEmpty(loginInfo.getThirdToken())) {    // 不需要登录
                                emitter.onNext(new Pair<>(2, null));
                            } else {
                                emitter.onNext(new Pair<>(1, null));
                            }
                        }
                        return;
                    }
                } else {    // 新到的版本
                    // A new or first-installed version always goes to login, without the guide
                    // images.
                    emitter.onNext(new Pair<>(1, null));    // 要登录
                    return;
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable);

        return result;
    }


    /**
     * Returns null when nothing is stored under HOME_BANNER; otherwise parses it and attaches the
     * image from the cache directory if the file exists. Decoding happens on the caller's thread.
     */
    private SettingBanner getCachedHomeBanner() {
        String config = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.HOME_BANNER);
        if(TextUtils.isEmpty(config)) return null;

        SettingBanner settingBanner = JsonParser.fromJson(config, SettingBanner.class);
        if(settingBanner != null){
            String fileNewName = FileUtils2.getCacheFileName(settingBanner.imageUrl);
            String filePath = StringUtils.getCacheDir().getAbsolutePath() + File.separator + fileNewName;
            if(FileUtils2.fileExists(filePath)){
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                settingBanner.bitmap = bitmap;
            }
        }
        return settingBanner;
    }

    private void cacheHomeBanner(SettingBanner settingBanner) {
        // Overwrites any earlier entry, so only the most recent banner is kept.
        SystemConfig.getInstance().setConfigString(SystemConfig.SystemConfigKey.HOME_BANNER, JsonParser.toJsonPretty(settingBanner));
    }


    /**
     * Afterwards loadHomeBanner cannot be used, because apiService is null.
     */
    public void release(){
        apiService = null;
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * Builds a new array of the four guide drawables on each call, with each id used as both key
     * and value.
     */
    private SparseIntArray buildGuideImages() {

        SparseIntArray imageRes = new SparseIntArray();

        imageRes.put(R.drawable.ic_guide_01, R.drawable.ic_guide_01);
        imageRes.put(R.drawable.ic_guide_02, R.drawable.ic_guide_02);
        imageRes.put(R.drawable.ic_guide_03, R.drawable.ic_guide_03);
        imageRes.put(R.drawable.ic_guide_04, R.drawable.ic_guide_04);

        return imageRes;
    }

}
