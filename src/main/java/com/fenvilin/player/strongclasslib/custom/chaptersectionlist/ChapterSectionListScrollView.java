/*
 * Builds the full chapter list for one course. setChapterData saves the chapters, reads the
 * course's download records, adds one ChapterListView per chapter, reports the last unlocked
 * courseware to the outside listener, and highlights the row opened last. It also serves as the
 * CourseNavigator for every row, passing openPlayer and lastOpenedClass on to the listener set
 * from outside. setCourseId and setListener should come before setChapterData, because the course
 * id keys every DAO and cache lookup there.
 */
package com.fenvilin.player.strongclasslib.custom.chaptersectionlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvilin.player.strongclasslib.R;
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
import com.fenvilin.player.strongclasslib.utils.CmakeCache;
import com.fenvilin.player.strongclasslib.utils.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 章节列表
 */
public class ChapterSectionListScrollView extends LinearLayout implements CourseNavigator{

    private LinearLayout container;

    private CourseNavigator listener;

    /**
     * Stays 0 unless setCourseId is called; every lookup then uses course 0.
     */
    private long courseId=0L;
    private long stuCid=0L;
    /**
     * One entry per chapter actually shown; spacers are not tracked.
     */
    private ArrayList<ChapterListView> chapterViews = new ArrayList<ChapterListView>();

    public ChapterSectionListScrollView(Context context) {
        this(context,null);
    }

    public ChapterSectionListScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterSectionListScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attached straight to this view, so the inflated root is added as a child here.
        View layout = inflater.inflate(R.layout.chapter_section_list_scrollview, this, true);
        container = (LinearLayout) layout.findViewById(R.id.ll_chapter_section_content);
    }

    public void setChapterData(ArrayList<CourseGroup> data) {
        // Old rows are released before new ones are built, so stale rows stop getting download
        // events.
        clearChapters();
        // The chapters are saved before the course is loaded at the end of this method.
        ChapterDao.saveChapters(data,courseId, CmakeGlobalData.getUserId());
        CourseDownloadInfo cache= ResourceDao.queryCourse(courseId, CmakeGlobalData.getUserId());
        // With no download record, the map stays empty, and every row starts at status 0 with no
        // lastOpenedClass data.
        Map<Long,SectionDownloadInfo> sectionMap=new HashMap<>();
        if(cache!=null){
            for(SectionDownloadInfo info:cache.sectionEntryList){
                sectionMap.put(info.sectionModel.cwId,info);
            }
        }
        long gcId=0L;
        CourseWare lastUnlockedCw=null;
        Long firstCwId=-1L;
        for (CourseGroup g : data) {
            if (g!=null&&g.cwList!=null&&!g.cwList.isEmpty()) {
                firstCwId=g.cwList.get(0).cwId;
                break;
            }
        }
        // Chapters that are null or have a null list are skipped, but numbering still uses i+1, so
        // skipped chapters leave gaps in the numbers.
        for (int i = 0; i < data.size(); i++) {
            CourseGroup cg = data.get(i);
            if (cg!=null&&cg.cwList != null) {
                if(i > 0) {
                    View v = new View(getContext());
                    v.setBackgroundColor(Color.TRANSPARENT);
                    int pxDp12 = (int)getContext().getResources().getDimension(R.dimen.dp12);
                    container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, pxDp12);
                }

                // remembers the last unlocked courseware and its chapter
                for(CourseWare cw:cg.cwList){
                    // The last match wins. With chapter 1 = [A(3), B(1)] and chapter 2 = [C(0)],
                    // the result is B with chapter 1's gcId.
                    if(cw.studyStatus!=0){
                        gcId=cg.gcId;
                        lastUnlockedCw=cw;
                    }
                }
                ChapterListView chapterListView = new ChapterListView(getContext());
                // Every chapter gets the first courseware of the first chapter that has items as
                // the expand fallback, or -1 when no chapter has any.
                chapterListView.setData(i+1,cg, courseId, stuCid, firstCwId,sectionMap,this);
                chapterViews.add(chapterListView);
                container.addView(chapterListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        CourseInfo fakeCourse= CourseDao.loadCourse(courseId,CmakeGlobalData.getUserId());
        // Nothing is reported when there is no listener or the course can't be loaded.
        if(listener!=null&&fakeCourse!=null) {
            // A courseware is reported only when a download record exists too; otherwise the
            // listener gets nulls and empty values.
            if(lastUnlockedCw!=null&&cache!=null) {
                int status=0;
                if(sectionMap.containsKey(lastUnlockedCw.cwId)){
                    // A courseware with no download entry counts as status 0, so isLocal is false.
                    status=sectionMap.get(lastUnlockedCw.cwId).status;
                }
                // Download status 3 is passed as isLocal, and study status 3 as studyFinished.
                listener.lastOpenedClass(lastUnlockedCw, fakeCourse, gcId, status == 3,
                        FileUtils2.buildCachePath(courseId, gcId, lastUnlockedCw.cwId), lastUnlockedCw.studyStatus==3);
            }else {
                listener.lastOpenedClass(null,null,0L,false,"",false);
            }
        }

        // Runs after all rows exist, since it searches them.
        highlightLastOpened();
    }

    public void setCourseId(long courseId){
        this.courseId=courseId;
    }
    public void setStuCid(long stuCid){
        this.stuCid=stuCid;
    }

    public ArrayList<ChapterListView> getViewList(){
        return chapterViews;
    }

    private void clearChapters() {
        // Removes the spacers too, not only the chapter views.
        container.removeAllViews();
        for (ChapterListView view : chapterViews) {
            view.clearItems();
        }
        chapterViews.clear();
    }

    /**
     * Selects each row whose cwId matches and deselects every other; -1 or an unknown id deselects
     * them all.
     */
    public void highlightItem(long cwId) {
        for (ChapterListView chapterListView : chapterViews) {
            if(chapterListView.getItemList()!=null && chapterListView.getItemList().size()>0) {
                for (ChapterListItemView item : chapterListView.getItemList()) {
                    if(item.getData() != null && item.getData().cwId.equals(cwId)) {
                        item.setSelected(true);
                    }else {
                        item.setSelected(false);
                    }
                }
            }
        }
    }

    public void highlightLastOpened(){
        // Same key as ChapterListView.expandForOpened, but with no fallback to the first
        // courseware, so nothing is highlighted until a courseware has been stored.
        long oldCwId = CmakeCache.getLong(CmakeCache.joinKeys(new String[]{CmakeGlobalData.getUserId()+"",courseId+""}),-1L);
        highlightItem(oldCwId);
    }

    public void setListener(CourseNavigator listener) {
        this.listener = listener;
    }



    @Override
    public void openPlayer(int chapterNo,CourseWare cw, CourseInfo fakeCourse, Long gcId, Boolean isLocal, String cachePath, boolean studyFinished) {
        // Clicks from rows pass straight through, so this view adds nothing to the open request.
        if(listener!=null) {
            listener.openPlayer(chapterNo,cw,fakeCourse,gcId,isLocal,cachePath,studyFinished);
        }
    }

    @Override
    public void onOpenCommentDialog() {

    }

    @Override
    public void lastOpenedClass(CourseWare cw, CourseInfo fakeCourse, Long gcId, Boolean isLocal, String cachePath, boolean studyFinished) {
        // Passed on as-is; setChapterData calls the outside listener directly rather than going
        // through here.
        if(listener!=null) {
            listener.lastOpenedClass(cw,fakeCourse,gcId,isLocal,cachePath,studyFinished);
        }
    }
}
