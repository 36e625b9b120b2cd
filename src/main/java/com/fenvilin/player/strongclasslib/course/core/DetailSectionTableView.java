/*
 * Hosts three panes of a course detail screen: an introduction WebView, an evaluation WebView and
 * a scrolling chapter directory. A RadioGroup picks the visible pane, and each web pane loads its
 * course URL only while the network is available. setCourseId supplies the id that every page URL
 * and database lookup uses, so it should run before setChapterData and before a tab reload.
 * setChapterData saves the chapter list, rebuilds one DetailSectionItemListView per group, reports
 * the last studied courseware to the parent and restores the highlighted row from the cache.
 * Navigation from the rows and comment requests from the evaluation page's JavaScript arrive here
 * and are forwarded to the listener given in setListener, and are dropped while none is set.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.AppConfig;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.CourseNavigator;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.database.ChapterDao;
import com.fenvilin.player.strongclasslib.database.CourseDao;
import com.fenvilin.player.strongclasslib.database.ResourceDao;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.discussNote.CommentInterface;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;
import com.fenvilin.player.strongclasslib.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 课程详情的目录.介绍.评论等页面
 */
public class DetailSectionTableView extends LinearLayout implements CourseNavigator, CommentInterface.CommentListener {

    private RadioGroup mTabGroup;
    /**
     * The tab ids are the RadioButton view ids, so the checkedId passed to the change listener can
     * be compared with them directly in showTab.
     */
    private final int TYPE_INTRODUCE = R.id.course_detail_radio_1;
    private final int TYPE_DIRECTORY = R.id.course_detail_radio_2;
    private final int TYPE_EVALUATE = R.id.course_detail_radio_3;

    /**
     * Used in every page URL and in the database and cache lookups; it is 0 until setCourseId runs
     * and again after destroy.
     */
    private long mCourseId = 0;
    /**
     * Passed to each chapter list in setChapterData, so it must be set before that call to reach
     * the rows.
     */
    private long mStuCid = 0;
    /**
     * Selects the evaluation URL variant; only the two-argument setCourseId changes it.
     */
    private boolean isPad;
    private LinearLayout mList;
    private WebView mViewEvaluate;
    private WebView mViewIntroduce;

    /**
     * Holds one entry per non-null chapter group built by setChapterData, in display order;
     * changeStudyStatus and refreshSelectItem walk it to reach the individual item views.
     */
    private ArrayList<DetailSectionItemListView> mListViewArr = new ArrayList<>();
    private ScrollView mViewDirectory;

    private CourseNavigator mParentListener; // 点击课程的某一节后 ,通知这个父类列表


    public DetailSectionTableView(Context context) {
        this(context, null);
    }

    public DetailSectionTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 通知父类点击了课程的某一节
    public void setListener(CourseNavigator mParentListener) {
        this.mParentListener = mParentListener;
    }

    public DetailSectionTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout under this LinearLayout, so the
        // findViewById lookups below search this view's own tree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.detail_section_table_view, this, true);
        mList = (LinearLayout) view.findViewById(R.id.detail_section_item_list_view);
        mTabGroup = (RadioGroup) view.findViewById(R.id.course_detail_radio_group);
        mViewIntroduce = (WebView) view.findViewById(R.id.view_course_detail_introduce);
        mViewEvaluate = (WebView) view.findViewById(R.id.view_course_detail_evaluate);

        // 调试模式下开启WebView远程调试
        if(AppConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mViewDirectory = (ScrollView) view.findViewById(R.id.view_course_detail_directory);
        mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });

        // The initial state is applied by hand because setting the listener does not fire it. This
        // runs before the introduction WebView's settings and clients below are applied, and while
        // mCourseId is still 0; setCourseId later loads the page for the real course.
        showTab(TYPE_INTRODUCE);

        // 课程介绍
        mViewIntroduce.getSettings().setJavaScriptEnabled(true);
        mViewIntroduce.getSettings().setAllowFileAccess(true);
        mViewIntroduce.getSettings().setUseWideViewPort(true);
        mViewIntroduce.getSettings().setLoadWithOverviewMode(true);
        // The chrome client turns page alert() calls into native dialogs, and the view client
        // keeps link navigation inside this WebView.
        mViewIntroduce.setWebChromeClient(new DetailWebChromeClient());
        mViewIntroduce.setWebViewClient(new DetailWebViewClient());



        // 课程评论道理同webView
        mViewEvaluate.getSettings().setJavaScriptEnabled(true);
        CommentInterface commentInterface = new CommentInterface();
        commentInterface.setListener(this);
        // Exposes the CommentInterface object to the evaluation page's JavaScript under
        // CommentInterface.typeName. It reports back through the CommentListener set just above,
        // which is this view, and onComment forwards that to the parent.
        mViewEvaluate.addJavascriptInterface(commentInterface, CommentInterface.typeName);
        mViewEvaluate.getSettings().setAllowFileAccess(true);
        mViewEvaluate.getSettings().setUseWideViewPort(true);
        mViewEvaluate.getSettings().setLoadWithOverviewMode(true);
        mViewEvaluate.setWebChromeClient(new DetailWebChromeClient());
        mViewEvaluate.setWebViewClient(new DetailWebViewClient());
    }

    @Override
    public void openPlayer(int bookViewIndex, CourseWare courseWare, CourseInfo courseInfo, Long gcId, Boolean isLocal, String cachePath, boolean studyFinished) {
        if(null != mParentListener){
            mParentListener.openPlayer(bookViewIndex, courseWare, courseInfo, gcId, isLocal, cachePath, studyFinished);
        }
    }

    @Override
    public void lastOpenedClass(CourseWare cw, CourseInfo course, Long gcId, Boolean isLocal, String cachePath, boolean studyFinished) {
        if(null != mParentListener){
            mParentListener.lastOpenedClass(cw, course, gcId, isLocal, cachePath, studyFinished);
        }
    }

    /**
     * 评论课程(网页上某个需要使用Javascript的交互)
     * 添加一个课程评论接口
     */
    @Override
    public void onOpenCommentDialog() {
        if(null != mParentListener){
            mParentListener.onOpenCommentDialog();
        }
    }


    @Override
    public void onComment() {
        // The JavaScript comment callback reuses the forwarding path of onOpenCommentDialog.
        onOpenCommentDialog();
    }


    /**
     * Shows a page's JavaScript alert as a native dialog. Returning true tells the WebView the
     * alert is handled, and the page's script stays blocked until result.confirm() runs in the OK
     * handler.
     */
    public class DetailWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.course_detail_activity_alter_title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // Back key and outside touches are both disabled, so OK is the only way to close the
            // dialog and result.confirm() always runs.
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
    }

    public class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested URL loads in this same WebView, and returning true keeps the system
            // from handing the link elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Reloads only the WebView whose tab is visible, and only when online. While the directory tab
     * is showing, neither WebView is visible and the call does nothing.
     */
    public void refreshWebView() {
        if (mViewEvaluate.getVisibility() == VISIBLE && NetworkUtils.isNetworkAvailable(getContext())) {
            mViewEvaluate.loadUrl(CmakeGlobalData.buildEvaluateUrl(mCourseId, isPad));
        }
        if (mViewIntroduce.getVisibility() == VISIBLE && NetworkUtils.isNetworkAvailable(getContext())) {
            mViewIntroduce.loadUrl(CmakeGlobalData.buildContentUrl(mCourseId));
        }
    }


    /**
     * 首先加载一遍网页
     * @param courseId 课程Id
     */
    public void setCourseId(long courseId) {
        // isPad defaults to false here.
        setCourseId(courseId, false);
    }

    public void setCourseId(long courseId, boolean isPad) {
        mCourseId = courseId;
        this.isPad = isPad;

        // Only the introduction page is preloaded, whatever tab is showing; the evaluation page
        // loads when its tab is chosen or through refreshWebView.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            mViewIntroduce.loadUrl(CmakeGlobalData.buildContentUrl(mCourseId));
        }
    }

    public void setStuCid(long stuCid) {
        mStuCid = stuCid;
    }



    public void destroy() {
        if (mViewEvaluate != null) {
            mViewEvaluate.destroy();
        }
        if(mViewIntroduce != null) {
            mViewIntroduce.destroy();
        }

        // The directory rows are cleared after the WebViews, and the ids are reset last.
        clearItems();

        mCourseId = 0;
        mStuCid = 0;
    }

    private void clearItems() {
        // The rows are detached from the layout, and each chapter list also clears its own items
        // before the tracking list is emptied. No stale row then stays reachable from
        // changeStudyStatus or refreshSelectItem.
        mList.removeAllViews();
        // 清除每个课程下的数据
        for (DetailSectionItemListView item : mListViewArr) {
            item.clearItems();
        }
        mListViewArr.clear();
    }

    /**
     * 设置课程目录数据并绑定到课程目录的UI布局中
     * @param listData 课程目录的数据 , 即所有课程目录名称等
     */
    public void setChapterData(ArrayList<CourseGroup> listData) {
        // The directory is rebuilt from scratch, so repeating the call with the same data does not
        // duplicate chapters.
        clearItems();

        // 将数据库数据保存起来
        ChapterDao.saveChapters(listData, mCourseId, CmakeGlobalData.getUserId());

        // These are the local download records for this course and user. sectionMap below indexes
        // them by courseware id so each row can show its download state, and it stays empty when
        // the course has no records.
        final CourseDownloadInfo entry = ResourceDao.queryCourse(mCourseId, CmakeGlobalData.getUserId());

        // 声明Map集合<K,V> K:课件ID ; V:课件的下载信息
        Map<Long, SectionDownloadInfo> sectionMap = new HashMap<>();
        if (entry != null) {
            for (SectionDownloadInfo info : entry.sectionEntryList) {
                // If two records share a cwId, the later one wins, because HashMap.put replaces
                // the earlier value.
                sectionMap.put(info.sectionModel.cwId, info);
            }
        }

        // Later groups and items overwrite these values, so the result is the last courseware with
        // a non-zero studyStatus in list order. For example, if item 3 of the first group and item
        // 1 of the second are both studied, item 1 of the second group is reported.
        CourseWare lastCourseWare = null;
        long lastGcId = 0;
        // 遍历课程信息CourseGroup和每个信息下的具体的课程目录CourseWare
        for (int i = 0; i < listData.size(); i++) {
            CourseGroup group = listData.get(i);

            // Null groups and groups without a courseware list are skipped, but i still advances.
            // The number shown by setNo therefore keeps the group's position in listData.
            if (group == null || group.cwList == null) {
                continue;
            }

            // 有多个章节
            if (i > 0) {
                // A transparent spacer as tall as detail_section_table_gap is added before every
                // group after index 0.
                View line = new View(getContext());
                line.setBackgroundColor(Color.TRANSPARENT);
                mList.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, (int) getContext().getResources().getDimension(R.dimen.detail_section_table_gap));
            }

            // 记录最后一个已学习的课件及其章节
            for(CourseWare item : group.cwList) {
                if (item.studyStatus != 0) {
                    lastCourseWare = item;
                    lastGcId = group.gcId;
                }
            }

            // 绑定目录数据,同时显示到UI目录
            DetailSectionItemListView view = new DetailSectionItemListView(getContext());
            view.setData(group, mCourseId, mStuCid, sectionMap, this);
            // Numbers are 1-based, so listData index 0 shows as 1.
            view.setNo(i + 1);

            mListViewArr.add(view);
            // 显示课程目录(每个View中显示着一组目录)
            mList.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 课程信息
        CourseInfo mCourseInfo = CourseDao.loadCourse(mCourseId, CmakeGlobalData.getUserId());

        // Nothing is reported when either the listener or the stored course record is missing.
        if(null != mParentListener && null != mCourseInfo) {
            // 存在已学习的课件时,通知最近学习的课件
            if (lastCourseWare != null) {
                // This is the download status of the chosen courseware, or 0 when it has no local
                // record. A status of 3 is passed as isLocal true along with its cache path, and a
                // studyStatus of 3 is passed as studyFinished.
                int localState = sectionMap.containsKey(lastCourseWare.cwId) ? sectionMap.get(lastCourseWare.cwId).status : 0;
                mParentListener.lastOpenedClass(lastCourseWare, mCourseInfo, lastGcId, localState == 3,
                        FileUtils2.buildCachePath(mCourseId, lastGcId, lastCourseWare.cwId), lastCourseWare.studyStatus == 3);
            }else{
                // With nothing studied, the parent still gets a call carrying null courseware,
                // gcId 0 and an empty path, so it hears from this method in both cases.
                mParentListener.lastOpenedClass(null,null,0L,false,"",false);
            }
        }
        // The cached highlight is reapplied only after the rows exist; any earlier, the row list
        // would be empty.
        refreshSelectItem();
    }

    /**
     * 以"cwId"为条件,在课程目录中标记学生的学习状态
     * @param cwId  课程目录Id
     * @param studentStatus 学生的学习状态-(未学习,学习中,结束学习)
     */
    public void  changeStudyStatus(long cwId , int studentStatus){
        // Scans every row of every chapter. Each row with a matching cwId is updated, and an
        // unknown cwId changes nothing.
        for (DetailSectionItemListView detailSectionItemListView:mListViewArr){
            if (null!=detailSectionItemListView.getItemList()&&detailSectionItemListView.getItemList().size()>0){
                for (DetailSectionItemView detailSectionItemView:detailSectionItemListView.getItemList()){
                    if (null!=detailSectionItemView.getData()&&detailSectionItemView.getData().cwId.equals(cwId)){
                        detailSectionItemView.setStudyStatus(studentStatus);
                    }
                }
            }
        }
    }


    /**
     * 刷新课程目录中选中的课件
     */
    public void refreshSelectItem(long cwId) {
        // Selects the rows whose cwId matches and clears the selection on every other row. An id
        // that no row carries, such as the -1 default below, therefore leaves nothing selected.
        for (DetailSectionItemListView detailSectionItemListView:mListViewArr){
            if (null!=detailSectionItemListView.getItemList()&&detailSectionItemListView.getItemList().size()>0){
                for (DetailSectionItemView detailSectionItemView:detailSectionItemListView.getItemList()){
                    if (null!=detailSectionItemView.getData()&&detailSectionItemView.getData().cwId.equals(cwId)){
                        detailSectionItemView.setSelected(true);
                    }else{
                        detailSectionItemView.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * 刷新课程目录选择
     */
    public void refreshSelectItem() {
        // The selected cwId is stored under a key joined from the user id and the course id; when
        // nothing is stored, -1 is used.
        refreshSelectItem(CmakeCache.getLong(CmakeCache.joinKeys(new String[]{"" + CmakeGlobalData.getUserId(), "" + mCourseId}), -1L));
    }

    public ArrayList<DetailSectionItemListView> getViewList(){
        // Returns the live list rather than a copy, so changes made by the caller also affect
        // changeStudyStatus and refreshSelectItem.
        return mListViewArr;
    }


    /**
     * A known id leaves exactly one of the three panes visible, and any other id changes nothing.
     * Choosing the evaluation or introduction tab reloads its page on each selection while online,
     * so switching back and forth fetches it again.
     */
    private void showTab(int id) {
        if (id == TYPE_DIRECTORY) {
            mViewEvaluate.setVisibility(GONE);
            mViewIntroduce.setVisibility(GONE);
            mViewDirectory.setVisibility(VISIBLE);
        } else if (id == TYPE_EVALUATE) {
            mViewEvaluate.setVisibility(VISIBLE);
            mViewIntroduce.setVisibility(GONE);
            mViewDirectory.setVisibility(GONE);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                mViewEvaluate.loadUrl(CmakeGlobalData.buildEvaluateUrl(mCourseId, isPad));
            }
        } else if (id == TYPE_INTRODUCE) {
            mViewEvaluate.setVisibility(GONE);
            mViewIntroduce.setVisibility(VISIBLE);
            mViewDirectory.setVisibility(GONE);
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                mViewIntroduce.loadUrl(CmakeGlobalData.buildContentUrl(mCourseId));
            }
        }
    }

}
