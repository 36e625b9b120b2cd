/*
 * Shows a course's chapters and their courseware sections in an expandable list with cache status,
 * and lets the user start or pause caching of every section with one button. onCreate builds the
 * views, then loads the chapters from ChapterDao and, on a worker thread, merges them with the
 * saved download records from ResourceDao, matched by cwId. Worker threads report back through the
 * handler, which updates the button and the list on the UI thread. The flags allDownloading and
 * allCompleted are shared by these threads and the click handler, and they decide the button's
 * label, icon and visibility. A bar shows used and free storage.
 */
package com.fenvilin.player.strongclasslib.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.EventTracker;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.BaseCmakeActivity;
import com.fenvilin.player.strongclasslib.entity.ApiClient;
import com.fenvilin.player.strongclasslib.entity.ResultCallback;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.cache.ChapterCacheAdapter;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseGroupBrief;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.course.model.DownloadItem;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.database.SectionTable;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.download2.DownloadManager;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;
import com.fenvilin.player.strongclasslib.utils.TimeUtils;
import com.fenvilin.player.strongclasslib.utils.ToastUtils;
import com.fenvilin.libs.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterSectionCachePageActivity extends BaseCmakeActivity implements View.OnClickListener {

    /******************************************** 声明全局变量  ***********************************************/
    private ExpandableListView chapterListView;
    /**
     * Set in initData and walked by every worker thread; it stays null when the intent carries no
     * course model, and each loop checks for that.
     */
    private ArrayList<CourseGroup> chapterList;
    /**
     * Filled by loadChapterData with one brief per chapter, index-aligned with childList.
     */
    private List<CourseGroupBrief> groupList;
    /**
     * One item list per chapter in the same order as groupList; the item list at index i holds the
     * sections of the chapter at index i.
     */
    private List<List<DownloadItem>> childList;
    private RelativeLayout backButton;
    private CourseInfo courseModel;                    //课程基本信息
    private ChapterCacheAdapter chapterAdapter;
    private ImageView startAllIcon;
    private TextView startAllText;
    private LinearLayout startAllLayout;
    private ProgressBar progressBar;
    private TextView sizeText;
    /**
     * Read once in initViews and only when a cache path is set; otherwise it stays 0.
     */
    private long totalSize = 0;
    private long freeSize = 0;

    /**
     * Written by the loadChapterData worker and by onClick, and read by the handler to pick the
     * button's label and icon.
     */
    private boolean allDownloading;//如果列表内有任一视频未在缓存，置false。
    private boolean allCompleted;//列表内视频全部缓存完成时为true。

    /**
     * Handler codes: list data ready, no network, and end of a start-all or pause-all pass (both
     * passes send MSG_START_ALL).
     */
    private final int MSG_UPDATE_LIST = 100;
    private final int MSG_NO_NET = 101;
    private final int MSG_START_ALL = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow();
        // Must run before setContentView in initViews, because requesting a window feature after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        // Runs after initViews because its worker thread ends in a handler message that touches
        // the views set up there.
        initData();
    }

    /******************************************** 初始化UI  ***********************************************/
    private void initViews() {
        setContentView(R.layout.activity_chapter_section_cache_page);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.title_color_pad),0,true);
        chapterListView = (ExpandableListView) findViewById(R.id.chapter_section_cache_list_view);
        startAllIcon = (ImageView) findViewById(R.id.iv_start_download_all);
        startAllText = (TextView) findViewById(R.id.tv_start_download_all);
        backButton = (RelativeLayout) findViewById(R.id.pad_btn_leke_cache_page_excting);
        backButton.setOnClickListener(this);
        startAllLayout = (LinearLayout) findViewById(R.id.ll_start_download_all);
        startAllLayout.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pro_size_chapter_section_cache);
        sizeText = (TextView) findViewById(R.id.tv_size_chapter_section_cache);
        // With a maximum of 100, the progress value is a percentage.
        progressBar.setMax(100);
        if(CmakeGlobalData.filePath!=null && !CmakeGlobalData.filePath.equals("")){
          totalSize = FileUtils2.getTotalSpace();
        }
        updateSizeInfo();
    }

    /******************************************** 加载数据  ***********************************************/
    private void initData() {
        // Without mCourseModel nothing loads, courseModel stays null and onClick ignores the
        // start-all button.
        courseModel = (CourseInfo) getIntent().getSerializableExtra("mCourseModel");
        if (courseModel != null) {
            // Long.valueOf throws NumberFormatException if the user id string is not numeric.
            chapterList = ChapterDao.loadChapters(courseModel.courseId,Long.valueOf(CmakeGlobalData.getUserId()));
            chapterAdapter = new ChapterCacheAdapter(this,refreshCallback);
            groupList = new ArrayList<>();
            childList = new ArrayList<>();
            loadChapterData();
        }
    }

    /**
     * Refreshes the storage text and bar from the current free space. It runs at start and on each
     * refesh call from the adapter, and does nothing when no cache path is set.
     */
    public void updateSizeInfo(){
        if(CmakeGlobalData.filePath!=null && !CmakeGlobalData.filePath.equals("")){
            freeSize = FileUtils2.getAvailableSpace();
            // Used space is total minus free, clamped to 0 if free ever reads larger than total.
            long usedSize = totalSize >= freeSize ? (totalSize - freeSize) : 0;
            sizeText.setText(getResources().getString(R.string.offline_download_activity_total_size)
                    +TimeUtils.formatFileSize(totalSize)
                    + "/" + getResources().getString(R.string.offline_download_activity_free_size)
                    +  TimeUtils.formatFileSize(freeSize)
            );

            if(totalSize > 0){
                // The multiply is done in long so that used times 100 cannot overflow an int; for
                // example, total 1000 and free 250 give used 750 and progress 75.
                int progress =(int)((usedSize*100l)/totalSize);
                progress = Math.min(progress,100);
                progressBar.setProgress(progress);
            }else{
                // A total of 0 shows the bar as full.
                progressBar.setProgress(100);
            }
        }
    }

    /**
     * Passed to ChapterCacheAdapter; each refesh call re-reads free space and redraws the storage
     * figures.
     */
    private RefreshListener refreshCallback = new RefreshListener() {
        @Override
        public void refesh() {
            updateSizeInfo();
        }
    };

    /**
     * Resumes a section through DownloadManager.startDownload, without a space check and without
     * deleting existing files; startAllDownloads uses it for status 4. An empty path shows an
     * error toast, and no network posts MSG_NO_NET.
     */
    private void startSectionDownload(Long courseId, Long gcId, CourseWare sectionWareModel){
        String path = FileUtils2.buildCachePath(courseId, gcId, sectionWareModel.cwId);
        if(path.equals("")){
            showToastOnUi(R.string.detail_section_item_view_check_dirs_error);
        } else{
            if(!NetworkUtils.isNetworkAvailable(ChapterSectionCachePageActivity.this)){
                Message msg = new Message();
                msg.what = MSG_NO_NET;
                handler.sendMessage(msg);
            } else{
                DownloadManager.getInstance().startDownload(sectionWareModel.cwId,sectionWareModel.zipUrl,path,sectionWareModel.cwName+".zip");
            }
        }
    }

    /**
     * Starts a download from scratch: it clears the cache path, checks free space against zipSize
     * and then calls startDownloadTask. It does no network check of its own, because
     * fetchZipAndDownload checks first. zipSize must be non-null, since longValue unboxes it.
     */
    private void prepareSectionDownload(Long courseId, Long gcId, final CourseWare sectionWareModel){
        String path = FileUtils2.buildCachePath(courseId, gcId, sectionWareModel.cwId);
        if(path.equals("")){
            showToastOnUi(R.string.detail_section_item_view_check_dirs_error);
        } else{
                // Removes any earlier partial data, so the new task does not start on top of old
                // files.
                FileUtils2.deleteFile(path);
                if(FileUtils2.hasEnoughSpace(sectionWareModel.zipSize.longValue())){
                    DownloadManager.getInstance().startDownloadTask(sectionWareModel.cwId,sectionWareModel.zipUrl,path,sectionWareModel.cwName+".zip",Boolean.valueOf(true));
                }else{
                    showToastOnUi(R.string.detail_section_item_view_size_not_enough);
                }
        }
    }

    // startSectionDownload and prepareSectionDownload also run on the worker thread of
    // startAllDownloads, so their toasts go through the UI thread.
    private void showToastOnUi(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastRes(ChapterSectionCachePageActivity.this, res);
            }
        });
    }

    /**
     * On a worker thread, walks the chapters in order and acts on each section's saved status: 4
     * resumes through startSectionDownload, 5 or 0 goes through fetchZipAndDownload, and any other
     * status is left alone. A section with no saved record counts as status 0. At the end it sends
     * MSG_START_ALL to re-enable the button; with a null or empty chapterList nothing is sent, and
     * the button stays disabled.
     */
    private void startAllDownloads(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Records are queried fresh on each pass, so the statuses reflect progress made
                // since the list was loaded.
                CourseDownloadInfo downloadInfo = ResourceDao.queryCourse(courseModel.courseId, Long.valueOf(CmakeGlobalData.getUserId()));
                // Maps saved records by cwId so that each section's status is a single lookup; if
                // two records share a cwId, the later one wins.
                Map<Long, SectionDownloadInfo> entryMap = new HashMap();
                if (downloadInfo != null) {
                    for (SectionDownloadInfo entry : downloadInfo.sectionEntryList) {
                        entryMap.put(entry.sectionModel.cwId, entry);
                    }
                }

                if (chapterList != null && chapterList.size() > 0) {
                    for (CourseGroup groupModel : chapterList) {
                        ArrayList<CourseWare> sectionModels = groupModel.cwList;
                        if (sectionModels != null && sectionModels.size() > 0) {
                            for (CourseWare sectionWareModel : sectionModels) {
                                if (sectionWareModel != null) {
                                    // A section with preparation 1 ends the walk of its chapter:
                                    // it and all later sections in that chapter are skipped, and
                                    // the outer loop moves on to the next chapter.
                                    if (sectionWareModel.preparation == 1) {
                                        break;
                                    }
                                    int state = 0;
                                    if (entryMap.containsKey(sectionWareModel.cwId)) {
                                        state = entryMap.get(sectionWareModel.cwId).status;
                                    }
                                    if (state == 4) {
                                        startSectionDownload(courseModel.courseId, groupModel.gcId, sectionWareModel);
                                        // Status 4 is handled, so the fetch branch below is
                                        // skipped for this section.
                                        continue;
                                    }
                                    // 如果为未缓存，先去获取zip包，再开始下载
                                    if ((state == 5 || state == 0)){
                                        fetchZipAndDownload(sectionWareModel,groupModel.gcId);
                                    }
                                }
                            }
                        }
                    }

                    // Sent after every section has been dispatched, not after the downloads
                    // finish.
                    Message msg = new Message();
                    msg.what = MSG_START_ALL;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Prepares a section for a fresh download. With no network it posts MSG_NO_NET. With a known
     * zipUrl it goes straight to prepareSectionDownload. Otherwise it asks
     * ApiClient.downloadVodPack for the package and carries on from the callback.
     */
    private void fetchZipAndDownload(final CourseWare sectionWareModel, final Long gcId){
        if(!NetworkUtils.isNetworkAvailable(ChapterSectionCachePageActivity.this)){
            Message msg = new Message();
            msg.what = MSG_NO_NET;
            handler.sendMessage(msg);
        } else{
            if(sectionWareModel.zipUrl!=null && !sectionWareModel.zipUrl.equals("")){
                prepareSectionDownload(courseModel.courseId, gcId, sectionWareModel);
            }else{
                ApiClient.getInstance().downloadVodPack(sectionWareModel.cwId, new ResultCallback() {
                    @Override
                    public void onResult(boolean success,String msg) {
                        if (success){
                            try {
                                // The reply is used only when it is JSON with both size and url. A
                                // reply missing either key, a parse error or a failed call leaves
                                // the section unchanged and is only logged.
                                JSONObject jo = new JSONObject(msg);
                                if (jo.has("size") && jo.has("url")) {
                                    final String zipUrl = jo.getString("url");
                                    final long zipSize = jo.getLong("size");
                                    // The model update, the database write and the download start
                                    // all run on the UI thread. Because the url is now set on the
                                    // in-memory model, a later pass takes the zipUrl branch and
                                    // skips the request.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sectionWareModel.zipSize = zipSize;
                                            sectionWareModel.zipUrl = zipUrl;
                                            SectionTable.updateSection(sectionWareModel,Long.valueOf(CmakeGlobalData.getUserId()));
                                            prepareSectionDownload(courseModel.courseId,gcId,sectionWareModel);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                LogUtils.logException("downvodPackError",e);
                            }
                        }else{
                            LogUtils.logError("downvodPack false");
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirrors startAllDownloads, with the same record lookup and the same chapter walk that stops
     * at preparation 1. It removes the DownloadManager task only for sections whose status is 2 or
     * 6 and leaves all others untouched. It ends with MSG_START_ALL, which re-enables the button.
     */
    private void pauseAllDownloads(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                CourseDownloadInfo downloadInfo = ResourceDao.queryCourse(courseModel.courseId,Long.valueOf(CmakeGlobalData.getUserId()));
                Map<Long,SectionDownloadInfo> entryMap = new HashMap();
                if(downloadInfo != null){
                    for (SectionDownloadInfo entry : downloadInfo.sectionEntryList){
                        entryMap.put(entry.sectionModel.cwId,entry);
                    }
                }

                if(chapterList != null && chapterList.size() > 0){
                    for(int i=0;i<chapterList.size();i++){
                        ArrayList<CourseWare> sectionModels = chapterList.get(i).cwList;
                        if(sectionModels!=null && sectionModels.size() > 0){
                            for(int j=0;j<sectionModels.size();j++){
                                CourseWare sectionWareModel = sectionModels.get(j);
                                if(sectionWareModel != null){
                                    if(sectionWareModel.preparation == 1){
                                        break;
                                    }
                                    int state = 0;
                                    if(entryMap.containsKey(sectionWareModel.cwId)){
                                        state = entryMap.get(sectionWareModel.cwId).status;
                                    }
                                    //正在下载则停止下载
                                    if(state == 2
                                            || state == 6){
                                        DownloadManager.getInstance().removeTask(sectionWareModel.cwId);
                                    }
                                }
                            }
                        }
                    }

                    Message msg = new Message();
                    msg.what = MSG_START_ALL;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * On a worker thread, builds the adapter's data: one CourseGroupBrief per chapter in
     * groupList, and one list of DownloadItems per chapter in childList, each item wrapping a
     * SectionDownloadInfo. A section with a saved record copies its status, file name, path and
     * completed size. A section without one gets status 0, the file name cwName.zip, a newly built
     * cache path and size 0. It also works out both flags and then sends MSG_UPDATE_LIST.
     */
    private void loadChapterData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                CourseDownloadInfo downloadInfo = ResourceDao.queryCourse(courseModel.courseId,Long.valueOf(CmakeGlobalData.getUserId()));
                Map<Long,SectionDownloadInfo> entryMap = new HashMap();
                if(downloadInfo != null){
                    for (SectionDownloadInfo entry : downloadInfo.sectionEntryList){
                        entryMap.put(entry.sectionModel.cwId,entry);
                    }
                }

                if(chapterList != null && chapterList.size() > 0){
                    // Both flags start true and can only turn false in the loop. For example,
                    // sections with statuses 3 and 2 keep allDownloading true but set allCompleted
                    // false; one more section with no record sets both false.
                    allCompleted = true;
                    allDownloading = true;
                    for(CourseGroup chapterModel : chapterList){
                        CourseGroupBrief group = new CourseGroupBrief();
                        group.gcId = chapterModel.gcId;
                        group.gcName = chapterModel.gcName;
                        groupList.add(group);
                        ArrayList<CourseWare> sectionmodels = chapterModel.cwList;
                        List<DownloadItem> items = new ArrayList<>();
                        if(sectionmodels != null && sectionmodels.size() > 0){
                            for(CourseWare sectionWareModel : sectionmodels){
                                if(sectionWareModel != null){
                                    DownloadItem item = new DownloadItem();
                                    SectionDownloadInfo entry = new SectionDownloadInfo();
                                    entry.sectionModel = sectionWareModel;
                                    // A section with preparation 1 still gets an item, but its
                                    // entry holds only the model and its other fields keep their
                                    // new-object values; it affects neither flag.
                                    if(sectionWareModel.preparation!=1){
                                        if(!entryMap.containsKey(sectionWareModel.cwId)){
                                            allDownloading = false;
                                            allCompleted = false;
                                            entry.status = 0;
                                            entry.fileName = sectionWareModel.cwName + ".zip";
                                            entry.savePath = FileUtils2.buildCachePath(courseModel.courseId,chapterModel.gcId,sectionWareModel.cwId);
                                            entry.completeSize = 0L;
                                        } else{
                                            int state = entryMap.get(sectionWareModel.cwId).status;
                                            // 任一视频为以下状态可设为未全部缓存
                                            if(state == 0 || state == 5
                                                    || state == 4
                                                    || state == 7){
                                                allDownloading = false;
                                            }
                                            //任一视频未完成则设为false
                                            if(state != 3){
                                                allCompleted = false;
                                            }
                                            entry.status = state;
                                            entry.fileName = entryMap.get(sectionWareModel.cwId).fileName;
                                            entry.savePath = entryMap.get(sectionWareModel.cwId).savePath;
                                            entry.completeSize = entryMap.get(sectionWareModel.cwId).completeSize;
                                        }
                                    }
                                    item.mData = entry;
                                    items.add(item);
                                }
                            }
                        }
                        // Added even when empty, so childList stays index-aligned with groupList.
                        childList.add(items);
                    }

                    // Sent only when at least one chapter exists; with no chapters the handler
                    // never fills the list.
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_LIST;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /*****************************************************************************************************/

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive once the activity is finishing are dropped, so a worker that
            // outlives the page does not touch its views.
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_NO_NET:
                        ToastUtils.showToastRes(ChapterSectionCachePageActivity.this, R.string.detail_section_item_view_check_net);
                        break;
                    case MSG_UPDATE_LIST:
                        if(chapterList!=null && chapterList.size() > 0){
                            startAllLayout.setVisibility(View.VISIBLE);
                        }
                        // When every cacheable section is complete the button is hidden. Otherwise
                        // it offers pause-all if allDownloading is still true, and start-all if
                        // any section is idle.
                        if (allCompleted){
                            startAllLayout.setVisibility(View.GONE);
                        } else {
                            startAllLayout.setVisibility(View.VISIBLE);
                            if(allDownloading){
                                startAllText.setText("全部暂停");
                                startAllIcon.setImageResource(R.drawable.icon_pause_leke_cache_page);
                            } else{
                                startAllText.setText("全部开始");
                                startAllIcon.setImageResource(R.drawable.icon_start_leke_cache_page);
                            }
                        }

                        // The adapter is bound only when there is data, and the first chapter
                        // opens expanded.
                        if(groupList != null && groupList.size() > 0
                                && childList != null && childList.size() > 0){
                            chapterAdapter.setData(groupList,childList);
                            chapterListView.setVisibility(View.VISIBLE);
                            chapterListView.setAdapter(chapterAdapter);
                            chapterListView.expandGroup(0);
                        }
                        break;
                    // A start-all or pause-all pass has finished, so the button becomes clickable
                    // again, with colored icon and text that match allDownloading.
                    case MSG_START_ALL:
                        setStartAllState(true);
                        break;
                }
            }
        }
    };

    /**
     * The back area finishes the page. The start-all area toggles: it flips allDownloading first,
     * so the gray icon that setStartAllState(false) shows already reflects the new state, and then
     * it runs the matching pass. The button stays disabled until that pass sends MSG_START_ALL.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pad_btn_leke_cache_page_excting) {
            finish();
        } else if(id == R.id.ll_start_download_all) {
            if (allDownloading) {
                if (courseModel != null) {
                    allDownloading = false;
                    startAllText.setText("全部开始");
                    setStartAllState(false);
                    pauseAllDownloads();
                }
            } else {
                if(courseModel != null){
                    EventTracker.getInstance().trackEvent("cmake_lable", "camke_cache_all");
                    Log.e("test","==================EVENT_CAMKE_CACHE_ALL");
                    allDownloading = true;
                    startAllText.setText("全部暂停");
                    setStartAllState(false);
                    startAllDownloads();
                }
            }
        }
    }

    /**
     * With res true, the button is clickable and shown in color; with false, it is grayed out and
     * ignores clicks while a pass runs. In both cases the icon is pause when allDownloading is
     * true and start otherwise.
     */
    private void setStartAllState(boolean res){
        if(res){
            if(allDownloading){
                startAllIcon.setImageResource(R.drawable.icon_pause_leke_cache_page);
            } else{
                startAllIcon.setImageResource(R.drawable.icon_start_leke_cache_page);
            }
            startAllText.setTextColor(getResources().getColor(R.color.color_00ba9a));
        }else{
            if(allDownloading){
                startAllIcon.setImageResource(R.drawable.icon_pause_leke_cache_page_gray);
            } else{
                startAllIcon.setImageResource(R.drawable.icon_start_leke_cache_page_gray);
            }
            startAllText.setTextColor(getResources().getColor(R.color.color_cccccc));
        }
        startAllLayout.setClickable(res);
    }

    /**
     * The adapter exists only when initData found a course model, hence the null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chapterAdapter != null) {
            chapterAdapter.release();
        }
    }
}
