/*
 * Shows one chapter of a course as a header with a fold button and a container of per-section
 * rows. setData rebuilds the rows from a CourseGroup. It gives each row its listener and ids and
 * seeds its download display from a map of saved download states keyed by courseware id. Old rows
 * are released before being dropped, so their event subscriptions end with them. Clicking the fold
 * button flips the expanded flag, then updates the container visibility and the arrow icon
 * together.
 */
package com.fenvilin.player.strongclasslib.course.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.course.CourseNavigator;
import com.fenvilin.player.strongclasslib.course.model.CourseGroup;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;
import com.fenvilin.player.strongclasslib.download.SectionDownloadInfo;

import java.util.ArrayList;
import java.util.Map;

public class DetailSectionItemListView extends LinearLayout implements View.OnClickListener {
    private LinearLayout itemContainer;
    private TextView titleText;
    private TextView chapterNoText;
    /**
     * Starts false; the container keeps whatever visibility the inflated layout gives it until the
     * fold button is clicked or setItemVisibility is called.
     */
    private boolean expanded;
    private ImageView foldButton;

    /**
     * Rows currently shown, in the same order as the container's children; kept so each one can be
     * released before it is replaced.
     */
    private ArrayList<DetailSectionItemView> items = new ArrayList<DetailSectionItemView>();

    /**
     * Returns the live list itself, so changes made through it are not reflected in the container.
     */
    public ArrayList<DetailSectionItemView> getItemList() {
        return items;
    }

    public DetailSectionItemListView(Context context) {
        this(context, null);
    }

    public DetailSectionItemListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailSectionItemListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * GONE rather than INVISIBLE, so a folded chapter takes no space in the layout.
     */
    public void setItemVisibility() {
        itemContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void setFoldingSectionsIcon() {
        foldButton.setImageDrawable(expanded ? getResources().getDrawable(android.R.drawable.arrow_up_float)
                : getResources().getDrawable(android.R.drawable.arrow_down_float));
    }

    /**
     * group.cwList and gcStateMap are dereferenced without checks, so neither may be null; a null
     * gcName shows an empty title.
     */
    public void setData(CourseGroup group, Long courseId, Long stuCid,
                        Map<Long, SectionDownloadInfo> gcStateMap, CourseNavigator listener) {
        if (group.gcName != null) {
            titleText.setText(group.gcName);
        } else {
            titleText.setText("");
        }
        // Old rows are released first so they unregister from the event bus and drop their data;
        // otherwise discarded rows would keep reacting to progress events.
        for (DetailSectionItemView item : items) {
            item.release();
        }
        items.clear();
        itemContainer.removeAllViews();
        for (int i = 0; i < group.cwList.size(); i++) {
            CourseWare cw = group.cwList.get(i);
            if (cw != null) {
                DetailSectionItemView itemView = new DetailSectionItemView(getContext());
                itemView.setData(cw);
                // Numbering uses the list index, so null entries still use up a number: for [a,
                // null, b] the rows read 1 and 3.
                itemView.setNo(i + 1);
                itemView.setListener(listener);
                itemView.setStuCid(stuCid);
                itemView.setCourseId(courseId);
                itemView.setGcId(group.gcId);
                // Courseware with no saved download state starts at status 0 with nothing
                // downloaded; speed is passed as 0 in both branches, so no rate shows until a
                // progress event arrives.
                if (gcStateMap.containsKey(cw.cwId)) {
                    SectionDownloadInfo state = gcStateMap.get(cw.cwId);
                    itemView.setStatus(state.status, state.completeSize, 0.0f);
                } else {
                    itemView.setStatus(0, 0, 0.0f);
                }
                items.add(itemView);
                itemContainer.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Same teardown as the start of setData, without building new rows.
     */
    public void clearItems() {
        for (DetailSectionItemView item : items) {
            item.release();
        }
        items.clear();
        itemContainer.removeAllViews();
    }

    /**
     * Builds the label by placing the number between two string resources.
     */
    public void setNo(int no) {
        chapterNoText.setText(getResources().getString(R.string.detail_section_item_list_view_no)
                + no + getResources().getString(R.string.detail_section_item_list_view_chapter));
    }

    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.detail_section_item_list_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        itemContainer = (LinearLayout) findViewById(R.id.list_detail_section_item_list_section);
        titleText = (TextView) findViewById(R.id.txt_detail_section_item_list_chapter_name);
        chapterNoText = (TextView) findViewById(R.id.txt_detail_section_item_list_chapter_no);
        foldButton = (ImageView) findViewById(R.id.btn_folding_sections);
        foldButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is toggled first so both refresh calls read the new value, keeping the icon and
        // the visibility in step.
        if (v.getId() == R.id.btn_folding_sections) {
            expanded = !expanded;
            setItemVisibility();
            setFoldingSectionsIcon();
        }
    }
}
