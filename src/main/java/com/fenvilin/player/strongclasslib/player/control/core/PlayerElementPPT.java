/*
 * Shows a sequence of slide images in one ImageView and chooses the slide either from a playback
 * time or by stepping one slide forward or back. loadFromXml builds the models list by pairing
 * each resource entry from PptResManager, picked by the page's "no" child, with the count at the
 * same position in the page XML. setState maps a time to a slide through getUrlByTime, while
 * getOrder and getPageCount step from curIndex through getUrlByIndex. Both lookups update curIndex
 * and return an empty string when the slide would not change, so an image is requested only on a
 * change. loadImage fetches the image with Glide and records it in pendingUrl so that only the
 * newest request reaches the view.
 */
package com.fenvilin.player.strongclasslib.player.control.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.player.PlayerState;
import com.fenvilin.player.strongclasslib.player.cache.PlayManager;
import com.fenvilin.player.strongclasslib.player.cache.PptResManager;
import com.fenvilin.player.strongclasslib.player.control.PlayerElement;
import com.fenvilin.player.strongclasslib.player.model.NamedElement;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlayerElementPPT extends PlayerElement {

    /** PPT 显示列表 */
    private ArrayList<NamedElement> models = new ArrayList<NamedElement>();

    /** 当前index */
    private int curIndex = -1;

    /** 显示 view */
    private ImageView imageView;

    /** Url of the most recently requested slide image */
    private String pendingUrl;

    public PlayerElementPPT(Context context) {
        this(context, null);
    }

    public PlayerElementPPT(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerElementPPT(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The single ImageView is reused for every slide, and FIT_XY stretches each image to the
     * element's full size without keeping its aspect ratio.
     */
    private void initView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Setting curIndex back to -1 makes the next time or index lookup treat any slide as a change,
     * so that slide is loaded again.
     */
    @Override
    public void reset() {
        if (imageView != null)
            imageView.destroyDrawingCache();
        // loadFromXml only appends to models, so this clear is what keeps a second load from
        // adding the slides twice.
        models.clear();
        curIndex = -1;
    }

    @Override
    public void loadFromXml(Element pageElem) {
        super.loadFromXml(pageElem);

        // Starting from an empty list means a page without a "no" child adds no slides.
        List<NamedElement> listResModels = new ArrayList<>();
        List<NamedElement> listXmlModels = XmlUtils.parsePPTResModels(pageElem);


        if (pageElem.hasChildNodes()) {
            NodeList pageNodes = pageElem.getChildNodes();
            for (int j = 0; j < pageNodes.getLength(); j++) {
                Node pageNode = pageNodes.item(j);
                if (pageNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (pageNode.getNodeName().equals("no")) {
                    String str = pageNode.getTextContent();
                    // Integer.parseInt throws NumberFormatException on non-numeric text, and if
                    // several "no" children exist the last one decides the list.
                    listResModels = PptResManager.getInstance().getResList(Integer.parseInt(str));
                }
            }
        }

        LogUtils.logDebug("PlayerElementPPT: page index = "+pageIndex);
        LogUtils.logDebug("PlayerElementPPT: initXML mXmlModels size =  "+listXmlModels.size());
        // A null list from getResList leaves models as it was.
        if (listResModels != null) {
            // Pairing is by position: the i-th resource takes the count of the i-th XML entry, so
            // listXmlModels needs at least as many entries as listResModels or get(i) throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < listResModels.size(); i++) {
                NamedElement model;
                // model is the element of the returned list itself, not a copy, so its name and
                // count are changed in place.
                model = listResModels.get(i);
                if (AppConfig.isLocal) {
                    // Relies on PlayerState.playerActivity and its player view being non-null whenever
                    // isLocal is set; neither is checked here.
                    model.name = FileUtils2.getLocalFile(PlayerState.playerActivity.getPlayerView().getSavePath(), model.name).getPath();
                    model.count = listXmlModels.get(i).count;
                }else {
                    // In the remote case the name stays the resource's own value, and only the
                    // count is taken from the XML.
                    model.name = listResModels.get(i).name;
                    model.count = listXmlModels.get(i).count;
                }
                models.add(model);
            }
            LogUtils.logDebug("PlayerElementPPT: initXML model size =  "+models.size());
        }
    }

    /**
     * 加载一个图片
     * @param url
     */
    private void loadImage(String url) {
        // The final copy is captured by the target below, so each callback knows which request it
        // belongs to.
        final String requestUrl = url;
        // pendingUrl always holds the newest request, so a slower, older request that finishes
        // later is dropped at the check in onResourceReady.
        pendingUrl = url;
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        // When saving locally, a second call with NONE follows the call with ALL.
        if(AppConfig.isLocal) {
            // The later diskCacheStrategy call replaces the earlier one, so local files skip
            // Glide's disk cache while remote slides use it.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        com.bumptech.glide.Glide.with(getContext()).load(url).apply(requestOptions).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Playback is paused only when the failure happens with no network; any other
                // failure leaves playback running.
                if(!NetworkUtils.isNetworkAvailable(getContext())) {
                    PlayManager.getInstance().pause();
                }
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                // Returning false passes the drawable on to the SimpleTarget below.
                return false;
            }
        }).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // Example: stepping quickly from slide 2 to slide 3 sets pendingUrl to slide 3's
                // url, so if slide 2's image arrives last it is not shown.
                if(imageView!=null && requestUrl.equals(pendingUrl)){
                    imageView.setImageDrawable(drawable);
                }
            }
        });
    }

    /**
     * 传入时间，读取当前应该显示的图片 URL
     * @param time
     * @return
     */
    private String getUrlByTime(int time) {
        LogUtils.logDebug("PlayerElementPPT: getLoadUrl mModels size =  "+models.size());
        // Slides are scanned in order and the first whose count is greater than time is chosen, so
        // counts are expected to rise. With counts 10, 20, 30 and time 15, index 1 is chosen; if
        // curIndex is already 1, "" is returned and nothing reloads.
        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                NamedElement model = models.get(i);
                if (model.count > time) {
                    if (i != curIndex) {
                        curIndex = i;
                        return model.name;
                    } else {
                        return "";
                    }
                }
            }
            // A time at or past every count selects the last slide: with counts 10, 20, 30, time
            // 45 gives index 2.
            if (curIndex != models.size() - 1) {
                curIndex = models.size() - 1;
                return models.get(models.size() - 1).name;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 传入 index，读取当前应该显示的图片 URL
     * @param index
     * @return
     */
    private String getUrlByIndex(int index) {
        LogUtils.logDebug("PlayerElementPPT: getLoadUrl mModels size =  "+models.size());
        if (models.size() <= 0) {
            return "";
        } else {
            // An out-of-range index returns "" and leaves curIndex unchanged, which is how
            // stepping past either end is refused.
            if (index < 0 || index > models.size() - 1) {
                return "";
            } else {
                for (int i = 0; i < models.size(); i++) {
                    NamedElement model = models.get(i);
                    if (i == index) {
                        if (i != curIndex) {
                            curIndex = i;
                            return model.name;
                        } else {
                            return "";
                        }
                    }
                }
                if (curIndex != models.size() - 1) {
                    curIndex = models.size() - 1;
                    return models.get(models.size() - 1).name;
                } else {
                    return "";
                }
            }
        }
    }

    /**
     * After the base class handles the time, the slide for that time is loaded only if it differs
     * from the one shown.
     */
    @Override
    public void setState(int time){
        super.setState(time);

        /** 传入时间，读取当前应该显示的图片 URL */
        String currentImageUrlByCount = getUrlByTime(time);
        LogUtils.logDebug("PlayerElementPPT time = " + time+"; url = "+currentImageUrlByCount);
        if (!currentImageUrlByCount.equals("")) {
            /** 加载一个图片 */
            loadImage(currentImageUrlByCount);
        }
    }

    /**
     * @return 1:切换成功；-1 切换失败
     */
    @Override
    public int getOrder() {
        // Steps forward by asking for curIndex + 1: from -1 this loads slide 0, and on the last
        // slide the index is out of range, so -1 is returned and curIndex stays put.
        int result = -1;

        /** 传入 index，读取当前应该显示的图片 URL */
        String currentImageUrlByCount = getUrlByIndex(curIndex+1);
        LogUtils.logDebug("PlayerElementPPT no = " + curIndex+"; url = "+currentImageUrlByCount);
        if (!currentImageUrlByCount.equals("")) {
            /** 加载一个图片 */
            loadImage(currentImageUrlByCount);
            result = 1;
        }

        return result;
    }

    /**
     * @return 1:切换成功；-1 切换失败
     */
    @Override
    public int getPageCount() {
        // Steps back with curIndex - 1: from slide 0 the index is -1, and from -1 it is -2, so
        // both return -1 without loading.
        int result = -1;

        /** 传入 index，读取当前应该显示的图片 URL */
        String currentImageUrlByCount = getUrlByIndex(curIndex-1);
        LogUtils.logDebug("PlayerElementPPT no = " + curIndex+"; url = "+currentImageUrlByCount);
        if (!currentImageUrlByCount.equals("")) {
            /** 加载一个图片 */
            loadImage(currentImageUrlByCount);
            result = 1;
        }

        return result;
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Setting curIndex to the index of the slide on screen makes the next lookup for that slide
     * return "" with no reload, and -1 forces a reload.
     */
    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    /**
     * Counts the slides built by loadFromXml, and is 0 after reset.
     */
    public int getPPTResModelListSize() {
        return models.size();
    }
}
