/*
 * Shows a courseware's pages as a horizontal strip of thumbnails, each with a page label, with a
 * border on the current page, and reports taps on a thumbnail to a listener. setParam stores the
 * CoursewareData that the adapter reads for the page count, the current page and the image paths.
 * It then refreshes the adapter and scrolls so that the current page sits near the middle of the
 * screen. Thumbnails load asynchronously through Glide, and a tag on each image stops late results
 * from landing on a recycled row. The close control hides the whole view.
 */
package com.meltavel.courseware.coursewaretool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvilin.libs.util.ScreenUtils;
import com.meltavel.lekemobilecoursewaremodule.R;
import com.meltavel.mobilecommon.view.BorderImageView;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewareData;
import com.meltavel.mobilemiddle.socket.socketdata.courseware.bean.CoursewarePageData;

import java.util.List;

public class CoursewareListView extends RelativeLayout {

    private RecyclerView recyclerView;
    private Context context;
    private final int mode = 1;
    private PageAdapter adapter;
    /**
     * Receives the zero-based index of a tapped thumbnail; while it is null, taps on thumbnails do
     * nothing.
     */
    private OnCourseItemClickListener clickListener;

    public void setOnCourseListClickItemListener(OnCourseItemClickListener onCourseListClickItemListener) {
        this.clickListener = onCourseListClickItemListener;
    }

    public interface OnCourseItemClickListener {
        void onClick(int position);
    }

    /**
     * The value must be non-null because getCurPage is read right after. getItemCount and bindItem
     * read this field directly, so setParam should run before the list is first laid out.
     */
    public void setParam(CoursewareData data) {
        this.coursewareData = data;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        centerItem(coursewareData.getCurPage());
    }

    /**
     * Scrolls in two stages: a jump that brings the row into the laid-out children, then a smooth
     * scroll that moves the row's centre to the screen's horizontal middle.
     */
    private void centerItem(final int position) {
        try {
            recyclerView.scrollToPosition(position);
            // The 50 ms delay gives the RecyclerView a layout pass to place the row after the
            // jump, before its x position and width are read; the Handler posts to the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != CoursewareListView.this) {

                        int firstPosition = layoutManager.findFirstVisibleItemPosition(); //第一个可见view的位置
                        // Children are indexed from the first visible row, so page 7 with page 5
                        // first visible is child 2. A null result means the row is not laid out,
                        // and nothing moves.
                        View view = recyclerView.getChildAt(position - firstPosition); //要居中的view

                        if(view != null) {
                            int x0 = (int) view.getX(); // 获取要居中的View的位置x
                            int currentWidth = view.getWidth(); //获取要居中的View的宽
                            int screenCenterX = ScreenUtils.getScreenWidth(getContext()) / 2; //屏幕中心x轴
                            // For example, a row at x 300 and 200 wide on a 1080-wide screen gives
                            // 300 - 540 + 100 = -140, a scroll of 140 px to the left that puts the
                            // row's centre at 540.
                            int scrollToX = x0 - screenCenterX + currentWidth / 2;
                            recyclerView.smoothScrollBy(scrollToX, 0); //移动视图
                        }

                    }
                }
            }, 50);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public CoursewareListView(Context context) {
        this(context, null);
    }

    public CoursewareListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CoursewareListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private RelativeLayout closeView;

    private void initView(Context context) {
        this.context = context;
        // Setting even an empty click listener makes this layout clickable, so taps on its empty
        // areas are consumed here instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        View root = LayoutInflater.from(context).inflate(R.layout.courseware_list_view, this);
        closeView = root.findViewById(R.id.courseview_list_close_rv);
        recyclerView = root.findViewById(R.id.courseview_list_recycle_view);
        layoutManager = new LinearLayoutManager(this.context);
        // Horizontal orientation is what centerItem's x-only scroll relies on.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PageAdapter();
        recyclerView.setAdapter(adapter);
        int spacingInPixels = (int) getResources().getDimension(R.dimen.dimen_6dp);
        // Each row gets this spacing on both sides, so neighbouring thumbnails are two spacings
        // apart and the end rows one spacing from the edges.
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the list; the data and the scroll position stay, so showing it again
                // needs no rebinding.
                CoursewareListView.this.setVisibility(GONE);
            }
        });
    }

    private LinearLayoutManager layoutManager;
    private CoursewareData coursewareData;

    class PageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.courseware_list_item, parent, false));
        }

        public void bindItem(@NonNull final ItemViewHolder holder, final int position) {
            // The loading drawable replaces whatever a recycled holder showed, so an earlier
            // page's bitmap is not visible while the new one loads.
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.image.setImageResource(R.drawable.lekemobile_common_progress_loading);
            // Labels are one-based, so position 0 of 12 pages reads "1 / 12".
            String title = (position + 1) + " / " + coursewareData.getCount();
            holder.pageNumber.setText(title);
            // The tag records which position this holder currently shows; the Glide callback
            // compares against it.
            holder.image.setTag(R.id.tag_one, position);
            holder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(position);
                    }
                }
            });
            // Only the current page gets the 12dp border. The width is reset to 0 otherwise
            // because a recycled holder may have carried the border.
            if (coursewareData.getCurPage() == position) {
                holder.image.setBorderWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_12dp));
            } else {
                holder.image.setBorderWidth(0);
            }
            String path = getPagePath(position);
            Glide.with(CoursewareListView.this.getContext()).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // If the holder was rebound to another position while loading, the tag no
                    // longer matches and the stale bitmap is dropped.
                    int index = (int) holder.image.getTag(R.id.tag_one);
                    if (index == position) holder.image.setImageBitmap(resource);
                }
            });
        }

        @Override
        public int getItemCount() {
            return coursewareData.getCount();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            BorderImageView image;
            TextView pageNumber;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.leke_courseware_list_image);
                this.pageNumber = itemView.findViewById(R.id.leke_courseware_list_name);

            }
        }

    }

    /**
     * Returns the first path of the page's entry, or an empty string when the path list is null,
     * has no entry at that index, or the entry has no paths.
     */
    private String getPagePath(int page) {
        List<CoursewarePageData> list = coursewareData.getFilePath();
        if (list != null && list.size() > page) {
            CoursewarePageData resultItem = list.get(page);
            if (resultItem.paths != null && resultItem.paths.size() > 0)
                return resultItem.paths.get(0);
        }

        return "";
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the horizontal sides get spacing; top and bottom stay at zero.
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }


}
