/*
 * Pages full-screen zoomable photos for a message preview, creating one PhotoView page per Photo
 * path and loading it with Glide. Each page view is also the key object ViewPager tracks. Tapping
 * a photo asks the hosting MessagePreviewActivity to toggle its bars. Because every page reports
 * POSITION_NONE, notifyDataSetChanged rebuilds all live pages from the current list.
 */
package com.fenvilin.letalk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.activity.message.MessagePreviewActivity;
import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.libs.photoview.PhotoView;

import java.util.List;

public class MessagePreviewAdapter extends PagerAdapter {

    private Context context;
    private List<Photo> photos;
    /**
     * Created once from the context so that each instantiateItem call only inflates.
     */
    private LayoutInflater inflater;

    public MessagePreviewAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is the key that instantiateItem returns, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so that it is added to the pager only once, by the
        // addView below.
        View view = inflater.inflate(R.layout.item_pager, container, false);
        String url = photos.get(position).getPath();
        PhotoView iv_pager = (PhotoView) view.findViewById(R.id.iv_pager);

        RequestOptions options = new RequestOptions();
        // The same default album image serves as placeholder while loading and as fallback when
        // loading fails.
        options.error(R.drawable.tt_default_album_grid_image);
        options.placeholder(R.drawable.tt_default_album_grid_image);

        Glide.with(context).load(url).apply(options).into(iv_pager);

        container.addView(view);

        iv_pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hosted by any other context, a tap does nothing.
                if (context instanceof MessagePreviewActivity) {
                    ((MessagePreviewActivity) context).toggleBars();
                }
            }
        });
        return view;
    }

    /**
     * 这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
     * 表示数据没变化不用更新.notifyChange的时候需要重写
     */
    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone, so after a notify the pager destroys and
        // re-instantiates them, picking up changes in the photos list.
        return PagerAdapter.POSITION_NONE;
    }
}
