/*
 * Preloads a sorted list of image URLs into Glide's disk cache one at a time. Each next item is
 * chosen by comparing its time with the current playback time plus the measured length of the
 * previous load. The caller supplies resources through setResMap, sets the context with init and
 * the playback time with setCurTime, then calls start, and each Glide callback starts the next
 * download. Once the main list is empty, failed items are retried as a new sorted batch, at most
 * three times. Without network, a Handler message re-runs the download after ten seconds; stop and
 * release cancel that message and halt the chain.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenvilin.player.strongclasslib.player.model.NamedElement;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ppt资源管理类（主要是ppt图片）
 *
 */
public class PptResManager {

    private static boolean creating = true;
    private static PptResManager instance = null;
    private Context context = null;
    /**
     * What code of the single delayed retry message; only one kind of message is ever posted.
     */
    private final int msgDownload = 9527;
    private final int maxReloadNum = 3;
    private final int networkCheckDelay = 10000;

    public PptResManager() {
        if (creating) {
            throw new Error("只能用getInstance()来获取实例");
        }
    }

    public static synchronized PptResManager getInstance() {
        if (instance == null) {
            creating = false;
            instance = new PptResManager();
            creating = true;
        }
        return instance;
    }

    /**
     * Playback position in milliseconds, compared with each item's count times 1000.
     */
    private long curTime = 0;
    private boolean isStop = true;
    /**
     * A load slower than this, 15 seconds, sets delay to -1, which switches downloadCache to its
     * end-or-start selection.
     */
    private long delayMax = 15 * 1000;
    /**
     * Length in milliseconds of the last load, added to curTime so the chosen image is one needed
     * around the time its download finishes.
     */
    private long delay = 1000;
    private ArrayList<NamedElement> resList = new ArrayList<>();
    private ArrayList<NamedElement> failResList = new ArrayList<>();
    private HashMap<Integer, ArrayList<NamedElement>> resMap = new HashMap<>();
    private int reloadNum = 0;

    public void start() {
        // Without a context nothing can be loaded, so start only logs.
        if (context == null) {
            LogUtils.logDebug("PPTResManager log ==>   start activity null");
        } else {
            LogUtils.logDebug("PPTResManager log ==>   start collection");
            // 排序
            Collections.sort(resList, comparator);
            // A start begins a download chain only after a stop or once the last chain has ended,
            // so a repeated start does not run a second chain alongside it.
            if (isStop || (curItem == null && !handler.hasMessages(msgDownload))) {
                LogUtils.logDebug("PPTResManager log ==>   start isStop=false");
                isStop = false;

                downloadCache();
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        LogUtils.logDebug("PPTResManager log ==>   init");
    }

    public void stop() {
        isStop = true;

        LogUtils.logDebug("PPTResManager log ==>   stop");

        stopDelayDownload();
    }

    public void setCurTime(int time) {
        // Seconds to milliseconds: 30 becomes 30000.
        curTime = time * 1000;
    }

    public void destroy() {
        LogUtils.logDebug("PPTResManager log ==>   destory");

        release();

        context = null;
        instance = null;
    }

    public void release() {
        LogUtils.logDebug("PPTResManager log ==>   release");

        stop();

        // Clearing curItem makes any Glide callback still pending for the old item fail its
        // curItem check and do nothing.
        resList.clear();
        failResList.clear();
        reloadNum = 0;
        curTime = 0;
        curItem = null;
        delay = 1000;
        loadStartTime = 0;

        clearResMap();
    }

    private void clearResMap() {
        Iterator<Map.Entry<Integer, ArrayList<NamedElement>>> iterator = resMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<NamedElement>> entry = iterator.next();
            ArrayList<NamedElement> list = entry.getValue();
            if (list != null) {
                // setResMap keeps the passed map itself, so this also empties the lists the caller
                // handed in.
                list.clear();
            }
        }

        resMap.clear();
        // A fresh map replaces the old one, so a later setResMap is not merging into the caller's
        // former map.
        resMap = new HashMap<Integer, ArrayList<NamedElement>>();
    }

    public void setResMap(HashMap<Integer, ArrayList<NamedElement>> map) {
        resMap = map;

        // 循环现有map
        Iterator<Map.Entry<Integer, ArrayList<NamedElement>>> iterator = resMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ArrayList<NamedElement>> entry = iterator.next();
            ArrayList<NamedElement> list = entry.getValue();

            if (list != null) {
                // Appends to whatever resList already holds; nothing is removed, so calling it
                // twice queues the items twice.
                resList.addAll(list);
            }
        }

    }

    public ArrayList<NamedElement> getResList(int pageIndex) {
        // Returns null, not an empty list, for a page with no entry.
        return resMap.containsKey(pageIndex) ? resMap.get(pageIndex) : null;
    }

    private void downloadCache() {
        LogUtils.logDebug("PPTResManager log ==>   \u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193downloadCache\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193");

        if (context == null) {
            LogUtils.logDebug("PPTResManager log ==>   downloadCache mContext=null");

            return;
        }

        if (isStop) {
            LogUtils.logDebug("PPTResManager log ==>   downloadCache isStop=true");

            return;
        }

        // Without network it retries after networkCheckDelay instead of letting Glide fail each
        // item.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logDebug("PPTResManager log ==>   downloadCache networkConected=false");

            delayDownload();

            return;
        }

        int resSize = resList.size();
        if (resSize <= 0) {
            LogUtils.logDebug("PPTResManager log ==>   downloadCache reslist.size <= 0");

            // After three refills, what is left in failResList is no longer retried.
            if (reloadNum >= maxReloadNum) {
                LogUtils.logDebug("PPTResManager log ==>   downloadCache max reload");

                return;
            } else {
                resSize = failResList.size();
                if (resSize <= 0) {
                    LogUtils.logDebug("PPTResManager log ==>   downloadCache failResList.size <= 0");

                    return;
                } else {
                    LogUtils.logDebug("PPTResManager log ==>   downloadCache reload failRes");

                    // The failed items become the new work list and are sorted again, because they
                    // were appended in failure order, not by time.
                    resList = failResList;

                    LogUtils.logDebug("PPTResManager log ==>   downloadCache collection");

                    // 排序
                    Collections.sort(resList, comparator);

                    failResList = new ArrayList<>();

                    reloadNum++;

                    LogUtils.logDebug("PPTResManager log ==>   downloadCache reloadNum=" + reloadNum);
                }
            }
        }

        LogUtils.logDebug("PPTResManager log ==>   downloadCache curTime=" + curTime);
        LogUtils.logDebug("PPTResManager log ==>   downloadCache delay=" + delay);

        long lastItemTime;
        // After a very slow load, it takes the latest item when the last item is still at or after
        // curTime, and otherwise the earliest.
        if (delay < 0) {
            lastItemTime = resList.get(resList.size() - 1).count * 1000;

            LogUtils.logDebug("PPTResManager log ==>   downloadCache lastItem.time=" + lastItemTime);

            if (lastItemTime < curTime)
                curItem = resList.remove(0);
            else
                curItem = resList.remove(resList.size() - 1);
        } else {
            lastItemTime = resList.get(resList.size() - 1).count * 1000;

            LogUtils.logDebug("PPTResManager log ==>   downloadCache lastItem.time=" + lastItemTime);

            // Picks the first item timed at or after curTime plus delay, and falls back to the
            // earliest when even the last item is earlier. With curTime 30000, delay 2000 and
            // counts [10,31,40], the threshold is 32000 and the item with count 40 is taken.
            if (lastItemTime >= curTime + delay) {
                for (int i = 0, len = resList.size(); i < len; i++) {
                    long itemTime = resList.get(i).count * 1000;

                    if (itemTime >= curTime + delay) {
                        LogUtils.logDebug("PPTResManager log ==>   downloadCache find item.time=" + itemTime + "   i=" + i);

                        curItem = resList.remove(i);

                        break;
                    }
                }
            } else
                curItem = resList.remove(0);
        }

        if (curItem != null) {
            LogUtils.logDebug("PPTResManager log ==>   downloadCache loadItem  time=" + curItem.count * 1000 + "   url=" + curItem.name);

            loadStartTime = System.currentTimeMillis();

            LogUtils.logDebug("PPTResManager log ==>   downloadCache loadStartTime=" + loadStartTime);

            // Captured so each callback can check that the item it reports on is still the current
            // one.
            final NamedElement loadItem = curItem;

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
            // DATA keeps the downloaded source bytes on disk, which is what lets later displays of
            // the same URL skip the network.
            options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);

            com.bumptech.glide.Glide.with(context)
                    .load(curItem.name)
                    .apply(options)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            // 加载完成回调
                            if (curItem == loadItem) {
                                LogUtils.logDebug("PPTResManager log ==>   downloadCache load complete " + curItem.name);

                                updateDelay();

                                curItem = null;

                                // The chain continues only while items remain in either list;
                                // downloadCache itself stops it when isStop is set.
                                if (failResList.size() + resList.size() > 0) {
                                    LogUtils.logDebug("PPTResManager log ==>   downloadCache load continue");

                                    downloadCache();
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            // 下载失败回调
                            if (curItem != loadItem) {
                                return;
                            }

                            LogUtils.logDebug("PPTResManager log ==>   downloadCache load fail " + curItem.name);

                            LogUtils.logDebug("PPTResManager log ==>   downloadCache add to fail cache list");

                            failResList.add(curItem);
                            curItem = null;

                            long gapTime = System.currentTimeMillis() - loadStartTime;

                            LogUtils.logDebug("PPTResManager log ==>   downloadCache fail gap time:" + gapTime);
                            LogUtils.logDebug("PPTResManager log ==>   downloadCache fail delay time:" + delay);

                            // A failure only lengthens delay, when it took longer than the current
                            // positive delay, so a quick failure never shrinks it or clears the -1
                            // state.
                            if (gapTime > delay && delay > 0) {
                                updateDelay();
                            }

                            if (failResList.size() + resList.size() > 0) {
                                LogUtils.logDebug("PPTResManager log ==>   downloadCache load continue");

                                downloadCache();
                            }
                        }
                    });
        }
    }

    private long loadStartTime = 0;

    private void updateDelay() {
        LogUtils.logDebug("PPTResManager log ==>   updateDelay");

        long cursysTime = System.currentTimeMillis();

        LogUtils.logDebug("PPTResManager log ==>   updateDelay  cursysTime=" + cursysTime);

        long timeGap = cursysTime - loadStartTime;

        LogUtils.logDebug("PPTResManager log ==>   updateDelay  timeGap=" + timeGap);
        LogUtils.logDebug("PPTResManager log ==>   updateDelay  delayMax=" + delayMax);

        // A 1200 ms load sets delay to 1200, and a 16000 ms load sets it to -1.
        delay = timeGap > delayMax ? -1 : timeGap;

        LogUtils.logDebug("PPTResManager log ==>   updateDelay  delay=" + delay);
    }

    private NamedElement curItem = null;

    /**
     * Orders by count ascending, so the last element is always the latest; Collections.sort is
     * stable, so equal counts keep their order.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object t1, Object t2) {
            return compareItems((NamedElement) t1, (NamedElement) t2);
        }

        public int compareItems(NamedElement e1, NamedElement e2) {
            return (e1.count < e2.count ? -1 : (e1.count == e2.count ? 0 : 1));
        }
    };

    /**
     * The default constructor binds to the Looper of the thread that runs getInstance, which must
     * therefore have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgDownload:
                    LogUtils.logDebug("PPTResManager log ==>   network check");

                    stopDelayDownload();

                    downloadCache();

                    break;
                default:
                    break;
            }
        }
    };

    private void delayDownload() {
        // Removing before posting keeps at most one network retry pending.
        stopDelayDownload();

        LogUtils.logDebug("PPTResManager log ==>   delayDownload network check send msg");

        handler.sendEmptyMessageDelayed(msgDownload, networkCheckDelay);
    }

    private void stopDelayDownload() {
        if (handler.hasMessages(msgDownload)) {
            LogUtils.logDebug("PPTResManager log ==>   stopDelayDownload network check del msg");

            handler.removeMessages(msgDownload);
        }
    }

}
