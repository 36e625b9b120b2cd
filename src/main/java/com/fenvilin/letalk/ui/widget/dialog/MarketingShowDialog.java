/*
 * Fetches the marketing pop-ups from the server, drops the ones the user has already seen, and
 * shows the rest one at a time as full-screen image dialogs. installPolicy loads and filters the
 * list into the static marketingShows, and showMarketingDialog picks the first entry for a
 * position whose image is ready. onCreate records that entry as read and removes it from the list,
 * and onDismiss then asks for the next entry at the same position. The static enabled and showing
 * flags gate this chain, and the seen list is kept in SystemConfig as colon-separated identifiers
 * that onCreate appends to and filterMarketingShowDialog cleans.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.http.HttpApi;
import com.fenvilin.letalk.http.HttpManager2;
import com.fenvilin.letalk.http.JsonParser;
import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.letalk.http.entity.MarketingShow;
import com.fenvilin.letalk.http.response.MarketingShowResponse;
import com.fenvilin.letalk.media.UrlJumpProtocol;
import com.fenvilin.letalk.imservice.manager.IMLoginManager;
import com.fenvilin.letalk.utils.StatisticsUtils;
import com.fenvilin.letalk.utils.StringUtils;
import com.fenvilin.letalk.utils.WebCookieHelper;
import com.fenvilin.libs.graphics.ScreenUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import retrofit2.Response;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Desc    : 营销弹窗界面
 */
public class MarketingShowDialog extends Dialog implements DialogInterface.OnDismissListener {

    /**
     * Pending pop-ups shared by all callers; installPolicy replaces the whole list on the main
     * thread and onCreate removes each entry as it is shown.
     */
    private static List<MarketingShow> marketingShows = new ArrayList<>();

    /**
     * Off until a page calls setEnabled(true); while false, showMarketingDialog returns as soon as
     * it reaches a ready entry for the position.
     */
    private static boolean enabled = false;
    /**
     * 当前弹窗是否正在显示
     */
    private static boolean showing = false;

    /**
     * The entry this instance shows; its bitmap must already be loaded, because onCreate reads its
     * size without a null check.
     */
    private MarketingShow marketingShow;
    private Context context;

    private MarketingShowDialog(@NonNull Context context, MarketingShow marketingShow) {
        super(context, R.style.dialog);
        this.context = context;
        this.marketingShow = marketingShow;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onCreate has already removed this entry from marketingShows, so the call below finds the
        // next pending entry for the same position and one dismissal chains to the next pop-up.
        // Both close handlers reset showing before dismiss; otherwise the guard in
        // showMarketingDialog would stop the chain.
        if (marketingShow != null) {
            // 弹窗消失后，依次弹下一个弹窗
            showMarketingDialog(context, marketingShow.getPosition());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View marketingShowView = LayoutInflater.from(context).inflate(R.layout.dialog_marketing_show, null);
        setContentView(marketingShowView);
        showing = true;

        // The back key and outside touches cannot close the pop-up, so it ends only through the
        // banner or the close icon, and both of these reset showing.
        setCancelable(false);
        setOnDismissListener(this);
        Bitmap bitmap = marketingShow.getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Resources resources = context.getResources();
        final int maxWidth = resources.getDimensionPixelOffset(R.dimen.dp_px_310);
        int maxHeight = maxWidth * 4 / 3;

        Debugger.d("MarketingShowDialog", "onCreate, bitmapHeight is " + bitmapHeight + ", bitmapWidth is " + bitmapWidth + ";maxWidth:" + maxWidth);

        // The window is stretched to the full screen size, leaving the layout to place the banner
        // and close icon.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ScreenUtil.getScreenHeight(context);
        params.width = ScreenUtil.getScreenWidth(context);
        getWindow().setAttributes(params);

        ImageView ivBanner = (ImageView) marketingShowView.findViewById(R.id.iv_banner);
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showing is cleared before dismiss because dismiss triggers onDismiss, which
                // immediately tries to show the next pop-up.
                showing = false;
                dismiss();
                /** JUMP WEB */
                final UrlJumpProtocol protocol = new UrlJumpProtocol(marketingShow.getUrl());
                String url = protocol.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Only URLs on the app's own host get the login token appended as the ticket
                    // parameter; URLs on any other host are passed on unchanged.
                    if (ServerConfig.isAppHost(url)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("ticket", IMLoginManager.getInstance().getToken());
                        url = StringUtils.appendParams(url, params);
                    }
                    protocol.setUrl(url);
                    // Set Cookie
                    WebCookieHelper.setCookies(getContext(), url);
                    // The jump happens only after the URL has its token and cookies. An empty URL
                    // skips both the jump and the click report, although the dialog has already
                    // been dismissed.
                    protocol.jumpTo(context);

                    /** 上报资源点击数及点击详情 */
                    String title = marketingShow.getTitle();
                    // The click report value is the title followed by a localized click suffix;
                    // unlike the show report, a missing title is not replaced with a placeholder
                    // here.
                    String clickValue = StringUtils.concat(title, context.getResources().getString(R.string.common_operate_dialog_click));
                    Debugger.d("MarketingShowDialog", "MarketingShowDialog click:" + clickValue);
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("Leke_operate_dialog_click_count_specific", clickValue);
                    StatisticsUtils.reportEventWithParams(context, "Leke_operate_dialog_click_count", hashMap);
                }
            }
        });
        ivBanner.setImageBitmap(bitmap);
        ImageView iVCancel = (ImageView) marketingShowView.findViewById(R.id.iv_cancel);
        iVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showing = false;
                dismiss();
            }
        });

        // The read list grows each time a pop-up is shown, even if the user never taps the banner,
        // and an identifier can appear more than once until filterMarketingShowDialog collapses
        // repeats. Example: a stored value of "12:34" and identifier 56 give "12:34:56"; with
        // nothing stored, the value is just "56".
        StringBuilder readUrlHashCodeBuilder = new StringBuilder();
        String readUrlHashCodes = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.MARKETING_DIALOG_READ);
        if (TextUtils.isEmpty(readUrlHashCodes)) {
            readUrlHashCodeBuilder.append(marketingShow.getIdentifier());
        } else {
            /* 每次读取后加入已读数据源 */
            readUrlHashCodeBuilder.append(readUrlHashCodes);
            readUrlHashCodeBuilder.append(":");
            readUrlHashCodeBuilder.append(marketingShow.getIdentifier());
        }
        SystemConfig.getInstance().setConfigString(SystemConfig.SystemConfigKey.MARKETING_DIALOG_READ, readUrlHashCodeBuilder.toString());
        Debugger.d("MarketingShowDialog", "onCreate， dialog read url hashcode : " + readUrlHashCodeBuilder
                .toString() + ", current url hashcode is " + marketingShow.getIdentifier());

        // The removal comes after the read list is saved and before any dismissal can run
        // onDismiss, so the chained call cannot pick this same entry again.
        marketingShows.remove(marketingShow);
    }

    /**
     * 设置营销弹窗是否对当前页面启用。
     * 默认情况下，所有页面都是不启用营销弹窗的，如果页面需要弹窗，需要手动设置为启用状态。
     *
     * @param enabled 是否启用
     */
    public static void setEnabled(boolean enabled) {
        MarketingShowDialog.enabled = enabled;
    }

    /**
     * 弹出营销弹窗
     *
     * @param context  上下文环境：只能是继承自Activity类型子类的对象
     * @param position 弹窗显示的位置
     */
    public static void showMarketingDialog(Context context, int position) {
        // Dialogs need an Activity window, so any other Context is rejected with
        // IllegalArgumentException instead of being ignored.
        if (context instanceof Activity) {

            MarketingShow marketingShow = null;

            Debugger.d("MarketingShowDialog", "showMarketingDialog, show index is " + position);
            // Only the first entry matching the position is considered. If its image is ready, it
            // is shown when enabled is set and no pop-up is up; otherwise the method returns. If
            // its image is not ready, loadImage is started and nothing is shown now, and later
            // entries for the same position are not looked at.
            for (MarketingShow ms : marketingShows) {
                if (position == ms.getPosition()) {
                    if (ms.isBitmapAvailable()) {
                        if (enabled && !showing) {
                            marketingShow = ms;
                        } else {
                            Debugger.d("MarketingShowDialog", "showMarketingDialog, activity is background! not show dialog");
                            return;
                        }
                    } else {
                        ms.loadImage(context, position);
                    }
                    break;
                }
            }

            if (marketingShow != null) {
                Debugger.d("MarketingShowDialog", "showMarketingDialog, show MarketingShow is " + marketingShow);
                // show runs onCreate, which sets showing, so another call cannot open a second
                // pop-up while this one is up.
                new MarketingShowDialog(context, marketingShow).show();
                /** 资源弹窗统计埋点，上报资源弹窗展示次数 */
                String title = marketingShow.getTitle();
                // A missing title is reported with a localized unknown label, so the show report
                // always carries a name.
                String userModelName = TextUtils.isEmpty(title) ? context.getResources().getString(R.string.common_un_know) : title;
                String userValue = StringUtils.concat(userModelName, context.getResources().getString(R.string.common_operate_dialog));
                Debugger.d("MarketingShowDialog", "MarketingShowDialog userValue:" + userValue);
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("Leke_operate_dialog_user_specific", userValue);
                StatisticsUtils.reportEventWithParams(context, "Leke_operate_dialog_push_user_count", hashMap);
            }
        } else {
            throw new IllegalArgumentException("context is not activity!");
        }
    }

    /**
     * 安装营销弹窗规则
     * 初始化全部运营弹窗
     *
     * @param context 上下文对象
     */
    @SuppressWarnings("Convert2Lambda")
    public static void installPolicy(final Context context) {
        // The request runs on an io thread and the result is delivered on the main thread, so the
        // list swap in onNext happens on the same thread that shows the dialogs.
        Flowable.create(new FlowableOnSubscribe<List<MarketingShow>>() {
            @Override
            public void subscribe(FlowableEmitter<List<MarketingShow>> emitter) throws Exception {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // The login token is sent as the ticket parameter; the blocking execute call
                    // is acceptable here because this block runs on the io scheduler.
                    params.put("ticket", IMLoginManager.getInstance().getToken());
                    String url = "http://api.example:9501/letaoPopup/index";
                    final Response<ResponseBody> response = HttpManager2.getInstance().retrofit.create(HttpApi.class).getWithParams(url, params).execute();

                    // A non-successful HTTP status emits nothing, so the previous list stays.
                    // Network or parse exceptions go to onError, which does nothing, so failures
                    // also leave marketingShows as it was.
                    if (response.isSuccessful()) {
                        String responseString = new String(response.body().bytes(), Charset.defaultCharset());
                        MarketingShowResponse marketingShowResponse = JsonParser.parseResult(responseString, MarketingShowResponse.class);
                        // 接口返回成功，onNext发送运营发布的所有弹窗
                        emitter.onNext(marketingShowResponse.getMarketingShows());
                    }
                } catch (Exception e) {
                    Debugger.e("MarketingShowDialog", "installPolicy, Exception = " + e.getMessage());
                    emitter.onError(new Throwable(e));
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<MarketingShow>>() {
            @Override
            public void onSubscribe(Subscription subscription) {
                // Requesting Long.MAX_VALUE lifts any demand limit; at most one list is ever
                // emitted, so the BUFFER strategy holds at most that one.
                subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<MarketingShow> result) {
                // A null or empty result leaves the current list in place rather than clearing it.
                if (result != null && !result.isEmpty()) {
                    Debugger.d("MarketingShowDialog", "installPolicy, onNext, result is " + result);
                    // 进行数据源清洗过滤，根据本地存储用户已消费点击的弹窗url的列表，去掉所有已经读过的数据
                    filterMarketingShowDialog(context, result);
                    // 过滤结束，将最新的列表更新到marketingShows。
                    marketingShows.clear();
                    marketingShows.addAll(result);
                } else {
                    Debugger.d("MarketingShowDialog", "installPolicy, marketingShows is null!");
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 依照本地缓存的readUrlList,对获取到的资源列表进行过滤处理。过滤结果由调用处保存
     *
     * @param context     上下文环境
     * @param marketingSs 待过滤的广告列表
     */
    private static void filterMarketingShowDialog(Context context, List<MarketingShow> marketingSs) {
        SystemConfig.getInstance().init(context.getApplicationContext());
        // 读取运营弹窗已消费列表，按照url的hash值中间以冒号分割
        String dialogReadStr = SystemConfig.getInstance().getConfigString(SystemConfig.SystemConfigKey.MARKETING_DIALOG_READ);
        Debugger.d("MarketingShowDialog", "filterMarketingShowDialog, dialogReadStr is " + dialogReadStr);
        // When no read list is stored, nothing has been seen yet, so the fetched list is kept
        // whole and nothing is written back.
        if (!TextUtils.isEmpty(dialogReadStr)) {
            // Entries are indexed by identifier so that each stored identifier can be looked up
            // directly; if two entries share an identifier, the later one wins.
            SparseArray<MarketingShow> marketingSsArray = new SparseArray<>();
            for (MarketingShow ms : marketingSs) {
                marketingSsArray.put(ms.getIdentifier(), ms);
            }
            // readMarketingDialogs 已消费过的数据源，准备用来从原来的结果剔除
            List<MarketingShow> readMarketingDialogs = new ArrayList<>();
            // dirtyUrlHashCodeList 错误的数据源
            List<String> dirtyUrlHashCodeList = new ArrayList<>();
            // expireUrlHashCodeList 已过期的数据源
            List<String> expireUrlHashCodeList = new ArrayList<>();
            // readUrlHashCodeList 最新的已读列表
            List<String> readUrlHashCodeList = new ArrayList<>();

            // Splitting on the colon and skipping repeats gives the distinct stored identifiers in
            // first-seen order; for example, "12:34:12" becomes 12 and 34.
            String[] readDialogUrlHashCodes = dialogReadStr.split(":");
            for (String readDialogUrlHashCode : readDialogUrlHashCodes) {
                // 去除重复数据源
                if (!readUrlHashCodeList.contains(readDialogUrlHashCode)) {
                    readUrlHashCodeList.add(readDialogUrlHashCode);
                }
            }

            // Each stored identifier is either found in the fetched list, in which case that entry
            // is dropped from the results, or marked for cleaning as empty, not numeric or
            // expired. Any of the cleaning cases sets hasDirty, and that flag alone decides
            // whether the cache is rewritten below.
            boolean hasDirty = false;
            // 此步骤从单机缓存中回去数据信息，那么得到的数据源，readUrlHashCodeList进行逐个比对，得到最新的readUrlHashCodeList
            for (int i = 0, len = readUrlHashCodeList.size(); i < len; i++) {
                String readDialogUrlHashCode = readUrlHashCodeList.get(i);
                if (!TextUtils.isEmpty(readDialogUrlHashCode)) {
                    int urlHashCode = 0;
                    try {
                        urlHashCode = Integer.valueOf(readDialogUrlHashCode);
                    } catch (NumberFormatException e) {
                        hasDirty = true;
                        Debugger.d("MarketingShowDialog", "filterMarketingShowDialog, readDialogUrl is " +
                                readDialogUrlHashCode + ", NumberFormatException = " + e);
                        // 错误数据，添加到清脏列表中
                        dirtyUrlHashCodeList.add(readDialogUrlHashCode);
                    }
                    /*判断本次运营弹窗列表中是否包含本地数据，没有包含的说明已经过期了，需要剔除掉*/
                    MarketingShow marketingDialog = marketingSsArray.get(urlHashCode);
                    if (marketingDialog == null) {
                        hasDirty = true;
                        // 此处数据过期，添加到清脏列表中
                        expireUrlHashCodeList.add(readDialogUrlHashCode);
                    } else {
                        // 如果数据源有效，那么添加到readMarketingDialogs，也就是本次最新数据源下已消费数据源那一部分
                        readMarketingDialogs.add(marketingDialog);
                    }
                } else {
                    // 空数据，需要重写缓存
                    hasDirty = true;
                }
            }
            // readMarketingDialogs用来从原数据源中进行对比去除
            if (!readMarketingDialogs.isEmpty()) {
                Debugger.d("MarketingShowDialog", "filterMarketingShowDialog, remove readMarketingDialogs is " + readMarketingDialogs);
                // The entries removed are the same objects from marketingSs, found through the
                // identifier map, and the caller then stores what remains.
                marketingSs.removeAll(readMarketingDialogs);
            }
            // 此处就是上文提及到的清脏单机缓存数据的地方
            if (!dirtyUrlHashCodeList.isEmpty()) {
                Debugger.d("MarketingShowDialog", "filterMarketingShowDialog, remove dirtyUrlHashCodeList is " + dirtyUrlHashCodeList);
                // Removing dirty and expired identifiers leaves only the identifiers that still
                // appear in the fetched list.
                readUrlHashCodeList.removeAll(dirtyUrlHashCodeList);
            }
            // 此处也是上文提及到的清脏单机缓存数据的地方
            if (!expireUrlHashCodeList.isEmpty()) {
                Debugger.d("MarketingShowDialog", "filterMarketingShowDialog, remove expireUrlHashCodeList is " + expireUrlHashCodeList);
                readUrlHashCodeList.removeAll(expireUrlHashCodeList);
            }
            // 到现在为止，已经完成了对之前单机缓存的清理工作
            Debugger.d("MarketingShowDialog", "filterMarketingShowDialog, hasDirty is " + hasDirty + ", readUrlHashCodeList is " + readUrlHashCodeList);
            // The cache is rewritten only when something was cleaned, so a list of valid
            // identifiers stays as stored, repeats included. Example: stored "12:34" with fetched
            // entries 12 and 56 drops entry 12 from the results and finds 34 expired, so the cache
            // becomes "12" and entry 56 is left to show.
            if (hasDirty) {
                // 清理之后，将最新的已读列表写回单机缓存
                StringBuilder newReadUrlHashCodeListBuilder = new StringBuilder();
                // Identifiers are joined with a colon between them, which mirrors the split above.
                for (int i = 0, len = readUrlHashCodeList.size(); i < len; i++) {
                    String newReadUrlStr = readUrlHashCodeList.get(i);
                    if (!TextUtils.isEmpty(newReadUrlStr)) {
                        newReadUrlHashCodeListBuilder.append(newReadUrlStr);
                        if (i < len - 1) {
                            newReadUrlHashCodeListBuilder.append(":");
                        }
                    }
                }
                SystemConfig.getInstance().setConfigString(SystemConfig.SystemConfigKey.MARKETING_DIALOG_READ,
                        newReadUrlHashCodeListBuilder.toString());
            }
        }
    }
}
