package com.fenvilin.player.strongclasslib.course.core.leke;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.course.RefreshListener;
import com.fenvilin.player.strongclasslib.download.CourseDownloadInfo;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;
import com.fenvilin.player.strongclasslib.utils.GlideUtils;

/**
 * A course card that lists one row per downloaded section and can fold that list to its first
 * three rows. Callers set the course, listener and edit flag through chained setters and then call
 * bindData, which rebuilds the rows. The setters alone do not redraw anything. The zoom button
 * flips the expanded flag and reapplies row visibility. A refresh from any row is passed on to the
 * caller's listener.
 */
public class LekeDownLoadCourseItemView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView sectionNumView;
    private ImageView coverView;
    private TextView zoomView;
    private LinearLayout contentLayout;

    private CourseDownloadInfo courseInfo;

    private boolean expanded = false;
    /**
     * Rows shown while collapsed. The zoom button appears only when there are more sections than
     * this: 4 sections show it, 3 hide it.
     */
    private int collapsedCount = 3;

    private boolean editable = false;

    private RefreshListener listener;

    public LekeDownLoadCourseItemView(Context context) {
        this(context, null);
    }

    public LekeDownLoadCourseItemView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public LekeDownLoadCourseItemView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.leke_download_course_item_view,this,true);
        nameView = (TextView)findViewById(R.id.txt_download_course_name);
        sectionNumView = (TextView)findViewById(R.id.txt_download_section_num);
        coverView = (ImageView)findViewById(R.id.img_download_course_pic);
        zoomView = (TextView)findViewById(R.id.btn_download_course_item_zoom);
        contentLayout = (LinearLayout)findViewById(R.id.con_download_item);
        zoomView.setOnClickListener(this);
    }

    public LekeDownLoadCourseItemView setCourse(CourseDownloadInfo courseInfo){
        this.courseInfo = courseInfo;
        return this;
    }

    public LekeDownLoadCourseItemView setListener(RefreshListener listener){
        this.listener = listener;
        return this;
    }

    public void bindData(){
        // If the course, its sections or its model are missing, nothing changes and the previous
        // rows stay on screen.
        if(courseInfo == null || courseInfo.sectionEntryList == null || courseInfo.courseModel == null)
            return;
        // Drops the old rows first, so calling bindData again does not duplicate them.
        contentLayout.removeAllViewsInLayout();
        nameView.setText(courseInfo.courseModel.courseName);
        // Built by joining two string resources around the section count, for example the
        // downloaded text, then 5, then the course-time text.
        sectionNumView.setText(getResources().getString(R.string.downloaded) + courseInfo.sectionEntryList.size() + getResources().getString(R.string.course_time));
        GlideUtils.loadImage(getContext(), courseInfo.courseModel.imageUrl, coverView);
        for (SectionDownloadInfo section:courseInfo.sectionEntryList) {
            LekeDownloadItemView itemView = new LekeDownloadItemView(getContext());
            contentLayout.addView(itemView);
            itemView.setData(section);
            itemView.setListener(refreshListener);
            // editable is read here, so setEditable only takes effect if it is called before
            // bindData.
            itemView.setDeleteVisible(editable);
        }
        zoomView.setVisibility(collapsedCount < courseInfo.sectionEntryList.size() ? VISIBLE : INVISIBLE );
        // expanded is not reset on rebind, so the new rows keep the fold state the user last
        // chose.
        updateExpandState();
    }

    public LekeDownLoadCourseItemView setEditable(boolean editable){
        this.editable = editable;
        return this;
    }

    private void updateExpandState(){
        if(expanded){
            zoomView.setBackgroundResource(R.drawable.download_course_item_expand);
        }else{
            zoomView.setBackgroundResource(R.drawable.download_course_item_no_expand);
        }

        // index counts only section rows, so any other child does not use up a collapsed slot.
        // Collapsed with 5 rows, indexes 0 to 2 stay visible and 3 and 4 are gone.
        int index = 0;
        for(int i = 0; i != contentLayout.getChildCount(); ++i){
            View view = contentLayout.getChildAt(i);
            if(view instanceof LekeDownloadItemView){
                if(expanded){
                    view.setVisibility(VISIBLE);
                }else{
                    if(index >= collapsedCount){
                        view.setVisibility(GONE);
                    }else{
                        view.setVisibility(VISIBLE);
                    }
                }
                ++index;
            }
        }
    }

    /**
     * Given to every row, so a refresh from any section reaches the caller's listener.
     */
    private RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void refesh() {
            onChildRefresh();
            if(listener != null){
                listener.refesh();
            }
        }
    };

    private void onChildRefresh(){

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_course_item_zoom) {
            expanded = !expanded;
            updateExpandState();
        }
    }
}
