/*
 * Shows one chapter as a foldable block: a header with name, number and fold button, and a
 * container of ChapterListItemView rows built from the chapter's courseware list. setData releases
 * and rebuilds the rows, seeds each with download state from a map keyed by cwId, and then decides
 * whether to start unfolded. It unfolds when the courseware last opened for this user and course
 * (read from CmakeCache) is one of its rows. The unfolded flag drives both the container's
 * visibility and the fold icon.
 */
package com.fenvilin.player.strongclasslib.custom.chaptersectionlist;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.common.CmakeGlobalData;
import com.fenvilin.player.strongclasslib.course.CourseNavigator;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.utils.CmakeCache;

import java.util.ArrayList;
import java.util.Map;

/**
 * 每个章节
 */
public class ChapterListView extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView noView;
    private ImageView foldIcon;
    private LinearLayout itemContainer;

    /**
     * The rows currently shown, without spacers; the same list is returned by getItemList.
     */
    private ArrayList<ChapterListItemView> itemViews = new ArrayList<ChapterListItemView>();

    /**
     * Set true only by expandForOpened and flipped by the fold button. setData never resets it, so
     * a chapter rebuilt while unfolded stays unfolded.
     */
    private boolean unfolded = false;

    public ChapterListView(Context context) {
        this(context,null);
    }

    public ChapterListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chapter_list_view, null);
        // Inflated with no parent, so the XML root's params are replaced with full width and wrap
        // height.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemContainer = (LinearLayout) findViewById(R.id.list_detail_section_item_list_section);

        titleView = (TextView) findViewById(R.id.txt_detail_section_item_list_chapter_name);
        noView = (TextView) findViewById(R.id.txt_detail_section_item_list_chapter_no);
        foldIcon = (ImageView) findViewById(R.id.btn_folding_sections);
        foldIcon.setOnClickListener(this);
    }

    /**
     *
     * @param no
     * @param data
     * @param courseId
     * @param stuCid
     * @param cwId 第一个课节，展开使用
     * @param sectionInfoMap
     * @param listener
     */
    public void setData(int no,CourseGroup data, Long courseId, Long stuCid, Long cwId, Map<Long, SectionDownloadInfo> sectionInfoMap, CourseNavigator listener) {
        if(data.gcName!=null) {
            titleView.setText(data.gcName);
        }else {
            titleView.setText("");
        }

        // Old rows are released first so their EventBus subscriptions end before new rows are
        // made.
        for (ChapterListItemView itemView : itemViews) {
            itemView.release();
        }
        itemViews.clear();
        itemContainer.removeAllViews();
        // Null entries are skipped, but a spacer goes before each non-null entry except index 0.
        // So [null, A] shows a spacer above A.
        for (int i = 0; i < data.cwList.size(); i++) {
            CourseWare cw = data.cwList.get(i);
            if (cw != null) {
                if(i > 0) {
                    View v = new View(getContext());
                    v.setBackgroundColor(Color.TRANSPARENT);
                    int pxDp12 = (int)getContext().getResources().getDimension(R.dimen.dp12);
                    itemContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, pxDp12);
                }
                ChapterListItemView itemView = new ChapterListItemView(getContext());
                // The chapter number is passed as the row's position, so openPlayer receives the
                // chapter number. Row numbers use the list index, so in [A, null, B], B is
                // numbered 3.
                itemView.setData(no,cw);
                itemView.setNo(i + 1);
                itemView.setListener(listener);
                itemView.setStuCid(stuCid);
                itemView.setCourseId(courseId);
                itemView.setGcId(data.gcId);
                if(sectionInfoMap.containsKey(cw.cwId)) {
                    // Courseware with no entry in the map starts at status 0 and size 0; speed is
                    // always 0 here.
                    itemView.setStatus(sectionInfoMap.get(cw.cwId).status,sectionInfoMap.get(cw.cwId).completeSize,0.0f);
                }else {
                    itemView.setStatus(0,0,0.0f);
                }
                itemViews.add(itemView);
                itemContainer.addView(itemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // Must run after the rows exist, because it searches itemViews.
        expandForOpened(courseId,cwId);

        setItemVisibility();
        setFoldingSectionsIcon();

        noView.setText(getResources().getString(R.string.detail_section_item_list_view_no)+no+getResources().getString(R.string.detail_section_item_list_view_chapter));
    }

    public void setItemVisibility() {
        itemContainer.setVisibility(unfolded ? VISIBLE : GONE);
    }

    public void setFoldingSectionsIcon() {
        foldIcon.setImageDrawable(unfolded ? getResources().getDrawable(R.drawable.icon_close_chapter_section)
                : getResources().getDrawable(R.drawable.icon_open_chapter_section));
    }

    public void clearItems() {
        for (ChapterListItemView itemView : itemViews) {
            itemView.release();
        }
        itemViews.clear();
        itemContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_folding_sections) {
            // Each tap flips the fold state and redraws both the container and the icon.
            unfolded = !unfolded;
            setItemVisibility();
            setFoldingSectionsIcon();
        }
    }

    /**
     * Returns the live list, which ChapterSectionListScrollView walks to highlight rows.
     */
    public ArrayList<ChapterListItemView> getItemList(){
        return itemViews;
    }

    public void expandForOpened(Long courseId,Long cwId){
        // The key joins the user id and course id, the same key used to highlight the last opened
        // row; -1 means nothing is stored.
        long oldCwId = CmakeCache.getLong(CmakeCache.joinKeys(new String[]{CmakeGlobalData.getUserId()+"",courseId+""}),-1L);
        // falls back to the given courseware when none was opened before
        long targetCwId = oldCwId == -1L ? cwId : oldCwId;
        // Unfolds on a match and stops there; no match leaves the fold state unchanged.
        if(itemViews!=null && itemViews.size()>0){
            for(ChapterListItemView item:itemViews){
                if(item.getData()!=null && item.getData().cwId.equals(targetCwId)){
                    unfolded=true;
                    return;
                }
            }
        }
    }
}
